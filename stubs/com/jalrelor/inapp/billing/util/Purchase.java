// Stand-in for the in-app billing v3 helper's Purchase.
package com.jalrelor.inapp.billing.util;

public class Purchase {

	private final String mSku;
	/**
	 * A random UUID from the helper here, not a token issued by the store.
	 */
	private final String mToken;
	private final String mDeveloperPayload;

	Purchase(String sku, String token, String developerPayload) {
		mSku = sku;
		mToken = token;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
