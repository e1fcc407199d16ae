/*
 * Picks between two reply handlers according to which constructor built the object: a non-null
 * window routes to onWindowFinished, and otherwise ShareLanding's path runs. Both paths take the
 * reply's "data" string, decrypt it with APPDATA.getAESDecrypt and accept only ret 1.
 * ShareStartOkListener reads startButton from this object to re-enable the ShareLanding button
 * after a no-data alert.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;

import java.net.HttpURLConnection;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a start request for ShareLanding. Status 200 with a decrypted ret of 1
 * fills both slots and opens ShareResult. Every failure shows an alert and enables the start
 * button again.
 * Started from a ShareTesouWindow instead, it handles the share-start reply there: every failure
 * path re-enables button; success leaves it disabled.
 */
class ShareStartCallback implements WebAPITesouTask.Callback
{
	/** 開始ボタン */
	final UIButton startButton;

	/** このコンテキストで操作を行なうアクティビティ */
	final ShareLanding landing;

	/** 開始ボタン (ShareTesouWindow から開始したとき) */
	final UIButton button;

	/** 確認ウィンドウ (ShareTesouWindow から開始したとき) */
	final ShareTesouWindow window;

	/** コンストラクタ */
	ShareStartCallback( ShareLanding landing_, UIButton button_)
	{
		// Landing constructor: leaving window null selects the ShareLanding path in onFinished.
		super();
		landing = landing_;
		startButton = button_;
		window = null;
		button = null;
	}

  /**
   * Window constructor: landing and startButton stay null, so only onWindowFinished may use this
   * object.
   */
  ShareStartCallback(
      final ShareTesouWindow window,
      final UIButton button) {
    this.window = window;
    this.button = button;
    landing = null;
    startButton = null;
  }
	
	@Override
	public void onFinished( WebAPITesouTask task, String resultString , int statusCode)
	{
		if( window != null )
		{
			onWindowFinished( task, resultString, statusCode );
			return;
		}
		if( statusCode == 200 )
		{
			// The start message check is set on any 200 reply, before the body is parsed.
			APPDATA.set_share_start_msg_check(landing);

			try {	
				JSONObject json = new JSONObject( resultString );
				String data = json.getString("data");

				data = APPDATA.getAESDecrypt( data );

				Lib.TRACE("DECRYPT = " + data);

				JSONObject contentObj = new JSONObject( data );
				int ret = contentObj.getInt("ret");
				// Any ret other than 1 ends with an alert whose OK button re-enables startButton
				// through ShareStartOkListener.
				if (ret != 1) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(landing);
					dlg.setTitle( R.string.app_name );
					dlg.setMessage("データがありません。" );
					dlg.setPositiveButton( R.string.OK, new ShareStartOkListener(this) );
					dlg.create().show();
					return;
				}

			} catch(JSONException e) {
				e.printStackTrace();
				AlertDialog.Builder dlg = new AlertDialog.Builder(landing);
				dlg.setMessage("プロトコルエラーが発生しました。 err = ");
				dlg.setNeutralButton("OK", null);
				dlg.create().show();
				startButton.setEnabled(true);
				return;
			}
			// Reached only when ret is 1: slot 0 takes the own data and slot 1 the partner, then
			// ShareResult replaces this screen.
			landing.m_app.m_SlotData[0].SetJSONWithTe(landing.m_app.m_current_share_handtes_data.getKoutensei(), landing.m_app.m_current_share_handtes_data.GetUserName(), landing.m_app.m_current_share_handtes_data.isRightTesouJSON(landing.m_app.m_current_share_handtes_data.getKoutensei()));
			landing.m_app.m_SlotData[1].SetJSONWithTe(landing.m_app.m_current_share_handtes_data_2.getKoutensei(), landing.m_app.m_current_share_handtes_data_2.GetUserName(), landing.m_app.m_current_share_handtes_data_2.isRightTesouJSON(landing.m_app.m_current_share_handtes_data_2.getKoutensei()));

			Intent intent = new Intent(landing , ShareResult.class);
			landing.startActivity(intent);
			landing.finish();
		}
		else
		{
			if( statusCode == 403 )
			{
				//サーバメンテナンス
				AlertDialog.Builder dlg = new AlertDialog.Builder(landing);
				dlg.setMessage(R.string.ServerMente);
				dlg.setNeutralButton("OK",null);
				dlg.create().show();
			}
			else
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(landing);
				dlg.setMessage(R.string.ServerError);
				dlg.setNeutralButton("OK",null);
				dlg.create().show();
			}

			startButton.setEnabled(true);
		}
	}

  void onWindowFinished(final WebAPITesouTask task, final String result, final int responseCode) {
    // HTTP_OK and HTTP_FORBIDDEN are 200 and 403, the same statuses the landing path tests.
    if (responseCode==HttpURLConnection.HTTP_OK) {
    	String data;
		// In window mode the check is stored only when the window's m_check view is selected.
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

							if(ret==1)
							{
								// Success fills the static APPDATA.m_SlotData slots with SetJSON
								// and starts no activity here.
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
								return;

							}

						} catch (JSONException e) {

							// Parse or decrypt failures report a protocol error and re-enable the
							// window's button.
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
