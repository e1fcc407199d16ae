// Stand-in for Google Play Billing (BillingFlowParams): the product a purchase attempt is for.
package com.android.billingclient.api;

public class BillingFlowParams {
	SkuDetails m_skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final BillingFlowParams m_params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			m_params.m_skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return m_params;
		}
	}
}
