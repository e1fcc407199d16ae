/*
 * Drives the title's store dialog, the Help screen and its links, and the ad placements through
 * the running app, reaching each screen from the one a user comes from with the AppFlow helpers.
 * The purchase is split in two: shouldOverrideUrlLoading on an item link starts the flow and gets
 * the unpaid answer, then PaidStore.pay turns the next attempt into a paid one. Tests that need
 * Japanese texts set the default locale, and tearDown puts it back.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.AppFlow.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.PaidStore;
import com.google.android.gms.ads.FullScreenContentCallback;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.unbalance.tesou.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 9, 21, 22, 23 from the title: licence purchase, help, links, ads. */
@RunWith(RobolectricTestRunner.class)
public class LicenceHelpTest
{
	static final String HELP = "file:///android_asset/html_en/help.html", TEJUN = "file:///android_asset/html_en/tejun.html";

	/**
	 * Locale.setDefault changes the whole JVM, so a Japanese locale set by one test would
	 * otherwise reach the next.
	 */
	@After
	public void tearDown()
	{
		Locale.setDefault(Locale.US);
	}

	static WebView web(View root)
	{
		return (WebView) waitFor(() -> views(root, v -> v instanceof WebView).stream().findFirst().orElse(null));
	}

	static Intent next(Activity a)
	{
		return waitFor(() -> shadowOf(a).getNextStartedActivity());
	}

	/** The item://<sku> and restore links of the page at url, in page order. */
	static List<String> pageLinks(String url) throws Exception
	{
		String page;
		try (InputStream in = new URL(url).openStream()) { page = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
		List<String> links = new ArrayList<>();
		// Every href value is collected, so the equality checks below also prove the page holds no
		// other links.
		for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page); m.find(); ) links.add(m.group(1));
		return links;
	}

	@Test
	public void licencePurchase() throws Exception
	{
		Locale.setDefault(Locale.JAPAN);
		tesou t = TitleTest.startApp();
		APPDATA app = (APPDATA) t.getApplication();
		click(t, 5);
		WebView w = (WebView) AppFlow.inDialog(v -> v instanceof WebView);
		String url = shadowOf(w).getLastLoadedUrl();
		// A fresh install opens the store page with status 0 and req -1.
		assertTrue(url.endsWith("?status=0&req=-1"));
		List<String> links = pageLinks(url);
		assertEquals(Arrays.asList("item://tesou_perfect", "item://tesou_self", "restore://purchases"), links);
		// The links depend on the query: req=10 drops the self item, and status=1 offers only the
		// upgrade.
		assertEquals(Arrays.asList("item://tesou_perfect", "restore://purchases"), pageLinks(url.replace("req=-1", "req=10")));
		assertEquals(Arrays.asList("item://tesou_upgrade", "restore://purchases"), pageLinks(url.replace("status=0", "status=1")));
		// the page's full-version link: the store answers unpaid, everything stays locked
		WebViewClient c = shadowOf(w).getWebViewClient();
		// true means the app took the item link itself instead of letting the WebView load it.
		assertTrue(c.shouldOverrideUrlLoading(w, links.get(0)));
		waitFor(() -> t.m_tdr.billingDataSource().getPurchaseErrorMessage());
		assertFalse(t.m_flowInProcess.isBilling);
		assertEquals(0, app.m_LicenseNo);
		// While no licence is held, the view with id 5, which opened this dialog, stays and id 3
		// is absent.
		assertNotNull(t.findViewById(5));
		assertNull(t.findViewById(3));

		// the same link, and the store (test side) answers paid
		c.shouldOverrideUrlLoading(w, links.get(0));
		// pay must come right after the link, while the flow that link started is still waiting
		// for the store's answer.
		PaidStore.pay(t.m_tdr.billingDataSource(), "tesou_perfect");
		// Buying the perfect item gives licence number 10, the same value as on the req=10 page;
		// the title then swaps view 5 for view 3 and closes its dialog.
		waitFor(() -> app.m_LicenseNo == 10);
		waitFor(() -> t.findViewById(3));
		assertNull(t.findViewById(5));
		assertNull(t.m_dialog);
		// the title's licence checks that follow ask the store again: the purchase is on record
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After five seconds of clock the licence check runs again; waitTimed lets its delayed
		// work finish, and the licence stays 10 because the store still lists the purchase as
		// owned.
		t.SK_startAuth();
		waitTimed(() -> !t.m_isBusy);
		assertEquals(10, app.m_LicenseNo);
		click(t, 3);
		assertEquals(History.class.getName(), next(t).getComponent().getClassName());
	}

	@Test
	public void help()
	{
		tesou t = TitleTest.startApp();
		click(t, 1);
		Help h = follow(t, Help.class);
		WebView w = h.m_help_view;
		ShadowWebView sw = shadowOf(w);
		WebViewClient c = sw.getWebViewClient();
		assertEquals(HELP, sw.getLastLoadedUrl());
		// the page's link to the shooting steps, followed by the WebView as the device does
		sw.pushEntryToHistory(HELP);
		// false leaves the load of the steps page to the WebView.
		assertFalse(c.shouldOverrideUrlLoading(w, TEJUN));
		sw.pushEntryToHistory(TEJUN);
		c.onPageFinished(w, TEJUN);
		// On the second page back is enabled and next is not; on the first it is the other way
		// round.
		waitFor(() -> h.m_back_btn.isEnabled());
		assertFalse(h.m_next_btn.isEnabled());
		h.m_back_btn.performClick();
		assertEquals(HELP, w.getUrl());
		c.onPageFinished(w, HELP);
		waitFor(() -> h.m_next_btn.isEnabled());
		assertFalse(h.m_back_btn.isEnabled());
		h.m_next_btn.performClick();
		assertEquals(TEJUN, w.getUrl());

		// the help page stays: the link goes to the browser only after the user's Yes
		assertTrue(c.shouldOverrideUrlLoading(w, "urlto://https//sp.example/thetesou/"));
		// The app takes the urlto link and only asks; nothing is started before Yes.
		AlertDialog ask = waitFor(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(h.getString(R.string.Browser_Run_Msg), shadowOf(ask).getMessage());
		assertNull(shadowOf(h).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent browser = next(h);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The urlto scheme is dropped and the https part gains its colon before the browser intent
		// is built.
		assertEquals("https://sp.example/thetesou/", browser.getDataString());

		assertTrue(c.shouldOverrideUrlLoading(w, "camera://start"));
		TesouCamera cam = follow(h, TesouCamera.class);
		// Opening the camera from Help finishes Help.
		assertTrue(h.isFinishing());
		// the camera's tips button: Help mode 1, the shooting steps and the way back to the camera
		clickRes(cam, R.xml.btn_hands_tips);
		Help h1 = follow(cam, Help.class);
		// Reached from the camera's tips button, Help loads the steps page directly.
		assertEquals(TEJUN, shadowOf(web(h1.getWindow().getDecorView())).getLastLoadedUrl());
		clickRes(h1, R.xml.bar_btn_moji_satuei);
		assertEquals(TesouCamera.class.getName(), next(h1).getComponent().getClassName());
		// In this mode Back goes to SelectTesou, not to the camera that opened Help.
		h1.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SelectTesou.class.getName(), next(h1).getComponent().getClassName());
	}

	@Test
	public void links()
	{
		tesou t = TitleTest.startApp();
		click(t, 2);
		assertEquals("https://apps.example/sp/app/listF/?lang=en&from=tesouF", next(t).getDataString());
		click(t, 4);
		assertEquals("https://sp.example/privacy/sp.html#en", next(t).getDataString());
		// Button 100 in the dialog that view 5 opens starts a view of the app's store details
		// page.
		click(t, 5);
		AppFlow.clickDialog(100);
		Intent market = next(t);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.tesou", market.getDataString());
	}

	static void banner(Activity a)
	{
		// The banner is one static view, which each screen attaches under its own window.
		assertSame(a.getWindow().getDecorView(), InAppActivity.m_ad_view.getRootView());
	}

	/** Notes when the loaded interstitial is shown. */
	static boolean[] watchInterstitial()
	{
		boolean[] shown = {false};
		// The callback goes on the interstitial loaded at call time, so ads() calls this again
		// before following the menu link.
		InAppActivity.m_inter_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdShowedFullScreenContent() { shown[0] = true; }
		});
		return shown;
	}

	@Test
	public void ads() throws Exception
	{
		Locale.setDefault(Locale.JAPAN);
		// a user who has registered both hands
		hand(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "mytesou.hand", "Me", 0, new float[] {350, 200}, new float[] {200, 300});
		tesou t = TitleTest.startApp();
		boolean[] shown = watchInterstitial();
		click(t, 0);
		SelectMenu m = follow(t, SelectMenu.class);
		banner(m);
		// Going from the title to the menu shows no interstitial.
		assertFalse(shown[0]);
		clickRes(m, R.xml.btn_menu_00go_my);
		SelectMenuOne one = follow(m, SelectMenuOne.class);
		banner(one);
		// the free reading (menu 0), the acquired hand, the reading
		views(one.getWindow().getDecorView(), v -> v instanceof UIButton && v.hasOnClickListeners()).get(2).performClick();
		Landing l = follow(one, Landing.class);
		banner(l);
		clickRes(l, R.xml.landing_btn_selacquired);
		DispTesou d = follow(l, DispTesou.class);
		clickRes(d, R.xml.btn_kantei);
		Result r = follow(d, Result.class);
		WebView w = web(r.getWindow().getDecorView());
		banner(r);
		// the reading's menu link asks for the interstitial, which the menu screen shows
		shown = watchInterstitial();
		// The menu link of a reading leads to SelectMenu, which then shows the interstitial.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "menu://");
		banner(follow(r, SelectMenu.class));
		assertTrue(shown[0]);
	}
}
