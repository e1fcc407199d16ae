/*
 * Builds the first-registration panel for the user's own palms: a left and a right photo pane, a
 * name field, a register button and a close button. All state lives in one HandTesData read from
 * mytesou.hand in the app's files directory. The inner MyPhotoWindow panes load each hand's photo
 * from its JSON, and the TextWatcher methods write the user name. Each pane's dominant-hand button
 * stores the choice and posts to handler, which updates both panes' selection. resume refreshes
 * the photos and may enable the register button, and Save writes the HandTesData back.
 */
package unbalance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Locale;

import jp.co.unbalance.tesou.R;

/**
 * 自分の手相表示＋名前登録ウインドウ
 * 
 */
public class FirstMyDataWindow extends AbsoluteLayout implements TextWatcher{
	/**
	 * Scratch record shared by both inner panes. Each load stores its result here, takes the
	 * bitmap, then releases the record and sets this field back to null.
	 */
	TesData		m_tesData = null;			//一時手相データ
	/**
	 * Single source for the user name, the dominant hand and both hands' JSON; every member below
	 * reads or writes through it.
	 */
	HandTesData	m_hand_data = null;			//ユーザが登録した手相の情報
	
	EditText 	m_edit;     	//名前入力部分のデータ
	MyPhotoWindow m_left_view; 	//自分の左手情報を表示するビュー
	MyPhotoWindow m_right_view;	//自分の右手情報を表示するビュー

	/**
	 * コンストラクタ
	 */
	public FirstMyDataWindow(Context context, String FileName) {
		super(context);
		
		Lib.Trace("EditDataWindow filename = " + FileName );
		
		//手相データ一覧読み込み
		m_hand_data = HandTesData.LoadData( context.getFilesDir() + "/mytesou.hand");



		
		//ウインドウレイアウト
		setLayoutParams( new AbsoluteLayout.LayoutParams( APPDATA.m_Display_Width, APPDATA.m_Display_Height, 0, 0 ) );
		int y=Lib.GetScaleVal( 10 );
		ImageView im = new ImageView( context );
		im.setImageResource( R.drawable.window2_bg );
		im.setScaleType( ImageView.ScaleType.FIT_XY );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 294 ), Lib.GetScaleVal( 390 ), 0, y ) );
		addView( im );
		
		//最初の手相登録のテキスト
		im = new ImageView( context );
		im.setImageResource( R.drawable.window2_sub_first );
		im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 294 ), Lib.GetScaleVal( 37 ), 0, y+Lib.GetScaleVal( 16 ) ) );
		addView( im );
		

		//左手
		m_left_view = new MyPhotoWindow( context, 1);
		// Both panes share one size and y, placed at scaled x 24 and 157 side by side.
		m_left_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 114 ), Lib.GetScaleVal( 179 ), Lib.GetScaleVal( 24 ), Lib.GetScaleVal( 61 )+y ) );
		addView( m_left_view );
		
		//右手
		m_right_view = new MyPhotoWindow( context, 0);
		m_right_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 114 ), Lib.GetScaleVal( 179 ), Lib.GetScaleVal( 157 ), Lib.GetScaleVal( 61 )+y ) );
		addView( m_right_view );
		
		
		// テキストフィールド
		m_edit = new EditText( context );
		int x = Lib.GetScaleVal( 29 );
		y = Lib.GetScaleVal( 255 ) + Lib.GetScaleVal( 10 );
		m_edit.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 200 ), Lib.GetScaleVal( 44 ), x, y ) );
		
		m_edit.setInputType( InputType.TYPE_CLASS_TEXT );
		//１行にする　、　必要処理
		m_edit.setSingleLine();

		//文字が長すぎるときは後方を省略記号にする
		m_edit.setEllipsize(TextUtils.TruncateAt.END);
		//文字を改行しないで水平スクロールを可能にする
		m_edit.setHorizontallyScrolling(true);
		
		m_edit.setBackgroundColor( Color.WHITE );
		m_edit.setTextColor( Color.GRAY );
		// Set before the watcher is attached on the next line, so the loaded name is not written
		// back and shows gray.
		m_edit.setText( m_hand_data.GetUserName() );
		m_edit.addTextChangedListener( this );
		// When the field still holds the registname placeholder, the first touch empties it. That
		// setText("") does reach onTextChanged, but the empty text is not stored and the colour
		// stays gray.
		m_edit.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//初期表示の文言のままなら消去する
				if( m_edit.getText().toString().compareTo( context.getResources().getString( R.string.registname ) ) == 0 )
					m_edit.setText( "" );
				// Returning false lets the EditText handle the touch as usual, so focus and the
				// cursor still work.
				return false;
			}
		});
		addView( m_edit );

		
		//登録ボタンセット
		ImageButton im_btn = new ImageButton( context );
		im_btn.setBackgroundResource( R.xml.btn_window2_regist );
		im_btn.setFocusable( true );
		// Id 100 is how resume finds this button again with findViewById.
		im_btn.setId( 100 );
		x = Lib.GetScaleVal( 63 );
		y = Lib.GetScaleVal( 308 ) + Lib.GetScaleVal( 10 );
		im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 169 ), Lib.GetScaleVal( 47 ), x, y ) );
		// The button stays disabled until both hands are saved. Enabling happens only in resume.
		if( !m_hand_data.IsLeftRightTesouSave() ){
			//左右のデータが存在しないと登録出来ないボタン
			im_btn.setEnabled( false );
		}
		addView( im_btn );

		//閉じるボタン
		im_btn = new ImageButton( context );
		im_btn.setBackgroundResource( R.xml.btn_window_close );
		im_btn.setFocusable( true );
		im_btn.setId( 200 );
		x = Lib.GetScaleVal( 252 );
		y = Lib.GetScaleVal( -17 ) + Lib.GetScaleVal( 10 );
		im_btn.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 50 ), Lib.GetScaleVal( 50 ), x, y ) );
		addView( im_btn );
		// With m_bsmart_pass set, only the honorific image is added, for any locale. Otherwise the
		// re-registration hint is added, and the locale picks the honorific image (ja_JP only) or
		// the edit icon.
		if( APPDATA.m_bsmart_pass ){
			//「さん」
			im = new ImageView( context );
			im.setImageResource( R.drawable.window2_text_san );
			x = Lib.GetScaleVal( 234 );
			y = Lib.GetScaleVal( 270 ) + Lib.GetScaleVal( 10 );
			im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 35 ), Lib.GetScaleVal( 17 ), x, y ) );
			addView( im );
		}else{
			
			//再登録の説明テキスト
			im = new ImageView( context );
			im.setImageResource( R.drawable.window2_text_reedit );
			x = 0;
			y = Lib.GetScaleVal( 358 ) + Lib.GetScaleVal( 10 );
			im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 294 ), Lib.GetScaleVal( 16 ), x, y ) );
			addView( im );
			
			if(Locale.JAPAN.equals(Locale.getDefault())){
			
			//日本語の場合
			//「さん」
			im = new ImageView( context );
			im.setImageResource( R.drawable.window2_text_san );
			x = Lib.GetScaleVal( 234 );
			y = Lib.GetScaleVal( 270 ) + Lib.GetScaleVal( 10 );
			im.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 35 ), Lib.GetScaleVal( 17 ), x, y ) );
			addView( im );
			} else {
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
			ViewParent vp = getParent();
			vp.requestDisallowInterceptTouchEvent(true);	//タップ系イベントが後続に回らないようにする
		}
		return	true;	//イベントをウインドウで処理する
	}

	/**
	 * レジューム処理
	 * @param context　アプリケーションコンテキスト
	 */
	public void resume(Context context){
		// Each pane reloads from m_hand_data, so photos saved after the constructor ran now
		// appear.
		m_left_view.resume( context);
		m_right_view.resume( context);
		
		if( m_hand_data.IsLeftRightTesouSave() ){
			// Reached only when both hands are saved; the button is never disabled here.
			ImageButton im_btn = (ImageButton)findViewById( 100 );
			if( null != im_btn ){
				im_btn.setEnabled( true );
			}
		}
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
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Lib.Trace( "beforeTextChanged" );
		
	}

	/**
	 * テキスト変更時
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		Lib.Trace( "onTextChanged" );
        String text = m_edit.getText().toString();
        // Empty text is skipped, so this field never sets an empty user name. The colour turns
        // black only once there is text.
        if( text.length() > 0 ){
        	m_hand_data.SetUserName( text );
        	m_edit.setTextColor( Color.BLACK );
        }
        
	}
	
	/**
	 * 手相データ保存
	 */
	public void Save() {
		//手相データの保存
		if( m_hand_data != null ){
			try {
				// An IOException is only logged. Save returns nothing, so a caller cannot tell
				// that writing failed.
				m_hand_data.ReSaveData();
			} catch (IOException e) {
				Lib.LogI( e.toString() );
			}
		}
	}	

	/**
	 * Created during construction without a Looper argument, so messages run on the thread that
	 * built the window. The message carries no data; handleMessage reads the dominant hand that
	 * the click listener stored before posting.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Kikite 1 means left: the left pane's id-1 button is selected and the right one
			// cleared. Any other value selects the right pane's button.
			ImageView dom_l_view,dom_r_view;
			//利き手ボタンの選択状態を切り替える
			if( m_hand_data.GetKikite() == 1 ){
				dom_l_view = (ImageView)m_left_view.findViewById( 1 );
				dom_r_view = (ImageView)m_right_view.findViewById( 1 );
				dom_l_view.setSelected( true );
				dom_r_view.setSelected( false );
				
			}else{
				dom_l_view = (ImageView)m_left_view.findViewById( 1 );
				dom_r_view = (ImageView)m_right_view.findViewById( 1 );
				dom_l_view.setSelected( false );
				dom_r_view.setSelected( true );
			}
		}
	};
	//自身の手相画像とボタンを詰め込むレイアウト
	//左手、右手で2つ表示する
	class MyPhotoWindow extends AbsoluteLayout{
		/**
		 * Inner class, so each pane shares the outer m_hand_data, m_tesData and handler. In the
		 * constructor and resume, 0 means right and any other value means left.
		 */
		int m_isLeft;
		ImageView m_handView = null;	//手相表示用
		Bitmap m_hand_bmp = null;		//手相の絵

		/**
		 * コンストラクタ
		 * @param context　アプリケーションコンテキスト
		 * @param isLeft　左手表示モード
		 */
		public MyPhotoWindow(Context context, int isLeft) {
			super(context);
			m_isLeft = isLeft;
			
			ImageView window_view = new ImageView( context );
			window_view.setImageResource( R.drawable.window2_myphoto_bg );
			window_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 114 ), Lib.GetScaleVal( 179 ), Lib.GetScaleVal( 0 ), Lib.GetScaleVal( 0 ) ) );
			addView( window_view );
			
			if( isLeft == 0 ){
				//右手表示
				ImageView side_view = new ImageView( context );
				side_view.setImageResource( R.drawable.window2_myphoto_sub_right );
				side_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 57 ), Lib.GetScaleVal( 32 ), Lib.GetScaleVal( 0 ), Lib.GetScaleVal( 0 ) ) );
				addView( side_view );

				try {
					// The right-hand JSON is loaded with true and the left-hand JSON with false.
					m_tesData = TesData.LoadTesouTesDataFromJSON( m_hand_data.getRightTesouJSON(), true );
				} catch (Exception e) {
					Lib.TRACE( e.toString() );
					m_tesData = null;
				}
				
				if( m_handView != null ){
					m_handView.setBackgroundDrawable( null );
					m_handView.setImageBitmap( null );
				}
				m_handView = new ImageView(context);
				if( m_hand_bmp != null ){
					m_hand_bmp.recycle();
				}
				m_hand_bmp = null;
				// The bitmap is taken before release, so the pane keeps its image after the
				// temporary record is freed. When loading fails, the empty right-hand placeholder
				// is shown instead.
				if( m_tesData != null ){
					m_hand_bmp = m_tesData.getImage( null );
					m_handView.setImageBitmap( m_hand_bmp );
					m_tesData.release();
					m_tesData = null;
				}else{
					//手相画像が無い場合
					m_handView.setImageResource( R.drawable.empty_photo_r );
				}
				// Photo view ids are 400 in the right pane and 300 in the left.
				m_handView.setId( 400 );
				m_handView.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 105 ), Lib.GetScaleVal( 140 ), Lib.GetScaleVal( 4 ), Lib.GetScaleVal( 32 ) ) );
				addView( m_handView );
			}else{
				//左手表示
				ImageView side_view = new ImageView( context );
				side_view.setImageResource( R.drawable.window2_myphoto_sub_left );
				side_view.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 57 ), Lib.GetScaleVal( 32 ), Lib.GetScaleVal( 0 ), Lib.GetScaleVal( 0 ) ) );
				addView( side_view );
				
				try {
					m_tesData = TesData.LoadTesouTesDataFromJSON( m_hand_data.getLeftTesouJSON(), false );
				} catch (Exception e) {
					Lib.TRACE( e.toString() );
					m_tesData = null;
				}
				
				if( m_handView != null ){
					m_handView.setBackgroundDrawable( null );
					m_handView.setImageBitmap( null );
				}
				m_handView = new ImageView(context);
				if( m_hand_bmp != null ){
					m_hand_bmp.recycle();
				}
				m_hand_bmp = null;
				if( m_tesData != null ){
					m_hand_bmp = m_tesData.getImage( null );
					m_handView.setImageBitmap( m_hand_bmp );
					m_tesData.release();
					m_tesData = null;
				}else{
					//手相画像が無い場合
					m_handView.setImageResource( R.drawable.empty_photo_l );
				}

				m_handView.setId( 300 );
				m_handView.setLayoutParams( new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 105 ), Lib.GetScaleVal( 140 ), Lib.GetScaleVal( 4 ), Lib.GetScaleVal( 32 ) ) );
				addView( m_handView );

			}

			ImageView dom_button = new ImageView(context);
			dom_button.setBackgroundResource( R.xml.btn_window2_myphoto_dominant );
			// Id 1 inside each pane is what handleMessage looks up to switch the selected state.
			dom_button.setId( 1 );
			dom_button.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal( 57 ), Lib.GetScaleVal( 32 ), Lib.GetScaleVal( 57 ), Lib.GetScaleVal( 0 ) ) );
			// Initially selected when this pane's hand equals the stored dominant hand, e.g.
			// kikite 1 selects the left pane's button.
			if( isLeft == m_hand_data.GetKikite() ){
				dom_button.setSelected( true );
			}else{
				dom_button.setSelected( false );
			}
			addView( dom_button );
			
			//利き手選択ボタン
			dom_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//左右選択ボタンが押された場合
					//利き手を設定する
					if( m_isLeft == 1 ){
						// Stores 1 for the left pane and 0 for the right. The post that follows
						// then redraws both panes' buttons from the stored value.
						m_hand_data.SetUserKikite(1);
					}else{
						m_hand_data.SetUserKikite(0);
					}

					handler.sendMessage( new Message() );

				}
			});
		}

		/**
		 * レジューム
		 * @param context　アプリケーションコンテキスト
		 */
		public void resume( Context context){
			// On a load failure, no new image is set and the old one is cleared.
			if( m_isLeft == 0 ){
				//右手表示
				try {
					m_tesData = TesData.LoadTesouTesDataFromJSON( m_hand_data.getRightTesouJSON(), true );
				} catch (Exception e) {
					Lib.TRACE( e.toString() );
					m_tesData = null;
				}
				// The view drops the bitmap before it is recycled, so it never draws a recycled
				// bitmap.
				if( m_hand_bmp != null ){
					if( m_handView != null ) m_handView.setImageBitmap( null );
					m_hand_bmp.recycle();
					m_hand_bmp = null;
				}
				// On success the newly loaded bitmap replaces whatever the view showed,
				// placeholder or old photo.
				if( m_tesData != null ){
					m_hand_bmp = m_tesData.getImage( null );
					if( m_handView != null ){
						m_handView.setBackgroundDrawable( null );
						m_handView.setImageBitmap( null );
					}
					m_handView.setImageBitmap( m_hand_bmp );
					m_tesData.release();
					m_tesData = null;
				}
			}else{
				//左手表示
				try {
					m_tesData = TesData.LoadTesouTesDataFromJSON( m_hand_data.getLeftTesouJSON(), false );
				} catch (Exception e) {
					Lib.TRACE( e.toString() );
					m_tesData = null;
				}
				if( m_hand_bmp != null ){
					if( m_handView != null ) m_handView.setImageBitmap( null );
					m_hand_bmp.recycle();
					m_hand_bmp = null;
				}
				if( m_tesData != null ){
					m_hand_bmp = m_tesData.getImage( null );
					if( m_handView != null ){
						m_handView.setBackgroundDrawable( null );
						m_handView.setImageBitmap( null );
					}
					m_handView.setImageBitmap( m_hand_bmp );
					m_tesData.release();
					m_tesData = null;
				}
			}
		}
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Clears the view's drawables before the bitmap is recycled below, so the view holds
			// no recycled bitmap.
			if( m_handView != null ){
				//レイアウトのビューをクリアする
				m_handView.setBackgroundDrawable( null );
				m_handView.setImageBitmap( null );
				m_handView = null;
			}
			if( m_hand_bmp != null ){
				m_hand_bmp.recycle();
			}
		}

	}

	
}
