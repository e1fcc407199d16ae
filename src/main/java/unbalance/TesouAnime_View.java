/*
 * Animates inverting the colors of a copied bitmap from top to bottom, a band of rows per update
 * call, and draws the result scaled to fit the display. The constructor or changeBitmap makes a
 * mutable ARGB_8888 working copy plus a second bitmap with its own canvas. onDraw paints the
 * working copy onto that second bitmap and draws it to the screen. Callers are expected to call
 * update repeatedly until isEndAnime returns true.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class TesouAnime_View extends View{
	/**
	 * First row not yet inverted; it advances by step on each update and is clamped to the bitmap
	 * height.
	 */
	public int y = 0;

	Canvas m_render_canvas;
	
	public Bitmap m_imgInvTesou;
	public Bitmap m_imgLine;

	
	public final int anime_step = 4;
	public int step;
	public boolean end = false;
	public TesouAnime_View(Context context, Bitmap bitmap) {
		super(context);
		
		// The copy is requested as mutable so that setPixel in update can write into it.
		m_imgInvTesou = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		m_imgLine = Bitmap.createBitmap(m_imgInvTesou);
		m_render_canvas = new Canvas( m_imgLine );
		step = anime_step;	
		end = false;
	}
	public void loadKaiseki(boolean bMaruMode) {
		
	
	}
	// Inverts the colors of the next "step" rows, finishing when the bottom is reached
	public void update(){
		
			// A call still queued when the view was detached finds its bitmap released.
			if(m_imgInvTesou == null) return;

			for(int x = 0;x < m_imgInvTesou.getWidth();x++){
				// Example with step 4 and height 10: the first call inverts rows 0–3, the next
				// rows 4–7, and the third inverts row 8, then hits row 9 and sets end. Meanwhile y
				// goes 4, 8, then 12, which is clamped to 10.
				for(int idx=y;idx < y + step;idx++){
					// Row height-1 is never inverted: reaching it marks the animation finished,
					// and y is pinned to the height below once every column is done.
					if(idx >= m_imgInvTesou.getHeight()-1){
						end = true;
						break;
					}
					int col = m_imgInvTesou.getPixel(x, idx);
					int r = Color.red(col);
					int g = Color.green(col);
					int b = Color.blue(col);
					m_imgInvTesou.setPixel(x, idx, Color.rgb(255 - r, 255 - g, 255 - b ));
				}
			}

		
		
			y = y + step;
			if(y >= m_imgInvTesou.getHeight()){
				y = m_imgInvTesou.getHeight();
			}
		
				invalidate();
			
	}
	public boolean isEndAnime(){
			if(m_imgInvTesou == null){
				return true;
			}
		else{
			return end;
		}
	}
	/**
	 * This only acts while a bitmap is still held, so after detach the call does nothing.
	 * Otherwise it resets y, step and end so the animation restarts on the new image.
	 */
	public void changeBitmap(Bitmap bitmap){
			if(m_imgInvTesou != null){
				m_imgInvTesou.recycle();
				m_imgInvTesou = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				y = 0;
				if(m_imgLine != null){
					m_imgLine.recycle();
				}
				m_imgLine = Bitmap.createBitmap(m_imgInvTesou);
				m_render_canvas = new Canvas( m_imgLine );		
				step = anime_step;		
				end = false;
			}
	}
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src_rect = new Rect(0,0,m_imgInvTesou.getWidth(),m_imgInvTesou.getHeight());
		Rect dst_rect = new Rect(0,0,Lib.GetScaleVal(320),Lib.GetScaleVal(480));
		Rect scroll_rect = new Rect(0,0,480,y);
		
		 float screenwidth = (float)APPDATA.m_Display_Width;
		 float screenheight = (float)APPDATA.m_Display_Height;
		 Rect rect;
		    // Fit the image to the screen keeping its aspect ratio, centered
		    if(screenwidth/(float)m_imgInvTesou.getWidth() < screenheight/(float)m_imgInvTesou.getHeight()){
		     int width = (int)((float)m_imgInvTesou.getWidth() * (screenwidth/(float)m_imgInvTesou.getWidth()));
		     int height = (int)((float)m_imgInvTesou.getHeight() * (screenwidth/(float)m_imgInvTesou.getWidth()));
		     int left = (APPDATA.m_Display_Width - width)/2;
		     int top = (APPDATA.m_Display_Height - height)/2;
		     rect  = new Rect(left,top,width+left,height+top);
		    }
		    else{
		     int width = (int)((float)m_imgInvTesou.getWidth() * (screenheight/(float)m_imgInvTesou.getHeight()));
		     int height = (int)((float)m_imgInvTesou.getHeight() * (screenheight/(float)m_imgInvTesou.getHeight()));
		     int left = (APPDATA.m_Display_Width - width)/2;
		     int top = (APPDATA.m_Display_Height - height)/2;
		     rect  = new Rect(left,top,width+left,height+top);
		    }
		
		
		
		
		// Refreshes m_imgLine with the current inverted state before it is drawn to the screen.
		m_render_canvas.drawBitmap(m_imgInvTesou, 0, 0, null);

		
		canvas.drawBitmap(m_imgLine, src_rect,rect, null);
	       
	}
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling m_imgInvTesou here is what update, isEndAnime and changeBitmap check to detect
		// that the view was detached.
		if(m_imgInvTesou != null){
			m_imgInvTesou.recycle();
			m_imgInvTesou= null;
		}
		if(m_imgLine != null){
			m_imgLine.recycle();
			m_imgLine= null;
			m_render_canvas =  null;
		}
	}

}
