/*
 * Keeps the store's product details and the set of owned product ids in memory for the rest of the
 * app. A connection starts only from onStateChanged; the purchase and product queries start only
 * after it succeeds. Until the product query has answered, launchBillingFlow finds no details and
 * reports an unknown product. Purchases reach the set in two ways: a full refresh replaces it,
 * while purchase updates only add to it. LiveData.setValue is main-thread only, so every method
 * that sets a flag must run there.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connects to the store when an activity starts, lists the products and the purchases, and
 * reports the end of each flow (setup, product list, purchase) through its LiveData going from
 * true to false; an error message is null when the flow succeeded.
 */
public class BillingDataSource implements LifecycleEventObserver, PurchasesUpdatedListener {
	private final BillingClient m_client;
	private final String[] m_skus;
	/**
	 * Only the product query adds or overwrites entries here, and none are removed.
	 */
	private final Map<String, SkuDetails> m_skuDetails = new HashMap<>();
	private final Set<String> m_purchased = new HashSet<>();
	/**
	 * Each flag starts false, so the unboxed getValue in onStateChanged never meets null.
	 */
	private final MutableLiveData<Boolean> m_setupFlow = new MutableLiveData<>(false);
	private final MutableLiveData<Boolean> m_skuDetailsFlow = new MutableLiveData<>(false);
	private final MutableLiveData<Boolean> m_billingFlow = new MutableLiveData<>(false);
	private String m_setupError = null;
	private String m_skuDetailsError = null;
	private String m_purchaseError = null;

	BillingDataSource(Context context, String[] skus) {
		m_skus = skus;
		m_client = BillingClient.newBuilder(context).setListener(this).build();
	}

	@Override
	public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
		// A connection starts only on ON_START when the client is not connected and no setup is
		// running. A later start after a disconnect therefore retries.
		if (event != Lifecycle.Event.ON_START || m_client.isReady() || m_setupFlow.getValue()) return;
		m_setupFlow.setValue(true);
		m_client.startConnection(result -> {
			m_setupError = ok(result) ? null : result.getDebugMessage();
			// On a failed connection, neither query runs and the lists keep their old contents.
			if (m_setupError == null) {
				refreshPurchasesAsync();
				querySkuDetails();
			}
			// The flag drops once both queries have been started, not once they answer.
			m_setupFlow.setValue(false);
		});
	}

	private static boolean ok(BillingResult result) {
		return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
	}

	private void querySkuDetails() {
		m_skuDetailsFlow.setValue(true);
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(m_skus)).setType(BillingClient.SkuType.INAPP).build();
		m_client.querySkuDetailsAsync(params, (result, list) -> {
			// Any details in a non-null list are kept even when the result is an error.
			m_skuDetailsError = ok(result) ? null : result.getDebugMessage();
			if (list != null) {
				for (SkuDetails details : list) m_skuDetails.put(details.getSku(), details);
			}
			m_skuDetailsFlow.setValue(false);
		});
	}

	public void refreshPurchasesAsync() {
		m_client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
			// A failed query keeps the old set, so earlier purchases stay owned.
			if (!ok(result)) return;
			// Clearing first makes the set match the store's answer exactly.
			m_purchased.clear();
			addPurchases(purchases);
		});
	}

	private void addPurchases(List<Purchase> purchases) {
		for (Purchase purchase : purchases) m_purchased.addAll(purchase.getSkus());
	}

	void launchBillingFlow(Activity activity, String sku) {
		m_purchaseError = null;
		m_billingFlow.setValue(true);
		SkuDetails details = m_skuDetails.get(sku);
		BillingResult result = (details == null) ? null : m_client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
		// When the store flow starts, the flag stays true until onPurchasesUpdated ends it.
		if (result == null || !ok(result)) {
			m_purchaseError = (result == null) ? "unknown product: " + sku : result.getDebugMessage();
			m_billingFlow.setValue(false);
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// Success with a null list takes the else branch and stores the debug message. The flag
		// drops in every case.
		if (ok(result) && purchases != null) {
			addPurchases(purchases);
		} else {
			m_purchaseError = result.getDebugMessage();
		}
		m_billingFlow.setValue(false);
	}

	public LiveData<Boolean> getSetupFlowInProcess() {
		return m_setupFlow;
	}

	public LiveData<Boolean> getSkuDetailsFlowInProcess() {
		return m_skuDetailsFlow;
	}

	public LiveData<Boolean> getBillingFlowInProcess() {
		return m_billingFlow;
	}

	public String getSetupErrorMessage() {
		return m_setupError;
	}

	public String getSkuDetailsErrorMessage() {
		return m_skuDetailsError;
	}

	public String getPurchaseErrorMessage() {
		return m_purchaseError;
	}

	public boolean isStatePurchased(String sku) {
		return m_purchased.contains(sku);
	}

	public Object getSkuDetails(String sku) {
		return m_skuDetails.get(sku);
	}
}
