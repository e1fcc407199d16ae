package unbalance;

import android.content.Context;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Shooting-steps page from the assets (html_ja under ja_JP, html_en otherwise). fromCamera is true
 * from the camera (Help mode 1) and false from the hand list (mode 2); the page is the same, Help's
 * bar button differs. Its link containing "camera" is handled by Help's client.
 */
public class Tejun_View extends WebView {

	public Tejun_View(Context context, boolean fromCamera) {
		super(context);
		Lib.TRACE("Tejun_View fromCamera = " + fromCamera);
		getSettings().setJavaScriptEnabled(false);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			loadUrl("file:///android_asset/html_ja/tejun.html");
		} else {
			loadUrl("file:///android_asset/html_en/tejun.html");
		}
	}
}
