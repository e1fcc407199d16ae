// Stand-in for the nend SDK (AdRequestBuilder): builds an ad request of type T from its parameters.
package net.nend.android.base.loader.request;

public abstract class AdRequestBuilder<T> {
	protected int siteId;
	protected String spotId;
	protected String userId;

	public AdRequestBuilder<T> setSiteId(int siteId) {
		this.siteId = siteId;
		return this;
	}

	public AdRequestBuilder<T> setSpotId(String spotId) {
		this.spotId = spotId;
		return this;
	}

	public AdRequestBuilder<T> setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public abstract T build();
}
