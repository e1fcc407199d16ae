// Stand-in for Google Mobile Ads (InterstitialAd): every load succeeds; showing reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private FullScreenContentCallback m_callback = null;

	private InterstitialAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		// Loads at once on the caller's thread; the Mobile Ads SDK loads asynchronously.
		callback.onAdLoaded(new InterstitialAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		m_callback = callback;
	}

	public void show(Activity activity) {
		if (m_callback == null) return;
		m_callback.onAdShowedFullScreenContent();
		m_callback.onAdImpression();
		m_callback.onAdDismissedFullScreenContent();
	}
}
