/*
 * Runs readings and hand management from the title, with the hand files written after the title is
 * shown. title() saves the own hand in mytesou.hand and two guests in savetesou, sets their
 * modification times and, given a sku, buys that licence through the store dialog and PaidStore.
 * menu() and landing() stack the next screens on title(), and kantei, pick and retakeLeft are the
 * steps the tests reuse. Readings are checked on the HTML each Result hands its WebView through
 * loadDataWithBaseURL, so the tests compare text, not layout.
 */
package unbalance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.PaidStore;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import jp.co.unbalance.tesou.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Readings and stored hands (jobs 6, 7, 8, 10, 11, 12, 13), each from the screen a user comes from. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest
{
	/**
	 * Each pair is a palm width and height for AppFlow.photo; the trailing comments give the left
	 * and right palm types the analysis yields, which the reading texts below quote.
	 */
	static final float[] TARO_L = {350, 200}, TARO_R = {200, 300};		// 131, 332
	static final float[] HANAKO_L = {150, 400}, HANAKO_R = {250, 200};	// 321, 132
	static final float[] JIRO_L = {300, 300}, JIRO_R = {200, 200};		// 231, 232

	tesou m_title;
	/**
	 * File paths returned by AppFlow.hand, set by title() before any test uses them.
	 */
	String m_hanako, m_jiro;

	@After
	public void tearDown()
	{
		// title() changes the JVM-wide default locale, so it is reset after each test.
		Locale.setDefault(Locale.US);
	}

	/** The title with own hands (Taro, right-handed) and two guests saved; licence bought when sku is given (ja_JP). */
	tesou title(Locale locale, String sku) throws Exception
	{
		Locale.setDefault(locale);
		// The app is entered through ShareMoveFile, which starts the title; waiting for view 0
		// makes sure the title has laid out its views.
		m_title = AppFlow.follow(AppFlow.launch(ShareMoveFile.class, new Intent(Intent.ACTION_MAIN)), tesou.class);
		AppFlow.waitFor(() -> m_title.findViewById(0));
		String dir = m_title.getFilesDir().getPath();
		AppFlow.hand(dir, "mytesou.hand", "Taro", 0, TARO_L, TARO_R);
		m_hanako = AppFlow.hand(dir + "/savetesou", "tes_1_1.hand", "Hanako", 1, HANAKO_L, HANAKO_R);
		m_jiro = AppFlow.hand(dir + "/savetesou", "tes_2_2.hand", "Jiro", 0, JIRO_L, JIRO_R);
		// Jiro's file is the newer one, so lists ordered newest first show Jiro before Hanako, as
		// editHand checks.
		new File(m_hanako).setLastModified(1000000);
		new File(m_jiro).setLastModified(2000000);
		if (sku != null) {
			AppFlow.click(m_title, 5);
			WebView store = (WebView) AppFlow.inDialog(v -> v instanceof WebView);
			shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "item://" + sku);
			PaidStore.pay(m_title.m_tdr.billingDataSource(), sku);
			// Any non-zero licence is awaited, since its number depends on the sku.
			AppFlow.waitFor(() -> ((APPDATA) m_title.getApplication()).m_LicenseNo != 0);
			// The store dialog is closed so later clicks reach the title itself.
			ShadowDialog.getLatestDialog().dismiss();
		}
		return m_title;
	}

	/** The title (ja_JP, see title), then Start: SelectMenu. */
	SelectMenu menu(String sku) throws Exception
	{
		title(Locale.JAPAN, sku);
		AppFlow.click(m_title, 0);
		return AppFlow.follow(m_title, SelectMenu.class);
	}

	/** SelectMenu's own (or guest) menus, then the menu in that row: its Landing. */
	Landing landing(String sku, int whose, int row) throws Exception
	{
		SelectMenu menu = menu(sku);
		// whose is the background resource of the own or the guest menu button.
		AppFlow.clickRes(menu, whose);
		SelectMenuOne one = AppFlow.follow(menu, SelectMenuOne.class);
		// row counts only clickable UIButtons in drawing order, so the index depends on the
		// screen's layout.
		clickable(one).get(row).performClick();
		return AppFlow.follow(one, Landing.class);
	}

	static List<View> clickable(Activity a)
	{
		return AppFlow.views(a.getWindow().getDecorView(), v -> v instanceof UIButton && v.hasOnClickListeners());
	}

	/** DispTesou mode 1: Kantei, the fade, then the Result it opens. */
	static Result kantei(Activity from)
	{
		DispTesou disp = AppFlow.follow(from, DispTesou.class);
		AppFlow.clickRes(disp, R.xml.btn_kantei);
		// Three seconds of clock let the fade end before Result is started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return AppFlow.follow(disp, Result.class);
	}

	/** Answers Yes in the AlertDialog on screen. */
	static void yes()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView page(Activity result)
	{
		return (WebView) AppFlow.views(result.getWindow().getDecorView(), v -> v instanceof WebView).get(0);
	}

	static String text(Activity result)
	{
		// The data argument of the last loadDataWithBaseURL call: the reading's HTML.
		return shadowOf(page(result)).getLastLoadDataWithBaseURL().data;
	}

	static SelectTesou pick(Activity from, String path)
	{
		SelectTesou list = AppFlow.follow(from, SelectTesou.class);
		ListView lv = (ListView) AppFlow.views(list.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		for (int i = 0; i < lv.getCount(); i++)
			if (((TesouListItem) lv.getItemAtPosition(i)).m_FileName.equals(path)) lv.performItemClick(null, i, i);
		return list;
	}

	@Test
	public void ownReadingBothHands() throws Exception
	{
		Landing land = landing(null, R.xml.btn_menu_00go_my, 2);		// 本質を占う (free)
		// The own file is rewritten while Landing is open; the reading shows the new name, so the
		// hand is read from the file after Landing opened.
		AppFlow.hand(land.getFilesDir().getPath(), "mytesou.hand", "Taro$1\\", 0, TARO_L, TARO_R);	// a name holding $ and \ shows as typed
		AppFlow.clickRes(land, R.xml.landing_btn_selacquired);
		Result res = kantei(land);
		assertTrue(text(res), text(res).contains("Taro$1\\さんの本質") && text(res).contains("332型の手相が示す本質です。")
				&& text(res).contains("<a href=\"kikite\">"));
		// The kikite link opens a reading of the other hand: with dominance 0 the first reading
		// showed the right palm 332, and this one shows the left 131.
		shadowOf(page(res)).getWebViewClient().shouldOverrideUrlLoading(page(res), "kikite");
		Result other = kantei(res);
		assertTrue(text(other), text(other).contains("131型の手相が示す本質です。"));
	}

	@Test
	public void paidMenuStaysLocked() throws Exception
	{
		Landing land = landing(null, R.xml.btn_menu_00go_my, 3);		// 恋愛を占う (licence 1)
		// A menu that needs a licence shows no button for using the stored hand.
		assertTrue(AppFlow.views(land.getWindow().getDecorView(), v -> v.getBackground() != null
				&& shadowOf(v.getBackground()).getCreatedFromResId() == R.xml.landing_btn_selacquired).isEmpty());
	}

	@Test
	public void guestReading() throws Exception
	{
		Landing land = landing("tesou_perfect", R.xml.btn_menu_00go_guest, 2);
		AppFlow.clickRes(land, R.xml.list_bg_half_choose);
		Landing hanako = AppFlow.follow(pick(land, m_hanako), Landing.class);
		// View 107 shows the tips as a MsgWindow fragment under the tag dialog.
		AppFlow.click(hanako, 107);								// tips
		assertTrue(hanako.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MsgWindow);
		// Back is handled without a KeyEvent object and returns to SelectMenuOne.
		hanako.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		SelectMenuOne one = AppFlow.follow(hanako, SelectMenuOne.class);
		clickable(one).get(2).performClick();
		land = AppFlow.follow(one, Landing.class);				// Hanako kept: change offers SelectBtnDialog
		AppFlow.clickRes(land, R.xml.list_btn_change);
		// Button 100 of the SelectBtnDialog opens the hand list for picking.
		AppFlow.clickDialog(100);
		Landing jiro = AppFlow.follow(pick(land, m_jiro), Landing.class);
		AppFlow.clickRes(jiro, R.xml.landing_btn_selacquired);
		Result res = kantei(jiro);
		// Jiro has dominance 0 like Taro, so his right palm 232 is read.
		assertTrue(text(res), text(res).contains("Jiroさんの本質") && text(res).contains("232型の手相が示す本質です。"));
	}

	/** SelectMenu's compatibility menu with Taro in slot 1 and the person in this file in slot 2: the Result of Kantei. */
	Result pair(SelectMenu menu, String second)
	{
		AppFlow.views(menu.getWindow().getDecorView(), v -> v instanceof UIButton && v.hasOnClickListeners()
				&& shadowOf(v.getBackground()).getCreatedFromResId() == -1).get(0).performClick();	// 相性を占う
		SelectMenuTwo two = AppFlow.follow(menu, SelectMenuTwo.class);
		AppFlow.clickRes(two, R.xml.btn_menu_10_v2);
		Landing land = AppFlow.follow(two, Landing.class);
		AppFlow.clickRes(land, R.xml.list_bg_half_choose);		// slot 1
		// Slot 1 takes the own file and slot 2 the given one; each pick returns to a new Landing.
		land = AppFlow.follow(pick(land, land.getFilesDir() + "/mytesou.hand"), Landing.class);
		AppFlow.clickRes(land, R.xml.list_bg_half_choose);		// slot 2
		land = AppFlow.follow(pick(land, second), Landing.class);
		AppFlow.clickRes(land, R.xml.landing_btn_a_selacquired);
		return kantei(land);
	}

	@Test
	public void compatibility() throws Exception
	{
		Result res = pair(menu("tesou_perfect"), m_hanako);		// Taro's right 332, Hanako's left 321 (as 341)
		// The text names the second slot's palm type first.
		assertTrue(text(res), text(res).contains("TaroさんとHanakoさんの相性度") && text(res).contains("341型と332型の相性。"));
	}

	@Test
	public void shareTexts() throws Exception
	{
		// With no licence and the US locale, Start goes straight to SelectMenuOne and the readings
		// come in English.
		title(Locale.US, null);									// free, outside Japan: the lite reading
		AppFlow.click(m_title, 0);
		SelectMenuOne one = AppFlow.follow(m_title, SelectMenuOne.class);
		clickable(one).get(1).performClick();		// Personality
		Landing land = AppFlow.follow(one, Landing.class);
		AppFlow.clickRes(land, R.xml.list_bg_half_choose);
		land = AppFlow.follow(pick(land, land.getFilesDir() + "/mytesou.hand"), Landing.class);
		AppFlow.clickRes(land, R.xml.landing_btn_selacquired);
		Result res = kantei(land);
		assertTrue(text(res), text(res).contains("Taro: personality") && text(res).contains("Palm type 332: your personality."));
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Installing that package lets the share button address it by package name.
		shadowOf(res.getPackageManager()).installPackage(twitter);
		AppFlow.clickRes(res, R.xml.bar_btn_twitter);
		Intent tweet = shadowOf(res).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("Taro: palm type 332, personality. #TheTesou https://apps.example/tesou/", tweet.getStringExtra(Intent.EXTRA_TEXT));
		AppFlow.clickRes(res, R.xml.bar_btn_mail);
		// The mail button starts a chooser that carries the SENDTO intent as EXTRA_INTENT.
		Intent mail = shadowOf(res).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Personality", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Palm type 332: your personality."));
	}

	@Test
	public void pastReadings() throws Exception
	{
		Landing land = landing("tesou_self", R.xml.btn_menu_00go_my, 2);
		AppFlow.clickRes(land, R.xml.landing_btn_selacquired);
		Result res = kantei(land);								// saved: right hand 332
		shadowOf(page(res)).getWebViewClient().shouldOverrideUrlLoading(page(res), "kikite");
		kantei(res);											// saved: left hand 131
		// The title is still alive under the reading screens, so its view 3 opens History
		// directly.
		AppFlow.click(m_title, 3);
		History hist = AppFlow.follow(m_title, History.class);
		ListView lv = (ListView) AppFlow.views(hist.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		assertEquals(2, lv.getCount());
		assertTrue(lv.getItemAtPosition(0).toString().startsWith("Taro\n"));
		// The left-hand reading, saved last, is first in the list.
		lv.performItemClick(null, 0, 0);						// newest first
		Result again = AppFlow.follow(hist, Result.class);
		assertTrue(text(again), text(again).contains("Taroさんの本質") && text(again).contains("131型の手相が示す本質です。"));
	}

	/** In SelectTesou's edit list: Hanako's edit window (third row), her left photo, change it: the photo screen, which opens the camera. */
	static DispTesou retakeLeft(SelectTesou list)
	{
		ListView lv = (ListView) AppFlow.views(list.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		// Row 2 is Hanako: the own file comes first, then the newer Jiro.
		lv.performItemClick(null, 2, 2);
		// View 300 in the edit window opens DispTesou for that photo; photocng and Yes then start
		// the camera.
		ShadowDialog.getLatestDialog().findViewById(300).performClick();
		DispTesou photo = AppFlow.follow(list, DispTesou.class);
		AppFlow.clickRes(photo, R.xml.bar_btn_moji_photocng);
		yes();
		return photo;
	}

	@Test
	public void helpFromHandList() throws Exception
	{
		SelectMenu menu = menu(null);
		AppFlow.clickRes(menu, R.xml.btn_menu_editdata);
		TesouCamera camera = AppFlow.follow(retakeLeft(AppFlow.follow(menu, SelectTesou.class)), TesouCamera.class);
		AppFlow.clickRes(camera, R.xml.btn_hands_tips);
		Help help = AppFlow.follow(camera, Help.class);
		// Help opened from the camera of the edit list runs in mode 2.
		assertEquals(2, help.m_mode);
		AppFlow.clickRes(help, R.xml.bar_btn_moji_hitotu);
		SelectTesou back = AppFlow.follow(help, SelectTesou.class);
		// Earlier dialogs stay in the shown list, so the edit window is found by its owner, the
		// new SelectTesou.
		Dialog win = AppFlow.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.getOwnerActivity() == back).findFirst().orElse(null));
		assertEquals("Hanako", ((EditText) AppFlow.views(win.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).getText().toString());
	}

	@Test
	public void editHand() throws Exception
	{
		SelectMenu menu = menu(null);
		AppFlow.clickRes(menu, R.xml.btn_menu_editdata);
		SelectTesou list = AppFlow.follow(menu, SelectTesou.class);
		ListView lv = (ListView) AppFlow.views(list.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		assertEquals(3, lv.getCount());							// own first, then newest
		assertEquals(m_jiro, ((TesouListItem) lv.getItemAtPosition(1)).m_FileName);
		lv.performItemClick(null, 2, 2);						// Hanako
		Dialog win = ShadowDialog.getLatestDialog();
		((EditText) AppFlow.views(win.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Hana");
		List<View> dominant = AppFlow.views(win.getWindow().getDecorView(), v -> v.getId() == 1);
		// The last view with id 1 is used; it turns Hanako's dominance from 1 to 0, as the saved
		// data shows.
		dominant.get(dominant.size() - 1).performClick();		// right-handed now
		// Button 100 saves at once, before any other screen is opened.
		win.findViewById(100).performClick();
		assertEquals("Hana", AppFlow.savedAlone(new File(m_hanako)).getJSONObject("user_data").getString("name"));	// her whole file rewritten
		HandTesData saved = HandTesData.LoadData(m_hanako);
		assertEquals("Hana", saved.GetUserName());
		assertEquals(0, saved.GetKikite());
		TesouAnime anime = PhotoTest.shoot(retakeLeft(list), AppFlow.photo(true, 300, 200));	// a 132 palm
		PhotoTest.next(anime);
		AppFlow.follow(anime, SelectTesou.class);
		// After the retake the analysis returns to SelectTesou, and the left palm type in her file
		// becomes 132.
		assertEquals("132", HandTesData.LoadData(m_hanako).getLeftTesouJSON().getString("type"));
	}

	@Test
	public void deleteHand() throws Exception
	{
		SelectMenu menu = menu(null);
		AppFlow.clickRes(menu, R.xml.btn_menu_editdata);
		SelectTesou edit = AppFlow.follow(menu, SelectTesou.class);
		AppFlow.clickRes(edit, R.xml.bar_btn_deletemode);
		SelectTesou del = AppFlow.follow(edit, SelectTesou.class);
		CheckBox hanako = (CheckBox) AppFlow.waitFor(() -> del.getWindow().getDecorView().findViewById(2));	// rows: own, Jiro, Hanako
		hanako.performClick();
		// Delete and Yes remove only the checked file, and the list drops to two rows.
		AppFlow.clickRes(del, R.xml.bar_btn_deletego);
		yes();
		assertFalse(new File(m_hanako).exists());
		assertTrue(new File(m_jiro).exists());
		ListView lv = (ListView) AppFlow.views(del.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		assertEquals(2, lv.getCount());
	}

	@Test
	public void pastCompatibilityWithABlankSecondName() throws Exception
	{
		SelectMenu menu = menu("tesou_perfect");
		// A guest with an empty name and Hanako's palms, added after the menu opened.
		String blank = AppFlow.hand(m_title.getFilesDir() + "/savetesou", "tes_3_3.hand", "", 1, HANAKO_L, HANAKO_R);
		Result res = pair(menu, blank);							// saved
		// An empty name leaves さん with nothing before it.
		assertTrue(text(res), text(res).contains("Taroさんとさんの相性度"));
		AppFlow.click(m_title, 3);
		History hist = AppFlow.follow(m_title, History.class);
		ListView lv = (ListView) AppFlow.views(hist.getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		lv.performItemClick(null, 0, 0);
		Result again = AppFlow.follow(hist, Result.class);
		// Replayed from History, the reading keeps the empty name and gives the same pair of types
		// as compatibility(), 341 and 332.
		assertTrue(text(again), text(again).contains("Taroさんとさんの相性度") && text(again).contains("341型と332型の相性。"));
	}

	/** The images the menu frames, and a label framed as a ranking row frames its name, report their frame heights. */
	@Test
	public void framedImagesAndLabelsReportTheirHeight() throws Exception
	{
		SelectMenu menu = menu(null);
		List<View> images = AppFlow.views(menu.getWindow().getDecorView(), v -> v instanceof UIImageView);
		assertFalse(images.isEmpty());
		// Each framed image reports the height of its layout parameters as its frame height.
		for (View v : images) assertEquals(v.getLayoutParams().height, ((UIImageView) v).getFrameHeight());
		UILabel name = new UILabel(menu);
		name.frame(menu.CGRectMake(Lib.GetScaleVal(95), Lib.GetScaleVal(0), Lib.GetScaleVal(92), Lib.GetScaleVal(40)));
		// A frame of scaled height 40 is reported back unchanged.
		assertEquals(Lib.GetScaleVal(40), name.getFrameHeight());
	}

	/** An image of palm lines drawn by the app (a mutable bitmap; pictures from resources are not). */
	static boolean lineImage(View v)
	{
		return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().isMutable();
	}

	/** DispTesou mode 1 with a hand it cannot show (no hand extra, as Landing.NextDispTesou opens it; a guest saved with his left hand only) shows the screen without those lines; Kantei goes on with no menu chosen. */
	@Test
	public void readingScreenWithAHandItCannotShow() throws Exception
	{
		SelectMenu menu = menu(null);
		AppFlow.clickRes(menu, R.xml.btn_menu_00go_my);
		AppFlow.follow(menu, SelectMenuOne.class);				// empty slots, no menu chosen yet
		HandTesData one = new HandTesData();
		one.SetUserData("Saburo", 0);
		one.SetLeftTesouJSON(AppFlow.analyse(AppFlow.photo(true, 300, 300), true));
		one.SaveData(m_title.getFilesDir() + "/savetesou", "tes_3_3.hand");
		APPDATA app = (APPDATA) m_title.getApplication();
		// No menu is chosen, so Kantei below runs with null menu data.
		assertNull(app.m_current_menu_data);
		// Opened with regist_mode 3 and no hand extra, DispTesou has no hand to draw lines for.
		DispTesou disp = AppFlow.launch(DispTesou.class, new Intent(m_title, DispTesou.class).putExtra("regist_mode", 3).putExtra("mode", 1));
		assertEquals(0, AppFlow.views(disp.getWindow().getDecorView(), ReadingTest::lineImage).size());
		AppFlow.clickRes(disp, R.xml.btn_kantei);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Kantei still starts Result despite the missing menu and lines.
		assertEquals(Result.class.getName(), AppFlow.waitFor(() -> shadowOf(disp).getNextStartedActivity()).getComponent().getClassName());
		app.m_current_menu_data = app.getMenuData(10);			// a compatibility reading
		for (int[] hands : new int[][] {{2, 1}, {1, 2}, {1, -1}}) {	// Saburo's missing right hand first, then second; no second hand
			DispTesou pair = AppFlow.launch(DispTesou.class, new Intent(m_title, DispTesou.class).putExtra("mode", 1)
					.putExtra("hand0", hands[0]).putExtra("handpath0", one.m_FileName).putExtra("hand1", hands[1]).putExtra("handpath1", one.m_FileName));
			// The line image count follows the first hand alone: {2, 1} gives 0, while {1, 2} and
			// {1, -1} give 1, so a missing first hand hides the lines of both.
			assertEquals(hands[0] == 2 ? 0 : 1, AppFlow.views(pair.getWindow().getDecorView(), ReadingTest::lineImage).size());
		}
	}
}
