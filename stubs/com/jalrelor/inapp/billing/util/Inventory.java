// Stand-in for the in-app billing v3 helper's Inventory.
package com.jalrelor.inapp.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/** The purchase of sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	void clear() {
		mPurchases.clear();
	}
}
