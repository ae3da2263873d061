/*
 * Runs the sign-in screen: it checks an e-mail and four-digit passcode, either online through a
 * login web service or offline against a stored MD5 hash. It then confirms the account's
 * subscription with the server and with Google Play in-app billing before opening the app. Worker
 * threads post results to Handlers created on the main thread, so each step's UI work runs there.
 * Account, subscription and calendar state live in the static UserData fields that every step
 * reads and writes. The order is login, then the server subscription check, then an optional
 * inventory query, then onSignInSuccess, which routes to the next screen.
 */
package com.ralrilio.jalrelor;

import DataHandler.ActivateUserSubscriptionHandler;
import DataHandler.LoginHandler;
import DataHandler.T2CommonHandler;
import DataHandler.UserSubscriptionHandler;

import DataHolder.CalendarInfo;
import DataHolder.LocalCalendarInfo;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrelor.inapp.billing.apis.PremiumAPIs;
import com.jalrelor.inapp.billing.util.IabHelper;
import com.jalrelor.inapp.billing.util.IabResult;
import com.jalrelor.inapp.billing.util.Inventory;
import com.jalrelor.inapp.billing.util.Purchase;
import com.jalrelor.notification.ActivityLauncher;
import com.jalrelor.utils.Utils;
import com.jalrelor.vending.billing.Consts;
import com.ralrilio.listeners.SyncInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for both buttons, and passed as the SyncInterface listener when
 * the initial sync starts.
 */
public class LoginActivity extends Activity implements View.OnClickListener,SyncInterface{

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the reset-passcode
	 * dialog.
	 */
	private static final int RESET_PASSCODE = 0;

	/**
	 * Trimmed e-mail from the last login attempt; it becomes UserData.userMail only once sign-in
	 * succeeds.
	 */
	private String loginmail = "";

	private EditText mEmailView = null;
	private EditText mPasscodeView = null;
	private Button mLoginView = null;

	private Button mResetPasscodeView = null;

	/**
	 * Plain passcode as typed; only its MD5 hash is ever written to UserData.password.
	 */
	private String password = "";

	private ProgressDialog mProgressDialog = null;
	private LoginHandler loginParser = null;
	/**
	 * Set when the entered e-mail differs from the stored one; it decides whether a failed login
	 * clears every field and whether the calendar-sync prompt can appear.
	 */
	private boolean isNewUser = false;
	/**
	 * True only for a network login; onSignInSuccess saves credentials and starts the initial sync
	 * only in that case.
	 */
	private boolean isOnline = false;
	AlertDialog dialog;
	/**
	 * Action, data URI and "ids" extra from the launching intent; after sign-in, onSignInSuccess
	 * uses them to pick the next screen.
	 */
	private String mAction = null;
	private Uri mUri = null;
	private String mGeoFenceIds = null;
	UserSubscriptionHandler mUserSubscriptionhandler = null;
	ActivateUserSubscriptionHandler mActivateUserSubscriptionhandler = null;
	/**
	 * Assigned by setupInappHelper; checkInventory reads it, so setupInappHelper must run before
	 * any inventory check.
	 */
	IabHelper mHelper;
	/**
	 * 0 until a purchase is found, then 1 for the monthly product or 2 for the yearly one.
	 */
	int mSubscriptionType = 0;
	
	
	/**
	 * Device calendars: the export list keeps only those that pass the ownership test, while the
	 * import list keeps every calendar read.
	 */
	ArrayList<LocalCalendarInfo> mCalExportList = new ArrayList<LocalCalendarInfo>();
	ArrayList<LocalCalendarInfo> mCalImportList= new ArrayList<LocalCalendarInfo>();
	
	/**
	 * Display rows built from the two lists above, in the same order; their contents are copied
	 * into UserData.ExpCalList and ImpCalList.
	 */
	ArrayList<CalendarInfo> mCalExpDispList = new ArrayList<CalendarInfo>();
	ArrayList<CalendarInfo> mCalImpDispList = new ArrayList<CalendarInfo>();
	
	/**
	 * Searched by isContains and getPosition; syncCalenders empties it before each fetch.
	 */
	ArrayList<CalendarInfo> calInfoList=new ArrayList<CalendarInfo>();

	/**
	 * Receives LoginHandler results. A what of 0 means the login succeeded, 1 and 2 are credential
	 * failures, 4, 6 and 7 are account errors, and the JSON-exception code means the request or
	 * parse threw.
	 */
	public Handler loginSuccessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success the progress dialog stays up while the subscription check continues, and
			// it is closed later by UserSubscriptionhandler or the multiple sign-in alert.
			if (msg.what != 0) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
				
			switch (msg.what) {
			case 0:
				
				// The preference key carries the user id, so each account keeps its own flag; for
				// user id 42 the key is "cal_sync42".
				SharedPreferences sharedPref = getSharedPreferences("sync_calendars", 0);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("cal_sync" + UserData.userid,
						UserData.isCalendarSync);
				editor.commit();
				// A missing "boolAllowSignin" extra reads as false, which leads to the multiple
				// sign-in alert.
				Boolean isUserAllowed = msg.getData().getBoolean("boolAllowSignin");
				if(isUserAllowed)
				{
					// set up in-app billing and check the user's subscription
					setupInappHelper(false);
					
					isSubscribedUser();
				}
				else
					{
						showAlertForMultipleSignIn();
					}
				
							

				break;
			// Online credential failure: a returning user keeps the e-mail and only has to retype
			// the passcode.
			case 1:

				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A102"));
				/*
				 * On login failure, clear all for a new user, otherwise
				 * clear only the passcode
				 */
				if (isNewUser)
					clearAll();
				else
					mPasscodeView.setText("");
				break;

			case 2:
				/*
				 * If OFFLINE, and the credentials does not match,show error and
				 * clear all
				 */
				clearAll();
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A102"));
				break;
			case 4:
				clearAll();
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A103"));
				break;
			case 6:
				clearAll();
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A103"));
				break;
			/*
			 *  To prevent the login again from another mobile
			 */
			case 7:
				clearAll();
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A818"));
				break;
			// Posted by workOnline when fetching or parsing the response throws, so a network
			// failure shows the network toast and not a credential error.
			case T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION:
				showNetWorkDialog();
				break;
			}

		}
	};

	// Handles the response of the forgot password web service
	private Handler forgotPwdHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result ends the wait, so the dialog is dismissed before the switch.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Success.
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A107"));
				break;
			// Codes 1 and 2 share the failure message.
			case 1:
			case 2:
				// Fail
				T2Utils.showDialog(LoginActivity.this,
						T2Utils.getMessage("A106"));
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Starts LaunchActivity before the default back handling finishes this screen, so going
		// back returns to the launch screen and does not leave the app.
		startActivity(new Intent(LoginActivity.this, LaunchActivity.class));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_login_activity);

		// Clears subscription, storage and calendar state left in the static UserData fields by an
		// earlier session, so the checks below start from "not subscribed".
		UserData.isGoogleUserSubscribed = false;
		UserData.isServerUserSubscribed = false;
		UserData.isUserSubscribed = false;
		UserData.subscribedPlatform = "";
		
		UserData.availableUserSpace = 0;
		UserData.userStorageSpace = 0;
		
		UserData.isCalendarSync = false;
		UserData.calendarToSync = null;
		// The lists are static and may still be null at this point, so they are emptied only when
		// they exist.
		if (UserData.ImpCalList != null) {
			UserData.ImpCalList.clear();
		}
		if (UserData.syncLocalCalList != null) {
			UserData.syncLocalCalList.clear();
		}

		// Keeps a deep link (ACTION_VIEW with a URI) or a geofence "ids" extra so onSignInSuccess
		// can open it after login.
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			mUri = intent.getData();
			if (intent.getExtras() != null) {
				if (intent.getExtras().getString("ids") != null)
					mGeoFenceIds = intent.getExtras().getString("ids");
			}
		}

		mEmailView = (EditText) findViewById(R.id.edittext_email);
		mPasscodeView = (EditText) findViewById(R.id.edittext_passcode);
		mLoginView = (Button) findViewById(R.id.button_sign_in);
		mResetPasscodeView = (Button) findViewById(R.id.button_reset_passcode);
		mLoginView.setOnClickListener(this);
		mResetPasscodeView.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(this);

		// For a returning user the e-mail is pre-filled, focus moves to the passcode, and the soft
		// keyboard is toggled open.
		if (UserData.userMail.length() > 0) {
			mEmailView.setText(UserData.userMail);
			mPasscodeView.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.toggleSoftInput(0, 0);
		}

		// Added after any pre-fill, so setting the e-mail cannot trigger a login; typing the
		// fourth passcode digit signs in without tapping the button.
		mPasscodeView.addTextChangedListener(mPasscodeTextWatcher);

		// Loads the stored account data after the e-mail field was filled from UserData.userMail
		// above.
		UserData.initializeUserData(getApplicationContext());
		
		
	}

	private TextWatcher mPasscodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// log in as soon as the 4-digit passcode is complete
			if (s.length() == 4) {
				// Hides the keyboard first so the progress dialog or error is not covered. The
				// check is for exactly 4, so clearing the field back to "" never triggers a login.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mPasscodeView.getWindowToken(), 0);
				handleLogin();
			}
		}
	};

	//to be called after successful signin
	void completeLoginFeature() {
		
		// Same entry point used after login succeeds: it starts the server subscription check,
		// whose result flows through UserSubscriptionhandler.
		isSubscribedUser();
			
		
	}
	
	/**
	 * Last step of every sign-in path. It marks the user as logged in, opens the user's database,
	 * and either asks about calendar sync or saves credentials and moves on to the next screen.
	 */
	private void onSignInSuccess() {
		
		T2Utils.updateSubscriptionPref(getApplicationContext());

		Utils.setUserLoginStatus(LoginActivity.this, true);
		// The database name must be set before initialize, and both must finish before
		// insertUserAsPartner or the passcode update touches the database.
		T2DBAdapter.setDatabaseName(UserData.database);
		T2DBAdapter.initialize(getApplicationContext());
		
		// Only a new, subscribed user with calendar sync off sees the sync prompt; the prompt's
		// buttons then do the saving and navigation themselves.
		if (isNewUser == true && UserData.isUserSubscribed && !UserData.isCalendarSync) {
			showAlertForCalSync();
		} else {
			
			// An offline login only proved that the stored hash matches, so nothing is saved or
			// synced.
			if (isOnline) {
				UserData.userMail = loginmail;
				// The old hash is read before it is overwritten, so the comparison below can spot
				// a passcode change and re-key stored data from the old hash to the new one.
				String latestPasscode = WebAPIs.getMD5(password);
				String storedPasscode = UserData.password;
				UserData.password = latestPasscode;
				UserData.saveUserData(getApplicationContext());
				insertUserAsPartner();
				
				SyncManager.getInstance(LoginActivity.this).startInitialSync(this);

				if (!latestPasscode.equals(storedPasscode)) {
					T2DBAdapter.updateDBWithNewPasscode(storedPasscode, latestPasscode);
				}
			}

			// Priority: a deep-link URI first, then geofence ids, otherwise HomeActivity with
			// CLEAR_TASK and NEW_TASK so that the login screen is removed from the back stack.
			if (mAction != null && mAction.equals(Intent.ACTION_VIEW) && mUri != null) {
				ActivityLauncher a = new ActivityLauncher(
						LoginActivity.this, mUri);
				a.launch();
			} else if (mGeoFenceIds != null) {
				ActivityLauncher a = new ActivityLauncher(LoginActivity.this,
						mGeoFenceIds);
				a.launchTask();
			} else {
				Intent intent = new Intent(LoginActivity.this,
						HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Stores the signed-in user as a partner record with type 6, with the name built as first and
	 * last name joined by one space, and returns the value from insertPartner.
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
	 * Checks that neither field is empty and the e-mail is valid, then picks a path. If the e-mail
	 * matches the stored user, it logs in online when the network is up and offline otherwise. A
	 * different e-mail counts as a new user and needs the network.
	 */
	private void handleLogin() {
		loginmail = mEmailView.getText().toString().trim();
		password = mPasscodeView.getText().toString();
		if (loginmail.length() > 0 && password.length() > 0) {
			if (T2Utils.isMailValid(loginmail)) {
				// Compared with the trimmed input, so surrounding spaces in the field do not turn
				// a returning user into a new one.
				if (loginmail.equals(UserData.userMail)) {
					if (T2Utils.isNetworkAvailable(getApplicationContext())) {
						isOnline = true;
						workOnline();
					} else {
						workOffline();
					}

				} else {
					if (T2Utils.isNetworkAvailable(getApplicationContext())) {
						isNewUser = true;
						isOnline = true;
						workOnline();
					} else {
						showNetWorkDialog();
					}
				}
			} else {
				Toast.makeText(LoginActivity.this, T2Utils.getMessage("A117"),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			T2Utils.showDialog(LoginActivity.this, T2Utils.getMessage("A104"));
		}
	}

	/**
	 * Hashes the typed passcode and compares it with the stored hash; on a mismatch it posts code
	 * 2, which clears both fields.
	 */
	private void workOffline() {
		/*
		 * If Offline and if the entered creadential match with existing
		 * creadentials,then succeed
		 */
		isOnline = false;
		if (WebAPIs.getMD5(password).equals(UserData.password)) {
			onSignInSuccess();
		} else {
			loginSuccessHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * Shows the progress dialog, then runs the HTTP call on a worker thread; LoginHandler parses
	 * the JSON and posts the outcome to loginSuccessHandler.
	 */
	private void workOnline() {
		// A dialog left showing from an earlier attempt is dismissed before show is called again.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();

		new Thread() {
			public void run() {
				String url = WebAPIs.getLoginURL(LoginActivity.this, loginmail,
						password, false);
				String escUrl = WebAPIs.escapedLoginURL(url);
				try {
					loginParser = new LoginHandler(
							T2Utils.getJSONResponseString(escUrl),
							loginSuccessHandler);
					loginParser.parse();
				} catch (Exception e) {
					e.printStackTrace();
					loginSuccessHandler.sendEmptyMessage(T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION);
				}
			}
		}.start();
	}

	private void showNetWorkDialog() {
		T2Utils.toast(this, T2Utils.getMessage("A101"));
	}

	/**
	 * Resets the saved credentials and empties only the fields that hold text, moving focus to the
	 * e-mail field when it had text.
	 */
	private void clearAll() {
		loginmail = "";
		password = "";
		if (mEmailView != null && mEmailView.length() > 0) {
			mEmailView.setText("");
			mEmailView.requestFocus();
		}
		if (mPasscodeView != null && mPasscodeView.length() > 0) {
			mPasscodeView.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		// The ids come from the layout; any other view is ignored.
		switch (v.getId()) {

		case R.id.button_reset_passcode:
			showDialog(RESET_PASSCODE);
			break;
		case R.id.button_sign_in:
			handleLogin();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sends the given address to the forgot-password service on a worker thread; T2CommonHandler
	 * posts the outcome to forgotPwdHandler.
	 */
	private void handleForgotPasscode(final String validMail) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		mProgressDialog.show();

		new Thread() {
			public void run() {

				String url = WebAPIs.getForgotPasswordURL(validMail);
				String escUrl = WebAPIs.escapedLoginURL(url);
				try {
					T2CommonHandler forgotPwdParser = new T2CommonHandler(
							T2Utils.getJSONResponseString(escUrl),
							forgotPwdHandler);
					forgotPwdParser.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds and shows the reset-passcode dialog itself and keeps it in the dialog field, so the
	 * button listeners can dismiss it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case RESET_PASSCODE:
			View dialoglayout = getLayoutInflater().inflate(
					R.layout.login_forget_passcode_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(T2Utils.getMessage("A105"));
			builder.setView(dialoglayout);
			builder.setCancelable(false);
			final EditText mail = (EditText) dialoglayout
					.findViewById(R.id.email_field);
			Button resetPasscodeDo = (Button) dialoglayout
					.findViewById(R.id.reset_passcode_do);
			Button resetPasscodeCancel = (Button) dialoglayout
					.findViewById(R.id.reset_passcode_cancel);
			resetPasscodeDo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String mailText = mail.getText().toString();
					// An empty address and a badly formed one show the same toast; the dialog
					// closes only once a valid request has been sent.
					if (mailText.length() > 0) {
						if (T2Utils.isMailValid(mailText)) {
							handleForgotPasscode(mailText);
							dialog.dismiss();
						} else {
							Toast.makeText(LoginActivity.this,
									T2Utils.getMessage("A117"),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity.this,
								T2Utils.getMessage("A117"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			resetPasscodeCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Must be assigned before any button can be clicked, since both listeners call
			// dialog.dismiss().
			dialog = builder.create();
			dialog.show();
			break;
		}
		return null;
	}

	/**
	 * Receives the server subscription status as HTTP-style codes: 200 carries the result in
	 * UserData, and 401, 417, 500 and 503 each show a toast and stop the sign-in.
	 */
	public Handler UserSubscriptionhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// On 200 the dialog stays up while sign-in continues.
			if (msg.what != 200) {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}

			switch (msg.what) {
			case 200:
				
				// The literal comparison always holds, so this branch runs when the server reports
				// a subscription bought outside Android. That is trusted directly, and the
				// calendars are loaded before moving on.
				if (UserData.isServerUserSubscribed
						&& !(UserData.subscribedPlatform
								.equalsIgnoreCase("Android") && "ANDROID"
								.equals("ANDROID"))) {

					UserData.isUserSubscribed = true;
					syncCalenders();
					onSignInSuccess();

				}

				// check for inappbilling if server returns the subscribed user
				// and subscription is made on Android platform
				else if (UserData.isServerUserSubscribed
						&& UserData.subscribedPlatform
								.equalsIgnoreCase("Android")
						&& "ANDROID".equals("ANDROID")) {
					
					// The subscription was made on Android, so Google Play must confirm it through
					// the inventory query.
					checkInventory();

				}

				// no subscription in server, so check for google subscription
				else {

					// The flag is reset here, and the inventory listener sets it again if a
					// matching Play purchase is found.
					UserData.isUserSubscribed = false;

					if("ANDROID".equals("ANDROID"))
						checkInventory();
					else
						onSignInSuccess();

				}

				break;

			case 401:// authentication fail

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A821"));
				break;

			case 417:// expectationFail

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A820"));
				break;

			case 500:// server error

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A822"));

				break;

			case 503:// service unavailable

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A819"));

				break;
			}

		}
	};

	/**
	 * Handles the reply to deactivateUserSubscription. Only an exact "Subscription De-Activated"
	 * message clears both subscription flags and shows the expiry alert, whose OK button finishes
	 * sign-in.
	 */
	public Handler ActivateUserSubscriptionhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			switch (msg.what) {
			case 200:

				if (msg.getData() != null) {
					String activationMessage = msg.getData().getString(
							"activation_message");
					// If the 200 reply carries any other message, no dialog is shown and
					// onSignInSuccess is not called.
					if (activationMessage != null
							&& activationMessage
									.equals("Subscription De-Activated")) {
						UserData.isUserSubscribed = false;
						UserData.isServerUserSubscribed = false;

						showAlertForSubscriptionExpiry();
					}
				}

				break;

			case 401:// authentication fail

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A821"));

				break;

			case 417:// expectationFail

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A820"));

				break;

			case 500:// server error

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A822"));

				break;

			case 503:// service unavailable

				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A819"));
				break;
			}
		}

	};

	/**
	 * Builds the subscription URL for the current user and parses the reply on a worker thread;
	 * the result reaches UserSubscriptionhandler. An exception is only printed, so no message is
	 * posted.
	 */
	void isSubscribedUser() {

		new Thread() {
			public void run() {
				String url = WebAPIs.getUserSubscribedURL(LoginActivity.this);
				try {
					mUserSubscriptionhandler = new UserSubscriptionHandler(
							T2Utils.getJSONResponseString(url),
							UserSubscriptionhandler);

					mUserSubscriptionhandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

    /**
     * Asks the server to deactivate the subscription on a worker thread; the outcome goes to
     * ActivateUserSubscriptionhandler.
     */
    void deactivateUserSubscription() {

		new Thread() {
			
			public void run() {
				String url = WebAPIs
						.getDeactivateUserSubscribedURL(LoginActivity.this);

				try {
					mActivateUserSubscriptionhandler = new ActivateUserSubscriptionHandler(
							T2Utils.getJSONResponseString(url),
							ActivateUserSubscriptionhandler);

					mActivateUserSubscriptionhandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * SyncInterface callbacks required because this activity is passed to startInitialSync; this
	 * screen ignores sync progress.
	 */
	public void syncCallBack(boolean isSuccess) {
		
	}

	public void syncMsgUpdate(String message) {
		
	}
	
	/**
	 * Sign-in continues only once the user taps OK.
	 */
	void showAlertForSubscriptionExpiry()
	{
		new AlertDialog.Builder(this)
        .setTitle("JalreLor Subscription")
        .setMessage(T2Utils.getMessage("A824") )
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 

            	onSignInSuccess();
            }
             })
             .show();	
	}
	
	/**
	 * Shown when the server does not allow this sign-in. "Yes" finishes the local login steps and
	 * opens GoPremiumActivity with "become_premium". "No" clears the stored user data.
	 */
	void showAlertForMultipleSignIn()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		new AlertDialog.Builder(this)
        .setTitle("Multiple Sign-in")
        .setMessage(T2Utils.getMessage("A818"))
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	// Same database setup and passcode re-key as onSignInSuccess, done here because
            	// this path never reaches that method.
            	Utils.setUserLoginStatus(LoginActivity.this, true);
				T2DBAdapter.setDatabaseName(UserData.database);
				T2DBAdapter.initialize(getApplicationContext());
            	
				UserData.userMail = loginmail;
				String latestPasscode = WebAPIs.getMD5(password);
				String storedPasscode = UserData.password;
				UserData.password = latestPasscode;

				if (!latestPasscode.equals(storedPasscode)) {
					T2DBAdapter.updateDBWithNewPasscode(storedPasscode,
							latestPasscode);
				}
				// Starts billing setup without an inventory query before the premium screen opens.
				setupInappHelper(false);
            	
            	Intent intent = new Intent();
    			intent.setClass(LoginActivity.this, GoPremiumActivity.class);
    			intent.putExtra("become_premium", true);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
            }
             })
             .setNegativeButton("No", new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				
     				UserData.clearUserData(LoginActivity.this);
     			}
     		})
             .show();	
	}

	/**
	 * Both buttons finish the login. "Yes" saves credentials, prepares the user folder and partner
	 * record, then opens NewCalendarSync with "first_launch". "No" runs the online save-and-sync
	 * steps and navigates.
	 */
	void showAlertForCalSync()
	{
		new AlertDialog.Builder(this)
        .setTitle("Calander Sync")
        .setMessage("Would you like to setup a sync between your Calendar(s) and JalreLor?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
            	
            	// The hash is saved without reading the old one, so unlike the "No" branch no
            	// passcode re-key is done here.
            	UserData.userMail = loginmail;
				UserData.password = WebAPIs.getMD5(password);
				UserData.saveUserData(getApplicationContext());
				T2Utils.initUserFolder(UserData.folderPath);
				insertUserAsPartner();
				Intent syncCalendarIntent = new Intent(LoginActivity.this, NewCalendarSync.class);
				syncCalendarIntent.putExtra("first_launch", true);	
				startActivity(syncCalendarIntent);
            }
             })
             .setNegativeButton("No", new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog, int which) {
     				// Credentials are saved and the initial sync starts only when the network is
     				// up; navigation happens either way.
     				if (T2Utils
     						.isNetworkAvailable(getApplicationContext())) {
     					UserData.userMail = loginmail;
     					String latestPasscode = WebAPIs.getMD5(password);
     					String storedPasscode = UserData.password;
     					UserData.password = latestPasscode;
     					UserData.saveUserData(getApplicationContext());
     					insertUserAsPartner();
     					SyncManager.getInstance(LoginActivity.this).startInitialSync(LoginActivity.this);

     					if (!latestPasscode.equals(storedPasscode)) {
     						T2DBAdapter.updateDBWithNewPasscode(storedPasscode, latestPasscode);
     					}
     				}
     				if (mAction != null && mAction.equals(Intent.ACTION_VIEW) && mUri != null) {
     					ActivityLauncher a = new ActivityLauncher(
     							LoginActivity.this, mUri);
     					a.launch();
     				} else {
     					Intent intent = new Intent(LoginActivity.this,
     							HomeActivity.class);
     					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
     					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     					startActivity(intent);
     				}

     			}
     		})
             .show();	
	}

	// *************************SYNC CALENDAR***********************//
	
	void syncCalenders() {
		// Reads device calendars on a worker thread so the content query does not block the UI.
		Thread t = new Thread() {
			public void run() {
				
		mCalExportList.clear();
		mCalExpDispList.clear();
		calInfoList.clear();
		FetchLocalCalendars();
					
		}};

		t.start();

	}

	/**
	 * Queries the calendar provider and builds the export list (owned calendars) and the import
	 * list (all calendars), then display rows and the saved selections. The results are stored in
	 * the static UserData lists.
	 */
	private void FetchLocalCalendars() {
		ArrayList<Integer> localCalIds = new ArrayList<Integer>();

		ContentResolver cr = getContentResolver();
		Cursor cursor = null;

		LocalCalendarInfo calendarinfo = null;

		// Before API level 14 the old column names "displayname" and "name" are used; from 14 on,
		// the access-level column is also read for the ownership test.
		if (Build.VERSION.SDK_INT < 14) {

			String CALENDAR_URI = T2Utils.getCalendarUriBase(this)
					+ "calendars";

			cursor = cr.query(Uri.parse(CALENDAR_URI), new String[] { "_id",
					"displayname", "name" }, null, null, null);
		} else {

			String CALENDAR_URI = T2Utils.getCalendarUriBase(this)
					+ "calendars";
			cursor = cr.query(Uri.parse(CALENDAR_URI), new String[] { "_id",
					"calendar_displayName", "account_name",
					"calendar_access_level" }, null, null, null);
		}

		cursor.moveToFirst();

		int length = cursor.getCount();
		for (int j = 0; j < length; j++) {
			calendarinfo = new LocalCalendarInfo();
			calendarinfo.calID = cursor.getInt(0);
			calendarinfo.calendarName = cursor.getString(1);
			calendarinfo.accountName = cursor.getString(2);
			// A calendar with no account name uses its own name, which also makes the label below
			// just that name.
			if (calendarinfo.accountName == null) {
				calendarinfo.accountName = calendarinfo.calendarName;
			}

			// Before API level 14 there is no access level, so a calendar is exported only when
			// its name contains its account name.
			if (Build.VERSION.SDK_INT < 14) {
				if (calendarinfo.accountName != null) {
					if (calendarinfo.calendarName.contains(
							calendarinfo.accountName)) {
						mCalExportList.add(calendarinfo);
					}
				}

			} else {

				// 700 is the owner access level
				if (cursor.getInt(3) == 700) {
					mCalExportList.add(calendarinfo);
				}
			}

			// Every calendar is importable whatever the export test decides.
			mCalImportList.add(calendarinfo);
			cursor.moveToNext();
		}

		cursor.close();

		/* ....For export calendar..... */

		int count = mCalExportList.size();
		String[] calNames = new String[count];
		

		for (int i = 0; i < count; i++) {
			if (mCalExportList.get(i).accountName
					.equals(mCalExportList.get(i).calendarName)) {
				calNames[i] = mCalExportList.get(i).accountName;
			} else {
				calNames[i] = mCalExportList.get(i).accountName + "-"
						+ mCalExportList.get(i).calendarName;
			}

		}

		CalendarInfo calInfo;
		
		ArrayList<String> calendarNames=new ArrayList<String>();
		
		
		
		// The index i lines up with mCalExportList, so each row gets the id of the calendar it was
		// labelled from.
		for (int i = 0; i < calNames.length; i++) {
			calInfo = new CalendarInfo();
			calInfo.setCalName(calNames[i]);
			calInfo.setCalId(mCalExportList.get(i).calID);
			calInfo.setPlatform("");
			mCalExpDispList.add(calInfo);
			
		}

		/* ......For import calendar */

		count = mCalImportList.size();
		calNames = new String[count];

		for (int i = 0; i < count; i++) {

			if (mCalImportList.get(i).accountName
					.equals(mCalImportList.get(i).calendarName)) {
				calNames[i] = mCalImportList.get(i).accountName;
			} else {
				calNames[i] = mCalImportList.get(i).accountName + "-"
						+ mCalImportList.get(i).calendarName;
			}
		}

		for (int i = 0; i < calNames.length; i++) {
			calInfo = new CalendarInfo();
			calInfo.setCalName(calNames[i]);
			calInfo.setCalId(mCalImportList.get(i).calID);
			calInfo.setPlatform("");
			mCalImpDispList.add(calInfo);
		}
		int selectedCalId;
		SharedPreferences sharedprefs = getSharedPreferences(
				"sync_calendars", 0);

		// -1 means no export calendar was saved for this user, and it is stored in
		// UserData.ExpSelectedCalId as is.
		selectedCalId = sharedprefs.getInt("exp_cal_id" + UserData.userid, -1);
		if (selectedCalId != -1) {
			for (int i = 0; i < mCalExpDispList.size(); i++) {
				if (mCalExpDispList.get(i).getCalId() == selectedCalId) {
					mCalExpDispList.get(i).setSynced(true);
					
				}
				
			}
		}

		sharedprefs = getSharedPreferences("sync_calendars", 0);

		String impCalSelected = sharedprefs.getString("imp_cal_id"
				+ UserData.userid, null);
		ArrayList<Integer> selCalIds = new ArrayList<Integer>();
		if (impCalSelected != null) {
			// The saved import selection is a comma-separated id list; for example "3,7" becomes
			// [3, 7] and marks those rows as synced. A non-numeric part would make parseInt throw.
			String[] calIds = impCalSelected.split(",");

			for (int i = 0; i < calIds.length; i++) {
				selCalIds.add(Integer.parseInt(calIds[i]));
				localCalIds.add(Integer.parseInt(calIds[i]));
			}

			UserData.localCalIds = localCalIds;
			for (int i = 0; i < mCalImpDispList.size(); i++) {
				if (selCalIds.contains((int) mCalImpDispList.get(i).getCalId())) {
					mCalImpDispList.get(i).setSynced(true);
				}
			}
		}

		// The UserData lists are cleared and refilled in place, not replaced, so other code
		// holding them sees the new contents.
		UserData.ExpSelectedCalId = selectedCalId;
		UserData.ImpSelectedCalId = selCalIds;
		UserData.ImpCalList.clear();
		UserData.ExpCalList.clear();
		UserData.ImpCalList.addAll(mCalImpDispList);
		UserData.ExpCalList.addAll(mCalExpDispList);

	}


	/**
	 * Linear search of calInfoList by exact name match.
	 */
	boolean isContains(String calName)
	{
		for (int i=0;i<calInfoList.size();i++)
		{
			if(calInfoList.get(i).getCalName().equals(calName))
				return true;
			
		}
		return false;
		
	}

	/**
	 * Returns the index of the first row whose name matches exactly, or -1 if none does.
	 */
	int getPosition(String calName)
	{
		for(int i=0;i<calInfoList.size();i++)
		{
			if(calInfoList.get(i).getCalName().equals(calName))
				return i;
					
		}
		return -1;
		
	}
	
	
// **************************CHECK FOR INAPP**********************//
	
	void checkInventory() {

		// If setup is not done yet, setup is run with fetchInventory true, and its callback calls
		// back here once setup is finished.
		if (mHelper.mSetupDone) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} else {
			setupInappHelper(true);
		}

	}

	/** InApp Billing **/
	void setupInappHelper(final boolean fetchInventory) {
		
		// The helper comes from a getInstance call, and startSetup runs only when mSetupDone is
		// false.
		mHelper = IabHelper.getInstance(this,
				Consts.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		if (!mHelper.mSetupDone) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// A failed setup shows an error and returns, so no inventory query runs and
					// sign-in does not continue from this path.
					if (fetchInventory)
					{
						checkInventory();
					}

				}
			});
		}

	}

	/**
	 * Logs the message and shows it in a dialog with a single OK button.
	 */
	void complain(String message) {
		Log.e("LOGIC TEST", "**** JalreLor Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	// Callback for when the inventory query is finished
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query still signs the user in after the error. The monthly product is checked
		// before the yearly one, and a purchase counts only if its payload names this user.
		// Without a valid purchase, a server-side subscription is deactivated, otherwise sign-in
		// continues unsubscribed.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				onSignInSuccess();
				return;
			} else {

				Purchase monthlyPremiumPurchase = inventory
						.getPurchase("jalrelor_monthly");
				Purchase yearlyPremiumPurchase = inventory
						.getPurchase("jalrelor_yearly");

				// upon receiving the inventry listener the user can be
				// registered at premium webApi
				// for linking google's user-subscription with our server
				if (monthlyPremiumPurchase != null
						&& verifyDeveloperPayload(monthlyPremiumPurchase)) {
					UserData.isGoogleUserSubscribed = true;
					mSubscriptionType = 1;
					UserData.isUserSubscribed = true;
					syncCalenders();
					onSignInSuccess();
					
					// A Play subscription that the server does not know about is reported to it
					// with the plan name.
					if(!UserData.isServerUserSubscribed)
				      {
                          String purchaseToken="";
                          
                          PremiumAPIs premiumApi=new PremiumAPIs(getApplicationContext());
						  premiumApi.startSubscriptionTask("MONTHLY", purchaseToken);
				      }
				    

				} else if (yearlyPremiumPurchase != null
						&& verifyDeveloperPayload(yearlyPremiumPurchase)) {
					UserData.isGoogleUserSubscribed = true;
					mSubscriptionType = 2;
					UserData.isUserSubscribed = true;
					syncCalenders();
					onSignInSuccess();
					
					if(!UserData.isServerUserSubscribed)
				      {
                          String purchaseToken="";
                          
                          PremiumAPIs premiumApi=new PremiumAPIs(getApplicationContext());
						  premiumApi.startSubscriptionTask("YEARLY", purchaseToken);
				      }
				}

				else {
					
					// Deactivation leads to the expiry alert, whose OK button calls
					// onSignInSuccess, so both branches end in sign-in.
					UserData.isUserSubscribed = false;
					if(UserData.isServerUserSubscribed)
						deactivateUserSubscription(); // deactivating the subscription on the server
					else
						onSignInSuccess();
				}

			}
		}
	};

	// the purchase is valid only if its payload names the current user
	boolean verifyDeveloperPayload(Purchase p) {
		// The payload must be JSON whose "username" equals UserData.userid. A null payload, bad
		// JSON or a missing key all return false, since getString throws JSONException and that is
		// caught.
		String payload = p.getDeveloperPayload();

		try {
			if (payload != null) {
				JSONObject payloadObj = new JSONObject(payload);
				String username = payloadObj.getString("username");

				if (username.equals(UserData.userid))
					return true;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;

	}
}
