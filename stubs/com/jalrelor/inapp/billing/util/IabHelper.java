// Stand-in for the in-app billing v3 helper: no store here, so nothing is owned and a purchase ends unpaid unless a test calls setPaidForTest(true).
package com.jalrelor.inapp.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * One helper for the whole app, so the setup survives across activities. Listeners are called
 * back on the main thread.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static IabHelper sInstance;
	private static boolean sPaid = false;

	public boolean mSetupDone = false;
	private final Inventory mInventory = new Inventory();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private IabHelper() {
	}

	public static synchronized IabHelper getInstance(Context context, String base64PublicKey) {
		if (sInstance == null)
			sInstance = new IabHelper();
		return sInstance;
	}

	/** For tests: whether a purchase gets paid. Setting false also drops what was bought. */
	public static synchronized void setPaidForTest(boolean paid) {
		sPaid = paid;
		if (!paid && sInstance != null)
			sInstance.mInventory.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public boolean subscriptionsSupported() {
		return mSetupDone;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refreshed."), mInventory);
			}
		});
	}

	/** Ends unpaid (a failure result, no purchase) unless setPaidForTest(true) was called. */
	public void launchSubscriptionPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!sPaid) {
					listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_USER_CANCELED, "Purchase not completed."), null);
					return;
				}
				Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), extraData);
				mInventory.addPurchase(purchase);
				listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_OK, "Purchase successful."), purchase);
			}
		});
	}

	/** No purchase screen is started here, so there is no activity result to handle. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
