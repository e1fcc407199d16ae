/*
 * Base container with a frame-style API. Each frame overload records the rectangle in m_frame and
 * applies the same size and position as AbsoluteLayout params. getFrameHeight reads m_frame, so a
 * frame call must come first.
 */
package unbalance;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;

public class UIView extends AbsoluteLayout
{
	/**
	 * Defaults to -1 until a caller assigns a tag.
	 */
	public int tag = -1;

	public Rect m_frame = null;

    public UIView(Context context)
    {
        super(context);
    }

    public Rect CGRectMake(float flx, float fly, float flw, float flh) {
	    // Rect takes right and bottom edges, so the size is added to the origin before truncating:
	    // (2.5, 3.5, 4.0, 5.0) gives Rect(2, 3, 6, 8).
	    return (new Rect((int)flx, (int)fly, (int)(flx + flw), (int)(fly + flh)));
	}

    public void frame(float flx, float fly, float flw, float flh) {
    	m_frame = CGRectMake(flx, fly, flw, flh);
	    LayoutParams params = new LayoutParams((int)flw, (int)flh, (int)flx, (int)fly);
	    setLayoutParams(params);
	}

	public void frame(int x, int y, int w, int h) {
		m_frame = CGRectMake(x, y, w, h);
		LayoutParams params = new LayoutParams(w, h, x, y);
	    setLayoutParams(params);
	}

	public void frame(Rect rect) {
		m_frame = rect;
		LayoutParams params = new LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
	    setLayoutParams(params);
	}

	public int getFrameHeight()
	{
		// m_frame is null until a frame overload runs, so calling this earlier throws
		// NullPointerException.
		Lib.TRACE("getFrameHeight() = "+m_frame.height());
		return m_frame.height();
	}

	public void addSubView(View view) {
		addView(view);
	}
}
