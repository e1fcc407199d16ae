// Stand-in for Google Mobile Ads (ResponseInfo): no mediation adapter serves the stand-in's ads.
package com.google.android.gms.ads;

public class ResponseInfo {
	ResponseInfo() {
	}

	public String getMediationAdapterClassName() {
		return null;
	}
}
