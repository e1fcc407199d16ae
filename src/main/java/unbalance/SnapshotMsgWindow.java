/*
 * Shows a help image in a dialog fragment: a tips background, the image on top and a close button,
 * each placed at absolute positions scaled with Lib.GetScaleVal. onCreateDialog reads "image" and
 * "flag" from the fragment arguments, picks one of MsgWindow2's two layouts, makes the dialog
 * title-less, transparent and full screen, then finds the close button by id 200 and dismisses on
 * click. onDismiss clears APPDATA.m_bShowSnbapHelp after the dialog closes.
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

/**
 * スナップショットのヘルプダイアログ
 */
public class SnapshotMsgWindow extends MyDialogFragment{

	/**
	 * Both constructors stack the background and image as 284x284 squares and place the close
	 * button partly outside the top-right corner (x 252, y -17).
	 */
	public class MsgWindow2 extends AbsoluteLayout {
		public MsgWindow2(Context con,int img,boolean reg_btn_ok,boolean reg_btn_v) {
			super(con);

			// Centers the scaled 284-unit panel horizontally; for instance, a scaled width of 958
			// on a 1080-pixel screen puts left at 61.
			int left =(APPDATA.m_Display_Width-Lib.GetScaleVal(284))/2;
			int top = Lib.GetScaleVal(10);
			
			ImageView msg_bg = new ImageView(con);
				msg_bg.setImageResource(R.drawable.window_tips_bg);
				msg_bg.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(284), Lib.GetScaleVal(284), left+Lib.GetScaleVal(0), top+Lib.GetScaleVal(0)));
			addView(msg_bg);

			ImageView iv = new ImageView(con);
				iv.setImageResource(img);
				iv.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(284), Lib.GetScaleVal(284), left+Lib.GetScaleVal(0), top+Lib.GetScaleVal(0)));
			addView(iv);

			ImageButton btn_close = new ImageButton(con);
				btn_close.setBackgroundResource(R.xml.btn_window_close);
				btn_close.setFocusable(true);
				// Id 200 is how onCreateDialog finds this button, so the two must change together.
				btn_close.setId(200);
				btn_close.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(50), Lib.GetScaleVal(50), left+Lib.GetScaleVal(252), top+Lib.GetScaleVal(-17)));
			addView(btn_close);
			
			// When set, adds a second button with id 300; this class attaches no listener to it.
			if(reg_btn_v){
				ImageButton news_yobidasi = new ImageButton(con);
				news_yobidasi.setBackgroundResource(R.xml.btn_news_replace);
				news_yobidasi.setFocusable(true);
				news_yobidasi.setId(300);
				news_yobidasi.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(169), Lib.GetScaleVal(47), left+Lib.GetScaleVal(58), top+Lib.GetScaleVal(220)));
				addView(news_yobidasi);
			}
			
		}
		
		/**
		 * This layout uses a fixed left of 18 units instead of centering and never adds the id 300
		 * button.
		 */
		public MsgWindow2(Context con, int img , boolean reg_btn_ok) {
			super(con);
			int left = Lib.GetScaleVal(18);
			int top = Lib.GetScaleVal(10);
			
			ImageView msg_bg = new ImageView(con);
				msg_bg.setImageResource(R.drawable.window_tips_bg);
				msg_bg.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(284), Lib.GetScaleVal(284), left+Lib.GetScaleVal(0), top+Lib.GetScaleVal(0)));
			addView(msg_bg);

			ImageView iv = new ImageView(con);
				iv.setImageResource(img);
				iv.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(284), Lib.GetScaleVal(284), left+Lib.GetScaleVal(0), top+Lib.GetScaleVal(0)));
			addView(iv);

			ImageButton btn_close = new ImageButton(con);
				btn_close.setBackgroundResource(R.xml.btn_window_close);
				btn_close.setFocusable(true);
				btn_close.setId(200);
				btn_close.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(50), Lib.GetScaleVal(50), left+Lib.GetScaleVal(252), top+Lib.GetScaleVal(-17)));
			addView(btn_close);
		}
	};
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The arguments must hold "image"; a null bundle would throw on the next access.
		Bundle bundle = getArguments();
		
    	final Dialog dialog = super.onCreateDialog(savedInstanceState);
    	MsgWindow2 window;
    	// The shot_9001 image gets the centered layout with the extra button turned off; every
    	// other image gets the fixed-left layout.
    	if( bundle.getInt("image") == R.drawable.shot_9001 ){
    		window = new MsgWindow2(getLifecycleActivity(), bundle.getInt("image") , true, false);			
		}
		else{
			window = new MsgWindow2(getLifecycleActivity(), bundle.getInt("image") , bundle.getBoolean("flag"));
		}

		// requestWindowFeature has to come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialog.setContentView(window);

		// The lookup only works after setContentView has attached the window's views.
		ImageButton btn = (ImageButton)dialog.findViewById(200);
		if(btn!=null){
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
			}});
		}
		
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Lib.TRACE("閉じる");
		super.onDismiss(dialog);
		// Runs after super.onDismiss, so the flag is cleared once the dialog is gone.
		APPDATA.m_bShowSnbapHelp = false;
	}
}
