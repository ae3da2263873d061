/*
 * Receives push-messaging callbacks. A new registration id is kept in a static field and flagged
 * in preferences, and each incoming message is passed to the main thread to be shown as a
 * status-bar notification.
 */
package com.ralrilio.jalrelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;
import com.jalrelor.notification.StatusBarNotification;
import com.jalrelor.utils.GCMConstant;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() 
	{
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(final Context context, String registrationId)
	{
		// Other code reads the id from this static field. The ARRIVED_NEW_TOKEN flag in the
		// APP_INFO preferences lets a later reader see that a new token arrived, and commit writes
		// it before the method returns.
		GCMConstant.REGISTRATION_ID = registrationId;
		SharedPreferences mPrefs = context.getApplicationContext().getSharedPreferences("APP_INFO", 0);
		SharedPreferences.Editor editPrefs = mPrefs.edit();
		editPrefs.putBoolean("ARRIVED_NEW_TOKEN", true);
		editPrefs.commit();
	}
	
	@Override
    protected void onMessage(final Context context, final Intent intent)
	{
		// Notifications must be shown from the main thread
		Handler h = new Handler(Looper.getMainLooper());
	    h.post(new Runnable()
	    {		    	 
		   	@Override
		   	public void run() {
		   		StatusBarNotification.showNotification(context, intent);
		   	}
	    });
	}

	@Override
	protected void onError(Context context, String errorId) 
	{
		
	}

	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		
	}
}
