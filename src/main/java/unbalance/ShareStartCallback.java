package unbalance;

import android.app.AlertDialog;
import android.content.Intent;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a start request for ShareLanding. Status 200 with a decrypted ret of 1
 * fills both slots and opens ShareResult. Every failure shows an alert and enables the start
 * button again.
 */
class ShareStartCallback implements WebAPITesouTask.Callback
{
	/** 開始ボタン */
	final UIButton startButton;

	/** このコンテキストで操作を行なうアクティビティ */
	final ShareLanding landing;

	/** コンストラクタ */
	ShareStartCallback( ShareLanding landing_, UIButton button_)
	{
		super();
		landing = landing_;
		startButton = button_;
	}
	
	@Override
	public void onFinished( WebAPITesouTask task, String resultString , int statusCode)
	{
		if( statusCode == 200 )
		{
			// Recorded before parsing, so it is set even when the ret or the JSON is rejected.
			APPDATA.set_share_start_msg_check(landing);

			try {	
				JSONObject json = new JSONObject( resultString );
				String data = json.getString("data");

				data = APPDATA.getAESDecrypt( data );

				Lib.TRACE("DECRYPT = " + data);

				JSONObject contentObj = new JSONObject( data );
				int ret = contentObj.getInt("ret");
				// Any ret other than 1 counts as no data; the button comes back through
				// ShareStartOkListener.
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
}
