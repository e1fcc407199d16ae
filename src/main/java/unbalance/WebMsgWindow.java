/*
 * Shows a full-screen, untitled dialog that loads a message page into a WebView over a framed
 * background. The page URL, a forced-update flag and a message id come from the JSON string in the
 * "json_data" argument. Without a forced update a close button is added; pressing it records the
 * message id through APPDATA, dismisses the dialog and opens NewsMsgWindow when
 * APPDATA.get_msg_check returns true. With a forced update there is no close button, and the back
 * key finishes the activity. Links carrying the store-link marker open this app's store page.
 */
package unbalance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;

public class WebMsgWindow extends MyDialogFragment{
	/**
	 * If parsing fails these keep their defaults: null URL, no forced update and msg_id -1.
	 */
	JSONObject m_json = null;
	String m_msg_url = null;
	boolean m_need_versionup = false;
	int m_msg_id = -1;

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Bundle data = getArguments();
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		try{
			// Bad JSON or a missing key is swallowed; fields parsed before the failure keep their
			// new values and later ones keep their defaults.
			m_json = new JSONObject( data.getString("json_data") );
			m_msg_url = m_json.getString("msg_url");
			m_need_versionup = m_json.getBoolean("need_versionup");
			m_msg_id = m_json.getInt("msg_id");
		}catch(Exception ex)
		{
		}

		boolean bIsJapan = Locale.JAPAN.equals(Locale.getDefault());
		// can_close is the inverse of the forced-update flag, so the close button exists only for
		// optional messages.
		final MsgWindow msg_window = new MsgWindow( getLifecycleActivity(), m_msg_url, !m_need_versionup );
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );     // ﾀｲﾄﾙなし
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  // 全画面
				WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
		dialog.setContentView(msg_window);
		dialog.setCanceledOnTouchOutside(false);
		
		// Looks up the close button by the id 200 that MsgWindow gives it; when no button was
		// built this is null and no click handler is set.
		ImageButton ok = (ImageButton)dialog.findViewById(200);
		if( ok != null ){
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						if( m_need_versionup ){
							getLifecycleActivity().finish();
						}else{
							// The message id is stored before dismissing, so this message counts
							// as already seen from now on.
							APPDATA.set_web_msg_check(getLifecycleActivity(),m_msg_id);
							dialog.dismiss();
							if( APPDATA.get_msg_check(getLifecycleActivity()) ){
								new NewsMsgWindow().show(getLifecycleActivity().getSupportFragmentManager(),"news");
							}
						}
					}catch(Exception ex){
					}
				}
			});			
		}

		// バックキーの処理
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    // Returning true consumes every key event, so back never closes the dialog; on the
		    // back key's release it finishes the activity only for a forced update.
		    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK
		                && event.getAction() == KeyEvent.ACTION_UP) {
		        	// 必須アップデート時のみ終了.
		        	if( m_need_versionup ){
		        		getLifecycleActivity().finish();
		        	}
		        }
		        return true;
		    }
		});
		
	    return dialog;
	}


	/**
	 * Lays out the dialog content at fixed offsets in units scaled by Lib.GetScaleVal: a
	 * 285-square background at (17,10), a 253-square WebView inset 16 inside it at (33,26), and an
	 * optional 50-square close button at (269,-7) that overlaps the frame's top-right corner.
	 */
	public class MsgWindow extends AbsoluteLayout{
	    Bitmap m_bitmap_1,m_bitmap_2;
	    WebView m_webView;
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();

	    public MsgWindow( Context context, String url, boolean can_close )
	    {
	    	super(context);
	    	m_webView = null;

	        int left = Lib.GetScaleVal(17);
	        int top = Lib.GetScaleVal(10);
	        
	        // サイズ根本指定が厄介なのでそのまま表示
	        ImageView body = new ImageView( context );
			body.setImageResource(R.drawable.window_news_bg);
			AbsoluteLayout.LayoutParams bodylay = new AbsoluteLayout.LayoutParams( 
																	Lib.GetScaleVal(285),
																	Lib.GetScaleVal(285),
																	left + Lib.GetScaleVal(0),
																	top + Lib.GetScaleVal(0));
			body.setLayoutParams(bodylay);	            			
			this.addView(body);

	    	m_webView = new WebView(context);
	        m_webView.setWebViewClient(new client());
	    	m_webView.loadUrl(url);
	        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams( Lib.GetScaleVal(253),Lib.GetScaleVal(253),
	        		left+Lib.GetScaleVal(16), top+Lib.GetScaleVal(16) );
	        m_webView.setLayoutParams(lp);
	        addView(m_webView);
	      
	        if( can_close  ){
	        	ImageButton close_btn = new ImageButton(context);
				close_btn.setBackgroundResource(R.xml.btn_window_close);
				close_btn.setFocusable(true);
				close_btn.setId(200);
				AbsoluteLayout.LayoutParams lay = new AbsoluteLayout.LayoutParams( 
																		Lib.GetScaleVal(50),
																		Lib.GetScaleVal(50),										
																		left + Lib.GetScaleVal(252),
																		top + Lib.GetScaleVal(-17));
				close_btn.setLayoutParams(lay);	            			
				addView(close_btn);
	        }
	    }
	}

	/**
	 * Catches link clicks inside the message page so that the store link leaves the WebView.
	 */
	public class client extends WebViewClient {
	    client() {}

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	
	    	// unity:storelink - マーケットへリンクする場合
	    	if( url.contains("unity:storelink") ){
				// URI文字列の生成
				PackageInfo info = null;
				try {
					// Reads this app's own package info to build the store link for it.
					info = getLifecycleActivity().getPackageManager().getPackageInfo(getLifecycleActivity().getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String url1 = "market://details?id=" + info.packageName;
				
				// インテントを作成
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url1));
				
				// アクティビティ開始
				startActivity(intent);
				return true;
			}
	    	
	        // Any other URL gets the default WebViewClient handling.
	        return super.shouldOverrideUrlLoading(view, url);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	    }
	}
	
}
