/*
 * A container that callers place with frame(x, y, w, h), which replaces its own AbsoluteLayout
 * params with that size and position. The float overload truncates toward zero, so 10.7 becomes
 * 10.
 */
package unbalance;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

public class UIButton extends AbsoluteLayout
{
	ImageButton m_btn = null;

	public UIButton(Context context) {
		super(context);
	}

	public void frame(float flx, float fly, float flw, float flh) {
		int x = (int)(flx);
	    int y = (int)(fly);
	    int w = (int)(flw);
	    int h = (int)(flh);
		LayoutParams params = new LayoutParams(w, h, x, y);
	    setLayoutParams(params);
	}

	public void frame(int x, int y, int w, int h) {
		LayoutParams params = new LayoutParams(w, h, x, y);
	    setLayoutParams(params);
	}

	public void addSubview(View view) {
		addView(view);
	}
}
