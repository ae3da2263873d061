/*
 * Runs a four-character passcode screen in one of two modes, picked by the SOURCE extra read in
 * onCreate. In REGISTRATION mode it sends the name, email and passcode to the registration web API
 * on a worker thread. RegistrationHandler then posts the result to mRegistrationHandler, which may
 * upload a profile picture through photoHandler before saving UserData, setting up the user's
 * database and opening HomeActivity. In SETTINGS mode it checks the MD5 of the typed current
 * passcode against UserData.password, sends the new hash to the server, re-encrypts the database,
 * stores the new hash, and logs in again to refresh the session id. Worker threads share the
 * static flags, the static UserData fields and the activity holder vectors, and hand results back
 * to the UI thread through Handlers or runOnUiThread.
 */
package com.ralrilio.jalrelor;

import DataHandler.RegistrationHandler;

import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;
import T2Database.T2Usersdb;

import IxveDor.DataUploader;
import IxveDor.RegistraionKeys;
import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.T2Vectors;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrelor.inapp.billing.util.IabHelper;
import com.jalrelor.inapp.billing.util.IabResult;
import com.jalrelor.utils.Utils;
import com.jalrelor.vending.billing.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegistrationTwo extends Activity implements View.OnClickListener {

	/**
	 * Ids for the cases in the switch of onCreateDialog.
	 */
	private static final int PROG_DIALOG = 0;
	private static final int DIALOG_REG_SUCCESS = 1;
	private static final int DIALOG_REG_FAILED = 2;
	private static final int DIALOG_PWD_CHANGED_SUCCESS = 3;
	private static final int DIALOG_PWD_CHANGED_FAILURE = 4;
	private static final int DIALOG_PWD_MISSMATCH = 5;
	private static final int DIALOG_INCORRECT_PWD = 6;
	private static final int DIALOG_PWD_MISSMATCH_IN_CAHNGE_PWD = 7;
	/**
	 * Static list of the instances opened from SETTINGS; onCreate adds each one and onDestroy
	 * removes it, and both passcode-update outcomes finish every entry.
	 */
	public static Vector<Activity> passcodeActivities = new Vector<Activity>();
	/**
	 * Static, so the progress dialog's cancel listener can read it; set only when the account
	 * exists and a picture upload is still to follow.
	 */
	private static boolean isUserRegistrationSuccessful;
	/**
	 * Set when the registration thread starts and cleared by photoHandler on any upload outcome,
	 * so a cancel redirects only while the upload is pending.
	 */
	private static boolean isRegistrationGoing;
	public ProgressDialog mProgressDialog = null;
	Button mSignUpBtn = null;
	EditText mCurrentPasscodeEdt = null, mNewPasscodeEdt = null,
			mConfirmPasscodeEdt = null;
	LinearLayout mCurrentPasscodeLayout = null;
	private T2Usersdb udb = null;
	/**
	 * newPwd holds the MD5 of the new passcode in SETTINGS mode, while pwd and confmPwd hold the
	 * raw trimmed text typed in REGISTRATION mode.
	 */
	public String newPwd = "";
	public String pwd = "";
	public String confmPwd = "";
	public String mFname = "";
	public String mLname = "";
	public String mEmail = "";
	private boolean hasSelectedProfilePic;
	public String mProfilePic = "";
	/**
	 * Receives the parse result on the UI thread: what 0 takes the success path and what 1 shows
	 * an error message.
	 */
	private Handler mRegistrationHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 0:
					if(hasSelectedProfilePic){
						isUserRegistrationSuccessful = true;//Set this because the user has successfully registered and the pic upload fails, on cancel of the progress dialog we finish this screen.
						uploadProfilePic();//Upload the profilePic
					}else{
						// Without a picture there is no upload step, so the success work runs
						// right away: progress closed, user data saved, then the dialog.
						setupInappHelper();
						dismissProgress();
						saveUserData();
						showRegistrationSuccessDialog();
					}
					break;
					
				case 1:
					dismissProgress();
					T2Utils.showDialog(NewRegistrationTwo.this, T2Utils.getMessage("A110"));
					break;
			}
		}
	};
	
	IabHelper mHelper;
	/**
	 * Uses the shared IabHelper instance and starts its asynchronous setup only once; a failed
	 * setup is reported through complain, and a successful one needs no further action here.
	 */
	void setupInappHelper(){
		// Create the helper, passing it our context and the public key to verify signatures with
				mHelper = IabHelper.getInstance(this, Consts.base64EncodedPublicKey);

				// enable debug logging (for a production application, you should set this to false).
				mHelper.enableDebugLogging(true);

				// Start setup. This is asynchronous and the specified listener
				// will be called once setup completes.
				if(!mHelper.mSetupDone){
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
			 
			            if (!result.isSuccess()) {
			                complain("Problem setting up in-app billing: " + result);
			               
			                return;
			            }
			            
						}
					});
				}
	}
	

	/**
	 * Logs the message and also shows it to the user in a plain alert.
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
		
	/**
	 * Order matters here: the UserData fields are filled and persisted, the database name is set
	 * before T2DBAdapter.initialize so the adapter uses this user's database, and the user is
	 * inserted as a partner only after that setup.
	 */
	private void saveUserData(){
		Utils.setUserLoginStatus(this, true);
		UserData.userMail = mEmail;
		Log.d("ImageLoader", "After sign up before initilizing password");
		// Stores the MD5 of the raw passcode; SETTINGS mode later compares the MD5 of the typed
		// current passcode against this value.
		UserData.password = WebAPIs.getMD5(pwd);
		Log.d("ImageLoader", "After sign up After initilizing password");
		UserData.fName = mFname;
		UserData.lName = mLname;
		UserData.database = T2Utils.getDatabaseName();
		UserData.folderPath = T2Utils.getFolderPath();
		UserData.emailNotification = true;
		UserData.pushNotification = true;
		UserData.saveUserData(getApplicationContext());
		T2DBAdapter.setDatabaseName(UserData.database);
		T2DBAdapter.initialize(getApplicationContext());
		T2Utils.initUserFolder(UserData.folderPath);
		//Inserting the user as partner because he will always be there in the list as partner
		UserPartnerAndInvitation userAspartner = new UserPartnerAndInvitation();
		// userid and userpic are not assigned in this method, so they carry whatever UserData
		// already holds when it runs.
		userAspartner.setId(UserData.userid);
		userAspartner.setMail(UserData.userMail);
		userAspartner.setName(UserData.fName+" "+UserData.lName);
		userAspartner.setPic(UserData.userpic);
		userAspartner.setType(6);
		ArrayList<UserPartnerAndInvitation> partner = new ArrayList<UserPartnerAndInvitation>();
		partner.add(userAspartner);
		T2DBAdapter.getInstance().insertPartner(partner);
		Log.d("ImageLoader", "After sign up After initilizing: userpic:" +UserData.userpic);
	}
	
	/**
	 * Posts the file from getTempFile to the upload URL on a worker thread, and DataUploader
	 * reports to photoHandler. If storage is not mounted, getTempFile returns null and toString
	 * throws inside the try. No message reaches photoHandler then, and the progress dialog stays
	 * until its cancel listener acts.
	 */
	void uploadProfilePic(){
		new Thread(){
			public void run() {
			
				try{
					
					new DataUploader(WebAPIs.getUploadProfilePicURL(),getTempFile().toString(),photoHandler).handlePicture();
					
				}catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * The account already exists on the server, so every upload outcome (0, 1 or 2) clears
	 * isRegistrationGoing, saves the user and shows the success dialog. Outcomes 1 and 2 also show
	 * a toast.
	 */
	private Handler photoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			
			switch(msg.what){
				case 0:
					isRegistrationGoing = false;
					saveUserData();
					showRegistrationSuccessDialog();
					break;
					
				case 1:
					T2Utils.toast(getApplicationContext(), "Registration successful but Profile Pic Upload Failed");
					isRegistrationGoing = false;
					saveUserData();
					showRegistrationSuccessDialog();
					break;
				
				case 2:
					T2Utils.toast(getApplicationContext(), "Registration successful but Profile Pic Upload Failed");
					isRegistrationGoing = false;
					saveUserData();
					showRegistrationSuccessDialog();
					break;
			}
		}
	};
	
	/**
	 * Sets the logged-in status, then shows a non-cancelable dialog, so the user can leave only
	 * through OK.
	 */
	void showRegistrationSuccessDialog(){
		UserData.sAppStatus = T2Constants.kAppLoggedIn;//Update the app status when ever required
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Registration successful!")
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								//To clear the boolean that is used to sync the calendar for the first time once in a session
								SharedPreferences sharedprefs = getSharedPreferences("sync_calendars", MODE_PRIVATE);
								// commit writes the cleared preferences synchronously, before
								// HomeActivity starts and can read them.
								sharedprefs.edit().clear().commit();
								Intent intent = new Intent(
										NewRegistrationTwo.this,
										HomeActivity.class);
								// Also sets RESULT_OK before finishing, so an activity waiting on
								// this screen's result sees success.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//Clears the existing task so the registration screens are not left behind
						        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								setResult(RESULT_OK);
								finish();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROG_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.show();
			break;

		// Puts the email and passcode hash into UserData and saves the raw passcode and email
		// under the APP preferences. Pressing OK starts the initial sync, finishes every activity
		// in appActivityHolder and opens HomeActivity.
		case DIALOG_REG_SUCCESS:
			T2Utils.toast(getApplicationContext(), "Registration successfull");
			UserData.userMail = mEmail;
			UserData.password = WebAPIs.getMD5(pwd);

			SharedPreferences preferences = getSharedPreferences("APP",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PASSCODE", pwd);
			editor.putString("EMAIL", mEmail);
			editor.commit();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder
					.setMessage(T2Utils.getMessage("D111"))
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									SyncManager syncManager = SyncManager
											.getInstance(NewRegistrationTwo.this);
									syncManager
											.startInitialSync(NewRegistrationTwo.this);
									for (Activity activeActivity : T2Vectors.appActivityHolder) {
										activeActivity.finish();
									}
									Intent intent = new Intent(
											NewRegistrationTwo.this,
											HomeActivity.class);
									startActivity(intent);
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			break;

		case DIALOG_REG_FAILED:
			AlertDialog.Builder builder12 = new AlertDialog.Builder(this);
			builder12.setMessage("D110");
			builder12.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							for (Activity activeActivity : T2Vectors.appActivityHolder) {
								activeActivity.finish();
							}
							// Finishing the activities does not take them out of the vector, so
							// this entry is removed by its index.
							int index = T2Vectors.appActivityHolder.indexOf(NewRegistrationTwo.this);
							T2Vectors.appActivityHolder.remove(index);
							Intent intent = new Intent(NewRegistrationTwo.this,
									RegistrationOne.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			dialog = builder12.create();
			dialog.show();
			break;

		case DIALOG_PWD_CHANGED_SUCCESS:
			AlertDialog.Builder builder13 = new AlertDialog.Builder(
					NewRegistrationTwo.this);
			builder13.setMessage("D115");
			builder13.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The new passcode is written through the users database, which has to
							// be open; onResume opens it, and this handler reopens it if it was
							// closed.
							UserData.password = confmPwd;
							if (!udb.isOpen()) {
								udb.open();
							}
							udb.updatePassCode();
							finish();
						}
					});
			dialog = builder13.create();
			dialog.show();
			break;

		case DIALOG_PWD_CHANGED_FAILURE:
			AlertDialog.Builder builder14 = new AlertDialog.Builder(this);
			builder14.setMessage("Passcode not changed successfully");
			builder14.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							NewRegistrationTwo.this.finish();
						}
					});
			dialog = builder14.create();
			dialog.show();
			break;

		case DIALOG_PWD_MISSMATCH:
			AlertDialog.Builder builder15 = new AlertDialog.Builder(this);
			builder15.setMessage("D114");
			builder15.setPositiveButton("Retry",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Retry restarts this screen in REGISTRATION mode with empty fields
							// and finishes the current instance.
							Intent intent = new Intent(NewRegistrationTwo.this,
									NewRegistrationTwo.class);
							intent.putExtra("SOURCE", "REGISTRATION");
							NewRegistrationTwo.this.startActivity(intent);
							NewRegistrationTwo.this.finish();
						}
					});
			dialog = builder15.create();
			dialog.show();
			break;
		case DIALOG_INCORRECT_PWD:
			AlertDialog.Builder builder16 = new AlertDialog.Builder(this);
			builder16.setMessage("D113");
			builder16.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clears the stored passcode so the next attempt starts empty.
							pwd = "";
						}
					});
			dialog = builder16.create();
			dialog.show();
			break;
		case DIALOG_PWD_MISSMATCH_IN_CAHNGE_PWD:
			AlertDialog.Builder builder151 = new AlertDialog.Builder(this);
			builder151.setMessage("D114");
			builder151.setPositiveButton("Retry",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(NewRegistrationTwo.this,
									NewRegistrationTwo.class);
							intent.putExtra("SOURCE", "REGISTRATION");
							NewRegistrationTwo.this.startActivity(intent);
							NewRegistrationTwo.this.finish();
						}
					});
			dialog = builder151.create();
			dialog.show();
			break;
		}

		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_registration_two);
		mSignUpBtn = (Button) findViewById(R.id.button_sign_up);
		mConfirmPasscodeEdt = (EditText) findViewById(R.id.edit_confirmpasscode);
		mNewPasscodeEdt = (EditText) findViewById(R.id.edit_passcode);
		mCurrentPasscodeLayout = (LinearLayout) findViewById(R.id.currentpasscode_layout);
		mCurrentPasscodeEdt = (EditText) findViewById(R.id.edit_currentpasscode);
		mSignUpBtn.setOnClickListener(commonClickListener);
		udb = T2Usersdb.getInstance(this);
		mSource = getIntent().getStringExtra("SOURCE");
		mFname = getIntent().getStringExtra("FIRST_NAME");
		mLname = getIntent().getStringExtra("LAST_NAME");
		mEmail = getIntent().getStringExtra("EMAIL");
		mProfilePic = getIntent().getStringExtra("PROFILE_PIC");
		hasSelectedProfilePic = getIntent().getBooleanExtra("PROFILE_PIC", false);
		if (mSource.equals("REGISTRATION")) {
			mSignUpBtn.setText(getString(R.string.sign_up2));
			T2Vectors.regActivityHolder.add(this);
		} else if (mSource.equals("SETTINGS")) {
			mCurrentPasscodeLayout.setVisibility(View.VISIBLE);
			mSignUpBtn.setText(getString(R.string.done));
			passcodeActivities.add(this);
		}
	}

	@Override
	protected void onResume() {
		// The database is opened on every resume and closed once in onDestroy.
		udb.open();
		super.onResume();
	}

	/**
	 * Starts empty and is replaced by the SOURCE extra in onCreate before any click can read it.
	 */
	String mSource = "";

	/**
	 * Click handler for the sign-up button; the mode in mSource picks the validation path.
	 */
	View.OnClickListener commonClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (mSource.equals("SETTINGS")) {
				// Hashes the typed current passcode and compares it with the stored hash. For
				// example, typing 1234 passes only if UserData.password equals getMD5("1234"), the
				// value saveUserData stored at sign-up.
				String currentPwd = WebAPIs.getMD5(mCurrentPasscodeEdt
						.getText().toString());
				if (!currentPwd.equals(UserData.password)) {
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A120"));
					mCurrentPasscodeEdt.setText("");
					mCurrentPasscodeEdt.setHint("Current Passcode");
				} else {
					// The new passcode must be exactly four characters after trimming: " 1234 " is
					// accepted as 1234, while 123 and 12345 are rejected.
					if (mNewPasscodeEdt
						.getText().toString().trim().length()!=4){
						T2Utils.toast(getBaseContext(), "You must enter a four-digit passcode");
					}else{
						newPwd = WebAPIs.getMD5(mNewPasscodeEdt.getText().toString().trim());
						String verifyPasscode = WebAPIs.getMD5(mConfirmPasscodeEdt
							.getText().toString().trim());
						// Equal hashes come only from equal trimmed strings, so this checks that
						// the confirmation matches the new passcode.
						if (verifyPasscode.equals(newPwd)) {
							// updateWithNewPasscode only starts a thread, and the thread reaches
							// the UI through runOnUiThread posts. Those posts run after this click
							// handler returns, so the progress dialog is already showing when they
							// dismiss it.
							updateWithNewPasscode();
							showProgress();
						} else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewRegistrationTwo.this);
							alertDialogBuilder.setMessage(T2Utils.getMessage("A124"));
							alertDialogBuilder.setCancelable(false);
							// Retry removes this screen from appActivityHolder and goes back.
							// Cancel clears the holder and returns to AccountSettingsActivity, and
							// CLEAR_TOP closes the screens above it.
							alertDialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									T2Vectors.appActivityHolder.remove(NewRegistrationTwo.this);
									onBackPressed();
								}
							});
							alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									T2Vectors.appActivityHolder.clear();
									Intent intent = new Intent(NewRegistrationTwo.this, AccountSettingsActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}
					}
				}

			} else if (mSource.equals("REGISTRATION")) {

				// Registration keeps the raw trimmed text; it is hashed only in saveUserData and
				// onCreateDialog.
				pwd = mNewPasscodeEdt.getText().toString().trim();
				confmPwd = mConfirmPasscodeEdt.getText().toString().trim();

				// At least four characters are required here: 123 is rejected, while 12345 passes
				// this check.
				if (pwd.length() == 0 || pwd.length() < 4) {
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A118"));
					return;
				}
				
				// Hides the keyboard before a dialog or the progress indicator appears.
				InputMethodManager mgr = (InputMethodManager) 
						NewRegistrationTwo.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(
						NewRegistrationTwo.this.mConfirmPasscodeEdt.getWindowToken(),0);
				
				if (!confmPwd.equals(pwd)) {
					T2Utils.showDialog(NewRegistrationTwo.this, T2Utils.getMessage("A109"));
					
					return;
				} else {
					handleRegistration();

				}
			}

		}
	};

	/**
	 * Checks the network first so no progress is shown when offline. Then it shows progress and
	 * runs the request on a worker thread. The parser always receives the response, even a failed
	 * one, and reports through mRegistrationHandler.
	 */
	private void handleRegistration() {
		if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
			T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A101"));
			return;
		}
		
		showProgress();
		Thread t = new Thread() {
			public void run() {
				isRegistrationGoing = true;
				String url = WebAPIs.getRegistrationURL(
						NewRegistrationTwo.this, mEmail, mFname, mLname,
						pwd);
				String json = T2Utils.getJSONResponseString(WebAPIs
						.escapedLoginURL(url), null);
				// On a success status, previously stored user data is cleared before the parser
				// runs, so data from an earlier user is not mixed with the new account.
				if (getRegistrationStatus(json)) {
					UserData.clearUserData(NewRegistrationTwo.this);
				}
				RegistrationHandler regParser = new RegistrationHandler(json,mRegistrationHandler,mProfilePic);
				
				try {
					regParser.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Returns true only when the response has a status of "0". A null response, unparsable JSON or
	 * a missing status all leave status empty and return false. For example, {"status":"1"} gives
	 * false.
	 */
	private boolean getRegistrationStatus(String json) {
		if (json == null) {
			return false;
		}
		JSONObject jsonObj = null;
		String status = "";
		try {
			jsonObj = new JSONObject(json);
			status = jsonObj.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (status.equals("0")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		udb.close();
		passcodeActivities.remove(this);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		File f = getTempFile();
		if(f != null && f.exists()){
			f.delete();
		}
		super.onDestroy();
	}

	/**
	 * Not used by the sign-up button, which has commonClickListener attached instead.
	 */
	public void onClick(View v) {
	}

	/**
	 * Runs on the updateWithNewPasscode thread, because it makes a network call. It logs in with
	 * UserData.password, so it must run after that field holds the new hash. If the response
	 * cannot be parsed, the broad catch leaves status empty and the session id is kept.
	 */
	private void loginForNewSSID() {
		String loginURL = WebAPIs.getLoginURL(this, UserData.userMail,
				UserData.password, true);
		String json = T2Utils.getJSONResponseString(loginURL);
		JSONObject jsonObj = null;
		String status = "";
		try {
			jsonObj = new JSONObject(json);
			status = jsonObj.getString("status");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (status.equals("0")) {
			try {
				UserData.ssid = jsonObj.getString(RegistraionKeys.SSID);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			UserData.updateSSID(getApplicationContext());
		}
		// The passcode is already changed, so the screens close whether or not the login renewed.
		runOnUiThread(new Runnable() {
				public void run() {
					dismissProgress();
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A121"));
					for (Activity activeActivity : passcodeActivities) {
						activeActivity.finish();
					}
				}
			});
	}

	/**
	 * Order on success: the server confirms the change, then the database is re-encrypted while
	 * UserData.password still holds the old hash, then the new hash is stored and persisted, and
	 * last the session is renewed.
	 */
	private void updateWithNewPasscode() {
		new Thread() {
			public void run() {
				String url = WebAPIs.getUpdatePasscodeURL(newPwd);
				JSONObject jsonObj = null;
				// When offline, jsonObj stays null and the failure branch runs.
				if (T2Utils.isNetworkAvailable(NewRegistrationTwo.this)) {
					Log.d("SESSION", "requesting passcode update");
					String json = T2Utils.getJSONResponseString(url);
					Log.d("SESSION", "CHNG PWD json : " + json);
					try {
						jsonObj = new JSONObject(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String status;
				try {
					// No network or an unreadable response is treated as a failed update
					status = jsonObj != null ? jsonObj.getString("status") : "";
					if (status.equals("0")) {
						// Must run before UserData.password is overwritten, because it reads that
						// field as the old key.
						decryptAndEncryptAfterPasswordChange();

						Log.d("SESSION", "before UserData.password update");
						UserData.password = newPwd;
						Log.d("SESSION", "After UserData.password update");
						UserData
								.updatePasscode(getApplicationContext());
						loginForNewSSID();
					} else {
						// Failure path: on the UI thread it closes progress, tells the user, and
						// finishes every passcode screen.
						runOnUiThread(new Runnable() {
							public void run() {
								dismissProgress();
								T2Utils.toast(getApplicationContext(), "Passcode not updated successfully");
								for (Activity activeActivity : passcodeActivities) {
									activeActivity.finish();
								}
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Passes the old hash from UserData.password and the new one from newPwd; it is correct only
	 * while the first still holds the old value.
	 */
	private void decryptAndEncryptAfterPasswordChange() {
		T2DBAdapter.updateDBWithNewPasscode(UserData.password, newPwd);
	}

	/**
	 * Creates the progress dialog once and reuses it after that. The cancel listener acts only
	 * when the account exists and a picture upload is still pending. It sends the user to
	 * LaunchActivity without waiting for the upload result.
	 */
	private void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(isUserRegistrationSuccessful && isRegistrationGoing){
						T2Utils.toast(NewRegistrationTwo.this, "User registaration is successful but photo upload failed");
						// FLAG_ACTIVITY_CLEAR_TASK needs API level 11, so older devices finish
						// each registration screen by hand and clear the holder instead.
						if(T2Utils.deviceApiLevel()< 11){
							for (Activity screen : T2Vectors.regActivityHolder) {
								screen.finish();
							}
							T2Vectors.regActivityHolder.clear();
							
							Intent intent = new Intent(
									NewRegistrationTwo.this,
									LaunchActivity.class);
							startActivity(intent);
						}else{
							Intent landingScreenIntent = new Intent(NewRegistrationTwo.this, LaunchActivity.class);
							landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(landingScreenIntent);
						}
					}
				}
			});
			mProgressDialog.show();
		} else if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Guards against a null or hidden dialog, so it can be called from every result path even when
	 * no dialog was shown.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * A RESULT_OK for request 10 passes RESULT_OK on to this screen's caller and finishes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			case 10:
				
				if(resultCode == Activity.RESULT_OK){
					setResult(RESULT_OK);
					Log.d("LOGIC TEST","ONACTIVITY RESULT IN REGISTRATION TWO");
					finish();
				}
				
				break;
		}
	}
	
	/**
	 * Sizes the buffer from the file length, rejecting files longer than Integer.MAX_VALUE before
	 * the int cast could truncate. An empty file gives an empty array, because reading into a
	 * zero-length buffer returns 0. The stream is closed in finally, and errors from close are
	 * ignored.
	 */
	public byte[] read(File file) throws IOException {

        if (file.length() > Integer.MAX_VALUE)   {
            throw new IOException("File is too large!");
        }

        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if ( ios.read(buffer) == -1 ) {
                throw new IOException(
                    "EOF reached while trying to read the whole file");
            }
        } finally { 
            try {
                 if ( ios != null ) 
                      ios.close();
            } catch ( IOException e) {
            }
        }

        return buffer;
    }
	
	/**
	 * Uses one fixed file name in the external storage root, so there is a single temporary
	 * picture; returns null when storage is not mounted.
	 */
	private File getTempFile(){
		return (isSDCARDMounted())? new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg") : null;
	}
	
	/**
	 * Only the fully mounted state counts; read-only storage returns false.
	 */
	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
}
