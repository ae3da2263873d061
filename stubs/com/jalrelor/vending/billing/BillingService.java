// Stand-in for the in-app billing v2 sample's BillingService: there is no store here, so billing is reported unsupported and no purchase can be sent.
package com.jalrelor.vending.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingService extends Service {

	public static class RequestPurchase {
		public String mProductId;
		public String mDeveloperPayload;
	}

	public static class RestoreTransactions {
	}

	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

	/** Sends the check; the answer (not supported) goes to the observer's onBillingSupported. */
	public boolean checkBillingSupported(String itemType) {
		ResponseHandler.checkBillingSupportedResponse(false, itemType);
		return true;
	}

	/** Returns false: without billing the request cannot be sent. */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return false;
	}

	/** Returns false: without billing the request cannot be sent. */
	public boolean restoreTransactions() {
		return false;
	}

	/** Returns false: without billing the request cannot be sent. */
	public boolean confirmPurchase(int startId, ArrayList<String> notifyIds) {
		return false;
	}

	public void unbind() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
