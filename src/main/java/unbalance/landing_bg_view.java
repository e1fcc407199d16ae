/*
 * Builds a screen-height background from three bitmaps: a fixed top piece, a strip tiled down the
 * middle, and a bottom piece pinned to the display's lower edge. Source rectangles are in bitmap
 * pixels, 320 wide, while destination rectangles are scaled through Lib.GetScaleVal. Drawing order
 * matters: the bottom piece is drawn last so it covers any strip that runs past y1. The three
 * bitmaps are decoded in the constructor and recycled on detach.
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

public class landing_bg_view extends View
{
	Bitmap m_imgBG_top,m_imgBG_rep,m_imgBG_bottom;

	public landing_bg_view( Context context )
	{
		super(context);
		
		// ファイルから読み込む場合
		Resources res = context.getResources();
		m_imgBG_top = BitmapFactory.decodeResource(res, R.drawable.landing_bg_top);
		m_imgBG_rep = BitmapFactory.decodeResource(res, R.drawable.landing_bg_repeat);
		m_imgBG_bottom = BitmapFactory.decodeResource(res, R.drawable.landing_bg_bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = (APPDATA.m_Display_Height -Lib.GetScaleVal(430))/2;
		Paint pt = new Paint();
		pt.setAntiAlias(true);

		// 上
		Rect a_rect1 = new Rect(0, 0, 320, 196);
		Rect a_rectDst = new Rect(0, 0, Lib.GetScaleVal(320),Lib.GetScaleVal(196));
		canvas.drawBitmap(m_imgBG_top, a_rect1, a_rectDst, pt);
		
		// 一番下の位置
		int y1 = APPDATA.m_Display_Height-Lib.GetScaleVal(196);
		
		// 中　間
		Rect m_rect1 = new Rect(0, 0, 320, 48);		
		// The condition reduces to y <= y1, so the last strip can reach under the bottom piece. If
		// GetScaleVal returned its argument and the display were 568 high, y1 = 372 and strips
		// start at 196, 244, 292 and 340; 388 stops the loop, and the last strip's part from 372
		// to 388 is hidden by the bottom piece.
		for( int y=Lib.GetScaleVal(196); y+Lib.GetScaleVal(48)<=y1+Lib.GetScaleVal(48); y+=Lib.GetScaleVal(48) ){
			a_rectDst = new Rect(0, y, Lib.GetScaleVal(320),y+Lib.GetScaleVal(48));
			canvas.drawBitmap(m_imgBG_rep, m_rect1, a_rectDst, pt);
		}
			
		// 下
		Rect b_rect1 = new Rect(0, 0, 320, 196);
		Rect b_rectDst = new Rect(0, y1, Lib.GetScaleVal(320),y1+Lib.GetScaleVal(196));
		canvas.drawBitmap(m_imgBG_bottom, b_rect1, b_rectDst, pt);
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		
		// Each bitmap is recycled and nulled on its own, so one that is already null does not stop
		// the others from being freed.
		if( m_imgBG_top != null ){
			m_imgBG_top.recycle();
			m_imgBG_top = null;
		}
		if( m_imgBG_rep != null ){
			m_imgBG_rep.recycle();
			m_imgBG_rep = null;
		}
		if( m_imgBG_bottom != null ){
			m_imgBG_bottom.recycle();
			m_imgBG_bottom = null;
		}
	}
}
