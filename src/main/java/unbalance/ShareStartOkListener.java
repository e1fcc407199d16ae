/*
 * Dialog OK handler that re-enables its callback's startButton, which only ShareStartCallback's
 * ShareLanding constructor sets.
 */
package unbalance;

import android.content.DialogInterface;

/** OKボタンを押したときに使うアクションリスナ */
class ShareStartOkListener implements DialogInterface.OnClickListener
{
	/** 開始ボタンを持つコールバック */
	final ShareStartCallback callback;

	/** コンストラクタ */
	ShareStartOkListener( ShareStartCallback callback_)
	{
		super();
		callback = callback_;
    }

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		callback.startButton.setEnabled(true);
	}
}
