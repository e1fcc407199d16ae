/*
 * Shows a full-screen, borderless dialog with a transparent background: a message image laid over
 * a tip-window background, plus a close button. onCreateDialog picks the image from the locale and
 * builds a MsgWindow as the dialog content. It then finds MsgWindow's close button by its id 200
 * and wires it to record the message as checked through APPDATA before dismissing. The key
 * listener consumes every key, so neither the back key nor an outside touch closes the dialog. The
 * nested client routes WebView links containing "unity:storelink" to this app's store page.
 */
package unbalance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class NewsMsgWindow extends MyDialogFragment {

	JSONObject m_json = null;
	String m_msg_url = null;
	boolean m_need_versionup = false;
	int m_msg_id = -1;
	/**
	 * Resource id of the message image; -1 means none was chosen, and onCreateDialog then
	 * substitutes a default.
	 */
	int m_msg_res = -1;
 	
	public NewsMsgWindow() {
		this.m_msg_res = -1;
	}
	
	/**
	 * The id given here is kept only under the Japanese locale; other locales replace it in
	 * onCreateDialog.
	 */
	public NewsMsgWindow(int msg_res) {
		this.m_msg_res = msg_res;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		getArguments();
		
		final Dialog dialog = new Dialog(getLifecycleActivity());
		
		// 画像の指定
		if (Locale.JAPAN.equals(Locale.getDefault())){
			// Example: the no-argument constructor leaves -1, so a Japanese device shows
			// news_0026, while an id passed to the other constructor is shown as given.
			if(m_msg_res == -1) {
				m_msg_res = R.drawable.news_0026;
			}
		}
		else{
			// Non-Japanese locales always show news_0001, overwriting any id from the constructor.
			m_msg_res = R.drawable.news_0001;
		}
		
		MsgWindow msg_window = new MsgWindow(getLifecycleActivity(), m_msg_res, true);

		// タイトルバーを非表示にする
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 透明な背景を使用する。
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// ウィンドウフラグを設定する
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// コンテントをセットする。
		dialog.setContentView(msg_window);
		// Together with the key listener below, this leaves the close button as the user's only
		// way out.
		dialog.setCanceledOnTouchOutside(false);

		// OKボタンが押使用とき
		ImageButton btn_ok = ((ImageButton) dialog.findViewById(200));
		// Id 200 is the id MsgWindow assigns to its close button; the null check skips wiring if
		// no view has that id.
		if (btn_ok != null) {
			btn_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both locale branches record the check through APPDATA.set_msg_check before
					// dismissing, so the record exists by the time the dialog closes.
					if (Locale.JAPAN.equals(Locale.getDefault())){
						APPDATA.set_msg_check(getLifecycleActivity());
						dialog.dismiss();
					}
					else{
						APPDATA.set_msg_check(getLifecycleActivity());
						dialog.dismiss();
					}
				}
			});
		}

		// リスナ設定
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// ACTION_UP of the back key falls into an empty case; it is only inspected, never
				// acted on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_UP:
						// ボタンが押されたあと開放されたとき
						break;
					}
				}
				// Returning true for every key marks each event as handled, so the back key never
				// reaches the dialog's default cancel.
				return true;
			}
		});

		return dialog;
	}

	// メッセージ画像
	public class MsgWindow extends AbsoluteLayout {

		/**
		 * Children are placed at absolute offsets passed through Lib.GetScaleVal, starting from an
		 * origin of (18, 10). The background and the message image share the same 284x284 box, so
		 * the later-added message image covers the background. In unscaled units the close button
		 * spans 270 to 320 across and -7 to 43 down, overhanging the top-right corner.
		 */
		public MsgWindow(Context context, int res_id, boolean reg_btn_ok) {
			super(context);

			int x = Lib.GetScaleVal(18);
			int y = Lib.GetScaleVal(10);

			// 画像を設定
			ImageView BG_view = new ImageView(context);
			BG_view.setImageResource(R.drawable.window_tips_bg);
			LayoutParams layoutParams = new LayoutParams(Lib.GetScaleVal(284),
					Lib.GetScaleVal(284), Lib.GetScaleVal(0) + x, Lib.GetScaleVal(0) + y);
			BG_view.setLayoutParams(layoutParams);

			addView(BG_view);
			
			// メッセージ画像を設定
			ImageView img_view = new ImageView(context);
			img_view.setImageResource(res_id);
			layoutParams = new LayoutParams(Lib.GetScaleVal(284),
					Lib.GetScaleVal(284), Lib.GetScaleVal(0) + x, Lib.GetScaleVal(0) + y);
			img_view.setLayoutParams(layoutParams);

			addView(img_view);

			// OKボタンを設定
			ImageButton btn_ok = new ImageButton(context);
			btn_ok.setBackgroundResource(R.xml.btn_window_close);
			btn_ok.setFocusable(true);
			// onCreateDialog looks the button up by this id, so the two values must stay equal.
			btn_ok.setId(200);
			layoutParams = new LayoutParams(Lib.GetScaleVal(50),
					Lib.GetScaleVal(50), x + Lib.GetScaleVal(252), y + Lib.GetScaleVal(-17));
			btn_ok.setLayoutParams(layoutParams);

			addView(btn_ok);
		}
	}
	
	// WebViewClientクラスを定義
	public class client extends WebViewClient {

	  client() {
	  }

	  @Override
	  public void onPageFinished(WebView view, String url){
	  }

	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	      // Any URL merely containing this text is intercepted, not just an exact match.
	      if (url.contains("unity:storelink")){
	      	  PackageInfo pkgInfo = null;
	          try {
	              // Looks up this app's own package so the store link opens this app's listing.
	              pkgInfo = getLifecycleActivity().getPackageManager().getPackageInfo(
	                      getLifecycleActivity().getPackageName(), PackageManager.GET_META_DATA);
	          } catch (PackageManager.NameNotFoundException e) {
	              e.printStackTrace();
	          }
	          String data = "market://details?id=" +pkgInfo.packageName;

	          // 作成したURIに移動
	          Intent i = new Intent(Intent.ACTION_VIEW);
	          i.setData(Uri.parse(data));
	          startActivity(i);
	          // Returning true stops the WebView from loading the URL itself after the store
	          // intent starts.
	          return true;
	      }
	      return super.shouldOverrideUrlLoading(view, url);
	  }

	}
}
