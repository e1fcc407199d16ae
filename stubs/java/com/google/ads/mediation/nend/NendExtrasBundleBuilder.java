// Stand-in for the nend mediation adapter of Google Mobile Ads (NendExtrasBundleBuilder): the adapter's extras bundle.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public class NendExtrasBundleBuilder {
	private NendAdapter.InterstitialType m_type = null;

	public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType type) {
		m_type = type;
		return this;
	}

	public Bundle build() {
		Bundle bundle = new Bundle();
		if (m_type != null) bundle.putString("interstitial_type", m_type.name());
		return bundle;
	}
}
