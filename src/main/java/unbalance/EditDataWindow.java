/*
 * Builds a full-display panel that shows one palm record, loaded from the given file, as a photo
 * over a frame, with an editable name field and two image buttons. The window is its own
 * TextWatcher, so each edit to the field is copied into the loaded record's m_TesouName. Nothing
 * is written to storage until a caller invokes Save. The photo bitmap belongs to this window and
 * is recycled when the window is detached.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

import jp.co.unbalance.tesou.R;


/**
 * 手相データウインドウ
 * 
 */
public class EditDataWindow extends AbsoluteLayout implements TextWatcher{
	/**
	 * Null when loading fails, and every later use checks for that first.
	 */
	TesData		m_Data;				// 手相データ
	EditText 	m_edit;				// 編集用
	/**
	 * Owned by this window: it is taken from m_Data in the constructor and recycled in
	 * onDetachedFromWindow.
	 */
	Bitmap		m_hand_bmp = null;	// 手相写真の表示用
	
	/**
	 * コンストラクタ
	 */
	public EditDataWindow(Context context, String FileName) {
		super(context);
		int y,x;
		
		Lib.Trace("EditDataWindow filename = " + FileName );
		try {
			// A failed load is only printed, and m_Data then stays null: no photo and no name are
			// shown then.
			m_Data = TesData.LoadTesouTesData( FileName );
		} catch (Exception e) {
			e.printStackTrace();
		}
		setLayoutParams( new AbsoluteLayout.LayoutParams( APPDATA.m_Display_Width, APPDATA.m_Display_Height, 0, 0 ) );
		// Each child's y below adds Lib.GetScaleVal(10), so the whole panel sits that far below
		// the top of the display.
		y=Lib.GetScaleVal( 10 );
		ImageView im = new ImageView( context );
		im.setImageResource( R.drawable.window2_bg );
		im.setScaleType( ImageView.ScaleType.FIT_XY );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 294 ), Lib.GetScaleVal( 390 ), 0, y ) );
		addView( im );
		
		im = new ImageView( context );
		im.setImageResource( R.drawable.window2_sub_change );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 294 ), Lib.GetScaleVal( 37 ), 0, y+Lib.GetScaleVal( 16 ) ) );
		addView( im );
		

		//背景
		im = new ImageView( context );
		im.setImageResource( R.drawable.window2_photo_bg );
		x = Lib.GetScaleVal( 76 );
		y = Lib.GetScaleVal( 57 ) + Lib.GetScaleVal( 10 );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 143 ), Lib.GetScaleVal( 188 ), x, y ) );
		addView( im );
		
		//手相
		im = new ImageView( context );
		// With no data the view gets a null bitmap and shows only the photo frame behind it.
		if( m_Data != null ) m_hand_bmp = m_Data.getImage( null );
		im.setImageBitmap( m_hand_bmp );
		x = Lib.GetScaleVal( 79 );
		y = Lib.GetScaleVal( 60 )+ Lib.GetScaleVal( 10 );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 135 ), Lib.GetScaleVal( 180 ), x, y ) );
		addView( im );
		
		// テキストフィールド
		m_edit = new EditText( context );
		x = Lib.GetScaleVal( 29 );
		y = Lib.GetScaleVal( 255 ) + Lib.GetScaleVal( 10 );
		m_edit.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 200 ), Lib.GetScaleVal( 44 ), x, y ) );
		
		m_edit.setInputType( InputType.TYPE_CLASS_TEXT );
		m_edit.setBackgroundColor( Color.WHITE );
		m_edit.setTextColor( Color.GRAY );
		if( null != m_Data ){
			// The text is set before the watcher is attached two steps later, so this first value
			// never reaches onTextChanged. The field stays gray until the user edits it.
			m_edit.setText( m_Data.m_TesouName );
		}
		m_edit.addTextChangedListener( this );
		addView( m_edit );

		
		//手相変更ボタン
		ImageButton im_btn = new ImageButton( context );
		im_btn.setBackgroundResource( R.xml.btn_window2_change );
		im_btn.setFocusable( true );
		// Ids 1 and 2 are the only handle this class gives the change and close buttons. No click
		// listener is attached here, so the code that adds this window must find the buttons by
		// these ids.
		im_btn.setId( 1 );
		x = Lib.GetScaleVal( 63 );
		y = Lib.GetScaleVal( 308 ) + Lib.GetScaleVal( 10 );
		im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 169 ), Lib.GetScaleVal( 47 ), x, y ) );
		addView( im_btn );
		
		//閉じる
		im_btn = new ImageButton( context );
		im_btn.setBackgroundResource( R.xml.btn_window_close );
		im_btn.setFocusable( true );
		im_btn.setId( 2 );
		x = Lib.GetScaleVal( 252 );
		// Scaled 10 plus scaled -17 puts the close button's top above the panel background, so it
		// overlaps the top-right corner.
		y = Lib.GetScaleVal( 10 ) + Lib.GetScaleVal( -17 );
		im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 50 ), Lib.GetScaleVal( 50 ), x, y ) );
		addView( im_btn );

		// Locale.equals compares both language and country. Only a ja_JP default shows the
		// honorific image; plain ja or any other locale shows the edit icon instead.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			//日本語の場合

			//「さん」
			im = new ImageView( context );
			im.setImageResource( R.drawable.window2_text_san );
			x = Lib.GetScaleVal( 234 );
			y = Lib.GetScaleVal( 270 ) + Lib.GetScaleVal( 10 );
			im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 35 ), Lib.GetScaleVal( 17 ), x, y ) );
			addView( im );

		}else{
			
			// 海外の場合
			// 編集アイコン
			im = new ImageView( context );
			im.setImageResource( R.drawable.list_icon_edit );
			x = Lib.GetScaleVal( 234 );
			y = Lib.GetScaleVal( 270 ) + Lib.GetScaleVal( 10 );
			im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 18 ), Lib.GetScaleVal( 17 ), x, y ) );
			addView( im );			
		}
	}
	
	/**
	 * タッチイベントの横取り判定（既定動作）
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return	super.onInterceptTouchEvent( ev );
	}

	/**
	 * ウインドウ側でイベントを処理する
	 */
	@Override
	public boolean onTouchEvent( MotionEvent ev ){
		//ダウンのみアクティブ状態にする
		if( ev.getAction() == MotionEvent.ACTION_DOWN ){
			// Only the down event needs the request, because it holds for the rest of that
			// gesture, so the later moves and the up also stay with this window.
			ViewParent vp = getParent();
			vp.requestDisallowInterceptTouchEvent(true);	//タップ系イベントが後続に回らないようにする
		}
		// Returning true for every action means no touch that reaches the window passes through to
		// views behind it.
		return	true;	//イベントをウインドウで処理する
	}

	/**
	 * 手相データ保存
	 * @return 保存に失敗したら false
	 */
	public boolean Save() {
		//手相データの保存
		if( m_Data != null ){
			try {
				// Any exception is printed and Save returns false. With m_Data null there is
				// nothing to save and Save returns true.
				m_Data.SaveTesData();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}	


	//***********************************************************************
	// TextWatcher   テキストウォッチャー     テキスト（文字列）の変化を監視する
	//***********************************************************************

	/**
	 * テキスト変更後
	 */
	@Override
	public void afterTextChanged(Editable s) {
		Lib.Trace( "afterTextChanged" );
	}

	/**
	 * テキスト変更前
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		Lib.Trace( "beforeTextChanged" );
	}

	/**
	 * テキスト変更時
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		Lib.Trace( "onTextChanged" );
        // Reads the whole field, not the changed range. An empty field is not copied, so clearing
        // the text leaves the previous name in m_Data, yet the colour still turns black.
        String text = m_edit.getText().toString();
        if( text.length() > 0 && m_Data != null ){
        	m_Data.m_TesouName = text;
        }
        m_edit.setTextColor( Color.BLACK );
        
	}
	
	////////////////////////////////////////////////////////////////
	//
	// 後始末
	//
	////////////////////////////////////////////////////////////////
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling after the recycle keeps a second detach from recycling the same bitmap again.
		if( m_hand_bmp != null ){
			m_hand_bmp.recycle();
			m_hand_bmp = null;
		}
	}
	
}
