/*
 * A single-line label: a TextView inside a UIView, showing centred black 18dip text cut with an
 * end ellipsis when too long. The frame overloads store m_frame, size the TextView to fill the
 * container at (0, 0), then position the container.
 */
package unbalance;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public class UILabel extends UIView
{
    TextView m_textView = null;

    public UILabel(Context context)
    {
        super(context);

    	m_textView = new TextView(context);

    	m_textView.setEllipsize(TextUtils.TruncateAt.END);
        // Keeps the text on one line, so the END ellipsis trims the line's tail instead of the
        // text wrapping.
        m_textView.setHorizontallyScrolling( true );

        // Dip units scale with screen density; setFontSize uses the same unit.
        m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);//文字サイズ
        // Opaque black; the top byte is alpha.
        m_textView.setTextColor(0xff000000);//文字色
        m_textView.setGravity(Gravity.CENTER);//文字位置

        addSubView(m_textView);
    }

    /**
     * The value goes to setGravity, so callers must pass Gravity constants such as Gravity.LEFT,
     * not View.TEXT_ALIGNMENT_* values.
     */
    @Override
    public void setTextAlignment(int alignment)
    {
    	m_textView.setGravity(alignment);
    }

    public void setText(String text)
    {
    	m_textView.setText(text);
    }

    public void setFontSize(int size)
    {
    	m_textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextColor(int color)
    {
    	m_textView.setTextColor(color);
    }

    public void frame(float flx, float fly, float flw, float flh)
    {
    	int w = (int)(flw);
	    int h = (int)(flh);
    	m_frame = CGRectMake(flx, fly, flw, flh);
    	// There is no setLayoutParams override in this class, so this explicit sizing is what
    	// keeps the TextView matching the container.
    	m_textView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
    	setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int)flx, (int)fly));
    }

    public void frame(int x, int y, int w, int h)
    {
	    m_frame = CGRectMake(x, y, w, h);
	    m_textView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
    	setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    public void frame(Rect rect)
    {
    	// Stored by reference, so edits to the caller's Rect change m_frame.
    	m_frame = rect;
    	m_textView.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), 0, 0));
    	setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
    }

}
