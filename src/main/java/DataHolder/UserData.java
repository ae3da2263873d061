/*
 * Holds the signed-in user's profile, session, notification, subscription and calendar-selection
 * state in static fields shared across the whole process. saveUserData writes part of that state
 * to the "APP" SharedPreferences file and initializeUserData reads it back, so one launch can
 * restore what an earlier one stored. The update methods each rewrite only their own keys of that
 * file. clearUserData resets only memory, and clearSharedPreferenceData wipes three preference
 * files. handleSessionExpire ties these together: after the user confirms, it clears memory and
 * returns to LaunchActivity.
 */
package DataHolder;

import IxveDor.T2Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralrilio.jalrelor.LaunchActivity;
import com.ralrilio.jalrelor.MainBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserData {

	/**
	 * Also names the per-user preference file wiped by clearSharedPreferenceData, and is the row
	 * key T2Usersdb uses for updates and deletes.
	 */
	public static String userid = "";
	public static String fName= "";
	public static String lName= "";
	public static String userMail = "";
	public static String userpic = "";
	public static String ssid = "";
	public static String partnerid = "";
	public static String partnerpic = "";
	public static String password = "";
	public static String folderPath = "";
	public static String database = "";
	/**
	 * Both flags come back as true when the stored keys are missing, and clearUserData sets them
	 * to true as well.
	 */
	public static boolean pushNotification;
	public static boolean emailNotification;
	public static Bitmap image = null;
	/**
	 * The subscription fields and transactionId are never written by saveUserData, so they live
	 * only in memory and are not restored by initializeUserData.
	 */
	public static boolean isServerUserSubscribed = false;
	public static boolean isGoogleUserSubscribed = false;
	public static String transactionId = null;
	public static boolean isUserSubscribed = false;
	public static String subscribedPlatform = "";

	public static boolean isCalendarSync = false;
	public static JSONArray calendarToSync = null;

	public static double availableUserSpace;
	public static double userStorageSpace;
	public static String sAppStatus;

	// Import calendar
	public static ArrayList<CalendarInfo> ImpCalList = new ArrayList<CalendarInfo>();
	// Export Calendar
	public static ArrayList<CalendarInfo> ExpCalList = new ArrayList<CalendarInfo>(); 
	// External sync local calendar list
	public static ArrayList<CalendarInfo> syncLocalCalList = new ArrayList<CalendarInfo>();  
	/**
	 * A value of -1 means no export calendar is selected; clearUserData restores it.
	 */
	public static int ExpSelectedCalId = -1;
	/**
	 * Starts as null; clearUserData only empties it when a list is present and never sets it back
	 * to null.
	 */
	public static ArrayList<Integer> ImpSelectedCalId = null; 
	public static ArrayList<Integer> localCalIds = new ArrayList<Integer>();


	/**
	 * Resets only the in-memory fields and lists; nothing stored in SharedPreferences is touched,
	 * so a later initializeUserData would bring the old user back.
	 */
	public static void clearUserData(Context context) {

		userMail = ""; password = ""; userid = ""; ssid = "";
		partnerid = ""; partnerpic = "";
		fName = ""; lName = "";	userpic = ""; database = ""; folderPath = "";
		pushNotification = true; emailNotification = true;
		image = null; isServerUserSubscribed = false; isGoogleUserSubscribed = false;
		transactionId = ""; isUserSubscribed = false; subscribedPlatform = "";
		availableUserSpace = 0; userStorageSpace = 0; isCalendarSync = false;
		calendarToSync = null;
		if (ImpCalList != null) {
			ImpCalList.clear();
		}
		if (syncLocalCalList != null) {
			syncLocalCalList.clear();
		}
		if (localCalIds != null) {
			localCalIds.clear();
		}
		if (ExpCalList != null) {
			ExpCalList.clear();
		}
		if (ImpCalList != null) {
			ImpCalList.clear();
		}
		ExpSelectedCalId = -1;
		if (ImpSelectedCalId != null) {
			ImpSelectedCalId.clear();
		}
		if (localCalIds != null) {
			localCalIds.clear();
		}

		Log.d("ImageLoader", "After clearing userpic:"+UserData.userpic);
	}

	/**
	 * The first file is looked up by the current userid, so this must run while userid still holds
	 * the user's id, before clearUserData blanks it. commit writes each file synchronously before
	 * moving on.
	 */
	public static void clearSharedPreferenceData(Context context) {

		SharedPreferences Downlodedpre = context.getSharedPreferences(userid, 0);
		Editor editorDown = Downlodedpre.edit();
		editorDown.clear();
		editorDown.commit();

		SharedPreferences APPpre = context.getSharedPreferences("APP", 0);
		Editor editorAPP = APPpre.edit();
		editorAPP.clear();
		editorAPP.commit();

		SharedPreferences loginpre = context.getSharedPreferences("login_status", 0);
		Editor editorlogin = loginpre.edit();
		editorlogin.clear();
		editorlogin.commit();
	}


	/**
	 * Each of the eight checked fields must be non-empty; the first empty one throws before
	 * anything is written, so the file is never left partly updated. userpic is not checked and
	 * may be stored empty.
	 */
	public static void saveUserData(Context context) {

		if (userMail.length() == 0) {
			throw new NullPointerException("User mail not initilised");
		} else if (password.length() == 0) {
			throw new NullPointerException("User password not initilised");
		} else if (userid.length() == 0) {
			throw new NullPointerException("User Id not initilised");
		} else if (ssid.length() == 0) {		
			throw new NullPointerException("User SSID not initilised");
		} else if (fName.length() == 0) {
			throw new NullPointerException("User first name not initilised");
		} else if (lName.length() == 0) {
			throw new NullPointerException("User last name not initilised");
		} else if (database.length() == 0) {
			throw new NullPointerException("User database not initilised");
		} else if (folderPath.length() == 0) {
			throw new NullPointerException("User folder path not initilised");
		}
		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		Editor editor = shared.edit();
		editor.putString("EMAIL", userMail);
		editor.putString("PASSCODE", password);
		editor.putString("USERID", userid);
		editor.putString("SSID", ssid);
		editor.putString("FNAME", fName);
		editor.putString("LNAME", lName);
		editor.putString("USER_PIC", userpic);
		editor.putString("DATABASE_NAME", database);
		editor.putString("FOLDER_PATH", folderPath);
		editor.putBoolean("PUSH_NOTIFICATION", pushNotification);
		editor.putBoolean("EMAIL_NOTIFICATION", emailNotification);
		editor.putBoolean("IS_CAL_SYNCED", isCalendarSync);
		// When calendarToSync is null, the key is left alone, so a list saved earlier stays in
		// place.
		if (calendarToSync != null) {
			editor.putString("CAL_TO_SYNC", calendarToSync.toString());
		}
		editor.commit();
	}

	/**
	 * Missing keys fall back to empty strings, true for both notification flags, and false for
	 * calendar sync.
	 */
	public static void initializeUserData(Context context) {

		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		userMail = shared.getString("EMAIL", "");
		password = shared.getString("PASSCODE", "");
		userid = shared.getString("USERID", "");
		ssid = shared.getString("SSID", "");
		fName = shared.getString("FNAME", "");
		lName = shared.getString("LNAME", "");
		userpic = shared.getString("USER_PIC", "");
		database = shared.getString("DATABASE_NAME", "");
		folderPath = shared.getString("FOLDER_PATH", "");
		pushNotification = shared.getBoolean("PUSH_NOTIFICATION", true);
		emailNotification = shared.getBoolean("EMAIL_NOTIFICATION", true);
		isCalendarSync = shared.getBoolean("IS_CAL_SYNCED", false);
		try {
			// A missing key parses "[]" into an empty array. If the stored text does not parse,
			// the exception is only printed and calendarToSync keeps whatever value it had before.
			calendarToSync = new JSONArray(shared.getString("CAL_TO_SYNC", "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rewrites only the PASSCODE key; all other stored keys keep their values. The same holds for
	 * the update methods below.
	 */
	public static void updatePasscode(Context context) {

		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		Editor editor = shared.edit();
		editor.putString("PASSCODE", password);
		editor.commit();
	}

	public static void updateUserName(Context context) {

		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		Editor editor = shared.edit();
		editor.putString("FNAME", fName);
		editor.putString("LNAME", lName);
		editor.commit();
	}

	public static void updateNotofications(Context context) {

		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		Editor editor = shared.edit();
		editor.putBoolean("PUSH_NOTIFICATION", pushNotification);
		editor.putBoolean("EMAIL_NOTIFICATION", emailNotification);
		editor.commit();
	}

	public static void updateSSID(Context context) {

		SharedPreferences shared = context.getSharedPreferences("APP", 0);
		Editor editor = shared.edit();
		editor.putString("SSID", ssid);
		editor.commit();
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. No dialog appears
	 * when that activity is finishing or MainBaseActivity reports the app as not running.
	 */
	public static void handleSessionExpire(final Context context) {

		final Activity activity = (Activity) context;
		if (activity.isFinishing() || !MainBaseActivity.isAppRunning) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Session expired");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// The flag is reset and memory cleared before navigating away, so the new screen
				// starts with no stale user.
				MainBaseActivity.isSessionExpired = false;
				clearUserData(activity);
				// Below API 11, FLAG_ACTIVITY_CLEAR_TASK does not exist, so each tracked activity
				// is finished by hand and the list emptied before LaunchActivity starts.
				if(T2Utils.deviceApiLevel() < 11){
					for(Activity screen:MainBaseActivity.appRunningActivites) {
						screen.finish();
					}
					MainBaseActivity.appRunningActivites.clear();
					Intent intent = new Intent(activity, LaunchActivity.class);
					activity.startActivity(intent);
				}else {
					// NEW_TASK together with CLEAR_TASK drops every activity in the task, leaving
					// LaunchActivity as its only screen.
					Intent landingScreenIntent = new Intent(activity,LaunchActivity.class);
					landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					landingScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.startActivity(landingScreenIntent);
				}
				Log.d("SESSION", "After startactivity handleSessionExpire  : "+MainBaseActivity.isSessionExpired);
			}
		});
		AlertDialog alertDialog = builder.create();
		// Check whether activity is finishing
		if (!activity.isFinishing()) {
			// The activity can begin finishing while the dialog is built, so this checks again
			// before showing it.
			alertDialog.show();
		}
	}
}
