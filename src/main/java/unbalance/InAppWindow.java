/*
 * Builds the content of a license dialog as an absolute layout whose child positions and sizes are
 * given in base units and scaled to the screen through Lib.GetScaleVal. A framed background fills
 * the panel, a close button sits at its top right, and a banner picked from the app's license
 * number runs below it. A web view fills the lower area and loads a license page whose query
 * carries that number and a bonus value. Closing dismisses the passed dialog and removes it from
 * the activity under the given id.
 */
package unbalance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.unbalance.tesou.R;

public class InAppWindow extends AbsoluteLayout {
	
	APPDATA m_app = null;

	public int GetScaleVal(int size) {
		
		return Lib.GetScaleVal(size);
	}	
	
	
	
	public InAppWindow(final Context context,APPDATA app,int bonus,WebViewClient webViewClient,final Dialog dialog,final int id) {
		super(context);
		
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.menu_box_v2);	
        image.setScaleType(ImageView.ScaleType.FIT_XY);
		// AbsoluteLayout params take width, height, x and y in that order, so the frame is 320 by
		// 436 units at the origin.
		image.setLayoutParams(new LayoutParams(Lib.GetScaleVal(320),Lib.GetScaleVal(436),Lib.GetScaleVal(0),Lib.GetScaleVal(0))); 
		this.addView(image);
				
        ImageButton closeBtn = new ImageButton(context);
        closeBtn.setBackgroundResource(R.xml.btn_window_close);	
        closeBtn.setFocusable(true);
		closeBtn.setId(200);
		// A 50-unit square at x 270 puts the button's right edge at 320, flush with the frame.
		closeBtn.setLayoutParams(new LayoutParams(Lib.GetScaleVal(50),Lib.GetScaleVal(50),Lib.GetScaleVal(270),Lib.GetScaleVal(0))); 

		
        closeBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				Lib.TRACE("CLOSE BTN");
 				// Dismissing alone leaves the dialog managed by the activity; removeDialog drops
 				// it for this id, so the next showDialog with that id builds a fresh one.
 				dialog.dismiss();
 				((Activity) context).removeDialog(id);
 			}
         });  
        
		this.addView(closeBtn);
		
        // License number 1 shows the upgrade banner; 0 and any other value show the buy banner.
        if( app.m_LicenseNo == 0 ){
			UIImageView img = new UIImageView(context,R.drawable.license_sub_buy);
			img.frame(GetScaleVal(0),GetScaleVal(36),GetScaleVal(320),GetScaleVal(47));
			this.addView(img);
        }else if( app.m_LicenseNo == 1 ){
			UIImageView img = new UIImageView(context,R.drawable.license_sub_upgrade);
			img.frame(GetScaleVal(0),GetScaleVal(36),GetScaleVal(320),GetScaleVal(47));
			this.addView(img);
        }else{
			UIImageView img = new UIImageView(context,R.drawable.license_sub_buy);		
			img.frame(GetScaleVal(0),GetScaleVal(36),GetScaleVal(320),GetScaleVal(47));
			this.addView(img);
        }
        
        
        
      
    	
 		WebView webView = new WebView(context);
 		
 		webView.setLayoutParams(new LayoutParams(Lib.GetScaleVal(241),Lib.GetScaleVal(329),Lib.GetScaleVal(39),GetScaleVal(73))); 
		webView.setVerticalScrollbarOverlay(false);
		// Navigation and page events go to the client supplied by the caller.
		webView.setWebViewClient(webViewClient);
		
		
		webView.setVerticalScrollbarOverlay(true) ;
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY) ;
		webView.setScrollbarFadingEnabled(false) ;
		webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings() ;
        webSettings.setJavaScriptEnabled(true) ;
		this.addView(webView);
				
		// The license number goes in status and the bonus in req, e.g. number 1 and bonus 0 give
		// status=1&req=0.
		String url = "https://sp.license.example/thetesou/tesou_license_android/?status="+app.m_LicenseNo+"&req="+bonus;
		Lib.TRACE("CONNECT URK = "+url);
        webView.loadUrl(url);        
	}
	
}
