/*
 * Synchronizes the app's invitations, tasks, vault, lists, files, expenses, diary and attachments
 * between the local database and the server. A single shared instance keeps a queue of category
 * keys; startInitialSync posts a runnable that starts a low-priority SyncThread to drain the queue
 * in order, while refresh runs one key on a maximum-priority RefreshThread. Each key maps to a
 * synchronized method: downloads fetch changes since the last stored stamp and pass the JSON to a
 * per-category handler, and uploads gather changed and deletion-marked records, post them, and
 * pass the response to SyncHandler. onDownloadSuccess and onUploadSuccess write results to local
 * tables, broadcast ACTION_NOTIFY with the key, and add the key to a shared completion set. When
 * that set reaches TOTAL_COUNT, or a 40-second timer fires, the context is told through
 * SyncInterface.syncCallBack whether the initial sync finished.
 */
package IxveDor;

import DataHandler.DiaryHandler;
import DataHandler.FileHandler;
import DataHandler.InvitationHandler;
import DataHandler.ListHandler;
import DataHandler.MoneyHandler;
import DataHandler.SyncHandler;
import DataHandler.TaskHandler;
import DataHandler.VaultHandler;

import DataHolder.DiscussionNode;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ralrilio.listeners.SyncInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONException;

/**
 * The category methods are synchronized on this instance, so the sync and refresh threads never
 * run two category operations at the same time.
 */
public class SyncManager {

	/**
	 * Replaced by each startInitialSync. Its simple class name decides whether callbacks are sent,
	 * and it is cast to SyncInterface to send them.
	 */
	private Context mContext;
	private SyncThread mSyncThread;
	private RefreshThread mRefreshThread;
	/**
	 * Read at the top of each SyncThread pass, so a key already being processed finishes before
	 * the loop stops. Set by Cancel, and cleared again by startInitialSync and when the queue runs
	 * out.
	 */
	private boolean cancel = false;
	/**
	 * FIFO of category keys in the order initializeQueue sets. Only SyncThread consumes it, and it
	 * is rebuilt on every startInitialSync so each run starts from the full list.
	 */
	private Queue<String> mSyncQueue;
	/**
	 * Last key taken from the queue by SyncThread. It starts as an empty string, so the dispatch
	 * chain matches nothing before the first remove.
	 */
	private String mCurrentKey = "";
	/**
	 * Notify for change in task content
	 */
	public static final String KEY_TASK_UPLOAD = "task_upload";
	public static final String KEY_TASK_DOWNLOAD = "task_download";

	public static final String KEY_TASK_UPLOAD_FAILURE = "task_upload_failure";
	/**
	 * Notify for change in diary content
	 */
	public static final String KEY_DIARY_UPLOAD = "diary_upload";
	public static final String KEY_DIARY_DOWNLOAD ="diary_download";
	/**
	 * Notify for change in vault content
	 */
	public static final String KEY_VAULT_UPLOAD = "vault_upload";
	public static final String KEY_VAULT_DOWNLOAD = "vault_download";
	/**
	 * Notify for failed vault content
	 */
	public static final String KEY_VAULT_UPLOAD_FAILURE = "vault_upload_failure";
	/**
	 * Notify for change in file content
	 */
	public static final String KEY_FILE_UPLOAD = "file_upload";
	public static final String KEY_FILE_DOWNLOAD = "file_download";
	/**
	 * Notify for change in money content
	 */
	public static final String KEY_EXPENSE_UPLOAD = "expense_upload";
	public static final String KEY_EXPENSE_DOWNLOAD = "expense_download";
	/**
	 * Notify for change in list content
	 */
	public static final String KEY_LIST_UPLOAD = "list_upload";
	public static final String KEY_LIST_DOWNLOAD = "list_download";
	/**
	 * Notify for upload discussions
	 */
	public static final String KEY_DISCUSSION_UPLOAD = "discussion_upload";
	public static final String KEY_INVITATIONS_DOWNLOAD = "invitations_download";

	/**
	 * Upload attachments
	 */

	public static final String KEY_UPLOAD_ATTACHMENTS = "attachments_upload";

	private static SyncManager mSyncManager;
	/**
	 * Extra name for the broadcasts. Its value is the category key on success, key plus " FAILED"
	 * after an upload failure, or KEY_VAULT_UPLOAD_FAILURE.
	 */
	public static final String SYNC_SUCCESS = "sync_success";
	/**
	 * True while SyncThread drains the queue, and cleared by Cancel or an empty queue. Download
	 * methods parse a response only while this or isRefreshing is true.
	 */
	private boolean isSyncing = false;
	/**
	 * Guards RefreshThread against running while another refresh is active. It is cleared by
	 * refresh before a new thread starts, by stopRefreshing, by an empty key, and by
	 * onDownloadSuccess on a priority-10 thread.
	 */
	private boolean isRefreshing = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this manager, and
	 * startSyncer is posted there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by the sync, refresh and timer threads, hence the synchronized wrapper. Because it is
	 * a set, a key recorded twice in one run still counts once toward TOTAL_COUNT.
	 */
	static Set<String> syncCompletionCategories = Collections
			.synchronizedSet(new TreeSet<String>());
	/**
	 * True from startInitialSync until the completion set reaches TOTAL_COUNT or the timer fires.
	 * While it is false, the timer reports success.
	 */
	static boolean isSyncStarted = false;
	/**
	 * Action set on the success broadcasts from onDownloadSuccess and onUploadSuccess.
	 */
	public static final String ACTION_NOTIFY = "com.ralrilio.jalrelor.action.NOTIFY";
	private T2DBAdapter dbAdapter;
	// Number of completed categories after which the initial sync counts as finished
	int TOTAL_COUNT = 13;
	/**
	 * At most one pending timeout, because startTimer cancels the previous timer first.
	 */
	Timer mTimer = null;

	/**
	 * The first call creates the instance with the given context. Later calls return that instance
	 * and ignore the argument until stopSync clears it.
	 */
	public static SyncManager getInstance(Context context) {
		if (mSyncManager == null) {
			mSyncManager = new SyncManager(context);

		}

		return mSyncManager;
	}

	/**
	 * Fetches the shared T2DBAdapter and builds the initial queue, so a sync can start right away.
	 */
	private SyncManager(Context context) {
		mContext = context;
		dbAdapter = T2DBAdapter.getInstance();
		initializeQueue();
	}

	/**
	 * Builds a fresh list of 14 keys: invitations first, then upload before download for each
	 * category, and attachments last. Local edits for a category are therefore sent before that
	 * category's server changes are pulled.
	 */
	private void initializeQueue() {
		mSyncQueue = new LinkedList<String>();
		mSyncQueue.add(KEY_INVITATIONS_DOWNLOAD);
		mSyncQueue.add(KEY_TASK_UPLOAD);
		mSyncQueue.add(KEY_TASK_DOWNLOAD);
		mSyncQueue.add(KEY_VAULT_UPLOAD);
		mSyncQueue.add(KEY_VAULT_DOWNLOAD);
		mSyncQueue.add(KEY_LIST_UPLOAD);
		mSyncQueue.add(KEY_LIST_DOWNLOAD);
		mSyncQueue.add(KEY_FILE_UPLOAD);
		mSyncQueue.add(KEY_FILE_DOWNLOAD);
		mSyncQueue.add(KEY_EXPENSE_UPLOAD);
		mSyncQueue.add(KEY_EXPENSE_DOWNLOAD);
		mSyncQueue.add(KEY_DIARY_UPLOAD);
		mSyncQueue.add(KEY_DIARY_DOWNLOAD);
		mSyncQueue.add(KEY_UPLOAD_ATTACHMENTS);

	}

	/**
	 * Cancels any sync, stops refreshing, and drops the singleton, so the next getInstance builds
	 * a new manager. Threads still running keep their reference to this instance.
	 */
	public void stopSync() {

		if (isRunning()) {
			Cancel();
		}
		if (isRefreshing()) {
			stopRefreshing();
		}
		mSyncManager = null;

	}

	/**
	 * SyncThread exits after its current key. Clearing isSyncing also makes an in-flight download
	 * skip parsing, unless a refresh is active.
	 */
	public void Cancel() {
		cancel = true;
		isSyncing = false;
	}

	public boolean isRunning() {

		return isSyncing;
	}

	/**
	 * Each pass removes one key and runs its method on this thread, so categories are processed
	 * one after another in queue order.
	 */
	public class SyncThread extends Thread {
		@Override
		public void run() {
			while (!cancel) {
				if (!isSyncing) {
					isSyncing = true;
				}
				// When the queue is exhausted, both flags are reset so that isRunning reports idle
				// and a later startInitialSync starts clean.
				if (mSyncQueue.isEmpty()) {
					isSyncing = false;
					cancel = false;
					break;
				}

				try {

					mCurrentKey = mSyncQueue.remove();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keys that match no branch do nothing. KEY_DISCUSSION_UPLOAD is never queued, so
				// discussions are uploaded only through refresh.
				if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_INVITATIONS_DOWNLOAD)) {
					downloadInvitaions();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_TASK_DOWNLOAD)) {
					downloadTasks();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_TASK_UPLOAD)) {
					uploadTasks();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_DIARY_DOWNLOAD)) {
					downloadDiary();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_DIARY_UPLOAD)) {
					uploadDiary();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_VAULT_UPLOAD)) {
					uploadVault();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_VAULT_DOWNLOAD)) {
					downloadVault();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_FILE_UPLOAD)) {
					uploadFiles();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_FILE_DOWNLOAD)) {
					downloadFiles();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_EXPENSE_DOWNLOAD)) {
					downloadMoney();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_EXPENSE_UPLOAD)) {
					uploadMoney();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_LIST_DOWNLOAD)) {
					downloadList();
				} else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_LIST_UPLOAD)) {
					uploadList();
				}

				else if (mCurrentKey != null
						&& mCurrentKey.equals(KEY_UPLOAD_ATTACHMENTS)) {
					uploadAttachments();
				}

			}

		}
	}

	/**
	 * Runs a single key once, without a queue. Invitation download and attachment upload have no
	 * branch here.
	 */
	public class RefreshThread extends Thread {

		String mKey;

		public RefreshThread(String key) {
			mKey = key;
		}

		@Override
		public void run() {
			// If a refresh is already marked active, this thread returns without doing any work.
			if (!isRefreshing) {
				isRefreshing = true;

			} else {
				return;
			}
			// An empty key only clears the flag. That gives callers a way to end a refresh state
			// without calling the server.
			if (mKey != null && mKey.length() == 0) {
				isRefreshing = false;
			} else if (mKey.equals(KEY_DISCUSSION_UPLOAD)) {
				uploadDiscussions();
			}

			else if (mKey.equals(KEY_TASK_DOWNLOAD)) {
				downloadTasks();
			} else if (mKey.equals(KEY_TASK_UPLOAD)) {
				uploadTasks();
			}

			else if (mKey.equals(KEY_DIARY_UPLOAD)) {
				uploadDiary();
			} else if (mKey.equals(KEY_DIARY_DOWNLOAD)) {
				downloadDiary();
			}

			else if (mKey.equals(KEY_VAULT_UPLOAD)) {
				uploadVault();
			} else if (mKey.equals(KEY_VAULT_DOWNLOAD)) {
				downloadVault();
			}

			else if (mKey.equals(KEY_FILE_DOWNLOAD)) {
				downloadFiles();
			} else if (mKey.equals(KEY_FILE_UPLOAD)) {
				uploadFiles();
			}

			else if (mKey.equals(KEY_LIST_DOWNLOAD)) {
				downloadList();
			} else if (mKey.equals(KEY_LIST_UPLOAD)) {
				uploadList();
			}

			else if (mKey.equals(KEY_EXPENSE_UPLOAD)) {
				uploadMoney();
			} else if (mKey.equals(KEY_EXPENSE_DOWNLOAD)) {
				downloadMoney();
			}

		}

	}

	/**
	 * Saves the server stamp first, so the next download for this key asks only for newer changes.
	 * The matching branch then writes buffered updates from T2Vectors to local tables, applies
	 * deletions, and clears both buffers so the next run starts empty.
	 */
	public void onDownloadSuccess(String key, long lastServerStamp) {
		T2Utils.setLastDownloadedTime(mContext, UserData.userid, key,
				lastServerStamp);

		if (key.equals(KEY_INVITATIONS_DOWNLOAD))

		{
			syncCompletionCategories.add(KEY_INVITATIONS_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF INVITATIONS"
					+ syncCompletionCategories.size());

			// insertPartner is called only when invitations were buffered. The buffer is cleared
			// in either case.
			if (T2Vectors.invitations.size() > 0) {
				dbAdapter.insertPartner(T2Vectors.invitations);
			}

			T2Vectors.invitations.clear();
		}

		else if (key.equals(KEY_TASK_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_TASK_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF TASK DOWNLOAD"
					+ syncCompletionCategories.size());

			if (T2Vectors.mtaskData.size() > 0)

			{

				// Save the records in local db
				T2TaskHolder.insertTasks(T2Vectors.mtaskData, true);

			}
			if (T2Vectors.taskDeletedtedVector.size() > 0) {
				T2TaskHolder.DeleteTasks(T2Vectors.taskDeletedtedVector);
			}
			T2Vectors.mtaskData.clear();
			T2Vectors.taskDeletedtedVector.clear();
		}

		else if (key.equals(KEY_DIARY_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_DIARY_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF DIARY DOWNLOAD"
					+ syncCompletionCategories.size());

			if (T2Vectors.updatedDiary.size() > 0)

			{

				// Save the records in local db
				T2DiaryHolder.insertDiary(T2Vectors.updatedDiary, true);

			}

			if (T2Vectors.deletedDiary.size() > 0) {
				T2DiaryHolder.DeleteDiary(T2Vectors.deletedDiary);
			}
			T2Vectors.updatedDiary.clear();
			T2Vectors.deletedDiary.clear();

		}

		else if (key.equals(KEY_VAULT_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_VAULT_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF VAULT DOWNLOAD"
					+ syncCompletionCategories.size());

			if (T2Vectors.mVaultObjects.size() > 0)

			{

				// Save the records in local db
				T2VaultHolder.insertVaults(T2Vectors.mVaultObjects, true);

			}

			if (T2Vectors.vaultDeletedVector.size() > 0) {
				T2VaultHolder.deleteVaults(T2Vectors.vaultDeletedVector);
			}
			T2Vectors.mVaultObjects.clear();
			T2Vectors.vaultDeletedVector.clear();

		}

		else if (key.equals(KEY_FILE_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_FILE_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF FILE DOWNLOAD"
					+ syncCompletionCategories.size());

			if (T2Vectors.updatedFiles.size() > 0)

			{

				// Save the records in local db
				T2FileHolder.insertFile(T2Vectors.updatedFiles, true);

			}

			if (T2Vectors.deletedFiles.size() > 0) {
				T2FileHolder.DeleteFile(T2Vectors.deletedFiles);
			}

			T2Vectors.updatedFiles.clear();
			T2Vectors.deletedFiles.clear();

		}

		else if (key.equals(KEY_EXPENSE_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_EXPENSE_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF EXPENSES DOWNLOAD"
					+ syncCompletionCategories.size());

			if (T2Vectors.updatedMoney.size() > 0)

			{

				// Save the records in local db
				T2MoneyHolder.insertMoney(T2Vectors.updatedMoney, true);

			}

			if (T2Vectors.deletedMoney.size() > 0) {
				T2MoneyHolder.DeleteMoney(T2Vectors.deletedMoney);
			}

			T2Vectors.updatedMoney.clear();
			T2Vectors.deletedMoney.clear();

		}

		else if (key.equals(KEY_LIST_DOWNLOAD)) {
			syncCompletionCategories.add(KEY_LIST_DOWNLOAD);
			Log.d("LOGIC TEST", "DOWNLOAD SUCCESS OF LIST DOWNLOAD"
					+ syncCompletionCategories.size());
			// Both calls run when either vector has entries, so one of them may receive an empty
			// vector.
			if (T2Vectors.updatedList.size() > 0
					|| T2Vectors.deletedList.size() > 0)

			{

				// Save the records in local db
				T2ListHolder.insertList(T2Vectors.updatedList, true);
				T2ListHolder.deleteLists(T2Vectors.deletedList);
			}

			T2Vectors.updatedList.clear();
			T2Vectors.deletedList.clear();

		}

		// The broadcast goes out for every key, including keys with no branch above.
		Intent broadcaster = new Intent();
		broadcaster.setAction(ACTION_NOTIFY);
		broadcaster.putExtra(SYNC_SUCCESS, key);
		mContext.sendBroadcast(broadcaster);

		// Priority 10 is Thread.MAX_PRIORITY, which refresh gives to RefreshThread, while
		// SyncThread runs at MIN_PRIORITY. Only a call on such a thread therefore ends the refresh
		// state.
		if (Thread.currentThread().getPriority() == 10) {
			isRefreshing = false;
		}

		// May complete the initial sync if this key brought the set to TOTAL_COUNT.
		invokeCallBack();

	}

	/**
	 * Marks the uploaded rows in the matching holder table. Discussion uploads update their table
	 * but are not recorded in the completion set.
	 */
	public void onUploadSuccess(String key) {

		if (key.equals(KEY_DISCUSSION_UPLOAD)) {
			dbAdapter.updateDiscussionTable();

		}

		else if (key.equals(KEY_TASK_UPLOAD)) {
			syncCompletionCategories.add(KEY_TASK_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF TASK"
					+ syncCompletionCategories.size());
			T2TaskHolder.updateTaskTable();
		}

		else if (key.equals(KEY_DIARY_UPLOAD)) {
			syncCompletionCategories.add(KEY_DIARY_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF DIARY"
					+ syncCompletionCategories.size());
			T2DiaryHolder.updateDiaryTable();
		}

		else if (key.equals(KEY_VAULT_UPLOAD)) {
			syncCompletionCategories.add(KEY_VAULT_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF VAULT"
					+ syncCompletionCategories.size());
			T2VaultHolder.updateVaultTable();
		}

		else if (key.equals(KEY_FILE_UPLOAD)) {
			syncCompletionCategories.add(KEY_FILE_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF FILE"
					+ syncCompletionCategories.size());
			T2FileHolder.updateFileTable();
		}

		else if (key.equals(KEY_EXPENSE_UPLOAD)) {
			syncCompletionCategories.add(KEY_EXPENSE_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF EXPENSE"
					+ syncCompletionCategories.size());
			T2MoneyHolder.updateMoneyTable();
		}

		else if (key.equals(KEY_LIST_UPLOAD)) {
			syncCompletionCategories.add(KEY_LIST_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF LIST"
					+ syncCompletionCategories.size());
			T2ListHolder.updateListTable();
		}

		Intent broadcaster = new Intent();
		broadcaster.setAction(ACTION_NOTIFY);
		broadcaster.putExtra(SYNC_SUCCESS, key);
		mContext.sendBroadcast(broadcaster);

		invokeCallBack();
	}

	/**
	 * Unlike the success broadcasts, this intent has no action, and its extra is the key with "
	 * FAILED" appended, e.g. "task_upload FAILED". The completion set is left unchanged, so the
	 * count stays short until the timer fires.
	 */
	public void onUploadFailure(String key) {
		Intent broadcaster = new Intent();
		broadcaster.putExtra(SYNC_SUCCESS, key + " FAILED");
		mContext.sendBroadcast(broadcaster);

	}

	/**
	 * Sends the fixed KEY_VAULT_UPLOAD_FAILURE value as the extra, also with no action set.
	 */
	public void onUploadFailureVault(String key) {
		Intent broadcaster = new Intent();
		broadcaster.putExtra(SYNC_SUCCESS, KEY_VAULT_UPLOAD_FAILURE);
		mContext.sendBroadcast(broadcaster);

	}

	/**
	 * Schedules one check 40000 ms later. It reports to the context and then resets the completion
	 * state whether or not the sync finished.
	 */
	void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Only these five activity classes, matched by simple name, receive the callback,
				// and each is cast to SyncInterface.
				if (mContext.getClass().getSimpleName()
						.equals("LoginActivity")
						|| mContext.getClass().getSimpleName()
								.equals("NewSplashScreen")
						|| mContext.getClass().getSimpleName()
								.equals("HomeActivity")
						|| mContext.getClass().getSimpleName()
								.equals("ViewFoldersActivity")
						|| mContext.getClass().getSimpleName()
								.equals("ViewTagsActivity")) {
					SyncInterface syncActivity = (SyncInterface) mContext;

					// Examples: isSyncStarted false gives true; started with 13 keys recorded
					// gives true; started with 10 keys recorded gives false.
					syncActivity.syncCallBack(!isSyncStarted
							|| (syncCompletionCategories.size() == TOTAL_COUNT && isSyncStarted));
				}

				// Resetting here means keys recorded after the timeout start a new count instead
				// of completing this one.
				isSyncStarted = false;
				syncCompletionCategories.clear();
			}
		}, 40000);
	}

	/**
	 * Cancelling discards the pending task. mTimer stays non-null, so calling this again is
	 * harmless.
	 */
	void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * The set is cleared and isSyncStarted is set before the timer starts, so the timer judges
	 * only this run. The queue is rebuilt before the thread starts. removeCallbacks drops a post
	 * that has not run yet, so repeated calls leave one pending startSyncer.
	 */
	public void startInitialSync(Context context) {
		mContext = context;
		syncCompletionCategories.clear();
		isSyncStarted = true;
		startTimer();
		initializeQueue();

		cancel = false;
		isSyncing = true;
		mHandler.removeCallbacks(startSyncer);
		mHandler.post(startSyncer);
	}

	/**
	 * Reached only through refresh. It does nothing when the database is closed or no discussions
	 * changed, and a null response skips parsing.
	 */
	private synchronized void uploadDiscussions() {
		if (dbAdapter.isOpen()) {
			Vector<DiscussionNode> updatedVector = dbAdapter
					.getUpdatedDiscussions();
			if (updatedVector.size() > 0) {
				// webserver call
				String urlStr = WebAPIs.getUploadDiscussionssURL();
				urlStr = WebAPIs.escapedLoginURL(urlStr);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getDiscussionData(updatedVector));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_DISCUSSION_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs the InvitationHandler only while a sync or refresh is active. Exceptions are printed
	 * and do not stop the sync loop.
	 */
	private synchronized void downloadInvitaions() {

		InvitationHandler invHandler = new InvitationHandler(
				WebAPIs.getDownloadInvitationsURL(), "DOWNLOAD_PARTNER",
				mContext, null);
		try {
			if (isRefreshing || isSyncing) {
				invHandler.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the pattern every download follows. The since-stamp comes from the value
	 * onDownloadSuccess stored, a null response is skipped, and nothing is recorded in the
	 * completion set here, so a skipped or failed download does not count.
	 */
	private synchronized void downloadTasks() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_TASK_DOWNLOAD);
		String urlStr = WebAPIs.getDownodTaskURL(String.valueOf(time));
		Log.d("LOGIC TEST ONE", "DOWNLOAD TASK URL : " + urlStr);
		String response = T2Utils.getJSONResponseString(urlStr, null);
		if (response != null) {
			TaskHandler mTaskHandler = new TaskHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mTaskHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * This is the pattern every upload follows. Changed and deletion-marked records are read from
	 * the local table; if both are empty, the category is counted as done without any network
	 * call.
	 */
	private synchronized void uploadTasks() {

		Vector<T2TaskHolder> updatedTasks = null;
		if (dbAdapter.isOpen()) {
			try {
				updatedTasks = T2TaskHolder.getUpdatedTasks();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Vector<String> tasksMarkedAsDeleted = T2TaskHolder
					.getMarkedAsDeletedTasks();
			// Example: 0 changed and 0 deleted records the key at once; 2 changed and 0 deleted
			// posts both records to the server.
			if (updatedTasks.size() <= 0 && tasksMarkedAsDeleted.size() <= 0) {

				syncCompletionCategories.add(KEY_TASK_UPLOAD);
				Log.d("LOGIC TEST", "UPLOAD SUCCESS OF TASKS"
						+ syncCompletionCategories.size());
				invokeCallBack();

				return;
			} else {
				// The deletion list goes to both the URL builder and the request body.
				String urlStr = WebAPIs.getSynkTaskURL(updatedTasks,
						tasksMarkedAsDeleted);
				urlStr = WebAPIs.escapedLoginURL(urlStr);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getTaskData(updatedTasks, tasksMarkedAsDeleted));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_TASK_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Same flow as downloadTasks, using the diary stamp and DiaryHandler.
	 */
	private synchronized void downloadDiary() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_DIARY_DOWNLOAD);
		String urlStr = WebAPIs.getDownloadDiaryURL(String.valueOf(time));
		Log.d("LOGIC TEST ONE", "DOWNLOAD DIARY URL : " + urlStr);
		String response = T2Utils.getJSONResponseString(urlStr, null);
		if (response != null) {
			DiaryHandler mDiaryHandler = new DiaryHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mDiaryHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The diary URL carries no record data; changed and deleted diaries travel only in the body.
	 */
	private synchronized void uploadDiary() {
		if (dbAdapter.isOpen()) {
			Vector<T2DiaryHolder> updatedDiaries = T2DiaryHolder
					.getUpdatedDiary();
			Vector<String> markAsDeleted = T2DiaryHolder
					.getMarkedAsDeletedDiary();
			if (updatedDiaries.size() <= 0 && markAsDeleted.size() <= 0) {
				syncCompletionCategories.add(KEY_DIARY_UPLOAD);
				Log.d("LOGIC TEST", "UPLOAD SUCCESS OF DIARY"
						+ syncCompletionCategories.size());
				invokeCallBack();
				return;

			}

			else {
				// Non-empty path: the response is parsed by SyncHandler under KEY_DIARY_UPLOAD.
				String urlStr = WebAPIs.getSynkDiaryURL();
				urlStr = WebAPIs.escapedLoginURL(urlStr);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getDiaryData(updatedDiaries, markAsDeleted));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_DIARY_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Same flow as uploadTasks for vault entries. Both vectors are passed to the URL builder and
	 * to the body.
	 */
	private synchronized void uploadVault() {
		Vector<T2VaultHolder> tVaultHolderVec = null;
		if (dbAdapter.isOpen()) {
			try {
				tVaultHolderVec = T2VaultHolder.getUpdatedVault();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			Vector<String> vaultsMarkedAsDeleted = T2VaultHolder
					.getMarkedAsDeletedVault();
			if (tVaultHolderVec.size() <= 0
					&& vaultsMarkedAsDeleted.size() <= 0) {

				syncCompletionCategories.add(KEY_VAULT_UPLOAD);
				Log.d("LOGIC TEST", "UPLOAD SUCCESS OF VAULT"
						+ syncCompletionCategories.size());
				invokeCallBack();

				return;
			} else {
				String urlStr = WebAPIs.getSynkVaultURL(tVaultHolderVec,
						vaultsMarkedAsDeleted);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getVaultData(tVaultHolderVec,
								vaultsMarkedAsDeleted));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_VAULT_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Same flow as downloadTasks, using the vault stamp and VaultHandler.
	 */
	private synchronized void downloadVault() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_VAULT_DOWNLOAD);
		String urlStr = WebAPIs.getDownloadVaultURL(String.valueOf(time));
		Log.d("LOGIC TEST ONE", "DOWNLOAD VAULT URL : " + urlStr);
		String response = T2Utils.getJSONResponseString(urlStr, null);
		if (response != null) {
			VaultHandler mVaultHandler = new VaultHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mVaultHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Same flow as downloadTasks, using the file stamp and FileHandler.
	 */
	private synchronized void downloadFiles() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_FILE_DOWNLOAD);
		String urlStr = WebAPIs.getDownloadFileURL(String.valueOf(time));
		Log.d("LOGIC TEST ONE", "DOWNLOAD FILES URL : " + urlStr);
		String response = T2Utils.getJSONResponseString(urlStr, null);
		if (response != null) {
			FileHandler mFileHandler = new FileHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mFileHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Deletion-marked files are read before changed files. Only the deletions go into the URL, and
	 * both go into the body.
	 */
	private synchronized void uploadFiles() {
		Vector<T2FileHolder> tFileHolderVec = null;
		if (dbAdapter.isOpen()) {

			Vector<String> filesMarkedAsDeleted = T2FileHolder
					.getMarkedAsDeletedFile();
			try {
				tFileHolderVec = T2FileHolder.getUpdatedFiles();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (tFileHolderVec.size() <= 0 && filesMarkedAsDeleted.size() <= 0) {

				syncCompletionCategories.add(KEY_FILE_UPLOAD);
				Log.d("LOGIC TEST", "UPLOAD SUCCESS OF FILE"
						+ syncCompletionCategories.size());
				invokeCallBack();

				return;
			} else {
				String urlStr = WebAPIs.getSynkFileURL(filesMarkedAsDeleted);
				urlStr = WebAPIs.escapedLoginURL(urlStr);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getFileData(tFileHolderVec,
								filesMarkedAsDeleted));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_FILE_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Uses the one-argument getJSONResponseString. Otherwise it matches the other downloads, with
	 * MoneyHandler parsing under the same active-sync condition.
	 */
	private synchronized void downloadMoney() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_EXPENSE_DOWNLOAD);
		String urlStr = WebAPIs.getDownloadMoneyURL(String.valueOf(time));
		Log.d("LOGIC TEST ONE", "DOWNLOAD MONEY URL : " + urlStr);
		String response = T2Utils.getJSONResponseString(urlStr);
		if (response != null) {
			MoneyHandler mMoneyHandler = new MoneyHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mMoneyHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Same flow as uploadDiary for expense records, counted under KEY_EXPENSE_UPLOAD when there is
	 * nothing to send.
	 */
	private synchronized void uploadMoney() {
		if (dbAdapter.isOpen()) {
			Vector<T2MoneyHolder> updatedMoneyHolder = T2MoneyHolder
					.getUpdatedMoney();
			Vector<String> markAsDeleted = T2MoneyHolder
					.getMarkedAsDeletedMoney();
			if (updatedMoneyHolder.size() <= 0 && markAsDeleted.size() <= 0) {
				syncCompletionCategories.add(KEY_EXPENSE_UPLOAD);
				Log.d("LOGIC TEST", "UPLOAD SUCCESS OF EXPENSES"
						+ syncCompletionCategories.size());
				invokeCallBack();
				return;

			}

			else {
				String urlStr = WebAPIs.getSynkMoneyURL();
				urlStr = WebAPIs.escapedLoginURL(urlStr);
				String response = T2Utils.getJSONResponseString(urlStr,
						WebAPIs.getMoneyData(updatedMoneyHolder, markAsDeleted));
				if (response != null) {
					SyncHandler mSyncHandler = null;
					mSyncHandler = new SyncHandler(mContext, response,
							KEY_EXPENSE_UPLOAD);
					try {
						mSyncHandler.parse();
					}

					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Unlike the other uploads, this reads list changes without first checking dbAdapter.isOpen.
	 */
	private synchronized void uploadList() {

		Vector<T2ListHolder> updatedLists = null;

		try {
			updatedLists = T2ListHolder.getUpdatedList();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Vector<String> markAsDeleted = T2ListHolder.getMarkedAsDeletedList();
		if (updatedLists.size() <= 0 && markAsDeleted.size() <= 0) {
			syncCompletionCategories.add(KEY_LIST_UPLOAD);
			Log.d("LOGIC TEST", "UPLOAD SUCCESS OF LIST"
					+ syncCompletionCategories.size());
			invokeCallBack();
			return;

		}

		else {
			String urlStr = WebAPIs.getSynkListURL();
			urlStr = WebAPIs.escapedLoginURL(urlStr);
			String response = T2Utils.getJSONResponseString(urlStr,
					WebAPIs.getListData(updatedLists, markAsDeleted));
			if (response != null) {
				SyncHandler mSyncHandler = null;
				mSyncHandler = new SyncHandler(mContext, response,
						KEY_LIST_UPLOAD);
				try {
					mSyncHandler.parse();
				}

				catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Same flow as downloadMoney, using the list stamp and ListHandler.
	 */
	private synchronized void downloadList() {

		long time = T2Utils.getLastDownloadedTime(mContext, UserData.userid,
				KEY_LIST_DOWNLOAD);
		String urlStr = WebAPIs.getDownloadListURL(String.valueOf(time));
		String response = T2Utils.getJSONResponseString(urlStr);
		if (response != null) {

			ListHandler mListHandler = new ListHandler(mContext, response);
			try {
				if (isRefreshing || isSyncing) {
					mListHandler.parse();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs on mHandler's thread and starts a new SyncThread at MIN_PRIORITY. That low priority
	 * keeps it from matching the priority-10 check in onDownloadSuccess.
	 */
	private Runnable startSyncer = new Runnable() {
		@Override
		public void run() {
			mSyncThread = new SyncThread();
			mSyncThread.setPriority(Thread.MIN_PRIORITY);
			mSyncThread.start();

		}
	};

	/**
	 * Only clears the flag. A running RefreshThread continues, but its downloads skip parsing
	 * unless a sync is active.
	 */
	public void stopRefreshing() {
		isRefreshing = false;

	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Clears the flag so the new thread's guard passes. Dropping the old reference does not stop a
	 * thread that is already running.
	 */
	public void refresh(String key) {

		if (mRefreshThread != null) {
			mRefreshThread = null;
		}
		isRefreshing = false;

		mRefreshThread = new RefreshThread(key);
		mRefreshThread.setPriority(Thread.MAX_PRIORITY);
		mRefreshThread.start();

	}

	/**
	 * Fires only when the set size equals TOTAL_COUNT. It then clears the set and isSyncStarted,
	 * so the callback goes out once per completed run and a later timer check reports true.
	 */
	void invokeCallBack() {
		Log.d("LOGIC TEST", "COUNT IS " + syncCompletionCategories.size());
		if (syncCompletionCategories.size() == TOTAL_COUNT) {
			isSyncStarted = false;
			syncCompletionCategories.clear();
			if(mContext.getClass().getSimpleName().equals("LoginActivity")
					|| mContext.getClass().getSimpleName().equals("NewSplashScreen")
					|| mContext.getClass().getSimpleName().equals("HomeActivity")
					|| mContext.getClass().getSimpleName().equals("ViewFoldersActivity")
					|| mContext.getClass().getSimpleName().equals("ViewTagsActivity")){
			((SyncInterface) mContext).syncCallBack(true);

			}

		}
	}

	/**
	 * When there are attachments, the timer is stopped so the 40-second timeout cannot report
	 * while files upload, and the context is cast to SyncInterface to show progress. Each
	 * attachment gets its own CommonDataUploader, in list order. The key is recorded after the
	 * loop whatever the uploads returned; an empty list records it immediately with no message.
	 */
	private synchronized void uploadAttachments() {
		ArrayList<T2AttachmentHolder> AttachementsList = T2AttachmentHolder
				.getAttachementsList();
		if (AttachementsList.size() > 0) {
			stopTimer();
			((SyncInterface) mContext)
					.syncMsgUpdate("Syncing Attachments..");
		}
		for (int i = 0; i < AttachementsList.size(); i++) {

			CommonDataUploader mCommonDataUploader = new CommonDataUploader(
					mContext, AttachementsList.get(i));
			mCommonDataUploader.uploadAttachmentFile();

		}

		syncCompletionCategories.add(KEY_UPLOAD_ATTACHMENTS);
		Log.d("LOGIC TEST", "UPLOAD SUCCESS OF ATTACHMENTS"
				+ syncCompletionCategories.size());
		invokeCallBack();

	}

}
