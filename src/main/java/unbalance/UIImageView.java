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
	ImageView imageVIew = null;

	//override public function
	@Override
    public void setLayoutParams(ViewGroup.LayoutParams layout_params) {
		// Any layout change resizes the inner image to this view's size at origin 0,0, so it keeps
		// filling the view.
		imageVIew.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_params.width, layout_params.height, 0, 0));

		super.setLayoutParams(layout_params);
	}

    //初期化

    public UIImageView(Context context)
    {
        super(context);

    	imageVIew = new ImageView(context);

    	addSubView(imageVIew);
    }

    public UIImageView(Context context, int drawapbleid)
    {
        super(context);

    	imageVIew = new ImageView(context);
    	imageVIew.setImageResource(drawapbleid);
        // FIT_XY stretches the image to the frame. The plain constructor keeps ImageView's default
        // FIT_CENTER.
        imageVIew.setScaleType(ImageView.ScaleType.FIT_XY);

    	addSubView(imageVIew);
    }

    //frame
    public void frame(float flx, float fly, float flw, float flh)
    {
	    int w = (int)(flw);
	    int h = (int)(flh);
	    m_frame = CGRectMake(flx, fly, flw, flh);
	    // The child sits at 0,0 relative to this view. Only this view's own params carry the x/y
	    // position.
	    imageVIew.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
	    setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, (int)flx, (int)fly));
    }

    public void frame(int x, int y, int w, int h)
    {
	    m_frame = CGRectMake(x, y, w, h);
	    imageVIew.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
	    setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    public void frame(Rect rect)
    {
    	m_frame = rect;
    	imageVIew.setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), 0, 0));
    	setLayoutParams(new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top));
    }

    //drawapbleid
    public void setImageResource(int drawapbleid)
    {
    	// imageVIew is set in both constructors, so this check only matters if it is cleared
    	// elsewhere.
    	if( imageVIew != null ) imageVIew.setImageResource(drawapbleid);
    }

    //bitmap image
    public void setImageBitmap(Bitmap bitmap)
    {
    	if( imageVIew != null ) imageVIew.setImageBitmap(bitmap);
    }
}
