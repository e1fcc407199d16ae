// Stand-in for the nend SDK (BaseAdLoader): requests an ad through ApiClient and keeps the loader's context, handler and request time.
package net.nend.android.base.loader;

import android.content.Context;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.nend.android.base.exception.AdLoadException;
import net.nend.android.base.loader.request.AdRequestBuilder;
import net.nend.android.internal.utilities.ApiClient;
import net.nend.android.video.loader.AdHandler;

public abstract class BaseAdLoader {
	protected final WeakReference<Context> contextWeakReference;
	protected final AdHandler adHandler;
	protected long startTime;

	public BaseAdLoader(Context context) {
		contextWeakReference = new WeakReference<>(context);
		adHandler = new AdHandler();
	}

	protected abstract AdRequestBuilder<?> createRequest(int siteId, String spotId, String mediationName);

	protected <T> T requestAd(int siteId, String spotId, String userId, String mediationName, ApiClient.ResponseParser<T> parser) throws IOException, AdLoadException {
		startTime = System.currentTimeMillis();
		return ApiClient.request(String.valueOf(createRequest(siteId, spotId, mediationName).setUserId(userId).build()), parser);
	}
}
