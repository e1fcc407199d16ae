/*
 * Builds the app's main menu screen as an Android activity, placing every view at absolute
 * coordinates scaled by Lib.GetScaleVal. onCreate resets shared flags on the APPDATA application
 * object and, when the "mode" extra is 0, clears the two working slots and the stored image. It
 * then calls CreateMenu, which builds the view tree and sets it as the content view. A transparent
 * frameLayout is laid over that tree, and onResume puts the ad view into it for the free version.
 * Each menu button starts another activity and finishes this one. Which buttons respond depends on
 * m_LicenseNo and m_show_menu.
 */
package unbalance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

//mainmenu

public class SelectMenu extends TesouActivity
{
    //以下3つが戻り値となる
	public static final int REQUEST_MENU = 100;
    public static final int RESULT_AISYOU_MENU = 1;
    public static final int RESULT_HITORI_MENU = 2;
    public static final int RESULT_BACK = 3;

    HandDataWindow first_window = null;
    AbsoluteLayout my_window = null;
    APPDATA m_app = null;
    int m_mode;
    AbsoluteLayout main_layout = null;
    FrameLayout frameLayout = null;
    Handler m_handler = null;

    Point [] pts ={
    		new Point( 43,  49),
    		new Point( 49, 106),
    		new Point( 49,-100),
    		new Point( 49, 171),
    		new Point( 49,-100),
    		new Point( 49, 217),
    		new Point( 49, 273),
    		new Point( 49, 338),
    		};
    Point [] pts_g_en =
    	{new Point( -1, -1), //無効
		 new Point( 49,  51),
         new Point( -1, -1), //無効
    	 new Point( 49,126),
         new Point( -1, -1),
         new Point( -1, -1),
		 new Point( 49,201),
    	 new Point( 49,276),
    	};

    @Override public void onCreate( Bundle savedInstanceState )
    {
            super.onCreate( savedInstanceState );

    		Intent intent = getIntent();
    		// The extra defaults to 0 when it is absent, and 0 is the value that triggers the
    		// work-area clearing below.
    		m_mode = intent.getIntExtra("mode", 0);

    		m_app = (APPDATA)getApplication();

    	    ((APPDATA)getApplication()).m_tutorial =false;//チュートリアルではない印

    	    // m_show_menu ends up true if either the stored show-menu flag or saved data is
    	    // present. CreateMenu reads it to decide whether the guest and share buttons respond.
    	    m_app.m_show_menu = APPDATA.get_show_menu_flag(this);
    		if( m_app.m_show_menu == false){
    			m_app.m_show_menu = APPDATA.is_save_tes_data(this);
    		}

        	//新規入力時作業領域クリア
        	if( m_mode == 0 ){
    		    APPDATA.m_PNGDATA_1 = null; //画像クリア
        		// Both slots are replaced with new SlotData objects and then each is initialised,
        		// so m_SlotData must have at least two entries.
        		for( int ii=0;ii<2;ii++){
        			APPDATA.m_SlotData[ii] = new SlotData();
        		}
        		for( int ii=0;ii<2;ii++){
            		APPDATA.m_SlotData[ii].Init();
        		}
        	}

        Lib.TRACE("SelectMenu onCreate() ");

        ((APPDATA)getApplication()).m_registmode = 0;
    	((APPDATA)getApplication()).m_result  = false;

    	// The handler is created here on the UI thread, so runnables that the My-menu button later
    	// posts to it run on that thread.
    	m_handler = new Handler();
    	// CreateMenuData is called first because CreateMenu goes on to query m_app for limited
    	// menu data through getLimitMenuCount and getLimitMenuData.
    	m_app.CreateMenuData();
        // CreateMenu assigns main_layout and sets it as the content view. The addView at the end
        // of onCreate dereferences main_layout, so this call must stay before it.
        CreateMenu();
        // The interstitial is shown only for m_LicenseNo 0 and only when requested. Clearing the
        // flag afterwards means one request produces at most one showing.
        if( m_app.m_LicenseNo == 0 ){
        	Lib.TRACE("inter_request = " + m_app.m_inter_request );
        	if( m_app.m_inter_request ){
        		InAppActivity.InterAdShow(this);
        	}
        	m_app.m_inter_request = false;
        }
	    //フレームレイアットには広告を張り付ける
	    frameLayout = new FrameLayout(this) ;
	    frameLayout.setBackgroundColor(Color.TRANSPARENT);
	    // frameLayout fills main_layout and is added after every menu view, so it sits on top of
	    // them. onResume fills it with the ad view.
	    frameLayout.setForegroundGravity(Gravity.BOTTOM|Gravity.CENTER);

	    FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    main_layout.addView(frameLayout,frameParam);
    }
    //Backキー、Menuキーの割り込みはここで
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        android.util.Log.i("mainmenu", "onKeyDown " + keyCode );

        // Back finishes the activity without calling setResult.
        if( keyCode == KeyEvent.KEYCODE_BACK)
        {
        	finish();
            return true;
        }
        //無効にする処理
        if( keyCode == KeyEvent.KEYCODE_MENU ){
            return false;
        }
        return true;  // 押されたキーが処理されたことを呼び出し元に通知する
    }

    @Override protected void onDestroy() {
        // The decor view is emptied after super.onDestroy, which detaches every child view, the ad
        // view among them.
        super.onDestroy();

        // デコレーションビューを取得
        final ViewGroup contentRoot = (ViewGroup) getWindow().getDecorView();
        // ViewGroupに張り付いている子View（広告のビューも）を解除
        contentRoot.removeAllViews();
	}


 	@Override protected void onResume()
 	{
        Lib.Trace("event: select_menu onResume");

 		super.onResume();
 	     // frameLayout was created in onCreate, which runs before the first onResume. The
 	     // m_LicenseNo 0 check matches the interstitial check in onCreate.
 	     if( m_app.m_LicenseNo == 0 ){
 	        	frameLayout.addView( InAppActivity.getAdView(this));
 	     }
 	}
 	@Override public void onStart()
 	{
        super.onStart();
        Lib.Trace("event: select_menu onStart");
 	}
 	@Override public void onStop()
 	{
        Lib.Trace("event: select_menu onStop");
        super.onStop();
 	}
 	@Override public void onPause()
 	{
        Lib.Trace("event: select_menu onPause");

        super.onPause();
 	}
 	/**
 	 * Builds a new view tree on each call. In drawing order, main_layout holds the background, the
 	 * frame images, second_layout (bar and close button) and buttons_layout (menu buttons and
 	 * overlays). Widths follow a 320-unit design, and the method ends by making main_layout the
 	 * content view.
 	 */
 	public void CreateMenu(){
 		 int [] menu_news_id = {
				R.drawable.menu_news_08_001,
        		R.drawable.menu_news_90_001,
        		R.drawable.menu_news_90_002,
        		R.drawable.menu_news_90_003,
        		R.drawable.menu_news_90_004,
        		R.drawable.menu_news_90_005,
        		R.drawable.menu_news_90_006,
        		R.drawable.menu_news_90_007,
        		R.drawable.menu_news_90_008,
        };
 		 // Index 0 is the banner used when getShowNewMenuNo returns 0 or a negative number, since
 		 // negatives are clamped to 0 below. The free version swaps in its own banner at that
 		 // index.
 		 if( m_app.m_LicenseNo == 0 ){ 		  //無料版
 			menu_news_id[0] =  R.drawable.menu_news_freemenu;
 		 }
 		 int new_NewMenu = m_app.getShowNewMenuNo(this);
 		 if( new_NewMenu < 0 ){
 			 new_NewMenu = 0;
 		 }
 		AbsoluteLayout second_layout = new AbsoluteLayout(this); //バーと閉じるボタンを表示するレイアウト
 		AbsoluteLayout buttons_layout = new AbsoluteLayout(this);//各種ボタン表示専用レイアウト
 		main_layout = new AbsoluteLayout(this);

 		//背景を貼り付けるviewを張り付け
	 	bg2_view bg2 = new bg2_view (this);//背景ウインドウ
	 	// The background is added first so that every later view draws over it.
	 	main_layout.addView(bg2);

        int display_height=0;
        int menu_top;
        menu_top = ((APPDATA.m_Display_Height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436)) / 2);//44は上部バー
        display_height = APPDATA.m_Display_Height;
        // Capping display_height keeps the menu centred within 569 scaled units even on taller
        // screens. In unscaled units the free version gets (569 - 94 - 436) / 2 = 19 and the
        // licensed version (569 - 44 - 436) / 2 = 44, so the free layout reserves 50 more units.
        if( display_height > Lib.GetScaleVal(569))display_height = Lib.GetScaleVal(569);

        // Only the free branch reserves 94 rather than 44 units, and it is also the only branch
        // that later receives the ad view.
        if( m_app.m_LicenseNo == 0){
        	menu_top = ((display_height - Lib.GetScaleVal(94) - Lib.GetScaleVal(436)) / 2);//44は上部バー
        }else{
        	menu_top = ((display_height - Lib.GetScaleVal(44) - Lib.GetScaleVal(436)) / 2);//44は上部バー
        }

    	ImageView fram = new ImageView (this);
        // The box starts 44 units plus menu_top down the screen, just below the 44-unit bar.
        fram.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320),Lib.GetScaleVal(436),Lib.GetScaleVal(0),Lib.GetScaleVal(44)+menu_top));
        fram.setImageResource(R.drawable.menu_box_smps_v2);
    	main_layout.addView(fram);

    	ImageView fram_top = new ImageView (this);
        // The top frame piece shares the box's top edge.
        fram_top.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320),Lib.GetScaleVal(48),Lib.GetScaleVal(0),Lib.GetScaleVal(44)+menu_top));
        fram_top.setImageResource(R.drawable.menu_bg_flame_top);
    	main_layout.addView(fram_top);

    	ImageView fram_bottom = new ImageView (this);
        // The bottom piece starts at 432, and 432 + 48 = 480 = 44 + 436, so its lower edge lines
        // up with the box's lower edge.
        fram_bottom.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320),Lib.GetScaleVal(48),Lib.GetScaleVal(0),Lib.GetScaleVal(432)+menu_top));
        fram_bottom.setImageResource(R.drawable.menu_bg_flame_bottom);
        main_layout.addView(fram_bottom);


        ImageView bar = new ImageView (this);
        bar.setImageResource(R.drawable.bar);
        bar.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320),Lib.GetScaleVal(44),Lib.GetScaleVal(0),Lib.GetScaleVal(0)));
        second_layout.addView(bar);

	 	// The close button sits at (7, 7) on the 44-unit bar and finishes the activity.
	 	UIButton btn = new UIButton(this); //閉じる
	 	btn.setBackgroundResource(R.xml.bar_btn_moji_top );
 	 	btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104),Lib.GetScaleVal(32),Lib.GetScaleVal(7),Lib.GetScaleVal(7)));
 	 	btn.setFocusable(true);
 	 	second_layout.addView(btn);
 	 	btn.setOnClickListener(new View.OnClickListener()
 	 	{
 	 		public void onClick(View v)
            {
            	finish();
            }
  	 	});

 	 	// 各ボタンの基準位置（上部バーの下）
 	 	int buttons_top = menu_top + Lib.GetScaleVal(44);
 	 	UIButton my_btn;
 	 	// buttons_layout is added after second_layout, so the buttons draw over the bar.
 	 	main_layout.addView(second_layout);
 	 	main_layout.addView(buttons_layout);

        //マイメニューボタンを作成する
    	my_btn = new UIButton(this);my_btn.setBackgroundResource(R.xml.btn_menu_00go_my);
    	// The My-menu button starts 47 units below buttons_top and is 124 units tall.
    	my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(124),Lib.GetScaleVal(49),buttons_top+ Lib.GetScaleVal(44 + 3)));
        my_btn.setFocusable(true);
        buttons_layout.addView(my_btn);
        // The news banner shares the button's origin and is added after it, so it covers the
        // button's top 23 units.
        ImageView news = new ImageView (this);news.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(23),Lib.GetScaleVal(49),buttons_top+ Lib.GetScaleVal(44 + 3)));
        news.setImageResource(menu_news_id[new_NewMenu]);
        buttons_layout.addView(news);
        MenuData md;
 	 	// The star sits at (39, 37) from buttons_top, against the button's (49, 47), so it
 	 	// overlaps the button's top-left corner. With limited menus, it appears if the first
 	 	// limited menu's number is flagged new, otherwise on the general get_new_sno flag. Without
 	 	// limited menus, only the general flag counts.
 	 	if( m_app.getLimitMenuCount() > 0){
 	 		md = m_app.getLimitMenuData(0);
 	 		if( m_app.get_new_sno_xx(this,md.getShindanNo())){
 	 			ImageView new_star = new ImageView (this);
 	 			new_star.setImageResource(R.drawable.new_star);
 	 			new_star.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(20),Lib.GetScaleVal(25),Lib.GetScaleVal(39),buttons_top + Lib.GetScaleVal(36 + 1)));
                buttons_layout.addView(new_star);
 	 		}else if( APPDATA.get_new_sno(this)){
 	 			ImageView new_star = new ImageView (this);
 	 			new_star.setImageResource(R.drawable.new_star);
 	 			new_star.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(20),Lib.GetScaleVal(25),Lib.GetScaleVal(39),buttons_top + Lib.GetScaleVal(36 + 1)));
                buttons_layout.addView(new_star);
 	 		}
 	 	}else if( APPDATA.get_new_sno(this)) {
 			ImageView new_star = new ImageView (this);
 			new_star.setImageResource(R.drawable.new_star);
 			new_star.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(20),Lib.GetScaleVal(25),Lib.GetScaleVal(39),buttons_top + Lib.GetScaleVal(36 + 1)));
            buttons_layout.addView(new_star);
 		}
        my_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	m_app.m_landing_mode = false;//着地モード off
        		((APPDATA)getApplication()).m_other_flag = 0;
            	//別スレッドからハンドラ経由で画面遷移する
            	new Thread(new Runnable() {
            		public void run() {
            			m_handler.post(new Runnable() {
            				public void run() {
            					Intent intent = new Intent(SelectMenu.this, SelectMenuOne.class);
            					startActivity(intent);
            					finish();
            				}
            			});
            		}
            	}).start();
            }
        });
		//ここでゲストを作成する
        if( m_app.m_show_menu )
        {
	 		// The guest button has three forms at the same spot, 169 units below buttons_top. It
	 		// responds when m_show_menu is true, or otherwise when m_LicenseNo is at least 1. In
	 		// the remaining case it is a locked image with no click listener.
	 		my_btn = new UIButton(this);my_btn.setBackgroundResource(R.xml.btn_menu_00go_guest);
            my_btn.setFocusable (true);
            my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(73),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(125+ 44)));
            buttons_layout.addView(my_btn);
            my_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	// Guest entry turns landing mode on and sets m_other_flag to 1, the opposite
                	// of the My-menu button. It then starts SelectMenuOne directly, without the
                	// thread and handler step.
                	m_app.m_landing_mode = true;//着地モード on
                	((APPDATA)getApplication()).m_other_flag = 1;
            		Intent intent;
                	intent = new Intent(v.getContext(), SelectMenuOne.class);
            		startActivity(intent);
            		finish();
                }
            });
            // The license label is added only for m_LicenseNo below 10, and only in the
            // m_show_menu branch.
            if( m_app.m_LicenseNo < 10 ){
            	UIImageView lic = new UIImageView(this);lic.setImageResource(R.drawable.license_label);
             	lic.frame(Lib.GetScaleVal(90)+Lib.GetScaleVal(49),Lib.GetScaleVal(62)+buttons_top+Lib.GetScaleVal(169),Lib.GetScaleVal(140),Lib.GetScaleVal(18));
             	buttons_layout.addView(lic);
            }
        }else if( m_app.m_LicenseNo >= 1) {
        	my_btn = new UIButton(this);my_btn.setBackgroundResource(R.xml.btn_menu_00go_guest);
            my_btn.setFocusable (true);
            my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(73),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(125+ 44)));
            my_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                	m_app.m_landing_mode = true;//着地モード on
                	((APPDATA)getApplication()).m_other_flag = 1;
            		Intent intent;
                	intent = new Intent(v.getContext(), SelectMenuOne.class);
            		startActivity(intent);
            		finish();
                }
            });
            buttons_layout.addView(my_btn);

        }else{
        	// The same drawable is passed for all three states, so the locked button looks the
        	// same when pressed. No listener is attached.
        	my_btn = Lib.CreateButton(this,R.drawable.btn_menu_00_guest_lock,R.drawable.btn_menu_00_guest_lock,R.drawable.btn_menu_00_guest_lock);
            my_btn.setFocusable (true);
            my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(73),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(125+ 44)));
            buttons_layout.addView(my_btn);
        }

        // Only m_LicenseNo 10 gets the licensed share banner. Both branches that follow use
        // identical layout parameters, 252 units below buttons_top.
        if( m_app.m_LicenseNo == 10 ){
	     	my_btn = Lib.CreateButton(this,R.drawable.btn_menu_10go_share,R.drawable.btn_menu_10go_share_on,R.drawable.btn_menu_10go_share);
	        my_btn.setFocusable(true);
	        if( m_app.m_show_menu ){
	        	my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(108),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(208+ 44)));
	        }else{
	        	my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(108),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(208+ 44)));
	        }
	        buttons_layout.addView(my_btn);
            my_btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
	             	Intent intent = new Intent(v.getContext(), SelectMenuTwo.class);
	            	startActivity(intent);
	            	finish();
                }
            });
    		ImageView share_news = new ImageView (this);share_news.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(23),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(208+ 44)));
    		share_news.setImageResource(R.drawable.menu_news_share_licensed);
    		buttons_layout.addView(share_news);
        }else{
        	// Without license 10, the share button opens SelectMenuTwo only when m_show_menu is
        	// true. Otherwise it is a locked image with no listener, and the free banner is added
        	// only in the responsive case.
        	if( !m_app.m_show_menu ){
            	my_btn = Lib.CreateButton(this,R.drawable.btn_menu_10_share_lock,R.drawable.btn_menu_10_share_lock,R.drawable.btn_menu_10_share_lock);
        	}else{
                	my_btn = Lib.CreateButton(this,R.drawable.btn_menu_10go_share,R.drawable.btn_menu_10go_share_on,R.drawable.btn_menu_10go_share);
	                my_btn.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                     	Intent intent = new Intent(v.getContext(), SelectMenuTwo.class);
	                    	startActivity(intent);
	                    	finish();
	                    }
	                });
        	}
            my_btn.setFocusable(true);
            my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(108),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(208+ 44)));
            buttons_layout.addView(my_btn);
            if( m_app.m_show_menu ){
	    		ImageView share_news = new ImageView (this);share_news.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(222),Lib.GetScaleVal(23),Lib.GetScaleVal(49),buttons_top + Lib.GetScaleVal(208+ 44)));
	    		share_news.setImageResource(R.drawable.menu_news_share_free);
	    		buttons_layout.addView(share_news);
            }
        }

        // This star sits 246 units below buttons_top, 6 above the share button's 252, so it
        // overlaps the share button's top-left corner in the same way as the My-menu star.
        if( m_app.get_new_sno_xx(this,999)){
 			ImageView new_star = new ImageView (this);
 			new_star.setImageResource(R.drawable.new_star);
 		 	new_star.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(20),Lib.GetScaleVal(25),Lib.GetScaleVal(39),buttons_top  + Lib.GetScaleVal(202+ 44)));
            buttons_layout.addView(new_star);
        }

        //データ編集ボタンをつける
    	my_btn = new UIButton(this);my_btn.setBackgroundResource(R.xml.btn_menu_editdata);
        // The edit button spans 370 to 402 units below buttons_top. It is 213 wide at x 54,
        // narrower than the 222-wide buttons at x 49.
        my_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(213),Lib.GetScaleVal(32),Lib.GetScaleVal(54),buttons_top + Lib.GetScaleVal(326+ 44)));
        my_btn.setFocusable(true);
        buttons_layout.addView(my_btn);
        my_btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent(v.getContext(), SelectTesou.class);
            	// The "edit" extra set to true is how SelectTesou is opened for editing from this
            	// menu.
            	intent.putExtra("edit", true);
            	startActivity(intent);
                finish();
            }
        });


        // The content view is set only after every child is attached. onCreate then adds
        // frameLayout to this same main_layout.
        this.setContentView(main_layout);
 	}
}
