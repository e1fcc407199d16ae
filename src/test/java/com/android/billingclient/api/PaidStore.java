package com.android.billingclient.api;

import java.lang.reflect.Field;
import java.util.Collections;

import unbalance.BillingDataSource;

/** Tests only: the store's paid answer, which the Play Billing stand-in never gives. */
public class PaidStore
{
	/** Right after the app launched the purchase of sku: the store records it as owned and answers OK with it, instead of its unpaid answer. */
	public static void pay(BillingDataSource source, String sku) throws Exception
	{
		Field f = BillingDataSource.class.getDeclaredField("m_client");
		f.setAccessible(true);
		BillingClient client = (BillingClient) f.get(source);
		Purchase purchase = new Purchase(sku);
		client.m_owned.add(purchase);
		client.m_handler.removeCallbacksAndMessages(null);
		client.m_listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase));
	}
}
