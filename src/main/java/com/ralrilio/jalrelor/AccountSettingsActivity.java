package com.ralrilio.jalrelor;

import DataHolder.UserData;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * The user's account: name, notification settings, passcode change, sign-out and
 * account deletion, plus links to folders, tags, premium, calendar sync and about. Server calls
 * run through AccountHandler, which reports back to onServerResponse.
 */
public class AccountSettingsActivity extends MainBaseActivity implements View.OnClickListener {

	EditText mFirstName = null;
	EditText mLastName = null;
	CompoundButton mEmailSwitch = null;
	CompoundButton mPushSwitch = null;
	ProgressDialog mProgressDialog = null;
	// AccountHandler calls still running; the progress stays until all have answered
	int mPendingCalls = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings);
		mProgressDialog = new ProgressDialog(this);
		mFirstName = (EditText) findViewById(R.id.et_fname);
		mLastName = (EditText) findViewById(R.id.et_lname);
		mEmailSwitch = (CompoundButton) findViewById(R.id.email_switch);
		mPushSwitch = (CompoundButton) findViewById(R.id.push_switch);
		mFirstName.setText(UserData.fName);
		mLastName.setText(UserData.lName);
		mEmailSwitch.setChecked(UserData.emailNotification);
		mPushSwitch.setChecked(UserData.pushNotification);

		int[] clickables = { R.id.btn_Save_Changes, R.id.btn_Change_Passcode, R.id.btn_Delete_Account,
				R.id.btn_Sign_Out, R.id.premium_layout, R.id.folder_layout, R.id.tag_layout,
				R.id.calendar_sync_setting, R.id.aboutus_layout };
		for (int id : clickables)
			findViewById(id).setOnClickListener(this);
		// From API 11 the same actions are in the action bar menu
		if (T2Utils.deviceApiLevel() >= 11)
			findViewById(R.id.buttons_layout).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		onAction(v.getId());
	}

	/**
	 * Runs the action of a button, menu item or row; false for an unknown id.
	 */
	boolean onAction(int id) {
		switch (id) {
		case R.id.btn_Save_Changes:
		case R.id.savechanges:
			saveChanges();
			break;
		case R.id.btn_Change_Passcode:
		case R.id.passcodechange:
			// NewRegistrationTwo changes the passcode and comes back here when done or cancelled
			Intent passcodeIntent = new Intent(this, NewRegistrationTwo.class);
			passcodeIntent.putExtra("SOURCE", "SETTINGS");
			startActivity(passcodeIntent);
			break;
		case R.id.btn_Delete_Account:
		case R.id.deleteaccount:
			showDeleteAccountDialog();
			break;
		case R.id.btn_Sign_Out:
		case R.id.signout:
			execute(new AccountHandler(this, WebAPIs.getLogOutURL(this), "SIGNOFF", null));
			break;
		case R.id.premium_layout:
			startActivity(new Intent(this, GoPremiumActivity.class));
			break;
		case R.id.folder_layout:
			// Display mode manages the folders instead of picking one
			startActivity(new Intent(this, ViewFoldersActivity.class).putExtra("is_display", true));
			break;
		case R.id.tag_layout:
			startActivity(new Intent(this, ViewTagsActivity.class).putExtra("is_display", true));
			break;
		case R.id.calendar_sync_setting:
			// Calendar sync is a premium feature: free users are led to Go premium
			startActivity(new Intent(this, UserData.isUserSubscribed ? NewCalendarSync.class : GoPremiumActivity.class));
			break;
		case R.id.aboutus_layout:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Sends the name and the notification settings, each only when it changed.
	 */
	void saveChanges() {
		String fname = mFirstName.getText().toString().trim();
		String lname = mLastName.getText().toString().trim();
		if (fname.length() == 0 || lname.length() == 0) {
			T2Utils.showDialog(this, T2Utils.getMessage("A112"));
			return;
		}
		if (!fname.equals(UserData.fName) || !lname.equals(UserData.lName)) {
			AccountHandler nameHandler = new AccountHandler(this,
					WebAPIs.escapedLoginURL(WebAPIs.getUpdateUsernameURL(this, fname, lname)), "updatename", null);
			nameHandler.fname = fname;
			nameHandler.lname = lname;
			execute(nameHandler);
		}
		boolean email = mEmailSwitch.isChecked();
		boolean push = mPushSwitch.isChecked();
		if (email != UserData.emailNotification || push != UserData.pushNotification) {
			AccountHandler settingHandler = new AccountHandler(this,
					WebAPIs.getUpdateNotificationSettingsURL(this, email, push), "setting", null);
			settingHandler.emailNotif = email;
			settingHandler.pushNotif = push;
			execute(settingHandler);
		}
	}

	/**
	 * Deletion asks again for the account's mail and passcode.
	 */
	void showDeleteAccountDialog() {
		final View view = getLayoutInflater().inflate(R.layout.account_delete, null);
		new AlertDialog.Builder(this).setView(view)
				.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mail = ((EditText) view.findViewById(R.id.email_field)).getText().toString().trim();
						String passcode = ((EditText) view.findViewById(R.id.password_field)).getText().toString();
						if (mail.equalsIgnoreCase(UserData.userMail) && WebAPIs.getMD5(passcode).equals(UserData.password))
							execute(new AccountHandler(AccountSettingsActivity.this, WebAPIs.getDeleteUserURL(),
									"DELETE_ACCOUNT", null));
						else
							T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A120"));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	void execute(AccountHandler handler) {
		mPendingCalls++;
		mProgressDialog.show();
		handler.execute();
	}

	/**
	 * AccountHandler's answer on the UI thread; status -1 means no network. AccountHandler has
	 * already stored the change, or wiped the user's data after a sign-off or deletion.
	 */
	public void onServerResponse(int status, String api) {
		if (--mPendingCalls == 0)
			mProgressDialog.dismiss();
		if (status == 0) {
			if (api.equals("SIGNOFF") || api.equals("DELETE_ACCOUNT")) {
				Intent intent = new Intent(this, LaunchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		} else if (status == -1) {
			T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A101"));
		} else if (status == 2) {
			if (!isSessionExpired && isAppRunning) {
				isSessionExpired = true;
				UserData.handleSessionExpire(this);
			}
		} else {
			T2Utils.toast(getApplicationContext(), "Not updated successfully");
		}
	}
}
