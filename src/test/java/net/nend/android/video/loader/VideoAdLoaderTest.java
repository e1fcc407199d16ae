/*
 * Calls VideoAdLoader from Java under Robolectric: loadAd with a parser lambda and a no-op
 * continuation, then cacheAd on the returned ad, and the job calls setJob, notifyOnCompletion,
 * cancel and isBusy. The value loadAd returns is cast straight to VideoAd, so each load here must
 * finish without suspending. Callbacks that may be posted to the main looper are collected with
 * waitFor.
 */
package net.nend.android.video.loader;

import static org.junit.Assert.*;
import static unbalance.AppFlow.waitFor;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;
import net.nend.android.base.model.video.VideoAd;
import net.nend.android.internal.utilities.video.callback.VideoAdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: VideoAdLoader's public calls on the nend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdLoaderTest
{
	/**
	 * Any result handed to resumeWith is dropped, so only the direct return of loadAd is read.
	 */
	static final Continuation<Object> CALLER = new Continuation<Object>() {
		public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
		public void resumeWith(Object result) { }
	};

	final Context m_context = RuntimeEnvironment.getApplication();
	final VideoAdLoader m_loader = new VideoAdLoader(m_context);

	VideoAd load(String videoUrl, String[] query) throws Exception
	{
		// The lambda records the body it is handed in query[0] and builds the ad itself, so no
		// answer text is parsed.
		return (VideoAd) m_loader.loadAd(7, "spot", "user", "AdMob", body -> {
			query[0] = body;
			VideoAd ad = new VideoAd();
			ad.videoUrl = videoUrl;
			return ad;
		}, CALLER);
	}

	@Test
	public void loadAndCache() throws Exception
	{
		File video = new File(m_context.getCacheDir(), "ad.mp4");
		Files.write(video.toPath(), new byte[] {1, 2, 3});
		String[] query = {null};
		VideoAd ad = load(video.toURI().toString(), query);
		// The query keeps the argument order of loadAd: siteId 7, spotId, userId, then
		// mediationName, joined by &.
		assertEquals("siteId=7&spotId=spot&userId=user&mediationName=AdMob", query[0]);
		File dir = new File(ad.cacheDirectoryPath);
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "video").toPath()));
		assertTrue(AdHandler.s_cached.contains(ad));
		// On an ad already cached, cacheAd deletes its directory and removes it from
		// AdHandler.s_cached.
		m_loader.cacheAd(ad);
		assertFalse(dir.exists());
		assertFalse(AdHandler.s_cached.contains(ad));
		// no video: a static ad, returned as it came, nothing cached
		VideoAd still = load("", query);
		assertNull(still.cacheDirectoryPath);
		m_loader.cacheAd(still);
	}

	static VideoAdCallback<VideoAd> into(Object[] got)
	{
		return new VideoAdCallback<VideoAd>() {
			public void onSuccess(VideoAd ad) { got[0] = ad; }
			public void onFailure(Throwable e) { got[0] = e; }
		};
	}

	@Test
	public void jobCompletionAndCancel()
	{
		// With no job set, isBusy returns its own argument.
		assertFalse(m_loader.isBusy(false));
		assertTrue(m_loader.isBusy(true));
		CompletableJob job = JobKt.Job(null);
		m_loader.setJob(job);
		assertTrue(m_loader.isBusy(false));
		VideoAd ad = new VideoAd();
		Object[] got = {null};
		// Nothing is delivered while the job is active; completing it hands the ad to onSuccess.
		m_loader.notifyOnCompletion(ad, into(got));
		assertNull(got[0]);
		job.complete();
		assertSame(ad, waitFor(() -> got[0]));
		assertFalse(m_loader.isBusy(true));

		CompletableJob job2 = JobKt.Job(null);
		m_loader.setJob(job2);
		Exception e = new Exception("no fill");
		got[0] = null;
		// createFailure wraps e as a Kotlin Result failure; after cancel cancels job2, onFailure
		// receives the bare exception.
		m_loader.notifyOnCompletion(ResultKt.createFailure(e), into(got));
		m_loader.cancel();
		assertTrue(job2.isCancelled());
		assertSame(e, waitFor(() -> got[0]));
		// After a cancel, isBusy again returns its argument, unlike after completion, where
		// isBusy(true) was false.
		assertTrue(m_loader.isBusy(true));
		assertFalse(m_loader.isBusy(false));
	}
}
