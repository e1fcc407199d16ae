// Stand-in for the nend mediation adapter of Google Mobile Ads (NendAdapter): names the adapter and its interstitial types.
package com.google.ads.mediation.nend;

public class NendAdapter {
	public enum InterstitialType {
		TYPE_VIDEO
	}
}
