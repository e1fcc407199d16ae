// Stand-in for the nend SDK (VideoAdCallback): receives the result of a video ad load.
package net.nend.android.internal.utilities.video.callback;

public interface VideoAdCallback<T> {
	void onSuccess(T ad);

	void onFailure(Throwable e);
}
