/*
 * Robolectric tests of the start path up to the title screen. startApp sends the launcher intent
 * to ShareMoveFile, follows it to tesou through AppFlow and waits until view id 0 exists; every
 * test begins from that helper. The tests check that a legacy palm file in the files folder is
 * gone after start and replaced by one .hand save under savetesou. They also check which buttons
 * the title shows, that button 0 leads to Tutorial from a fresh start, and that a second title
 * copy finishes at once.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1 (start: engine, save folder, legacy files, title) and the title's buttons. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest
{
	static tesou startApp()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(ctx, ShareMoveFile.class.getName());
		Activity mover = AppFlow.launch(ShareMoveFile.class, launch);
		tesou title = AppFlow.follow(mover, tesou.class);
		AppFlow.waitFor(() -> title.findViewById(0));
		return title;
	}

	@Test
	public void startMovesLegacyPalmFilesAndConvertsThemOnTheTitle() throws Exception
	{
		Context ctx = RuntimeEnvironment.getApplication();
		File legacy = new File(ctx.getFilesDir(), "old.tes");
		// Lays the file out as the header, then the name and type strings each preceded by its
		// length, then the photo bytes. writeInt writes each length as 4 big-endian bytes. The
		// asserts below expect the name and type back from the converted save.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(legacy))) {
			out.write(APPDATA.m_scrHead_100);
			byte[] name = "Hanako".getBytes();
			out.writeInt(name.length); out.write(name);
			out.writeInt(3); out.write("213".getBytes());
			out.write(AppFlow.photo(true, 240, 300));
		}
		tesou title = startApp();

		assertFalse(legacy.exists());
		File[] saved = new File(ctx.getFilesDir(), "savetesou").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".hand"));
		HandTesData hand = HandTesData.LoadData(saved[0].getPath());
		assertEquals("Hanako", hand.GetUserName());
		assertEquals("213", hand.getRightTesouJSON().getString("type"));

		// licence 0 outside Japan: start, help, wall, privacy and licence; no past results
		for (int id : new int[] {0, 1, 2, 4, 5}) assertEquals(View.VISIBLE, title.findViewById(id).getVisibility());
		assertNull(title.findViewById(3));
	}

	@Test
	public void startWithoutOwnPalmOpensTheTutorial()
	{
		tesou title = startApp();
		assertNotNull(title.findViewById(0));
		AppFlow.click(title, 0);
		AppFlow.follow(title, Tutorial.class);
	}

	@Test
	public void titleBroughtToFrontAgainClosesTheNewCopy()
	{
		tesou running = startApp();
		Intent again = new Intent(RuntimeEnvironment.getApplication(), tesou.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityController<tesou> copy = Robolectric.buildActivity(tesou.class, again).create();
		// The copy finishes during create, before it is started or resumed; destroying it must
		// leave tesou.get() returning the first instance.
		assertTrue(copy.get().isFinishing());
		copy.destroy();
		assertSame(running, tesou.get());
	}
}
