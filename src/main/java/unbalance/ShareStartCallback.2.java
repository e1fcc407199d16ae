package unbalance;

import android.app.AlertDialog;

import java.net.HttpURLConnection;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the share-start reply. Every failure path re-enables button; success leaves it disabled.
 */
class ShareStartCallback implements WebAPITesouTask.Callback {
  final ShareTesouWindow   window;
  final UIButton button;

  ShareStartCallback(
      final ShareTesouWindow window,
      final UIButton button) {
    this.window = window;
    this.button = button;
  }

  public void onFinished(final WebAPITesouTask task, final String result, final int responseCode) {
    if (responseCode==HttpURLConnection.HTTP_OK) {
    	String data;
		// Records the check preference on any 200 reply, before the body is parsed.
		if(window.m_check!=null)
		{
			if(window.m_check.isSelected())
			{
				APPDATA.set_share_start_msg_check(window.getLifecycleActivity());
			}
		}
		try {
			              	JSONObject jsonObj = new JSONObject(result);
							data = jsonObj.getString("data");


							data = APPDATA.getAESDecrypt(data);

							Lib.TRACE("DECRYPT = " + data);
							jsonObj = new JSONObject(data);
							int ret = jsonObj.getInt("ret");

							// Clears m_skip so the dismiss skips the ShareLanding calls, then
							// fills slots 0 and 1 from the two hand records.
							if(ret==1)
							{
								window.m_skip = false;
				            	APPDATA.m_SlotData[0].SetJSON(window.m_app.m_current_share_handtes_data.getKoutensei(),window.m_app.m_current_share_handtes_data.GetUserName());
				            	APPDATA.m_SlotData[1].SetJSON(window.m_app.m_current_share_handtes_data_2.getKoutensei(),window.m_app.m_current_share_handtes_data_2.GetUserName());

							}else
							{
								AlertDialog.Builder b = new AlertDialog.Builder( window.getLifecycleActivity());
								b.setTitle( R.string.app_name);
								b.setMessage("データがありません。");
								b.setPositiveButton( R.string.OK, new ReEnableButtonListener(this));
								b.create().show();
								// Here the button is re-enabled only when the alert's OK is
								// pressed.
								return;

							}

						} catch (JSONException e) {

							e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(window.getLifecycleActivity());
				    		builder.setMessage( "プロトコルエラーが発生しました。 " +
				    				"err = "  );
							builder.setNeutralButton("OK", null);
							builder.create().show();
							button.setEnabled(true);
							return;
						}

    }else if(responseCode==HttpURLConnection.HTTP_FORBIDDEN){
    	AlertDialog.Builder builder = new AlertDialog.Builder(window.getLifecycleActivity());
		builder.setMessage( R.string.ServerMente);
		builder.setNeutralButton("OK", null);
		builder.create().show();
		button.setEnabled(true);
    }else{
    	AlertDialog.Builder builder = new AlertDialog.Builder(window.getLifecycleActivity());
		builder.setMessage( R.string.ServerError);
		builder.setNeutralButton("OK", null);
		builder.create().show();
		button.setEnabled(true);
    }
  }
}
