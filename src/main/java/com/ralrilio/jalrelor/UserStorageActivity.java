/*
 * Shows the user's used and total cloud storage as text and a percentage bar. onCreate binds the
 * views and calls checkUserStorage, which shows a progress dialog and fetches the figures on a
 * worker thread, handing the response and UserStorageHandler to AvailableStorageSpaceHandler. The
 * handler closes the dialog, fills the views from UserData on code 200 and shows a message toast
 * for the error codes it knows.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.UserData;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UserStorageActivity extends Activity   {
	
	ProgressBar mStorageBar = null;
	TextView mAvailableStorage = null;
	TextView mUserStorage = null;
	
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	
	ProgressDialog mProgressDialog = null;
	
	/**
	 * Built with the no-argument constructor while the activity is created, so messages run on the
	 * main thread and may touch views. Codes other than those listed only dismiss the dialog.
	 */
	public Handler UserStorageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {

			case 200:
				// Byte counts become GB by three divisions by 1024: a total of 5368709120 and
				// available 4294967296 give 5.0 GB total, used round(5.0 − 4.0, 2) = 1.0, and
				// progress (int)(100 × 1.0 / 5.0) = 20.
				double userStorage  = UserData.userStorageSpace/1024.0/1024.0/1024.0;
				double usedStorage = round(userStorage - UserData.availableUserSpace/1024.0/1024.0/1024.0,2);
				mAvailableStorage.setText("Used" + ": "+usedStorage+" GB");
				mUserStorage.setText("Total" + ": "+userStorage+ " GB");
				
				mStorageBar.setMax(100);
				
				int temp  = (int) (100 * usedStorage/userStorage) ;
				mStorageBar.setProgress(temp);
				break;

			case 503:
				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A819"));
				break;
			case 401:
				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A821"));
				break;

			case 500:
				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A822"));

				break;
			case 417:
				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage("A820"));
				break;
			}
		};

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_space);
		 mProgressDialog = new ProgressDialog(this);
		mStorageBar = (ProgressBar) findViewById(R.id.userstorage_bar);
		mAvailableStorage = (TextView) findViewById(R.id.availablestorage_space);
		mUserStorage = (TextView) findViewById(R.id.userstorage_space);

		checkUserStorage();
	}

	
	
	/**
	 * The request runs off the UI thread. Parse errors are printed and reported with code 500, and
	 * the handler sends the result message.
	 */
	void checkUserStorage() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		Thread th = new Thread() {
			@Override
			public void run() {
	
				String response = WebAPIs.getUserAvailableStorage(UserStorageActivity.this);
				
				try {
					mStorageSpacehandler = new AvailableStorageSpaceHandler(
							T2Utils.getJSONResponseString(response),UserStorageHandler);
					mStorageSpacehandler.parse();
					
				} catch (Exception e) {
					e.printStackTrace();
					UserStorageHandler.sendEmptyMessage(500);
				}
			}
			
		};
		th.start();
	}

	/**
	 * Scales by 10 to the power places, rounds to a long and scales back: round(1.236, 2) gives
	 * 123.6, then 124, then 1.24. Negative places throw IllegalArgumentException.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    long tmp = Math.round(value * factor);
	    return (double) tmp / factor;
	}
}
