/*
 * Builds a full-screen menu of fixed-position image buttons at run time and sends each tap to
 * another activity. onCreate reads the "mode" extra and resets shared state on the application
 * object. It then has that object build its menu data and calls CreateMenu, which stacks the
 * background, frame, top bar, scroll area and buttons into one AbsoluteLayout and sets it as the
 * content view. The default locale, the license number and the landing-mode flag decide which
 * buttons, badges and header images appear. A tap looks up menu data by the button's number and
 * opens Landing after logging an analytics event, or opens SelectMenuMotedo when the lookup
 * returns null.
 */
package unbalance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

public class SelectMenuOne extends TesouActivity {

	public static final int REQUEST_MENU = 100;

	public static final int RESULT_AISYOU_MENU = 1;
	public static final int RESULT_HITORI_MENU = 2;

	int 	m_mode;			//	モード
	/**
	 * Button table for the ja_JP locale, read by CreateMenu's loops through the fields
	 * m_img_resid, m_img_on_resid, m_x, m_y, m_w, m_h and getShindanNo. Positions are unscaled and
	 * go through GetScaleVal, and 30 is added to x when buttons are framed.
	 */
	MenuButtonData[] m_menu_data	= 
		{ 	new MenuButtonData(R.drawable.btn_menu_08_001, R.drawable.btn_menu_08_001_on, 	13,  66, 234, 41, 38),
			new MenuButtonData(R.drawable.btn_menu_00_v2, R.drawable.btn_menu_00_v2_on, 	19, 125, 222, 49, 0),
			new MenuButtonData(R.drawable.btn_menu_01_v2, R.drawable.btn_menu_01_v2_on, 	19, 119+73, 222, 49, 1),
			new MenuButtonData(R.drawable.btn_menu_02_v2, R.drawable.btn_menu_02_v2_on, 	19, 256, 222, 49, 2),
			new MenuButtonData(R.drawable.btn_menu_03_v2, R.drawable.btn_menu_03_v2_on, 	19, 323, 222, 49, 3), 			
		};
		
		/**
		 * Button table for every other locale. The y arguments step by 75 from 51, so the rows sit
		 * at 51, 126, 201, 276 and 351 units. The last entry carries -1, which the English click
		 * handler treats as the edit button.
		 */
		MenuButtonData[] m_menu_data_en	= 
		{ 	new MenuButtonData(R.drawable.btn_menu_00_v2, R.drawable.btn_menu_00_v2_on, 	19, 51, 222, 55, 0),
			new MenuButtonData(R.drawable.btn_menu_01_v2, R.drawable.btn_menu_01_v2_on, 	19, 75+51, 222, 55, 1),
			new MenuButtonData(R.drawable.btn_menu_02_v2, R.drawable.btn_menu_02_v2_on, 	19, 75*2+51, 222, 55, 2),
			new MenuButtonData(R.drawable.btn_menu_03_v2, R.drawable.btn_menu_03_v2_on, 	19, 75*3+51, 222, 55, 3),
			new MenuButtonData(R.drawable.btn_menu_editdata, R.drawable.btn_menu_editdata_on, 	40, 75*3+51+75, 176, 44, -1)
		};
		

	APPDATA		m_app 		= null;
	Handler		m_handler	= null;

	/**
	 * Assigned in CreateMenu and placed inside m_ScrollView; the menu buttons themselves go into a
	 * separate local layout added to main_layout.
	 */
	TesouMenuLayout	scrool_layout	= null;
	TesouMenuView	m_ScrollView;
	AbsoluteLayout	main_layout		= null;
	ImageView		m_scroll_view_top;
	ImageView		m_scroll_view_bottom;
	
	/**
	 * Created in CreateMenu and read again by onResume, so CreateMenu (called from onCreate) must
	 * run before the first onResume.
	 */
	FrameLayout		frameLayout = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);  
	
		//	引数の取得
		Intent	intent 	= getIntent();
		// A missing extra yields 0, so a plain launch takes the reset branch below.
		m_mode			= intent.getIntExtra("mode", 0);

		//	アプリ情報の取得
		m_app = (APPDATA)getApplication();
		((APPDATA)getApplication()).m_tutorial = false;	// チュートリアル中ではない
		m_handler = new Handler();
		// Only mode 0 drops the PNG data, replaces both slot entries with freshly Init'ed SlotData
		// and clears both change flags; any other mode keeps whatever an earlier screen left
		// there.
		if (m_mode == 0)	{
			APPDATA.m_PNGDATA_1 = null;
			APPDATA.m_SlotData[0] = new SlotData();
			APPDATA.m_SlotData[1] = new SlotData();
			APPDATA.m_SlotData[0].Init();
			APPDATA.m_SlotData[1].Init();
			APPDATA.m_bChangeTesou_1 = false;
			APPDATA.m_bChangeTesou_2 = false;
		}

		Lib.Trace("SelectMenu onCreate() ");
		
		// 登録モードと結果フラグの初期化
		((APPDATA)getApplication()).m_registmode = 0;
		((APPDATA)getApplication()).m_result	 = false;
		
		// メニューデータの作成
		m_app.CreateMenuData();
		// Menu data is built first, so later taps can resolve getMenuData and getLimitMenuCount
		// against it.
		CreateMenu();
	}
	
	
    /**
     * Back is consumed (true) so the default handling does not also run. In ja_JP it opens
     * SelectMenu before finishing; in any other locale it only finishes. Other keys return false,
     * reporting them unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("mainmenu", "onKeyDown " + keyCode);

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Locale.JAPAN is ja_JP, so only that exact default matches; for example, "ja" with no
			// region takes the else branch.
			if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本
				Intent intent = new Intent(SelectMenuOne.this, SelectMenu.class);
				startActivity(intent);
				finish();
			}
			else {
				//ホーム画面
				finish();
			}
			return true;
		}
		return false;
	}


    protected void onDestroy() {
    	// The decor view's children are removed after super.onDestroy, detaching the whole view
    	// tree built by CreateMenu.
    	super.onDestroy();
    	((ViewGroup)getWindow().getDecorView()).removeAllViews();
    }

    protected void onResume() {
    	super.onResume();
    	
    	// Each resume with license number 0 adds the view returned by InAppActivity.getAdView to
    	// the bottom frame set up in CreateMenu.
    	if( m_app.m_LicenseNo == 0 )	{

    		// ライセンスを有していない場合はバナーを追加
    		frameLayout.addView( InAppActivity.getAdView( this ) );
    	}
    }

        
	/**
	 * Builds the whole screen by hand. Sizes and positions are written in unscaled units and
	 * passed through Lib.GetScaleVal. Because a ViewGroup draws its children in the order they
	 * were added, the addView order below sets the stacking order.
	 */
	public void CreateMenu()	{
		
		main_layout = new AbsoluteLayout(this);
		// The root covers the display dimensions stored on APPDATA, placed at the origin.
		main_layout.setLayoutParams(new AbsoluteLayout.LayoutParams( APPDATA.m_Display_Width, APPDATA.m_Display_Height, 0, 0));	
	    getResources().getDisplayMetrics();

	    // バナー用のフレームレイアウトの生成
		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);	
   		frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
   		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
   					 FrameLayout.LayoutParams.MATCH_PARENT,
   					 FrameLayout.LayoutParams.MATCH_PARENT);
   		// Together with MATCH_PARENT, this gravity places any ad view added to frameLayout at the
   		// bottom centre of the screen.
   		frameParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		AbsoluteLayout	bar_layout	= new AbsoluteLayout(this);
		AbsoluteLayout	scroll_clip_layout = new AbsoluteLayout(this);		// スクロールクリップ用	

		// 制限メニューの数
		int	limit_menu_idx;
		limit_menu_idx = m_app.getLimitMenuCount();
		
		// Landing mode overrides the count from getLimitMenuCount with 0.
		if( m_app.m_landing_mode != false )	{
			// landing用
			limit_menu_idx = 0;
		}
		
		
		main_layout.addView( new bg2_view(this) ); 

		int		over_h;
		int		start_big;
		over_h = (m_app.m_Display_Height  - Lib.GetScaleVal(44)   - Lib.GetScaleVal(436)) / 2;
		int display_height = APPDATA.m_Display_Height;
		// Caps the height used for centring at GetScaleVal(569), so taller screens keep the frame
		// at the same offset.
		if( display_height > Lib.GetScaleVal(569) )
		{
			display_height = Lib.GetScaleVal(569);
		}
		
		// メニュー枠の開始位置（バナー有無で調整）
		if( m_app.m_LicenseNo == 0 )
		{
			// start_big centres the 436-unit frame under the 44-unit bar. Unlicensed users get 94
			// reserved instead of 44 to leave room for the ad. If GetScaleVal returned its
			// argument, a 600 display would be capped to 569, giving (569-94-436)/2 = 19
			// unlicensed or (569-44-436)/2 = 44 licensed. A display under 530 makes the unlicensed
			// value negative.
			start_big = (display_height - Lib.GetScaleVal(94) - Lib.GetScaleVal(436)) / 2;
		}
		else
		{
			start_big = (display_height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436)) / 2;
		}

		AbsoluteLayout	mini_button_layout = new AbsoluteLayout(this);		// 中のボタン格納用
		AbsoluteLayout	scroll_parent_layout = new AbsoluteLayout(this);	// スクロール全体用
		AbsoluteLayout	scroll_layout	= new AbsoluteLayout(this);

		m_ScrollView = new TesouMenuView(this);
		m_ScrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(320), 
					Lib.GetScaleVal(480), 
					Lib.GetScaleVal(0), 
					Lib.GetScaleVal(0) ));

		
		// 枠
		ImageView wakuview = new ImageView(this);
		// The frame image starts at start_big + 44, directly under the bar.
		wakuview.setLayoutParams(new AbsoluteLayout.LayoutParams(
									Lib.GetScaleVal(320), 
									Lib.GetScaleVal(436), 
									Lib.GetScaleVal(0),
									start_big + Lib.GetScaleVal(44)));
		wakuview.setImageResource(R.drawable.menu_box_smps_v2);

		main_layout.addView( wakuview );

		// 上部のバー
		ImageView bar_view = new ImageView(this);
		bar_view.setImageResource(R.drawable.bar);
		bar_view.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0),Lib.GetScaleVal(0)));
		bar_layout.addView(bar_view );

		// 左上の「ひとつ戻る」
		UIButton button;

		// The back button differs only in its image; size and position are the same for both
		// locales.
		if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本
				
			button	= new UIButton(this);
			button.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
			button.setFocusable(true);
			button.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
			bar_layout.addView(button );
		}
		else {
			//ホームへ
			button	= new UIButton(this);
			button.setBackgroundResource(R.xml.bar_btn_moji_top);
			button.setFocusable(true);
			button.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
			bar_layout.addView(button );
		} // if
		
		// Mirrors onKeyDown's Back handling: in ja_JP it goes to SelectMenu, otherwise it only
		// finishes.
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本
					Intent intent = new Intent(v.getContext(), SelectMenu.class);
					startActivity(intent);
					finish();
				}
				else {
					//ホーム画面
					finish();
				}
			}
		});	
		// Added after wakuview, so the bar draws over the frame.
		main_layout.addView( bar_layout );

		// バーの下の余分
		int bar_cut = Lib.GetScaleVal(332 - (4 - limit_menu_idx) * 52);
		if( limit_menu_idx == 0 && m_app.m_landing_mode == false )
		{
			bar_cut = Lib.GetScaleVal(69);
		}

		int cut_top = 0;
		int	cut_bottom = 480;
		

		scroll_layout.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), Lib.GetScaleVal(480), Lib.GetScaleVal(0), Lib.GetScaleVal(0) + cut_top));
		// 制限モードと通常モードの追加のスクロールビュー
		int cut_adjust = 0;
		// With cut_adjust at 0, both branches build the same TesouMenuLayout (both heights
		// GetScaleVal(480)) and place the 260x388 clip at x 30, just under the bar.
		if( true == m_app.m_landing_mode && 0 == limit_menu_idx )
		{
			scrool_layout = new TesouMenuLayout( this, Lib.GetScaleVal(cut_bottom), Lib.GetScaleVal(cut_bottom + cut_adjust), start_big );
			m_ScrollView.addView( scrool_layout );
			
			// スクロールビューの配置
			scroll_clip_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(260),
					Lib.GetScaleVal(388),
					Lib.GetScaleVal(30), 
					Lib.GetScaleVal(44) + start_big + Lib.GetScaleVal(0) ));
			scroll_clip_layout.addView( m_ScrollView );
			main_layout.addView( scroll_clip_layout );			
		}
		else
		{
			scrool_layout = new TesouMenuLayout( this, Lib.GetScaleVal(cut_bottom), Lib.GetScaleVal(cut_bottom) + 0, start_big );
			m_ScrollView.addView( scrool_layout );
			
			// スクロールビューの配置
			scroll_clip_layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(260),
					Lib.GetScaleVal(388),
					Lib.GetScaleVal(30), 
					Lib.GetScaleVal(44) + start_big + Lib.GetScaleVal(0) ));
			scroll_clip_layout.addView( m_ScrollView );
			main_layout.addView( scroll_clip_layout );			
		}

		int limit_menu_img[] = {R.drawable.limit_001,
								R.drawable.limit_002,
								R.drawable.limit_003,
								R.drawable.limit_004,
								R.drawable.limit_005,
							};

		// 枠の装飾をスタート
		ImageView waku_top_view	= new ImageView(this);
		// Top decoration of the frame, 48 units high, starting where wakuview starts.
		waku_top_view.setLayoutParams(new AbsoluteLayout.LayoutParams( 
							Lib.GetScaleVal(320), 
							Lib.GetScaleVal(48), 
							Lib.GetScaleVal(0), 
							Lib.GetScaleVal(44) + start_big));
		waku_top_view.setImageResource(R.drawable.menu_bg_flame_top);
														
		main_layout.addView( waku_top_view );
		// 下の枠をセット
		ImageView waku_bottom_view	= new ImageView(this);
		// 432 + 48 = 480 = 44 + 436, so this image's bottom edge lines up with the bottom of
		// wakuview.
		waku_bottom_view.setLayoutParams(new AbsoluteLayout.LayoutParams( 
							Lib.GetScaleVal(320), 
							Lib.GetScaleVal(48), 
							Lib.GetScaleVal(0), 
							Lib.GetScaleVal(432) + start_big ));
		waku_bottom_view.setImageResource(R.drawable.menu_bg_flame_bottom);
														
		main_layout.addView( waku_bottom_view );

		// ja_JP only. Outside landing mode a personal header image is shown; in landing mode a
		// guest header is shown, with a license label under it when the license number is below
		// 10.
		if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本

			ImageView limit_view = new ImageView(this);
			limit_view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(183), 
					Lib.GetScaleVal(33), 					
					Lib.GetScaleVal(69), 
					Lib.GetScaleVal(48) + start_big));

			if( m_app.m_landing_mode == false )
			{
				limit_view.setImageResource( R.drawable.sub_menu_00my );
				main_layout.addView( limit_view );	
			}
			else
			{
				limit_view.setImageResource( R.drawable.sub_menu_00guest );
				main_layout.addView( limit_view );
				if( m_app.m_LicenseNo < 10 )	{
					limit_view = new ImageView(this);
					limit_view.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(140), 
							Lib.GetScaleVal(18), 					
							Lib.GetScaleVal(91), 
							Lib.GetScaleVal(76) + start_big));
					limit_view.setImageResource( R.drawable.license_label );
					main_layout.addView( limit_view );	
				}

			}
		}
		// Added after the frame decorations and header, so the buttons draw on top of them.
		main_layout.addView( scroll_layout );

		//メニューの配置
		int menu_start_y = start_big + Lib.GetScaleVal(44) + 0;

		// There are three ja_JP variants. With m_show_menu every button responds, and badges
		// appear only outside landing mode for license numbers below 1. Otherwise, license numbers
		// below 1 get lock images on entries numbered 32 and 3, with no listener. Otherwise every
		// button responds and no badges appear.
		if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本
			if( true == m_app.m_show_menu )	{
				for( int i=0; i<m_menu_data.length; i++ )	{
					// A final copy of i is needed so the anonymous listener can capture it.
					final int no = i;
					
					UIButton bt = Lib.CreateButton( this, m_menu_data[i].m_img_resid, m_menu_data[i].m_img_on_resid, m_menu_data[i].m_img_resid );
					// Example: the first entry's x of 13 is framed at GetScaleVal(43); its y
					// becomes GetScaleVal(66) offset by menu_start_y.
					bt.frame( 
						GetScaleVal(m_menu_data[i].m_x + 30), GetScaleVal(m_menu_data[i].m_y) + menu_start_y,
						GetScaleVal(m_menu_data[i].m_w), GetScaleVal(m_menu_data[i].m_h) );
					scroll_layout.addView(bt);

					bt.setOnClickListener( new View.OnClickListener() {
						
						public void onClick(View v) {
							// Tapping the first entry calls set_new_sno, and the new-star overlay
							// near the end of CreateMenu is drawn only while get_new_sno is true.
							if( no == 0 ) APPDATA.set_new_sno( SelectMenuOne.this ); // new部分を隠す

							// A null lookup leads to SelectMenuMotedo instead of Landing, and no
							// analytics event is logged.
							m_app.m_current_menu_data = m_app.getMenuData( m_menu_data[no].getShindanNo() );
							if( m_app.m_current_menu_data == null )	{
								
									Intent intent = new Intent( v.getContext(), SelectMenuMotedo.class);
									startActivity(intent);
									finish();
								
							}
							else	{
								FirebaseAnalytics mFirebaseAnalytics;
								mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuOne.this );
								Bundle bundle00 = new Bundle();

								// landingモードかどうかで種別を切り替え
								if( m_app.m_landing_mode != false )	{
									// The content type records whether the menu was opened in
									// landing mode ("0_other") or not ("0_self"). The item id
									// comes from getShindanItem with the current license number.
									bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"0_other");
								}
								else	{
									bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_self");
								}
								
								bundle00.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuOne.this, m_app.m_LicenseNo));
								mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle00);

								Intent intent = new Intent( v.getContext(), Landing.class);
								startActivity(intent);
								// Finishing after each launch removes this menu from the back
								// stack.
								finish();		
							}				
						}
					});

					if( m_app.m_landing_mode == false && m_app.m_LicenseNo < 1 )	{
						if( i == 0 )
						{
							// ライセンスラベル
							UIImageView license = new UIImageView ( this, R.drawable.license_label );
							// This label is added to scroll_layout rather than the button. Its x
							// is 102 units right of the button's left edge, and its y is 30 units
							// below the entry's top; for the first entry, GetScaleVal(86) +
							// menu_start_y.
							license.frame(GetScaleVal(m_menu_data[i].m_x + 30) + GetScaleVal(102), GetScaleVal(m_menu_data[i].m_y + 41 - 11) + menu_start_y, GetScaleVal(140), GetScaleVal(18) );
							scroll_layout.addView(license);
						}	
						else if( i == 1 )	{
							// ライセンス無しの場合のバッジ
							UIImageView free_badge = new UIImageView( this, R.drawable.medal_free );
							free_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
							// Badges are added inside the button at (178, 6), 36 units square, so
							// they move with the button.
							bt.addSubview( free_badge );
						}
						else if( i == 2 )	{
							// ライセンス無しの場合のバッジ
							UIImageView trial_badge = new UIImageView( this, R.drawable.medal_trial );
							trial_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
							bt.addSubview( trial_badge );
						}
						else if( i == 3 )	{
							// ライセンス無しの場合のバッジ
							UIImageView trial_badge = new UIImageView( this, R.drawable.medal_trial );
							trial_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
							bt.addSubview( trial_badge );
						}
						else if( i == 4 )	{
							// ライセンスラベル
							UIImageView license = new UIImageView ( this, R.drawable.license_label );
							license.frame(GetScaleVal(m_menu_data[i].m_x + 30) + GetScaleVal(90), GetScaleVal(m_menu_data[i].m_y + 49 - 11) + menu_start_y, GetScaleVal(140), GetScaleVal(18) );
							scroll_layout.addView(license);
						}
					}// if
				}// for
			}
			else if( m_app.m_LicenseNo < 1 )	{
				for( int i=0; i<m_menu_data.length; i++ )	{
					UIButton bt;
					// Entries numbered 32 and 3 get a lock image in all three states and no click
					// listener, so tapping them does nothing.
					if( m_menu_data[i].getShindanNo() == 32 ) {
						bt = Lib.CreateButton( this, R.drawable.btn_menu_2021_lock, R.drawable.btn_menu_2021_lock, R.drawable.btn_menu_2021_lock );
					} else if( m_menu_data[i].getShindanNo() == 3 ) {
						bt = Lib.CreateButton( this, R.drawable.btn_menu_03_lock, R.drawable.btn_menu_03_lock, R.drawable.btn_menu_03_lock );
					}
					else {
						bt = Lib.CreateButton( this, m_menu_data[i].m_img_resid, m_menu_data[i].m_img_on_resid, m_menu_data[i].m_img_resid );
						final int no = i;
						bt.setOnClickListener( new View.OnClickListener() {
							
							public void onClick(View v) {
								if( no == 0 ) APPDATA.set_new_sno( SelectMenuOne.this ); // new部分を隠す
								m_app.m_current_menu_data = m_app.getMenuData( m_menu_data[no].getShindanNo() );
								if( m_app.m_current_menu_data == null )	{
									
										Intent intent = new Intent( v.getContext(), SelectMenuMotedo.class);
										startActivity(intent);
										finish();
									
								}
								else	{
									FirebaseAnalytics mFirebaseAnalytics;
									mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuOne.this );
									Bundle bundle00 = new Bundle();
									// landingモードかどうかで種別を切り替え
									if( m_app.m_landing_mode != false )	{
										bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"0_other");
									}
									else	{
										bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_self");
									}
									
									bundle00.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuOne.this, m_app.m_LicenseNo));
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle00);

									Intent intent = new Intent( v.getContext(), Landing.class);
									startActivity(intent);
									finish();		
								}				
							}
						});
					}
					bt.frame( 
						GetScaleVal(m_menu_data[i].m_x + 30), GetScaleVal(m_menu_data[i].m_y) + menu_start_y,
						GetScaleVal(m_menu_data[i].m_w), GetScaleVal(m_menu_data[i].m_h) );
					scroll_layout.addView(bt);

					// In this branch, badges for entries 1 to 3 do not depend on landing mode.
					if( i == 1 )	{
						// ライセンス無しの場合のバッジ
						UIImageView free_badge = new UIImageView( this, R.drawable.medal_free );
						free_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
						bt.addSubview( free_badge );
					}
					else if( i == 2 )	{
						// ライセンス無しの場合のバッジ
						UIImageView trial_badge = new UIImageView( this, R.drawable.medal_trial );
						trial_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
						bt.addSubview( trial_badge );
					}
					else if( i == 3 )	{
						// ライセンス無しの場合のバッジ
						UIImageView trial_badge = new UIImageView( this, R.drawable.medal_trial );
						trial_badge.frame( GetScaleVal(178), GetScaleVal(6), GetScaleVal(36), GetScaleVal(36) );
						bt.addSubview( trial_badge );
					}
				}// for
			}
			else	{
				for( int i=0; i<m_menu_data.length; i++ )	{
					UIButton bt = Lib.CreateButton( this, m_menu_data[i].m_img_resid, m_menu_data[i].m_img_on_resid, m_menu_data[i].m_img_resid );
					bt.frame( 
						GetScaleVal(m_menu_data[i].m_x + 30), GetScaleVal(m_menu_data[i].m_y) + menu_start_y,
						GetScaleVal(m_menu_data[i].m_w), GetScaleVal(m_menu_data[i].m_h) );
					scroll_layout.addView(bt);

					final int no = i;
					bt.setOnClickListener( new View.OnClickListener() {
						
						public void onClick(View v) {
							if( no == 0 ) APPDATA.set_new_sno( SelectMenuOne.this ); // new部分を隠す
							m_app.m_current_menu_data = m_app.getMenuData( m_menu_data[no].getShindanNo() );
							if( m_app.m_current_menu_data == null )	{
								
									Intent intent = new Intent( v.getContext(), SelectMenuMotedo.class);
									startActivity(intent);
									finish();
								
							}
							else	{
								FirebaseAnalytics mFirebaseAnalytics;
								mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuOne.this );
								Bundle bundle00 = new Bundle();
								// landingモードかどうかで種別を切り替え
								if( m_app.m_landing_mode != false )	{
									bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"0_other");
								}
								else	{
									bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_self");
								}
								
								bundle00.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuOne.this, m_app.m_LicenseNo));
								mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle00);

								Intent intent = new Intent( v.getContext(), Landing.class);
								startActivity(intent);
								finish();		
							}				
						}
					});
				}// for
			}// if
		}// if
		else	{
			// Non-ja_JP locales always use m_menu_data_en, with no lock images, badges or license
			// labels.
			for( int i=0; i<m_menu_data_en.length; i++ )	{

				UIButton bt = Lib.CreateButton( this, m_menu_data_en[i].m_img_resid, m_menu_data_en[i].m_img_on_resid, m_menu_data_en[i].m_img_resid );
				bt.frame( 
					GetScaleVal(m_menu_data_en[i].m_x + 30), GetScaleVal(m_menu_data_en[i].m_y) + menu_start_y,
					GetScaleVal(m_menu_data_en[i].m_w), GetScaleVal(m_menu_data_en[i].m_h) );
				scroll_layout.addView(bt);

				final int no = i;
				bt.setOnClickListener( new View.OnClickListener() {
					
					public void onClick(View v) {
						
						// The entry numbered -1 opens SelectTesou with the "edit" extra set to
						// true instead of looking up menu data.
						if( m_menu_data_en[no].getShindanNo() == -1 )	{
							Intent intent = new Intent( v.getContext(), SelectTesou.class);
							intent.putExtra( "edit", true );
							startActivity(intent);
							finish();
						}
						else	{
							
							m_app.m_current_menu_data = m_app.getMenuData( m_menu_data_en[no].getShindanNo() );
							if( m_app.m_current_menu_data == null )	{
								
									Intent intent = new Intent( v.getContext(), SelectMenuMotedo.class);
									startActivity(intent);
									finish();
								
							}
							else	{
								// The flag is set on the shared application object before Landing
								// starts, so it persists and a later CreateMenu sees landing mode.
								// The content type here is always "0_self".
								m_app.m_landing_mode = true;

								FirebaseAnalytics mFirebaseAnalytics;
								mFirebaseAnalytics = FirebaseAnalytics.getInstance( SelectMenuOne.this );
								Bundle bundle00 = new Bundle();
								bundle00.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "0_self");
								
								bundle00.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(SelectMenuOne.this, m_app.m_LicenseNo));
								mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle00);

								Intent intent = new Intent( v.getContext(), Landing.class);
								startActivity(intent);
								finish();		
							}				
						}
					}
				});
			}// for
		}// if ENG

		// new画像のオーバーレイ
		if(Locale.JAPAN.equals (Locale.getDefault()))	{//日本
			// Both license branches place the star identically: 20x25 units, 6 units up and left
			// of the first entry's corner.
			if( m_app.m_LicenseNo < 1 )	{
				if( APPDATA.get_new_sno(this) == true	)
				{
					ImageView new_star = new ImageView(this);
					new_star.setImageResource(R.drawable.new_star);
					new_star.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(20), Lib.GetScaleVal(25), Lib.GetScaleVal(m_menu_data[0].m_x - 6 + 30), Lib.GetScaleVal(m_menu_data[0].m_y - 6) + menu_start_y));
					scroll_layout.addView( new_star );
				}
			}
			else	{
				if( APPDATA.get_new_sno(this) == true	)	{
					ImageView new_star = new ImageView(this);
					new_star.setImageResource(R.drawable.new_star);
					new_star.setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(20), Lib.GetScaleVal(25), Lib.GetScaleVal(m_menu_data[0].m_x - 6 + 30), Lib.GetScaleVal(m_menu_data[0].m_y - 6) + menu_start_y));
					scroll_layout.addView( new_star );
				}
			}
		}

		// 広告分も含めて追加
		main_layout.addView( frameLayout, frameParams );

		// Uses the same license test as onResume.
		if( m_app.m_LicenseNo == 0 )	{

			// ライセンスを有していない場合はバナーを追加
			frameLayout.addView( InAppActivity.getAdView( this ) );
		}


		// The tree is fully built before it is set as the content view.
		setContentView(main_layout);
	}
	
		
// メニュー用ScrollView
class TesouMenuView extends ScrollView {
	public TesouMenuView( Context context ) {
		super( context );
	}
		
	/**
	 * Only passes the scroll change on to ScrollView.
	 */
	protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}

// ScrollView中のレイアウト
	class TesouMenuLayout extends AbsoluteLayout {
		int 		m_begin_y;
		int			m_save_y;
		GestureDetector	gesDetect;
		Scroller		m_Scroller;
		OverScroller	m_OverScroller;
		int				m_over_y;
		/**
		 * Keeps the max_height passed to the constructor, unchanged.
		 */
		int				m_max_height = 0;		//コンストラクタで渡される
		int m_mode;


		// コンストラクタ
		public TesouMenuLayout( Context context, int layout_height, int max_height, int top_offset ){
			super( context );

			// m_mode stores top_offset here, not the activity's mode extra.
			m_mode = top_offset;
			// top_offset moves the layout's top down; the callers pass start_big there.
			setLayoutParams(new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(320), layout_height, 0, Lib.GetScaleVal(68) + top_offset ));
		    // Clamped so it never goes negative. The callers pass GetScaleVal(480), so at scale 1
		    // this is 480 - 436 = 44.
		    m_over_y = max_height - Lib.GetScaleVal(436);
		    if( m_over_y < 0 ) m_over_y = 0;

		    m_max_height = max_height;
		}

		/**
		 * Measured height minus GetScaleVal(388), the clip height set in CreateMenu. It is
		 * negative before the first layout pass (height 0), and at scale 1 a 480-high layout gives
		 * 92.
		 */
		public int getOverHeight(){
			return getHeight() - Lib.GetScaleVal(388);
		}
	}

}
