// Stand-in for the nend SDK (VideoAdRequest): its Builder builds a video ad request as a query string.
package net.nend.android.video.loader;

import android.net.Uri;

import net.nend.android.base.loader.request.AdRequestBuilder;

public class VideoAdRequest {
	private VideoAdRequest() {
	}

	public static class Builder extends AdRequestBuilder<String> {
		private String m_mediationName;

		public Builder setMediationName(String mediationName) {
			m_mediationName = mediationName;
			return this;
		}

		@Override
		public String build() {
			Uri.Builder b = new Uri.Builder().appendQueryParameter("siteId", String.valueOf(siteId));
			if (spotId != null) b.appendQueryParameter("spotId", spotId);
			if (userId != null) b.appendQueryParameter("userId", userId);
			if (m_mediationName != null) b.appendQueryParameter("mediationName", m_mediationName);
			return b.build().getEncodedQuery();
		}
	}
}
