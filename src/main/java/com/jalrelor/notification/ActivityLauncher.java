/*
 * Turns a notification Uri or a list of ids into an app screen. With a Uri, launch reads the first
 * path segment as a category and the second as an item id. A user who is not logged in is sent to
 * LoginActivity with the same Uri; otherwise the matching edit or detail activity starts with the
 * id and the calling activity's class name as extras. With a comma-separated id string, launchTask
 * opens only the task editor for the first id, or login with the ids attached.
 */
package com.jalrelor.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalrelor.utils.Utils;
import com.ralrilio.jalrelor.ChecklistDetailsActivity;
import com.ralrilio.jalrelor.DiaryEditActivity;
import com.ralrilio.jalrelor.ExpensesEditActivity;
import com.ralrilio.jalrelor.FilesEditActivity;
import com.ralrilio.jalrelor.GoPremiumActivity;
import com.ralrilio.jalrelor.LoginActivity;
import com.ralrilio.jalrelor.ManagePartnersActivity;
import com.ralrilio.jalrelor.TaskEditActivity;
import com.ralrilio.jalrelor.VaultEditActivity;

import java.util.List;

public class ActivityLauncher {

	private Context mContext = null;
	private Uri mUri = null;
	private String mActivityName = null;

	/**
	 * Filled by launch, not by the constructor.
	 */
	private List<String> pathSegments;
	/**
	 * These stay unchanged, null on a first call, when the Uri has too few segments.
	 */
	private String mCategory, mCategoryId;
	
	/**
	 * Comma-separated ids from the second constructor; launchTask uses only the first.
	 */
	private String geoFenceIds = null;

	public ActivityLauncher(Context c, Uri u) {
		mContext = c;
		mUri = u;

		// Both checks run before the Activity cast below, so this constructor never completes with
		// a null context or Uri.
		if (mContext == null) {
			throw new NullPointerException("Context is null");
		}

		if (mUri == null) {
			throw new NullPointerException("Uri is null");
		}

		// The context must be an Activity, and its class name is sent as the "from" extra of each
		// launch.
		ComponentName currentActivity =  ((Activity) mContext)
				.getComponentName();
		mActivityName = currentActivity.getClassName();
	}
	
	/**
	 * Skips the null checks and the Activity lookup, leaving mUri and mActivityName null; use
	 * launchTask with this form, since launch reads mUri.
	 */
	public ActivityLauncher(Context c, String ids) {
		mContext = c;
		geoFenceIds = ids;
	}
	
	public boolean launchTask(){
		
		if(!Utils.getUserLoginStatus(mContext)) {
			// client does not have account yet. Collect details from them
			Intent t = new Intent(mContext, LoginActivity.class);
			t.setAction(Intent.ACTION_VIEW);
			// When the user is not logged in, the ids go to LoginActivity under the "ids" extra
			// instead of opening a task.
			t.putExtra("ids", geoFenceIds);
			mContext.startActivity(t);
		}
		else{
			String taskid = null;
			// Only the first id is opened: "12,40,7" gives task_id "12". With no ids, task_id is
			// sent as null.
			if(geoFenceIds != null){
				String[] temp = geoFenceIds.split(",");
				taskid = temp[0];
			}
			
			Intent l = new Intent(mContext, TaskEditActivity.class);
			l.putExtra("TASK_TYPE", "EDIT_TASK");
			l.putExtra("task_id", taskid);
			l.putExtra("from", mActivityName);
			mContext.startActivity(l);
			
		}
		
		// Returns true on both paths, whichever screen was started.
		return true;
	}

	public boolean launch() {

		boolean result = false;

		pathSegments = mUri.getPathSegments();

		// A Uri path /task/42 gives the segments [task, 42], so mCategory is "task" and
		// mCategoryId is "42".
		final int segSize = pathSegments.size();
		if (segSize > 0)
			mCategory = pathSegments.get(0);
		if (segSize > 1)
			mCategoryId = pathSegments.get(1);

		Log.d("APP_TASK", "login : " + Utils.getUserLoginStatus(mContext));
		// Login is checked before the category, so a logged-out user reaches login and result is
		// true even for an unknown category.
		if (!Utils.getUserLoginStatus(mContext)) {
			// client does not have account yet. Collect details from them
			Intent t = new Intent(mContext, LoginActivity.class);
			t.setAction(Intent.ACTION_VIEW);
			t.setData(mUri);
			mContext.startActivity(t);
			result = true;
		} else {
			// A null or unrecognised category starts nothing and leaves result false.
			if (mCategory != null) {
				if (mCategory.equals("partner")) {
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
				
			}
		}
		return result;
	}

	/**
	 * No id is needed here; only the caller's class name is sent.
	 */
	private void launchPartnerActivity() {

		Intent l = new Intent(mContext, ManagePartnersActivity.class);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}
	
	private void launchGoPremiumActivity() {

		Intent l = new Intent(mContext, GoPremiumActivity.class);
		l.putExtra("from", mActivityName);
		mContext.startActivity(l);
	}

	/**
	 * Each edit launcher sends a fixed mode string, the Uri id under its own key, and the caller's
	 * name. The id is null when the Uri had only one segment.
	 */
	private void launchDiaryEditActivity() {

		Intent l = new Intent(mContext, DiaryEditActivity.class);
		l.putExtra("DIARY_TYPE", "EDIT_DIARY");
		l.putExtra("from", mActivityName);
		l.putExtra("diaryid", mCategoryId);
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
	 * The checklist screen gets no mode string, only listid and from.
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

	

}
