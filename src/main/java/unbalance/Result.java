/*
 * Shows a palm-reading result screen as an Android activity. onCreate builds an absolutely
 * positioned layout with a title bar, a Result_View image panel, a WebView holding HTML made by
 * getHTML, toolbar buttons and, on the free license, an ad view. Result data comes from APPDATA
 * save slots after a fresh reading (mode 0 or 2), or from a saved dat file named by the "path"
 * extra (any other mode). getHTML also creates m_shindan_text, which the title code and SendMail
 * read afterwards, so it must run first. The inner client class routes link taps in the page to
 * sharing, menus, dialogs or the other hand, and its server callbacks lead on to ShareLanding.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends InAppActivity {
	/**
	 * Copied from the "mode" extra: 0 and 2 take the fresh-reading path in onCreate and every
	 * other value takes the history path; getHTML and onKeyDown also branch on it.
	 */
	public int 					 m_mode;
	/**
	 * First hand's bitmap: decoded at 1/8 scale from slot 0 on the fresh path, or read from the
	 * dat file on the history path; recycled in onDestroy.
	 */
	public Bitmap				 m_image;
	public Bitmap				 m_image_2 = null;					// 相性タイプの時、２番目の画像
	public String 				 m_path = null;						// セーブデータの取得時パス格納用
	/**
	 * Shared by the back-to-top confirmation and the missing-Twitter notice; each use replaces the
	 * previous builder.
	 */
	public AlertDialog.Builder	 alertDialogBuilder 	= null;
	/**
	 * Root view passed to setContentView; StartFadeIn adds and removes its overlay here, and
	 * onDestroy empties it.
	 */
	AbsoluteLayout				 main_layout 			= null;
	/**
	 * Host for the ad view returned by InAppActivity.getAdView, stretched over the screen with
	 * bottom-centre gravity so the ad sits at the bottom edge.
	 */
	FrameLayout 				 frameLayout 			= null;	//広告を入れる
	
	APPDATA 					 m_app					= null;
	/**
	 * Set from the menu data; when true, the html_ja assets are used even on a non-Japanese
	 * locale.
	 */
	boolean 					 m_is_JPText 			= false;
	/**
	 * Created by getHTML, so it is null until the first getHTML call and again after onDestroy.
	 */
	ShindanText					 m_shindan_text 		= null;
	/**
	 * Set only on the history path, from the dat file; the fresh path reads getShindanNo from the
	 * menu data instead.
	 */
	public int 					 m_ShindanType;
	/**
	 * License number seen at creation; updateUi compares it with the current one to decide whether
	 * to rebuild the screen.
	 */
	int 						 m_Save_License 		= 0;
	/**
	 * From the "kikite" extra, -1 when absent; 0 or 1 picks which kikite button getHTML inserts
	 * and is flipped when that link is followed.
	 */
	int 						 m_kikite;
	/**
	 * Two entries: [0] is always the one read, [1] is filled only in the isAisyouShindan case;
	 * either stays null if its source had no data.
	 */
	ResultData[] 				 m_resultdata;
	/**
	 * Name substituted into the <username> or <username1> tokens; it can be null, and then the
	 * name substitution in getHTML is skipped or made generic.
	 */
	String 						 m_TesouName_1;
	String 						 m_TesouName_2;
	String 						 m_TesouType_;
	/**
	 * Turns each CRLF pair into <br> so the text breaks lines in HTML; a lone \n or \r is left as
	 * it is. For "a\r\nb" the result is "a<br>b". The input is traced before conversion.
	 */
	public String getBRConvert(String base)
	{
		Lib.Trace("getBRConvert = " + base);
		return base.replaceAll("\r\n", "<br>");
	}

	/**
	 * A name as a replaceAll replacement: '$' and '\' in it stand for themselves. null stays null.
	 */
	private static String quoteName(String name)
	{
		return name == null ? null : Matcher.quoteReplacement(name);
	}
	
	 
	/**
	 * Maps a 0-based index to a registration mode (0 gives 1, 1 gives 2) and stores it, with the
	 * m_result flag, both on the application object and as intent extras. TesouCamera is opened
	 * with last=1, and this activity finishes so the camera screen replaces it.
	 */
	public void NextChangeCameraTesou(int num)
	{	
		int registmode = num+1;
		((APPDATA)getApplication()).m_registmode = registmode;					// 情報保存する
		((APPDATA)getApplication()).m_result	 = true;						// リザルトから飛んでいるよフラグ.
		
		Intent intent = new Intent(Result.this, TesouCamera.class);
		intent.putExtra("regist_mode", registmode);
		intent.putExtra("result" 	 , true);
		intent.putExtra("last"		 , 1 );	// result から来たのはわかる
		startActivity(intent);
		finish();
	}
	 
	/**
	 * Builds, but does not show, a borderless full-screen dialog around ReplaceTesouMsgWindow; the
	 * caller must show it. The view with id 200 only dismisses it, and id 300 calls
	 * NextChangeCameraTesou(0) before dismissing. Touches outside the dialog do not close it.
	 */
	public Dialog VersioncheckLeftTesouDialog()
	{
		Dialog dialog;
		
		dialog =  new Dialog(this);
		ReplaceTesouMsgWindow view = new ReplaceTesouMsgWindow(this, R.drawable.replace_0001, true);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトル非表示
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景を透過
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                		      	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		// The cast and listener assume ReplaceTesouMsgWindow contains views with ids 200 and 300;
		// findViewById returns null for an id it lacks.
		ImageButton button_1 = (ImageButton)dialog.findViewById(200);	//キャンセル
		button_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		ImageButton button_2 = (ImageButton)dialog.findViewById(300);	//登録ボタン
		button_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NextChangeCameraTesou(0);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return dialog;
	}	 
	
	/**
	 * Same dialog as VersioncheckLeftTesouDialog, except that its confirm button passes index 1,
	 * giving registration mode 2.
	 */
	public Dialog VersioncheckRightTesouDialog()
	{
		Dialog dialog;
		
		dialog =  new Dialog(this);
		ReplaceTesouMsgWindow view = new ReplaceTesouMsgWindow(this, R.drawable.replace_0001, true);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトル非表示
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景を透過
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                		      	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		ImageButton button_1 = (ImageButton)dialog.findViewById(200);	//キャンセル
		button_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		ImageButton button_2 = (ImageButton)dialog.findViewById(300);	//登録ボタン
		button_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NextChangeCameraTesou(1);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		return dialog;
	}	 
	 
	 
	
	/**
	 * Lays a black view over main_layout and animates its alpha from 1 to 0 over 800 * 1.5 = 1200
	 * ms, so the screen appears to fade in from black. It must be called after main_layout exists.
	 */
	public void StartFadeIn()
	{
		final View w	= new View(this);
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
		alpha.setDuration((long)(800.0f * 1.5f));
        alpha.setAnimationListener(new AlphaAnimation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // アニメーション開始時の処理
            }
            
            public void onAnimationRepeat(Animation animation) {
                // アニメーション繰り返し時の処理
            }

            // The animation is reset and the overlay's removal is posted to main_layout's queue,
            // so the view is removed after this callback returns rather than during it.
            public void onAnimationEnd(Animation animation) {
            	animation.reset();
            	
            	Runnable r = new Runnable() {
            		@Override
            		public void run() {
            			main_layout.removeView(w);
            		}
            	};
            	main_layout.post(r);
            }
        });
        w.setBackgroundColor(Color.BLACK);
        w.setAnimation(alpha);
        // Added last so far, so the overlay is drawn above the background, title bar and result
        // content.
        main_layout.addView(w);
        w.startAnimation(alpha);
	 }
	 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The application object, the license number and the inherited m_use_full_screen and
		// request_license fields are set ahead of super.onCreate, so they already hold these
		// values while it runs.
		m_app 				= (APPDATA)getApplication();
		this.m_use_full_screen = false;
		m_Save_License 		= m_app.m_LicenseNo;
		this.request_license = 1;
		
        super.onCreate(savedInstanceState);

        m_mode = getIntent().getIntExtra("mode", 0);
        m_kikite = getIntent().getIntExtra("kikite", -1);	//キキテチェック復元
		Lib.Trace("Result onCreate() m_mode = " + m_mode);
		// m_other_flag 0 marks the reading as the user's own; getHTML later strips the share
		// button whenever m_other_tesou is true.
		if(m_app.m_other_flag == 0){
			m_app.m_other_tesou = false;	//自分
		}else{
			m_app.m_other_tesou = true;	//他人
		}

		if(!m_app.m_show_menu){
			// 上部・下部を消す、ステータスバーも消す
			APPDATA.set_show_menu_flag(this);
		}
		
		// Drawing order follows the addView order on main_layout: background, then layout (title
		// bar and toolbar buttons), then result_layout (image, page, title), and frameLayout added
		// last.
		main_layout = new AbsoluteLayout(this);
		
		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		AbsoluteLayout layout 		= new AbsoluteLayout(this);
		AbsoluteLayout result_layout = new AbsoluteLayout(this);
        
		//背景
		bg2_view bg 		= new bg2_view(this);
		main_layout.addView(bg);
		
		//上部タイトル
		ImageView titlebar	= new ImageView(this);
        titlebar.setImageResource(R.drawable.bar);
        AbsoluteLayout.LayoutParams titlebar_params 
        	= new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), 
        									  Lib.GetScaleVal(44),
        									  Lib.GetScaleVal(0),
        									  Lib.GetScaleVal(0));
        titlebar.setLayoutParams(titlebar_params);
        layout.addView(titlebar);
        main_layout.addView(layout);
        
		int position = (APPDATA.m_Display_Height - Lib.GetScaleVal(480))/2;	//上下の広さ確保

        // result_layout starts under the 44-unit title bar. The free license gets height
        // Display_Height - GetScaleVal(94) and the paid one Display_Height - GetScaleVal(44), so
        // the free layout ends 50 units higher, above the bottom-aligned ad.
        if(m_app.m_LicenseNo == 0){
        	main_layout.addView	(result_layout, new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(94), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
        }else{
        	//有料
        	main_layout.addView	(result_layout, new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
        }
        
        // Both entries start null; the fresh or history branch below fills one or both.
        m_resultdata = new ResultData[2];
        if(m_mode == 0 || m_mode == 2)
        {
    		//**************************************************
    		//カメラで撮った手相の結果を表示する
    		//**************************************************
        	//ここがHTML表示部分
			m_is_JPText = m_app.m_current_menu_data.isJPText(this);
			// In the isAisyouShindan case the first other-tesou path is set to mytesou.hand in the
			// files directory before set_save_tesou_path runs.
			if(m_app.m_current_menu_data.isAisyouShindan()){
				m_app.m_other_tesou_path_1	 = this.getFilesDir()+ "/mytesou.hand";
			}
			
			APPDATA.set_save_tesou_path(this);
			
        	final BitmapFactory.Options options = new BitmapFactory.Options();
        	// A sample size of 8 decodes at 1/8 width and height, so a 2400x3200 photo becomes
        	// 300x400, with 1/64 of the pixels.
        	options.inSampleSize = 8;
        	
		            // Each branch logs one SELECT_CONTENT analytics event and then loads the save
		            // slots.
		            if(m_app.m_current_menu_data.isAisyouShindan()){
		            	//相性用データがある
	                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	                    Bundle params = new Bundle();
	                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "5_compatibility");
	                    params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(this, m_app.m_LicenseNo));
	                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	                    
		            	// A slot is read only when it holds save data; otherwise its m_resultdata
		            	// entry, image and name stay null. Both slots are loaded with index 0
		            	// here, while the single branch passes getShindanType.
		            	if(APPDATA.m_SlotData[0].isSaveData()){
		            		//1Pのデータ
		            		m_resultdata[0] = APPDATA.m_SlotData[0].LoadData(0);	//m_resultdata[0]にセーブデータがはいいる
		            		m_image = BitmapFactory.decodeByteArray(m_resultdata[0].ImageData, 0, m_resultdata[0].ImageData.length, options);
			            	m_TesouName_1 = m_resultdata[0].TesouName;
		            	}
		            	
		            	if(APPDATA.m_SlotData[1].isSaveData()){
		            		//2Pのデータ
		            		m_resultdata[1] = APPDATA.m_SlotData[1].LoadData(0);
		            		m_image_2 = BitmapFactory.decodeByteArray(m_resultdata[1].ImageData, 0, m_resultdata[1].ImageData.length, options);
			            	m_TesouName_2 = m_resultdata[1].TesouName;
		            	}
		            	
		
		           	}
		            else{
	                    // The content type is "5_other" only on a Japanese locale with
	                    // m_landing_mode set; every other case logs "5_self".
	                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	                    Bundle params = new Bundle();
	                    // ロケールの取得
	                    if (Locale.JAPAN.equals(Locale.getDefault())){
	                    	// 日本語
	                    	if(m_app.m_landing_mode){
	    	                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "5_other");
	                    	}else{
	    	                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "5_self");
	                    	}
	                    }
	                    else{
	                    	//日本語以外
		                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "5_self");
	                    }
	                    params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(this, m_app.m_LicenseNo));
	                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

		            	//単独用データがある
		            	if(APPDATA.m_SlotData[0].isSaveData()){
		            		//1Pのデータ
		            		m_resultdata[0] = APPDATA.m_SlotData[0].LoadData(m_app.m_current_menu_data.getShindanType());
		            		Lib.TRACE("data = " + m_resultdata[0].ImageData);
		            		m_image = BitmapFactory.decodeByteArray(m_resultdata[0].ImageData, 0, m_resultdata[0].ImageData.length, options);
			            	m_TesouName_1 = m_resultdata[0].TesouName;
		            	}
		            }
		
	        	WebView web_view = new WebView(this);
	
				if(m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7){
				}else{
					if(m_app.m_current_menu_data.getShindanNo() == 28){
					}
				}
		
		            // The page is 270 wide at (25,106) inside result_layout; the free license is
		            // GetScaleVal(50) shorter. With GetScaleVal(n) = n and a display 800 high,
		            // that is 575 against 625.
		            if(m_app.m_LicenseNo	== 0){
			        	web_view.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(270), APPDATA.m_Display_Height-Lib.GetScaleVal(175)-Lib.GetScaleVal(50), Lib.GetScaleVal(25), Lib.GetScaleVal(106)));
			        }else{
			        	web_view.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(270), APPDATA.m_Display_Height-Lib.GetScaleVal(175), Lib.GetScaleVal(25), Lib.GetScaleVal(106)));
			        }
	        	
				// getHTML runs here, inside the load call, and creates m_shindan_text before the
				// title code below reads it. The base URL picks the asset folder that the
				// template's relative img/ paths resolve against: html_ja on a Japanese locale or
				// for JP text, else html_en.
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					web_view.loadDataWithBaseURL("file:///android_asset/html_ja/", getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
				}else {
			    	if(m_is_JPText)
			    	{
			    		//海外で日本語がある場合
			    		web_view.loadDataWithBaseURL("file:///android_asset/html_ja/", getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			    	}else{
			    		web_view.loadDataWithBaseURL("file:///android_asset/html_en/", getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			    	}
				}
				
				web_view.setVerticalScrollbarOverlay(false);
				// The client routes link taps in the page (share, menu, ad, license, kikite) to
				// native handling; JavaScript is enabled below.
				web_view.setWebViewClient(new client());
				web_view.setVerticalScrollbarOverlay(true);
				web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				web_view.setScrollbarFadingEnabled(false);
				web_view.setHorizontalScrollBarEnabled(false);
				web_view.getSettings().setJavaScriptEnabled(true);
				
		
		    	// Result_View gets m_kikite and one image in the single case, and both images with
		    	// -1 in the isAisyouShindan case; the page is added after it so it is drawn on
		    	// top.
		    	if(!m_app.m_current_menu_data.isAisyouShindan())
		    	{
		        	int shindantype = m_app.m_current_menu_data.getShindanNo();
					result_layout.addView(new Result_View(this, false, shindantype, m_image, null, m_kikite));
					result_layout.addView(web_view);
		    	}
		    	else{
		        	int shindantype = m_app.m_current_menu_data.getShindanNo();
		        	result_layout.addView(new Result_View(this, true, shindantype, m_image, m_image_2,-1));
		    		result_layout.addView(web_view);
		    	}
		
				// タイトル表示の有無
				boolean isTitle = true;
				// Shindan numbers 6, 7 and 28 show no title text.
				if(m_app.m_current_menu_data.getShindanNo() == 6 || m_app.m_current_menu_data.getShindanNo() == 7 || m_app.m_current_menu_data.getShindanNo() == 28){
					isTitle = false;
				}
				
				TextView title = null;
				if(isTitle){
					title = new TextView(this);
					if(!m_app.m_current_menu_data.isAisyouShindan())
					{
						// Titles of up to 10 characters sit at y 52, longer ones at y 50; x is 20
						// for a single reading and 0 for the isAisyouShindan case. A 12-character
						// title thus lands at y 50 with 16dp text.
						String title_str = m_shindan_text.getTitle();
						if(title_str.length()<=10){
							title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(20), Lib.GetScaleVal(52)));
						}else{
							title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(20), Lib.GetScaleVal(50)));
						}
					}else{
						String title_str = m_shindan_text.getTitle();
						if(title_str.length()<=10){
							title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(0), Lib.GetScaleVal(52)));
						}else{
							title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(0), Lib.GetScaleVal(50)));
						}
					}
					
					// 長いタイトルは文字を小さくする
					String title_str = m_shindan_text.getTitle();
					if(title_str.length()<=10){
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					}else{
						title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					}
					
					title.setTypeface(Typeface.DEFAULT_BOLD);
					title.setGravity(Gravity.CENTER);
					title.setText(m_shindan_text.getTitle());
					title.setTextColor(Color.WHITE);
					
					result_layout.addView(title);
				}
		
		        // Back-to-top button at x 18: it asks for confirmation, Yes finishes this activity
		        // and No only closes the dialog.
		        ImageButton btnTitle = new ImageButton(this);
		        btnTitle.setBackgroundResource(R.xml.bar_btn_title);
		        btnTitle.setFocusable(true);
		        
		        btnTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(18), Lib.GetScaleVal(4)));
		        layout.addView(btnTitle);
		        btnTitle.setOnClickListener
		        (
		                new View.OnClickListener()
		                {
		                    public void onClick(View v) {
		                    	Context	context = v.getContext();
		                    	alertDialogBuilder = new AlertDialog.Builder(context);
		                    	alertDialogBuilder.setMessage(v.getResources().getString(R.string.Do_you_return_to_the_top_menu));
		                    	alertDialogBuilder.setPositiveButton(
		                                R.string.Yes,
		                                new DialogInterface.OnClickListener(){
		                                    @Override
		                                    public void onClick(DialogInterface dialog, int which){
		                                    	finish();
		                                    }
		                                });
		                    	alertDialogBuilder.setNegativeButton(
		                                R.string.No,
		                                new DialogInterface.OnClickListener(){
		                                    @Override
		                                    public void onClick(DialogInterface dialog, int which){
		                                    }
		                                });

		                    	AlertDialog alertDialog = alertDialogBuilder.create();
								// ダイアログの表示
								alertDialog.show();

		                    }
		                }
		        );

        		// The menu button's x depends on the toolbar: 144 in the isAisyouShindan case, 142
        		// when there is no tweet button, and 101 when a Twitter button follows at 183.
        		// Both license branches below give the same position.
        		if(m_app.m_current_menu_data.isAisyouShindan()){
        			ImageButton btnMenu = new ImageButton(this);
                    btnMenu.setBackgroundResource(R.xml.bar_btn_menu);
                    btnMenu.setFocusable(true);
        			btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(144), Lib.GetScaleVal(4)));
        			layout.addView(btnMenu);
        			
        			btnMenu.setOnClickListener
	                (
	                        new View.OnClickListener()
	                        {
	                            // Every menu handler sets m_inter_request, opens SelectMenu on a
	                            // Japanese locale and SelectMenuOne elsewhere, then finishes this
	                            // activity.
	                            public void onClick(View v) {
			                        		//インター    		
	                            		m_app.m_inter_request	= true;	
			                        	
			                        	if (Locale.JAPAN.equals(Locale.getDefault())) {
			                        	    Intent intent = new Intent(Result.this, SelectMenu.class);
			                    			startActivity(intent);
			                        	} else {
			                        	    Intent intent = new Intent(Result.this, SelectMenuOne.class);
			                    			startActivity(intent);
			                        	}
			                        	
					        			finish();	
	                            }
	                        }
	                );
        		}else{
        			boolean isTweet = m_app.m_current_menu_data.isTweet(this);
		        	if(!isTweet){
		        		
		        		ImageButton btnMenu = new ImageButton(this);
				        btnMenu.setBackgroundResource(R.xml.bar_btn_menu);
				        btnMenu.setFocusable(true);
				        if(m_app.m_LicenseNo == 0){
				        	btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(142), Lib.GetScaleVal(4)));
				        }else{
				        	btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(142), Lib.GetScaleVal(4)));
				        }
				        layout.addView(btnMenu);
				        
				        btnMenu.setOnClickListener
				        (
				                new View.OnClickListener()
				                {
				                    public void onClick(View v) {
						                		//インター    		
			                            		m_app.m_inter_request	= true;
					                        	
					                        	if (Locale.JAPAN.equals(Locale.getDefault())) {
					                        	    Intent intent = new Intent(Result.this, SelectMenu.class);
					                    			startActivity(intent);
					                        	} else {
					                        	    Intent intent = new Intent(Result.this, SelectMenuOne.class);
					                    			startActivity(intent);
					                        	}
		                            	
								        		finish();	                        		
				                    }
				                }
				        );
		        	}else{
		            	
				        ImageButton btnMenu = new ImageButton(this);
				        btnMenu.setBackgroundResource(R.xml.bar_btn_menu);
				        btnMenu.setFocusable(true);
				        
				        if(m_app.m_LicenseNo == 0){
				        	btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(101), Lib.GetScaleVal(4)));
				        }else{
				        	btnMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(101), Lib.GetScaleVal(4)));
				        }
				        
				        layout.addView(btnMenu);
				        btnMenu.setOnClickListener
				        (
				                new View.OnClickListener()
				                {
				                    public void onClick(View v) {
						                		//インター    		
			                            		m_app.m_inter_request	= true;
					                        	
					                        	if (Locale.JAPAN.equals(Locale.getDefault())) {
					                        	    Intent intent = new Intent(Result.this, SelectMenu.class);
					                    			startActivity(intent);
					                        	} else {
					                        	    Intent intent = new Intent(Result.this, SelectMenuOne.class);
					                    			startActivity(intent);
					                        	}
					                        	finish();
				                    }
				                }
				        );
				        
				        ImageButton btnTwitter = new ImageButton(this);
				        btnTwitter.setBackgroundResource(R.xml.bar_btn_twitter);
				        btnTwitter.setFocusable(true);
				        
				        btnTwitter.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(183), Lib.GetScaleVal(4)));
				        
				        layout.addView(btnTwitter);
				        btnTwitter.setOnClickListener
				        (
				                new View.OnClickListener()
				                {
				                    public void onClick(View v)
				                    {
				               			// TWITTER
				               			SendTwitter(Result.this);
				                    }
				                }
				        );
		        	}
        		}
		        
		        // The mail button at x 266 is added only when the menu data allows mail.
		        if(m_app.m_current_menu_data.isMail()){
		        	//メール
		        	ImageButton btnMail = new ImageButton(this);
			        btnMail.setBackgroundResource(R.xml.bar_btn_mail);
			        btnMail.setFocusable(true);
			        
			        btnMail.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(266), Lib.GetScaleVal(4)));
			        
			        layout.addView(btnMail);
			        btnMail.setOnClickListener
			        (
			                new View.OnClickListener()
			                {
			                    public void onClick(View v)
			                    {
			                    	SendMail(Result.this);
			                    }
			                }
			        );
		        }

		        // Runs after the screen is built; it returns early on the free license, when the
		        // "last" extra is 0, or when the menu does not allow saving.
		        SaveTesouDat();
		    	
		        if(m_app.m_LicenseNo == 0){
		            frameLayout.addView	(InAppActivity.getAdView(this));
		        }
		        
		        // The overlay goes into main_layout before frameLayout is added at the end of
		        // onCreate, so the ad layer is drawn above the fading black view.
		        StartFadeIn();	//ブラックオーバレイからフェードイン
        }else{
    		//**************************************************
    		//履歴から発動
    		//**************************************************
        	
        	Bundle bundle = super.getIntent().getExtras();
			if(bundle!=null){
				// A missing bundle leaves m_path null, which is passed on to LoadTesouDatData.
				m_path = bundle.getString("path");
			}
			// Any exception from loading is swallowed; ret_data then stays null, the block below
			// is skipped, and m_ShindanType and the result entries keep their defaults.
			DatData ret_data = null;
			try{
				// 履歴から拾い集めたDATﾌｧｲﾙから占ツールの復元
				ret_data = DatData.LoadTesouDatData(m_path);
			}catch(Exception e){
			}
			if (null != ret_data)
			{
				m_ShindanType = ret_data.m_ShindanType;
				// The current menu data is replaced with the one for the stored type, so getHTML,
				// the buttons and the templates follow the saved reading.
				m_app.m_current_menu_data = m_app.getMenuData(m_ShindanType);
				m_is_JPText = m_app.m_current_menu_data.isJPText(this);

		    	if(!m_app.m_current_menu_data.isAisyouShindan())
		    	{
		    		// Type, name, line count and four finger lengths are copied into a fresh
		    		// ResultData; getHTML turns the line count and finger lengths into the point
		    		// values.
		    		m_resultdata[0] = new ResultData();
		    		m_image 			= ret_data.getImage();
		    		m_resultdata[0].TesouType = ret_data.m_TesouType;
		    		m_resultdata[0].TesouName = ret_data.m_TesouName;
					m_TesouName_1	= ret_data.m_TesouName;
					m_resultdata[0].m_line_num = ret_data.m_line_num;
					m_resultdata[0].m_hitosasiyubi_len = ret_data.m_hitosasiyubi_len;	//人差し指
					m_resultdata[0].m_koyubi_len = ret_data.m_koyubi_len;		//小指
					m_resultdata[0].m_kusuri_yubi_len = ret_data.m_kusuri_yubi_len;		//薬指
					m_resultdata[0].m_oyayubi_len = ret_data.m_oyayubi_len;		//親指
		    	}else{
		    		Lib.TRACE("相性データ！");
		    		m_resultdata[0] = new ResultData();	
		    		m_resultdata[1] = new ResultData();	
		    		// Images and types are read by index 0 and 1 from the same dat file; both
		    		// result entries receive the whole stored name string.
		    		m_image 			= ret_data.getImage(0);
		    		m_image_2 = ret_data.getImage(1);
		    		
		    		m_resultdata[0].TesouType = ret_data.getType(0);
		    		m_resultdata[0].TesouName = ret_data.m_TesouName;
		    		m_resultdata[1].TesouType = ret_data.getType(1);
		    		m_resultdata[1].TesouName = ret_data.m_TesouName;
					m_TesouName_1	= ret_data.m_TesouName;
					// Compatibility names are stored as "name1\nname2" (see SaveTesouDat). An
					// empty stored name leaves both names null, and getHTML then uses the generic
					// heading. An empty second name was trimmed off with the newline.
					if(ret_data.m_TesouName.compareTo("")==0){
						m_TesouName_2 = null;
						m_TesouName_1 = null;
					}else{
						// For "Ann\nBo" the names become "Ann" and "Bo"; for "Ann" alone they
						// become "Ann" and "".
						String str = ret_data.m_TesouName;
						String split_str[] = str.split("\n");
						m_TesouName_1			= split_str[0];
						m_TesouName_2   = (split_str.length > 1) ? split_str[1] : "";
					}
		    	}
			}
		        
	        	WebView web_view = new WebView(this);
	
	        	int kind = m_ShindanType;
	
	        	// Both license branches give the same size here, Display_Height -
	        	// GetScaleVal(175), unlike the fresh path.
	        	if(m_app.m_LicenseNo == 0){	//lite
			        web_view.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(270), APPDATA.m_Display_Height-Lib.GetScaleVal(175), Lib.GetScaleVal(25), Lib.GetScaleVal(106)));
			    }else{
			        web_view.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(270), APPDATA.m_Display_Height-Lib.GetScaleVal(175), Lib.GetScaleVal(25), Lib.GetScaleVal(106)));
			    }
	
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					web_view.loadDataWithBaseURL("file:///android_asset/html_ja/", getHTML(kind), "text/html", "utf-8", null);
				}else {
			    	if(m_is_JPText)
			    	{
			    		//海外で日本語がある場合
			    		web_view.loadDataWithBaseURL("file:///android_asset/html_ja/", getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			    	}else{
			    		web_view.loadDataWithBaseURL("file:///android_asset/html_en/", getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			    	}
				}
				
				// No setWebViewClient call is made on this path, so the client's link handling is
				// not attached to this page.
				web_view.setVerticalScrollbarOverlay(false);
				web_view.setVerticalScrollbarOverlay(true);
				web_view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				web_view.setScrollbarFadingEnabled(false);
				web_view.setHorizontalScrollBarEnabled(false);
				web_view.getSettings().setJavaScriptEnabled(true);
		
		    	if(!m_app.m_current_menu_data.isAisyouShindan())
		    	{
					// The single case passes the dat file's m_tensei to Result_View; the
					// isAisyouShindan case passes -1 and both images.
					result_layout.addView(new Result_View(this, false, m_ShindanType, m_image, null, ret_data.m_tensei));
					result_layout.addView(web_view);
		    	}
		    	else{
		        	result_layout.addView(new Result_View(this, true, m_ShindanType, m_image, m_image_2, -1));
		    		result_layout.addView(web_view);
		    	}
		
				// タイトル表示の有無
				boolean isTitle = true;
				if(m_ShindanType == 6 || m_ShindanType == 7 || m_ShindanType == 28){
					isTitle = false;
				}
					
				
				TextView title	= null;
				if(isTitle){
					// Unlike the fresh path, the title size is fixed at 20dp and y at 52 whatever
					// the title's length.
					title = new TextView(this);
					if(!m_app.m_current_menu_data.isAisyouShindan())
			        {
			        	title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(20), Lib.GetScaleVal(52)));
			        }else{
			        	title.setLayoutParams	(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(0), Lib.GetScaleVal(52)));
			        }
					title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					title.setTypeface(Typeface.DEFAULT_BOLD);
					title.setGravity(Gravity.CENTER);
					title.setText(m_shindan_text.getTitle());
					title.setTextColor(Color.WHITE);
					
					result_layout.addView(title);
				}
		        // On this path the toolbar has a text button at (7,7) that finishes at once
		        // without confirmation, and a mail button at x 230.
		        ImageButton btnTitle = new ImageButton(this);
		        btnTitle.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
		        btnTitle.setFocusable(true);
		        
		        btnTitle.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
		        
		        layout.addView(btnTitle);
		        btnTitle.setOnClickListener
		        (
		                new View.OnClickListener()
		                {
		                    public void onClick(View v)
		                    {
		                    	finish();
		                    }
		                }
		        );
		        
		        ImageButton btnMail = new ImageButton(this);
		        btnMail.setBackgroundResource(R.xml.bar_btn_moji_mail);
		        btnMail.setFocusable(true);
		        
		    	btnMail.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(82), Lib.GetScaleVal(32), Lib.GetScaleVal(230), Lib.GetScaleVal(7)));
		        
		        layout.addView(btnMail);
		        btnMail.setOnClickListener
		        (
		                new View.OnClickListener()
		                {
		                    public void onClick(View v)
		                    {
		                    	SendMail(Result.this);
		                    }
		                }
		        );
		        
		        // 無料版は広告を表示
		        if(m_app.m_LicenseNo == 0){
		        	frameLayout.addView(InAppActivity.getAdView(this));
		        }
        }
    	
		// frameLayout is added last, over the whole screen, and only then is main_layout set as
		// the content view.
		main_layout.addView(frameLayout, frameLayoutParams);
    	setContentView(main_layout);
    }

	 
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Back on the fresh path opens SelectMenuOne and consumes the key; on the history path it
		// finishes and returns false, leaving default handling in place. Every other key also
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(m_mode == 0 || m_mode == 2){
				
				Intent intent = new Intent(Result.this, SelectMenuOne.class);
				startActivity(intent);
				
				finish();
				return true;
			}else{
				finish();
			}
		}
		return false;
	}
		 
	/**
	 * WebView client for the fresh-path page, also used as the callback for the share upload,
	 * whose result arrives in onFinished.
	 */
	public class client extends WebViewClient implements WebAPITesouTask.Callback {
		client() {
		}
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("sns")){
				//Share it.
				if (APPDATA.get_share_data(Result.this) == null)
				{
					final HandTesData pHandTesData = HandTesData.LoadData(Result.this.getFilesDir()+ "/mytesou.hand");
					m_app.m_tesou_app.sendMyTesouData(Result.this,pHandTesData,null,pHandTesData.m_user_dat.getName(), this);
				}else{
					final HandTesData pHandTesData = HandTesData.LoadData(Result.this.getFilesDir()+ "/mytesou.hand");

					if (APPDATA.get_save_share_data_time(Result.this) < pHandTesData.m_lastModfy) {
						m_app.m_tesou_app.sendMyTesouData(Result.this,pHandTesData, APPDATA.get_share_data_to_uid(Result.this),pHandTesData.m_user_dat.getName(), this);
					} else {
						goShareLanding();
					}
				}
				
				
				return true;
			}
			if(url.contains("menu")){
        		//インター    		
        		m_app.m_inter_request	= true;	
	        	
	        	if (Locale.JAPAN.equals(Locale.getDefault())) {
	        	    Intent intent = new Intent(Result.this, SelectMenu.class);
	    			startActivity(intent);
	        	} else {
	        	    Intent intent = new Intent(Result.this, SelectMenuOne.class);
	    			startActivity(intent);
	        	}
	        	
				finish();	        		
				return true;
			}else if(url.contains("ad")){
				//ほかのアプリへ
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					Uri uri = Uri.parse("https://apps.example/sp/app/listF/?lang=ja&from=tesouF");
			    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    	startActivity(intent);
				}else{
					Uri uri = Uri.parse("https://apps.example/sp/app/listF/?lang=en&from=tesouF");
			    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    	startActivity(intent);
				}
				return true;
			}else if(url.contains("fullver")){
				// fullver shows the dialog that onCreateDialog builds for id 0; license passes
				// INAPP_DIALOG_ID, which onCreateDialog hands to the superclass.
				showDialog(0);
				return true;
			}else if(url.contains("license")){
				showDialog(INAPP_DIALOG_ID);
				return true;
			}
			else if(url.contains("kikite")){
				//キキテ用処理
				if(m_app.m_current_menu_data.getShindanNo() == 28 && m_kikite != -1){
					// キキテ
					try{
						if (m_kikite == 0) {
							if (m_app.m_current_handtes_data.GetKikite() == 0) {
								TesData tsd = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getRightTesouJSON(), true);
								if (tsd.m_version < 300) {
									showDialog(202);
									return true;
								}
							}else{
								TesData tsd = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getLeftTesouJSON(), false);
								if (tsd.m_version < 300) {
									showDialog(201);
									return true;
								}
							}
						}else{
							if (m_app.m_current_handtes_data.GetKikite() == 0) {
								TesData tsd = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getLeftTesouJSON(), false);
								if (tsd.m_version < 300) {
									showDialog(201);
									return true;
								}
							}else{
								TesData tsd = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getRightTesouJSON(), true);
								if (tsd.m_version < 300) {
									showDialog(202);
									return true;
								}
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// DispTesou opens in mode 1 with the kikite value flipped. hand is 2 when m_kikite
				// is 0 and GetKikite() is 0, or both are non-zero, and 1 otherwise. For example
				// m_kikite 1 with GetKikite() 0 sends kikite 0, hand 1 and last 1.
				Intent intent = new Intent(Result.this, DispTesou.class);
				intent.putExtra("mode", 1);	//手相履歴(カメラではない)
				
				if(m_kikite != -1){
					if (m_kikite == 0) {
						intent.putExtra("kikite", 1);
						if (m_app.m_current_handtes_data.GetKikite() == 0) {
							intent.putExtra("hand", 2);
						}else{
							intent.putExtra("hand", 1);
						}
					}else{
						intent.putExtra("kikite", 0);
						if (m_app.m_current_handtes_data.GetKikite() == 0) {
							intent.putExtra("hand", 1);
						}else{
							intent.putExtra("hand", 2);
						}
					}
					intent.putExtra("last", 1);	//キキテのときはLASTという設定にする
				}
				// handpath is forwarded unchanged from this activity's own intent; with m_kikite
				// -1 only mode and handpath are sent.
				intent.putExtra("handpath", getIntent().getStringExtra("handpath"));
				startActivity(intent);
				finish();
				return true;
			}
			// Any other URL gets the default WebViewClient handling.
			return super.shouldOverrideUrlLoading(view, url);
		}
		/**
		 * A status of -1 is reported as a server error. On 200 the body's "data" string is
		 * decrypted to JSON; for ret 1 or 2 the still-encrypted data string is saved with the
		 * file's lastModfy, which the next share compares against. Any other ret saves nothing but
		 * still reaches goShareLanding.
		 */
		@Override
		public void onFinished(WebAPITesouTask task, String body, int statusCode) {
			Lib.TRACE("onFinished "+statusCode + " "+body);
			if (statusCode == -1) {
				AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
				ad.setMessage(R.string.ServerError);
				ad.setNeutralButton("OK", null);
				ad.create().show();

			} else {
				switch (statusCode) {
					case 200:
						try {
							JSONObject object = new JSONObject(body);
							String data = object.getString("data");

							final String DecText = APPDATA.getAESDecrypt(data);//暗号化(AES)復号
							Lib.TRACE("DECRYPT = " + DecText);

							object = new JSONObject(DecText);
							if (object.getInt("ret") == 1) {
								//送信完了.
								final HandTesData pHandTesData = HandTesData.LoadData(Result.this.getFilesDir()+ "/mytesou.hand");
								APPDATA.save_share_data(Result.this, data, pHandTesData.m_lastModfy); //共有データuid保存

							}else if (object.getInt("ret") == 2) {
									//送信完了.
								final HandTesData pHandTesData = HandTesData.LoadData(Result.this.getFilesDir()+ "/mytesou.hand");
								APPDATA.save_share_data(Result.this, data, pHandTesData.m_lastModfy); //共有データuid保存
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
							ad.setMessage("プロトコルエラーが発生しました。 err = ");
							ad.setNeutralButton("OK", null);
							ad.create().show();
							return;
						}
						// ランディングにつなぐ処理
						goShareLanding();
						break;
					case 403:
						//メンテナンス中
						AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
						ad.setMessage(R.string.ServerMente);
						ad.setNeutralButton("OK", null);
						ad.create().show();
						break;
					// ad was declared in the 403 case; all cases share one switch scope, so this
					// is only an assignment, and the default case never sees a value left from
					// 403.
					default:
						//接続エラー
						ad = new AlertDialog.Builder(Result.this);
						ad.setMessage(R.string.ServerError);
						ad.setNeutralButton("OK", null);
						ad.create().show();
						break;
				}
			}
		}
		
		/**
		 * Fetches the shared data for the stored uid. When the server answers ret -1 the stored
		 * share data is deleted, so the next share taps upload afresh with a null uid.
		 */
		void goShareLanding() {
			m_app.m_tesou_app.sendAPITesouGetMYTesou(Result.this, APPDATA.get_share_data_to_uid(Result.this), new WebAPITesouTask.Callback() {
				@Override
				public void onFinished(WebAPITesouTask task, String body, int statusCode) {
					if (statusCode == -1) {
						AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
						ad.setMessage(R.string.ServerError);
						ad.setNeutralButton("OK", null);
						ad.create().show();
					} else {

						switch (statusCode) {
							case 200:
								try {
									JSONObject object = new JSONObject(body);
					    			String  data = object.getString("data");
									
									final String DecText = APPDATA.getAESDecrypt(data);//暗号化(AES)復号
									Lib.TRACE("DECRYPT = "+DecText);
									
									object = new JSONObject(DecText);
									if (object.getInt("ret") == -1) {
										//データがとれなかった
										APPDATA.delete_share_data(Result.this);
										AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
										ad.setMessage("データがありません。");
										ad.setNeutralButton("OK", null);
										ad.create().show();
									} else {

				                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Result.this);
				                        //アクセス解析送信
				                        Bundle params = new Bundle();
				                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
				                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_share_menu_result");
				                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
				                        
										// On success the counts are stored on the application
										// object, and the Base64-decoded "data" field builds a new
										// share HandTesData with its name, game id, colour and
										// sample flag. The second share slot is cleared, menu 33
										// is selected, and ShareLanding replaces this screen.
										m_app.m_new_count = object.getInt("new_count");
										m_app.m_history_count = object.getInt("history_count");
										m_app.m_current_share_handtes_data = new HandTesData();
										m_app.m_current_share_handtes_data.SetShareJSONData(new String(Base64.decode(object.getString("data"), Base64.DEFAULT)),//BASE64デコード
												object.getString("name"), 
												object.getString("gameid"), 
												object.getInt("color"), 
												object.getBoolean("sample"));
				
										m_app.m_current_share_handtes_data_2 = null;
										m_app.m_current_menu_data = m_app.getMenuData(33);
										Intent intent = new Intent(Result.this,ShareLanding.class);
										startActivity(intent);
										finish();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								break;
								
							case 403:
								//メンテナンス中
								AlertDialog.Builder ad = new AlertDialog.Builder(Result.this);
								ad.setMessage(R.string.ServerMente);
								ad.setNeutralButton("OK", null);
								ad.create().show();
								break;
							default:
								//接続エラー
								ad = new AlertDialog.Builder(Result.this);
								ad.setMessage(R.string.ServerError);
								ad.setNeutralButton("OK", null);
								ad.create().show();
								break;
						}
						 
					}

				}
			});
		}
	}
	
	/**
	 * Builds the full result page: it loads the template page and a fragment, stamps one filled
	 * copy of the fragment per text index, and fixes up names, scores and points. The joined text
	 * is merged into the template's <REPLACE> token, and the <KIKITE> token is resolved last. The
	 * score uses text index 0 only. It replaces m_shindan_text on each call.
	 */
	public String getHTML(int type)
	{
		String 	ret 		= "";
		String TesouType1	= null;
		String TesouType2	= null;
		
    	// Single readings pass a null second type to every ShindanText lookup.
    	if(!m_app.m_current_menu_data.isAisyouShindan())
    	{
			TesouType1	= m_resultdata[0].TesouType;
			TesouType2  = null; //ないのでヌルを渡しておく
    	}else{
			TesouType1	= m_resultdata[0].TesouType;
			TesouType2  = m_resultdata[1].TesouType;
    	}
		
		m_shindan_text	= new ShindanText(this, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
	
		// テンプレートHTMLの取得
		String base = getTemplateHtml(type);
		
		// The share message and button stay only for the user's own reading on a Japanese locale
		// outside mode 1; every other combination removes both.
		if(m_app.m_other_tesou){
			//他人の場合→ 共有ボタンを消す
			base = base.replaceAll("<img src=\"img/result_share_msg.png\" class=\"menu_msg\">","");
			base = base.replaceAll("<a href=\"sns://menu\"><img src=\"img/result_share_btn.png\" class=\"menu_btn_b\"></a>","");
		}else{
			//自分の場合→ 日本語で履歴以外のときだけ共有ボタンを残す
			if(Locale.JAPAN.equals(Locale.getDefault())){
				if(m_mode == 1){
					base			=  base.replaceAll("<img src=\"img/result_share_msg.png\" class=\"menu_msg\">","");
					base = base.replaceAll("<a href=\"sns://menu\"><img src=\"img/result_share_btn.png\" class=\"menu_btn_b\"></a>","");
				}
			}else{
				base = base.replaceAll("<img src=\"img/result_share_msg.png\" class=\"menu_msg\">","");
				base = base.replaceAll("<a href=\"sns://menu\"><img src=\"img/result_share_btn.png\" class=\"menu_btn_b\"></a>","");
			}
		}
		
		// リプレイス
		String replace_text	= getTemplateHtml2();
		String ret_text		= new String();
		Lib.TRACE("getHTML() Base = " + base);
		Lib.TRACE("getHTML() replace_text = " + replace_text);
		
		int i;
		// With getTextNum() of 3 the fragment is stamped three times, and the joint div is removed
		// only from the third copy.
		for(i = 0; i < m_shindan_text.getTextNum(); i++)
		{
			// テキストリプレイス
			String Disp	= new String(replace_text);
			
			String cache_str = m_shindan_text.getCachText(TesouType1, TesouType2, i);
			 
			// An empty catch text removes its whole sub_box div rather than leaving an empty box.
			if(cache_str.length() > 0){
				cache_str = getBRConvert(cache_str);
				Disp = Disp.replaceAll("＜キャッチ＞", cache_str);
			}else{
				Disp = Disp.replaceAll("<div class=\"sub_box\">＜キャッチ＞</div>","");
			}
			
			String sub_str  = getBRConvert(m_shindan_text.getSubTitle(i));
			Disp  = Disp.replaceAll("＜鑑定結果サブタイトル＞", sub_str);
			
			String text =  m_shindan_text.getShindanText(TesouType1, TesouType2, i);
			text = getBRConvert(text);
			Disp  = Disp.replaceAll("＜結果テキスト＞", text);
			
			text	   = m_shindan_text.getMosaicText(TesouType1, TesouType2, i);
			text = getBRConvert(text);
			Disp  = Disp.replaceAll("＜モザイクテキスト＞",text);
			
			// 最後のコネクトを消す
			if(i == (m_shindan_text.getTextNum()-1)){
				Disp  = Disp.replaceAll("<div class=\"joint\"></div>","");
			}
			
			ret_text += Disp;
		}
		
		// Subtitles whose text is NONE are removed after all copies are joined.
		ret_text	= ret_text.replaceAll("<div class=\"result_sub\">NONE</div>","");
		
		// Both mosaic link divs are dropped from the joined text.
		ret_text = ret_text.replaceAll("<div class=\"mosaic\"><a href=\"fullver://window\"><img src=\"img/result_full_intro.png\" class=\"full_intro\"></a></div>", "");
		ret_text = ret_text.replaceAll("<div class=\"mosaic\"><a href=\"license://window\"><img src=\"img/result_trial_license.png\" class=\"full_intro\"></a></div>", "");
		
		// スコアを書き込み
		ret_text = ret_text.replaceAll("<score>", m_shindan_text.getScoreText(TesouType1, TesouType2, 0));
		
		// ユーザ名を入れ込む
    	if(!m_app.m_current_menu_data.isAisyouShindan()){
	    	// Names go in through quoteName, so $ and \ stay literal. When m_TesouName_1 is null
	    	// the point tokens are left in place.
	    	String username	= ret_text.replaceAll("<username>", quoteName(m_TesouName_1));
	    	if(m_TesouName_1 != null){
				// Shindan 28 fills points and stars from the ResultData getters; a line count of
				// -1 fills all four with 10000 instead.
				if(m_app.m_current_menu_data.getShindanNo() == 28){
					ret_text	= username.replaceAll("<username>", m_TesouName_1);

					if(m_resultdata[0].m_line_num==-1){
						ret_text = ret_text.replaceAll("<point01>", "10000").replaceAll("<point02>", "10000").replaceAll("<star01>", "10000").replaceAll("<star02>", "10000");
					}else{
						ret_text = ret_text.replaceAll("<point01>", m_resultdata[0].getPoint01()).replaceAll("<point02>", m_resultdata[0].getPoint02()).replaceAll("<star01>", m_resultdata[0].getStar01()).replaceAll("<star02>", m_resultdata[0].getStar02());
					}
				}else{
					ret_text	= username.replaceAll("<username>", m_TesouName_1);

					if(m_resultdata[0].m_line_num==-1){
						ret_text = ret_text.replaceAll("<point01>", "10000").replaceAll("<point02>", "10000");
					}else{
						// The line count and both finger lengths index four-entry tables, so each
						// must be 0 to 3. With m_line_num 2, m_koyubi_len 1 and m_hitosasiyubi_len
						// 3, point01 is 3 + (-4) = -1 and point02 is 7.
						int[] Line_table = {0,1,3,5};
						int line_num = Line_table[m_resultdata[0].m_line_num];
						int[] koyubi = {0,-4,2,5};
						int kyu = koyubi[m_resultdata[0].m_koyubi_len];
						ret_text = ret_text.replaceAll("<point01>", ""+(line_num+kyu));
						int[] hitosasiyubi = {0,-7,2,7};
						int si = hitosasiyubi[m_resultdata[0].m_hitosasiyubi_len];
						ret_text = ret_text.replaceAll("<point02>", ""+(si));
					}
				}
	    	}
    	}else{
			// If at least one name is known both name tokens are filled; with neither, the whole
			// heading phrase is replaced by a generic one.
			if(m_TesouName_1 != null || m_TesouName_2 != null){
				String username	= ret_text.replaceAll("<username1>", quoteName(m_TesouName_1));
				ret_text = username.replaceAll("<username2>", quoteName(m_TesouName_2));
			}else{
				ret_text = ret_text.replaceAll("<username1>さんと<username2>さんの相性度", "２人の相性度");
			}
			
    	}
    		
		// These edits apply to the template itself, before the merge below, so mode 1 pages lose
		// the menu button and its message.
		if(m_mode == 1){
			base	= base.replaceAll("<a href=\"menu://window\"><img src=\"img/result_menu_btn.png\" class=\"menu_btn\"></a>", "");
			base	= base.replaceAll("<div class=\"msg\">ほかの人の手相も撮って占えます！</div>", "");
		}
		
		// Sub boxes left empty by the substitutions are dropped.
		ret_text = ret_text.replaceAll("<div class=\"sub_box\"></div>","");
		
		// <ADDTEXT> is cleared, for every type, only when m_bsmart_pass is set; otherwise the
		// token stays in the page.
		if(APPDATA.m_bsmart_pass == true){
			
			switch(type)
			{
			case 0: 
			case 1: 
				base	= base.replaceAll("<ADDTEXT>",  "");
				break;
			default:
				base	= base.replaceAll("<ADDTEXT>",  "");
				break;
			}
		}
		
		
		// 置き換え処理
		ret = base.replaceAll("<REPLACE>", Matcher.quoteReplacement(ret_text));
		
		// The body was merged into <REPLACE> with quoteReplacement, so $ and \ in the text stay
		// literal. With "last" equal to 1 no kikite button is inserted; otherwise m_kikite 0
		// inserts the second button string and 1 the first.
		if(m_kikite != -1){
			String[] kikite_btn_text = null;
			kikite_btn_text = new String[2];
			kikite_btn_text[0]	= "<a href=\"kikite\"><img src=\"img/result_inborn_btn.png\" class=\"menu_btn\"></a>";
			kikite_btn_text[1]	= "<a href=\"kikite\"><img src=\"img/result_acquired_btn.png\" class=\"menu_btn\"></a>";
			if((getIntent().getIntExtra("last",-1)==1))
			{
				ret = ret.replaceAll("<KIKITE>", "");
			}else{

				if(m_kikite == 0){
					ret	= ret.replaceAll("<KIKITE>", kikite_btn_text[1]);
				}else if(m_kikite == 1){
					ret	= ret.replaceAll("<KIKITE>", kikite_btn_text[0]);
				}
			}
			
		}else{
			// Without a kikite value the token is always removed.
			ret = ret.replaceAll("<KIKITE>", "");
		}
		
		Lib.Trace("Ret = " + ret);
		
		return ret;
	}

	/**
	 * Reads the template page from html_ja when the text is JP or the locale is Japanese, and from
	 * html_en otherwise, adding the .html suffix.
	 */
	public String getTemplateHtml(int type){
		// 通常は英語
		String sTemp = "html_en/" + m_app.m_current_menu_data.getTemplateName(this, m_app.m_LicenseNo);
		if(m_is_JPText || Locale.JAPAN.equals(Locale.getDefault())){
			sTemp = "html_ja/" + m_app.m_current_menu_data.getTemplateName(this, m_app.m_LicenseNo);
		}
		
		return Lib.getAssetsFile(this, sTemp + ".html");
	}

	/**
	 * Chooses the fragment folder without looking at the locale: html_ja for the isAisyouShindan
	 * case or JP text, html_en otherwise. On a Japanese locale with a non-JP single reading, the
	 * template comes from html_ja but the fragment from html_en.
	 */
	public String getTemplateHtml2(){
		// 通常は英語
		String sTemp = "html_en/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		
		if(m_app.m_current_menu_data.isAisyouShindan()){
			sTemp = "html_ja/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		}else if(m_is_JPText){
			sTemp = "html_ja/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		}
		
		return Lib.getAssetsFile(this, sTemp + ".html");
	}
	
	/**
	 * Shares through the Twitter app only when it is installed; otherwise an OK-only notice is
	 * shown. The text is the tweet file's first text for the current types, then its tag and URL,
	 * separated by spaces.
	 */
	public void SendTwitter(Context context)
	{
		if (Lib.InstalledApp(context, "com.twitter.android")) {
			String TesouType1	= null;
			String TesouType2	= null;
			String shindan	= null;
			
	    	if(!m_app.m_current_menu_data.isAisyouShindan())
	    	{
				TesouType1	= m_resultdata[0].TesouType;
				TesouType2  = null; //ないのでヌルを渡しておく
	    	}else{
				TesouType1	= m_resultdata[0].TesouType;
				TesouType2  = m_resultdata[1].TesouType;
	    	}
	    	
			ShindanText shindan_text = new ShindanText(this, m_app.m_current_menu_data.getTweetFileName());
			shindan = shindan_text.getShindanText(TesouType1, TesouType2, 0);
			Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        intent.setPackage("com.twitter.android");
	        intent.setType("text/plain");
	        
	        String tweetText = new String(shindan+" "+shindan_text.getTag()+" "+shindan_text.getURL());
	        // The first entry's name fills <account>, quoted so $ and \ stay literal.
	        tweetText = tweetText.replaceAll("<account>", quoteName(m_resultdata[0].TesouName));
	        
	        intent.putExtra
	        (	Intent.EXTRA_TEXT,tweetText
	        );
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        
            // One SELECT_CONTENT event is logged before sending; the content type depends on the
            // isAisyouShindan case, the locale and m_landing_mode, with the file name as item id.
            if (m_app.m_current_menu_data.isAisyouShindan()) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "2_Tw_Compatibility");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } else {
                // ロケールの取得
                if (Locale.JAPAN.equals(Locale.getDefault())) {
                	if(m_app.m_landing_mode == false){
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "2_Tw_Self");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                	}else{
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "2_Tw_Other");
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                	}
                }
                else{
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "2_Tw_Self");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                }
            }
	        
	        startActivity(intent);
		}else{
			// Twitterアプリがない
	        alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setMessage(
					context.getResources().getString(R.string.TweetApp));
			alertDialogBuilder.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}
	 
    /**
     * Builds a plain-text mail from m_shindan_text, which getHTML created, and opens a chooser for
     * mail apps. For each text index it appends the subtitle, catch text, score with a 点 suffix
     * and body, each followed by a blank line when non-empty.
     */
    public void SendMail(Context context)
    {
		String TesouType1	= null;
		String TesouType2	= null;
		String shindan	= "";
		
    	if(!m_app.m_current_menu_data.isAisyouShindan())
    	{
			TesouType1	= m_resultdata[0].TesouType;
			TesouType2  = null; //ないのでヌルを渡しておく
    	}else{
			TesouType1	= m_resultdata[0].TesouType;
			TesouType2  = m_resultdata[1].TesouType;
    	}

		// 一つ以上の解析テキストを抽出して、送信ボディ用の処理を追加する.
		int i;
		for(i = 0; i < m_shindan_text.getTextNum(); i++)
		{
			String change_text = new String(m_shindan_text.getSubTitle(i));
			// A NONE subtitle is treated as empty and skipped.
			if(change_text.compareTo("NONE")==0){
				change_text = "";
			}
			if(!m_app.m_current_menu_data.isAisyouShindan()){
				if(change_text.length()>0){
					change_text = change_text.replaceAll("<username>", quoteName(m_resultdata[0].TesouName));
					shindan += change_text+"\n\n";
				}
				
				String catch_text = m_shindan_text.getCachText(TesouType1, TesouType2, i);
				if(catch_text.length()>0){
					// Html.fromHtml drops the markup so only readable text reaches the mail body.
					shindan += Html.fromHtml(catch_text)+"\n\n";
				}
				
				String score_text = m_shindan_text.getScoreText(TesouType1, TesouType2, i);
				if(score_text.length()>0){
					shindan += Html.fromHtml(score_text)+"点"+"\n\n";
				}
				
			}else{
				if(change_text.length()>0){
					if( (m_resultdata[0].TesouName != null) && (m_resultdata[1].TesouName != null)){
						String username_1 = change_text.replaceAll("<username1>", m_resultdata[0].TesouName);
						change_text =username_1.replaceAll("<username2>", m_resultdata[1].TesouName);
						shindan += change_text+"\n\n";
					}else{
						// When either name is missing the generic heading is used and appended
						// without the blank line.
						change_text = change_text.replaceAll("<username1>さんと<username2>さんの相性度", "２人の相性度");
						shindan += change_text;
					}
				}
				
				String catch_text = m_shindan_text.getCachText(TesouType1, TesouType2, i);
				if(catch_text.length()>0){
					shindan += Html.fromHtml(catch_text)+"\n\n";
				}
				
				String score_text = m_shindan_text.getScoreText(TesouType1, TesouType2, i);
				if(score_text.length()>0){
					shindan += Html.fromHtml(score_text)+"点"+"\n\n";
				}
			}
			
			String body_text = m_shindan_text.getShindanText(TesouType1, TesouType2, i);
			if(body_text.length()>0){
				// CRLF becomes <br> before fromHtml, so the line breaks survive as newlines in the
				// plain text.
				body_text = getBRConvert(body_text);
				shindan += Html.fromHtml(body_text)+"\n\n";
			}

		}

	
		// アクセス解析
        if(m_app.m_current_menu_data.isAisyouShindan()){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "3_Ml_Compatibility");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        }else{
            // ロケールの取得
            if (Locale.JAPAN.equals(Locale.getDefault())){
            	if(m_app.m_landing_mode == false){
	                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	                Bundle params = new Bundle();
		            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "3_Ml_Self");
		            params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
		            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);            			
            	}
            	else{
	                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	                Bundle params = new Bundle();
		            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "3_Ml_Other");
		            params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
		            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);            			
            	}
            }
            else{
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
	            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "3_Ml_Self");
	            params.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));
	            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        }

		// ACTION_SENDTO with a bare mailto URI limits the chooser to mail apps; the subject is the
		// title.
		Intent intent = new Intent(Intent.ACTION_SENDTO,  Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, m_shindan_text.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shindan);
		
        startActivity(Intent.createChooser(intent, getString(R.string.SendMail)));
    }
	
	/**
	 * Writes a fresh reading to a new dat file so it appears in the history. It returns early on
	 * the free license, when the "last" extra is 0, or when the menu data does not allow saving.
	 */
	public void SaveTesouDat()
	{
		if (m_app.m_LicenseNo == 0) return;	// LITE
		if ((getIntent().getIntExtra("last",-1)==0)){
			//占ったらSAVEしない
			Lib.TRACE("No SaveTesouDat()");
			return;
		}
		if (!m_app.m_current_menu_data.isSave()){
			return;
		}
    	if(!m_app.m_current_menu_data.isAisyouShindan())
    	{
			ByteArrayOutputStream out				= new ByteArrayOutputStream();
			// The stored JPEG is made at quality 100 from the already downsampled m_image.
			m_image.compress(Bitmap.CompressFormat.JPEG, 100, out);
    		try {
				// The save takes the file name from GetDatSaveFileName, the first result entry,
				// the shindan number, the image bytes and both kikite values; any exception is
				// ignored.
				DatData.SaveTesouTesData_102(this.getFilesDir().getPath(), Lib.GetDatSaveFileName(), m_resultdata[0], m_app.m_current_menu_data.getShindanNo(), out.toByteArray(), m_app.m_current_handtes_data.GetKikite(), m_kikite);
    		}
			catch (Exception e) {
			}
			try {
				out.close();
			}catch (IOException e) {}
    	}
    	else{
			// 2枚の画像を横に並べて1枚にする
			ByteArrayOutputStream out				= new ByteArrayOutputStream();
			// The two images are placed side by side on one canvas as wide as both and as tall as
			// the first. For images 60x80 and 50x80 the canvas is 110x80, with the second drawn
			// from x 60 to 110.
			Bitmap big_bmp  = Bitmap.createBitmap (m_image.getWidth()+m_image_2.getWidth(), m_image.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas (big_bmp);
			Rect src_1 = new Rect(0, 0, m_image.getWidth() , m_image.getHeight());
			Rect dst_2 = new Rect(0, 0, m_image.getWidth(), m_image.getHeight());
			canvas.drawBitmap(m_image, src_1, dst_2, null);

			Rect src_2 = new Rect(0, 0, m_image_2.getWidth() ,m_image_2.getHeight());
			Rect dst_1 = new Rect(m_image.getWidth(), 0, m_image.getWidth()+m_image_2.getWidth(), m_image_2.getHeight());
			canvas.drawBitmap(m_image_2, src_2, dst_1, null);
			big_bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			// The names are joined as "name1\nname2" and trimmed, so an empty second name leaves
			// only the first; the history branch of onCreate splits this string again.
			String pName = m_resultdata[0].TesouName;
			pName += "\n";
			pName += m_resultdata[1].TesouName;

    		try {
    			// The two types are stored as one comma-joined string.
    			DatData.SaveTesouTesData(this.getFilesDir().getPath(), Lib.GetDatSaveFileName(), pName.trim(), m_resultdata[0].TesouType+","+m_resultdata[1].TesouType, m_app.m_current_menu_data.getShindanNo(), out.toByteArray());
			}
			catch (Exception e) {
			}
    		// Only the combined bitmap is recycled; m_image and m_image_2 remain for display until
    		// onDestroy.
    		big_bmp.recycle();
			try {
				out.close();
			}catch (IOException e) {}
    	}
		
		
	}
	
    /**
     * On the free license an ad view is added to frameLayout each time the activity resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        // 広告ビューの追加
        if(m_app.m_LicenseNo == 0){
        	frameLayout.addView	(InAppActivity.getAdView(this));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * After super.onDestroy both bitmaps are recycled and nulled, m_shindan_text is dropped, and
     * the views are removed from main_layout and from the window's decor view.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
				
		// 占い結果のメモリ開放
        if(m_image != null){
        	m_image.recycle();
        	m_image = null;
        }
        
        if(m_image_2 != null){
        	m_image_2.recycle();
        	m_image_2 = null;
        }
        
        m_shindan_text = null;
        main_layout.removeAllViews();
        
        ViewGroup vg = (ViewGroup)this.getWindow().getDecorView();
		vg.removeAllViews();
	}
    
    /**
     * Id 0 builds the borderless full-screen dialog for the fullver link; every other id,
     * including INAPP_DIALOG_ID, goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

    	switch (id) {
    	case 0:
    		final Dialog dialog =  new Dialog(this);
    		FullVerWindow view = new FullVerWindow(this);
    		
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトル非表示
    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //背景を透過
    		
    		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		                      		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		
    		

    		dialog.setContentView(view);
    		
    		ImageButton button_1 = (ImageButton)dialog.findViewById(200);	//キャンセル
    		button_1.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		
    		// The view with id 100 may be absent from FullVerWindow, so its handler is attached
    		// only when it is found; it opens the app's store listing.
    		ImageButton button_2 = (ImageButton)dialog.findViewById(100);	//インストール
    		if(button_2 != null){
    			button_2.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					
    			        Uri uri = Uri.parse("market://details?id=jp.co.unbalance.tesou");
    			        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    			        startActivity(goToMarket);
    				}
    			});
    		}
    		
    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				Lib.TRACE("閉じる");
    			}
    		});
    		
    		return dialog;
    	}
    	return super.onCreateDialog(id);
    }
    
	/**
	 * Called when the license may have changed. If the number still matches the one seen in
	 * onCreate nothing happens; otherwise Result is started again with the same mode, kikite and
	 * last extras and CLEAR_TOP, and this instance finishes.
	 */
	@Override
	public void updateUi() {
		//アクティビティの復元
		if (m_Save_License == m_app.m_LicenseNo)
		{
			return;	// 同じ場合は何もしない
		}
		else{
			//一度このアクティビティを終了して、復元する
			//下記は必要なパラメータ
	        Intent intent = new Intent(Result.this, Result.class);
	        intent.putExtra("mode",getIntent().getIntExtra("mode", 0));
	        intent.putExtra("kikite", getIntent().getIntExtra("kikite", -1));
	        intent.putExtra("last"	 , getIntent().getIntExtra("last", -1));
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Returning true marks every touch that reaches the activity as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
}
