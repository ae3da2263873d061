// Stand-in for the in-app billing v2 sample's PurchaseObserver.
package com.jalrelor.vending.billing;

import android.app.Activity;
import android.os.Handler;

import com.jalrelor.vending.billing.BillingService.RequestPurchase;
import com.jalrelor.vending.billing.BillingService.RestoreTransactions;
import com.jalrelor.vending.billing.Consts.PurchaseState;
import com.jalrelor.vending.billing.Consts.ResponseCode;

import java.util.ArrayList;

/** Gets the billing responses, on the thread of the handler given. */
public abstract class PurchaseObserver {

	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		// The activity is ignored here; the billing sample's observer keeps it to start the
		// purchase screen.
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload, int startId, String notifyId);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	public abstract void confirmPurchase(int startId, ArrayList<String> notifyList);
}
