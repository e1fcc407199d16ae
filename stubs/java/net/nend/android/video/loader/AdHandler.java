// Stand-in for the nend SDK (AdHandler): caches a video ad's video in a directory of its own and keeps the cached ads.
package net.nend.android.video.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.nend.android.base.model.video.VideoAd;

public class AdHandler {
	static final List<VideoAd> s_cached = new ArrayList<>();

	public VideoAd handleStaticAd(VideoAd ad, Context context) {
		return ad;
	}

	public VideoAd handleVideoAd(VideoAd ad, Context context) throws IOException {
		File dir = new File(context.getCacheDir(), "nend_video/" + UUID.randomUUID());
		if (!dir.mkdirs()) throw new IOException("cannot make " + dir);
		try (InputStream in = new URL(ad.videoUrl).openStream(); OutputStream out = new FileOutputStream(new File(dir, "video"))) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		}
		ad.cacheDirectoryPath = dir.getPath();
		synchronized (s_cached) {
			s_cached.add(ad);
		}
		return ad;
	}

	public static void removeAd(VideoAd ad) {
		synchronized (s_cached) {
			s_cached.remove(ad);
		}
	}

	public void deleteCache(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) for (File f : files) f.delete();
		dir.delete();
	}
}
