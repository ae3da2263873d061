package com.ralrilio.jalrelor;

import DataHolder.UserData;

import IxveDor.T2Utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.widget.Toast;

/**
 * 
 * BaseActivity is a base class for activities that listen for sync and GCM
 * notifications and share common list edit-mode menu behavior.
 * 
 */
public abstract class BaseActivity extends MainBaseActivity{
	protected boolean mEnableAllMenuOptions=false;
	
	public NotificationReceiver notificationReceiver = new NotificationReceiver();
	
	@Override
	protected void onResume() {

		super.onResume();


		registerReceiver(notificationReceiver, new IntentFilter(
				"com.google.android.c2dm.intent.RECEIVE"));
		registerReceiver(notificationReceiver, new IntentFilter(
				"com.ralrilio.jalrelor.action.NOTIFY"));

	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		unregisterReceiver(notificationReceiver);
	}
	static boolean isDialogShowing;
	public void showGCMMessgeDialog(Context ctx, Intent intent) {

		isDialogShowing = true;
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("GCM MESSAGE");
		build.setMessage(intent.getStringExtra("body"));
		build.setPositiveButton("ok",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isDialogShowing = false;
					}
				});

		AlertDialog dialog = build.create();
		dialog.show();

	}

	public void showGCMMessgeToast(final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				String body = intent.getStringExtra("body");
				String badge = intent.getStringExtra("badge");
				String uri = intent.getStringExtra("url");
				Toast.makeText(
						BaseActivity.this,
						"body :" + body + " : badge : " + badge + " uri :"
								+ uri, Toast.LENGTH_LONG).show();

			}
		});

	}

	public void showGCMRegistrationToast(final Intent intent) {
		runOnUiThread(new Runnable() {
			public void run() {
				String regid = intent.getStringExtra("gcm_registration_id");
				Toast.makeText(BaseActivity.this,
						"REGISTRATION ID " + regid, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	public class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			handleNotification(context, intent);
		}
	}

	public void handleNotification(Context context, Intent intent) {
		if (intent.getAction().equals("com.ralrilio.jalrelor.action.NOTIFY")) {
			String syncSucess = intent.getExtras() != null ? intent.getExtras().getString("sync_success") : null;
			if (syncSucess == null) {
				return;
			}
			if (syncSucess.equals("task_download") && UserData.isCalendarSync) {
				new SyncCalendarsTask(context).execute();								
			}else{
				
				refreshUI(syncSucess);
			}
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			
			showGCMRegistrationToast(intent);

			String regid = intent.getStringExtra("gcm_registration_id");
			Toast.makeText(this, "REGISTRATION ID " + regid, Toast.LENGTH_LONG)
					.show();
		}
	}
/**
 * This abstract function should be implemented in all the activities by providing the 
 * functionality of refreshing UI. This function is called on successful sync from 
 * server
 * @param refreshTab tells us which tab UI is to be refreshed
 */
	public abstract void refreshUI(String refreshTab);

	/**
	 * If mEnableAllMenuOptions is true, the first three menu options are enabled.
	 * Otherwise they are disabled, or on API levels below 11 false is returned.
	 * @param menu
	 * @return whether the menu options are enabled or no
	 */
	protected boolean onListItemsSelectedInEditMode(Menu menu){
		boolean isEnabled=true;
		if(mEnableAllMenuOptions){
			if(T2Utils.deviceApiLevel()>=11){
				menu.getItem(0).setEnabled(true);
				menu.getItem(1).setEnabled(true);
				menu.getItem(2).setEnabled(true);
			}

		}else{
			if(T2Utils.deviceApiLevel()<11){
				isEnabled=false;
			}else{
				menu.getItem(0).setEnabled(false);
				menu.getItem(1).setEnabled(false);
				menu.getItem(2).setEnabled(false);
			}


		}
		return isEnabled;
	}
	

}
