/*
 * Dialog click listener that re-enables the button held by a ShareStartCallback whenever any
 * dialog button is clicked.
 */
package unbalance;

import android.content.DialogInterface;

class ReEnableButtonListener implements DialogInterface.OnClickListener {
	final ShareStartCallback callback;

	ReEnableButtonListener(
			final ShareStartCallback callback){
		this.callback=callback;
	}
	public void onClick(DialogInterface dialog, int which) {
		callback.button.setEnabled(true);
	}

}
