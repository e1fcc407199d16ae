package unbalance;

import android.content.Context;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Help pages from the assets (html_ja under ja_JP, html_en otherwise). Help sets the client that
 * handles the links.
 */
public class Help_View extends WebView {

	public Help_View(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(false);
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			loadUrl("file:///android_asset/html_ja/help.html");
		} else {
			loadUrl("file:///android_asset/html_en/help.html");
		}
	}
}
