package com.ralrilio.jalrelor;

import DataHolder.UserData;

import T2Database.T2DBAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base screen that records created activities in a shared list and listens for the session-expired
 * broadcast between resume and stop.
 */
public class MainBaseActivity extends Activity {
	
	public static String ACTION_SESSION_EXPIRED = "com.ralrilio.jalrelor.action.SESSION_EXPIRED";
	public SessionExpiryReciever sessionExpiryReciever = new SessionExpiryReciever();
	private boolean isReceiverRegistered = false;
	/**
	 * Static, so one list is shared by every subclass and keeps its activities until
	 * clearAppRunningActivityList runs.
	 */
	public static ArrayList<Activity> appRunningActivites = new ArrayList<Activity>();
	public static boolean isSessionExpired = false;
	
	public static boolean isAppRunning = false;
	// For not setting the app running if open the other apps gallery
	public static boolean isOpenAnotherAppGallery = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance with no database adapter instance is only logged and is not added to
		// the running list.
		if(savedInstanceState != null && T2DBAdapter.getInstance()==null){
			Log.d("CRASH LOG", "STATING NEW SPLASH SCREEN AGAIN IN MAIN BASE ACTIVITY");	
		}else{
			Log.d("CRASH LOG", "SAVE INSTANCE NOT NULL && ADAPTER NOT NULL IN MAIN BASE ACTIVITY");
			appRunningActivites.add(this);
			Log.d("LOGIC TEST", "ON CREATE OF MAIN BASE ACTIVITY");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//register receiver when the activity rsume
		registerReceiver(sessionExpiryReciever,new IntentFilter(ACTION_SESSION_EXPIRED));
		isReceiverRegistered = true;
		Log.d("SESSION", "MainBaseActivity:onResume   : "+isSessionExpired );
		isAppRunning = true;
		//check if session expired then handle session expire
		if(isSessionExpired){
			UserData.handleSessionExpire(MainBaseActivity.this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// remove restriction if gallery type intent called 
		if(isOpenAnotherAppGallery){
			isOpenAnotherAppGallery = false;
		}else{
			isAppRunning = false;
			// unregister the reciever when the activity stopped
			if(sessionExpiryReciever!= null)
				unregisterReceiver(sessionExpiryReciever);
			isReceiverRegistered = false;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// unregister the reciever if it is still registered
		if(isReceiverRegistered){
			unregisterReceiver(sessionExpiryReciever);
			isReceiverRegistered = false;
		}
		super.onDestroy();
	}
	
	/**
	 * receiver when the session expired
	 *
	 */
	public class SessionExpiryReciever extends BroadcastReceiver
	{
		 @Override
		public void onReceive(Context context, Intent intent) {
			// check if not null
			if(intent != null){
				// get the intent action
				String action = intent.getAction();
				// if action is session expired then call alert dialog
				if(action.equals(MainBaseActivity.ACTION_SESSION_EXPIRED)){
					UserData.handleSessionExpire(MainBaseActivity.this);
				}
			}
		}
	}
	
	/**
	 * Returns the shared list itself, so callers' changes are seen by every screen.
	 */
	public static ArrayList<Activity> getAppRunningActivitesList(){
		return appRunningActivites;
	}
	
	public static void clearAppRunningActivityList(){
		appRunningActivites.clear();
	}

}
