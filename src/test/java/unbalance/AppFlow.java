package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.json.JSONTokener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

	/** The views of a window (an activity's or a dialog's decor view) that pass the test, in drawing order. */
	public static List<View> views(View root, Predicate<View> test)
	{
		List<View> out = new ArrayList<>();
		if (test.test(root)) out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), test));
		return out;
	}

	/** Clicks the first view in the activity's window whose background was made from this resource (an R.xml selector). */
	public static void clickRes(Activity a, int res)
	{
		View v = waitFor(() -> {
			List<View> l = views(a.getWindow().getDecorView(), x -> x.getBackground() != null && shadowOf(x.getBackground()).getCreatedFromResId() == res);
			return l.isEmpty() ? null : l.get(0);
		});
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, but the main looper's clock runs on 100 ms a round: for screens that animate or post delayed work first. */
	public static <T> T waitTimed(Supplier<T> what)
	{
		return waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return what.get(); });
	}

	/** The first view passing the test in the newest showing dialog that holds one (a screen below may open its own dialog later). */
	public static View inDialog(Predicate<View> test)
	{
		return waitFor(() -> {
			List<Dialog> l = ShadowDialog.getShownDialogs();
			for (int i = l.size() - 1; i >= 0; i--) {
				List<View> v = l.get(i).isShowing() ? views(l.get(i).getWindow().getDecorView(), test) : new ArrayList<>();
				if (!v.isEmpty()) return v.get(0);
			}
			return null;
		});
	}

	/** Clicks the view with this id in the newest showing dialog that has it. */
	public static void clickDialog(int id)
	{
		inDialog(v -> v.getId() == id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves a person's .hand file as TesouAnime does: each hand is photo(true, w, h) analysed by the engine (left {w, h}, right {w, h}). */
	public static String hand(String dir, String file, String name, int kikite, float[] left, float[] right) throws Exception
	{
		HandTesData h = new HandTesData();
		h.SetUserData(name, kikite);
		h.SetLeftTesouJSON(analyse(photo(true, left[0], left[1]), true));
		h.SetRightTesouJSON(analyse(photo(true, right[0], right[1]), false));
		h.SaveData(dir, file);
		return h.m_FileName;
	}

	/** The JSON object a saved file holds; fails when anything follows it in the file. */
	public static JSONObject savedAlone(java.io.File file) throws Exception
	{
		JSONTokener saved = new JSONTokener(new String(java.nio.file.Files.readAllBytes(file.toPath())));
		JSONObject json = (JSONObject) saved.nextValue();
		if (saved.more()) throw new AssertionError(file + " holds more after its JSON");
		return json;
	}

	static JSONObject analyse(byte[] jpeg, boolean left) throws Exception
	{
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		tesoueng.SetBitmapData(px, b.getWidth(), b.getHeight());
		TesouObject t = new TesouObject();
		String type = tesoueng.DoTesouProcEx(null, t, "", left ? 1 : 0, 4000, 1);
		t.alloc_line_buf();
		return TesData.getTesouTes2DataJSON(type, b.getWidth(), b.getHeight(), jpeg, t);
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
