/*
 * Shows three tabbed lists of notifications (sharing, partner and discussion), each backed by a
 * NotificationAdapter over rows read from T2NotificationHolder's local store. The first time a tab
 * is selected, onTabChanged starts one background download for that type through
 * ServerCommunicator, sending the last server time saved in the "APP" preferences.
 * didReceiveServerResponse then saves the new server time, resets the saved count, inserts the
 * rows and refreshes that tab's adapter. The notification type string serves as the request
 * identifier, which ties each response to its tab and to its preference keys. Tapping a row opens
 * a matching screen and deletes that notification.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2NotificationHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.ServerCommunicator;
import IxveDor.ServerCommunicatorDelegate;
import IxveDor.WebAPIs;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalrelor.listadapter.NotificationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends TabActivity implements
		TabHost.OnTabChangeListener, AdapterView.OnItemClickListener, ServerCommunicatorDelegate {

	TabHost mTabHost;
	// Discussion
	ListView mDiscussionListView = null;
	NotificationAdapter mDiscussionAdapter = null;
	/**
	 * Set before the first request for this tab, so each tab downloads at most once per activity
	 * instance, even though onResume runs onTabChanged again.
	 */
	boolean mDiscussionDownloadStarted = false;
	/**
	 * Holds the same list last handed to mDiscussionAdapter, because onItemClick indexes it by row
	 * position; the partner and sharing pairs below follow the same rule and must always be
	 * replaced together with their adapter's list.
	 */
	ArrayList<T2NotificationHolder> mDiscussionNotifications = null;
	// Partner
	ListView mPartnerListView = null;
	NotificationAdapter mPartnerAdapter = null;
	boolean mPartnerDownloadStarted = false;
	ArrayList<T2NotificationHolder> mPartnerNotifications = null;
	// Sharing
	ListView mSharingListView = null;
	NotificationAdapter mSharingAdapter = null;
	boolean mSharingDownloadStarted = false;
	ArrayList<T2NotificationHolder> mSharingNotifications = null;

	/**
	 * Tab captions, filled in onCreate from the static counts; the fixed tags below are what
	 * onTabChanged matches on, so a caption can carry a count without affecting dispatch.
	 */
	private String PARTNER_LIST_LABEL = "";
	private String DISCUSS_LIST_LABEL = "";
	private String SHARE_LIST_LABEL = "";

	private static final String PARTNER_LIST = "Partner";
	private static final String DISCUSS_LIST = "Discuss";
	private static final String SHARE_LIST = "Sharing";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance with no database adapter singleton is sent to the splash screen and
		// finished instead of building its tabs.
		if (savedInstanceState != null
				&& T2DBAdapter.getInstance() == null) {
			//restarting the app
			Log.d("CRASH LOG", "STATING NEW NOTIFICATION SCREEN AGAIN");
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), NewSplashScreen.class);
			startActivity(intent);
			finish();
		} else {
			//continue
			Log.d("CRASH LOG", "SAVE INSTANCE NOT NULL && ADAPTER NOT NULL");
			setContentView(R.layout.notification_listing);
			MainBaseActivity.appRunningActivites.add(NotificationActivity.this);
			// Labels
			if (T2NotificationHolder.shareCount.equals("0"))
				SHARE_LIST_LABEL = "Sharing";
			else
				SHARE_LIST_LABEL = "Sharing (" + T2NotificationHolder.shareCount
						+ ")";

			// As for sharing above, a caption gets its count in parentheses unless the count
			// string is exactly "0": a discussCount of "3" yields "Discuss (3)", while "0" yields
			// plain "Discuss".
			if (T2NotificationHolder.discussCount.equals("0"))
				DISCUSS_LIST_LABEL = "Discuss";
			else
				DISCUSS_LIST_LABEL = "Discuss ("
						+ T2NotificationHolder.discussCount + ")";

			if (T2NotificationHolder.partnerCount.equals("0"))
				PARTNER_LIST_LABEL = "Partner";
			else
				PARTNER_LIST_LABEL = "Partner ("
						+ T2NotificationHolder.partnerCount + ")";

			mTabHost = getTabHost();
			mTabHost.setOnTabChangedListener(this);

			// SHARING
			mSharingListView = (ListView) findViewById(R.id.sharing_listview);
			mSharingAdapter = new NotificationAdapter(
					NotificationActivity.this);
			mSharingListView.setOnItemClickListener(this);
			// Sharing is added first, so it is tab index 0, the tab selected at the end of
			// onCreate.
			mTabHost.addTab(mTabHost
					.newTabSpec(SHARE_LIST)
					.setIndicator(SHARE_LIST_LABEL)
					.setContent(R.id.sharing_listview));

			// PARTNER
			mPartnerListView = (ListView) findViewById(R.id.partnership_listview);
			mPartnerAdapter = new NotificationAdapter(
					NotificationActivity.this);
			mPartnerListView.setOnItemClickListener(this);
			mTabHost.addTab(mTabHost
					.newTabSpec(PARTNER_LIST)
					.setIndicator(PARTNER_LIST_LABEL)
					.setContent(R.id.partnership_listview));

			// DISCUSS
			mDiscussionAdapter = new NotificationAdapter(
					NotificationActivity.this);
			mDiscussionListView = (ListView) findViewById(R.id.discussion_listview);
			mDiscussionListView.setOnItemClickListener(this);
			mTabHost.addTab(mTabHost
					.newTabSpec(DISCUSS_LIST)
					.setIndicator(DISCUSS_LIST_LABEL)
					.setContent(R.id.discussion_listview));

			mTabHost.setCurrentTab(0);
		}

	}

	protected void onResume() {
		// Running the tab handler on every resume re-reads the current tab's rows from the local
		// store, picking up deletions made by onItemClick before another screen opened; the
		// started flags stop it from downloading again.
		onTabChanged(mTabHost.getCurrentTabTag());
		MainBaseActivity.isAppRunning = true;
		// The shared flag may have been set while another screen was in front; this screen acts on
		// it once it is visible.
		if (MainBaseActivity.isSessionExpired)
			UserData.handleSessionExpire(NotificationActivity.this);
		super.onResume();
	}

	protected void onStop() {
		super.onStop();
		// With this cleared, didReceiveServerResponse ignores a status-2 response that arrives
		// while the screen is stopped.
		MainBaseActivity.isAppRunning = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every branch works in the same order: start the one-time download if needed, then bind
		// what is already stored, so cached rows show at once and the response refreshes them
		// later.
		if (tabId.equals(DISCUSS_LIST)) {
			if (!mDiscussionDownloadStarted) {
				mDiscussionDownloadStarted = true;
				downloadNotificationsForType(T2NotificationHolder.kDiscussionNotification);
			}
			mDiscussionNotifications = T2NotificationHolder
					.readNodifyList(T2NotificationHolder.kDiscussionNotification);
			mDiscussionAdapter.setNotify(mDiscussionNotifications);
			mDiscussionListView.setAdapter(mDiscussionAdapter);
		} else if (tabId.equals(PARTNER_LIST)) {
			if (!mPartnerDownloadStarted) {
				mPartnerDownloadStarted = true;
				downloadNotificationsForType(T2NotificationHolder.kPartnershipNotification);
			}
			mPartnerNotifications = T2NotificationHolder
					.readNodifyList(T2NotificationHolder.kPartnershipNotification);
			mPartnerAdapter.setNotify(mPartnerNotifications);
			mPartnerListView.setAdapter(mPartnerAdapter);
		} else if (tabId.equals(SHARE_LIST)) {
			if (!mSharingDownloadStarted) {
				mSharingDownloadStarted = true;
				downloadNotificationsForType(T2NotificationHolder.kSharingNotification);
			}
			mSharingNotifications = T2NotificationHolder
					.readNodifyList(T2NotificationHolder.kSharingNotification);
			mSharingAdapter.setNotify(mSharingNotifications);
			mSharingListView.setAdapter(mSharingAdapter);
		}

	}

	/**
	 * Builds the request URL from the API name for the type and the saved server time, then starts
	 * a ServerCommunicator with the type as request identifier and this activity as delegate, so
	 * the result arrives in didReceiveServerResponse.
	 */
	private void downloadNotificationsForType(String type) {

		// Creating Network URL
		SharedPreferences aSharedPrefrences = getSharedPreferences("APP",
				Context.MODE_PRIVATE);
		// The preference key is the type itself; "0" is sent when nothing is stored yet, and after
		// a successful response the key holds that response's servertime.
		String sync = aSharedPrefrences.getString(type, "0");
		String api = "";
		if (type.equals(T2NotificationHolder.kDiscussionNotification)) {
			api = "downloaddiscussion";
		} else if (type.equals(T2NotificationHolder.kPartnershipNotification)) {
			api = "downloadpartnership";
		} else if (type.equals(T2NotificationHolder.kSharingNotification)) {
			api = "downloadsharing";
		}
		String url = WebAPIs.getNotificationDownloadURL(api, sync);

		ServerCommunicator communicator = new ServerCommunicator(url, null,
				type, NotificationActivity.this);
		communicator.start();

	}

	@Override
	public void didReceiveServerResponse(JSONObject response, int status,
			String requestIdentifier) throws JSONException {

		// Status 0 is handled as success and 2 as an expired session; any other status changes
		// nothing, so the stored sync time stays where it was.
		if (status == 0) {
			// Updating Sync
			String syn = response.getString("servertime");
			SharedPreferences aSharedPrefrences = getSharedPreferences("APP",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor aEditor = aSharedPrefrences.edit();
			// The new server time replaces the stored one under the type key, which is the value
			// downloadNotificationsForType puts into its next URL.
			aEditor.putString(requestIdentifier, syn);
			aEditor.commit();

			// Removing Notification Count
			aEditor.putString(requestIdentifier + "_COUNT", "0");
			aEditor.commit();

			// Updating Notifications
			if (requestIdentifier
					.equals(T2NotificationHolder.kDiscussionNotification)) {
				JSONArray getJSONArray = response.getJSONArray("notifications");
				// A result of -1 leaves the tab as it was; any other result re-reads the whole
				// stored list for this type and tells the adapter to redraw.
				long notifyStatus = T2NotificationHolder.insertNotify(
						getJSONArray, false, requestIdentifier);
				if (notifyStatus != -1) {
					mDiscussionNotifications = T2NotificationHolder
							.readNodifyList(T2NotificationHolder.kDiscussionNotification);
					mDiscussionAdapter.setNotify(mDiscussionNotifications);
					mDiscussionAdapter.notifyDataSetChanged();
				}
			} else if (requestIdentifier
					.equals(T2NotificationHolder.kPartnershipNotification)) {
				JSONArray getJSONArray = response.getJSONArray("notifications");
				long notifyStatus = T2NotificationHolder.insertNotify(
						getJSONArray, false, requestIdentifier);
				if (notifyStatus != -1) {
					mPartnerNotifications = T2NotificationHolder
							.readNodifyList(T2NotificationHolder.kPartnershipNotification);
					mPartnerAdapter.setNotify(mPartnerNotifications);
					mPartnerAdapter.notifyDataSetChanged();
				}
			} else if (requestIdentifier
					.equals(T2NotificationHolder.kSharingNotification)) {
				JSONArray getJSONArray = response.getJSONArray("notifications");
				long notifyStatus = T2NotificationHolder.insertNotify(
						getJSONArray, false, requestIdentifier);
				if (notifyStatus != -1) {
					mSharingNotifications = T2NotificationHolder
							.readNodifyList(T2NotificationHolder.kSharingNotification);
					mSharingAdapter.setNotify(mSharingNotifications);
					mSharingAdapter.notifyDataSetChanged();
				}
			}

		} else if (status == 2) {
			// The shared static flag lets only the first status-2 response start expiry handling
			// across the app's screens, and nothing is done while isAppRunning is false.
			if(!MainBaseActivity.isSessionExpired && MainBaseActivity.isAppRunning){
				MainBaseActivity.isSessionExpired = true;
				UserData.handleSessionExpire(NotificationActivity.this);	
			}			
		}
	}

	/**
	 * Finds the tapped row in the list bound to that ListView, opens a screen for it, then deletes
	 * it from the local store.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		T2NotificationHolder notif = null;
		if (parent == mDiscussionListView) {
			notif = mDiscussionNotifications.get(position);
		} else if (parent == mPartnerListView) {
			notif = mPartnerNotifications.get(position);
		} else if (parent == mSharingListView) {
			notif = mSharingNotifications.get(position);
		}
		String category = notif.getNotifyCategoryname();
		String categoryID = notif.getNotifyCategoryId();

		// Partner rows always open partner management whatever their category; on the other tabs
		// the category name, compared ignoring case, selects the edit screen, and the category ID
		// is passed under that screen's own extra key.
		if (parent == mPartnerListView) {
			Intent intent = new Intent(this, ManagePartnersActivity.class);
			startActivity(intent);
		} else if (category.equalsIgnoreCase("task")) {

			Intent editTaskIntent = new Intent(this, TaskEditActivity.class);
			editTaskIntent.putExtra("TASK_TYPE", "EDIT_TASK");
			editTaskIntent.putExtra("task_id", categoryID);
			editTaskIntent.putExtra("taskcompleted", "0");
			startActivity(editTaskIntent);

		} else if (category.equalsIgnoreCase("vault")) {
			Intent editVaultIntent = new Intent(this, VaultEditActivity.class);
			editVaultIntent.putExtra("VAULT_TYPE", "EDIT_VAULT");
			editVaultIntent.putExtra("vaultid", categoryID);

			startActivity(editVaultIntent);
		} else if (category.equalsIgnoreCase("checklist")) {

			Intent editTaskIntent = new Intent(this,
					ChecklistDetailsActivity.class);
			editTaskIntent.putExtra("listid", categoryID);
			startActivity(editTaskIntent);
		} else if (category.equalsIgnoreCase("file")) {
			Intent editFileIntent = new Intent(this, FilesEditActivity.class);
			editFileIntent.putExtra("FILE_TYPE", "EDIT_FILE");
			editFileIntent.putExtra("file_id", categoryID);
			startActivity(editFileIntent);
		} else if (category.equalsIgnoreCase("expense")) {

			Intent expenseEditIntent = new Intent(this,
					ExpensesEditActivity.class);
			expenseEditIntent.putExtra("EXPENSES_TYPE", "EDIT_EXPENSES");
			expenseEditIntent.putExtra("moneyid", categoryID);
			startActivity(expenseEditIntent);
		} else if (category.equalsIgnoreCase("diary")) {
			Intent editDiaryIntent = new Intent(this, DiaryEditActivity.class);
			editDiaryIntent.putExtra("DIARY_TYPE", "EDIT_DIARY");
			editDiaryIntent.putExtra("diaryid", categoryID);

			startActivity(editDiaryIntent);
		}
		// Deletion runs for every tapped row, including a category that matched no branch; the
		// bound list is not re-read here, that happens in onResume when this screen returns to the
		// front.
		T2NotificationHolder.deleteNotify(notif.getNotifyId());
	}
}
