// Stand-in for Google Play Billing (SkuDetailsParams): which products to list.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private List<String> m_skus;
	private String m_type;

	public static Builder newBuilder() {
		return new Builder();
	}

	public List<String> getSkusList() {
		return m_skus;
	}

	public String getSkuType() {
		return m_type;
	}

	public static class Builder {
		private final SkuDetailsParams m_params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			m_params.m_skus = skus;
			return this;
		}

		public Builder setType(String type) {
			m_params.m_type = type;
			return this;
		}

		/**
		 * Unset type or list stay null here; Play Billing's build() throws.
		 */
		public SkuDetailsParams build() {
			return m_params;
		}
	}
}
