/*
 * Builds a hidden tips panel: a background image with a second image view stacked on it at the
 * same spot, near the bottom-left of the display. Position and size come from Lib.GetScaleVal, so
 * they scale with it. SetImage decodes a resource into a bitmap the panel owns, recycling the
 * previous one first. onDetachedFromWindow clears the view and recycles that bitmap when the panel
 * leaves the window.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

public class TipsWindow extends AbsoluteLayout
{
	// View
	ImageView msg_view;

	/**
	 * Bitmap shown in msg_view, owned by this panel; null until SetImage runs and again after
	 * detach.
	 */
	Bitmap m_tips_bitmap = null;

	//---------------------------------------------
	//	コントラクタ
	//---------------------------------------------
	public TipsWindow(Context context)
	{
		super(context);

        int nX = Lib.GetScaleVal(  5);
        // The panel is 225 scaled units tall, so its bottom edge sits 235 - 225 = 10 scaled units
        // above the display's bottom.
        int nY = APPDATA.m_Display_Height - Lib.GetScaleVal(235);

        LayoutParams params;

		ImageView	frame;
		frame = new ImageView( context );
        frame.setImageResource( R.drawable.window_tips_bg );
        params = new LayoutParams( Lib.GetScaleVal(225), Lib.GetScaleVal(225), nX + Lib.GetScaleVal( 0), nY + Lib.GetScaleVal( 0));
        frame.setLayoutParams( params );
        addView( frame );

		// Added after the frame, so it draws on top of the background at the same size and offset.
		msg_view = new ImageView( context );

		params = new LayoutParams( Lib.GetScaleVal(225), Lib.GetScaleVal(225), nX + Lib.GetScaleVal( 0), nY + Lib.GetScaleVal( 0) );
		msg_view.setLayoutParams(params);
		addView( msg_view );

		// GONE rather than INVISIBLE, so the panel takes no layout space until shown.
		SetVisible(false);
	}

	//---------------------------------------------
	//	表示イメージ設定　※Bitmapを破棄しないとメモリリークが発生する
	//---------------------------------------------
	public void SetImage(Context context, int id)
	{
		if (m_tips_bitmap != null) {
			// Recycling before decoding the next image keeps only one decoded tips bitmap alive at
			// a time.
			m_tips_bitmap.recycle();
			m_tips_bitmap = null;
		}

		m_tips_bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		msg_view.setImageBitmap(m_tips_bitmap);
	}

	//---------------------------------------------
	//	表示のON/OFF
	//---------------------------------------------
	public void SetVisible(boolean b)
	{
		if (b) {
			setVisibility(View.VISIBLE);
		}
		else {
			setVisibility(View.GONE);
		}
	}

	//---------------------------------------------
	//	UI、Bitmapの後処理　※Bitmapを破棄しないとメモリリークが発生する
	//---------------------------------------------
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if(msg_view!=null) {
			// The view's references are dropped before the bitmap is recycled, so the view is
			// never left drawing a recycled bitmap.
			msg_view.setBackgroundDrawable(null);
			msg_view.setImageBitmap(null);
		}

		if (m_tips_bitmap != null) {
			m_tips_bitmap.recycle();
			m_tips_bitmap = null;
		}
	}
}
