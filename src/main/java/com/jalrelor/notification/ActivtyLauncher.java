/*
 * Routes a notification Uri to an app screen, reading the login flag itself from the
 * "login_status" preferences. launch splits the path into a category and an optional id. A
 * logged-out user is sent to LoginActivity with the Uri; otherwise the activity named by the
 * category starts with the id and the caller's class name as extras. launch returns false only
 * when the user is logged in and the category is empty or unknown.
 */
package com.jalrelor.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ralrilio.jalrelor.ChecklistDetailsActivity;
import com.ralrilio.jalrelor.DiaryEditActivity;
import com.ralrilio.jalrelor.ExpensesEditActivity;
import com.ralrilio.jalrelor.FilesEditActivity;
import com.ralrilio.jalrelor.LoginActivity;
import com.ralrilio.jalrelor.ManagePartnersActivity;
import com.ralrilio.jalrelor.TaskEditActivity;
import com.ralrilio.jalrelor.VaultEditActivity;

import java.util.List;

public class ActivtyLauncher {

	private Context mContext = null;
	private Uri mUri = null;
	private String mActivityName = null;

	/**
	 * Filled by launch from the Uri path, not by the constructor.
	 */
	private List<String> pathSegments;
	private String mCategory, mCategoryId;

	public ActivtyLauncher(Context c, Uri u) {
		mContext = c;
		mUri = u;

		// Both null checks come before the Activity cast, so a null argument fails with a clear
		// message.
		if (mContext == null) {
			throw new NullPointerException("Context is null");
		}

		if (mUri == null) {
			throw new NullPointerException("Uri is null");
		}

		// The context must be an Activity; its class name becomes the "from" extra.
		ComponentName currentActivity = ((Activity) mContext)
				.getComponentName();
		mActivityName = currentActivity.getClassName();
	}

	public boolean launch() {

		boolean result = false;

		pathSegments = mUri.getPathSegments();

		// A Uri without path segments matches no category; "partner" needs no id.
		mCategory = pathSegments.size() > 0 ? pathSegments.get(0) : "";
		// For a path /file/9 the category is "file" and the id "9"; with one segment, mCategoryId
		// keeps its earlier value, null on a first call.
		if (pathSegments.size() > 1)
			mCategoryId = pathSegments.get(1);

		// The login check comes first, so even an empty or unknown category opens login and
		// returns true.
		if (!getUserLoginStatus()) {
			// client does not have account yet. Collect details from them
			Intent t = new Intent(mContext, LoginActivity.class);
			t.setAction(Intent.ACTION_VIEW);
			t.setData(mUri);
			mContext.startActivity(t);
			result = true;
		}

		else if (mCategory.equals("partner")) {
			// Each match starts exactly one activity and sets result, and falling through every
			// branch leaves result false.
			launchPartnerActivity();
			result = true;

		} else if (mCategory.equals("task")) {
			launchTaskEditActivity();
			result = true;

		} else if (mCategory.equals("vault")) {
			launchVaultEditActivity();
			result = true;

		} else if (mCategory.equals("checklist")) {
			launchChecklistEditActivity();
			result = true;

		} else if (mCategory.equals("file")) {
			launchFileEditActivity();
			result = true;

		} else if (mCategory.equals("expense")) {
			launchExpenseEditActivity();
			result = true;

		} else if (mCategory.equals("diary")) {
			launchDiaryEditActivity();
			result = true;

		}

		return result;
	}

	/**
	 * No extras are sent, not even the caller's name.
	 */
	private void launchPartnerActivity() {

		Intent l = new Intent(mContext, ManagePartnersActivity.class);
		mContext.startActivity(l);
	}

	/**
	 * mCategoryId may be null when the Uri had only one segment; it is passed on as is.
	 */
	private void launchDiaryEditActivity() {

		Intent l = new Intent(mContext, DiaryEditActivity.class);
		l.putExtra("DIARY_TYPE", "EDIT_DIARY");
		l.putExtra("diaryid", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	private void launchExpenseEditActivity() {

		Intent l = new Intent(mContext, ExpensesEditActivity.class);
		l.putExtra("EXPENSES_TYPE", "EDIT_EXPENSES");
		l.putExtra("moneyid", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	private void launchFileEditActivity() {

		Intent l = new Intent(mContext, FilesEditActivity.class);
		l.putExtra("FILE_TYPE", "EDIT_FILE");
		l.putExtra("file_id", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	/**
	 * Unlike the other editors, the checklist screen gets no mode string.
	 */
	private void launchChecklistEditActivity() {

		Intent l = new Intent(mContext, ChecklistDetailsActivity.class);
		l.putExtra("listid", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	private void launchVaultEditActivity() {

		Intent l = new Intent(mContext, VaultEditActivity.class);
		l.putExtra("VAULT_TYPE", "EDIT_VAULT");
		l.putExtra("vaultid", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	private void launchTaskEditActivity() {

		Intent l = new Intent(mContext, TaskEditActivity.class);
		l.putExtra("TASK_TYPE", "EDIT_TASK");
		l.putExtra("task_id", mCategoryId);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; a missing "login" key counts as logged out.
	 */
	private boolean getUserLoginStatus() {
		SharedPreferences prefs = mContext.getSharedPreferences("login_status",
				0);
		boolean status = prefs.getBoolean("login", false);
		return status;
	}

}
