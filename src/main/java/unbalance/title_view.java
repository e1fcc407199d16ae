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

public class title_view extends View {
	/* システム系画像 */
	Bitmap m_img_titleBG;
	Bitmap m_imgBG_top;
	Bitmap m_imgBG_rep;
	Bitmap m_imgBG_bottom;
	Bitmap m_imgBG_Logo;
	Bitmap m_imgBG_Hand;
	Bitmap m_imgBG_copy;
	
	/**
	 * Converts origin plus size into Rect's left, top, right and bottom, truncating each to int.
	 * Right and bottom are summed as floats before truncation.
	 */
	public Rect CGRectMake(float x,float y,float w,float h){	
		return new Rect((int)x,(int)y,(int)(x+w),(int)(y+h));
	}
	
	public title_view(Context context){
		super(context);

		Resources r = context.getResources();
		m_img_titleBG = BitmapFactory.decodeResource(r, R.drawable.title_bg);
		m_imgBG_top = BitmapFactory.decodeResource(r, R.drawable.title_bgframe_top);
		m_imgBG_rep = BitmapFactory.decodeResource(r, R.drawable.title_bgframe_repeat);
		m_imgBG_bottom = BitmapFactory.decodeResource(r, R.drawable.title_bgframe_bottom);
		m_imgBG_Logo = BitmapFactory.decodeResource(r, R.drawable.title_logo);
		m_imgBG_Hand = BitmapFactory.decodeResource(r, R.drawable.title_bg_hand);
		m_imgBG_copy = BitmapFactory.decodeResource(r, R.drawable.title_copy);
	}	
	
	public void Update(int mode) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
 		// Centers the scaled 320-unit frame horizontally. For example, with a 1080 px display and
 		// GetScaleVal(320) equal to 720, FrameX is 180.
 		float FrameX = ((float)APPDATA.m_Display_Width - Lib.GetScaleVal(320)) / 2.f;
		int    FrameY = (APPDATA.m_Display_Height - Lib.GetScaleVal(568)) / 2;
 		Paint paint;
		Rect bitmap_area;
		Rect src_area;
		paint = new Paint();
		paint.setAntiAlias(true);
		
		
		// 背景２画像上
		src_area = CGRectMake(0, 0, 320.0f, 568.0f);
		// Stretches the whole 320x568 source over the full display height. The frame pieces below
		// instead read 640-wide source regions into 320-unit destinations.
		bitmap_area = CGRectMake(FrameX, 0, Lib.GetScaleVal(320), APPDATA.m_Display_Height);
		canvas.drawBitmap(m_img_titleBG, src_area, bitmap_area,paint);	
		
		// 背景２画像下
		src_area = CGRectMake(0, 0, 640, 492);
		bitmap_area = CGRectMake(FrameX, APPDATA.m_Display_Height - Lib.GetScaleVal(246), Lib.GetScaleVal(320), Lib.GetScaleVal(246));
		canvas.drawBitmap(m_imgBG_bottom, src_area, bitmap_area,paint);	

		int height_left = APPDATA.m_Display_Height - Lib.GetScaleVal(246) - Lib.GetScaleVal(323);

		
		// 背景２画像繰り返し(下から)
		if(height_left > 0){
			// Worked example: if GetScaleVal returns its argument and the display is 800 high,
			// height_left = 800-246-323 = 231. sx starts at 485, directly above the bottom piece
			// at 554. Tiles then land at 485, 416, 347 and 278 as height_left falls to 162, 93, 24
			// and -45.
			int sx = APPDATA.m_Display_Height -  Lib.GetScaleVal(315);
			// Tiles stack upward in 69-unit steps until height_left reaches 0 or below. The last
			// tile may overshoot into the top piece's area.
			while(height_left > 0){		
				src_area = CGRectMake(0, 0, 640, 138);
				bitmap_area = CGRectMake(FrameX, sx, Lib.GetScaleVal(320), Lib.GetScaleVal(69));
				canvas.drawBitmap(m_imgBG_rep, src_area, bitmap_area,paint);
				sx -=  Lib.GetScaleVal(69);
				height_left -=  Lib.GetScaleVal(69);
			}
		}
		
		// 背景２画像上（タイトルバー部分）
		src_area = CGRectMake(0, 0, 640, 646);
		// Drawn after the tiles so it covers any tile that overshot above y = 323.
		bitmap_area = CGRectMake(FrameX, 0, Lib.GetScaleVal(320), Lib.GetScaleVal(323));
		canvas.drawBitmap(m_imgBG_top, src_area, bitmap_area,paint);	

		// 手の画像
		float offsetx = Lib.GetScaleVal(92);  // オフセット値
		float offsety = Lib.GetScaleVal(106);
		// Vertical stretch of the display against the 568-unit design height. It moves the hand
		// and logo down on taller screens while their sizes stay unstretched. At 800 px, scaley is
		// about 1.41 and the hand's top is (int)(106*1.41) = 149.
		float scaley = (float)APPDATA.m_Display_Height / Lib.GetScaleVal(568);
		src_area = CGRectMake(0, 0, 456.f, 646.f);
		bitmap_area = CGRectMake((int)(1 * offsetx) + FrameX, (int)(1 * offsety * scaley) - 0, Lib.GetScaleVal(228), Lib.GetScaleVal(338));
		canvas.drawBitmap(m_imgBG_Hand, src_area, bitmap_area,paint);	

		// ロゴ
		float locx = Lib.GetScaleVal(8);
		float locy = Lib.GetScaleVal(35);
		scaley = (float)APPDATA.m_Display_Height / Lib.GetScaleVal(568);
		src_area = CGRectMake(0, 0, m_imgBG_Logo.getWidth(), m_imgBG_Logo.getHeight());
		// The logo's destination is half its decoded bitmap size before scaling.
		bitmap_area = CGRectMake((int)(1 * locx) + FrameX, (int)(1 * locy * scaley) - 0, Lib.GetScaleVal(m_imgBG_Logo.getWidth()/2), Lib.GetScaleVal(m_imgBG_Logo.getHeight()/2));
		canvas.drawBitmap(m_imgBG_Logo, src_area, bitmap_area,paint);	
		
		// コピーライト
		src_area = CGRectMake(0, 0, 260, 36);
		bitmap_area = CGRectMake(FrameX + Lib.GetScaleVal(176), APPDATA.m_Display_Height - Lib.GetScaleVal(38), Lib.GetScaleVal(130), Lib.GetScaleVal(18));
		canvas.drawBitmap(m_imgBG_copy, src_area, bitmap_area,paint);	
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees each bitmap's pixels once the view leaves the window. Nulling the field
		// stops a second detach from recycling it again.
		if(m_img_titleBG != null){
			m_img_titleBG.recycle();
			m_img_titleBG = null;
		}
		if(m_imgBG_top != null){
			m_imgBG_top.recycle();
			m_imgBG_top = null;
		}
		if(m_imgBG_rep != null){
			m_imgBG_rep.recycle();
			m_imgBG_rep = null;
		}
		if(m_imgBG_bottom != null){
			m_imgBG_bottom.recycle();
			m_imgBG_bottom = null;
		}
		if(m_imgBG_Logo != null){
			m_imgBG_Logo.recycle();
			m_imgBG_Logo = null;
		}
		if(m_imgBG_Hand != null){
			m_imgBG_Hand.recycle();
			m_imgBG_Hand = null;
		}
		if(m_imgBG_copy != null){
			m_imgBG_copy.recycle();
			m_imgBG_copy = null;
		}
	}
}
