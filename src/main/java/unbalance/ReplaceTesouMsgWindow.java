package unbalance;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

/**
 * "Retake the old photo?" dialog view, laid out like MsgWindow.MsgWindow2: a centred 284 panel with
 * the message image, close button 200 and, when retake is true, the retake button 300. The callers
 * wire both ids after setContentView.
 */
public class ReplaceTesouMsgWindow extends AbsoluteLayout
{
	public ReplaceTesouMsgWindow(Context context, int res, boolean retake)
	{
		super(context);

		int px = (APPDATA.m_Display_Width - Lib.GetScaleVal(284)) / 2;
		int py = Lib.GetScaleVal(10);

		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.window_tips_bg);
		icon.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(284), Lib.GetScaleVal(284), px, py));
		addView(icon);

		icon = new ImageView(context);
		icon.setImageResource(res);
		icon.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(284), Lib.GetScaleVal(284), px, py));
		addView(icon);

		ImageButton close_btn = new ImageButton(context);
		close_btn.setBackgroundResource(R.xml.btn_window_close);
		close_btn.setFocusable(true);
		close_btn.setId(200);
		close_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(50), Lib.GetScaleVal(50), px + Lib.GetScaleVal(252), py + Lib.GetScaleVal(-17)));
		addView(close_btn);

		if (retake) {
			ImageButton retake_btn = new ImageButton(context);
			retake_btn.setBackgroundResource(R.xml.btn_news_replace);
			retake_btn.setFocusable(true);
			retake_btn.setId(300);
			retake_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(169), Lib.GetScaleVal(47), px + Lib.GetScaleVal(58), py + Lib.GetScaleVal(220)));
			addView(retake_btn);
		}
	}
}
