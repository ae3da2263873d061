/*
 * Runs two passcode flows on one activity class, and the "SOURCE" intent extra read in onCreate
 * picks which screen an instance shows. For registration, a "REGISTRATION" screen takes a passcode
 * of four or more characters and starts a "REGISTRATION_PASSCODE" screen. That screen checks the
 * confirmation and sends the registration request on a worker thread. It then saves the user, sets
 * up the local database and shows the success dialog, through mRegistrationHandler and, when a
 * photo was chosen, photoHandler. For a passcode change, "SETTINGS", "SETTINGS_CURRENT_PASSCODE"
 * and "SETTINGS_NEW_PASSCODE" screens chain through startActivityForResult with request code 10,
 * passing an MD5 hash forward until updateWithNewPasscode stores it and logs in again. Screens
 * share state through static fields and the static passcodeActivities list, and worker threads
 * return to the UI through Handler messages or runOnUiThread.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Each instance is one screen, and its mode, held in mSource, decides which layout, which views
 * and which click listener are live.
 */
public class RegistrationTwo extends Activity implements OnClickListener {

	/**
	 * Views are bound in onCreate only for the modes that use them, so some stay null in a given
	 * mode; mConfmPasscodeView and mSignupView exist only in REGISTRATION_PASSCODE.
	 */
	public EditText mPasscodeView = null;
	public EditText mConfmPasscodeView = null;
	public Button mNextView = null;
	public Button mSignupView = null;

	public ProgressDialog mProgressDialog = null;
	
	/**
	 * Ids matched by the switch in onCreateDialog; the eight values 0 to 7 are all distinct, as
	 * that switch needs.
	 */
	private static final int DIALOG_REG_SUCCESS = 1;
	private static final int DIALOG_PWD_CHANGED_SUCCESS = 3;
	private static final int DIALOG_PWD_CHANGED_FAILURE = 4;
	private static final int DIALOG_PWD_MISSMATCH = 5;
	private static final int DIALOG_INCORRECT_PWD = 6;
	private static final int DIALOG_PWD_MISSMATCH_IN_CAHNGE_PWD = 7;
	private static final int PROG_DIALOG = 0;
	private static final int DIALOG_REG_FAILED = 2;

	/**
	 * Fetched in onCreate, opened on every onResume and closed only in onDestroy; the
	 * passcode-changed dialog reopens it if it finds it closed.
	 */
	private T2Usersdb udb = null;
	
	/**
	 * newPwd holds the MD5 hash received as NEW_PASSCODE, not typed digits, while pwd and confmPwd
	 * hold text as entered on the registration path; pwd is hashed only when written to UserData.
	 */
	public String newPwd = "";
	public String pwd = "";
	public String confmPwd = "";
	
	/**
	 * Filled from intent extras in onCreate and forwarded unchanged to the next screen;
	 * getStringExtra returns null for a missing extra, which then replaces these empty defaults.
	 */
	public String mFname = "";
	public String mLname = "";
	public String mEmail = "";
	public String mProfilePic = "";
	/**
	 * Static, so every instance shares it; onCreate resets it for each confirmation screen, the
	 * success branch of mRegistrationHandler sets it before a photo upload, and the progress
	 * dialog's cancel listener reads it.
	 */
	private static boolean isUserRegistrationSuccessful;

	/**
	 * Set true on the registration worker thread and cleared by photoHandler; with the flag above
	 * it marks the window in which the server accepted the user but the photo upload is still
	 * running.
	 */
	private static boolean isRegistrationGoing;

	/**
	 * Every settings-mode screen adds itself in onCreate and removes itself in onDestroy, so the
	 * last step can finish the whole passcode-change stack by walking this list.
	 */
	public static Vector<Activity> passcodeActivities = new Vector<Activity>();

	/**
	 * Taken from the boolean PROFILE_PIC extra; after a successful registration it decides whether
	 * the photo upload runs before the user data is saved.
	 */
	private boolean hasSelectedProfilePic;
	
	//inapp
	IabHelper mHelper;

	/**
	 * onCreate calls equals on this value, so every launch of this activity must supply the SOURCE
	 * extra.
	 */
	String mSource = "";

	/**
	 * Clicks go to settingsPasscodeListener or registrationOnclickListener instead, so this method
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Serves all three settings screens and branches on mSource, so one listener covers checking
	 * the current passcode, entering the new one and confirming it.
	 */
	OnClickListener settingsPasscodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSource.equals("SETTINGS")) {
				String currentPasscode = WebAPIs.getMD5(mPasscodeView.getText().toString());
				
				// UserData.password holds an MD5 hash, so the typed passcode is hashed before the
				// comparison; a wrong entry clears the field and restores the hint.
				if (currentPasscode.equals(UserData.password)) {
					Intent newPasscodeIntent = new Intent(RegistrationTwo.this,RegistrationTwo.class);
					newPasscodeIntent.putExtra("SOURCE", "SETTINGS_CURRENT_PASSCODE");
					// Request code 10 makes onActivityResult finish this screen when the child
					// returns RESULT_OK.
					startActivityForResult(newPasscodeIntent, 10);
				} else {
					T2Utils.toast(RegistrationTwo.this.getApplicationContext(), T2Utils.getMessage("A120"));
					mPasscodeView.setText("");
					mPasscodeView.setHint("Current Passcode");
				}
				
			} else if (mSource.equals("SETTINGS_CURRENT_PASSCODE")) {
				int passLength = mPasscodeView.getText().toString().length();
				// Exactly four characters are required here, whereas registration accepts any
				// length of four or more; "12345" passes there but is refused here.
				if (passLength==4) {
					// Only the hash leaves this screen, carried in NEW_PASSCODE, and the field is
					// cleared so it is empty if the user comes back.
					String newPasscode = WebAPIs.getMD5(mPasscodeView.getText().toString());
					mPasscodeView.setText("");
					Intent confirmPasscodeIntent = new Intent(RegistrationTwo.this,RegistrationTwo.class);
					confirmPasscodeIntent.putExtra("SOURCE", "SETTINGS_NEW_PASSCODE");
					confirmPasscodeIntent.putExtra("NEW_PASSCODE", newPasscode);
					startActivityForResult(confirmPasscodeIntent, 10);	
				} else
					T2Utils.toast(RegistrationTwo.this.getBaseContext(), "You must enter a four-digit passcode");
			} else if (mSource.equals("SETTINGS_NEW_PASSCODE")) {
				String verifyPasscode = WebAPIs.getMD5(mPasscodeView.getText().toString());
				// Both sides are MD5 strings, the typed confirmation against the hash passed in
				// from the previous screen.
				if (verifyPasscode.equals(newPwd)) {
					// updateWithNewPasscode only starts a thread and returns at once, so the
					// progress dialog shows while the request runs; the thread dismisses it later
					// on the UI thread.
					updateWithNewPasscode();
					showProgress();
				} else {
					// On a mismatch, Retry drops this screen from appActivityHolder and goes back
					// to the new-passcode screen, while Cancel clears that holder and returns to
					// AccountSettingsActivity with CLEAR_TOP, removing the passcode screens above
					// it.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationTwo.this);
					alertDialogBuilder.setMessage(T2Utils.getMessage("A124"));
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									T2Vectors.appActivityHolder.remove(RegistrationTwo.this);
									onBackPressed();
								}
							});
					alertDialogBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									T2Vectors.appActivityHolder.clear();
									
									Intent intent = new Intent(RegistrationTwo.this,AccountSettingsActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
				
			}
	};
	
	/**
	 * Shared by both registration screens and told apart by button id, because each layout binds
	 * only one of the two buttons.
	 */
	OnClickListener registrationOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.signup_button:
				confmPwd = mConfmPasscodeView.getText().toString();
				// The keyboard is hidden before any mismatch dialog or progress dialog appears.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(
						mConfmPasscodeView.getWindowToken(), 0);
				// pwd arrived as the PWD extra from the first screen, so both strings are compared
				// as entered, unhashed.
				if (!confmPwd.equals(pwd)) {
					T2Utils.showDialog(RegistrationTwo.this, T2Utils.getMessage("A109"));
				}else {
					handleRegistration();
				}
				break;

			case R.id.next_button:
				pwd = mPasscodeView.getText().toString();
				// Any passcode of four or more characters passes; for example "123" shows a toast
				// and "1234" moves on.
				if (pwd.length() == 0 || pwd.length() < 4)
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A118"));
				else {
					Intent intent = new Intent(RegistrationTwo.this,RegistrationTwo.class);
					intent.putExtra("SOURCE", "REGISTRATION_PASSCODE");
					
					intent.putExtra("FIRST_NAME", mFname);
					intent.putExtra("LAST_NAME", mLname);
					intent.putExtra("EMAIL", mEmail);
					// PROFILE_PIC carries the boolean choice, so the next screen reads it with
					// getBooleanExtra.
					intent.putExtra("PROFILE_PIC", hasSelectedProfilePic);
					intent.putExtra("PWD", pwd);
					startActivityForResult(intent, 10);
				}
				break;

			}
		}
	};

	/**
	 * Receives messages from the RegistrationHandler parser: what 0 continues the registration,
	 * what 1 closes the progress dialog and shows an error, and any other value is ignored.
	 */
	private Handler mRegistrationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// With a photo, saving is left to photoHandler; the flag is set first so that
				// cancelling the progress dialog during the upload is reported as a partial
				// success.
				if (hasSelectedProfilePic) {
					isUserRegistrationSuccessful = true;
					uploadProfilePic();
				} else {
					setupInappHelper();
					dismissProgress();
					// saveUserData runs before the success dialog so that the database and
					// UserData are ready when HomeActivity opens from that dialog.
					saveUserData();
					showRegistrationSuccessDialog();
				}
				break;
			case 1:
				dismissProgress();
				T2Utils.showDialog(RegistrationTwo.this,T2Utils.getMessage("A110"));
				break;
			}
		}
	};

	/**
	 * Gets the shared IabHelper and starts billing setup only when mSetupDone is false, so a
	 * helper that is already set up is not set up again; a failed setup is reported through
	 * complain.
	 */
	void setupInappHelper() {
		mHelper = IabHelper.getInstance(this,Consts.base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);

        if (!mHelper.mSetupDone) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    	
			    public void onIabSetupFinished(IabResult result) {
			        if (!result.isSuccess()) {
			            complain("Problem setting up in-app billing: " + result);
			        }
			    }
			});
        }
        
	}
	
	/**
	 * Logs the message as an error and also shows it to the user in an alert dialog.
	 */
	void complain(String message) {
		Log.e("LOGIC TEST", "**** JalreLor Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * A one-button dialog whose OK has no listener, so pressing it only closes the dialog.
	 */
	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    bld.create().show();
	}
	
	/**
	 * Writes the new account into UserData and persists it, points T2DBAdapter at the user's
	 * database and initialises it, creates the user folder, and only then inserts the partner row,
	 * which needs the initialised adapter. userid and userpic are not assigned here and are used
	 * as they stand.
	 */
	private void saveUserData() {
		Utils.setUserLoginStatus(RegistrationTwo.this, true);
		UserData.userMail = mEmail;
		Log.d("ImageLoader", "After sign up before initilizing: password");
		// The hash, not the passcode as typed, becomes UserData.password, matching the hashed
		// comparisons in the settings flow.
		UserData.password = WebAPIs.getMD5(pwd);
		Log.d("ImageLoader", "After sign up After initilizing: password");
		UserData.fName = mFname;
		UserData.lName = mLname;
		UserData.database = T2Utils.getDatabaseName();
		UserData.folderPath = T2Utils.getFolderPath();

		// A new account starts with both email and push notifications switched on.
		UserData.emailNotification = true;
		UserData.pushNotification = true;
		
		UserData.saveUserData(getApplicationContext());
		
		// The name is set before initialize, so the adapter opens the database named in
		// UserData.database.
		T2DBAdapter.setDatabaseName(UserData.database);
		T2DBAdapter.initialize(getApplicationContext());
		
		T2Utils.initUserFolder(UserData.folderPath);
		
		// The registered user is stored as a partner of type 6
		UserPartnerAndInvitation userAspartner = new UserPartnerAndInvitation();
		userAspartner.setId(UserData.userid);
		userAspartner.setMail(UserData.userMail);
		userAspartner.setName(UserData.fName + " " + UserData.lName);
		userAspartner.setPic(UserData.userpic);
		userAspartner.setType(6);
			
		// insertPartner takes a list, so the single record is wrapped in a one-item list.
		ArrayList<UserPartnerAndInvitation> partner = new ArrayList<UserPartnerAndInvitation>();
		partner.add(userAspartner);
		T2DBAdapter.getInstance().insertPartner(partner);
		Log.d("ImageLoader", "After sign up After initilizing: userpic:"+UserData.userpic);
	}
	
	/**
	 * The upload runs on a new thread because it uses the network; DataUploader reports back
	 * through photoHandler, and an exception here is only printed.
	 */
	void uploadProfilePic() {
		new Thread() {

			public void run() {
				try {
					new DataUploader(WebAPIs.getUploadProfilePicURL(),
							getTempFile().toString(), photoHandler)
							.handlePicture();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Every message first closes the progress dialog and then finishes the registration; what 1
	 * and 2 also show a toast that the photo failed, and what 0 shows none.
	 */
	private Handler photoHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			switch (msg.what) {
			case 0:
				// Clearing this flag stops the cancel listener from reporting a failed photo after
				// this point.
				isRegistrationGoing = false;

				saveUserData();
				showRegistrationSuccessDialog();
				break;
			case 1:
				T2Utils.toast(getApplicationContext(),"Registration successful but Profile Pic Upload Failed");
				isRegistrationGoing = false;
				saveUserData();
				showRegistrationSuccessDialog();
				break;

			case 2:
				T2Utils.toast(getApplicationContext(),"Registration successful but Profile Pic Upload Failed");
				isRegistrationGoing = false;
				saveUserData();
				showRegistrationSuccessDialog();
				break;
			}

		}
	};

	void showRegistrationSuccessDialog() {
		// The app is marked as logged in as soon as the dialog is built, before the user presses
		// OK.
		UserData.sAppStatus = T2Constants.kAppLoggedIn;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationTwo.this);
		alertDialogBuilder.setMessage("Registration successful!").setCancelable(false)
														.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();

					SharedPreferences sharedprefs = getSharedPreferences("sync_calendars", Context.MODE_PRIVATE);
					// commit writes synchronously, so the "sync_calendars" preferences are empty
					// before HomeActivity starts.
					sharedprefs.edit().clear().commit();
					
					Intent intent = new Intent(RegistrationTwo.this,HomeActivity.class);
					// CLEAR_TASK together with NEW_TASK starts HomeActivity in a fresh task and
					// drops the registration screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// RESULT_OK reaches the previous registration screen's onActivityResult, which
					// finishes it too.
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

		// Stores the email and hashed passcode in UserData and writes the passcode as typed, with
		// the email, to the "APP" preferences. Its OK starts the initial sync, finishes every
		// activity in appActivityHolder and opens HomeActivity.
		case DIALOG_REG_SUCCESS:
			
			T2Utils.toast(getApplicationContext(), "Registration successfull");
			UserData.userMail = mEmail;
			UserData.password = WebAPIs.getMD5(pwd);
			
			SharedPreferences preferences = getSharedPreferences("APP",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PASSCODE", pwd);
			editor.putString("EMAIL", mEmail);
			editor.commit();
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegistrationTwo.this);
			alertDialogBuilder.setMessage(T2Utils.getMessage("D111")).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							SyncManager.getInstance(RegistrationTwo.this).startInitialSync(RegistrationTwo.this);
							for(Activity activeActivity : T2Vectors.appActivityHolder) {
								activeActivity.finish();
							}
							
							Intent intent = new Intent(RegistrationTwo.this,HomeActivity.class);
							startActivity(intent);
						}
					});
			
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			alertDialog.show();
			
			break;

		case DIALOG_REG_FAILED:
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setMessage("D110");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 
					 // Every activity in appActivityHolder is finished, this screen is then
					 // removed from the list by index, and RegistrationOne opens with CLEAR_TOP.
					 for(Activity activeActivity : T2Vectors.appActivityHolder) {
							activeActivity.finish();
						}
					int index = T2Vectors.appActivityHolder.indexOf(RegistrationTwo.this);
				    T2Vectors.appActivityHolder.remove(index);
				     
					Intent intent = new Intent(RegistrationTwo.this,RegistrationOne.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				 }
			});	
			 dialog = builder.create();
			 dialog.show();
			break;

		case DIALOG_PWD_CHANGED_SUCCESS:
			
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage("D115");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 // confmPwd replaces UserData.password, and then udb, opened first if it is
					 // closed, persists the passcode before this screen finishes.
					 UserData.password = confmPwd;
					
					 if(!udb.isOpen()) {
						 udb.open();
					 }
					 udb.updatePassCode();
					 finish();
				 }
			});	
			 dialog = builder.create();
			 dialog.show();
			break;

		case DIALOG_PWD_CHANGED_FAILURE:
			
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage("Passcode not changed successfully");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 finish();
				 }
			});	
			 dialog = builder.create();
			 dialog.show();
			 
			break;

		case DIALOG_PWD_MISSMATCH:
			
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage("D114");
			 // Retry starts a fresh "REGISTRATION" screen and finishes this one, so the user
			 // re-enters both passcode fields.
			 builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 Intent intent = new Intent(RegistrationTwo.this,RegistrationTwo.class);
		        	 intent.putExtra("SOURCE", "REGISTRATION");
		        	 startActivity(intent);
		        	 finish();
				 }
			});	
			 dialog = builder.create();
			 dialog.show();
			break;

		case DIALOG_INCORRECT_PWD: 
			
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage("D113");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 // pwd is cleared so that the next attempt starts with no passcode.
					 pwd = "";
				 }
			});	
			 
			 dialog = builder.create();
			 dialog.show();
			break;
		case DIALOG_PWD_MISSMATCH_IN_CAHNGE_PWD: 
			
			 builder = new AlertDialog.Builder(this);
			 builder.setMessage("D114");
			 builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 Intent intent = new Intent(RegistrationTwo.this,RegistrationTwo.class);
		        	 intent.putExtra("SOURCE", "REGISTRATION");
		        	 startActivity(intent);
		        	 finish();
				}
			});	
			 
			 dialog = builder.create();
			 dialog.show();
			break;
	
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		udb = T2Usersdb.getInstance(this);
		mSource = getIntent().getStringExtra("SOURCE");
		mFname = getIntent().getStringExtra("FIRST_NAME");
		mLname = getIntent().getStringExtra("LAST_NAME");
		mEmail = getIntent().getStringExtra("EMAIL");
		mProfilePic = getIntent().getStringExtra("PROFILE_PIC");
		hasSelectedProfilePic = getIntent().getBooleanExtra("PROFILE_PIC", false);
		
		  if (mSource.equals("REGISTRATION")) {
			setContentView(R.layout.registration_two_passcode);
			// regActivityHolder lets the cancel listener in showProgress finish the registration
			// screens by hand on older platforms.
			T2Vectors.regActivityHolder.add(this);
			mPasscodeView = (EditText) findViewById(R.id.edittext_passcode_new_user);
			mNextView = (Button) findViewById(R.id.next_button);
			mNextView.setOnClickListener(registrationOnclickListener);
		}  else if (mSource.equals("REGISTRATION_PASSCODE")) {
			setContentView(R.layout.registration_two_confirm_passcode);
			T2Vectors.regActivityHolder.add(this);
			// The statics are shared across instances, so they are reset here to drop any state
			// left from an earlier attempt.
			isUserRegistrationSuccessful = false;
			isRegistrationGoing = false;
			mConfmPasscodeView = (EditText) findViewById(R.id.et_confirm_passcode_new_user);
			mSignupView = (Button) findViewById(R.id.signup_button);
			mSignupView.setOnClickListener(registrationOnclickListener);
			pwd = getIntent().getStringExtra("PWD");
		} else if (mSource.equals("SETTINGS")) {
			// SETTINGS asks for the current passcode and checks it against the stored hash before
			// going on.
			passcodeActivities.add(this);
			setContentView(R.layout.registration_two_passcode);
			setTitle(R.string.change_passcode);

			mPasscodeView = (EditText) findViewById(R.id.edittext_passcode_new_user);
			mNextView = (Button) findViewById(R.id.next_button);
			mPasscodeView.setHint(R.string.current_passcode);
			mNextView.setText(R.string.next);
			mNextView.setOnClickListener(settingsPasscodeListener);
		} else if (mSource.equals("SETTINGS_CURRENT_PASSCODE")) {
			passcodeActivities.add(this);
			setContentView(R.layout.registration_two_passcode);
			setTitle(R.string.change_passcode);

			mPasscodeView = (EditText) findViewById(R.id.edittext_passcode_new_user);
			mPasscodeView.setHint(R.string.new_passcode);
			// A local button is used here, so mNextView stays null in this mode.
			Button next = (Button)findViewById(R.id.next_button);
			next.setText(R.string.next);
			next.setOnClickListener(settingsPasscodeListener);
		} else if (mSource.equals("SETTINGS_NEW_PASSCODE")) {
			passcodeActivities.add(this);
			setContentView(R.layout.registration_two_passcode);
			setTitle(R.string.change_passcode);

			// The hash made on the previous screen; the confirmation typed here is hashed and
			// compared with it.
			newPwd = getIntent().getStringExtra("NEW_PASSCODE");
			mPasscodeView = (EditText) findViewById(R.id.edittext_passcode_new_user);
			mNextView = (Button) findViewById(R.id.next_button);
			mPasscodeView.setHint(R.string.confirm_passcode);
			mNextView.setText(R.string.done);
			mNextView.setOnClickListener(settingsPasscodeListener);
		}
	
	}

	@Override
	protected void onResume() {
		// The database opens on every resume but closes only in onDestroy.
		udb.open();
		super.onResume();
	}
	
	/**
	 * With no network it only shows a toast and sends no request. Otherwise it shows progress and,
	 * on a worker thread, sends the registration URL. If the reply's status is "0", it clears any
	 * stored user data before the parser posts its result to mRegistrationHandler.
	 */
	private void handleRegistration() {
		if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
			T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A101"));
		} else {
			showProgress();
			new Thread() {
				public void run() {
					// Set on the worker thread and read by the cancel listener on the UI thread.
					isRegistrationGoing = true;
					String url = WebAPIs.getRegistrationURL(RegistrationTwo.this,mEmail,mFname, mLname, pwd);
					String json = T2Utils.getJSONResponseString(WebAPIs.escapedLoginURL(url),null);
					if(getRegistrationStatus(json)) {
						UserData.clearUserData(RegistrationTwo.this);
					}
					// The parser gets the raw reply and mRegistrationHandler, so the outcome comes
					// back as a Handler message; an exception in parse is only printed.
					RegistrationHandler regParser = new RegistrationHandler(json,mRegistrationHandler,mProfilePic);
					try {
						regParser.parse();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Returns true only when the JSON parses and its "status" equals "0"; for example
	 * {"status":"0"} gives true, while {"status":"1"}, a null reply, unparsable text or a missing
	 * key give false.
	 */
	private boolean getRegistrationStatus(String json) {

		boolean status = false;

		if (json == null)
			return status;

		try {
			JSONObject jsonObj = new JSONObject(json);
			status = jsonObj.getString("status").equals("0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed so that it is not left attached to a destroyed window.
		udb.close();
		passcodeActivities.remove(this);
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		// Every instance deletes the shared temporary_holder.jpg when destroyed, provided external
		// storage is mounted and the file exists.
		File f = getTempFile();
		if (f != null && f.exists())
			f.delete();
		
		super.onDestroy();
	}

	/**
	 * Runs on the update thread and logs in with UserData.password, which the caller has already
	 * set to the new hash. Only a reply whose status is "0" replaces and persists the session id;
	 * when parsing fails, status stays "" and the old session id is kept.
	 */
	private void loginForNewSSID() {


		String loginURL = WebAPIs.getLoginURL(RegistrationTwo.this,UserData.userMail, UserData.password, true);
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserData.updateSSID(getApplicationContext());
			
		}
		// The passcode is already changed, so the screens close whether or not the login renewed.
		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					 T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A121"));
					 for(Activity activeActivity : passcodeActivities) {
							activeActivity.finish();
					}
				}
			});

	}
	
	
	/**
	 * Runs on a worker thread. Without network, or with an unparsable reply, jsonObj stays null
	 * and the failure branch runs. A reply whose status is "0" re-encrypts the database, then
	 * stores and persists the new hash, then logs in again.
	 */
	private void updateWithNewPasscode() {
		
		
		new Thread() {

			public void run() {
				String url = WebAPIs.getUpdatePasscodeURL(newPwd);

				String json = "";
				JSONObject jsonObj = null;
				if (T2Utils.isNetworkAvailable(RegistrationTwo.this)) {
					Log.d("SESSION", "url : "+url);
					json = T2Utils.getJSONResponseString(url);
					Log.d("SESSION", "CHNG PWD json : "+json);
					try {
						jsonObj = new JSONObject(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					if (jsonObj != null && jsonObj.getString("status").equals("0")) {
						
						decryptAndEncryptAfterPasswordChange();
						Log.d("SESSION", "before UserData.password update");
						// From here on, the new hash is what loginForNewSSID sends as the
						// password.
						UserData.password = newPwd;
						Log.d("SESSION", "After UserData.password update");
						UserData.updatePasscode(getApplicationContext());
						loginForNewSSID();
						
						
					} else {
						// The failure path uses runOnUiThread because it touches dialogs and
						// finishes screens from the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								T2Utils.toast(getApplicationContext(),"Passcode not updated successfully");
								for(Activity activeActivity : passcodeActivities) {
									activeActivity.finish();
								}
								
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.start();
		
		
		
	}
	
	// Re-encrypts the local database with the new passcode before UserData.password is replaced
	private void decryptAndEncryptAfterPasswordChange() {
		T2DBAdapter.updateDBWithNewPasscode( UserData.password,newPwd);
	}
	
	/**
	 * The dialog is built once on first use and then shown again whenever it is hidden. Its cancel
	 * listener acts only when both static flags are true, meaning the server accepted the user and
	 * the photo upload is pending; it then goes back to LaunchActivity.
	 */
	private void showProgress() {
		if(mProgressDialog==null) {
				mProgressDialog = new ProgressDialog(RegistrationTwo.this);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (isUserRegistrationSuccessful
										&& isRegistrationGoing) {
									T2Utils.toast(RegistrationTwo.this,"User registaration is successful but photo upload failed");
								// FLAG_ACTIVITY_CLEAR_TASK exists only from API level 11, so older
								// platforms finish the registration screens by hand and start
								// LaunchActivity without it.
								if(T2Utils.deviceApiLevel() < 11) {
									 	for(Activity screen : T2Vectors.regActivityHolder) {
									 		screen.finish();
									 	}
									 	T2Vectors.regActivityHolder.clear();
									 	Intent intent = new Intent(RegistrationTwo.this,LaunchActivity.class);
									 	startActivity(intent); 
								} else {
										Intent landingScreenIntent = new Intent(RegistrationTwo.this, LaunchActivity.class);
										landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(landingScreenIntent);
								}
						       }
							}		
						});
				mProgressDialog.show();
		} else if(mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists or it is hidden, so the handlers can call it on every
	 * path.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
		}
	}

	/**
	 * Sizes the buffer from file.length() and fills it with a single read call; a file longer than
	 * Integer.MAX_VALUE is refused, because a Java array cannot hold more elements than that. Any
	 * error while closing the stream is swallowed so that it does not replace the result or an
	 * earlier exception.
	 */
	public byte[] read(File file) throws IOException {

		if (file.length() > Integer.MAX_VALUE) {
			throw new IOException("File is too large!");
		}
		byte[] buffer = new byte[(int) file.length()];
		InputStream ios = null;
		try {
			ios = new FileInputStream(file);
			if (ios.read(buffer) == -1) {
				throw new IOException("EOF reached while trying to read the whole file");
			}
		} finally {
			try {
				if (ios != null)
					ios.close();
			} catch (IOException e) {
			}
		}

		return buffer;
	}

	/**
	 * Always the same file, temporary_holder.jpg at the root of external storage; returns null
	 * when that storage is not mounted, and onDestroy checks for that.
	 */
	private File getTempFile() {
        if (isSDCARDMounted()) {
                File f = new File(android.os.Environment.getExternalStorageDirectory(),"temporary_holder.jpg");
               
                return f;
        } else
                return null;
	}
	
	private boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
       
        // Only MEDIA_MOUNTED counts as usable, so storage that is mounted read-only returns false.
        if (status.equals(Environment.MEDIA_MOUNTED))
                return true;
        return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 with RESULT_OK passes RESULT_OK up and finishes this screen; a
		// child closed with Back leaves this screen open.
		switch (requestCode) {
		case 10:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				Log.d("LOGIC TEST","ONACTIVITY RESULT IN REGISTRATION TWO");
				finish();
			}
			break;
		default:
			break;
		}
	}

}
