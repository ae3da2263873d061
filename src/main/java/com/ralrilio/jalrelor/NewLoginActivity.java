/*
 * Signs a user in with an email and passcode, checking the passcode on the server when a network
 * is available, or against the stored MD5 hash when offline for the already-stored email.
 * Background threads fetch JSON and post result codes to the Handler fields, which run on the main
 * thread and chain the steps: login result, then server subscription status, then for Android
 * subscriptions a billing inventory query and possibly a deactivation request. The successful
 * paths end in onSignInSuccess, which saves the credentials, starts the initial sync and opens
 * either the starting intent's URI or the home screen. The steps share the login fields of this
 * activity and the static UserData values.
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

import com.jalrelor.inapp.billing.util.IabHelper;
import com.jalrelor.inapp.billing.util.IabResult;
import com.jalrelor.inapp.billing.util.Inventory;
import com.jalrelor.inapp.billing.util.Purchase;
import com.jalrelor.notification.ActivityLauncher;
import com.jalrelor.utils.Utils;
import com.jalrelor.vending.billing.Consts;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends Activity implements View.OnClickListener
{
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the reset-passcode
	 * dialog.
	 */
	private static final int RESET_PASSCODE = 0x00;
	/**
	 * Captured by handleLogin and read later by the login thread, onSignInSuccess and the
	 * calendar-sync prompt; the passcode is kept as typed and only hashed with MD5 when compared
	 * or saved.
	 */
	private String loginmail = "";
	private EditText mEmailView = null;
	private EditText mPasscodeView = null;
	private Button mLoginView = null;
	private Button mResetPasscodeView = null;
	private String password = "";
	private ProgressDialog mProgressDialog = null;
	private LoginHandler loginParser = null;
	/**
	 * Set to true when the entered email differs from the stored UserData.userMail; nothing in
	 * this class sets it back to false.
	 */
	private boolean isNewUser = false;
	/**
	 * True when the server was used for this login; onSignInSuccess saves credentials and starts
	 * sync only in that case.
	 */
	private boolean isOnline = false;
	/**
	 * Action and data of the starting intent; an ACTION_VIEW with a URI makes sign-in open that
	 * URI instead of the home screen.
	 */
	private String mAction = null;
	private Uri mUri = null;
	/**
	 * Holds the reset-passcode dialog so its button listeners can dismiss it.
	 */
	AlertDialog dialog;
	UserSubscriptionHandler mUserSubscriptionhandler = null;
	ActivateUserSubscriptionHandler mActivateUserSubscriptionhandler = null;
	IabHelper mHelper;
	/**
	 * Set to 1 for a verified monthly purchase and 2 for a yearly one by the inventory listener.
	 */
	int mSubscriptionType = 0;
	/**
	 * Working lists for FetchLocalCalendars: calendars found on the device, calendars the server
	 * lists for syncing, and the merged result shown to the user.
	 */
	ArrayList<LocalCalendarInfo> mCalInfoList = new ArrayList<LocalCalendarInfo>();
	ArrayList<CalendarInfo> displayList = new ArrayList<CalendarInfo>();
	ArrayList<CalendarInfo> calInfoList = new ArrayList<CalendarInfo>();

	/**
	 * Receives the login result code, either from LoginHandler on the login thread or from
	 * workOffline; 0 means the passcode was accepted.
	 */
	public Handler loginSuccessHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// On success the progress dialog stays up while the subscription check that follows
			// runs.
			if (msg.what != 0)
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

			switch (msg.what)
			{
				case 0:	
				{
					// Preparing billing now lets checkInventory query right away if the server
					// reports an Android subscription.
					setupInappHelper(false); // set up billing without querying the inventory
					isSubscribedUser(); // checking user subscribed or not in server side
					break;
				}
				case 1:
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A102"));
					// A returning user keeps the prefilled email and only retypes the passcode; a
					// new user's fields are both cleared.
					if (isNewUser)
						clearAll();
					else
					{
						mPasscodeView.setText("");
					}
					break;
				case 7:
					clearAll();
					T2Utils.showDialog(NewLoginActivity.this,T2Utils.getMessage("A818"));
					
					break;
				case 4:
					clearAll();
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A103"));
					break;
				case 6:
					clearAll();
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A103"));
					break;
				case 2:
					clearAll();
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A102"));
					break;
				// Posted by the catch in workOnline when fetching or parsing the login response
				// throws.
				case T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION:
					showNetWorkDialog();
					break;
				default:
			}

		}
	};

	/**
	 * Receives the reset-passcode result from T2CommonHandler; code 0 shows one message, codes 1
	 * and 2 share another.
	 */
	private Handler forgotPwdHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg); 

			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}

			switch (msg.what)
			{
				case 0:
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A107"));
					break;
				case 1:
				case 2:
					T2Utils.showDialog(NewLoginActivity.this, T2Utils.getMessage("A106"));
					break;
			}

		}
	};

	private TextWatcher mPasscodeTextWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{ }

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{ }

		@Override
		public void afterTextChanged(Editable s)
		{
			// Reaching four characters hides the keyboard and signs in without pressing the
			// button, e.g. typing "1234"; it also fires when a longer entry is cut back to four.
			if (s.length() == 4)
			{
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mPasscodeView.getWindowToken(), 0);
				handleLogin();
			}
		}
	};

	/**
	 * Opens the database named in UserData first, because insertUserAsPartner and
	 * updateDBWithNewPasscode below both use T2DBAdapter.
	 */
	private void onSignInSuccess()
	{
		Utils.setUserLoginStatus(this, true); // User logged in

		T2DBAdapter.setDatabaseName(UserData.database);
		T2DBAdapter.initialize(getApplicationContext());

		// A new, subscribed user without calendar sync gets the sync prompt, whose buttons do the
		// saving and navigation themselves instead of this method.
		if (isNewUser && UserData.isUserSubscribed && !UserData.isCalendarSync)
		{
			showAlertForCalSync();
		}
		else
		{
			// After an offline login the stored hash already matched, so there is nothing new to
			// save and no sync is started.
			if (isOnline)
			{
				// If user is online set his mail id & password which is entered at the time of login
				UserData.userMail = loginmail;
				String latestPasscode = WebAPIs.getMD5(password);
				String storedPasscode = UserData.password;
				UserData.password = latestPasscode;
				UserData.saveUserData(getApplicationContext());

				insertUserAsPartner();

				SyncManager.getInstance(this).startInitialSync(this);
				// Both hashes go to T2DBAdapter only when they differ, e.g. when a different
				// account signed in over the previously stored one.
				if (!latestPasscode.equals(storedPasscode))
					T2DBAdapter.updateDBWithNewPasscode(storedPasscode, latestPasscode);
			}

			if (mAction != null && mAction.equals(Intent.ACTION_VIEW) && mUri != null)
			{
				ActivityLauncher a = new ActivityLauncher(this, mUri);
				a.launch();
			}
			else
			{
				// Since there is no action the default launch will be the home screen
				Intent intent = new Intent(this, HomeActivity.class);
				// CLEAR_TASK together with NEW_TASK empties the task, so Back from the home screen
				// does not return to this login screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	// inserts the user as a partner
	private long insertUserAsPartner()
	{

		// Builds a partner record for the signed-in user from UserData, so fName, lName, userid
		// and userpic must already be loaded; the insert's return value is not used by the
		// callers.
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
	 * Chooses the login path: stored email with network goes online, stored email without network
	 * checks the stored hash, and a different email needs the network because no hash is stored
	 * for it, e.g. a new email offline only gets a toast.
	 */
	private void handleLogin()
	{
		loginmail = mEmailView.getText().toString().trim();
		password = mPasscodeView.getText().toString();

		// An empty email or passcode shows a dialog and nothing is sent.
		if (loginmail.length() > 0 && password.length() > 0)
		{
			if (T2Utils.isMailValid(loginmail))
			{
				if (loginmail.equals(UserData.userMail))
				{
					if (T2Utils.isNetworkAvailable(getApplicationContext()))
					{
						isOnline = true;
						workOnline();
					}
					else
					{
						workOffline();
					}
				}
				else
				{
					if (T2Utils.isNetworkAvailable(getApplicationContext()))
					{
						isNewUser = true;
						isOnline = true;
						workOnline();
					}
					else
					{
						showNetWorkDialog();
					}
				}
			}
			else
			{
				Toast.makeText(this, T2Utils.getMessage("A117"), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			T2Utils.showDialog(this, T2Utils.getMessage("A104"));
		}
	}

	/**
	 * Compares the MD5 of the typed passcode with the stored hash and posts 0 or 2 to the same
	 * handler as the online login, so both paths share the result handling.
	 */
	private void workOffline()
	{
		isOnline = false;
		String md5Pwd = WebAPIs.getMD5(password);
		if (md5Pwd.equals(UserData.password))
		{
			loginSuccessHandler.sendEmptyMessage(0);
		}
		else
		{
			loginSuccessHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Needs mProgressDialog, created in onCreate; the request runs on a new thread because it does
	 * network I/O, and LoginHandler reports the outcome through loginSuccessHandler.
	 */
	private void workOnline()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		mProgressDialog.show();

		new Thread()
		{
			public void run()
			{
				String loginUrl = WebAPIs.getLoginURL(NewLoginActivity.this, loginmail, password,false);
				String escUrl = WebAPIs.escapedLoginURL(loginUrl);

				try
				{
					// Any exception here, including a failed connection, is reported as the JSON
					// failure code so the user sees the network message.
					loginParser = new LoginHandler(T2Utils.getJSONResponseString(escUrl), loginSuccessHandler);
					loginParser.parse();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					loginSuccessHandler.sendEmptyMessage(T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION);
				}
			}
		}.start();
	}

	private void showNetWorkDialog()
	{
		T2Utils.toast(this, T2Utils.getMessage("A101"));
	}

	/**
	 * Resets the captured credentials and the input fields after a failed login.
	 */
	private void clearAll()
	{
		loginmail = "";
		password = "";

		if (mEmailView != null && mEmailView.length() > 0)
		{
			mEmailView.setText("");
			// Focus returns to the email field so the user can start over.
			mEmailView.requestFocus();
		}

		if (mPasscodeView != null && mPasscodeView.length() > 0)
		{
			mPasscodeView.setText("");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_reset_passcode:
				showDialog(RESET_PASSCODE);
				break;
			case R.id.button_sign_in: 
				handleLogin();
				break;
		}
	}
	@Override
	public void onBackPressed()
	{
		// Opens LaunchActivity before finishing this screen.
		startActivity(new Intent(NewLoginActivity.this, LaunchActivity.class));
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_existing_user_signin);
		
		// Subscription and calendar-sync flags are reset so the handlers below decide only on
		// values fetched for this login.
		UserData.isGoogleUserSubscribed = false;
		UserData.isServerUserSubscribed = false;
		UserData.isUserSubscribed = false;
		UserData.subscribedPlatform = "";
		UserData.availableUserSpace = 0.0;
		UserData.userStorageSpace = 0.0;
		
		UserData.isCalendarSync = false;
		UserData.calendarToSync = null;
		// to clear display list data of cal sync after login
		if(UserData.ImpCalList != null){
			UserData.ImpCalList.clear();
			Log.d("LOGIC TEST", "DISPLAY LIST CLEARED");
		}
		
		Intent intent = getIntent();
		
		if (intent != null)
		{
			mAction = intent.getAction();
			mUri = intent.getData();
		}

		mEmailView = (EditText) findViewById(R.id.edittext_email);
		mPasscodeView = (EditText) findViewById(R.id.edittext_passcode);
		mLoginView = (Button) findViewById(R.id.button_sign_in);
		mResetPasscodeView = (Button) findViewById(R.id.button_reset_passcode);
		mLoginView.setOnClickListener(this);
		mResetPasscodeView.setOnClickListener(this);

		// Created before any login can start, since workOnline and handleForgotPasscode call
		// show() without a null check.
		mProgressDialog = new ProgressDialog(NewLoginActivity.this);
		// Show the mail id in edittext if its greater than 0
		if (UserData.userMail.length() > 0)
		{
			// The stored email is prefilled and focus moved to the passcode with the keyboard
			// shown, so a returning user only types the passcode.
			mEmailView.setText(UserData.userMail);
			mPasscodeView.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, 0);
		}

		mPasscodeView.addTextChangedListener(mPasscodeTextWatcher);
		UserData.initializeUserData(getApplicationContext());
	}

	void completeLoginFeature()
	{
		isSubscribedUser(); //checking user subscribed or not in server side
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Sends the reset request on a background thread; T2CommonHandler posts its code to
	 * forgotPwdHandler, and an exception is only printed.
	 */
	private void handleForgotPasscode(final String validMail)
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		mProgressDialog.show();

		new Thread()
		{
			public void run()
			{
				String forgotUrl = WebAPIs.getForgotPasswordURL(validMail);
				String escUrl = WebAPIs.escapedLoginURL(forgotUrl);

				try
				{
					T2CommonHandler forgotPwdParser = new T2CommonHandler(T2Utils.getJSONResponseString(escUrl), forgotPwdHandler);
					forgotPwdParser.parse();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds and shows the dialog itself, keeps it in the dialog field for the buttons, and
	 * returns null so the Activity does not manage it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case RESET_PASSCODE:
			{
				View dialoglayout = getLayoutInflater().inflate(R.layout.login_forget_passcode_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(NewLoginActivity.this);
				builder.setMessage(T2Utils.getMessage("A105"));
				builder.setView(dialoglayout);
				// Not cancelable, so only the two buttons close the dialog.
				builder.setCancelable(false);

				final EditText mail = (EditText) dialoglayout.findViewById(R.id.email_field);

				Button resetPasscodeDo = (Button) dialoglayout.findViewById(R.id.reset_passcode_do);
				Button resetPasscodeCancel = (Button) dialoglayout.findViewById(R.id.reset_passcode_cancel);

				resetPasscodeDo.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						String mailText = mail.getText().toString();

						// An empty email and an invalid email show the same toast and leave the
						// dialog open.
						if (mailText.length() > 0)
						{
							if (T2Utils.isMailValid(mailText))
							{
								// The request starts before the dialog closes; its result arrives
								// later through forgotPwdHandler.
								handleForgotPasscode(mailText);
								dialog.dismiss();
							}
							else
							{
								Toast.makeText(NewLoginActivity.this, T2Utils.getMessage("A117"), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(NewLoginActivity.this, T2Utils.getMessage("A117"), Toast.LENGTH_SHORT).show();
						}
					}
				});

				resetPasscodeCancel.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				dialog = builder.create();
				dialog.show();
			}
		}
		return null;
	}
	// Handler method to update the UserSubscription

	public Handler UserSubscriptionhandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Code 200 keeps the progress dialog up because sign-in continues; the other codes are
			// treated as failure statuses and only show a toast.
			if (msg.what != 200)
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

			switch (msg.what)
			{
				// A server subscription from iOS is accepted as it is, one from Android must also
				// be confirmed by the billing inventory, and anything else signs in unsubscribed.
				case 200:
				{
					// checking user subscription status is true in server side and Platform is iOS
					if (UserData.isServerUserSubscribed && UserData.subscribedPlatform.equals("iOS"))
					{
						UserData.isUserSubscribed = true;
						// Calendar lists are built on their own thread while sign-in continues
						// here.
						syncCalenders();
										
						onSignInSuccess();
					}
					else if (UserData.isServerUserSubscribed && UserData.subscribedPlatform.equals("Android"))    // user subscribed and platform is Android
					{
						checkInventory();
					}
					else
					{
						UserData.isUserSubscribed = false;	// user not subscribed
						onSignInSuccess();
					}					
					break;
				}
				case 417:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
					break;
				case 401:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
					break;
				case 503:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
					break;
				case 500:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
					break;

				default:
					break;
			}

		}
	};

	// handler method to update the SubscriptionUserInfo
	public Handler ActivateUserSubscriptionhandler = new Handler()
	{

		// Receives the deactivation result; only a 200 whose activation_message is "Subscription
		// De-Activated" clears the subscription flags and shows the expiry alert, whose OK button
		// finishes sign-in.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			switch (msg.what)
			{
				case 200:
				{
					if (msg.getData() != null)
					{
						String activationMessage = msg.getData().getString("activation_message");

						if (activationMessage != null)
						{
							if (activationMessage.equals("Subscription De-Activated"))
							{
								UserData.isUserSubscribed = false;
								UserData.isServerUserSubscribed = false;
								Log.d("LOGIC TEST", "USER DE-ACTIVATED");
								
								showAlertForSubscriptionExpiry();
							}
						}
					}
					break;
				}
				case 417:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
					break;
				case 401:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
					break;
				case 503:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
					break;
				case 500:
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
					break;
			}

		}
	};

	/**
	 * Tells the user the subscription ended; pressing OK continues with onSignInSuccess.
	 */
	void showAlertForSubscriptionExpiry()
	{
		new AlertDialog.Builder(this).setTitle("JalreLor Subscription")
				.setMessage(T2Utils.getMessage("A824")).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onSignInSuccess();
					}
				}).show();
	}
	/**
	 * Yes saves the credentials, creates the user folder, adds the partner record and opens
	 * NewCalendarSync marked as first launch; No does the same save, sync and navigation as
	 * onSignInSuccess, checking the network at the moment of the click.
	 */
	void showAlertForCalSync()
	{
		new AlertDialog.Builder(this).setTitle("Calander Sync")
				.setMessage("Would you like to setup a sync between your Calendar(s) and JalreLor?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						UserData.userMail = loginmail;
						UserData.password = WebAPIs.getMD5(password);
						UserData.saveUserData(getApplicationContext());
						T2Utils.initUserFolder(UserData.folderPath);

						// after saving the user data, insert the user as partner
						insertUserAsPartner();

						Intent syncCalendarIntent = new Intent(NewLoginActivity.this, NewCalendarSync.class);
						syncCalendarIntent.putExtra("first_launch", true);
						startActivity(syncCalendarIntent);

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// If user is online set his mail id & password which is entered at the time of login
						if (T2Utils.isNetworkAvailable(getApplicationContext()))
						{
							UserData.userMail = loginmail;
							String latestPasscode = WebAPIs.getMD5(password);
							String storedPasscode = UserData.password;
							UserData.password = latestPasscode;
							UserData.saveUserData(getApplicationContext());

							insertUserAsPartner();

							SyncManager.getInstance(NewLoginActivity.this).startInitialSync(NewLoginActivity.this);
							if (!latestPasscode.equals(storedPasscode))
								T2DBAdapter.updateDBWithNewPasscode(storedPasscode, latestPasscode);
						}
					
						if (mAction != null && mAction.equals(Intent.ACTION_VIEW) && mUri != null)
						{
							ActivityLauncher a = new ActivityLauncher(NewLoginActivity.this, mUri);
							a.launch();
						}
						else
						{
							// Since there is no action the default launch will be the home screen
							Intent intent = new Intent(NewLoginActivity.this, HomeActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}).show();
	}
	
	/**
	 * If billing setup has already completed the inventory is queried now; otherwise setup runs
	 * and its callback calls back into this method.
	 */
	void checkInventory()
	{
		if(mHelper.mSetupDone)
		{
			Log.d("LOGIC TEST", "Setup successful. Querying inventory.");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
		else
		{
			setupInappHelper(true);	// set up billing and then query the inventory
		}
	}// end of checkInventory()
	
	/**
	 * IabHelper.getInstance returns the helper kept by that class, so setup runs only while
	 * mSetupDone is false; fetchInventory decides whether a finished setup goes on to
	 * checkInventory.
	 */
	void setupInappHelper(final boolean fetchInventory)
	{
		mHelper = IabHelper.getInstance(NewLoginActivity.this, Consts.base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		if(!mHelper.mSetupDone)
		{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					Log.d("LOGIC TEST", "Setup finished.");

					if (!result.isSuccess())
					{
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						// A failed setup shows an error alert and stops here.
						return;
					}
					else
					{
						if (fetchInventory)
							checkInventory();
					}
				}
			});
		}
	}
	
	/**
	 * Logs the message and also shows it to the user in a dialog.
	 */
	void complain(String message)
	{
		Log.e("LOGIC TEST", "**** JalreLor Error: " + message);
		alert("Error: " + message);
	}
	
	void alert(String message)
	{
		AlertDialog.Builder bld = new AlertDialog.Builder(NewLoginActivity.this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("LOGIC TEST", "Showing alert dialog: " + message);
		bld.create().show();
	}//end of alert()
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener	mGotInventoryListener	= new IabHelper.QueryInventoryFinishedListener()
																		{
		// A failed query still completes sign-in with the flags as they are; a verified monthly
		// purchase is checked before a yearly one, and with neither the server is asked to
		// deactivate the subscription.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d("LOGIC TEST", "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
				onSignInSuccess();
				return;
			}

			Log.d("LOGIC TEST", "Query inventory was successful.");
			// Check for subscriptions delivery.
			Purchase monthlyPremiumPurchase = inventory.getPurchase("jalrelor_monthly");
			Purchase yearlyPremiumPurchase = inventory.getPurchase("jalrelor_yearly");
			
			if (monthlyPremiumPurchase != null && verifyDeveloperPayload(monthlyPremiumPurchase))
			{
				UserData.isGoogleUserSubscribed = true;
				mSubscriptionType = 1;
				
				UserData.isUserSubscribed = true;
				syncCalenders();
				onSignInSuccess();
				
				return;
			}
			else if (yearlyPremiumPurchase != null && verifyDeveloperPayload(yearlyPremiumPurchase))
			{
				UserData.isGoogleUserSubscribed = true;
				mSubscriptionType = 2;
				
				UserData.isUserSubscribed = true;
				syncCalenders();
				onSignInSuccess();				
				return;
			}
			else
			{
				UserData.isUserSubscribed = false;
				deactivateUserSubscription();
			}

		}
	};
	
	// Get the developer payload from the purchase and verify that it matches the payload used to make the purchase
	boolean verifyDeveloperPayload(Purchase purchase)
	{
		// The payload must be JSON whose username equals UserData.userid, e.g. {"username":"42"}
		// matches userid "42"; a null payload, a missing key or malformed JSON returns false.
		String payload = purchase.getDeveloperPayload();
		if (payload != null)
		{
			try
			{
				JSONObject payloadObject = new JSONObject(payload);
				String username = payloadObject.getString("username");
	
				if (username.equals(UserData.userid))
					return true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	// method which is called to chek user subscribed or not in server side
	void isSubscribedUser()
	{
		// Runs the subscription request off the main thread; UserSubscriptionHandler posts the
		// status to UserSubscriptionhandler, and on an exception it is printed and no message is
		// posted.
		new Thread()
		{
			public void run()
			{
				String subscribedUrl = WebAPIs.getUserSubscribedURL(NewLoginActivity.this);

				try
				{
					mUserSubscriptionhandler = new UserSubscriptionHandler(T2Utils.getJSONResponseString(subscribedUrl), UserSubscriptionhandler);
					mUserSubscriptionhandler.parse();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	void deactivateUserSubscription()
	{
		// Same thread pattern as isSubscribedUser, reporting to ActivateUserSubscriptionhandler.
		new Thread()
		{
			public void run()
			{
				String deactivateUrl = WebAPIs.getDeactivateUserSubscribedURL(NewLoginActivity.this);

				try
				{
					mActivateUserSubscriptionhandler = new ActivateUserSubscriptionHandler(T2Utils.getJSONResponseString(deactivateUrl), ActivateUserSubscriptionhandler);
					mActivateUserSubscriptionhandler.parse();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	// builds the calendar sync list in the background
	void syncCalenders()
	{
		// The lists are emptied first and prepareSyncCalList must run before FetchLocalCalendars,
		// which matches device calendars against the server list it fills.
		new Thread()
		{
			public void run()
			{
				mCalInfoList.clear();
				displayList.clear();
				calInfoList.clear();
				
				prepareSyncCalList();
				FetchLocalCalendars();
			}
		}.start();
	}
	// this method is used to fetch all android system Calendars
	private void FetchLocalCalendars()
	{
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		
		// Before API 14 the calendars provider uses different column names; the column order is
		// the same, so the reads below use indexes 0 to 2.
		if (Build.VERSION.SDK_INT < 14)
		{
			Uri uri = Uri.parse(T2Utils.getCalendarUriBase(NewLoginActivity.this) + "calendars");
			cursor = cr.query(uri, new String[] { "_id", "displayname", "accountname" }, null, null, null);
		}
		else // API 14 onwards
		{
			Uri uri = Uri.parse(T2Utils.getCalendarUriBase(NewLoginActivity.this) + "calendars");
			cursor = cr.query(uri, new String[] { "_id", "calendar_displayName", "account_name" }, null, null, null);
		}

		// Each row becomes a LocalCalendarInfo with id, display name and account name.
		cursor.moveToFirst();

		int length = cursor.getCount();
		for (int i = 0; i < length; i++)
		{
			LocalCalendarInfo info = new LocalCalendarInfo();
			info.calID = cursor.getInt(0);
			info.calendarName = cursor.getString(1);
			info.accountName = cursor.getString(2);

			mCalInfoList.add(info);
			cursor.moveToNext();
		}
		
		cursor.close();

		length = mCalInfoList.size();
		String calNames[] = new String[length];

		// Builds the label used to match server entries: the account name alone when it equals the
		// calendar name, otherwise "account-calendar", e.g. account "me@x" and calendar "Work"
		// give "me@x-Work".
		for (int i = 0; i < length; i++)
		{
			if (mCalInfoList.get(i).accountName.equals(mCalInfoList.get(i).calendarName))
				calNames[i] = mCalInfoList.get(i).accountName;
			else
				calNames[i] = mCalInfoList.get(i).accountName + "-" + mCalInfoList.get(i).calendarName;
		}

		for (int i = 0; i < calNames.length; i++)
		{
			// A device calendar the server already lists is marked synced, keeps "iOS" or gets a
			// blank platform, and is removed from calInfoList so the final loop does not add it
			// again.
			if (isContains(calNames[i]))
			{
				int index = getPosition(calNames[i]);
				if (index != -1)
				{
					String platform = calInfoList.get(index).getPlatform();
					CalendarInfo calInfo = new CalendarInfo();
					calInfo.setCalName(calNames[i]);
					calInfo.setCalId(mCalInfoList.get(i).calID);
																		
					if (platform.equals("iOS"))
						calInfo.setPlatform("iOS");
					else
						calInfo.setPlatform("");

					calInfo.setSynced(true);
					displayList.add(calInfo);
					calInfoList.remove(index);
				}
			}
			else
			{
				CalendarInfo calInfo = new CalendarInfo();
				calInfo.setCalName(calNames[i]);
				calInfo.setCalId(mCalInfoList.get(i).calID);
																	
				calInfo.setPlatform("");
				displayList.add(calInfo);
			}
		}

		// Server entries left over have no matching device calendar; "Android" ones are labelled
		// "Not in this Device", "iOS" ones stay "iOS", others keep the CalendarInfo default
		// platform.
		for (int i = 0; i < calInfoList.size(); i++)
		{
			CalendarInfo calInfo = new CalendarInfo();
			if (calInfoList.get(i).getPlatform().equals("Android"))
				calInfo.setPlatform("Not in this Device");
			else if (calInfoList.get(i).getPlatform().equals("iOS"))
				calInfo.setPlatform("iOS");

			calInfo.setCalName(calInfoList.get(i).getCalName());
			calInfo.setCalId(calInfoList.get(i).getCalId());
			calInfo.setSynced(true);
			displayList.add(calInfo);
		}
		
		// The merged list is appended to the shared UserData.ImpCalList, which onCreate clears for
		// each login.
		UserData.ImpCalList.addAll(displayList);

	}// end of FetchLocalCalendars()

	/**
	 * Linear search by calendar label; getPosition below returns the first matching index or -1.
	 */
	boolean isContains(String calName)
	{
		boolean found = false;
		for (int i = 0; i < calInfoList.size(); i++)
		{
			if (calInfoList.get(i).getCalName().equals(calName))
			{
				found = true;
				break;
			}
		}

		return found;
	}// end of isContains()

	int getPosition(String calName)
	{
		int position = -1;
		for (int i = 0; i < calInfoList.size(); i++)
		{
			if (calInfoList.get(i).getCalName().equals(calName))
			{
				position = i;
				break;
			}
		}

		return position;
	}// end of getPosition()

	// converting each item of JSONArray to ArrayList & set in respective setter
	void prepareSyncCalList()
	{
		// Each entry of calendarToSync is "platform:name:id" split on every colon, e.g.
		// "iOS:Home:3" gives platform iOS, name Home and id 3; an entry that cannot be read as a
		// string is skipped.
		if (UserData.calendarToSync != null && UserData.calendarToSync.length() > 0)
		{
			for (int i = 0; i < UserData.calendarToSync.length(); i++)
			{
				CalendarInfo calInfo = new CalendarInfo();
				try
				{
					String temp[] = UserData.calendarToSync.getString(i).split(":");
					calInfo.setPlatform(temp[0]);
					calInfo.setCalName(temp[1]);
					calInfo.setCalId(Integer.parseInt(temp[2]));
					calInfoList.add(calInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		Log.d("LOGIC TEST", "CAL TO SYNC INFO::" + calInfoList);
	}// end of prepareSyncCalList()
	
}
