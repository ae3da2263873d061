/*
 * Shows the splash screen, sets up the app folder and GCM registration, and makes sure a server
 * message file is in place before routing to the login or launch screen. The INSTALLATION_KEY flag
 * in APP_INFO preferences defaults to true and marks the first launch. On a first launch, onResume
 * either asks the user to enable a network, registering NetworkStateReceiver to follow
 * connectivity, or starts downloadMessageFile; only that thread clears the flag and runs
 * logotimer, and only when the server version differs from the stored one. On later launches
 * messages refresh in the background when online, the local file and user data load at once, and
 * logotimer fires after 3 seconds.
 */
package com.ralrilio.jalrelor;

import DataHolder.UserData;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.jalrelor.utils.GCMConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    /**
     * Read once in onCreate; it stays true for this instance even after the download thread clears
     * the stored flag.
     */
    Boolean isLaunchedFirstTime;
    /**
     * Static, so the value lasts across instances in the same process; NetworkStateReceiver writes
     * it and onResume reads it.
     */
    private static boolean isNetWorkEnabled = false;
    private Handler mHandler = null;
    Boolean jsonStatus = false;
    /**
     * Created only when the user presses Settings, and unregistered in onDestroy if it was
     * created.
     */
    public NetworkStateReceiver mNetworkStateReceiver = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        T2Utils.initAppFolder();
        SharedPreferences mSharedPreferences = getSharedPreferences(
                "APP_INFO", MODE_PRIVATE);
        isLaunchedFirstTime = mSharedPreferences.getBoolean(
                "INSTALLATION_KEY", true);
        mHandler = new Handler();
        // An empty registration id means the device is not yet registered, so register is called;
        // REGISTRATION_ID is set here only when an id is already stored.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            GCMConstant.REGISTRATION_ID = regId;
        }
        if (isLaunchedFirstTime) {
            // On first launch onCreate only records connectivity; the download starts from
            // onResume, which follows onCreate.
            isNetWorkEnabled = T2Utils.checkNetworkAvailability(this);
        } else {
            if (T2Utils.checkNetworkAvailability(this)) {
                // The download runs on its own thread, so the file loaded on the next line may be
                // the older version until the thread reloads it.
                downloadMessageFile();
            }
            T2Utils.initialiseMessageFile(this);
            UserData.initializeUserData(getApplicationContext());
            // Proceeds to the next screen after 3000 ms.
            mHandler.postDelayed(logotimer, 3000);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending logotimer stops a destroyed splash from starting the next screen.
        mHandler.removeCallbacks(logotimer);
        if (mNetworkStateReceiver != null)
            unregisterReceiver(mNetworkStateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, including coming back from wireless settings: while
        // offline the dialog appears again, and once online a download starts on each resume.
        if (isLaunchedFirstTime && !isNetWorkEnabled) {
            setFocusNetwork();
        } else if (isLaunchedFirstTime) {
            downloadMessageFile();
        }
    }

    private void downloadMessageFile() {
        Thread messageDownloader = new Thread() {
            @Override
            public void run() {
                int versionNo = T2Utils.getMessageFileVersionNo(
                        SplashScreen.this, "currentVersion");
                String MSG_URL = WebAPIs.getMessagesURL(versionNo);
                String response = T2Utils.getJSONResponseString(MSG_URL,
                        null);
                // A failed request combined with a stored version of 0 shows a toast on the UI
                // thread and closes the splash.
                if ((response == null) && (versionNo == 0)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            T2Utils.toast(getApplicationContext(),
                                    "Unable to initialise message File");
                        }
                    });
                    finish();
                } else {
                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // The version key is removed so the object passed to updateMessageFile
                            // holds only the message entries.
                            String str = (String) jsonObj
                                    .remove("currentVersion");
                            int currentVersion = Integer.parseInt(str);
                            // For example, stored 3 and server 4 means the file is rewritten and
                            // reloaded; on a first launch the flag is also cleared and logotimer
                            // runs. When the two versions are equal, this thread does not run
                            // logotimer.
                            if ((versionNo != currentVersion)) {
                                T2Utils.updateMessageFile(SplashScreen.this,
                                        jsonObj, currentVersion);
                                T2Utils.initialiseMessageFile(SplashScreen.this);
                                if (isLaunchedFirstTime) {
                                    SharedPreferences editPreferences = getSharedPreferences(
                                            "APP_INFO",
                                            MODE_PRIVATE);
                                    SharedPreferences.Editor editor = editPreferences
                                            .edit();
                                    editor.putBoolean(
                                            "INSTALLATION_KEY",
                                            false);
                                    // commit writes synchronously, so the flag is stored before
                                    // the next screen starts.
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
        };
        messageDownloader.start();
    }

    /**
     * Starts the login or launch screen when the logo timer expires
     */
    Runnable logotimer = new Runnable() {
        // A non-empty stored user mail leads to LoginActivity, otherwise LaunchActivity; finish
        // keeps the splash out of the back stack.
        public void run() {
            if (UserData.userMail.length() > 0) {
                startActivity(new Intent(SplashScreen.this,
                        LoginActivity.class));
            } else {
                startActivity(new Intent(SplashScreen.this,
                        LaunchActivity.class));
            }
            finish();
        }
    };

    /**
     * set the focus to the Network
     */
    private void setFocusNetwork() {
        // The dialog cannot be cancelled, so the user must choose Settings or Exit.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage("Press Settings to Select Networkm Otherwise Exit");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // open the wireless settings and listen for
                        // connectivity changes
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
                        // Registered at most once; later connectivity broadcasts update
                        // isNetWorkEnabled, and the download itself waits for the next onResume.
                        if (mNetworkStateReceiver == null) {
                            mNetworkStateReceiver = new NetworkStateReceiver();
                            registerReceiver(mNetworkStateReceiver, new IntentFilter(
                                    ConnectivityManager.CONNECTIVITY_ACTION));
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // the current activity
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * An inner class, so it can write the outer flag and call showToast.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        // check Internet connection
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // With EXTRA_NO_CONNECTIVITY absent, the default false makes the change count as
                // connected.
                boolean isConnected = !intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                isNetWorkEnabled = isConnected ? true : false;
                Log.d("NET", "isEnabled :" + isNetWorkEnabled);
                showToast(isNetWorkEnabled);
            } // end of if
        } // end of onReceive
    } // end of class

    private void showToast(boolean isEnabled) {
        if (isEnabled) {
            Toast.makeText(this, "NETWORK ENABLED", 500).show();
        } else
            Toast.makeText(this, "NETWORK DISABLED", 500).show();
    }

} // end of main class
