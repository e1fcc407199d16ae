/*
 * Shows web content inside an absolute layout whose content and buttons are chosen by the mode
 * extra of the starting intent. Modes 1 and 2 show a Tejun_View under a single top button that
 * leads to the camera or selection screen. Any other mode shows Help_View with back and forward
 * buttons in a bottom bar. Link taps go through the two WebViewClient subclasses, and after each
 * page load the handler syncs the bottom buttons with the view's history. The back key follows the
 * same routes as the top buttons.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

public class Help extends TesouActivity {

	/**
	 * Same values as the platform's fill-parent (-1) and wrap-content (-2) layout constants.
	 */
	private final int		FP				=-1;
	private final int		WC				=-2;
	
	/**
	 * This and both bottom buttons are created only in the default mode and stay null in modes 1
	 * and 2; the handler that reads them is reached only through client, which is attached only to
	 * this view.
	 */
	public Help_View	m_help_view;
	public ImageButton	m_back_btn;
	public ImageButton	m_next_btn;
	/**
	 * Taken from the intent extra mode, 0 when absent; values other than 1 and 2 all get the
	 * default layout.
	 */
	public int 			m_mode = 0;

	/**
	 * Used by the views in modes 1 and 2: any URL containing camera anywhere opens the camera
	 * screen and finishes this one, and other URLs get the default handling.
	 */
	public class client2 extends WebViewClient{
		client2(){
		}
		public void onPageFinished( WebView view, String url )
		{
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if( url.contains("camera") ){
				Intent intent_camera = new Intent(Help.this, TesouCamera.class);
				Help.this.startActivity(intent_camera);
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	public class client extends WebViewClient{
		
		/**
		 * Holds the last urlto target; the Yes listener reads this field when tapped, so a later
		 * urlto link changes what an open dialog would launch.
		 */
		String browser_url = null;

		client(){
		}

		public void onPageFinished( WebView view, String url )
		{
			Lib.Trace("onPageFinished " + url);
			Lib.Trace("canGoBack " + view.canGoBack() );
			Lib.Trace("canGoForward " + view.canGoForward() );

			// The message carries nothing; it only moves the button update into handleMessage
			// after each load.
			handler.sendMessage(new Message());
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("urlto://")) {
				browser_url = url.substring(8);
				if( browser_url.startsWith( "http//" ) ){
					browser_url = browser_url.replaceAll( "http//", "http://");
				}else if( browser_url.startsWith( "https//" ) ){
					browser_url = browser_url.replaceAll( "https//", "https://");
				}
				
				// Stops the load so the view stays on its current page while the dialog asks.
				view.stopLoading();
				Lib.Trace("brwose run dialog");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Help.this);
				alertDialogBuilder.setMessage(getResources().getString(R.string.Browser_Run_Msg));
				alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener(){
					// browser_url is read when Yes is tapped, not when the dialog is built.
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(browser_url));
						startActivity(intent);
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) { }
				});
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {  	}
				});
				alertDialogBuilder.create().show();
				
	            // Returning true keeps the view from loading the urlto address itself.
	            return true;
	        }else if( url.contains("camera") ){
				Intent intent_camera = new Intent(Help.this, TesouCamera.class);
				Help.this.startActivity(intent_camera);
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Either branch amounts to enabled when the view can move that way and pressed when it cannot.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Lib.Trace("handleMessage handler");
            if( m_help_view.canGoBack() ){
            	m_back_btn.setEnabled( m_help_view.canGoBack() );
            	m_back_btn.setPressed( !m_help_view.canGoBack() );
            }else{
            	m_back_btn.setEnabled( false );
            	m_back_btn.setPressed( true );
            }
            if( m_help_view.canGoForward() ){
            	m_next_btn.setEnabled( m_help_view.canGoForward() );
            	m_next_btn.setPressed( !m_help_view.canGoForward() );
            }else{
            	m_next_btn.setEnabled( false );
            	m_next_btn.setPressed( true );
            }
        }
	};

	/**
	 * Sizes and positions are written as base numbers passed through Lib.GetScaleVal; both bars
	 * are 320 by 44 in those numbers.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AbsoluteLayout VWMain = new AbsoluteLayout(this);
		AbsoluteLayout VWTopBar = new AbsoluteLayout(this);
		AbsoluteLayout VWBotBar = new AbsoluteLayout(this);
		AbsoluteLayout VWContents = new AbsoluteLayout(this);
		
		Intent intent = getIntent();
		m_mode = intent.getIntExtra("mode", 0);
		
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.bar);
		imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
		VWTopBar.addView(imageView);

		ImageView imageView2 = new ImageView(this);
		imageView2.setImageResource(R.drawable.bar);
		imageView2.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0)));
		VWBotBar.addView(imageView2);

		// The top bar is added without layout parameters; the bottom bar is added only in the
		// default mode.
		VWMain.addView( VWTopBar );
		
		if( m_mode == 1 ){

	        ImageButton top_btn = new ImageButton(this);
	        top_btn.setBackgroundResource(R.xml.bar_btn_moji_satuei);
	        top_btn.setFocusable(true);
	        // Placed GetScaleVal(89) in from the right edge, so an 82-wide button leaves 7 to
	        // spare, matching its top offset of 7.
	        top_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(82), Lib.GetScaleVal(32), APPDATA.m_Display_Width-Lib.GetScaleVal(89), Lib.GetScaleVal(7)));
	        VWTopBar.addView(top_btn);
			// 撮影へ戻るボタン押下時
	        top_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
	    			Intent intent = new Intent(Help.this, TesouCamera.class);
	    			startActivity(intent);
	    			finish();
	        }});

			Tejun_View tejun_view1 = new Tejun_View( this, true );
			tejun_view1.setWebViewClient(new client2());
			// Starts below the 44-high top bar and takes the remaining height, since this mode has
			// no bottom bar.
			VWMain.addView( tejun_view1, new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(320),
				APPDATA.m_Display_Height-Lib.GetScaleVal(44),Lib.GetScaleVal(0),Lib.GetScaleVal(44)) );

		}else if( m_mode == 2 ){
			
			ImageButton top_btn = new ImageButton(this);
	        top_btn.setBackgroundResource(R.xml.bar_btn_moji_hitotu);
	        top_btn.setFocusable(true);
			top_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
			VWTopBar.addView(top_btn);

			// 手相選択へ戻るボタン押下時
			top_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			    Intent intent = new Intent(Help.this, SelectTesou.class);
			    intent.putExtra("back", true);
			    intent.putExtra("edit", true);
			    startActivity(intent);
			    finish();
			}});

			Tejun_View tejun_view2 = new Tejun_View( this, false );
			tejun_view2.setWebViewClient(new client2());
			VWMain.addView( tejun_view2, new AbsoluteLayout.LayoutParams(
				Lib.GetScaleVal(320),
				APPDATA.m_Display_Height-Lib.GetScaleVal(44),Lib.GetScaleVal(0),Lib.GetScaleVal(44)) );

		}else{
			
			ImageButton top_btn = new ImageButton(this);
	        top_btn.setBackgroundResource(R.xml.bar_btn_moji_top);
	        top_btn.setFocusable(true);
			top_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(104), Lib.GetScaleVal(32), Lib.GetScaleVal(7), Lib.GetScaleVal(7)));
			VWTopBar.addView(top_btn);

			// TOPへ戻るボタン押下時
			top_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				finish();
			}});
		
			
			m_help_view = new Help_View( this );
			m_help_view.setWebViewClient(new client());
			// Height subtracts 44 twice, leaving room for both the top and the bottom bar.
			VWMain.addView(
					m_help_view,
					new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), APPDATA.m_Display_Height-Lib.GetScaleVal(44+44), Lib.GetScaleVal(0), Lib.GetScaleVal(44)) );

			m_back_btn = new ImageButton(this);
			m_back_btn.setBackgroundResource(R.xml.bar_btn_help_back);
			m_back_btn.setFocusable(true);
			m_back_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(7), Lib.GetScaleVal(4)));
			VWBotBar.addView(m_back_btn);

			m_back_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				m_help_view.goBack();
			}});
	

			m_next_btn = new ImageButton(this);
			m_next_btn.setBackgroundResource(R.xml.bar_btn_help_next);
			m_next_btn.setFocusable(true);
			m_next_btn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(61), Lib.GetScaleVal(4)));
			VWBotBar.addView(m_next_btn);

			m_next_btn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				m_help_view.goForward();
			}});

          	// Both start disabled and shown pressed until the first onPageFinished lets the
          	// handler read the view's history.
          	m_back_btn.setEnabled( false );
          	m_back_btn.setPressed( true );

          	m_next_btn.setEnabled( false );
          	m_next_btn.setPressed( true );
			
			// Pinned so its 44-high bar ends at the bottom edge of the display.
			VWMain.addView(
					VWBotBar,
					new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), APPDATA.m_Display_Height-Lib.GetScaleVal(44)) );

		}
		this.setContentView(VWMain);
		
	}

	/**
	 * Detaches the whole view tree, web view included, from the window once the activity is
	 * destroyed.
	 */
	protected void onDestroy() {
	    super.onDestroy();
	    // viewless
	    ((ViewGroup)this.getWindow().getDecorView()).removeAllViews();
	}
	
	/**
	 * The back key repeats each mode's top-button route; the menu key returns false to leave it to
	 * default handling, and every other key is consumed by returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACKキー
		if( keyCode == KeyEvent.KEYCODE_BACK ){

			if( m_mode == 1 ){

				// With the tutorial flag set this only closes the screen; otherwise a nonzero
				// m_registmode goes to SelectMenuOne with dialog2, and zero goes to SelectTesou.
				if( ((APPDATA)getApplication()).m_tutorial == true ){
					finish();
					return true;
				}else{
					if( ((APPDATA)getApplication()).m_registmode != 0 ){
				    	Intent intent = new Intent(this, SelectMenuOne.class);
				    	intent.putExtra("dialog2", true);
				    	startActivity(intent);
				    	finish();
					}else{
						Intent intent = new Intent(this, SelectTesou.class);
						startActivity(intent);
						finish();
					}
					return true;
				}
				
			}else if( m_mode == 2 ){

				// Same extras as the mode 2 top button, so both ways back reach the selection
				// screen in the same state.
				Intent intent = new Intent(this, SelectTesou.class);
				intent.putExtra("back", true);
				intent.putExtra("edit", true);
				startActivity(intent);
				finish();
				return true;
				
			}else{
			
				finish();
				return true;
			}

		}else if( keyCode == KeyEvent.KEYCODE_MENU ){
			return false;
		}
		return true;
	}
	
}
