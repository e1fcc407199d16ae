// Stand-in for Google Mobile Ads (RewardItem): the reward a shown rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
	private final int m_amount;

	RewardItem(int amount) {
		m_amount = amount;
	}

	public int getAmount() {
		return m_amount;
	}
}
