/*
 * Draws the textured background bitmap, decoded once in the constructor, stretched over the whole
 * display size held in APPDATA. The bitmap's top-left 320x569 pixels are scaled to the display in
 * each onDraw. When the view is detached the bitmap is recycled and the field cleared.
 */
package unbalance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import jp.co.unbalance.tesou.R;

public class bg_view extends View
{
	Bitmap m_imgBG;
	
	public bg_view( Context context )
	{
		super(context);
		
		Resources res = context.getResources();
		m_imgBG = BitmapFactory.decodeResource(res, R.drawable.bg_textured);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = (APPDATA.m_Display_Height -Lib.GetScaleVal(430))/2;
		Paint pt = new Paint();
		pt.setAntiAlias(true);

		// rect1 picks the 320x569 region of the bitmap. rectDst covers the whole display, so the
		// image is stretched to the screen.
		Rect rect1 = new Rect(0, 0, 320, 569);
		Rect rectDst = new Rect(0, 0, APPDATA.m_Display_Width,
				APPDATA.m_Display_Height);
		canvas.drawBitmap(m_imgBG, rect1, rectDst, pt);

	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();

		if( m_imgBG != null ){
			// Releases the bitmap's pixels on detach; nulling the field keeps a repeated detach
			// from recycling it twice.
			m_imgBG.recycle();
			m_imgBG = null;
		}
	}
}
