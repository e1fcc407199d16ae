/*
 * Builds a result screen from two kinds of asset HTML: a page template and a per-section template,
 * filled with texts from a ShindanText_10_100 and the result data, and shown in a WebView with an
 * image view, a top bar of buttons and, for license 0, an ad frame. Links clicked in the page go
 * to the inner client, which opens other activities or dialogs by matching words in the URL. An
 * "sns" link uploads the local data file, caches the encrypted reply, then fetches shared data and
 * opens ShareLanding. State is shared through the APPDATA application object. In onCreate, getHTML
 * must run before the title and ranking code, because it is what sets m_shindan_text.
 */
package unbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.regex.Matcher;

import jp.co.unbalance.tesou.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on InAppActivity; updateUi restarts it with the same extras whenever the license
 * number differs from the one seen at creation.
 */
public class ShareResult extends InAppActivity {
	public AlertDialog.Builder alertDialogBuilder = null;
	AbsoluteLayout main_layout = null;
	FrameLayout frameLayout = null;
	/**
	 * Application object, cached in onCreate before super.onCreate runs and read by almost every
	 * method here.
	 */
	APPDATA m_app = null;
	/**
	 * Decoded from slot 0 in the two-person case; both bitmaps are recycled and cleared in
	 * onDestroy.
	 */
	public Bitmap m_image;
	public Bitmap m_image_2;
	/**
	 * Read from the intent extra "mode" (default 0); only 0 and 2 build the page, and the back key
	 * also branches on it.
	 */
	public int m_mode;
	public int m_ShindanType;
	public String m_path;
	String m_TesouType_;
	/**
	 * When true, Japanese templates and base URL are used even if the locale is not ja_JP.
	 */
	boolean m_is_JPText = false;
	/**
	 * Assigned by getHTML; onCreate reads it afterwards for the title and the ranking score.
	 */
	ShindanText m_shindan_text = null;
	/**
	 * Slot names; when both stay null, getHTML swaps the named heading for a fixed one.
	 */
	String m_TesouName_1;
	String m_TesouName_2;
	/**
	 * Two slots, index 0 and 1; onCreate fills them only in the two-person branch, and only for
	 * slots that hold saved data.
	 */
	ResultData[] m_resultdata;
	/**
	 * License number captured at creation, compared in updateUi to decide whether to rebuild.
	 */
	int m_Save_License = 0;
	/**
	 * Intent extra "kikite", -1 when absent; -1 skips the version check and the kikite/hand/last
	 * extras in the client.
	 */
	int m_kikite;

	/**
	 * Link router for the WebView. Matching uses contains() in a fixed order, so the first word
	 * found wins: a URL holding both "menu" and "ad" takes the menu branch. As the upload
	 * callback, it also receives the server reply in onFinished.
	 */
	public class client extends WebViewClient implements WebAPITesouTask.Callback  {
		client() {
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With no cached share data, the upload goes with a null uid; otherwise it carries the
			// cached uid, and only when the file changed since the last save.
			if( url.contains("sns") ){
				if(APPDATA.get_share_data(ShareResult.this) == null){
					HandTesData hand_data = HandTesData.LoadData(ShareResult.this.getFilesDir() + "/mytesou.hand");
					m_app.m_tesou_app.sendMyTesouData(ShareResult.this, hand_data, null, hand_data.m_user_dat.getName(), this);
				} else {
					HandTesData hand_data = HandTesData.LoadData(ShareResult.this.getFilesDir() + "/mytesou.hand");
					long save_time = APPDATA.get_save_share_data_time(ShareResult.this);
					// Example: saved time 1000 and file m_lastModfy 1500 upload again; equal
					// values skip the upload and go straight to goShareLanding.
					if( save_time < hand_data.m_lastModfy) {
						m_app.m_tesou_app.sendMyTesouData(ShareResult.this, hand_data, APPDATA.get_share_data_to_uid(ShareResult.this), hand_data.m_user_dat.getName(), this);
					} else {
						goShareLanding();
					}
				}
			} else if(url.contains("ranking")) {
				Intent intent = new Intent(ShareResult.this, Ranking.class);
				startActivity(intent);
			} else if(url.contains("menu")) {
				m_app.m_inter_request = true;
				// Locale.equals needs an exact match, so only ja_JP opens SelectMenu; plain "ja"
				// or ja with any other country opens SelectMenuOne.
				if (Locale.JAPAN.equals(Locale.getDefault())) {
						Intent intent = new Intent(ShareResult.this, SelectMenu.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ShareResult.this, SelectMenuOne.class);
						startActivity(intent);
					}
				finish();
			} else if(url.contains("ad")) {
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					Uri uri = Uri.parse("https://app-list.example/sp/app/listF/?lang=ja&from=tesouF");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
	         	}else{
	         		Uri uri = Uri.parse("https://app-list.example/sp/app/listF/?lang=en&from=tesouF");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
	         	}
			} else if(url.contains("fullver")) {
	         	// Id 0 is built by onCreateDialog below as the full-version window.
	         	showDialog(0);
			} else if(url.contains("license")) {
	         	// Id 8989 has no case in this class, so it reaches the superclass through the
	         	// default branch of onCreateDialog.
	         	showDialog(8989);
			} else if(url.contains("kikite")) {
				// Only menu 28 with a known kikite checks the data version. The right-side JSON is
				// checked when m_kikite and GetKikite() are both 0 or both non-zero; otherwise the
				// left side is. A version below 300 shows dialog 202 (right) or 201 (left) and
				// stops the navigation by returning true.
				if(m_app.m_current_menu_data.getShindanNo() == 28 && m_kikite != -1) {
					if(m_kikite == 0) {
						if( m_app.m_current_handtes_data.GetKikite() == 0){
							try {
								TesData tesdata = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getRightTesouJSON(), true);
								if(tesdata.m_version < 300) {
									showDialog(202);
									return true;
								}
							}catch (Exception e){
								// A parse failure only prints, and control falls through to open
								// DispTesou anyway.
								e.printStackTrace();
							}
						} else {
							try {
								TesData tesdata = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getLeftTesouJSON(), false);
								if(tesdata.m_version < 300) {
									showDialog(201);
									return true;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					} else {
						if( m_app.m_current_handtes_data.GetKikite() == 0){
							try {
								TesData tesdata = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getLeftTesouJSON(), false);
								if(tesdata.m_version < 300) {
									showDialog(201);
									return true;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						} else {
							try {
								TesData tesdata = TesData.LoadTesouTesDataFromJSON(m_app.m_current_handtes_data.getRightTesouJSON(), true);
								if(tesdata.m_version < 300) {
									showDialog(202);
									return true;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
				// Hand 2 pairs with the cases whose right-side data was checked above, and hand 1
				// with the left. The kikite extra is flipped: 0 becomes 1, anything else becomes
				// 0.
				Intent intent = new Intent(ShareResult.this, DispTesou.class);
				intent.putExtra("mode", 1 );
				if(m_kikite != -1) {
					if(m_kikite == 0){
						intent.putExtra("kikite", 1);
						if( m_app.m_current_handtes_data.GetKikite() == 0){
							intent.putExtra("hand", 2);
						} else {
							intent.putExtra("hand", 1);
						}
					} else {
						intent.putExtra("kikite", 0);
						if( m_app.m_current_handtes_data.GetKikite() == 0){
							intent.putExtra("hand", 1);
						} else {
							intent.putExtra("hand", 2);
						}
					}
					intent.putExtra("last", 1);
				}
				// The hand path is passed on from this activity's own launch intent.
				intent.putExtra("handpath", ShareResult.this.getIntent().getStringExtra("handpath"));
				startActivity(intent);
	         	finish();
			} else {
	         	// Any other URL gets the default WebViewClient decision, which lets the WebView
	         	// load it.
	         	return super.shouldOverrideUrlLoading(view, url);
	         	}
	         return true;
	         }

	public void onPageFinished(WebView view, String url) {
	         }

		/**
		 * Fetches the data for the cached uid. On 200 with ret -1, it deletes the cached share
		 * data and shows a message. Any other ret stores the counts, builds the shared hand data,
		 * clears the second slot, selects menu 33 and opens ShareLanding. A JSON error only
		 * prints, with no dialog.
		 */
		void goShareLanding(){
			m_app.m_tesou_app.sendAPITesouGetMYTesou(ShareResult.this, APPDATA.get_share_data_to_uid(ShareResult.this), new WebAPITesouTask.Callback() {
				@Override
				public void onFinished(WebAPITesouTask sender, String result, int response_code) {
					if( response_code == -1 ) {
						{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
							dlgBld.setMessage(R.string.ServerError);
							dlgBld.setNeutralButton("OK", null);
							AlertDialog dlg = dlgBld.create();
							dlg.show();
						}
						return;
					} else if(response_code == 200) {
						JSONObject resp_obj = null;
						try {
							resp_obj = new JSONObject(result);

							String enc_data_str = resp_obj.getString("data");
							String decrypt_json_str = APPDATA.getAESDecrypt(enc_data_str);
							Lib.TRACE("DECRYPT = " + decrypt_json_str);
							JSONObject json_obj = new JSONObject(decrypt_json_str);

							if(json_obj.getInt("ret") == -1) {
								APPDATA.delete_share_data(ShareResult.this);
								{
									AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
									dlgBld.setMessage("データがありません。");
									dlgBld.setNeutralButton("OK", null);
									AlertDialog dlg = dlgBld.create();
									dlg.show();
								}
								return;
							}
							m_app.m_new_count = json_obj.getInt("new_count");
							m_app.m_history_count = json_obj.getInt("history_count");
							m_app.m_current_share_handtes_data = new HandTesData();
							// The payload is Base64-decoded, then turned into a String with the
							// platform default charset, which is UTF-8 on Android.
							m_app.m_current_share_handtes_data.SetShareJSONData(new String(Base64.decode(json_obj.getString("data"), Base64.DEFAULT)),
									json_obj.getString("name"), json_obj.getString("gameid"), json_obj.getInt("color"), json_obj.getBoolean("sample"));
							m_app.m_current_share_handtes_data_2 = null;
							m_app.m_current_menu_data = m_app.getMenuData(33);

							Intent intent = new Intent(ShareResult.this, ShareLanding.class);
							startActivity(intent);
							// Finishing here keeps back from returning to this result.
							ShareResult.this.finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if( response_code == 403){
						{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
							dlgBld.setMessage(R.string.ServerMente);
							dlgBld.setNeutralButton("OK", null);
							AlertDialog dlg = dlgBld.create();
							dlg.show();
						}
					} else {
						{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
							dlgBld.setMessage(R.string.ServerError);
							dlgBld.setNeutralButton("OK", null);
							AlertDialog dlg = dlgBld.create();
							dlg.show();
						}
					}
				}
			});
		}

		@Override
		public void onFinished(WebAPITesouTask sender, String result, int response_code) {
			Lib.TRACE("onFinished " + response_code + " " + result);
			if( response_code == -1 ) {
				{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
					dlgBld.setMessage(R.string.ServerError);
					dlgBld.setNeutralButton("OK", null);
					AlertDialog dlg = dlgBld.create();
					dlg.show();
				}
				return;
			} else if(response_code == 200) {
				JSONObject resp_obj = null;
				try {
					resp_obj = new JSONObject(result);

					String enc_data_str = resp_obj.getString("data");
					String decrypt_json_str = APPDATA.getAESDecrypt(enc_data_str);
					Lib.TRACE("DECRYPT = " + decrypt_json_str);
					JSONObject json_obj = new JSONObject(decrypt_json_str);

					if(json_obj.getInt("ret") == 1) {
						HandTesData current_handtes_data = HandTesData.LoadData(ShareResult.this.getFilesDir() + "/mytesou.hand");
						// The time saved is the file's m_lastModfy rather than the clock, so the
						// check in the sns branch stays equal until the file is modified.
						APPDATA.save_share_data(ShareResult.this, enc_data_str, current_handtes_data.m_lastModfy);
					}else if(json_obj.getInt("ret") == 2) {
						HandTesData current_handtes_data = HandTesData.LoadData(ShareResult.this.getFilesDir() + "/mytesou.hand");
						APPDATA.save_share_data(ShareResult.this, enc_data_str, current_handtes_data.m_lastModfy);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
						dlgBld.setMessage("プロトコルエラーが発生しました。 err = " );
						dlgBld.setNeutralButton("OK", null);
						AlertDialog dlg = dlgBld.create();
						dlg.show();
					}
					return;
				}

				goShareLanding();
			} else if( response_code == 403){
				{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
					dlgBld.setMessage(R.string.ServerMente);
					dlgBld.setNeutralButton("OK", null);
					AlertDialog dlg = dlgBld.create();
					dlg.show();
				}
			} else {
				{AlertDialog.Builder dlgBld = new AlertDialog.Builder(ShareResult.this);
					dlgBld.setMessage(R.string.ServerError);
					dlgBld.setNeutralButton("OK", null);
					AlertDialog dlg = dlgBld.create();
					dlg.show();
				}
			}
		}
	}

	/**
	 * Turns only CRLF pairs into <br>: "A\r\nB" gives "A<br>B", while a lone \n is left as it is.
	 */
	public String getBRConvert(String type){
		Lib.Trace("getBRConvert = " + type);
		return type.replaceAll("\r\n", "<br>");
	}

	public void NextChangeCameraTesou(int right){

		// right 0 gives register mode 1, and 1 gives mode 2; the value is stored on the
		// application and also sent as an extra.
		int mode = right + 1;
		((APPDATA) getApplication()).m_registmode = mode;
		((APPDATA) getApplication()).m_result = true;
		Intent intent = new Intent(this, TesouCamera.class);
		intent.putExtra("regist_mode", mode);
		intent.putExtra("result", true);
		intent.putExtra("last", 1);
		startActivity(intent);
		// The activity finishes, so the camera screen replaces this result.
		finish();
	}

	/**
	 * Full-screen transparent dialog that cannot be cancelled by an outside tap. The layout must
	 * contain views with ids 200 and 300, because findViewById returns null otherwise and the
	 * listener calls would throw.
	 */
	public Dialog VersioncheckLeftTesouDialog() {
		Dialog dialog = new Dialog(this);

		ReplaceTesouMsgWindow layout = new ReplaceTesouMsgWindow(this, R.drawable.replace_0001, true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		ImageButton closeBtn = (ImageButton) dialog.findViewById(200);
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageButton retakeBtn = (ImageButton) dialog.findViewById(300);
		retakeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Retake starts the camera flow for side 0, which finishes this activity before
				// the dialog is dismissed.
				NextChangeCameraTesou(0);
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

			}
		});
		return dialog;
	}


	/**
	 * Same as VersioncheckLeftTesouDialog, except that retake uses side 1.
	 */
	public Dialog VersioncheckRightTesouDialog() {
		Dialog dialog = new Dialog(this);

		ReplaceTesouMsgWindow layout = new ReplaceTesouMsgWindow(this, R.drawable.replace_0001, true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		ImageButton closeBtn = (ImageButton) dialog.findViewById(200);
		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageButton retakeBtn = (ImageButton) dialog.findViewById(300);
		retakeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NextChangeCameraTesou(1);
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

			}
		});
		return dialog;
	}



	/**
	 * Despite the name, it lays a black view over main_layout and fades it from opaque to clear
	 * over 1200 ms, revealing the content underneath. main_layout must already exist.
	 */
	public void StartFadeIn() {

		final View view = new View(this);
		final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(1200);

		anim.setAnimationListener(new AnimationListener() {
		      public void onAnimationStart(Animation animation) {
		      }

		      public void onAnimationRepeat(Animation animation) {
		      }

		      public void onAnimationEnd(Animation animation) {
		    	  animation.reset();
		            // The removal is posted so it runs on a later turn of the message loop,
		            // outside the animation callback.
		            main_layout.post(new Runnable() {
		               public void run() {
		            	   main_layout.removeView(view);
		               }
		            });
		      }
		});
		view.setBackgroundColor(Color.BLACK);
		view.setAnimation(anim);
		main_layout.addView(view);
		view.startAnimation(anim);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_app = ((APPDATA) getApplication());
		// These are set before super.onCreate so they are in place when the superclass's onCreate
		// runs.
		m_use_full_screen = false;
		m_Save_License = m_app.m_LicenseNo;
		request_license = 1;
		super.onCreate(savedInstanceState);
		m_mode = getIntent().getIntExtra("mode", 0);
		m_kikite = getIntent().getIntExtra("kikite", -1);
		Lib.Trace("Result onCreate() m_mode = " + m_mode );

		// Flag 0 maps to false and any other value to true.
		if( m_app.m_other_flag == 0 ) {
			m_app.m_other_tesou = false;
		} else {
			m_app.m_other_tesou = true;
		}
		m_app.m_reward = false;

		main_layout = new AbsoluteLayout(this);
		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		AbsoluteLayout bar_layout = new AbsoluteLayout(this);
		AbsoluteLayout menu_layout = new AbsoluteLayout(this);
		main_layout.addView(new bg2_view(this));

		ImageView img = new ImageView(this);
        img.setImageResource(R.drawable.bar);
        AbsoluteLayout.LayoutParams ap = new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(0));
        img.setLayoutParams(ap);
        bar_layout.addView(img);

		main_layout.addView(bar_layout);

		int offset = (m_app.m_Display_Height - Lib.GetScaleVal(480)) / 2;
		// With license 0, menu_layout is 50 scaled units shorter (94 instead of 44 subtracted),
		// leaving the bottom free for the ad frame.
		if( m_app.m_LicenseNo == 0){
			main_layout.addView(menu_layout, new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), m_app.m_Display_Height-Lib.GetScaleVal(94), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
		} else {
			main_layout.addView(menu_layout, new AbsoluteLayout.LayoutParams(Lib.GetScaleVal(320), m_app.m_Display_Height-Lib.GetScaleVal(44), Lib.GetScaleVal(0), Lib.GetScaleVal(44)));
		}
		m_resultdata = new ResultData[2];

		// Other modes get only the background, the bar image and the empty frame.
		if(m_mode == 0 || m_mode == 2){
			m_is_JPText = m_app.m_current_menu_data.isJPText(this);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 1;
			if(m_app.m_current_menu_data.isAisyouShindan()){
				// One analytics select-content event is logged per two-person result shown.
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "5_compatibility");
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, m_app.m_current_menu_data.getShindanItem(this, m_app.m_LicenseNo));
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				// Slot 0 takes color and sample from the first shared hand data, and slot 1 from
				// the second; a slot without saved data leaves its entry, image and name null.
				if(m_app.m_SlotData[0].isSaveData()){
					m_resultdata[0] = m_app.m_SlotData[0].LoadDataShare(0, m_app.m_current_share_handtes_data.getColor(), m_app.m_current_share_handtes_data.getSample());
					m_image = BitmapFactory.decodeByteArray(m_resultdata[0].ImageData, 0, m_resultdata[0].ImageData.length, opt);
					m_TesouName_1 = m_resultdata[0].TesouName;
				}
				if(m_app.m_SlotData[1].isSaveData()){
					m_resultdata[1] = m_app.m_SlotData[1].LoadDataShare(0, m_app.m_current_share_handtes_data_2.getColor(), m_app.m_current_share_handtes_data_2.getSample());
					m_image_2 = BitmapFactory.decodeByteArray(m_resultdata[1].ImageData, 0, m_resultdata[1].ImageData.length, opt);
					m_TesouName_2 = m_resultdata[1].TesouName;
				}
			}

			WebView html_disp = new WebView(this);

			// License 0 again trims 50 scaled units. For example, with a display height of 800 and
			// a scale of 1, the height is 575 instead of 625, at top 106.
			if(m_app.m_LicenseNo == 0){
				//スクロール
				html_disp.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(270),
						m_app.m_Display_Height - Lib.GetScaleVal(175) - Lib.GetScaleVal(50),
						Lib.GetScaleVal(25),
						Lib.GetScaleVal(106)
				));
			}else{
				//スクロール
				html_disp.setLayoutParams(new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(270),
						m_app.m_Display_Height - Lib.GetScaleVal(175),
						Lib.GetScaleVal(25),
						Lib.GetScaleVal(106)
				));
			}
			// The base URL sets the asset folder that the page's relative image paths resolve
			// against. getHTML runs inside this call, so m_shindan_text is set from here on.
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				html_disp.loadDataWithBaseURL("file:///android_asset/html_ja/",
						getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			} else if (m_is_JPText) {
				html_disp.loadDataWithBaseURL("file:///android_asset/html_ja/",
						getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			} else {
				html_disp.loadDataWithBaseURL("file:///android_asset/html_en/",
						getHTML(m_app.m_current_menu_data.getShindanNo()), "text/html", "utf-8", null);
			}
			html_disp.setVerticalScrollbarOverlay(false);
			// Every link clicked in the page goes through client.shouldOverrideUrlLoading.
			html_disp.setWebViewClient(new client());
			// The later call wins, so the vertical scrollbar ends up as an overlay.
			html_disp.setVerticalScrollbarOverlay(true);
			html_disp.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			html_disp.setScrollbarFadingEnabled(false);
			html_disp.setHorizontalScrollBarEnabled(false);	//横スクロールバーを表示しない

			html_disp.getSettings().setJavaScriptEnabled(true);//Javascriptの有効化

			if(m_app.m_current_menu_data.isAisyouShindan()){
				menu_layout.addView(new Result_View(this, true, m_app.m_current_menu_data.getShindanNo(), m_image, m_image_2, -1));
				menu_layout.addView(html_disp);
				// Ranking is written only for non-sample partner data. It is cleared first, then
				// one entry is stored with the second person's name and type. The score text must
				// parse as an integer, for example "85" becomes 85, or parseInt throws.
				if(!m_app.m_current_share_handtes_data_2.getSample()){
					Ranking.ranking_clear(this);
					int score = Integer.parseInt(m_shindan_text.getScoreText(m_resultdata[0].TesouType, m_resultdata[1].TesouType, 0));
					Ranking.set_ranking_db(this, m_app.m_current_share_handtes_data_2.getGameID(), m_resultdata[1].TesouName, score, m_resultdata[1].TesouType);
				}
			} else {
				menu_layout.addView(new Result_View(this, false, m_app.m_current_menu_data.getShindanNo(), m_image, null, m_kikite));
				menu_layout.addView(html_disp);
			}

			// Menus 6, 7 and 28 get no title text.
			if( m_app.m_current_menu_data.getShindanNo() != 6 &&
				m_app.m_current_menu_data.getShindanNo() != 7 &&
				m_app.m_current_menu_data.getShindanNo() != 28 ) {
				TextView tv = new TextView(this);
				if(!m_app.m_current_menu_data.isAisyouShindan()){
					// A title of 10 characters or fewer is drawn at 20dip at y 52, and a longer
					// one at 16dip at y 50. The x is 20 for single results and 0 for two-person
					// ones.
					if(m_shindan_text.getTitle().length() <= 10){
						tv.setLayoutParams( new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(20), Lib.GetScaleVal(52)));
					}else{
						tv.setLayoutParams( new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(20), Lib.GetScaleVal(50)));
					}
				}else{
					if(m_shindan_text.getTitle().length() <= 10){
						tv.setLayoutParams( new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(0), Lib.GetScaleVal(52)));
					}else{
						tv.setLayoutParams( new AbsoluteLayout.LayoutParams(
								Lib.GetScaleVal(212), Lib.GetScaleVal(39), Lib.GetScaleVal(0), Lib.GetScaleVal(50)));
					}
				}
				if(m_shindan_text.getTitle().length() <= 10){
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
				}else{
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
				}
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setGravity(Gravity.CENTER);
				tv.setText(m_shindan_text.getTitle());
				tv.setTextColor(Color.WHITE);
				menu_layout.addView( tv );
			}
			ImageButton btn_title;
			btn_title = new ImageButton(this);
			btn_title.setBackgroundResource(R.xml.bar_btn_title);
			btn_title.setFocusable(true);
            //この設定で係数を自動で掛けてくれます
			btn_title.setLayoutParams( new AbsoluteLayout.LayoutParams(
					Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(18), Lib.GetScaleVal(4)));
			bar_layout.addView( btn_title );
			btn_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Context context = v.getContext();
					//アラートダイアログの表示
					alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setMessage(v.getResources().getString(R.string.Do_you_return_to_the_top_menu));
					// Yes closes only this activity; No has an empty handler and the dialog just
					// closes.
					alertDialogBuilder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
					    	ShareResult.this.finish();
							}
						});
					alertDialogBuilder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							}
						});
					alertDialogBuilder.create().show();
					}
				});
			// The menu button sits at x 142 without tweet and at x 101 with it, or at x 144 for
			// two-person results. Only the two-person button sets m_inter_request to true.
			if(!m_app.m_current_menu_data.isAisyouShindan()){
				ImageButton btn_menu = new ImageButton(this);
				btn_menu.setBackgroundResource(R.xml.bar_btn_menu);
				btn_menu.setFocusable(true);
				if( !m_app.m_current_menu_data.isTweet(this)) {
					btn_menu.setLayoutParams( new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(142), Lib.GetScaleVal(4)));
					bar_layout.addView( btn_menu );
					btn_menu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
					    	m_app.m_inter_request = false;
					       	if (Locale.JAPAN.equals(Locale.getDefault())) {
					    		Intent intent = new Intent(ShareResult.this, SelectMenu.class);
					    		startActivity(intent);
					       	} else {
					    		Intent intent = new Intent(ShareResult.this, SelectMenuOne.class);
					    		startActivity(intent);
					       	}
					    	ShareResult.this.finish();
							}
						}
					);
				} else {
					btn_menu.setLayoutParams( new AbsoluteLayout.LayoutParams(
							Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(101), Lib.GetScaleVal(4)));
					bar_layout.addView( btn_menu );
					btn_menu.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
					    	m_app.m_inter_request = false;
					       	if (Locale.JAPAN.equals(Locale.getDefault())) {
					    		Intent intent = new Intent(ShareResult.this, SelectMenu.class);
					    		startActivity(intent);
					       	} else {
					    		Intent intent = new Intent(ShareResult.this, SelectMenuOne.class);
					    		startActivity(intent);
					       	}
					    	ShareResult.this.finish();
							}
						}
					);
				}
			} else {
				ImageButton btn_menu = new ImageButton(this);
				btn_menu.setBackgroundResource(R.xml.bar_btn_menu);
				btn_menu.setFocusable(true);
				btn_menu.setLayoutParams( new AbsoluteLayout.LayoutParams(
						Lib.GetScaleVal(36), Lib.GetScaleVal(36), Lib.GetScaleVal(144), Lib.GetScaleVal(4)));
				bar_layout.addView( btn_menu );
				btn_menu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
				    	m_app.m_inter_request = true;
				       	if (Locale.JAPAN.equals(Locale.getDefault())) {
				    		Intent intent = new Intent(ShareResult.this, SelectMenu.class);
				    		startActivity(intent);
				       	} else {
				    		Intent intent = new Intent(ShareResult.this, SelectMenuOne.class);
				    		startActivity(intent);
				       	}
				    	ShareResult.this.finish();
						}
					}
				);
			}
			// The ad view is added to the bottom frame only when the license number is 0.
			if(m_app.m_LicenseNo == 0) {
				frameLayout.addView(getAdView(this));
			}
			// The overlay is added before frameLayout, so the frame and any ad in it are drawn
			// above the fading black view.
			StartFadeIn();
		}

		// The frame is added in every mode, after all other children, so it stays topmost.
		main_layout.addView(frameLayout, frameLayoutParams);
		setContentView(main_layout);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In modes 0 and 2, back always opens SelectMenuOne whatever the locale, and the key is
		// consumed. Other modes finish but return false, so default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//メニューに戻る
			if( m_mode == 0 ||
				m_mode == 2 ) {
		    	Intent intent = new Intent(ShareResult.this, SelectMenuOne.class);
		    	startActivity(intent);
		    	finish();
		    	return true;
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Side effect: replaces m_shindan_text, which onCreate uses afterwards. replaceAll treats its
	 * first argument as a regex and treats '$' and '\' in the replacement as special, so the
	 * names and the built page are inserted quoted; the other inserted texts must not contain them.
	 */
	public String getHTML(int idx){
		String tesou_type1;
		String tesou_type2 = null;
		// tesou_type2 stays null for single results, and the text getters receive that null.
		if(!m_app.m_current_menu_data.isAisyouShindan()){
			tesou_type1 = m_resultdata[0].TesouType;
		}else{
			tesou_type1 = m_resultdata[0].TesouType;
			tesou_type2 = m_resultdata[1].TesouType;
		}

		// A new text object is built on every call, from a file chosen by the menu data and the
		// license number.
		m_shindan_text = new ShindanText_10_100(this, m_app.m_current_menu_data.getShindanFilename(this, m_app.m_LicenseNo));

		String template_html = getTemplateHtml(idx);

		String text_template = getTemplateHtml2();
		String content = new String();
		// Each text index gets its own copy of the section template. For example, with 3 texts
		// there are three sections, and only the third has its joint line removed.
		for(int i=0; i < m_shindan_text.getTextNum(); i++){
			String text = new String(text_template);
			String cach_text =m_shindan_text.getCachText(tesou_type1, tesou_type2, i);
			// An empty catch text removes the whole sub_box div instead of leaving an empty box.
			if(cach_text.length() > 0) {
				text = text.replaceAll("＜キャッチ＞", getBRConvert( cach_text ));
			}else{
				text = text.replaceAll("<div class=\"sub_box\">＜キャッチ＞</div>", "");
			}

			text = text.replaceAll("＜鑑定結果サブタイトル＞", getBRConvert( m_shindan_text.getSubTitle(i) ));
			text = text.replaceAll("＜結果テキスト＞", getBRConvert( m_shindan_text.getShindanText(tesou_type1, tesou_type2, i) ));
			text = text.replaceAll("＜モザイクテキスト＞", getBRConvert( m_shindan_text.getMosaicText(tesou_type1, tesou_type2, i) ));
			
			if(i == m_shindan_text.getTextNum()-1){
				//最後のページにはくっつきの線を描かない
				text = text.replaceAll("<div class=\"joint\"></div>", "");
			}

			content += text;
		}

		// After substitution, drops any result_sub div whose text is exactly NONE.
		content = content.replaceAll("<div class=\"result_sub\">NONE</div>", "");

		// The full-version and trial-license mosaic blocks are removed from the sections only; the
		// outer template is untouched.
		content = content.replaceAll("<div class=\"mosaic\"><a href=\"fullver://window\"><img src=\"img/result_full_intro.png\" class=\"full_intro\"></a></div>", "");
		content = content.replaceAll("<div class=\"mosaic\"><a href=\"license://window\"><img src=\"img/result_trial_license.png\" class=\"full_intro\"></a></div>", "");
		// These placeholders are replaced across all sections at once.
		content = content.replaceAll("<score>", m_shindan_text.getScoreText(tesou_type1, tesou_type2, 0));
		content = content.replaceAll("<type1>", m_shindan_text.getShortTypeText(tesou_type1));
		content = content.replaceAll("<type2>", m_shindan_text.getShortTypeText(tesou_type2));
		content = content.replaceAll("<text1>", m_shindan_text.getShortShindanText(tesou_type1));
		content = content.replaceAll("<text2>", m_shindan_text.getShortShindanText(tesou_type2));
		// When both names are null, the heading phrase is replaced as a whole by a fixed
		// two-person phrase.
		if(m_TesouName_1 != null || m_TesouName_2 != null){
			content = content.replaceAll("<username1>", Matcher.quoteReplacement(TextUtils.htmlEncode(m_TesouName_1)));
			content = content.replaceAll("<username2>", Matcher.quoteReplacement(TextUtils.htmlEncode(m_TesouName_2)));
		}else{
			content = content.replaceAll("<username1>さんと<username2>さんの相性度", "２人の相性度");
		}

		// The joined sections fill the template's single <REPLACE> marker.
		return template_html.replaceAll("<REPLACE>", Matcher.quoteReplacement(content));
	}

	public String getTemplateHtml(int idx){
		String filename;
		// The page template follows either the JP-text flag or a ja_JP locale.
		if(m_is_JPText || Locale.JAPAN.equals(Locale.getDefault())) {
			//日本語テンプレート
			filename = "html_ja/" + m_app.m_current_menu_data.getTemplateName(this, m_app.m_LicenseNo);
		}else{
			//英語テンプレート
			filename = "html_en/" + m_app.m_current_menu_data.getTemplateName(this, m_app.m_LicenseNo);
		}
		return Lib.getAssetsFile(this, filename + ".html");
	}

	/**
	 * The section template ignores the locale: it is Japanese only for two-person menus or JP
	 * text. For example, a ja_JP single result with non-JP text pairs an html_ja page with an
	 * html_en section template.
	 */
	public String getTemplateHtml2(){
		String filename;
		//英語テンプレート
		filename = "html_en/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		if(m_app.m_current_menu_data.isAisyouShindan()){
			filename = "html_ja/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		} else if(m_is_JPText) {
			filename = "html_ja/" + m_app.m_current_menu_data.getBaseHTMLFileName(this, m_app.m_LicenseNo);
		}
		return Lib.getAssetsFile(this, filename + ".html");
	}

	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well as on each return; every time the license number is 0,
		// another ad view is added to the frame.
		if( m_app.m_LicenseNo == 0) {
			frameLayout.addView(getAdView(this));
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
		// Recycling frees bitmap memory at once, and nulling the field keeps the bitmap from being
		// used again.
		if(m_image != null) {
			m_image.recycle();
			m_image = null;
		}
		if(m_image_2 != null) {
			m_image_2.recycle();
			m_image_2 = null;
		}
		m_shindan_text = null;
		main_layout.removeAllViews();
		 // スクリーン全体のViewを削除
		ViewGroup vg = (ViewGroup)this.getWindow().getDecorView();
		vg.removeAllViews();
    }

	public boolean onTouchEvent(MotionEvent event){
		// Consumes every touch that no view has handled.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only id 0 is built here. Other ids, such as 201, 202 and 8989, go to the superclass.
		// With showDialog, each dialog is created once per id and then reused.
		switch( id ) {
		case 0:
	        dialog = new Dialog(this);

			FullVerWindow layout = new FullVerWindow(this);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	 WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        dialog.setContentView(layout);

			ImageButton closeBtn = (ImageButton) dialog.findViewById(200);
			closeBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The store button is optional in FullVerWindow, so it is wired only when present.
			ImageButton marketBtn = (ImageButton) dialog.findViewById(100);
	        if( marketBtn != null ) {
	        	marketBtn.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		Uri uri = Uri.parse("market://details?id=YOUR_APP_PACKAGE");
	        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        		startActivity(intent);
				}
	        	});
	        }
			dialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Lib.TRACE("閉じる");
				}
			});

			break;
		default:
			dialog = super.onCreateDialog( id );
			break;
		}

		return dialog;
	}

    @Override
    public void updateUi() {
    	// An unchanged license number returns at once.
    	if( m_Save_License == m_app.m_LicenseNo ) {
			return;
		}
    	// The restart forwards mode, kikite and last, with defaults 0, -1 and -1; CLEAR_TOP
    	// removes activities above any existing instance, and this one finishes.
    	Intent saveIntent = new Intent(this, ShareResult.class);
		saveIntent.putExtra( "mode", getIntent().getIntExtra("mode", 0) );
		saveIntent.putExtra("kikite", getIntent().getIntExtra("kikite", -1));
		saveIntent.putExtra("last", getIntent().getIntExtra("last", -1));
		// 一旦チェックと鑑定画面を破棄して再度作り直す
		saveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(saveIntent);
		finish();
    }

}
