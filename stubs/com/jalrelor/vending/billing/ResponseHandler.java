// Stand-in for the in-app billing v2 sample's ResponseHandler.
package com.jalrelor.vending.billing;

/** Passes billing responses to the registered observer. */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported, final String type) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer == null)
			return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(supported, type);
			}
		});
	}
}
