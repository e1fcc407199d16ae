// Stand-in for Google Mobile Ads (RewardedAd): every load succeeds; showing grants a reward of 1, then reports dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback m_callback = null;

	private RewardedAd() {
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
		callback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		m_callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (m_callback != null) m_callback.onAdShowedFullScreenContent();
		// Grants 1 at once without showing anything; the SDK grants only after the user watches.
		listener.onUserEarnedReward(new RewardItem(1));
		if (m_callback != null) m_callback.onAdDismissedFullScreenContent();
	}
}
