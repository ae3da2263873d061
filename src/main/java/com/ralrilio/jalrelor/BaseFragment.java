/*
 * Base for fragments that listen for broadcasts while resumed. onResume registers one
 * NotificationReceiver for both the C2DM RECEIVE action and the app's NOTIFY action, and onPause
 * unregisters it. Each broadcast goes to handleNotification. For NOTIFY it routes on the
 * "sync_success" extra: a task download starts a calendar sync when that is enabled, and any other
 * value goes to refreshUI. A menu helper enables or disables the first three or four items for
 * edit mode.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2TagHolder;
import DataHolder.UserData;

import IxveDor.T2Utils;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

	String mTagId = null;
	ArrayList<T2TagHolder> mTags = null;
	/**
	 * Decides whether onListItemsSelectedInEditMode enables or disables the menu items.
	 */
	protected boolean mEnableAllMenuOptions = false;
	boolean mIsEditing = false;
	boolean mIsSearching = false;
	boolean mIsBackEnabled = false;
	
	/**
	 * Notification Receiver. Receives C2DM and download notification broadcasts
	 */
	public NotificationReceiver notificationReceiver = new NotificationReceiver();

	/**
	 * Broadcast Receiver Class
	 * 
	 */
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleNotification(context, intent);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// One receiver instance is registered with two separate filters, so the single
		// unregisterReceiver call in onPause removes both.
		getActivity().registerReceiver(notificationReceiver,
				new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));
		getActivity().registerReceiver(notificationReceiver,
				new IntentFilter("com.ralrilio.jalrelor.action.NOTIFY"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Registration follows resume and pause, so broadcasts sent while the fragment is paused
		// do not reach it.
		getActivity().unregisterReceiver(notificationReceiver);
	}

	public void handleNotification(Context context, Intent intent) {

		if (intent.getAction().equals("com.ralrilio.jalrelor.action.NOTIFY")) {
			Bundle bundle = intent.getExtras();
			String sync_success = bundle != null ? bundle.getString("sync_success") : null;
			// A NOTIFY broadcast without the extra is ignored.
			if (sync_success == null) {
				return;
			}

			// Task downloads also sync the calendars when calendar sync is on
			if (sync_success.equals("task_download") && UserData.isCalendarSync) {
				new SyncCalendarsTask(context).execute();
			} else {
				refreshUI(sync_success);
			}
		} else if (intent.getAction()
				.equals("com.google.android.c2dm.intent.RECEIVE")) {
			// Do nothing
		} else if (intent.getAction().equals(
				"com.google.android.c2dm.intent.REGISTRATION")) {
			// The id comes from the "gcm_registration_id" extra. It is shown by the UI-thread
			// helper and also by the toast made right below.
			showGCMRegistrationToast(intent);
			
			String regId = intent.getStringExtra("gcm_registration_id");
			Toast.makeText(getActivity(), "REGISTRATION ID "+regId, Toast.LENGTH_LONG).show();
		}
	}

	public abstract void refreshUI(String message);

	public abstract void onCustomBackPressed();

	// MENU RELATED
	protected boolean onListItemsSelectedInEditMode(Menu menu) {
		// Enable all menu buttons
		if (mEnableAllMenuOptions) {
			// Items 0 to 2 must exist, and item 3 is toggled only when the menu has exactly four
			// items. Below API 11 this branch changes nothing but still returns true.
			if (T2Utils.deviceApiLevel() >= 11) {
				menu.getItem(0).setEnabled(true);
				menu.getItem(1).setEnabled(true);
				menu.getItem(2).setEnabled(true);

				if (menu.size() == 4) {
					menu.getItem(3).setEnabled(true);
				}
			}
		} else {
			// Disable all menu buttons
			if (T2Utils.deviceApiLevel() < 11) {
				// Below API 11 the disable path changes nothing and returns false; every other
				// path returns true.
				return false;
			}

			menu.getItem(0).setEnabled(false);
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);

			if (menu.size() == 4) {
				menu.getItem(3).setEnabled(false);
			}
		}
		return true;
	}
	
	// Show the registration id to the user
	public void showGCMRegistrationToast(final Intent intent) {
		// The toast is posted to the main thread. getActivity() must be non-null, so the fragment
		// must still be attached.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String regId = intent.getStringExtra("gcm_registration_id");
				Toast.makeText(getActivity(), "REGISTRATION ID "+regId, Toast.LENGTH_LONG).show();
			}
		});

	}
}
