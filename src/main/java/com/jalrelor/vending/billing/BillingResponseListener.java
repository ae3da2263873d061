/*
 * Callbacks through which Billing reports billing support, sent purchase requests, purchased items
 * and failures to its owner.
 */
package com.jalrelor.vending.billing;

public interface BillingResponseListener {

        void onReceivedConfm(String payload, Billing.BillingBundle bbundle);
        
        void onReuestPurchase(String payload);
        
        void onBillingSupported(boolean supported);
        
        void onCannotConnectToMarket();
        
        void onError();
        
}
