/*
 * Loads video ads with a suspend request and sends each response to static or video handling,
 * depending on whether it carries a video URL. One stored coroutine Job backs busy checks,
 * cancellation and completion callbacks, so it must be set through setJob before
 * notifyOnCompletion or isBusy can act on it. cancel clears that Job, and completion results reach
 * the callback on the main dispatcher.
 */
package net.nend.android.video.loader

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.nend.android.base.exception.AdLoadException
import net.nend.android.base.loader.BaseAdLoader
import net.nend.android.base.loader.request.AdRequestBuilder
import net.nend.android.base.model.video.VideoAd
import net.nend.android.internal.utilities.ApiClient
import net.nend.android.internal.utilities.EventNotifier
import net.nend.android.internal.utilities.Logger
import net.nend.android.internal.utilities.video.callback.VideoAdCallback

/**
 * Passing a null context throws NullPointerException here, at construction.
 */
open class VideoAdLoader(context: Context?) : BaseAdLoader(context!!) {

    private var job: Job? = null

    protected fun setJob(job: Job?) {
        this.job = job
    }

    @Throws(IOException::class, AdLoadException::class)
    protected suspend fun <V : VideoAd> loadAd(
        siteId: Int, spotId: String, userId: String?, mediationName: String?, parser: ApiClient.ResponseParser<V>
    ): V {
        // The context is held weakly, so if it has been collected the load fails before any
        // request is sent.
        val context = contextWeakReference.get() ?: throw IllegalStateException("Context is null")
        val ad: V = requestAd(siteId, spotId, userId, mediationName, parser)
        // Elapsed time since the base class's startTime is posted as the API response time.
        EventNotifier.post("ApiResponseTimeEvent", System.currentTimeMillis() - startTime)

        // A null or empty videoUrl takes the static path; any other value takes the video path.
        return if (TextUtils.isEmpty(ad.videoUrl)) {
            adHandler.handleStaticAd(ad, context) as V
        } else {
            adHandler.handleVideoAd(ad, context) as V
        }
    }

    fun cacheAd(ad: VideoAd) {
        // Ads without a cache directory path are left untouched.
        if (!TextUtils.isEmpty(ad.cacheDirectoryPath)) {
            AdHandler.removeAd(ad)
            adHandler.deleteCache(ad.cacheDirectoryPath)
        }
    }

    override fun createRequest(siteId: Int, spotId: String?, mediationName: String?): AdRequestBuilder<*> {
        // The cast is needed because setSpotId returns the base builder type, which lacks
        // setMediationName.
        return (VideoAdRequest.Builder()
            .setSiteId(siteId)
            .setSpotId(spotId) as VideoAdRequest.Builder)
            .setMediationName(mediationName)
    }

    fun <AD : VideoAd?> notifyOnCompletion(result: Result<AD>, callback: VideoAdCallback<AD>) {
        // With no job set, no callback is registered and nothing is delivered.
        job?.invokeOnCompletion(CompletionCallback(result, callback))
    }

    fun isBusy(requestingVideoAd: Boolean): Boolean {
        // When a job exists, busy means it has not completed, and requestingVideoAd is ignored.
        job?.let {
            Logger.d("Ex loading of NendAdNativeVideo is not completed yet.")
            return !it.isCompleted
        }
        return if (requestingVideoAd) {
            Logger.d("NendAdVideo is playing.")
            true
        } else {
            false
        }
    }

    fun cancel() {
        // Only an active job is cancelled, but the reference is cleared in every case.
        if (job?.isActive == true) {
            job?.cancel()
        }
        job = null
    }

    // Delivers the load result to the callback on the main thread once the job completes.
    private class CompletionCallback<AD : VideoAd?>(
        private val result: Result<AD>,
        private val callback: VideoAdCallback<AD>
    ) : (Throwable?) -> Unit {
        override fun invoke(e: Throwable?) {
            deliverResult(e)
        }

        private fun deliverResult(e: Throwable?) {
            // The Result captured at registration is delivered on the main thread.
            GlobalScope.launch {
                withContext(Dispatchers.Main) {
                    result
                        .onSuccess {
                            callback.onSuccess(it)
                        }.onFailure {
                            callback.onFailure(it)
                        }
                }
            }
        }
    }
}
