/*
 * Shows an image in a borderless full-screen dialog with a close button. onCreateDialog reads the
 * "image" resource and "flag" from the fragment arguments and builds an absolutely positioned
 * MsgWindow2 panel. It then wires the view with ID 200 to dismiss the dialog. The panel layers a
 * shared tips background, the given image and the buttons, each sized through Lib.GetScaleVal.
 */
package unbalance;

import android.app.Dialog;
import android.content.Context;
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

public class MsgWindow extends MyDialogFragment
{
	public class MsgWindow2 extends AbsoluteLayout
	{
	
	    public MsgWindow2(Context context,int res,boolean backFlag)
	    {
	    	super(context);
	    	
	    	// Fixed left offset of 18 scaled units. The background and image share one 284-square
	    	// box, so the image draws over the background.
	    	int px=Lib.GetScaleVal(18);
	    	int py=Lib.GetScaleVal(10);

	    	ImageView icon;

	    	icon = new ImageView(context);
	    	icon.setImageResource(R.drawable.window_tips_bg);
	    	icon.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    			Lib.GetScaleVal(284), Lib.GetScaleVal(284),Lib.GetScaleVal(0)+px,Lib.GetScaleVal(0)+py));
	    	addView(icon);

	    	icon = new ImageView(context);
	    	icon.setImageResource(res);
	    	icon.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    			Lib.GetScaleVal(284), Lib.GetScaleVal(284),Lib.GetScaleVal(0)+px,Lib.GetScaleVal(0)+py));
	    	addView(icon);

	    	ImageButton ok_btn = new ImageButton(context);
	    	ok_btn.setBackgroundResource(R.xml.btn_window_close);
	    	ok_btn.setFocusable(true);
		    ok_btn.setId(200);
		    // Placed at x 252 and y -17 relative to the panel so it overhangs the top-right
		    // corner; with py of 10 it ends 7 scaled units above the layout's top edge.
		    ok_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
		    		  Lib.GetScaleVal(50),Lib.GetScaleVal(50),px+Lib.GetScaleVal(252),py+Lib.GetScaleVal(-17)));

		    addView(ok_btn);
	    }
	    public MsgWindow2(Context context,int res,boolean backFlag,boolean reg_btn_v)
	    {
	    	super(context);
	    	
	    	// Centres the 284-unit panel horizontally on APPDATA.m_Display_Width; e.g. width 1080
	    	// with GetScaleVal(284) returning 852 gives px 114.
	    	int px=(APPDATA.m_Display_Width-Lib.GetScaleVal(284))/2;
	    	int py=Lib.GetScaleVal(10);

	    	ImageView icon;

	    	icon = new ImageView(context);
	    	icon.setImageResource(R.drawable.window_tips_bg);
	    	icon.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    			Lib.GetScaleVal(284), Lib.GetScaleVal(284),Lib.GetScaleVal(0)+px,Lib.GetScaleVal(0)+py));
	    	addView(icon);

	    	icon = new ImageView(context);
	    	icon.setImageResource(res);
	    	icon.setLayoutParams(new AbsoluteLayout.LayoutParams(
	    			Lib.GetScaleVal(284), Lib.GetScaleVal(284),Lib.GetScaleVal(0)+px,Lib.GetScaleVal(0)+py));
	    	addView(icon);

	    	ImageButton ok_btn = new ImageButton(context);
	    	ok_btn.setBackgroundResource(R.xml.btn_window_close);
	    	ok_btn.setFocusable(true);
		    ok_btn.setId(200);
		    ok_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
		    		  Lib.GetScaleVal(50),Lib.GetScaleVal(50),Lib.GetScaleVal(252)+px,Lib.GetScaleVal(-17)+py));

		    addView(ok_btn);
		    // Adds the second button, ID 300, at the bottom of the panel, only when reg_btn_v is
		    // true.
		    if (reg_btn_v == true){
		    	ImageButton ok_btn2 = new ImageButton(context);
		    	ok_btn2.setBackgroundResource(R.xml.btn_news_replace);
			    ok_btn2.setFocusable(true);
			    ok_btn2.setId(300);

			    ok_btn2.setLayoutParams(new AbsoluteLayout.LayoutParams(
			    		  Lib.GetScaleVal(169),Lib.GetScaleVal(47),px+Lib.GetScaleVal(58),py+Lib.GetScaleVal(220)));

			    addView(ok_btn2);
		    }
	    }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Bundle args = getArguments();
		final  Dialog dialog = super.onCreateDialog(savedInstanceState);
		MsgWindow2 window;

		// shot_9001 takes the centred layout with no second button, and every other image uses the
		// fixed-offset layout. getArguments() must be non-null here.
		if(args.getInt("image") == R.drawable.shot_9001) // ok_btn2を登録しない
			window = new MsgWindow2 (getLifecycleActivity(),args.getInt("image"),true,false);
		else
			window = new MsgWindow2 (getLifecycleActivity(),args.getInt("image"),args.getBoolean("flag"));

		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		// Transparent window background, so only the drawn images show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		dialog.setContentView(window);
			
		// The lookup works only after setContentView; both layouts give the close button ID 200.
		ImageButton ImgBtn=(ImageButton)dialog.findViewById(200);
			
		if(ImgBtn!=null)
			{
			ImgBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
			}
			
	    		
		return dialog;
			
	}


}
