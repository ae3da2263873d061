/*
 * Wraps a BillingService and a purchase observer so that one owner can check billing support,
 * request a purchase and confirm it, with every billing result passed to a
 * BillingResponseListener. Calling register hooks the observer into ResponseHandler and asks the
 * service to restore transactions. requestPurchase then sends the fixed product with a caller
 * payload. When the observer sees a PURCHASED state it hands the listener a BillingBundle, and the
 * owner passes that bundle back to confirmTransaction to confirm that notification. unregister and
 * unbind undo registration and the service binding.
 */
package com.jalrelor.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.jalrelor.vending.billing.BillingService.RequestPurchase;
import com.jalrelor.vending.billing.BillingService.RestoreTransactions;
import com.jalrelor.vending.billing.Consts.PurchaseState;
import com.jalrelor.vending.billing.Consts.ResponseCode;

import java.util.ArrayList;

// This class is used to do the in-app purchase relative job and forwards the billing responses to the listener.
public class Billing {
	
    /**
     * Receives billing callbacks through ResponseHandler once register has run, and turns them
     * into listener calls or log entries.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Activity activity, Handler handler) {
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
           
            // Support is reported only for a null type or "inapp"; answers for any other item type
            // are dropped.
            if (type == null || type.equals("inapp")) {
                mBillResponseListener.onBillingSupported(supported);
            } 
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload, int startId, String notifyStr) 
        {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
      
            // When a payload is present, it is added on a second, tab-indented line of the log
            // entry.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
        
            // Only a PURCHASED state reaches the listener; the bundle keeps startId and the
            // notification id so that confirmTransaction can later confirm exactly this
            // notification.
            if (purchaseState == PurchaseState.PURCHASED) {
            	BillingBundle bbundle = new BillingBundle();
            	bbundle.startId = startId;
            	bbundle.notifyId = notifyStr;
            	mBillResponseListener.onReceivedConfm(developerPayload, bbundle);
            }
            else if (purchaseState == PurchaseState.CANCELED){
            	
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // RESULT_OK only means the request was sent; the listener gets the payload here, and
            // the purchased state arrives separately through onPurchaseStateChange.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
                mBillResponseListener.onReuestPurchase(request.mDeveloperPayload);
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                logProductActivity(request.mProductId, "dismissed purchase dialog");
     
            } else {
                Log.i(TAG, "purchase failed");
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
      
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode)
        {
       
        }

        @Override
        public void confirmPurchase(int startId, ArrayList<String> notifyList) {
        }
    }

    private static final String TAG = "Billing";
  	/**
  	 * Product id used by every requestPurchase call.
  	 */
  	private static final String mProductId = "jalrelor_001";
    private Activity mActivityContext = null;
    private Handler mHandler;
    private BillingService mBillingService;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private BillingResponseListener mBillResponseListener = null;
    
    /**
     * Static, so it is shared by all Billing instances.
     */
    public static String mLogText = "";
    	
    /**
     * Non-static inner class, so it is created through a Billing instance, as
     * onPurchaseStateChange does.
     */
    public class BillingBundle {
    	public int startId;
    	public String notifyId;
    }
    
    public Billing(Activity activityContext, Handler handler, BillingResponseListener billResponseListener) {
    	mActivityContext = activityContext;
    	mHandler = handler;
    	mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mActivityContext, mHandler);
    	mBillingService = new BillingService();
    	mBillingService.setContext(mActivityContext);
    	mBillResponseListener = billResponseListener;
    }
    
    /**
     * confirmPurchase takes a list, so the single notification id is wrapped in a one-element
     * list.
     */
    public void confirmTransaction(BillingBundle bb) {
    	ArrayList<String> notifyIdList = new ArrayList<String> ();
    	notifyIdList.add(bb.notifyId);
    	mBillingService.confirmPurchase(bb.startId, notifyIdList);
    }
    
    /**
     * The observer has to be registered first, because the restore results come back through its
     * callbacks.
     */
    public void register() {
    	ResponseHandler.register(mDungeonsPurchaseObserver);
    	mBillingService.restoreTransactions();
    }
    
    public void unregister() {
    	ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }
    
    public void unbind() {
    	mBillingService.unbind();
    }
    
    /**
     * A false return means the request could not be sent; a true return leaves the actual answer
     * to onBillingSupported.
     */
    public void checkBillingSupported() {
    	 if (!mBillingService.checkBillingSupported("inapp")) {
             mBillResponseListener.onCannotConnectToMarket();
         }
    }
      
    /**
     * The payload comes back through onReuestPurchase and onReceivedConfm; a false return from the
     * service goes to onError.
     */
    public void requestPurchase(String payload) {
           
        if (mBillingService.requestPurchase(mProductId, "inapp", payload)) {
        } else {
        	mBillResponseListener.onError();
        }
    }
    
	/**
	 * Builds the new entry, then a newline, then the existing mLogText after it, so the newest
	 * entry comes first.
	 */
	private void prependLogEntry(CharSequence cs) {
		SpannableStringBuilder contents = new SpannableStringBuilder(cs);
		contents.append('\n');
		contents.append(mLogText);
	
	}
	
	/**
	 * The product name is shown in bold through Html.fromHtml, followed by the plain activity
	 * text.
	 */
	private void logProductActivity(String product, String activity) {
		SpannableStringBuilder contents = new SpannableStringBuilder();
		contents.append(Html.fromHtml("<b>" + product + "</b>: "));
		contents.append(activity);
		prependLogEntry(contents);
	}

}
