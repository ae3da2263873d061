/*
 * Base screen for viewing, editing or adding an item. On create it either hands off to the splash
 * screen or sets up the screen: it hides the action bar, opens the database, reads the caller and
 * creates an image loader. Subclasses can register for NOTIFY broadcasts, which also starts a
 * SyncManager refresh; each broadcast's "sync_success" extra goes to onDownloadSuccess.
 * downloadDiscussions sends a server request with this activity as delegate;
 * didReceiveServerResponse stores the JSON and calls onDiscussionDownloaded, or handles an expired
 * session. Back press can route to HomeActivity depending on the caller.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.ImageLoader;
import IxveDor.ServerCommunicator;
import IxveDor.ServerCommunicatorDelegate;
import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseEditActivity extends MainBaseActivity implements
		ServerCommunicatorDelegate {
	// Member Variables
	private DownloadNotificationReceiver mDownloadNotificationReceiver = null;
	protected ImageLoader mImageLoader = null;
	protected String fromActivity = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the activity is restored from saved state but the database singleton is gone, it goes
		// to the splash screen and finishes. The else branch then never runs, so fromActivity and
		// mImageLoader stay null.
		if (savedInstanceState != null && T2DBAdapter.getInstance() == null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewSplashScreen.class);
			startActivity(intent);
			finish();
		} else {
			// Hide the Action Bar for honeycomb and higher
			if (T2Utils.deviceApiLevel() >= 11) {
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
			}

			// Initialize the Database
			if (T2DBAdapter.isInitialized() == false) {
				T2DBAdapter.initialize(this);
			}

			// Read the calling activity from the bundle
			fromActivity = getIntent().getExtras().getString("from");
			mImageLoader = new ImageLoader(this);
		}
	}

	protected abstract void initilizeUIElements();

	protected abstract void prepareLayoutForViewOrEditing();

	protected abstract void prepareLayoutForAdding();

	protected abstract void populateData();

	protected abstract void onDownloadSuccess(String e);

	protected void onDestroy() {
		// The field is non-null only after registerDownloadNotificationReceiver has run.
		// Unregistering a receiver that was never registered would throw.
		if (mDownloadNotificationReceiver != null) {
			unregisterReceiver(mDownloadNotificationReceiver);
		}

		super.onDestroy();
	}

	public void onBackPressed() {
		// For LoginActivity or NotifyingActivity callers, HomeActivity is started before the
		// default back handling finishes this screen, so back leads home. Below API 11 the
		// NotifyingActivity path also clears activities above an existing HomeActivity. Any other
		// caller, or a null caller, gets only the default behaviour.
		if (fromActivity != null) {
			if (fromActivity.equals("com.ralrilio.jalrelor.LoginActivity")) {
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			} else if (fromActivity
					.equals("com.ralrilio.jalrelor.NotifyingActivity")) {
				Intent intent = new Intent(this, HomeActivity.class);

				if (T2Utils.deviceApiLevel() < 11) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}
		}
		super.onBackPressed();
	}

	// Broadcast Receiver and Notify Methods
	protected void registerDownloadNotificationReceiver(String key) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralrilio.jalrelor.action.NOTIFY");

		// The receiver is registered before the refresh starts, so a NOTIFY broadcast from that
		// sync can reach it.
		mDownloadNotificationReceiver = new DownloadNotificationReceiver();
		registerReceiver(mDownloadNotificationReceiver, intentFilter);

		// Start syncing the data for the given key
		SyncManager.getInstance(this).refresh(key);
	}

	public class DownloadNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no extras, subclasses receive null.
			Bundle bundle = intent.getExtras();
			String sync_success = bundle != null ? bundle.getString("sync_success") : null;
			onDownloadSuccess(sync_success);
		}
	}

	// Server download and delegates
	protected void downloadDiscussions(String nodeid, String type) {
		String url;

		// When offline, no request is made and no callback follows, so onDiscussionDownloaded is
		// not called.
		if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
			// Do nothing..
		} else {
			// Prepare and request data from server
			int cid = T2DBAdapter.getInstance().getCid(type);
			url = WebAPIs.getDownloadDiscussionssURL(nodeid, type, cid);
			ServerCommunicator dataServer = new ServerCommunicator(url, null,
					"downloadDiscussions", this);
			dataServer.start();
		}
	}

	public void didReceiveServerResponse(JSONObject jsonResponse, int status, String requestIdentifier){
		// Every response is handled as a discussion download, whatever its identifier. Status 0
		// stores the raw JSON string and then notifies the subclass. Status 2 runs session-expiry
		// handling. Any other status is ignored.
		if (status == 0) {
			DiscussionNode.saveToDBFromJsonStirng(getApplicationContext(), jsonResponse.toString());
			onDiscussionDownloaded();
		} else if (2 == status) {
			UserData.handleSessionExpire(this);
		}
	}

	protected abstract void onDiscussionDownloaded();

}
