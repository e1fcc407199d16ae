// Stand-in for Google Mobile Ads (AdSize): the banner size; the stand-in banner takes no room.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
	private AdSize() {
	}

	public static AdSize getPortraitAnchoredAdaptiveBannerAdSize(Context context, int width) {
		return new AdSize();
	}
}
