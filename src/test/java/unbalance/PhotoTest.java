package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.unbalance.tesou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 4 and 5: first-run registration, the palm camera with its preview, the analysis and its retake paths. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest
{
	/** From the screen that opens the camera: shoots the photo, takes OK on the preview and returns the analysis screen. */
	static TesouAnime shoot(Activity from, byte[] jpeg)
	{
		DeviceCamera.s_jpeg = jpeg;
		TesouCamera cam = AppFlow.follow(from, TesouCamera.class);
		AppFlow.clickRes(cam, R.xml.bar_btn_moji_satuei);
		DispTesou preview = AppFlow.follow(cam, DispTesou.class);
		AppFlow.clickRes(preview, R.xml.btn_photook);
		return AppFlow.follow(preview, TesouAnime.class);
	}

	/** Lets the analysis and its line animation run, then taps "next". */
	static void next(TesouAnime an)
	{
		AppFlow.waitTimed(() -> !AppFlow.views(an.getWindow().getDecorView(), v -> v.getBackground() != null
				&& shadowOf(v.getBackground()).getCreatedFromResId() == R.xml.btn_analyze_next).isEmpty());
		AppFlow.clickRes(an, R.xml.btn_analyze_next);
	}

	/** The analysis ends in this message with a retake offer: takes Yes. */
	static void retake(TesouAnime an, int msg)
	{
		AlertDialog d = AppFlow.waitTimed(() -> {
			AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
			return a != null && a.isShowing() ? a : null;
		});
		assertEquals(an.getString(msg), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title's Start on a first run: the Tutorial. */
	static Tutorial tutorial()
	{
		tesou title = TitleTest.startApp();
		AppFlow.click(title, 0);
		return AppFlow.follow(title, Tutorial.class);
	}

	/** The Tutorial from Start: Taro, left-handed, shoots the dominant hand with this photo and returns the analysis screen. */
	static TesouAnime firstHand(byte[] left)
	{
		Tutorial t = tutorial();
		((EditText) AppFlow.inDialog(v -> v instanceof EditText)).setText("Taro");
		AppFlow.clickDialog(100);		// name
		AppFlow.clickDialog(101);		// left-handed
		AppFlow.clickDialog(104);		// photo of the dominant hand
		return shoot(t, left);
	}

	@Test
	public void registrationWithTwoPhotosSavesNameDominantHandAndBothAnalysedHands() throws Exception
	{
		APPDATA.m_bShowSnbapHelp = false;
		byte[] left = AppFlow.photo(true, 220, 400), right = AppFlow.photo(true, 300, 240);
		TesouAnime an = firstHand(left);
		next(an);
		Tutorial t = AppFlow.follow(an, Tutorial.class);
		AppFlow.clickDialog(105);		// photo of the other hand
		an = shoot(t, right);
		next(an);
		t = AppFlow.follow(an, Tutorial.class);
		AppFlow.clickDialog(106);		// both shown: to the menu
		SelectMenuOne menu = AppFlow.follow(t, SelectMenuOne.class);

		HandTesData h = HandTesData.LoadData(menu.getFilesDir() + "/mytesou.hand");
		assertEquals("Taro", h.GetUserName());
		assertEquals(1, h.GetKikite());
		assertEquals(AppFlow.analyse(left, true).getString("type"), h.getLeftTesouJSON().getString("type"));
		assertEquals(AppFlow.analyse(right, false).getString("type"), h.getRightTesouJSON().getString("type"));
		assertTrue(h.getLeftTesouJSON().has("life_line") && h.getRightTesouJSON().has("life_line"));
	}

	@Test
	public void captureTipOnceThenPreviewRetakeAndOkAnalyseTheNewShot() throws Exception
	{
		APPDATA.m_bShowSnbapHelp = true;
		byte[] first = AppFlow.photo(true, 220, 400), second = AppFlow.photo(true, 300, 240);
		Tutorial t = tutorial();
		AppFlow.clickDialog(100);
		AppFlow.clickDialog(102);
		AppFlow.clickDialog(104);
		DeviceCamera.s_jpeg = first;
		TesouCamera cam = AppFlow.follow(t, TesouCamera.class);
		assertTrue(cam.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SnapshotMsgWindow);
		AppFlow.clickDialog(200);		// close the tip
		AppFlow.clickRes(cam, R.xml.bar_btn_moji_satuei);
		DispTesou preview = AppFlow.follow(cam, DispTesou.class);
		AppFlow.clickRes(preview, R.xml.btn_retake);
		DeviceCamera.s_jpeg = second;
		cam = AppFlow.follow(preview, TesouCamera.class);
		assertNull(cam.getSupportFragmentManager().findFragmentByTag("dialog"));
		AppFlow.clickRes(cam, R.xml.bar_btn_moji_satuei);
		preview = AppFlow.follow(cam, DispTesou.class);
		AppFlow.clickRes(preview, R.xml.btn_photook);
		TesouAnime an = AppFlow.follow(preview, TesouAnime.class);

		assertSame(second, APPDATA.m_JPGDATA_1);
		String type = AppFlow.waitTimed(() -> an.m_result);
		assertEquals(AppFlow.analyse(second, false).getString("type"), type);
	}

	@Test
	public void plainBackgroundAndDarkPhotoOfferTheCameraAgainForTheSameHand()
	{
		APPDATA.m_bShowSnbapHelp = false;
		Tutorial t = tutorial();
		AppFlow.clickDialog(100);
		AppFlow.clickDialog(102);		// right-handed: the right hand first
		AppFlow.clickDialog(104);
		TesouAnime an = shoot(t, AppFlow.photo(false, 0, 0));
		retake(an, R.string.We_could_not_recognize_it_as_hand);
		an = shoot(an, dark());
		next(an);
		retake(an, R.string.The_photo_was_not_Clear_for_Analayzing);
		AppFlow.follow(an, TesouCamera.class);

		assertEquals(2, ((APPDATA) t.getApplication()).m_registmode);
		assertFalse(new File(t.getFilesDir(), "mytesou.hand").exists());
	}

	@Test
	public void quickShotFromHelpIsAnalysedThenClosesSavingNothing()
	{
		APPDATA.m_bShowSnbapHelp = false;
		tesou title = TitleTest.startApp();
		AppFlow.click(title, 1);
		Help help = AppFlow.follow(title, Help.class);
		shadowOf(help.m_help_view).getWebViewClient().shouldOverrideUrlLoading(help.m_help_view, "camera://start");
		TesouAnime an = shoot(help, AppFlow.photo(true, 240, 300));
		next(an);

		assertTrue(an.isFinishing());
		assertNull(shadowOf(an).getNextStartedActivity());
		assertFalse(new File(an.getFilesDir(), "mytesou.hand").exists());
	}

	/** A photo taken in the dark: a dim hand on a near-black background. */
	static byte[] dark()
	{
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(8, 8, 12));
		Paint p = new Paint();
		p.setColor(Color.rgb(40, 30, 25));
		new Canvas(b).drawRect(140, 200, 380, 640, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** A registration left after the first photo under a longer name: registering again saves the new first hand over that file, which then holds just the new data. */
	@Test
	public void registrationOverAnUnfinishedOneRewritesTheWholeFile() throws Exception
	{
		APPDATA.m_bShowSnbapHelp = false;
		byte[] left = AppFlow.photo(true, 220, 400);
		HandTesData old = new HandTesData();
		old.SetUserData("Alexandrina Victoria of Kensington", 1);
		ByteArrayOutputStream kept = new ByteArrayOutputStream();
		android.graphics.BitmapFactory.decodeByteArray(left, 0, left.length).compress(Bitmap.CompressFormat.JPEG, 100, kept);	// as TesouAnime keeps a shot
		old.SetLeftTesouJSON(AppFlow.analyse(kept.toByteArray(), true));
		old.SaveData(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir().getPath(), "mytesou.hand");
		TesouAnime an = firstHand(left);
		next(an);
		AppFlow.follow(an, Tutorial.class);
		assertEquals("Taro", AppFlow.savedAlone(new File(an.getFilesDir(), "mytesou.hand")).getJSONObject("user_data").getString("name"));
	}

	/** The analysis screen destroyed (as on rotation) during the intro, then during the line drawing after an intro that inverts every column down to the bottom: no crash on any thread, no line drawn afterwards. */
	@Test
	public void analysisDestroyedMidAnimationStopsWithoutCrash() throws Exception
	{
		APPDATA.m_bShowSnbapHelp = false;
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			tesou title = TitleTest.startApp();
			AppFlow.click(title, 1);
			Help help = AppFlow.follow(title, Help.class);
			for (int stage = 0; stage < 2; stage++) {
				shadowOf(help.m_help_view).getWebViewClient().shouldOverrideUrlLoading(help.m_help_view, "camera://start");
				DeviceCamera.s_jpeg = AppFlow.photo(true, 240, 300);
				TesouCamera cam = AppFlow.follow(help, TesouCamera.class);
				AppFlow.clickRes(cam, R.xml.bar_btn_moji_satuei);
				DispTesou preview = AppFlow.follow(cam, DispTesou.class);
				AppFlow.clickRes(preview, R.xml.btn_photook);
				ActivityController<TesouAnime> c = Robolectric.buildActivity(TesouAnime.class, shadowOf(preview).getNextStartedActivity()).setup();
				TesouAnime an = c.get();
				Thread intro = an.m_anime_thread, engine = AppFlow.waitFor(() -> an.m_tesou_thread);
				if (stage == 1) {
					AppFlow.waitTimed(() -> an.main_view.isEndAnime());
					Bitmap inv = an.main_view.m_imgInvTesou;
					int x = inv.getWidth() - 1, y = inv.getHeight() - 2, col = an.m_DispImage.getPixel(x, y);
					assertEquals(Color.rgb(255 - Color.red(col), 255 - Color.green(col), 255 - Color.blue(col)), inv.getPixel(x, y));
					AppFlow.waitTimed(() -> an.drawlineno != -1);		// the lines are being drawn
				}
				c.pause().stop().destroy();
				float drawn = an.time;
				intro.join(10000);
				engine.join(10000);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				assertTrue("stage " + stage + ": " + crashes, crashes.isEmpty());
				assertEquals("stage " + stage + ": lines drawn after destroy", drawn, an.time, 0f);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
