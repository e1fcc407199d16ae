// Stand-in for Google Play Billing (Purchase): a bought product (the stand-in never makes one).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
	private final ArrayList<String> m_skus;

	Purchase(String sku) {
		m_skus = new ArrayList<>(Collections.singletonList(sku));
	}

	public ArrayList<String> getSkus() {
		return m_skus;
	}
}
