// Stand-in for Google Play Billing (BillingClient): a store that lists the app's three products, reports no purchases and ends a purchase attempt unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static class SkuType {
		public static final String INAPP = "inapp";
	}

	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	// sku, title, description, price
	private static final String[][] PRODUCTS = {
		{"tesou_perfect", "Full version", "Every reading unlocked", "¥600"},
		{"tesou_self", "Self reading", "The readings of your own palm", "¥360"},
		{"tesou_upgrade", "Upgrade", "From self reading to the full version", "¥240"},
	};

	final Handler m_handler = new Handler(Looper.getMainLooper());
	final PurchasesUpdatedListener m_listener;
	final List<Purchase> m_owned = new ArrayList<>();	// the store's record of owned purchases: nothing here adds to it
	private boolean m_ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		m_listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener m_listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			m_listener = listener;
			return this;
		}

		public BillingClient build() {
			// No checks here; Play Billing's build() throws without a listener or without pending
			// purchases enabled.
			return new BillingClient(m_listener);
		}
	}

	public boolean isReady() {
		return m_ready;
	}

	public void startConnection(BillingClientStateListener listener) {
		m_handler.post(() -> {
			m_ready = true;
			listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> list = new ArrayList<>();
		for (String[] p : PRODUCTS) {
			if (SkuType.INAPP.equals(params.getSkuType()) && params.getSkusList().contains(p[0])) {
				list.add(new SkuDetails(p[0], p[1], p[2], p[3]));
			}
		}
		m_handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		List<Purchase> list = new ArrayList<>(m_owned);
		m_handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.m_skuDetails.getSku();
		// Every attempt ends USER_CANCELED with null purchases and no screen; Play Billing shows
		// its purchase flow.
		m_handler.post(() -> m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not completed: " + sku), null));
		return new BillingResult(BillingResponseCode.OK, "");
	}
}
