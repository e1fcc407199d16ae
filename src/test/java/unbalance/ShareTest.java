/*
 * Drives the app's sharing screens end to end under Robolectric in the Japan locale, and talks to
 * the share server over HTTPS with AES-encrypted JSON bodies. setUp stores this device's palm file
 * before each test. The helpers build on each other: they register users on the server (user,
 * registered), walk from the title to ShareLanding (landing), enter a partner code (enterCode) and
 * start a reading (start). Each test then checks both the screens and the server records through
 * post. The static view helpers search a window's view tree with AppFlow.views, and tearDown
 * restores the locale saved when the test instance was made.
 */
package unbalance;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import jp.co.unbalance.tesou.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The share jobs (2, 14-20) from the title in ja_JP, through the app and the running web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
	/**
	 * Application context; its files directory holds mytesou.hand, which setUp writes and user(),
	 * job19 and job20 read or delete.
	 */
	Context m_ctx = RuntimeEnvironment.getApplication();
	/**
	 * Read at field initialisation, before setUp changes the default, so tearDown can put the
	 * original back.
	 */
	Locale m_locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception
	{
		// Set before any activity starts, so every screen in the test runs under ja_JP and the
		// Japanese texts the assertions compare against apply.
		Locale.setDefault(Locale.JAPAN);
		// Stores the device's own palm as mytesou.hand under the name Aoi; later helpers load this
		// same path, so the file name must stay in step with them.
		AppFlow.hand(m_ctx.getFilesDir().getPath(), "mytesou.hand", "Aoi", 0, new float[] {260, 300}, new float[] {240, 320});
	}

	@After
	public void tearDown()
	{
		// Without this the Japan default would leak into later test classes in the same JVM.
		Locale.setDefault(m_locale);
	}

	/** One users/... call as the app makes it ({"data": AES(json)}); the decrypted answer, with the encrypted one as "enc". */
	static JSONObject post(String path, Object... kv) throws Exception
	{
		// Builds the request from alternating key and value arguments, so post("mytesou", "uid",
		// u) sends {"uid":u}. An odd count throws at kv[i + 1], and a non-String key throws
		// ClassCastException.
		JSONObject in = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) in.put((String) kv[i], kv[i + 1]);
		// The path is appended to the users/ base, so "notify/" + gameid reaches
		// users/notify/<gameid>.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/tesou/api/v1/users/" + path).openConnection();
		c.setDoOutput(true);
		// The plaintext JSON is encrypted whole and sent as the single field "data". The body must
		// be written before getInputStream, which sends the request and throws IOException on an
		// error status.
		c.getOutputStream().write(new JSONObject().put("data", APPDATA.getAESEnCrypt(in.toString())).toString().getBytes(UTF_8));
		// The answer is kept in its encrypted form as well, because registered stores exactly this
		// form through save_share_data.
		String enc = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getString("data");
		return new JSONObject(APPDATA.getAESDecrypt(enc)).put("enc", enc);
	}

	/** A new user on the server with this device's hands under a name: its users/mytesou record plus "uid" and the encrypted regist answer "enc". */
	JSONObject user(String name) throws Exception
	{
		// The share JSON of the stored palm, renamed to the given name and Base64-encoded, is what
		// users/regist receives as "data".
		String data = APPDATA.getBASE64String(HandTesData.LoadData(m_ctx.getFilesDir() + "/mytesou.hand").getShareJSON(name).toString());
		JSONObject r = post("regist", "name", name, "os", "Android", "app_version", "1", "data", data, "time", 1L);
		// A second call fetches the full users/mytesou record, which is where tests read gameid
		// and name. The "enc" that post put on that record is then overwritten with the regist
		// answer's enc.
		return post("mytesou", "uid", r.getString("uid")).put("uid", r.getString("uid")).put("enc", r.getString("enc"));
	}

	/** This device registered on the share server (the share_data the app keeps after users/regist). */
	JSONObject registered(String name) throws Exception
	{
		JSONObject me = user(name);
		// Storing the regist answer as share data makes the app treat the device as already
		// registered when a screen opens.
		APPDATA.save_share_data(m_ctx, me.getString("enc"), 0);
		return me;
	}

	/** Title share button (no new partners) to ShareLanding. */
	ShareLanding landing()
	{
		tesou t = TitleTest.startApp();
		// With no new partners this title button leads straight to ShareLanding; job18 shows that
		// with a new partner the same button opens ShareSelectTesou.
		AppFlow.click(t, 10000);
		return AppFlow.follow(t, ShareLanding.class);
	}

	/** The dialog of the shown DialogFragment of this class. */
	static Dialog dialog(FragmentActivity a, Class<?> cls)
	{
		return AppFlow.waitFor(() -> {
			// Returns null while no fragment of cls is attached, so waitFor keeps polling; the
			// first match wins. The cast assumes cls is a DialogFragment subclass.
			for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return ((DialogFragment) f).getDialog();
			return null;
		});
	}

	/** Whether a TextView under v shows exactly s. */
	static boolean shows(View v, String s)
	{
		// The match is exact: "Ren" does not match a view showing "Ren$1\".
		return !AppFlow.views(v, x -> x instanceof TextView && s.equals(((TextView) x).getText().toString())).isEmpty();
	}

	static boolean shows(Activity a, String s)
	{
		// Dialogs have windows of their own, so their text is checked through shows(View) on the
		// dialog's decor view, as job15 does.
		return shows(a.getWindow().getDecorView(), s);
	}

	/** Partner code entered in ShareCodeWindow from ShareLanding's code button; the ShareLanding that then opens. */
	static ShareLanding enterCode(ShareLanding l, String code)
	{
		AppFlow.click(l, 4000);
		Dialog d = dialog(l, ShareCodeWindow.class);
		// The typed code is submitted with the dialog's button of id 20; follow then expects
		// ShareLanding to reopen with the partner.
		edit(d).setText(code);
		d.findViewById(20).performClick();
		return AppFlow.follow(l, ShareLanding.class);
	}

	/** Start on a landing with a real partner: confirm, rewarded ad, users/notify; the ShareResult that opens. */
	static ShareResult start(ShareLanding l)
	{
		AppFlow.click(l, 6000);
		// Id 20 in the confirm window accepts the reading, which the rewarded ad and users/notify
		// follow.
		dialog(l, ShareTesouWindow.class).findViewById(20).performClick();
		return followTimed(l, ShareResult.class);	// fade, ad, users/notify
	}

	/** AppFlow.follow with the clock running, for screens that fade first. */
	static <A extends Activity> A followTimed(Activity from, Class<A> cls)
	{
		// Polls with the clock advancing until an intent is started, so fades and ads that are
		// timed can finish; launch starts the target with that intent, so its extras carry over.
		Intent next = AppFlow.waitTimed(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return AppFlow.launch(cls, next);
	}

	static EditText edit(Dialog d)
	{
		// Takes the first EditText in tree order and throws IndexOutOfBoundsException if the
		// dialog has none.
		return (EditText) AppFlow.views(d.getWindow().getDecorView(), x -> x instanceof EditText).get(0);
	}

	static WebView web(Activity a)
	{
		return (WebView) AppFlow.views(a.getWindow().getDecorView(), x -> x instanceof WebView).get(0);
	}

	static String html(Activity a)
	{
		// Only content passed to loadDataWithBaseURL is seen; a page loaded by URL would not show
		// up here.
		return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
	}

	static APPDATA app(Activity a)
	{
		// The cast holds only because the application class is APPDATA.
		return (APPDATA) a.getApplication();
	}

	@Test
	public void job2_titleShowsNewsSaleAndNewMatchBadge() throws Exception
	{
		JSONObject me = registered("Aoi");
		// One notify from Ren makes one new match for Aoi, which the title is expected to count
		// below.
		post("notify/" + me.getString("gameid"), "uid", user("Ren").getString("uid"));	// Ren read Aoi's palm
		tesou t = TitleTest.startApp();
		AppFlow.waitFor(() -> t.getSupportFragmentManager().findFragmentByTag("news") instanceof NewsMsgWindow);
		AppFlow.waitFor(() -> t.findViewById(10001));
		assertEquals(1, app(t).m_new_count);
		// Waits for any ImageView whose drawable was made from the sale button resource, since it
		// may be set after the title first draws.
		AppFlow.waitFor(() -> !AppFlow.views(t.getWindow().getDecorView(), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.licence_btn_sale).isEmpty());
	}

	/** Title, Start, a free reading of the own palm: its Result. */
	Result reading()
	{
		tesou t = TitleTest.startApp();
		AppFlow.click(t, 0);
		SelectMenu menu = AppFlow.follow(t, SelectMenu.class);
		AppFlow.clickRes(menu, R.xml.btn_menu_00go_my);
		SelectMenuOne one = AppFlow.follow(menu, SelectMenuOne.class);
		// The third clickable view is the free reading; the index depends on the order in which
		// SelectMenuOne adds its views.
		ReadingTest.clickable(one).get(2).performClick();	// a free reading
		Landing land = AppFlow.follow(one, Landing.class);
		AppFlow.clickRes(land, R.xml.landing_btn_selacquired);
		return ReadingTest.kantei(land);
	}

	/** The reading page's share button: the ShareLanding that opens. */
	static ShareLanding share(Result res)
	{
		shadowOf(web(res)).getWebViewClient().shouldOverrideUrlLoading(web(res), "sns://menu");
		return AppFlow.follow(res, ShareLanding.class);
	}

	@Test
	public void job2_titleOpensTheMessagePublishedWithANewerVersion() throws Exception
	{
		// Overwritten for this test and restored in finally, so later tests see the shipped
		// message even when an assertion fails.
		Path news = Paths.get("target/news.json");	// what the running stand-in publishes (stubs/server/with-server.sh)
		String shipped = new String(Files.readAllBytes(news), UTF_8);
		String page = "https://sp.example/thetesou/msg/versionup.html";
		JSONObject data = new JSONObject(shipped);
		// An app_code one above the installed versionCode makes the message count as newer than
		// this build.
		data.getJSONObject("ja").put("app_code", m_ctx.getPackageManager().getPackageInfo(m_ctx.getPackageName(), 0).versionCode + 1)
				.put("always", true).put("msg_url", page).remove("need_versionup");	// a message with no update flag closes with its button
		try {
			Files.write(news, data.toString().getBytes(UTF_8));
			tesou t = TitleTest.startApp();
			Fragment f = AppFlow.waitFor(() -> t.getSupportFragmentManager().findFragmentByTag("news"));
			assertTrue(f instanceof WebMsgWindow);
			WebView w = (WebView) AppFlow.waitFor(() -> AppFlow.views(((DialogFragment) f).getDialog().getWindow().getDecorView(), v -> v instanceof WebView).get(0));
			assertEquals(page, shadowOf(w).getLastLoadedUrl());
			Dialog d = ((DialogFragment) f).getDialog();
			d.findViewById(200).performClick();
			// Runs the pending dismiss on the main looper before isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
			// Closing the message leaves the title running.
			assertFalse(t.isFinishing());
		} finally {
			Files.write(news, shipped.getBytes(UTF_8));
		}
	}

	@Test
	public void job14_firstShareFromAReadingRegistersAndOpensShareLanding() throws Exception
	{
		ShareLanding l = share(reading());
		JSONObject stored = new JSONObject(APPDATA.get_share_data(l));	// the regist answer, kept
		// A first registration answers ret 1; job14's title test shows an upload over an existing
		// registration answers 2.
		assertEquals(1, stored.getInt("ret"));
		JSONObject rec = post("mytesou", "uid", stored.getString("uid"));
		assertEquals("Aoi", rec.getString("name"));
		// The palm the app holds for sharing is the record the server just registered.
		assertEquals(rec.getString("gameid"), app(l).m_current_share_handtes_data.getGameID());
		assertTrue(shows(l, "Aoi"));
	}

	@Test
	public void job14_shareAgainWithTheSamePalmKeepsTheShareName() throws Exception
	{
		Result res = reading();
		// The first share registers, and the uid is read back from the share data it stored.
		String uid = APPDATA.get_share_data_to_uid(share(res));
		post("name", "uid", uid, "name", "Minorin");		// changed on the own card
		ShareLanding again = share(res);					// no users/regist: the palm is unchanged
		assertEquals("Minorin", post("mytesou", "uid", uid).getString("name"));
		// Polled, since the landing may fill in the name only after its own server call returns.
		AppFlow.waitFor(() -> shows(again, "Minorin"));
	}

	@Test
	public void job14_titleShareButtonUploadsAgainAndOpensShareLanding() throws Exception
	{
		// Registered as "Old"; after the title button the record reads "Aoi", the name setUp
		// stored with the palm, while the uid is unchanged, so the upload updates the existing
		// user.
		JSONObject me = registered("Old");
		ShareLanding l = landing();
		assertEquals(2, new JSONObject(APPDATA.get_share_data(l)).getInt("ret"));
		assertEquals(me.getString("uid"), APPDATA.get_share_data_to_uid(l));
		assertEquals("Aoi", post("mytesou", "uid", me.getString("uid")).getString("name"));
		assertTrue(shows(l, "Aoi"));
		assertEquals(me.getString("gameid"), app(l).m_current_share_handtes_data.getGameID());
	}

	@Test
	public void job15_ownCardChangesNameAndColourAndSendsCode() throws Exception
	{
		JSONObject me = registered("Aoi");
		ShareLanding l = landing();
		AppFlow.click(l, 3000);
		Dialog d = dialog(l, ShareTesouWindow.class);
		View card = d.getWindow().getDecorView();
		// One step of colour, which the server record later holds as color 1.
		card.findViewWithTag("right_image").performClick();	// next colour
		for (String[] n : new String[][] {{"Aoi", "Rin"}, {"Rin", "Mio"}}) {	// the name typed last is the one sent
			AppFlow.waitFor(() -> shows(card, n[0]));
			// Each round waits for the current name, taps it, and types the next name into the
			// AlertDialog that opens; the second round starts from Rin, so renaming twice is
			// covered.
			AppFlow.views(card, v -> v instanceof TextView && n[0].equals(((TextView) v).getText().toString())).get(0).performClick();
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			edit(a).setText(n[1]);
			a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		AppFlow.<View>waitFor(() -> d.findViewById(10)).performClick();
		// The send button is polled until enabled, because it becomes usable only after the step
		// behind id 10.
		AppFlow.waitFor(() -> d.findViewById(20).isEnabled());
		d.findViewById(20).performClick();
		Intent send = AppFlow.waitFor(() -> shadowOf(l).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text carries the own gameid between 【 and 】.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("【" + me.getString("gameid") + "】"));
		JSONObject rec = post("mytesou", "uid", me.getString("uid"));
		assertEquals("Mio", rec.getString("name"));
		assertEquals(1, rec.getInt("color"));
		AppFlow.waitFor(() -> shows(l, "Mio"));
	}

	@Test
	public void job16_partnerCodeLoadsPartner() throws Exception
	{
		registered("Aoi");
		JSONObject ren = user("Ren");
		ShareLanding l = enterCode(landing(), ren.getString("gameid"));
		assertTrue(shows(l, "Ren"));
		assertEquals(ren.getString("gameid"), app(l).m_current_share_handtes_data_2.getGameID());
		// The start button is on screen once a real partner has loaded.
		assertTrue(l.findViewById(6000) != null);
	}

	@Test
	public void job16_codeFieldTakesKeysAndUnknownCodeSaysNoData() throws Exception
	{
		registered("Aoi");
		ShareLanding l = landing();
		AppFlow.click(l, 4000);
		Dialog d = dialog(l, ShareCodeWindow.class);
		EditText e = edit(d);									// keys reach the field; BACK keeps the window open
		e.setText("abc");
		e.requestFocus();
		e.setSelection(3);
		// With "abc" and the cursor at 3, DEL removes c and D appends d, giving "abd". BACK goes
		// to the dialog as well, which must stay open.
		for (int key : new int[] {KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_BACK}) {
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("abd", e.getText().toString());
		assertTrue(d.isShowing());
		// A code no user holds; the error alert opens over the code window, which stays open for
		// another try.
		e.setText("zz0000");
		d.findViewById(20).performClick();
		AppFlow.waitFor(() -> "データがありません。".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(d.isShowing());
	}

	@Test
	public void job17_samplePartnerReading() throws Exception
	{
		registered("Aoi");
		ShareLanding l = landing();
		AppFlow.click(l, 5000);
		ShareLanding s = AppFlow.follow(l, ShareLanding.class);
		// The sample partner loads with no code and no server user.
		assertTrue(app(s).m_current_share_handtes_data_2.getSample());
		assertTrue(shows(s, "Sample"));
		AppFlow.click(s, 6000);	// no ad for the sample
		ShareResult r = AppFlow.follow(s, ShareResult.class);
		assertTrue(html(r).contains("Sample"));
		// A sample reading adds no row to the ranking table shindan_12.
		assertEquals(0, RankingDBHelper.getdb(r).rawQuery("SELECT * FROM shindan_12", null).getCount());
	}

	@Test
	public void job18_pastPartnersListClearsNewAndLoadsPartner() throws Exception
	{
		JSONObject me = registered("Aoi");
		JSONObject ren = user("Ren");
		post("notify/" + me.getString("gameid"), "uid", ren.getString("uid"));
		tesou t = TitleTest.startApp();
		AppFlow.click(t, 10000);	// a new partner: the button opens the list
		ShareSelectTesou s = AppFlow.follow(t, ShareSelectTesou.class);
		AppFlow.waitFor(() -> shows(s, "Ren"));	// row loaded over HTTPS
		ListView list = s.m_listView;
		// Clicks the first row, position 0, with id 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShareLanding l = AppFlow.follow(s, ShareLanding.class);
		assertEquals(ren.getString("gameid"), app(l).m_current_share_handtes_data_2.getGameID());
		assertTrue(shows(l, "Ren"));
		// Opening the list has reset Aoi's new-partner count on the server.
		assertEquals(0, post("info", "op", "NEWGET", "uid", me.getString("uid")).getInt("new_count"));
	}

	@Test
	public void job19_startReadingWithRewardedAd() throws Exception
	{
		registered("Aoi");
		// $ and \ have meaning in a java.util.regex replacement string, so a name inserted into
		// the page that way would come out changed.
		JSONObject ren = user("Ren$1\\");					// a name holding $ and \ shows as typed
		ShareResult r = start(enterCode(landing(), ren.getString("gameid")));
		assertTrue(html(r).contains("Ren$1\\"));
		// The reading's second result entry carries the type of the own right palm read from the
		// stored file.
		assertEquals(HandTesData.LoadData(m_ctx.getFilesDir() + "/mytesou.hand").getRightTesouJSON().getString("type"), r.m_resultdata[1].TesouType);
		// The reading notified Ren, so Ren now has one new partner.
		assertEquals(1, post("info", "op", "NEWGET", "uid", ren.getString("uid")).getInt("new_count"));
	}

	@Test
	public void job20_rankingKeepsAndSharesTheResult() throws Exception
	{
		JSONObject me = registered("Aoi");
		JSONObject ren = user("Ren");
		ShareResult r = start(enterCode(landing(), ren.getString("gameid")));
		assertTrue(html(r).contains("ranking://window"));
		WebView w = web(r);
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "ranking://window");
		Ranking k = AppFlow.follow(r, Ranking.class);
		// Each ranking row keeps the partner's gameid in filename next to the shown name and the
		// score.
		Cursor c = RankingDBHelper.getdb(k).rawQuery("SELECT filename, name, score FROM shindan_12", null);
		assertTrue(c.moveToFirst());
		assertEquals(ren.getString("gameid"), c.getString(0));
		assertEquals("Ren", c.getString(1));
		assertTrue(shows(k, "Ren"));
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		twitter.applicationInfo = new ApplicationInfo();
		twitter.applicationInfo.packageName = twitter.packageName;
		// An installed package of that name lets the share button target it directly; the intent's
		// package is asserted below.
		shadowOf(k.getPackageManager()).installPackage(twitter);
		List<View> b = AppFlow.views(k.getWindow().getDecorView(), v -> v instanceof UIButton);
		b.get(b.size() - 1).performClick();	// share (the last button made)
		Intent send = shadowOf(k).getNextStartedActivity();
		assertEquals("com.twitter.android", send.getPackage());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text must hold the first-place line built from the stored score and the own gameid
		// in brackets; passing text as the message shows it on failure.
		assertTrue(text, text.contains("1位　" + c.getInt(2) + "点　Renさん") && text.contains("【" + me.getString("gameid") + "】"));
	}

	@Test
	public void job14_handListPostsReachTheShareServer() throws Exception
	{
		JSONObject me = registered("Aoi");
		// The activity is built without create, because only its posting methods are called.
		SelectTesou s = Robolectric.buildActivity(SelectTesou.class).get();
		String api = "https://api.example/tesou/api/v1/users/";
		// Posts the encrypted uid body by hand through the activity's own method, and its answer
		// comes back encrypted under "data".
		JSONObject r = s.ShareTesouDataPost(api + "mytesou", new JSONObject().put("data", APPDATA.getAESEnCrypt(new JSONObject().put("uid", me.getString("uid")).toString())).toString());
		assertEquals("Aoi", new JSONObject(APPDATA.getAESDecrypt(r.getString("data"))).getString("name"));
		JSONObject h = s.getShindanHistory(api + "history");	// sends an empty uid
		assertEquals(-1, new JSONObject(APPDATA.getAESDecrypt(h.getString("data"))).getInt("ret"));
	}

	@Test
	public void webApiErrorWithoutBodyReachesTheCallback() throws Exception
	{
		// Port 0 takes any free port; every path answers 404 with no body (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { x.sendResponseHeaders(404, -1); x.close(); });
		server.start();
		try {
			int[] status = {0};
			// status starts at 0, so the wait ends as soon as the callback runs with any code.
			new WebAPITesouTask(WebAPITesouTask.SEND_TYPE_GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/users/history", (t, json, code) -> status[0] = code).execute("");
			AppFlow.waitFor(() -> status[0] != 0);
			assertEquals(404, status[0]);
		} finally {
			server.stop(0);
		}
	}

	/** Ten partners ranked, Ren first: a new reading with Ren replaces his row and keeps the other nine. */
	@Test
	public void job20_rankingKeepsTenRowsAfterAReadingWithARankedPartner() throws Exception
	{
		registered("Aoi");
		JSONObject ren = user("Ren");
		String type = HandTesData.LoadData(m_ctx.getFilesDir() + "/mytesou.hand").getRightTesouJSON().getString("type");
		// Ren ranks first with 100 and p1 to p9 follow with 99 down to 91, all under the own
		// palm's type, so the table is full at ten rows.
		Ranking.set_ranking_db(m_ctx, ren.getString("gameid"), "Ren", 100, type);
		for (int i = 1; i < 10; i++) Ranking.set_ranking_db(m_ctx, "p" + i, "P" + i, 100 - i, type);
		ShareResult r = start(enterCode(landing(), ren.getString("gameid")));
		// Still ten rows: the reading replaced Ren's row instead of adding an eleventh.
		assertEquals(10, RankingDBHelper.getdb(r).rawQuery("SELECT * FROM shindan_12", null).getCount());
		shadowOf(web(r)).getWebViewClient().shouldOverrideUrlLoading(web(r), "ranking://window");
		Ranking k = AppFlow.follow(r, Ranking.class);
		// Both ends of the table are shown by name.
		assertTrue(shows(k, "Ren") && shows(k, "P9") && !shows(k, "？？？"));
	}

	/** The own palm deleted after a reading (hand list): the ranking cannot be recomputed, and still opens with the row in its place. */
	@Test
	public void job20_rankingOpensWithoutTheOwnPalm() throws Exception
	{
		registered("Aoi");
		JSONObject ren = user("Ren");
		ShareResult r = start(enterCode(landing(), ren.getString("gameid")));
		// The assertion also proves the palm file existed before it was removed.
		assertTrue(new java.io.File(m_ctx.getFilesDir(), "mytesou.hand").delete());
		shadowOf(web(r)).getWebViewClient().shouldOverrideUrlLoading(web(r), "ranking://window");
		Ranking k = AppFlow.follow(r, Ranking.class);
		// Ren's row still shows though the own palm is gone.
		assertTrue(shows(k, "Ren"));
	}
}
