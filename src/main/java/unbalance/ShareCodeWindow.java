/*
 * Shows a code-entry dialog that fetches shared palm data for a six-character alphanumeric code,
 * then either opens a fresh ShareLanding or re-enables the host's button. onCreateDialog builds a
 * full-screen, untitled Dialog around a MsgWindow and looks up its button (id 20) and close button
 * (id 200) by id. The code button calls sendAPITesouGetUserTesou and handles the reply in its
 * callback. onDismiss then reads m_app.m_current_share_handtes_data_2 to choose what happens next.
 * m_edit is assigned inside the MsgWindow constructor and read by the click handler, so the window
 * must exist before any click.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCodeWindow extends MyDialogFragment{
    
    /**
     * Text field holding the code. It is created by MsgWindow, not by this fragment.
     */
    EditText m_edit   = null;
	int      m_ret = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        
        // 戻るボタンを無効にする
        final Dialog dialog = new Dialog(getLifecycleActivity());
    	
        
        int windowID = R.drawable.news_0001;
        // Only an exact Japanese-language, Japan-region default locale picks news_0024. A plain
        // "ja" locale with no region, or any other locale, keeps news_0001.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
        	windowID = R.drawable.news_0024;
      	} else {
      		windowID = R.drawable.news_0001;
      	}
        
        final MsgWindow msgwindow = new MsgWindow(getLifecycleActivity(), windowID, true);
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(msgwindow);
        dialog.setCanceledOnTouchOutside(false);
        

        // Id 200 is the close button added last in the MsgWindow constructor.
        ImageButton close = (ImageButton)dialog.findViewById(200);
        close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		       dialog.dismiss();
			}
        });

        
        // Id 20 is the button made with Lib.CreateButton in MsgWindow.
        final UIButton codeBtn = (UIButton) dialog.findViewById(20);

        codeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            // Disabled so the request cannot be sent twice. It is re-enabled here on a short
	            // code, after the "no data" alert is acknowledged and after a failed request.
	            codeBtn.setEnabled(false);
				String text = m_edit.getText().toString();
	            // The filters allow only letters and digits, so the trimmed length equals the raw
	            // length. For example, "ab12" (4 chars) returns here, while "AB12cd" is sent.
	            if( text.trim().length() != 6 ){
		            codeBtn.setEnabled(true);
	            	return;
	            }
	            
				// Obtain the FirebaseAnalytics instance.
	            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_share_code");
	    		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	        	// The request carries the stored share uid from APPDATA and the typed code; the
	        	// callback receives the HTTP-like status and body.
	        	m_app.m_tesou_app.sendAPITesouGetUserTesou(getLifecycleActivity(), 
	        			APPDATA.get_share_data_to_uid(getLifecycleActivity()), 
	        			text, 
	    	    		new WebAPITesouTask.Callback(){
	    					@Override
	    					public void onFinished(WebAPITesouTask task, String msg, int status){
	    						// Any other status leaves the dialog open and enables the button again.
	    						if( status == 200 ){
	    							String str;
	    							try {
	    								JSONObject json = new JSONObject(msg);
	    								// The outer reply wraps an encrypted "data" field. It is
	    								// decrypted by APPDATA.getAESDecrypt, and the result is
	    								// parsed again as JSON.
	    								msg = json.getString("data");
	    								str = APPDATA.getAESDecrypt(msg);
	    								Lib.TRACE("DECRYPT = "+str);
	    								
	    								json = new JSONObject(str);
	    								// A "ret" of -1 means no entry for this code. The dialog
	    								// stays open, and the button comes back only after OK is
	    								// tapped.
	    								if( json.getInt("ret")==-1 ){
		    				   				// 組み込み終了					
    						    			AlertDialog.Builder alert;
    						    			alert = new AlertDialog.Builder(getLifecycleActivity());
    						    			alert.setTitle(R.string.app_name);
    			    						alert.setMessage("データがありません。");
    						    			alert.setPositiveButton(R.string.OK,
    						                         new DialogInterface.OnClickListener() {
    						                             public void onClick(DialogInterface dialog, int whichButton){
    						    				            codeBtn.setEnabled(true);
    						                             }
    						                         }
    						    			);
    						    			alert.create().show();
    						    		    return;
	    								}

		                    			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());
										Bundle bundle = new Bundle();
										bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "6_share");
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btn_share_code_complete");
										mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	    								// Setting this field is what makes onDismiss launch
	    								// ShareLanding instead of re-enabling the host button.
	    								m_app.m_current_share_handtes_data_2 = new HandTesData();
	    								m_app.m_current_share_handtes_data_2.SetShareJSONData(
	    										new String(Base64.decode(json.getString("data"),Base64.DEFAULT)),
	    										json.getString("name"),
	    										json.getString("gameid"),
	    										json.getInt("color"),
	    										json.getBoolean("sample")
	    									);

	    							} catch (JSONException e) {
	    								// A parse error is only logged. The dialog still closes,
	    								// and onDismiss then acts on whatever value the share data
	    								// field already holds.
	    								e.printStackTrace();
	    							}
	    							dialog.dismiss();
	    						} else {
	    							codeBtn.setEnabled(true);
	    						}
	    					}
				});
            }
        });
            

        dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_BACK &&
				 	event.getAction() == KeyEvent.ACTION_UP) {
				}
				// Consumes BACK on both down and up, so the dialog cannot be closed by keys; other
				// keys go on to the code field.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
        	
        });
        return dialog;
    }
	    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Runs on every dismissal: close button, successful load, or a JSON error.
    	Lib.TRACE("閉じる");
    	if( m_app.m_current_share_handtes_data_2 == null ){
        	((ShareLanding)getLifecycleActivity()).EnableButton();
        	return;
    	}
    	
    	// シェアランディングの起動
    	Intent intent = new Intent(getLifecycleActivity(), ShareLanding.class);
    	// The share data was loaded, so a new ShareLanding is started and the current one finished
    	// so it can read that data.
    	startActivity(intent);
        getLifecycleActivity().finish();
    }
    
    
    
    
    /**
     * Builds the dialog's fixed-position layout: a background, an overlay image, the code field,
     * the send button and a close button. Every coordinate is relative to an (nx, ny) origin and
     * passes through Lib.GetScaleVal. Its TextWatcher methods do nothing.
     */
    public class MsgWindow extends AbsoluteLayout implements TextWatcher{
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap m_bitmap_1;
        Bitmap m_bitmap_2;
        
        class MyFilter implements InputFilter{
            // InputFilterのメソッド、フィルターをかけるメソッド    
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {     
                // Rejects the whole inserted chunk if any character is not a letter or digit.
                // Pasting "ab-12" inserts nothing. A deletion passes an empty source, which fails
                // the regex; returning "" then leaves the deletion unchanged.
                if ( !source.toString().matches( "^[a-zA-Z0-9]+$" ) ){
                    return "";    // 不一致の場合、空文字を返す
                }   
                return source;    // 一致の場合、そのまま返す
            }     
        }

    	/**
    	 * MyFilter runs first, then LengthFilter caps the field at 6 characters, matching the
    	 * length check in the click handler.
    	 */
    	private InputFilter[] filters = new InputFilter[] {
    		new MyFilter(),
    		new InputFilter.LengthFilter(6)
    	};
    	    
    	
        public MsgWindow(Context context, int resID, boolean flag){
        	super(context);
        	
        	// Shared origin offsets. The 284×284 panel starts at (18, 10) in unscaled units.
        	int nx = Lib.GetScaleVal(18);
        	int ny = Lib.GetScaleVal(10);
        	
            ImageView bg = new ImageView(context);
        	bg.setImageResource(R.drawable.window_tips_bg);
	        bg.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(284), 
	        		Lib.GetScaleVal(284), nx+Lib.GetScaleVal(0), ny+Lib.GetScaleVal(0)));
        	addView(bg);
        	
        	
            UIImageView liner = new UIImageView(context);
        	liner.setImageResource(R.drawable.shere_code);
	        liner.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(284), 
	        		Lib.GetScaleVal(284), nx+Lib.GetScaleVal(0), ny+Lib.GetScaleVal(0)));
	        addView(liner);
        	

	        m_edit = new EditText(context); 
	        m_edit.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(200), 
	        		Lib.GetScaleVal(44), nx+Lib.GetScaleVal(42), ny+Lib.GetScaleVal(142)));
	        m_edit.setInputType(InputType.TYPE_CLASS_TEXT);
	        m_edit.setSingleLine();
	        m_edit.setEllipsize(TextUtils.TruncateAt.END );
	        m_edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
	        
	        m_edit.setBackgroundColor(Color.WHITE);
	        m_edit.setTextColor(Color.BLACK);
	        m_edit.setFilters(filters);
	        m_edit.setGravity(Gravity.CENTER);
	        m_edit.addTextChangedListener(this);
	        
	        // Returning false leaves each touch to EditText's normal handling, so focus and the
	        // keyboard still work.
	        m_edit.setOnTouchListener( new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
	        addView(m_edit);
	        
	        
          	UIButton btn = Lib.CreateButton(
        			context,
        			R.drawable.btn_shere_code,R.drawable.btn_shere_code_on,R.drawable.btn_shere_code);
        	btn.setId(20);
        	btn.frame(nx + Lib.GetScaleVal(57),
        				ny + Lib.GetScaleVal(205),
        				Lib.GetScaleVal(169),
        				Lib.GetScaleVal(47));
        	addView(btn);
            
            ImageButton closebtn = new ImageButton(context);
            closebtn.setBackgroundResource(R.xml.btn_window_close);
            closebtn.setFocusable(true);
            closebtn.setId(200);
            closebtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(50), Lib.GetScaleVal(50),
            		nx + Lib.GetScaleVal(252),ny + Lib.GetScaleVal(-17)));
            addView(closebtn);            
        }

	    @Override
	    public void afterTextChanged(Editable s) {
	    	// エディットボックスの文字が変更された後に呼ばれる
	    	
	    }
	
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	// エディットボックスの文字が変更される前に呼ばれる
	    	
	    }
	
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// エディットボックスの文字が変更された時に呼ばれる
	    }
    }
}
