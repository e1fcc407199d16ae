/*
 * Launches the app as the launcher would and reports its title screen: the launcher intent starts
 * ShareMoveFile, the intent that activity starts next builds tesou, and once a view with id 0
 * exists the decor view is drawn to target/title.png and the buttons found are printed. waitFor,
 * which runs the main looper's queued work before each check, is what orders these steps.
 */
package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test suite): launches the app as Android does, from the launcher intent
 * to the title screen, writes a screenshot of the title to target/title.png and prints its buttons.
 * Run it with ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	static final String[] NAMES = {"Start", "Help", "More apps / Wall", "Past results", "Privacy policy", "Licence"};

	/**
	 * Polls up to 1000 times, 20 ms apart, so for about 20 s. Null and Boolean.FALSE both mean
	 * "not yet", so the supplier may return either a value or a condition.
	 */
	static <T> T waitFor(Supplier<T> what) throws InterruptedException
	{
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = what.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void start() throws Exception
	{
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), ShareMoveFile.class.getName());
		Activity mover = Robolectric.buildActivity(ShareMoveFile.class, launch).setup().get();
		Intent next = waitFor(() -> shadowOf(mover).getNextStartedActivity());
		Activity title = Robolectric.buildActivity(tesou.class, next).setup().get();
		ViewGroup root = (ViewGroup) title.getWindow().getDecorView();
		waitFor(() -> root.findViewById(0) != null);
		View decor = root;
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/title.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title screen " + title.getClass().getName() + " (screenshot: target/title.png), buttons:");
		for (int id = 0; id < NAMES.length; id++) {
			View b = root.findViewById(id);
			// Ids 0 to 5 are printed only when visible; id 10000 below is printed whenever it is
			// found.
			if (b != null && b.getVisibility() == View.VISIBLE) System.out.println("  [" + id + "] " + NAMES[id]);
		}
		if (root.findViewById(10000) != null) System.out.println("  [10000] Share");
	}
}
