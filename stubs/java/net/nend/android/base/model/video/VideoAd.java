// Stand-in for the nend SDK (VideoAd): a loaded ad; no videoUrl means a static ad, cacheDirectoryPath is where its video is cached.
package net.nend.android.base.model.video;

public class VideoAd {
	public String videoUrl;
	public String cacheDirectoryPath;
}
