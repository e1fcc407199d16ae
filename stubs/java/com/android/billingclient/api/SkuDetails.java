// Stand-in for Google Play Billing (SkuDetails): a product the store lists.
package com.android.billingclient.api;

public class SkuDetails {
	private final String m_sku, m_title, m_description, m_price;

	SkuDetails(String sku, String title, String description, String price) {
		m_sku = sku;
		m_title = title;
		m_description = description;
		m_price = price;
	}

	public String getSku() {
		return m_sku;
	}

	public String getTitle() {
		return m_title;
	}

	public String getDescription() {
		return m_description;
	}

	public String getPrice() {
		return m_price;
	}
}
