// Stand-in for Google Play Billing (PurchasesUpdatedListener): receives the end of a purchase attempt.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
