/*
 * Lets the user create, view, edit, complete or delete one task, depending on the "TASK_TYPE" and
 * "task_id" intent extras read in onCreate. A new task gets a fresh id and an empty form. An
 * existing task is loaded locally or, when missing, downloaded first; populateData then fills the
 * form. Folder, tags, location and sharing are picked on other screens or dialogs and come back
 * through onActivityResult or listener callbacks into fields, which saveTask copies into the task
 * holder. Saving writes the task locally, mirrors its date into the device calendar through
 * addOrupdateEvent, stores "android;<account>;<eventId>" reference strings with the task and asks
 * SyncManager to upload. Deleting and completing also end with an upload refresh and close the
 * screen.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2TaskHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.DatePickerDialogNew;
import IxveDor.LocationFinder;
import IxveDor.LocationFinder.OnAddressListner;
import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.TimePickerDialogNew;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.vending.billing.Consts;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles clicks on the location, tags, share and discussion views through onClick, and receives
 * address text through onAddressFound. Several fields (folder name and id, tag list) are written
 * from background threads and dialog callbacks as well as from the UI thread.
 */
@SuppressLint("NewApi")
public class TaskEditActivity extends BaseEditActivity implements
		OnClickListener, OnAddressListner {

	/**
	 * Values expected in the "TASK_TYPE" extra; onCreate treats any value other than TYPE_NEW_TASK
	 * as an existing task.
	 */
	public final static String TYPE_NEW_TASK = "NEW_TASK";
	public final static String TYPE_EDT_TASK = "EDIT_TASK";

	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;
	/**
	 * Request code for the NewAddressLocation screen, whose result carries coordinates, address
	 * text, geofence radius and transition type.
	 */
	public static final int REQUEST_LOCATION = 3321322;

	private RelativeLayout mMainlayout;
	private T2TaskHolder mTaskData;
	private String taskId;
	private Button mLocation = null, mTags = null;
	private RelativeLayout mLocationLayout = null;
	TextView mCreatorName, mCreatorEmail, mDescription, mWith, mLoction1,
			mDiscuss;
	TextView mTitle;
	String mTaskType = null;
	Spinner spinner;
	Button mDate, mTime;
	/**
	 * Chosen due date and time, shared by both picker dialogs. Null means the task has no date, so
	 * saveTask does not overwrite the stored when value and addOrupdateEvent records event id -1.
	 */
	Calendar mCalendarDate;
	private long mEventId = -1;
	int mYear, mMonth, mDay, mHour, mMin;
	ImageView mPic;
	Button mShareIDs;
	String mAddressLocation;
	/**
	 * Active partners are loaded once in initilizeUIElements; mPartnerNames and
	 * mSharedPartnersValues are parallel arrays indexed in the same order as this list.
	 */
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	String[] mPartnerNames = null;
	boolean[] mSharedPartnersValues = null;
	/**
	 * mSharedIDList holds the ids the task is shared with now and is written into the task on
	 * save. mOldSharedIDList keeps the ids loaded from the stored task and is handed to
	 * ShareDialog alongside it.
	 */
	ArrayList<String> mSharedIDList = null, mOldSharedIDList = null;
	ImageView mDiscussionImageView = null;
	TextView mDiscussionUserNameView = null, mDiscussionMessageView = null,
			mDiscussionDateView = null, mFolderNameView = null;
	private LinearLayout mDiscussLayout;
	private Button mSaveButton, mDeleteButton, mCompleteButton;
	private LocationFinder mFinder = null;
	/**
	 * A null folder id stands for the default folder; saveTask stores it as an empty string.
	 */
	String mFolderName = "Default Folder", mFolderId = null;
	/**
	 * Labels shown by the repeat spinner; their order must match the positions handled in
	 * itemSelectListener.
	 */
	ArrayList<String> repeatOptions = new ArrayList<String>();
	Spinner mSpinner = null;

	/**
	 * Maps a spinner position to the RRULE frequency used by saveToCalendar14. For example,
	 * position 3 ("Weekly") sets mFreq to "WEEKLY", which becomes "FREQ=WEEKLY". Position 0 clears
	 * it, so the event is created without recurrence.
	 */
	OnItemSelectedListener itemSelectListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				mFreq = null;
				break;
			case 1:
				mFreq = "HOURLY";
				break;
			case 2:
				mFreq = "DAILY";
				break;
			case 3:
				mFreq = "WEEKLY";
				break;
			case 4:
				mFreq = "MONTHLY";
				break;
			case 5:
				mFreq = "YEARLY";
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	ArrayList<T2TagHolder> mTagsList = new ArrayList<T2TagHolder>();
	private RelativeLayout mDiscussionView;
	/**
	 * Geofence radius and transition type from the location screen. Both are written into the task
	 * on save, and a non-zero transition type makes a discarded new task remove its geofencing.
	 */
	long mRadius = 0;
	int mTransitionType = 0;
	/**
	 * Coordinates of the chosen place. While latitude is 0, saveTask writes no location value.
	 */
	double mlatitude, mlongitude;
	/**
	 * Recurrence frequency for new calendar events; null means no RRULE is added.
	 */
	String mFreq = null;
	private LinearLayout mDiscussionLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored activity whose database adapter is gone returns before any layout is set, so
		// nothing below runs in that case.
		if (savedInstanceState != null && T2DBAdapter.getInstance() == null) {
			Log.d("CRASH LOG", "STATING NEW SPLASH SCREEN AGAIN IN TASK EDIT");
			return;
		}
		Log.d("CRASH LOG",
				"SAVE INSTANCE NOT NULL && ADAPTER NOT NULL IN TASK EDIT");
		setContentView(R.layout.new_task_edit);
		T2Utils.logTask(this, "TaskEditActivity");
		// Views, partner arrays and shared-id lists must exist before the branches below fill
		// them.
		initilizeUIElements();

		Intent data = getIntent();
		mTaskType = data.getStringExtra("TASK_TYPE");
		taskId = data.getStringExtra("task_id");

		repeatOptions.add("One-time Event");
		repeatOptions.add("Hourly");
		repeatOptions.add("Daily");
		repeatOptions.add("Weekly");
		repeatOptions.add("Monthly");
		repeatOptions.add("Yearly");

		// Spinner selection sets mFreq through itemSelectListener.
		mSpinner = (Spinner) findViewById(R.id.repeat_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, repeatOptions);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(itemSelectListener);

		// A new task starts in the folder passed in, with an empty form and the keyboard shown.
		// Any other type loads the stored task by id.
		if (mTaskType.equals(TYPE_NEW_TASK)) {
			mFolderId = data.getStringExtra("FOLDER_ID");
			getFolderName(mFolderId);
			prepareLayoutForAdding();
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			mSpinner.setSelection(0);
		} else {
			prepareLayoutForViewOrEditing();
			mTaskData = T2TaskHolder.getTaskFor(taskId, this);
			mEventId = T2TaskHolder.getEventIDFor(taskId);
			Log.i("CAL", "mEventId  :" + mEventId + ":" + mTaskData);
			// With no local copy and no network, the screen closes. With network, the form stays
			// hidden until onDownloadSuccess receives the "task_download" key and fills it.
			if (mTaskData == null) {
				if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"No network:Record not Found", Toast.LENGTH_SHORT)
							.show();
					onBackPressed();
					return;
				}
				if (T2Utils.deviceApiLevel() >= 11)
					getActionBar().show();
				mMainlayout.setVisibility(View.INVISIBLE);
				registerDownloadNotificationReceiver("task_download");
			} else {
				// Tag names and the folder name are looked up on background threads and reach
				// their views later, so they can appear after populateData has filled the rest.
				String tags = mTaskData.getTagIds();
				if (tags != null)
					getTagNames(tags);
				getFolderName(mTaskData.getFolderId());
				downloadDiscussions(mTaskData.getTask_id(), "task");
				populateData();
			}
		}

		RelativeLayout creatorView = (RelativeLayout) this
				.findViewById(R.id.creator_layout);
		// Tapping the creator area opens folder selection; the choice returns through
		// onActivityResult with SELECT_FOLDER.
		creatorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskEditActivity.this, ViewFoldersActivity.class);
				intent.putExtra("selected_folder", mFolderName);
				startActivityForResult(intent, T2Constants.SELECT_FOLDER);
			}
		});

		// Shows the current name right away; getFolderName overwrites it once its lookup finishes.
		mFolderNameView.setText(mFolderName);
	}

	/**
	 * Resolves the folder label off the UI thread and posts it to mFolderNameView. A null or empty
	 * id selects "Default Folder" and resets mFolderId to null, so a later save stores an empty
	 * folder id. Otherwise both fields take the looked-up name and the given id.
	 */
	void getFolderName(final String folderId) {
		new Thread() {
			@Override
			public void run() {
				if (folderId == null || (folderId != null && folderId.length() == 0)) {
					mFolderName = "Default Folder";
					mFolderId = null;
				} else {
					mFolderName = T2FolderHolder.getFolderName(folderId);
					mFolderId = folderId;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFolderNameView.setText(mFolderName);
					}
				});
			}
		}.start();

	}

	/**
	 * Splits the comma-separated tag ids, replaces mTagsList with the holders found for them, then
	 * shows their names joined by commas on the tags button. An empty string still splits into one
	 * empty element, so the lookup then runs with a single empty id.
	 */
	void getTagNames(final String tags) {
		new Thread() {
			@Override
			public void run() {
				if (tags != null) {
					String[] tagArr = tags.split(",");
					if (tagArr.length > 0)
						mTagsList = T2TagHolder.getTagName(tagArr);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String tags = "";
						if (mTagsList.size() > 0) {
							for (int i = 0; i < mTagsList.size(); i++) {
								if (i > 0)
									tags += ",";
								tags += mTagsList.get(i).getmTagName();
							}
						}
						mTags.setText(tags);
					}
				});
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		Log.d("APP_TASK", "Task Edit  : " + "Destroyed");
		super.onDestroy();
	}

	/**
	 * Refreshes the latest discussion preview each time the screen returns, for example after the
	 * Discussions screen. It is skipped until a task is loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mTaskData != null)
			loadDiscussionView();
	}

	/**
	 * Puts nothing in the bundle; the screen is rebuilt from its intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void saveTask() {

		// For a new task, the current user becomes both creator and owner before the form is
		// copied in.
		if (mTaskType.equals(TYPE_NEW_TASK)) {
			mTaskData.setTaskCreator_id(UserData.userid);
			mTaskData.setTaskOwner_id(UserData.userid);
		}

		Log.d("LOGIC TEST", "TASK_ID : " + mTaskData.getTask_id() + ":"
				+ UserData.userid);

		String title = mTitle.getText().toString();
		// An empty title saves nothing and only shows an alert.
		if (title.length() > 0) {
			mTaskData.setTaskTitle(title);
			mTaskData.setTaskDescription(mDescription.getText().toString());

			// Stored as whole seconds: 90,500 ms becomes "90". populateData multiplies by 1000
			// when reading it back.
			if (mCalendarDate != null)
				mTaskData
						.setTaskWhen(String
								.valueOf(mCalendarDate.getTimeInMillis() / 1000));

			mTaskData.setTaskWhrere(mLocation.getText().toString());
			mTaskData.setTaskWith(mWith.getText().toString());
			// Every save resets the completed flag to "0".
			mTaskData.setTaskCompleted(String.valueOf(0));
			JSONArray sharedids = new JSONArray();
			for (String id : mSharedIDList) {
				sharedids.put(id);
			}
			mTaskData.setTaskShredIds(sharedids);
			ArrayList<T2TaskHolder> taskList = new ArrayList<T2TaskHolder>();
			// Coordinates are written as "lat/long", the form populateData splits on "/". A zero
			// latitude leaves the stored location untouched.
			if (mlatitude != 0 && mlatitude != 0)
				mTaskData.setLocation(mlatitude + "/" + mlongitude);
			if (mFolderId == null)
				mTaskData.setFolderId("");
			else
				mTaskData.setFolderId(mFolderId);

			mTaskData.setGeofenceRadius(mRadius);
			mTaskData.setGeoTransition(mTransitionType);

			// Tag ids are joined with commas and no spaces, so ids 4 and 9 give "4,9", matching
			// the split in getTagNames.
			String tagIds = "";
			for (int i = 0; i < mTagsList.size(); i++) {
				if (i > 0)
					tagIds += ",";
				tagIds += mTagsList.get(i).getmTagId();
			}

			mTaskData.setTagIds(tagIds);

			taskList.add(mTaskData);

			// A status of -1 means the write failed. In that case the calendar and the upload are
			// not touched, but the keyboard is hidden, the toast shown and the screen closed
			// anyway.
			long status = T2TaskHolder.insertTasks(taskList, false);
			Log.d("LOGIC TEST", "INSERT STATUS:" + status);
			if (status != -1) {
				addOrupdateEvent();
				SyncManager.getInstance(this).refresh("task_upload");
			}

			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
			T2Utils.toast(
					getApplicationContext(),
					T2Utils.getMessage(mTaskType.equals(TYPE_NEW_TASK) ? "A207"
							: "A215"));
			finish();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(T2Utils.getMessage("A213"));
			alertDialogBuilder.setCancelable(false).setPositiveButton(
					R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Mirrors the task's date into the device calendar and records the resulting ids with the
	 * task. Each created event adds the reference "android;<account name>;<event id>" to
	 * referenceIds. The id passed to addEventIdAndReferenceFor is the last event created, or -1 if
	 * none was. With no date, -1 and the empty array "[]" are recorded, and any exception from
	 * that write is dropped.
	 */
	private void addOrupdateEvent() {

		String title = mTaskData.getTaskTitle();
		String desc = mTaskData.getTaskDescription();
		String loc = mTaskData.getTaskWhrere();
		String taskID = mTaskData.getTask_id();
		JSONArray referenceIds = new JSONArray();
		if (mCalendarDate != null) {
			long mSec = mCalendarDate.getTimeInMillis();
			// New task: events are created only when calendar sync is on. On API 14 and above
			// saveToCalendar14 is used, which also applies mFreq and a reminder; below that the
			// T2Utils helper is used.
			if (mTaskType.equals(TYPE_NEW_TASK)) {
				long id = -1;
				if (T2Utils.deviceApiLevel() >= 14) {

					if (UserData.isCalendarSync) {
						// getSelectedCalanderIds returns at most one calendar, so this loop runs
						// zero or one time.
						List<Integer> selectedCalIds = getSelectedCalanderIds();
						Map<Integer, String> accountNames = FetchSyncCalendarNames(selectedCalIds);
						for (int i = 0; i < selectedCalIds.size(); i++) {
							id = saveToCalendar14(mSec,
									selectedCalIds.get(i).intValue());
							referenceIds.put("android" + ";"
									+ accountNames.get(selectedCalIds.get(i))
									+ ";" + id);
						}
					}
				} else {
					if (UserData.isCalendarSync) {
						List<Integer> selectedCalIds = getSelectedCalanderIds();
						Map<Integer, String> accountNames = FetchSyncCalendarNames(selectedCalIds);
						for (int i = 0; i < selectedCalIds.size(); i++) {
							id = T2Utils.addEventToCalender(this, title, desc,
									loc, mSec, true, true,
									selectedCalIds.get(i).intValue());
							referenceIds.put("android" + ";"
									+ accountNames.get(selectedCalIds.get(i))
									+ ";" + id);
						}
					}
				}
				int status = T2TaskHolder.addEventIdAndReferenceFor(taskID, id,
						"JalreLor", taskID, referenceIds.toString());
				Log.i("CAL", "Event ID :" + id + ":" + status);
			} else {
				// Reached only for an existing task whose origin id is non-null and non-empty.
				// Each stored "android" reference is updated in place. The account name in the
				// reference is turned back into a calendar id by FetchSyncCalendarId, which gives
				// -1 when no calendar name matches.
				if (mTaskData.getOriginId() != null
						&& (mTaskData.getOriginId() == null || !mTaskData
								.getOriginId().equals(""))) {
					Log.d("LOGIC TEST",
							"TASK DATA::" + mTaskData.getOriginId() + ":"
									+ mTaskData.getOriginType() + ":"
									+ mTaskData.getReferenceIds());
					int row = 0;
					JSONArray jsonRefIds = mTaskData.getReferenceIds();
					if (jsonRefIds != null) {
						for (int i = 0; i < jsonRefIds.length(); i++) {
							try {
								String refId = jsonRefIds.get(i).toString();
								String[] refIdSplit = refId.split(";");
								if (refIdSplit.length == 3
										&& refIdSplit[0]
												.equalsIgnoreCase("android")) {
									int calId = FetchSyncCalendarId(refIdSplit[1]);
									long eventId = Long
											.valueOf(refIdSplit[2]);
									if (T2Utils.deviceApiLevel() >= 14)
										row = updateEventIncalender14(mSec,
												eventId, calId);
									else
										row = T2Utils.updateEventInCalender(
												this, eventId, title, desc,
												loc, mSec);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// row holds the count from the last reference updated, or 0 if none was.
					Log.i("CAL", "Upadted Rows :" + row);
				} else {
					// An existing task without an origin id gets new events as a new task would,
					// but this path does not check whether calendar sync is enabled.
					long id = -1;
					if (T2Utils.deviceApiLevel() >= 14) {
						List<Integer> selectedCalIds = getSelectedCalanderIds();
						Map<Integer, String> accountNames = FetchSyncCalendarNames(selectedCalIds);
						for (int i = 0; i < selectedCalIds.size(); i++) {
							id = saveToCalendar14(mSec,
									selectedCalIds.get(i).intValue());
							referenceIds.put("android" + ";"
									+ accountNames.get(selectedCalIds.get(i))
									+ ";" + id);
						}
					} else {
						List<Integer> selectedCalIds = getSelectedCalanderIds();
						Map<Integer, String> accountNames = FetchSyncCalendarNames(selectedCalIds);
						for (int i = 0; i < selectedCalIds.size(); i++) {
							id = T2Utils.addEventToCalender(this, title, desc,
									loc, mSec, true, true,
									selectedCalIds.get(i).intValue());
							referenceIds.put("android" + ";"
									+ accountNames.get(selectedCalIds.get(i))
									+ ";" + id);
						}
					}
					int status = T2TaskHolder.addEventIdAndReferenceFor(taskID,
							id, "JalreLor", taskID,
							referenceIds.toString());
					Log.i("CAL", "Event ID :" + id + ":" + status);
				}
			}
		} else
			try {
				// No date: the task is stored with event id -1 and an empty reference list.
				T2TaskHolder.addEventIdAndReferenceFor(taskID, -1,
						"JalreLor", taskID, referenceIds.toString());
			} catch (Exception e) {
			}

	}

	/**
	 * Fills the single-entry discussion preview with the most recent message for the task, or
	 * shows the bare discuss prompt when there is none. New tasks are skipped because they have no
	 * stored discussion.
	 */
	private void loadDiscussionView() {
		if (!mTaskType.equals(TYPE_NEW_TASK)) {
			DiscussionNode node = DiscussionNode.getMostRecentNode(this,
					mTaskData.getTask_id());
			if (node == null) {

				// The user's own picture is requested, but the image view is hidden just below.
				if (UserData.userpic != null)
					mImageLoader.DisplayImage(
							WebAPIs.getProfilePictureURL(UserData.userpic),
							mDiscussionImageView, false);
				mDiscuss.setVisibility(View.VISIBLE);
				mDiscussLayout.setVisibility(View.GONE);
				mDiscussionImageView.setVisibility(View.GONE);
			} else {
				mDiscuss.setVisibility(View.GONE);
				mDiscussLayout.setVisibility(View.VISIBLE);
				mDiscussionImageView.setVisibility(View.VISIBLE);
				String profilePic = null;
				// Messages from the current user use the local name and picture. Others use the
				// name on the message and the partner's picture, when the partner is known.
				if (node.getDiscUserId().equals(UserData.userid)) {
					mDiscussionUserNameView.setText(UserData.fName + " "
							+ UserData.lName);
					profilePic = UserData.userpic;
				} else {
					mDiscussionUserNameView.setText(node.getDiscUserName());
					UserPartnerAndInvitation partner = UserPartnerAndInvitation
							.getPartnerForId(node.getDiscUserId(), this);
					if (partner != null)
						profilePic = partner.getPic();
				}
				if (profilePic != null)
					mImageLoader.DisplayImage(
							WebAPIs.getProfilePictureURL(profilePic),
							mDiscussionImageView);

				mDiscussionMessageView.setText(node.getDiscMessage());
				if (node.getDiscDate() != null
						&& node.getDiscDate().length() > 0) {
					mDiscussionDateView.setText(DateHelper
							.getDateStringForCategoryItems(node.getDiscDate()));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the four views registered in initilizeUIElements; the folder row and
		// the save, delete and complete buttons have their own listeners.
		switch (v.getId()) {
		case R.id.tags_field:
			Intent intent = new Intent();
			intent.setClass(TaskEditActivity.this, ViewTagsActivity.class);
			// The current selection goes to ViewTagsActivity, and the edited list returns with
			// SELECT_TAGS.
			intent.putExtra("tag_list", mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
		case R.id.discussion_view:
			Intent discussIntent = new Intent(TaskEditActivity.this,
					Discussions.class);
			discussIntent.putExtra("RECORD_ID", mTaskData.getTask_id());
			discussIntent.putExtra("RECORD_CATEGORY", "task");
			discussIntent.putExtra("CREATOR_ID", mTaskData.getTaskCreator_id());
			discussIntent.putExtra("CATEGORY_DATE", mTaskData.getTaskWhen());
			discussIntent.putExtra("TITLE", "Task");
			startActivity(discussIntent);
			break;
		case R.id.location_field:
			// The task id is passed even for an unsaved new task, because prepareLayoutForAdding
			// already assigned it. The stored radius and transition are passed only when editing.
			Intent in = new Intent(this, NewAddressLocation.class);
			in.putExtra("latitude", mlatitude);
			in.putExtra("longitude", mlongitude);
			in.putExtra("task_id", mTaskData.getTask_id());
			if (mTaskType.equals(TYPE_EDT_TASK)) {
				in.putExtra("geofencing_radius", mTaskData.getGeofenceRadius());
				in.putExtra("transition_type", mTaskData.getGeoTransition());
			}
			startActivityForResult(in, REQUEST_LOCATION);
			break;
		case R.id.share_view_edit_task_mode:
			// With no active partners, a toast is shown instead of the dialog.
			if (mPartners.size() == 0) {
				T2Utils.toast(getApplicationContext(), "No Active Partners");
				break;
			}
			showActivePartnersDialog();
			break;
		default:
			break;
		}

	}

	void showActivePartnersDialog() {
		// Opens the sharing picker with the current ids, the originally stored ids and the creator
		// id. On confirm, the current list is cleared and refilled in place, and the button label
		// is rebuilt from partner names in partner-list order, so two matching partners A and B
		// give "A, B".
		ShareDialog dialog = new ShareDialog(this, mSharedIDList,
				mOldSharedIDList, mTaskData.getTaskCreator_id(),
				new OnShareDialogClickListner() {

					@Override
					public void onShare(ArrayList<String> newSharedList) {
						mSharedIDList.removeAll(mSharedIDList);
						mSharedIDList.addAll(newSharedList);
						String shareText = "";
						for (UserPartnerAndInvitation partner : mPartners) {
							if (mSharedIDList.contains(partner.getId())) {
								if (shareText.length() > 0)
									shareText += ", ";
								shareText += partner.getName();
							}
						}
						// When editing, the new sharing is written at once and an upload is
						// queued. A new task keeps it only in memory until saveTask.
						if (mTaskType.equals(TYPE_EDT_TASK)) {
							JSONArray sharedids = new JSONArray();
							for (String id : mSharedIDList) {
								sharedids.put(id);
							}
							mTaskData.setTaskShredIds(sharedids);
							ArrayList<T2TaskHolder> taskList = new ArrayList<T2TaskHolder>();
							taskList.add(mTaskData);
							if (T2TaskHolder.insertTasks(taskList, false) != -1)
								SyncManager.getInstance(TaskEditActivity.this)
										.refresh("task_upload");
						}
						// With no matching partner names, the button falls back to a gray "Share".
						if (shareText.length() <= 0) {
							shareText = "Share";
							mShareIDs
									.setTextColor(getResources()
											.getColor(
													android.R.color.darker_gray));
						} else
							mShareIDs.setTextColor(getResources().getColor(
									R.color.black));

						mShareIDs.setText(shareText);
					}

					@Override
					public void onCancel(ArrayList<String> oldList) {
					}
				});
		dialog.show();
	}

	/**
	 * Passes the current calendar (null for a task without a date) to the picker and replaces
	 * mCalendarDate with the one it returns, so the time picker afterwards receives this date.
	 */
	public void showDatePickerDialog(View v) {
		DatePickerDialogNew dialog = new DatePickerDialogNew(this,
				mCalendarDate, new DatePickerDialogNew.DatePickerDialogListener() {
					@Override
					public void onDateSet(Calendar calender) {
						mCalendarDate = calender;
						mDate.setTextColor((getResources()
								.getColor(R.color.black)));
						mDate.setText(T2Utils
								.dateStringForWhenField(mCalendarDate));
					}
				});
		dialog.show();
	}

	/**
	 * Same as the date picker but for the time part. Both write the same mCalendarDate field, so
	 * whichever is set last supplies the Calendar that saveTask reads.
	 */
	public void showTimePickerDialog(View v) {
		TimePickerDialogNew dialog = new TimePickerDialogNew(this,
				mCalendarDate, new TimePickerDialogNew.TimePickerDialogListner() {
					@Override
					public void onTimeSet(Calendar calender) {
						mCalendarDate = calender;
						mTime.setText(T2Utils
								.timeStringForWhenField(mCalendarDate));
						mTime.setTextColor((getResources()
								.getColor(R.color.black)));
					}
				});
		dialog.show();
	}

	/**
	 * Reparses "year-month-day" with yyyy-MM-dd and reformats it as weekday, short month name, day
	 * and year, so the month must be 1-based as MM expects. Returns null if parsing fails.
	 */
	public String dateFormat(int year, int month, int day) {
		String s = null;
		try {
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df2 = new SimpleDateFormat("E, MMM dd, yyyy");
			s = df2.format(df1.parse(year + "-" + month + "-" + day));
		} catch (ParseException e) {
		}
		return s;
	}

	/**
	 * Converts 24-hour input to 12-hour text: hour 14 and minute 5 become "14-5", which is parsed
	 * as HH-mm and printed as "02:05 PM" with the default locale's marker. Returns null if parsing
	 * fails.
	 */
	public String timeFormat(int hour, int minute) {
		String s = null;
		try {
			SimpleDateFormat df1 = new SimpleDateFormat("HH-mm");
			SimpleDateFormat df2 = new SimpleDateFormat("hh:mm aa");
			s = df2.format(df1.parse(hour + "-" + minute));

		} catch (ParseException e) {
		}
		return s;
	}

	@Override
	public void onBackPressed() {
		// Only a new task asks for confirmation before discarding; an existing task closes
		// directly.
		if (mTaskType.equals(TYPE_NEW_TASK)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setMessage(T2Utils.getMessage("A214"));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// A non-zero transition type, set only from the location screen
							// result, leads to removing the geofencing stored under this task id
							// before leaving.
							if (mTaskData != null && mTransitionType != 0)
								T2TaskHolder.deleteGeoFencing(
										mTaskData.getTask_id(),
										TaskEditActivity.this);
							dialog.dismiss();
							finish();
						}
					});

			alertDialogBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		} else
			super.onBackPressed();
	}

	@Override
	protected void initilizeUIElements() {
		// Binds the views, loads active partners and creates empty shared-id lists. The partner
		// arrays are sized from the partner count so that populateData and prepareLayoutForAdding
		// can fill them by index.
		mMainlayout = (RelativeLayout) this.findViewById(R.id.main);
		mCreatorName = (TextView) this.findViewById(R.id.creator_name);
		mCreatorEmail = (TextView) this.findViewById(R.id.creator_email);
		mTitle = (TextView) this.findViewById(R.id.title_field);
		mDescription = (TextView) this.findViewById(R.id.description_field);
		mDate = (Button) this.findViewById(R.id.date_view);
		mTime = (Button) this.findViewById(R.id.time_view);
		mWith = (TextView) this.findViewById(R.id.with_field);
		mPic = (ImageView) this.findViewById(R.id.creator_image_view);
		spinner = (Spinner) this.findViewById(R.id.spinner);
		mShareIDs = (Button) this.findViewById(R.id.share_view_edit_task_mode);
		mLocation = (Button) this.findViewById(R.id.location_field);
		mTags = (Button) findViewById(R.id.tags_field);
		mLocationLayout = (RelativeLayout) this.findViewById(R.id.location_layout);
		mDiscussionLinearLayout  = (LinearLayout) findViewById(R.id.discuss_linear_layout);
		mDiscussionView = (RelativeLayout) findViewById(R.id.discussion_view);
		mDiscussionImageView = (ImageView) findViewById(R.id.discussion_iser_image_view);
		mDiscuss = (TextView) findViewById(R.id.discuss);
		mDiscussionUserNameView = (TextView) findViewById(R.id.discussion_name_view);
		mDiscussionMessageView = (TextView) findViewById(R.id.discussion_comment_view);
		mDiscussionDateView = (TextView) findViewById(R.id.discussion_date_view);
		mFolderNameView = (TextView) findViewById(R.id.folder_name_txt);
		mDiscussLayout = (LinearLayout) findViewById(R.id.discussion_layout);
		mCompleteButton = (Button) findViewById(R.id.mark_complete_button);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mDeleteButton = (Button) findViewById(R.id.delete_button);

		mPartners = UserPartnerAndInvitation.getActivePartners(this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedIDList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.repeat_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Clicks on these four views go to onClick.
		mLocation.setOnClickListener(this);
		mTags.setOnClickListener(this);
		mShareIDs.setOnClickListener(this);
		mDiscussionView.setOnClickListener(this);
	}

	@Override
	protected void prepareLayoutForAdding() {
		// Starts a blank task whose id is the user id, an underscore and a random UUID. The
		// current user is added to the shared ids first, so a new task starts shared with its
		// creator.
		mTaskData = new T2TaskHolder();
		mTaskData.setTask_id(UserData.userid + "_" + UUID.randomUUID());
		mCalendarDate = null;
		mDate.setText("Date");
		mDate.setTextColor(getResources().getColor(android.R.color.darker_gray));
		mTime.setText("Time");
		mTime.setTextColor(getResources().getColor(android.R.color.darker_gray));
		mSharedIDList.add(UserData.userid);
		mCreatorName.setText(UserData.fName + " " + UserData.lName);
		// The creation time is passed in seconds, the same unit this class passes to DateHelper
		// for stored times.
		String curDate = DateHelper.getDateStringForCategoryItems(String
				.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
		mCreatorEmail.setText(curDate);
		if (UserData.userpic != null)
			mImageLoader.DisplayImage(
					WebAPIs.getProfilePictureURL(UserData.userpic), mPic, false);

		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			mSharedPartnersValues[i] = false;
			i++;
		}

		mDiscussionView.setVisibility(View.GONE);
		mCompleteButton.setVisibility(View.GONE);
		// Save and Cancel each take half of the row. Cancel goes through onBackPressed and its
		// discard prompt.
		mSaveButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		mDeleteButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		mDeleteButton.setText(R.string.cancel);

		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTask();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	/**
	 * Save and Complete are refused for a task with no reference ids whose origin type is neither
	 * empty nor "JalreLor". Such a task is treated as read only.
	 */
	@Override
	protected void prepareLayoutForViewOrEditing() {
		// Only existing tasks show the discussion area.
		mDiscussionLinearLayout.setVisibility(View.VISIBLE);
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTaskData.getReferenceIds() == null
						&& !mTaskData.getOriginType().equals("JalreLor")
						&& !mTaskData.getOriginType().equals("")) {
					Toast.makeText(TaskEditActivity.this,
							"This task is read only", Toast.LENGTH_SHORT)
							.show();
				} else
					saveTask();
			}
		});

		mDeleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDeleteAlertDialog();
			}
		});

		// Toggles completion: a stored "0" marks the task complete, and any other value marks it
		// incomplete. The toast key is chosen from the completed value read after that call.
		mCompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTaskData.getReferenceIds() == null
						&& !mTaskData.getOriginType().equals("JalreLor")
						&& !mTaskData.getOriginType().equals("")) {
					Toast.makeText(TaskEditActivity.this,
							"This task is read only", Toast.LENGTH_SHORT)
							.show();
				} else {
					ArrayList<T2TaskHolder> taskList = new ArrayList<T2TaskHolder>();
					taskList.add(mTaskData);
					if (mTaskData.getTaskCompleted().equals("0"))
						T2TaskHolder.markTasksAsCompleted(taskList);
					else
						T2TaskHolder.markTasksAsUnCompleted(taskList);
					SyncManager.getInstance(TaskEditActivity.this).refresh(
							"task_upload");
					T2Utils.toast(
							getApplicationContext(),
							T2Utils.getMessage(mTaskData.getTaskCompleted()
									.equals("0") ? "A222" : "A206"));
					finish();
				}
			}
		});
	}

	/**
	 * On confirmation, removes the task's calendar events first, then any geofence, then marks the
	 * task deleted and queues an upload before closing. Events are found from the stored reference
	 * ids, so a task without them leaves the calendar untouched.
	 */
	protected void showDeleteAlertDialog() {
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(R.string.delete_task);
		deleteBuilder.setMessage(T2Utils.getMessage("A220"));
		deleteBuilder.setPositiveButton(R.string.yes_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ArrayList<T2TaskHolder> taskList = new ArrayList<T2TaskHolder>();
						taskList.add(mTaskData);
						Log.d("LOGIC TEST",
								"REF ID FOR TASK TO BE DELETED::"
										+ mTaskData.getReferenceIds());
						if (mTaskData.getReferenceIds() != null) {
							List<Long> eventIds = getEventIds(mTaskData
									.getReferenceIds());
							int del;
							if (T2Utils.deviceApiLevel() >= 14)
								del = deleteEventInCal14(eventIds);
							else
								del = T2Utils.deleteEventInCalender(
										TaskEditActivity.this, eventIds);
							Log.i("CAL", "Deleted Rows :" + del);
						}
						if (mTaskData.getGeoTransition() != 0)
							T2TaskHolder.deleteGeoFencing(
									mTaskData.getTask_id(),
									TaskEditActivity.this);
						T2TaskHolder.markTaskAsDeleted(taskList);
						SyncManager.getInstance(TaskEditActivity.this).refresh(
								"task_upload");
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A221"));
						finish();
					}
				});
		deleteBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = deleteBuilder.create();
		dialog.show();
	}

	/**
	 * Extracts event ids from references of the form "android;<account>;<id>", so "android;me;42"
	 * gives 42. Entries that do not split into exactly three parts, or whose first part is not
	 * "android" (case ignored), are skipped. Unreadable array entries are logged and skipped.
	 */
	List<Long> getEventIds(JSONArray referenceIds) {
		List<Long> eventIds = new ArrayList<Long>();
		if (referenceIds != null) {
			for (int i = 0; i < referenceIds.length(); i++) {
				try {
					String refId = referenceIds.get(i).toString();
					String[] splitRefIds = refId.split(";");
					if (splitRefIds.length == 3
							&& splitRefIds[0].equalsIgnoreCase("android"))
						eventIds.add(Long.valueOf(splitRefIds[2]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return eventIds;
	}

	@Override
	protected void populateData() {
		// A completed task ("1") turns the complete button into an undo toggle.
		if (mTaskData.getTaskCompleted().equals("1"))
			mCompleteButton.setText("Undo");
		String partnerPic = null;
		String dateString = DateHelper
				.getDateStringForCategoryItems(mTaskData.getModifiedTime());
		mCreatorEmail.setText(dateString);
		// Creator name and picture come from the local user or from the partner list. For an
		// unknown partner the name is left as it is, and the picture URL builder is called with
		// null.
		if (mTaskData.getTaskCreator_id().equals(UserData.userid)) {
			mCreatorName.setText(UserData.fName + " " + UserData.lName);
			partnerPic = UserData.userpic;
		} else {
			UserPartnerAndInvitation partner = UserPartnerAndInvitation
					.getPartnerForId(mTaskData.getTaskCreator_id(), this);
			if (partner != null) {
				mCreatorName.setText(partner.getName());
				partnerPic = partner.getPic();
			}
		}
		mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(partnerPic),
				mPic, false);
		mTitle.setText(mTaskData.getTaskTitle());
		mDescription.setText(mTaskData.getTaskDescription());

		// The stored when value is in seconds, so "90" becomes 90,000 ms.
		if (mTaskData.getTaskWhen() != null
				&& mTaskData.getTaskWhen().length() > 0) {
			mCalendarDate = Calendar.getInstance();
			String milis = mTaskData.getTaskWhen();
			mCalendarDate.setTimeInMillis(Long.parseLong(milis) * 1000);
			mDate.setText(T2Utils.dateStringForWhenField(mCalendarDate));
			mTime.setText(T2Utils.timeStringForWhenField(mCalendarDate));
		} else {
			mCalendarDate = null;
			mDate.setText("Date");
			mDate.setTextColor(getResources().getColor(android.R.color.darker_gray));
			mTime.setText("Time");
			mTime.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}

		mLocation
				.setText(mTaskData.getTaskWhrere() == null ? ""
						: mTaskData.getTaskWhrere());
		mWith.setText(mTaskData.getTaskWith() == null ? "" : mTaskData
				.getTaskWith());

		// Coordinates are read only for tasks whose origin type is non-empty and not
		// "androidCalender". A value like "12.5/77.25" gives latitude 12.5 and longitude 77.25,
		// and non-numeric parts reset both to 0.
		if (mTaskData.getOriginType() != null && !mTaskData.getOriginType().equals("")  && !mTaskData.getOriginType().equals("androidCalender")) {
			String latLong = mTaskData.getLocation();
			if (latLong != null) {
				String[] splitVal = latLong.split("/");
				try {
					mlatitude = Double.valueOf(splitVal[0]);
					mlongitude = Double.valueOf(splitVal[1]);
				} catch (NumberFormatException e) {
					mlatitude = 0;
					mlongitude = 0;
				}
			}
		} else {
			mlatitude = 0;
			mlongitude = 0;
		}

		String shareText = "";
		// The stored shared ids seed both lists, so the share dialog can compare the current
		// selection with what was saved.
		for (int i = 0; i < mTaskData.getTaskShredIds().length(); i++) {
			try {
				mSharedIDList.add(mTaskData.getTaskShredIds().getString(i));
				mOldSharedIDList.add(mTaskData.getTaskShredIds().getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int i = 0;
		// Marks each partner found in the shared list and builds the comma-separated label in
		// partner order.
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			if (mSharedIDList.contains(partner.getId())) {
				mSharedPartnersValues[i] = true;
				if (shareText.length() > 0)
					shareText += ", ";
				shareText += partner.getName();
			} else
				mSharedPartnersValues[i] = false;
			i++;
		}
		if (shareText.length() <= 0) {
			shareText = "Share";
			mShareIDs.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
		} else {
			mShareIDs.setTextColor(getResources().getColor(R.color.black));
		}

		mShareIDs.setText(shareText);
		// Discussions code

		loadDiscussionView();
	}

	@Override
	protected void onDownloadSuccess(String key) {
		// Download completions for keys other than "task_download" are ignored.
		boolean isTaskNotification = (key != null && key
				.equals("task_download"));
		if (isTaskNotification) {
			mTaskData = T2TaskHolder.getTaskFor(taskId, this);
			// A task still missing after the download closes the screen. Otherwise the hidden form
			// is shown, the action bar that was shown during loading is hidden again, and the form
			// is filled as in onCreate.
			if (mTaskData == null) {
				Toast.makeText(getApplicationContext(),
						"After downloding:Record not Found", Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			} else {
				if (T2Utils.deviceApiLevel() >= 11)
					getActionBar().hide();
				mMainlayout.setVisibility(View.VISIBLE);
				String tags = mTaskData.getTagIds();
				if (tags != null)
					getTagNames(tags);
				getFolderName(mTaskData.getFolderId());
				populateData();
				downloadDiscussions(mTaskData.getTask_id(), "task");
			}
		}
	}

	@Override
	protected void onDiscussionDownloaded() {
		// Posts the preview refresh to the UI thread, so the view changes run there whatever
		// thread this callback arrives on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDiscussionView();
			}
		});
	}

	/**
	 * Inserts one event into calendar calId lasting one hour from dtstart (a start of 1,000,000 ms
	 * gives an end of 4,600,000 ms), in the device's default time zone. It adds the recurrence
	 * rule when mFreq is set, then a 10-minute alert reminder. The event id is parsed from the
	 * last segment of the returned URI. An exception before that leaves -1; if only the reminder
	 * insert fails, the parsed id is still returned.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private long saveToCalendar14(long dtstart, int calId) {

		long eventID = -1;
		long endDate = dtstart + 60 * 60 * 1000;
		try {

			ContentValues cv = new ContentValues();
			cv.put(Events.CALENDAR_ID, calId);
			cv.put(Events.TITLE, mTaskData.getTaskTitle());
			cv.put(Events.DESCRIPTION, mTaskData.getTaskDescription());
			cv.put(Events.DTSTART, dtstart);
			cv.put(Events.DTEND, endDate);
			cv.put(Events.EVENT_LOCATION, mTaskData.getTaskWhrere());

			if (mFreq != null) {
				cv.put(CalendarContract.Events.RRULE, "FREQ=" + mFreq);
			}

			String timeZoneId = TimeZone.getDefault().getID();
			cv.put(CalendarContract.Events.EVENT_TIMEZONE, timeZoneId);

			ContentResolver cr = TaskEditActivity.this.getContentResolver();
			Uri newevent = cr.insert(Events.CONTENT_URI, cv);

			eventID = Long.parseLong(newevent.getLastPathSegment());

			Log.i("CAL", "eventID: " + eventID + " For task "
					+ mTaskData.getTaskTitle());
			ContentValues values = new ContentValues();
			values.put(Reminders.EVENT_ID, eventID);
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			values.put(Reminders.MINUTES, 10);
			cr.insert(Reminders.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventID;
	}

	/**
	 * Rewrites the calendar, title, description, one-hour span and location of an existing event
	 * by id and returns the number of rows changed. Recurrence and time zone are not set here.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int updateEventIncalender14(long dtstart, long eventID, int calId) {

		Log.d("LOGIC TEST", "UPDATE EVENT IN CALANDER::" + calId + ":"
				+ eventID + ":" + mTaskData.getTaskDescription());
		long endDate = dtstart + 60 * 60 * 1000;
		ContentResolver cr = TaskEditActivity.this.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put(Events.CALENDAR_ID, calId);
		cv.put(Events.TITLE, mTaskData.getTaskTitle());
		cv.put(Events.DESCRIPTION, mTaskData.getTaskDescription());
		cv.put(Events.DTSTART, dtstart);
		cv.put(Events.DTEND, endDate);
		cv.put(Events.EVENT_LOCATION, mTaskData.getTaskWhrere());

		Uri updateUri = null;
		updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
		int rows = cr.update(updateUri, cv, null, null);
		Log.i("CAL", "Rows updated: " + rows);
		return rows;
	}

	/**
	 * Deletes each event by id. The returned value is the row count of the final delete only, and
	 * 0 for an empty list.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private int deleteEventInCal14(List<Long> eventIds) {

		ContentResolver cr = TaskEditActivity.this.getContentResolver();
		Uri updateUri = null;
		int rows = 0;
		for (int i = 0; i < eventIds.size(); i++) {
			updateUri = ContentUris.withAppendedId(Events.CONTENT_URI,
					eventIds.get(i));
			rows = cr.delete(updateUri, null, null);
			Log.d("LOGIC TEST",
					"DELTE EVENT::" + rows + ":" + String.valueOf(eventIds.get(i)));
		}
		return rows;
	}

	/**
	 * Reads the chosen export calendar from the "sync_calendars" preferences under "exp_cal_id"
	 * plus the user id. A missing value (-1) yields an empty list; otherwise the list holds that
	 * one id.
	 */
	private List<Integer> getSelectedCalanderIds() {

		SharedPreferences sharedprefs = getSharedPreferences(
				"sync_calendars", Context.MODE_PRIVATE);
		
		int calId = sharedprefs.getInt("exp_cal_id"
				+ UserData.userid, -1);
		List<Integer> selectedCalIds = new ArrayList<Integer>(1);
		if (calId != -1) {
			selectedCalIds.add(calId);
		}

		return selectedCalIds;
	}

	/**
	 * Maps calendar id to name for the selected ids. Column 2 is NAME before API 14 and
	 * ACCOUNT_NAME from 14 on, with column 1 used when it is null. These names are what
	 * addOrupdateEvent writes into references.
	 */
	private Map<Integer, String> FetchSyncCalendarNames(
			List<Integer> selectedCalIds) {

		Cursor cursor = null;
		ContentResolver cr = TaskEditActivity.this.getContentResolver();
		if (Build.VERSION.SDK_INT < 14)
			cursor = cr.query(Uri.parse(T2Utils
					.getCalendarUriBase(TaskEditActivity.this)
					+ "calendars"), new String[] { Calendars._ID, // 0
					"displayname", // 1
					Calendars.NAME }, // 2
					null, null, null);
		else
			cursor = cr.query(Uri.parse(T2Utils
					.getCalendarUriBase(TaskEditActivity.this)
					+ "calendars"), new String[] { Calendars._ID, // 0
					Calendars.NAME, // 1
					Calendars.ACCOUNT_NAME }, // 2
					null, null, null);

		Map<Integer, String> accountNames = new HashMap<Integer, String>();
		// With no rows, the loop body never runs, and an empty map is returned.
		cursor.moveToFirst();
		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			int calId = cursor.getInt(0);
			if (selectedCalIds.contains(calId)) {
				String calName = cursor.getString(2);
				if (calName == null)
					calName = cursor.getString(1);
				accountNames.put(calId, calName);
			}
			cursor.moveToNext();
		}
		cursor.close();

		return accountNames;
	}

	/**
	 * Reverse of FetchSyncCalendarNames: returns the id of the first calendar whose name, chosen
	 * with the same column fallback, equals accountName, or -1 when none does. The cursor is
	 * closed on both exits.
	 */
	private int FetchSyncCalendarId(String accountName) {

		Cursor cursor = null;
		ContentResolver cr = TaskEditActivity.this.getContentResolver();
		if (Build.VERSION.SDK_INT < 14)
			cursor = cr.query(Uri.parse(T2Utils
					.getCalendarUriBase(TaskEditActivity.this)
					+ "calendars"), new String[] { Calendars._ID, // 0
					"displayname", // 1
					Calendars.NAME }, // 2
					null, null, null);
		else
			cursor = cr.query(Uri.parse(T2Utils
					.getCalendarUriBase(TaskEditActivity.this)
					+ "calendars"), new String[] { Calendars._ID, // 0
					Calendars.NAME, // 1
					Calendars.ACCOUNT_NAME }, // 2
					null, null, null);

		cursor.moveToFirst();
		int length = cursor.getCount();
		for (int i = 0; i < length; i++) {
			int calId = cursor.getInt(0);
			String calName = cursor.getString(2);
			if (calName == null)
				calName = cursor.getString(1);
			if (calName.equals(accountName)) {
				cursor.close();
				return calId;
			}
			cursor.moveToNext();
		}
		cursor.close();

		return -1;

	}

	/**
	 * Copies the last GPS fix into the coordinate fields.
	 */
	void getCurrentLocation() {
		LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = lManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		mlongitude = location.getLongitude();
		mlatitude = location.getLatitude();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code reads its own extras. A location result falls back to
		// Consts.LOCATION_COORDINATES for missing coordinates and to -1 for radius and transition
		// type. Folder and tag results apply only when their main extra is present.
		if (data != null && requestCode == REQUEST_LOCATION
				&& resultCode == RESULT_OK) {
			mlatitude = data.getDoubleExtra("LAT",
					Consts.LOCATION_COORDINATES[0]);
			mlongitude = data.getDoubleExtra("LONG",
					Consts.LOCATION_COORDINATES[1]);
			mAddressLocation = data.getStringExtra("ADDRESS");
			mRadius = data.getLongExtra("geofencing_radius", -1);
			mTransitionType = data.getIntExtra("transition_type", -1);
			mLocation.setText(mAddressLocation);
		} else if (requestCode == T2Constants.SELECT_FOLDER && resultCode == RESULT_OK) {
			if (data != null && data.getStringExtra("folder_name") != null) {
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				mFolderNameView.setText(mFolderName);
			}
		} else if (requestCode == T2Constants.SELECT_TAGS && resultCode == RESULT_OK) {
			if (data != null && data.getSerializableExtra("tag_list") != null) {
				// The returned list replaces the current one, and the label is rebuilt with commas
				// as in getTagNames.
				mTagsList = (ArrayList<T2TagHolder>) data
						.getSerializableExtra("tag_list");
				String tags = "";
				for (int i = 0; i < mTagsList.size(); i++) {
					if (i > 0)
						tags += ",";
					tags += mTagsList.get(i).getmTagName();
				}
				mTags.setText(tags);
			}

		}
	}

	@Override
	public void onAddressFound(String address) {
		// Address text from the location finder replaces the location button label.
		mLocation.setText(address);
	}
}
