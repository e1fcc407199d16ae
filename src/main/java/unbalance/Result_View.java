/*
 * Draws a result card: a three-part frame filling the view's height, centred in a 320-unit column,
 * then a result image, one or two hand images, an optional label, and a plate. The constructor
 * decodes every resource bitmap up front from the category, label id and mode flag. onDraw only
 * places the stored bitmaps. Positions and sizes are given in units passed through
 * Lib.GetScaleVal.
 */
package unbalance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

public class Result_View extends View {

	Bitmap m_imgResult = null;
	
	Bitmap m_imgKikite = null;
	Bitmap m_imgTe = null;
	Bitmap m_imgTe2 = null;
	Bitmap m_imgPlate = null;
	boolean m_mode = false;
	
	Bitmap m_img_result_box_top;
	Bitmap m_img_result_box_stretch;
	Bitmap m_img_result_box_bottom;
	
	public Result_View(Context context, boolean is_seiro, int cate_id, Bitmap img, Bitmap img2, int kikite_id) {
		super(context);
		
		Resources r = context.getResources();
		
		// true selects the alternate frame top and the two-hand layout in onDraw.
		m_mode = is_seiro;
		
		// 結果画像設定
		if(MenuData.cate_type[cate_id] != -1){
			m_imgResult = BitmapFactory.decodeResource(r, MenuData.cate_type[cate_id]);
		}
		else{
			m_imgResult = null;
		}
		
		// Both hand bitmaps are kept as given; onDraw always draws m_imgTe, while m_imgTe2 is
		// drawn only when non-null.
		m_imgTe = img;
		m_imgTe2 = img2;
		
		// Categories 6 and 7 get no plate; every other category decodes result_plate.
		if(cate_id == 6){
			m_imgPlate = null;
		}
		else if(cate_id == 7){
			m_imgPlate = null;
		}
		else{
			m_imgPlate = BitmapFactory.decodeResource(r, R.drawable.result_plate);
		}
		
		// kikite_id picks index 0 or 1 of the table below; -1 means no label.
		if(kikite_id != -1){
			int[] resid = {
					R.drawable.on_handphoto_inborn,
					R.drawable.on_handphoto_acquired
			};
			m_imgKikite = BitmapFactory.decodeResource(r, resid[kikite_id]);
		}
		else{
			m_imgKikite = null;
		}
		
		if(m_mode == true){
			m_img_result_box_top = BitmapFactory.decodeResource(r, R.drawable.result_box_a_top);
		}
		else{
			m_img_result_box_top = BitmapFactory.decodeResource(r, R.drawable.result_box_top);
		}
		m_img_result_box_stretch = BitmapFactory.decodeResource(r, R.drawable.result_box_stretch);
		m_img_result_box_bottom = BitmapFactory.decodeResource(r, R.drawable.result_box_bottom);
	}
    
    // CGRectクラス互換
    public Rect CGRectMake(float x, float y, float width, float height) {
        // Converts origin plus size into Rect's left/top/right/bottom, truncating each edge; e.g.
        // (10.7, 5, 20, 3) gives Rect(10, 5, 30, 8).
        return new Rect((int)x, (int)y, (int)(x + width), (int)(y + height));
    }
    
	@Override
	protected void onDraw(Canvas canvas) {

		float x = 0.0f;
		float y = 0.0f;
		
		// 左の余り
		int space_size = (APPDATA.m_Display_Width - Lib.GetScaleVal(320))/2;
		
		
		// 結果枠
		{
			x = 0;
			y = 0;
			
			Rect src = CGRectMake(0, 0, m_img_result_box_top.getWidth(), m_img_result_box_top.getHeight());
			Rect dst = CGRectMake(0+x+space_size, 0+y, Lib.GetScaleVal(320), Lib.GetScaleVal(106));
			canvas.drawBitmap(m_img_result_box_top, src, dst,null);
		}
		{
			x = 0;
			y = 0;
			
			Rect src = CGRectMake(0, 0, m_img_result_box_stretch.getWidth(), m_img_result_box_stretch.getHeight());
			// The middle piece stretches from 106 down to height-25, so the top (106), middle
			// (height-131) and bottom (25) exactly fill the view height.
			Rect dst = CGRectMake(0+x+space_size, 0+Lib.GetScaleVal(106)+y, Lib.GetScaleVal(320), this.getHeight()-Lib.GetScaleVal(131));
			canvas.drawBitmap(m_img_result_box_stretch, src, dst,null);
		}
		{
			x = 0;
			y = 0;
			
			Rect src = CGRectMake(0, 0, m_img_result_box_bottom.getWidth(), m_img_result_box_bottom.getHeight());
			Rect dst = CGRectMake(0+x+space_size, this.getHeight()+y-Lib.GetScaleVal(25), Lib.GetScaleVal(320), Lib.GetScaleVal(25));
			canvas.drawBitmap(m_img_result_box_bottom, src, dst,null);
		}
		
		// 結果画像表示
		{
			x = 21;
			y = 26;
			if(m_imgResult != null){
				Rect src = new Rect(0, 0, m_imgResult.getWidth(), m_imgResult.getHeight());
				// The image is drawn at half its bitmap size in units; e.g. a 200x100 bitmap spans
				// (21,26) to (121,76) before scaling.
				Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+m_imgResult.getWidth()/2)), Lib.GetScaleVal((int)(y+m_imgResult.getHeight()/2)));
				canvas.drawBitmap(m_imgResult, src, dst, null);
			}
		}
		
		// 手表示
		if(m_mode == false){
			{
				// Single-hand mode puts one 46x70 hand at the right of the card.
				x = 244;
				y = 21;
				
				Rect src = new Rect(0, 0, m_imgTe.getWidth(), m_imgTe.getHeight());
				Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+46)), Lib.GetScaleVal((int)(y+70)));
				canvas.drawBitmap(m_imgTe, src, dst, null);
			}
			
			// 生手向けテキスト表示
			if(m_imgKikite != null){
    			// The label strip is drawn only under the Japanese locale and only for a single
    			// hand.
    			if (Locale.JAPAN.equals(Locale.getDefault())){
	    			{
	    				x = 244;
	    				y = 74;
								
	    				Rect src = new Rect(0, 0, m_imgKikite.getWidth(), m_imgKikite.getHeight());
	    				Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+46)), Lib.GetScaleVal((int)(y+16)));
	    				canvas.drawBitmap(m_imgKikite, src, dst, null);
	    			}
    			}
			}
		}
		// 手表示
		else{
			{
				// Two-hand mode places the hands side by side at x 195 and 248, each 46x70.
				x = 195;
				y = 21;
				
				Rect src = new Rect(0, 0, m_imgTe.getWidth(), m_imgTe.getHeight());
				Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+46)), Lib.GetScaleVal((int)(y+70)));
				canvas.drawBitmap(m_imgTe, src, dst, null);
			}
			if(m_imgTe2 != null){
				x = 248;
				y = 21;
				
				Rect src = new Rect(0, 0, m_imgTe2.getWidth(), m_imgTe2.getHeight());
				Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+46)), Lib.GetScaleVal((int)(y+70)));
				canvas.drawBitmap(m_imgTe2, src, dst, null);
			}
		}
		
		// 背景板表示
		if(m_imgPlate != null){
			// The plate, like the result image, is drawn at half its bitmap size, here from
			// (33,111).
			x = 33;
			y = 111;

			Rect src = new Rect(0, 0, m_imgPlate.getWidth(), m_imgPlate.getHeight());
			Rect dst = new Rect(Lib.GetScaleVal((int)x), Lib.GetScaleVal((int)y), Lib.GetScaleVal((int)(x+m_imgPlate.getWidth()/2)), Lib.GetScaleVal((int)(y+m_imgPlate.getHeight()/2)));
			canvas.drawBitmap(m_imgPlate, src, dst, null);
		}
	}
}
