/*
 * Builds a dialog 284 by 284 in scaled units, centred horizontally and a scaled 10 from the top.
 * It holds a background, a text image, a go button and a close button. The buttons get ids 100 and
 * 200 but no listeners, so the caller attaches behaviour by id.
 */
package unbalance;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

//-----------------------------------------------------------------------
/**
 * [フルバージョン]ボタンを押した際に表示する対話ウインドウ
 *
 */
public class FullVerWindow extends AbsoluteLayout{
	/**
	 * コンストラクタ
	 * @param context　アプリケーションコンテクスト
	 */
	public FullVerWindow(Context context){
		super( context );
		ImageButton im_btn;
		
		ImageView im;
		int x,y;
		// For example, with a display 480 wide and a scaled width of 284, x is (480-284)/2 = 98.
		// Every child is then offset by x and y.
		x = ( APPDATA.m_Display_Width - Lib.GetScaleVal( 284 ) )/2;
		y = Lib.GetScaleVal( 10 );
		im = new ImageView( context );
		im.setImageResource( R.drawable.window_bg );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 284 ), Lib.GetScaleVal( 284 ), Lib.GetScaleVal( 0 ) + x, Lib.GetScaleVal( 0 ) + y ) );
		addView( im );

		im = new ImageView( context );
		im.setImageResource( R.drawable.window_fulltext );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 284 ), Lib.GetScaleVal( 284 ), Lib.GetScaleVal( 0 ) + x, Lib.GetScaleVal( 0 ) +y ) );
		addView( im );

		//フルバージョンへ進むボタン
		im_btn = new ImageButton( context );
		im_btn.setBackgroundResource( R.xml.btn_window_fullver_go );
		im_btn.setFocusable( true );
		im_btn.setId( 100 );

		im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 150 ), Lib.GetScaleVal( 43 ), Lib.GetScaleVal( 67 ) + x, Lib.GetScaleVal( 230 ) +y ) );
		addView( im_btn );

		//x閉じるボタン
        im_btn = new ImageButton( context );
        // setBackgroundResourceは「xml」もOKっぽい
        im_btn.setBackgroundResource( R.xml.btn_window_close );
        im_btn.setFocusable( true );
        im_btn.setId( 200 );
        // The negative y offset makes the close button stick out above the dialog's top-right
        // corner.
        im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 50 ), Lib.GetScaleVal( 50 ), x + Lib.GetScaleVal( 252 ), y + Lib.GetScaleVal( -17 ) ) );
        addView( im_btn );
	}
}
