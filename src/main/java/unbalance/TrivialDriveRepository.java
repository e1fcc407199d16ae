/*
 * Turns the fixed product table into the id list for one BillingDataSource. That source is exposed
 * both as a lifecycle observer to register and directly. buySku forwards to it, so a purchase
 * fails as an unknown product until the observer has seen a start and the product query has
 * answered.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

// The products on sale and the billing data source that talks to the store.
public class TrivialDriveRepository {
	public static class StoreItem {
		public String sku;
		public String type;
		public Object details = null;
		public boolean enable = false;

		StoreItem(String sku, String type) {
			this.sku = sku;
			this.type = type;
		}
	}

	public static final StoreItem[] STORE_ITEMS = {
		new StoreItem("tesou_perfect", "inapp"),
		new StoreItem("tesou_self", "inapp"),
		new StoreItem("tesou_upgrade", "inapp"),
	};

	private final BillingDataSource m_billingDataSource;

	TrivialDriveRepository(Context context) {
		String[] skus = new String[STORE_ITEMS.length];
		for (int i = 0; i < skus.length; i++) skus[i] = STORE_ITEMS[i].sku;
		m_billingDataSource = new BillingDataSource(context, skus);
	}

	public LifecycleObserver getBillingLifecycleObserver() {
		return m_billingDataSource;
	}

	public BillingDataSource billingDataSource() {
		return m_billingDataSource;
	}

	public void buySku(Activity activity, String sku) {
		m_billingDataSource.launchBillingFlow(activity, sku);
	}
}
