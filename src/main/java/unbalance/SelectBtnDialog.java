package unbalance;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

/**
 * Slot dialog view on Landing: a 192x105 panel whose top left is (x, y) in pixels, with the
 * buttons 100 (choose a saved hand), 110 (register a new one) and 200 (close). Landing wires the
 * ids after setContentView.
 */
public class SelectBtnDialog extends AbsoluteLayout
{
	public SelectBtnDialog(Context context, int x, int y)
	{
		super(context);

		ImageView bg = new ImageView(context);
		bg.setImageResource(R.drawable.window2_bg);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		bg.setLayoutParams(new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(192), Lib.GetScaleVal(121), x, y - Lib.GetScaleVal(8)));
		addView(bg);

		addButton(context, R.xml.btn_window2_change, 100, Lib.GetScaleVal(169), Lib.GetScaleVal(47), x + Lib.GetScaleVal(11), y);
		addButton(context, R.xml.btn_window2_regist, 110, Lib.GetScaleVal(169), Lib.GetScaleVal(47), x + Lib.GetScaleVal(11), y + Lib.GetScaleVal(55));
		addButton(context, R.xml.btn_window_close, 200, Lib.GetScaleVal(50), Lib.GetScaleVal(50), x + Lib.GetScaleVal(160), y - Lib.GetScaleVal(25));
	}

	private void addButton(Context context, int res, int id, int w, int h, int x, int y)
	{
		ImageButton btn = new ImageButton(context);
		btn.setBackgroundResource(res);
		btn.setFocusable(true);
		btn.setId(id);
		btn.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		addView(btn);
	}
}
