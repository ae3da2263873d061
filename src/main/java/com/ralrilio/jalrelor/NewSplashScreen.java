/*
 * Acts as the launch screen. It resets per-session user state, registers for push messages, keeps
 * a server-hosted message file current, and then sends the user either to the launch flow or into
 * the app. For a returning user with network, the server subscription lookup runs on a worker
 * thread and reaches UserSubscriptionhandler, which either navigates directly or hands off to the
 * in-app billing inventory query, whose listener then navigates. Leaving the splash for the app or
 * for LaunchActivity happens only through the logotimer runnable. Local calendars are read on a
 * separate thread and published into UserData's import and export lists.
 */
package com.ralrilio.jalrelor;

import DataHandler.ActivateUserSubscriptionHandler;
import DataHandler.UserSubscriptionHandler;

import DataHolder.CalendarInfo;
import DataHolder.LocalCalendarInfo;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.jalrelor.inapp.billing.apis.PremiumAPIs;
import com.jalrelor.inapp.billing.util.IabHelper;
import com.jalrelor.inapp.billing.util.IabResult;
import com.jalrelor.inapp.billing.util.Inventory;
import com.jalrelor.inapp.billing.util.Purchase;
import com.jalrelor.notification.ActivityLauncher;
import com.jalrelor.utils.GCMConstant;
import com.jalrelor.utils.Utils;
import com.jalrelor.vending.billing.Consts;
import com.ralrilio.listeners.SyncInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSplashScreen extends Activity implements SyncInterface {
	private Handler mHandler = null;
	Boolean jsonStatus = false;
	/**
	 * Read from INSTALLATION_KEY, which is true when the key was never written;
	 * downloadMessageFile writes false to that key once the first message file is stored.
	 */
	Boolean isLaunchedFirstTime;
	/**
	 * Static, so the value recorded in onCreate and updated by NetworkStateReceiver is the one
	 * onResume checks when the user returns from network settings.
	 */
	private static boolean isNetWorkEnabled = false;
	/**
	 * Registered only after the user presses Settings in the network dialog; onDestroy unregisters
	 * it when it is non-null.
	 */
	public NetworkStateReceiver mNetworkStateReceiver = null;
	/**
	 * setupApp opens mUri through ActivityLauncher when mAction is ACTION_VIEW and mUri is set;
	 * otherwise it opens HomeActivity.
	 */
	private String mAction = null;
	private Uri mUri=null;

	/**
	 * mCalInfoList, displayList and calInfoList are cleared at the start of each calendar sync;
	 * calInfoList is the list that isContains and getPosition search.
	 */
	ArrayList<LocalCalendarInfo> mCalInfoList = new ArrayList<LocalCalendarInfo>();

	ArrayList<CalendarInfo> displayList = new ArrayList<CalendarInfo>();
	ArrayList<CalendarInfo> calInfoList = new ArrayList<CalendarInfo>();
	
	UserSubscriptionHandler mUserSubscriptionhandler=null;
	ActivateUserSubscriptionHandler mActivateUserSubscriptionhandler=null;

	/**
	 * Filled by FetchLocalCalendars: export holds the calendars that pass the API-level test
	 * there, import holds every calendar, and the Disp lists hold their display entries.
	 */
	ArrayList<LocalCalendarInfo> mCalExportList = new ArrayList<LocalCalendarInfo>();
	ArrayList<LocalCalendarInfo> mCalImportList = new ArrayList<LocalCalendarInfo>();
	ArrayList<CalendarInfo> mCalExpDispList = new ArrayList<CalendarInfo>();
	ArrayList<CalendarInfo> mCalImpDispList = new ArrayList<CalendarInfo>();
	
	//declaring IabHelper
	IabHelper mHelper;
	/**
	 * Clears the static subscription and calendar-sync state so nothing from an earlier session
	 * carries over, then picks a route: a first launch defers to onResume, a returning user with
	 * an e-mail gets subscription and calendar checks, and anyone else sees the splash for 4000
	 * ms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		Log.d("CRASH LOG", "IN NEW SPLASH SCREEN ACTIVITY");
		UserData.isGoogleUserSubscribed = false;
		UserData.isServerUserSubscribed = false;
		UserData.isUserSubscribed = false;
		UserData.subscribedPlatform = "";
		UserData.availableUserSpace = 0.0;
		UserData.userStorageSpace = 0.0;
		UserData.isCalendarSync = false;
		UserData.calendarToSync = null;
		if (UserData.ImpCalList != null)
			UserData.ImpCalList.clear();
			if (UserData.syncLocalCalList != null)
				UserData.syncLocalCalList.clear();
		
		T2Utils.initAppFolder();
		
		SharedPreferences settings = getSharedPreferences("APP_INFO", 0);
		isLaunchedFirstTime = settings.getBoolean("INSTALLATION_KEY", true);
		mHandler = new Handler();
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(NewSplashScreen.this,
					"YOUR_GCM_SENDER_ID");
		} else
			GCMConstant.REGISTRATION_ID = regId;

		// On first launch only network availability is recorded here; onResume then shows the
		// network dialog or starts the download that navigates once it succeeds.
		if (isLaunchedFirstTime) {
			isNetWorkEnabled = T2Utils.checkNetworkAvailability(this);
		}
		else {
			//download and check message file to be updated
			if (T2Utils.checkNetworkAvailability(this)) {
				Log.d("LOGIC TEST THREE", "ON CREATE DOWNLOAD MESSAGE FILE");
				// The download runs on its own thread, so initialiseMessageFile below runs without
				// waiting for it.
				downloadMessageFile();
			}
			T2Utils.initialiseMessageFile(this);
			UserData.initializeUserData(getApplicationContext());
			if (UserData.userMail.length() > 0) {
				if (T2Utils.isNetworkAvailable(getApplicationContext())) {
					// The billing helper is set up here, without an inventory fetch, so that
					// mHelper exists before the subscription response arrives;
					// UserSubscriptionhandler may call checkInventory, which reads mHelper.
					// Navigation on this path waits for that response instead of a timer.
					setupInappHelper(false);
					isSubscribedUser();
					syncCalenders();
				}
				else {
					// Offline, the subscription cannot be checked, so calendars are read and the
					// splash times out after 4000 ms.
					syncCalenders();
					mHandler.postDelayed(logotimer, 4000);
				}
			} else {
				mHandler.postDelayed(logotimer, 4000);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed logotimer so a destroyed splash does not start the next screen.
		mHandler.removeCallbacks(logotimer);
		if (mNetworkStateReceiver != null)
			unregisterReceiver(mNetworkStateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from network settings re-checks isNetWorkEnabled: if
		// still offline the dialog shows again, and if online the download starts.
		if (isLaunchedFirstTime == true && isNetWorkEnabled == false) {
			setFocusNetwork();
		} else if (isLaunchedFirstTime) {
			Log.d("LOGIC TEST THREE", "ON RESUME DOWNLOAD MESSAGE FILE");
			downloadMessageFile();
		}
	}

	/**
	 * Fetches the message file for the stored version on a worker thread. With no response and no
	 * stored file (version 0), it toasts and finishes. With a response, the currentVersion entry
	 * is removed so the remaining object is the message set, and a changed version replaces the
	 * stored file. Example: stored 3 and server "4" means the file is updated and reloaded; server
	 * "3" changes nothing.
	 */
	private void downloadMessageFile() {
		new Thread() {
			public void run() {
				Log.d("LOGIC TEST THREE", "DOWNLOAD MESSAGE FILE");
				int versionNo = T2Utils.getMessageFileVersionNo(NewSplashScreen.this, "currentVersion");
				String url = WebAPIs.getMessagesURL(versionNo);
				String json = T2Utils.getJSONResponseString(url, null);
				Log.d("LOGIC TEST THREE", "RESPONSE FROM SERVER" + json + ":" + versionNo);
				if (json == null && versionNo == 0) {
					Log.d("LOGIC TEST THREE", "JSON IS NULL CONDITION SATISFIED");
					runOnUiThread(new Runnable() {

						public void run() {
							T2Utils.toast(getApplicationContext(), "Unable to initialise message File");
						}
					});
					finish();
				} else {
					if (json != null) {
						Log.d("LOGIC TEST THREE", "JSON IS NOT NULL CONDITION SATISFIED");
						try {
							JSONObject jsonObj = new JSONObject(json);

							String versionString = (String) jsonObj.remove("currentVersion");
							int currentVersion = Integer.parseInt(versionString);
							Log.d("LOGIC TEST THREE", "VERSIONS ARE " + currentVersion + ":" + versionNo);
							if (versionNo != currentVersion) {
								//update the message file  with version
								T2Utils.updateMessageFile(NewSplashScreen.this, jsonObj, currentVersion);
								//if the app is first launched then navigate to login screen
								//or else don't do anything just because the message file got updated
								T2Utils.initialiseMessageFile(NewSplashScreen.this);
								SharedPreferences settings;
								// Only the first launch navigates from here, and only after a new
								// file was stored; clearing INSTALLATION_KEY makes later launches
								// take the returning-user path in onCreate.
								if (isLaunchedFirstTime) {
									settings = getSharedPreferences("APP_INFO", 0);
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean("INSTALLATION_KEY", false);
									editor.commit();
									runOnUiThread(logotimer);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * A non-cancelable dialog forces a choice: Settings opens wireless settings and starts
	 * listening for connectivity changes, and Exit closes the splash.
	 */
	private void setFocusNetwork() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage("Press Settings to Select Networkm Otherwise Exit");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						// The null check keeps repeated Settings presses from registering a second
						// receiver.
						if (mNetworkStateReceiver == null) {
							mNetworkStateReceiver = new NetworkStateReceiver();
							registerReceiver(mNetworkStateReceiver,
									new IntentFilter(
											ConnectivityManager.CONNECTIVITY_ACTION));
						}

					}
				});
		alertDialogBuilder.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showToast(boolean isEnabled) {
		if (isEnabled)
			Toast.makeText(this, "NETWORK ENABLED", 500).show();
		else
			Toast.makeText(this, "NETWORK DISABLED", 500).show();
	}

	public class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// EXTRA_NO_CONNECTIVITY true means no network, so the flag is its negation; a missing
			// extra counts as connected.
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				isNetWorkEnabled = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? false
						: true;
				Log.d("NET", "isEnabled :" + isNetWorkEnabled);
				showToast(isNetWorkEnabled);
			}
		}
	}

	/**
	 * A stored user e-mail means a logged-in user and leads to setupApp; otherwise LaunchActivity
	 * opens and the splash finishes. The runnable is posted with a delay from onCreate, or run
	 * through runOnUiThread from the download thread, the inventory listener and
	 * UserSubscriptionhandler.
	 */
	Runnable logotimer = new Runnable() {

		public void run() {
			Log.d("LOGIC TEST THREE",
					"TIMER STARTED");
			if (UserData.userMail.length() > 0) {
				setupApp();
			} else {
				// Navigate Work flow
				startActivity(new Intent(NewSplashScreen.this,
						LaunchActivity.class));
				finish();
			}

		}
	};

	/**
	 * The database adapter must be named and initialized before insertUserAsPartner, which uses
	 * T2DBAdapter.getInstance. With network, the user is stored as their own partner and the
	 * initial sync starts with this activity as its SyncInterface callback.
	 */
	void setupApp() {
		Utils.setUserLoginStatus(this, true);
		T2DBAdapter.setDatabaseName(UserData.database);
		T2DBAdapter.initialize(getApplicationContext());
		Log.d("CRASH LOG", "INITIALIZING THE ADAPTER");
		if (T2Utils.isNetworkAvailable(getApplicationContext())) {
			insertUserAsPartner();
			Log.d("CRASH LOG", "startInitialSync from splashscreen");
			SyncManager.getInstance(this).startInitialSync(this);
		}
		// A VIEW intent with a URI goes through ActivityLauncher; otherwise HomeActivity opens as
		// the root of a fresh task, with CLEAR_TASK plus NEW_TASK removing the splash and anything
		// below it.
		if (mAction != null && mAction.equals(Intent.ACTION_VIEW)&&mUri!=null) {
			
			ActivityLauncher launcher = new ActivityLauncher(this, mUri);
			launcher.launch();
		}
		else{
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		}
	}

	/**
	 * Builds a one-entry list describing the signed-in user, with first and last name joined by a
	 * space, and returns the result of insertPartner.
	 */
	private long insertUserAsPartner() {
		UserPartnerAndInvitation userAspartner = new UserPartnerAndInvitation();
		userAspartner.setId(UserData.userid);
		userAspartner.setMail(UserData.userMail);
		userAspartner.setName(UserData.fName + " " + UserData.lName);
		userAspartner.setPic(UserData.userpic);
		userAspartner.setType(6);

		ArrayList<UserPartnerAndInvitation> partner = new ArrayList<UserPartnerAndInvitation>();
		partner.add(userAspartner);
		return T2DBAdapter.getInstance().insertPartner(partner);
	}

	/**
	 * Reads the per-user cal_sync flag into UserData and then scans the device calendars, all on a
	 * worker thread, which keeps the content-provider query off the UI thread.
	 */
	void syncCalenders() {
		new Thread() {

			public void run() {
				mCalInfoList.clear();
				displayList.clear();
				calInfoList.clear();
				SharedPreferences sharedprefs = getSharedPreferences(
						"sync_calendars", 0);
				UserData.isCalendarSync = sharedprefs.getBoolean("cal_sync"
						+ UserData.userid, false);

				FetchLocalCalendars();
			}

		}.start();

	}

	/**
	 * Runs on the syncCalenders thread and publishes its results into UserData's static lists.
	 */
	private void FetchLocalCalendars() {
		ArrayList<Integer> localCalIds = new ArrayList<Integer>();
		Cursor cursor;
		ContentResolver cr = getContentResolver();
		// Before API 14 the older calendar column names are queried; from 14 on, the columns
		// include an access level used for the export test below. Column 2 fills accountName in
		// both cases.
		if (Build.VERSION.SDK_INT < 14)
			cursor = cr
					.query(Uri.parse(T2Utils.getCalendarUriBase(this)
							+ "calendars"), new String[] { "_id",
							"displayname", "name" }, null, null, null);
		else
			cursor = cr
					.query(Uri.parse(T2Utils.getCalendarUriBase(this)
							+ "calendars"), new String[] { "_id",
							"calendar_displayName", "account_name",
							"calendar_access_level" }, null, null, null);
		cursor.moveToFirst();
		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			LocalCalendarInfo info = new LocalCalendarInfo();
			info.calID = cursor.getInt(0);
			info.calendarName = cursor.getString(1);
			info.accountName = cursor.getString(2);
			// A calendar with no account takes its own name as its account, which later makes its
			// display name the calendar name alone.
			if (info.accountName == null)
				info.accountName = info.calendarName;
			// Export test: before API 14 the calendar name must contain the account name; from 14
			// on, the access level must be 700. Every calendar goes into the import list
			// regardless.
			if (Build.VERSION.SDK_INT < 14) {
				if (info.accountName != null) {
					if (info.calendarName.contains(info.accountName))
						mCalExportList.add(info);
				}
			} else {
				int accessLevel = cursor.getInt(3);
				if (accessLevel == 700) {
					mCalExportList.add(info);
				}
			}
			mCalImportList.add(info);

			cursor.moveToNext();
		}
		cursor.close();
		// The display name is the account alone when it equals the calendar name, else
		// account-calendar: account Home with calendar Work gives Home-Work, while a calendar
		// named Holidays with no account gives Holidays.
		int count = mCalExportList.size();
		String[] calNames = new String[count];
		for (int i = 0; i < count; i++) {
			if (mCalExportList.get(i).accountName
					.equals(mCalExportList.get(i).calendarName))
				calNames[i] = mCalExportList.get(i).accountName;
			else
				calNames[i] = (mCalExportList.get(i).accountName + "-" + mCalExportList
						.get(i).calendarName);
		}
		ArrayList<CalendarInfo> lst = new ArrayList<CalendarInfo>();
		for (int i = 0; i < calNames.length; i++) {
			CalendarInfo calInfo = new CalendarInfo();
			calInfo.setCalName(calNames[i]);
			// calNames index i matches mCalExportList index i, so each display entry keeps its
			// calendar's id.
			calInfo.setCalId(mCalExportList.get(i).calID);
			calInfo.setPlatform("");
			mCalExpDispList.add(calInfo);
		}
		count = mCalImportList.size();
		calNames = new String[count];
		for (int i = 0; i < count; i++) {
			if (mCalImportList.get(i).accountName
					.equals(mCalImportList.get(i).calendarName))
				calNames[i] = mCalImportList.get(i).accountName;
			else
				calNames[i] = (mCalImportList.get(i).accountName + "-" + mCalImportList
						.get(i).calendarName);
		}

		for (int i = 0; i < calNames.length; i++) {
			CalendarInfo calInfo = new CalendarInfo();
			calInfo.setCalName(calNames[i]);
			calInfo.setCalId(mCalImportList.get(i).calID);
			calInfo.setPlatform("");
			mCalImpDispList.add(calInfo);
		}
		
		SharedPreferences sharedprefs = getSharedPreferences(
				"sync_calendars", 0);
		// exp_cal_id plus the user id holds one export calendar id, or -1 when none was chosen; a
		// matching export entry is flagged as synced.
		int selectedCalId = sharedprefs.getInt("exp_cal_id"
				+ UserData.userid, -1);
		if(selectedCalId!=-1)
			for(int i=0;i<mCalExpDispList.size();i++)
			{
				if(mCalExpDispList.get(i).getCalId()==selectedCalId)
					mCalExpDispList.get(i).setSynced(true);
			}
			
		sharedprefs = getSharedPreferences(
				"sync_calendars", 0);
		// imp_cal_id plus the user id holds a comma-separated id list; for example "3,7" becomes
		// [3, 7] and flags those import entries. UserData.localCalIds is replaced only when the
		// key exists.
		String impCalSelected = sharedprefs.getString("imp_cal_id"
				+ UserData.userid, null);
		ArrayList<Integer> selCalIds = new ArrayList<Integer>();
		
		if(impCalSelected!=null)
		{
			String []calIds = impCalSelected.split(",");
			for(int i=0;i<calIds.length;i++)
			{
				selCalIds.add(Integer.parseInt(calIds[i]));
				localCalIds.add(Integer.parseInt(calIds[i]));
			}
			UserData.localCalIds = localCalIds;
			for(int i=0;i<mCalImpDispList.size();i++)
			{
				if(selCalIds.contains(mCalImpDispList.get(i).getCalId()))
					mCalImpDispList.get(i).setSynced(true);
			}
		}
		// UserData's lists are cleared and refilled from the display lists; ImpSelectedCalId is
		// empty when nothing was selected.
		UserData.ExpSelectedCalId = selectedCalId;
		UserData.ImpSelectedCalId = selCalIds;
		UserData.ImpCalList.clear();
		UserData.ExpCalList.clear();
		UserData.ImpCalList.addAll(mCalImpDispList);
		UserData.ExpCalList.addAll(mCalExpDispList);
		
	}

	/**
	 * Linear search of calInfoList for an entry whose name equals calName exactly.
	 */
	boolean isContains(String calName) {
		boolean isCalFound = false;
		for (int i = 0; i < calInfoList.size(); i++) {
			if (calInfoList.get(i).getCalName().equals(calName)) {
				isCalFound = true;
				break;
			}
		}
		return isCalFound;
	}

	/**
	 * Returns the index of the first calInfoList entry whose name equals calName exactly, or -1
	 * when none does.
	 */
	int getPosition(String calName) {
		int pos = -1;
		for (int i = 0; i < calInfoList.size(); i++) {
			if (calInfoList.get(i).getCalName().equals(calName)) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Requires mHelper to be set by setupInappHelper. Queries purchases once setup has finished;
	 * otherwise it starts setup with fetchInventory true, and the success callback calls back here
	 * so the query runs after setup.
	 */
	void checkInventory() {
		if (mHelper.mSetupDone) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
		else
			setupInappHelper(true);
	}
	
	//initialize IabHelper
	void setupInappHelper(final boolean fetchInventory) {
		// mHelper comes from IabHelper.getInstance, and setup starts only when that helper has not
		// finished it yet; on failure the error is shown and no inventory is queried.
		mHelper = IabHelper.getInstance(this, Consts.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
		if(!mHelper.mSetupDone){
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                if(fetchInventory) {
                	checkInventory();
                }
            }
        });
		}
        
	}
	/**
	 * Logs the message and shows it in an OK-only dialog through alert.
	 */
	void complain(String message) {
        Log.e("LOGIC TEST", "**** JalreLor Error: " + message);
        alert("Error: " + message);
    }
	
	void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Monthly is checked before yearly, and a purchase counts only if its payload names this
        // user. A valid purchase that the server does not yet know about is reported with an empty
        // order id, and a server-side subscription with no valid purchase is deactivated.
        // Navigation follows in both cases, while a failed query only shows an error.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d("LOGIC TEST THREE","ON QUERY INVENTORY CALLED BACK" + result.isFailure());

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            } else {
            	Purchase mMonthly = inventory.getPurchase("jalrelor_monthly");
            	Purchase mYearly = inventory.getPurchase("jalrelor_yearly");
            	if (mMonthly != null && verifyDeveloperPayload(mMonthly)) {
            		UserData.isGoogleUserSubscribed=true;
            		UserData.isUserSubscribed = true;
            		T2Utils.updateSubscriptionPref(getApplicationContext());
            		if (!UserData.isServerUserSubscribed){
                		String orderId = "";
                		PremiumAPIs mPremiumApi = new PremiumAPIs(getApplicationContext());
            			mPremiumApi.startSubscriptionTask ("MONTHLY", orderId);
                	}
            	}
            	else if (mYearly != null && verifyDeveloperPayload(mYearly)) {
            		UserData.isGoogleUserSubscribed=true;
            		UserData.isUserSubscribed = true;
            		T2Utils.updateSubscriptionPref(getApplicationContext());
            		if (!UserData.isServerUserSubscribed){
                		String orderId = "";
                		PremiumAPIs mPremiumApi = new PremiumAPIs(getApplicationContext());
            			mPremiumApi.startSubscriptionTask ("YEARLY", orderId);
                	}
            	} else {
            		UserData.isUserSubscribed = false;
            		T2Utils.updateSubscriptionPref(getApplicationContext());
            		if(UserData.isServerUserSubscribed)
            			deactivateUserSubscription();
            	}
            	Log.d("LOGIC TEST THREE","CALLING RUN ON UI THREAD FROM ON QUERY INVERNTORY CALL BACK");
            	runOnUiThread(logotimer);
            }
            
        }
    };
    /**
     * Accepts a purchase only when its developer payload is JSON whose username equals
     * UserData.userid; a null payload, invalid JSON or a missing username key returns false.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        if (payload != null) {
            try {
                JSONObject object = new JSONObject(payload);
                String username = object.getString("username");
                if(username.equals(UserData.userid))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Receives the server subscription result, with msg.what as the status. navigate is cleared
     * whenever checkInventory is called, so logotimer then runs once, from the inventory listener.
     * The handler is created with the activity on the main thread, so messages are handled there.
     */
    public Handler UserSubscriptionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);boolean navigate = true; //false if user has to be checked by google play
			Log.d("LOGIC TEST THREE","USER SUBSCRIPTION HANDLER" + msg.what);
			switch (msg.what) {
			case 200:// OK
				// A server subscription from a non-Android platform is accepted as is, and an
				// Android one is confirmed against the store inventory. With no server
				// subscription the user is marked unsubscribed, but the inventory is still
				// checked, since the store may hold a purchase the server has not recorded.
				if(UserData.isServerUserSubscribed && !(UserData.subscribedPlatform.equalsIgnoreCase("Android") && "ANDROID".equals("ANDROID"))){
            		UserData.isUserSubscribed = true;
            		T2Utils.updateSubscriptionPref(getApplicationContext());
				}else if(UserData.isServerUserSubscribed && (UserData.subscribedPlatform.equalsIgnoreCase("Android") && "ANDROID".equals("ANDROID")))
				{
					navigate = false; 
					checkInventory();
				}else{
            		UserData.isUserSubscribed = false;
            		T2Utils.updateSubscriptionPref(getApplicationContext());
            		navigate = false;
            		if("ANDROID".equals("ANDROID")){
                        checkInventory();
            		}
            		else
            			navigate = true;
            	}
				break;
			// Error statuses show a message from the message file and still navigate.
			case 401:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
				break;
			case 500:// Server Error
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
				break;
			default:
				break;
			}
			if(navigate){
				runOnUiThread(logotimer);
			}
		} 
	};
	
	/**
	 * Handles the deactivation reply; only a 200 whose activation_message is exactly "Subscription
	 * De-Activated" clears both subscription flags. Nothing navigates from here, because the
	 * inventory listener runs logotimer itself.
	 */
	public Handler ActivateUserSubscriptionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200://OK
				if(msg.getData() != null) {
					 String message = msg.getData().getString("activation_message");
					 if((message != null) && message.equals("Subscription De-Activated")) {

						 UserData.isUserSubscribed = false;
						 UserData.isServerUserSubscribed = false;
					 }
				 }
				break;
			case 401:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
				break;
			case 500:// Server Error
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
				break;
			case 503:
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * Fetches the subscription status on a worker thread; UserSubscriptionHandler parses the
	 * response and is given UserSubscriptionhandler to report to. Exceptions are only printed.
	 */
	void isSubscribedUser(){
		new Thread() {
			public void run() {
				String subscribedUrl = WebAPIs.
						getUserSubscribedURL(NewSplashScreen.this);
				try {
					mUserSubscriptionhandler = 
							new UserSubscriptionHandler(
									T2Utils.getJSONResponseString(subscribedUrl),
									UserSubscriptionhandler);
					mUserSubscriptionhandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
		}.start();
	}
	
	/**
	 * Follows the same pattern as isSubscribedUser for the deactivation URL, passing
	 * ActivateUserSubscriptionhandler instead.
	 */
	void deactivateUserSubscription(){
		new Thread(){
			public void run(){
				String deactivateUrl = WebAPIs.getDeactivateUserSubscribedURL(NewSplashScreen.this);
				try {
					mActivateUserSubscriptionhandler = new ActivateUserSubscriptionHandler(T2Utils.getJSONResponseString(deactivateUrl), ActivateUserSubscriptionhandler);
					mActivateUserSubscriptionhandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * SyncInterface callbacks for the initial sync started in setupApp; progress messages and
	 * completion are not acted on here.
	 */
	public void syncMsgUpdate(String updateMSg) {
		
	}

	public void syncCallBack(boolean isSuccessfull) {
		
	}

}
