// Stand-in for Google Play Billing (BillingResult): a store answer's code and message.
package com.android.billingclient.api;

public class BillingResult {
	private final int m_code;
	private final String m_message;

	BillingResult(int code, String message) {
		m_code = code;
		m_message = message;
	}

	public int getResponseCode() {
		return m_code;
	}

	public String getDebugMessage() {
		return m_message;
	}
}
