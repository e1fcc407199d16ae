/*
 * Shows, in a full-screen transparent dialog, an image whose resource id comes from the fragment
 * arguments, over a tip-window background with a close button. The "image" argument chooses
 * between MsgWindow2's centred four-argument layout and its fixed-offset three-argument layout.
 * The close button, found by id 200, dismisses the dialog. Every dismissal, by that button or
 * otherwise, passes through onDismiss, which records through APPDATA that the first share message
 * was checked.
 */
package unbalance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

public class SNSFirstMsgWindow extends MyDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before showing; a missing "image" key reads as 0 and takes the
		// three-argument layout.
		final Bundle args = getArguments();
		
		// カスタムダイアログの設定
		final Dialog dialog = super.onCreateDialog(savedInstanceState);

		// 画像の指定
		MsgWindow2 msg_window;
		// Only shot_9001 uses the centred layout; its share button (id 300) is left out.
		if(args.getInt("image") == R.drawable.shot_9001){
			msg_window = new MsgWindow2(getLifecycleActivity(), args.getInt("image"), true, false);
		}
		else{
			msg_window = new MsgWindow2(getLifecycleActivity(), args.getInt("image"), args.getBoolean("flag"));
		}

		// タイトルバーを非表示にする
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 透明な背景を使用する。
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// ウィンドウフラグを設定する
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// コンテントをセットする。
		dialog.setContentView(msg_window);

		// OKボタンが押使用とき
		ImageButton btn_ok = ((ImageButton)dialog.findViewById(200));
		// Both MsgWindow2 constructors give the close button id 200, so this lookup works for
		// either layout.
		if(btn_ok != null) {
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		return dialog;
	}

	// メッセージ画像
	public class MsgWindow2 extends AbsoluteLayout {

		/**
		 * Centres the window horizontally: x = (display width - scaled 284) / 2. E.g. a 1080
		 * display with a scaled width of 852 gives x = 114. Child offsets are then added to this
		 * already-scaled origin.
		 */
		public MsgWindow2(Context context, int res_id, boolean reg_btn_ok, boolean reg_btn_v) {
			super(context);
			
			LayoutParams layoutParams;
			
			int x;
			int y;
			int w;
			int h;
			
			w = 284;
			h = 284;

			x = (APPDATA.m_Display_Width-Lib.GetScaleVal(w))/2;
			y = Lib.GetScaleVal(10);

			// 画像を設定
			ImageView BG_view = new ImageView(context);
			BG_view.setImageResource(R.drawable.window_tips_bg);
			layoutParams = new LayoutParams(Lib.GetScaleVal(w),
					Lib.GetScaleVal(h), Lib.GetScaleVal(0)+x, Lib.GetScaleVal(0)+y);
			BG_view.setLayoutParams(layoutParams);

			addView(BG_view);
			
			// メッセージ画像を設定
			ImageView img_view = new ImageView(context);
			img_view.setImageResource(res_id);
			layoutParams = new LayoutParams(Lib.GetScaleVal(w),
					Lib.GetScaleVal(h), Lib.GetScaleVal(0)+x, Lib.GetScaleVal(0)+y);
			img_view.setLayoutParams(layoutParams);

			addView(img_view);
			
			// OKボタンを設定
			ImageButton btn_ok = new ImageButton(context);
			btn_ok.setBackgroundResource(R.xml.btn_window_close);
			btn_ok.setFocusable(true);
			btn_ok.setId(200);
			layoutParams = new LayoutParams(Lib.GetScaleVal(50),
					Lib.GetScaleVal(50), Lib.GetScaleVal(252)+x, Lib.GetScaleVal(-17)+y);
			btn_ok.setLayoutParams(layoutParams);

			addView(btn_ok);
			
			// The share button, id 300 and 169x47, sits 58 across and 220 down inside the window.
			if(reg_btn_v == true){
				// 「今すぐシェア」ボタンを設定
				w = 169;
				h = 47;
				
				ImageButton btn_select_news = new ImageButton(context);
				btn_select_news.setBackgroundResource(R.xml.btn_news_replace);
				btn_select_news.setFocusable(true);
				btn_select_news.setId(300);
				layoutParams = new LayoutParams(Lib.GetScaleVal(w),
						Lib.GetScaleVal(h), x+Lib.GetScaleVal(58), y+Lib.GetScaleVal(220));
				btn_select_news.setLayoutParams(layoutParams);

				addView(btn_select_news);
			}
		}
		
		// メッセージ画像
		public MsgWindow2(Context context, int res_id, boolean reg_btn_ok) {
			super(context);

			int x = Lib.GetScaleVal(18);
			int y = Lib.GetScaleVal(10);

			// 画像を設定
			ImageView BG_view = new ImageView(context);
			BG_view.setImageResource(R.drawable.window_tips_bg);
			LayoutParams layoutParams = new LayoutParams(Lib.GetScaleVal(284),
					Lib.GetScaleVal(284), Lib.GetScaleVal(0) + x, Lib.GetScaleVal(0) + y);
			BG_view.setLayoutParams(layoutParams);

			addView(BG_view);
			
			// メッセージ画像を設定
			ImageView img_view = new ImageView(context);
			img_view.setImageResource(res_id);
			layoutParams = new LayoutParams(Lib.GetScaleVal(284),
					Lib.GetScaleVal(284), Lib.GetScaleVal(0) + x, Lib.GetScaleVal(0) + y);
			img_view.setLayoutParams(layoutParams);

			addView(img_view);

			// OKボタンを設定
			ImageButton btn_ok = new ImageButton(context);
			btn_ok.setBackgroundResource(R.xml.btn_window_close);
			btn_ok.setFocusable(true);
			btn_ok.setId(200);
			layoutParams = new LayoutParams(Lib.GetScaleVal(50),
					Lib.GetScaleVal(50), x + Lib.GetScaleVal(252), y + Lib.GetScaleVal(-17));
			btn_ok.setLayoutParams(layoutParams);

			addView(btn_ok);
		}
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
    	Lib.TRACE("閉じる");
    	// The superclass runs first, then the check is recorded, so closing by any path marks the
    	// message as seen.
    	super.onDismiss(dialog);
    	APPDATA.set_share_first_msg_check(getLifecycleActivity());
    }
}
