/*
 * Base dialog fragment that stores the host activity's Application, cast to APPDATA, in m_app when
 * its dialog is created.
 */
package unbalance;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class MyDialogFragment extends DialogFragment
{
	/**
	 * Null until onCreateDialog runs, so subclasses must call super.onCreateDialog before using
	 * it.
	 */
	public APPDATA m_app=null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
	
		m_app=(APPDATA)getLifecycleActivity().getApplication();
		return super.onCreateDialog(savedInstanceState);

	}

	/** The activity this dialog is attached to (androidx's getActivity()). */
	public FragmentActivity getLifecycleActivity()
	{
		return getActivity();
	}
	
}
