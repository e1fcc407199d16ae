package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

/** Helpers the tests share: run the main looper until something shows, follow started activities, make photos. */
public class AppFlow
{
	/** Idles the main looper (and lets worker threads run) until what() gives a non-null, non-false value. */
	public static <T> T waitFor(Supplier<T> what)
	{
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = what.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("timed out waiting");
	}

	/** Starts an activity as Android does (create, start, resume, visible). */
	public static <A extends Activity> A launch(Class<A> cls, Intent intent)
	{
		A a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Waits for the activity that 'from' starts next and launches it; fails if it is not of class cls. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A follow(Activity from, Class<A> cls)
	{
		Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
		if (!cls.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getName() + " but got " + next.getComponent().getClassName());
		return launch(cls, next);
	}

	/** Clicks the view with this id in the activity's window. */
	public static void click(Activity a, int id)
	{
		View v = waitFor(() -> a.getWindow().getDecorView().findViewById(id));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A JPEG photo: a hand-like skin-coloured shape (palm and fingers) of the given size on a plain background, or the background alone. */
	public static byte[] photo(boolean hand, float palmW, float palmH)
	{
		Bitmap b = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.rgb(40, 60, 120));
		if (hand) {
			Paint p = new Paint();
			p.setColor(Color.rgb(230, 180, 150));
			float l = 240 - palmW / 2, t = 640 - palmH;
			c.drawRect(l, t, l + palmW, 640, p);
			for (int i = 0; i < 4; i++) c.drawRect(l + 8 + i * palmW / 4, t - 150, l + (i + 1) * palmW / 4 - 8, t, p);
			c.drawRect(l + palmW, t + 60, l + palmW + 60, t + 200, p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}
}
