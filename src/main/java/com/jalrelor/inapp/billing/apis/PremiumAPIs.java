/*
 * Polls a server until a premium subscription is activated, then fetches the user's storage
 * figures. startSubscriptionTask stores the type and token, then schedules one shared TimerTask to
 * run at once and then every minute. Each run fetches the activation response and parses it with
 * ActivateUserSubscriptionhandler. When that handler gets code 200 with the exact activation
 * message, it cancels the timer, sets the success flags and starts the two storage checks on their
 * own threads. The error codes 401, 417, 500 and 503 show a toast, and the handlers ignore any
 * other code.
 */
package com.jalrelor.inapp.billing.apis;

import DataHandler.ActivateUserSubscriptionHandler;
import DataHandler.AvailableStorageSpaceHandler;
import DataHandler.UserStorageSpaceHandler;

import DataHolder.UserData;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class PremiumAPIs {
	
	Context mContext = null;
	String mSubScriptionType = null;
	ActivateUserSubscriptionHandler mActivateUserSubscriptionhandler = null;
	UserStorageSpaceHandler mUserStorageSpacehandler = null;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	String mToken = null;
	/**
	 * Written on the handler's thread; volatile makes the new value visible to reads on other
	 * threads.
	 */
	volatile boolean isSubscriptionSuccess = false;
	Timer mTimer = null;
	
	/**
	 * A TimerTask can be scheduled only once, so startSubscriptionTask must be called at most once
	 * per instance; a second call makes Timer.schedule throw IllegalStateException.
	 */
	TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {						
					Log.d("LOGIC TEST","TIMER TASK STARTED");					
					addUserSubscription();
			}
	};
	
	public PremiumAPIs(Context context) {
		mContext = context;
	}

	
	public void startSubscriptionTask(String subscriptionType, String token) {
		mSubScriptionType = subscriptionType;
		mToken = token;
		mTimer = new Timer(token);
		
		// With a delay of 0 and a period of 60000 ms, the first attempt runs immediately and then
		// one runs each minute until mTimer is cancelled.
		mTimer.schedule(timerTask, 0, 60000);

	}
	
	/**
	 * Runs on the timer thread; any exception is printed and swallowed, so polling just continues
	 * on the next tick.
	 */
	public void addUserSubscription() {
		try {

			String response = WebAPIs.getActivateUserSubscribedURL(mContext,
					mSubScriptionType, "Android", mToken);
			
			mActivateUserSubscriptionhandler = new ActivateUserSubscriptionHandler(
					T2Utils.getJSONResponseString(response),
					ActivateUserSubscriptionhandler);

			mActivateUserSubscriptionhandler.parse();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void checkUserStorage() {
		// Each call starts a new thread, so the caller does not block; errors are only printed.
		new Thread() {
			@Override
			public void run() {

				String response = WebAPIs.getUserStorageSpace(mContext);
				try {
					mUserStorageSpacehandler = new UserStorageSpaceHandler(
							T2Utils.getJSONResponseString(response),
							UserStorageHandler);
					mUserStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void checkUserAvailableStorage() {
		new Thread() {
			@Override
			public void run() {

				String response = WebAPIs.getUserAvailableStorage(mContext);

				try {

					mStorageSpacehandler = new AvailableStorageSpaceHandler(
							T2Utils.getJSONResponseString(response),
							UserAvailableStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs PremiumAPIs, so
	 * that thread needs a Looper, and the messages are handled there.
	 */
	public Handler ActivateUserSubscriptionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:

				// Only this exact text stops polling; any other 200 response leaves the timer
				// running.
				if (msg.getData() != null) {
					String activationMessage = msg.getData().getString(
							"activation_message");
					if (activationMessage != null
							&& activationMessage
									.equals("Subscription Activated")) {
						// Re-check the Users Storage Size
						mTimer.cancel();
						Log.d("LOGIC TEST","TIMER TASK CANCELLED");
						isSubscriptionSuccess = true;						
						UserData.isServerUserSubscribed = true;
						// The two storage requests run in parallel, and each one reports to its
						// own handler.
						checkUserAvailableStorage();
						checkUserStorage();
					}
				}

				break;
			case 401:
				T2Utils.toast(mContext, T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(mContext, T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(mContext, T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(mContext, T2Utils.getMessage("A819"));
				break;

			}
		}
	};

	// To Check how much space left for Premium Users
	public Handler UserAvailableStorageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only error codes are acted on here; a success code falls through the switch without
			// effect.
			switch (msg.what) {

			case 401:
				T2Utils.toast(mContext, T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(mContext, T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(mContext, T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(mContext, T2Utils.getMessage("A819"));
				break;

			}
		}
	};

	// To Check how much space used by the users
	public Handler UserStorageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// As with the available-storage handler, only the four error codes produce a toast.
			switch (msg.what) {

			case 401:
				T2Utils.toast(mContext, T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(mContext, T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(mContext, T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(mContext, T2Utils.getMessage("A819"));
				break;

			}
		}
	};

	
}
