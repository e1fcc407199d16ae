/*
 * Wraps one ImageView in a UIView, so the image fills the container at offset (0, 0) while the
 * container itself is placed in its parent. Each frame overload stores the rectangle in m_frame,
 * sizes the inner view, then positions the container. setLayoutParams is overridden so that any
 * layout change also resizes the inner view. Image setters pass straight to the inner view.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

///
///	UIImageViewクラス
///
public class UIImageView extends UIView
{
	ImageView imageView = null;

	//override public function
	@Override
    public void setLayoutParams(ViewGroup.LayoutParams layout_params) {
		// Only width and height are copied, at (0, 0), so the image always fills the container.
		// The container's own x and y go to super.
		imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_params.width, layout_params.height, 0, 0));

		super.setLayoutParams(layout_params);
	}

    //初期化

    public UIImageView(Context context)
    {
        super(context);

    	imageView = new ImageView(context);

    	addSubView(imageView);
    }

    public UIImageView(Context context, int drawableid)
    {
        super(context);

    	imageView = new ImageView(context);
    	imageView.setImageResource(drawableid);
        // FIT_XY stretches the drawable to the frame and ignores its aspect ratio. The other
        // constructor keeps ImageView's default scale type.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

    	addSubView(imageView);
    }

    //frame
    public void frame(float flx, float fly, float flw, float flh)
    {
	    int w = (int)(flw);
	    int h = (int)(flh);
	    // m_frame and the layout can differ after truncation: (10.5, 20.5, 100.9, 50.9) stores
	    // Rect(10, 20, 111, 71), which is 101 wide, while the layout width is 100.
	    m_frame = CGRectMake(flx, fly, flw, flh);
	    imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
	    // This call goes through the override above, which sizes imageView again from the same w
	    // and h.
	    setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int)flx, (int)fly));
    }

    public void frame(int x, int y, int w, int h)
    {
	    m_frame = CGRectMake(x, y, w, h);
	    imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
	    setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    public void frame(Rect rect)
    {
    	// The caller's Rect object is stored by reference, so later edits to it change m_frame.
    	m_frame = rect;
    	imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), 0, 0));
    	setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
    }

    //drawableid
    public void setImageResource(int drawableid)
    {
    	// imageView is set in both constructors, so this check only matters if it is cleared
    	// elsewhere.
    	if( imageView != null ) imageView.setImageResource(drawableid);
    }

    //bitmap image
    public void setImageBitmap(Bitmap bitmap)
    {
    	if( imageView != null ) imageView.setImageBitmap(bitmap);
    }
}
