/*
 * Runs a screen that either creates a new diary entry or shows and edits a stored one, depending
 * on the "DIARY_TYPE" intent extra. onCreate builds the views first. It then either prepares a
 * blank T2DiaryHolder, or loads the stored entry by the "diaryid" extra. When that entry is not
 * stored locally and the network is up, it hides the layout and waits for a "diary_download"
 * notification before filling it in. Saving gathers title, description, date, shared ids, folder
 * and tags into the one mDiaryData holder, writes it locally and asks SyncManager to refresh
 * "diary_upload". With a picked picture, a worker thread also copies and uploads the file and
 * reports back through ProgressHandler. Picker screens for folder, tags, gallery and camera all
 * answer through onActivityResult, and worker threads post their view updates back through
 * handlers or runOnUiThread.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.CommonDataUploader;
import IxveDor.DataUploader;
import IxveDor.DateHelper;
import IxveDor.DatePickerDialogNew;
import IxveDor.ImageLoader;
import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.TimePickerDialogNew;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDiaryData is the single record the screen edits, and mDiaryType decides which set-up, save and
 * click paths run for it.
 */
@SuppressLint("NewApi")
public class DiaryEditActivity extends BaseEditActivity implements
		OnClickListener {
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;
	/**
	 * These request codes share one switch with T2Constants.SELECT_FOLDER and SELECT_TAGS in
	 * onActivityResult. Java rejects duplicate case labels, so those two constants must differ
	 * from 0 and 1.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int GALLERY_REQUEST_CODE = 1;
	/**
	 * These are compared against the "DIARY_TYPE" extra; anything other than the new-diary value
	 * is handled as view/edit.
	 */
	public static final String TYPE_NEW_DIARY = "NEW_DIARY";
	public static final String TYPE_EDT_DIARY = "EDIT_DIARY";
	/**
	 * Decides whether showAttachView also shows the view button (mAttachSearch). It is cleared for
	 * new diaries, for entries without a stored file, and after a successful attachment delete.
	 */
	private boolean showMagnifyIcon = true;

	String mDiaryType = null;
	private String diaryId;
	private Uri mCapturedImageURI;
	int mYear, mMonth, mDay, mHour, mMin;
	TextView mCreatorName, mCreatorEmail, mTitle, mDescription,
			mDiscussionUserNameView, mDiscussionMessageView,
			mDiscussionDateView, mDiscuss;
	Button mDate, mTime, mShareIDs, mAttach;
	private Button mSaveButton, mDeleteButton;
	/**
	 * Holds the local path of a picked picture, or "" when none is picked. The save thread reads
	 * it for the file extension, and the upload receiver reads it for DataUploader. hideAttachView
	 * resets it.
	 */
	String filePath = "";
	ImageView mPic, mAttachCancel, mAttachSearch, mAttachNavigation,
			mDiscussionImageView;
	private ImageView mAttachmentIcon;
	Calendar mCalendarDate;

	private RelativeLayout mMainlayout;
	private RelativeLayout mDiscussionView;
	private LinearLayout mDiscussLayout, mDiscussLinearLayout;
	private View mDiscussionHeaderTitle, mDiscussionHeaderDivider;
	private T2DiaryHolder mDiaryData;
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	ArrayList<String> mSharedIDList = null;
	ArrayList<String> mOldSharedIDList = null;
	String[] mPartnerNames = null;
	boolean[] mSharedPartnersValues = null;

	DiaryEditNotificationReceiver mDiaryEditNotificationReceiver = new DiaryEditNotificationReceiver();
	/**
	 * Registered only in onCreate, when the entry is missing locally. onDestroy unregisters it
	 * only when this field is non-null, so it is unregistered exactly once.
	 */
	BroadcastReceiver mDiaryDownloadReceiver = null;
	private boolean isNotifierRegistered = false;
	/**
	 * ProgressHandler (what 0) and deleteAttachment create this dialog. mHandler dismisses it for
	 * every message, so a dialog must exist before anything is sent to mHandler.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Set when a camera or gallery pick succeeds. saveDiary then takes the upload path, and the
	 * receiver starts a DataUploader on "diary_upload".
	 */
	private boolean hasSelectedAttachment;
	String mFolderName = "Default Folder";
	/**
	 * A null id means the default folder; saveDiary writes it to the record as "".
	 */
	String mFolderId = null;
	TextView mFolderNameView = null;
	/**
	 * Bytes of the picked picture, read as soon as it is picked and passed to T2Utils.attachFile
	 * when saving.
	 */
	byte[] attachmentData = null;
	/**
	 * Saved as a comma-joined list of tag ids and shown as comma-joined tag names. The tags picker
	 * or getTagNames replaces the whole list.
	 */
	ArrayList<T2TagHolder> mTagsList = new ArrayList<T2TagHolder>();
	private Button mTags = null;
	/**
	 * Base name of the camera temp file. getTempFile prepends a new random number on each call,
	 * and onDestroy deletes the file under the current name.
	 */
	String mRandomFileName = "temporary_attachment.jpg";
	/**
	 * Handles results from DataUploader (what 0, 1, 2) and from the delete thread (what 400). A
	 * Handler built with no arguments is bound to the looper of the creating thread, which here is
	 * the activity's main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so any message, success or failure, closes the progress
			// dialog.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case 0:
				String filename = (String) msg.obj;
				// msg.obj carries the stored file name. Only a non-empty name is recorded on the
				// diary and ends the screen with RESULT_OK.
				if (filename.length() > 0) {
					mAttach.setText(R.string.attachment);
					mAttach.setTextColor(getResources().getColor(R.color.black));
					T2DiaryHolder.updateDiaryAttachment(filename,
							mDiaryData.getDiaryId());
					T2Utils.toast(getApplicationContext(),
							T2Utils.getMessage("A407"));
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 400:
				// Sent after a delete attempt. The stored name is empty only if the delete
				// succeeded, and only then is the view reset. A failed delete leaves the
				// attachment row visible.
				if (mDiaryData.getDiaryFileStoredName().length() == 0) {
					T2Utils.toast(getApplicationContext(),
							T2Utils.getMessage("A419"));
					hideAttachView();
				}
				break;
			case 1:
			case 2:
				Toast.makeText(DiaryEditActivity.this, "FILE UPLOADED FAILED",
						Toast.LENGTH_LONG).show();
			default:
				break;
			}
		};
	};
	/**
	 * The save thread sends 0 before copying the file and 1 after it. Case 1 cancels the dialog
	 * that case 0 created, so 1 must never be sent before 0.
	 */
	Handler ProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mProgressDialog = new ProgressDialog(DiaryEditActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Attaching file..");
				mProgressDialog.show();
				break;
			case 1:
				mProgressDialog.cancel();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
				T2Utils.toast(
						getApplicationContext(),
						T2Utils.getMessage(mDiaryType
								.equals(TYPE_NEW_DIARY) ? "A405" : "A409"));
				// The activity finishes here while the save thread goes on to record and upload
				// the attachment.
				finish();
				break;
			}
		};
	};
	/**
	 * Lets the save thread ask SyncManager for a "diary_upload" refresh from the main thread. The
	 * message content is ignored.
	 */
	Handler RefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SyncManager.getInstance(DiaryEditActivity.this).refresh(
					"diary_upload");

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set-up runs on a fresh start, or on a restore while the database adapter singleton
		// exists. Otherwise no layout is set at all.
		if ((savedInstanceState == null || T2DBAdapter.getInstance() != null)) {
			setContentView(R.layout.new_diary_edit);
			// Must run before either prepareLayout method, because those use the views, mPartners
			// and the partner arrays it creates.
			initilizeUIElements();
			Intent data = getIntent();
			mDiaryType = data.getStringExtra("DIARY_TYPE");
			diaryId = data.getStringExtra("diaryid");

			// The caller must supply "DIARY_TYPE"; a missing extra makes this equals call throw.
			if (mDiaryType.equals(TYPE_NEW_DIARY)) {
				showMagnifyIcon = false;
				prepareLayoutForAdding();
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} else {
				prepareLayoutForViewOrEditing();
				mDiaryData = T2DiaryHolder.getDiaryFor(diaryId, this);
				// Not stored locally. Offline, the screen closes at once. Online, the layout is
				// hidden and the action bar shown until onDownloadSuccess or the receiver fills in
				// the entry.
				if (mDiaryData == null) {
					if (!T2Utils.isNetworkAvailable(
							getApplicationContext())) {
						Toast.makeText(getApplicationContext(),
								"Record not Found", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					}
					if (T2Utils.deviceApiLevel() >= 11)
						getActionBar().show();
					mMainlayout.setVisibility(View.INVISIBLE);
					registerDownloadNotificationReceiver("diary_download");

					// This second receiver listens on the same action. On "diary_download" it
					// reloads the entry and calls populateData, as onDownloadSuccess does.
					IntentFilter intents = new IntentFilter();
					intents.addAction("com.ralrilio.jalrelor.action.NOTIFY");
					mDiaryDownloadReceiver = new DiaryEditNotificationReceiver();
					registerReceiver(mDiaryDownloadReceiver, intents);
				} else {
					// getFolderName and getTagNames look up their data on threads, so the folder
					// and tag text may update after populateData has run.
					getFolderName(mDiaryData.getDiaryFolder());
					String tags = mDiaryData.getDiaryTag();
					if (tags != null) {
						getTagNames(tags);
					}
					downloadDiscussions(mDiaryData.getDiaryId(),
							"diary");
					// A non-empty stored name means the entry already has a file. Otherwise
					// hideAttachView also clears filePath and hasSelectedAttachment.
					if (mDiaryData.getDiaryFileStoredName().length() > 0) {
						showAttachView();
					} else {
						showMagnifyIcon = false;
						hideAttachView();
					}
					populateData();
				}
			}
			// Tapping the creator row opens the folder picker with the current folder name; the
			// answer arrives as SELECT_FOLDER.
			RelativeLayout share = (RelativeLayout) findViewById(R.id.creator_layout);
			share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(DiaryEditActivity.this,
							ViewFoldersActivity.class);
					intent.putExtra("selected_folder", mFolderName);
					startActivityForResult(intent, T2Constants.SELECT_FOLDER);
				}
			});
			// Shows "Default Folder" or the current name; the folder lookup thread may overwrite
			// it later.
			mFolderNameView.setText(mFolderName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the latest-discussion preview each time the screen returns, for example from
		// Discussions. New entries have mDiaryData set but are filtered out inside
		// loadDiscussionView.
		if (mDiaryData != null) {
			loadDiscussionView();
		}
	}

	/**
	 * Builds the record from the views and stores it, with or without an attachment. An empty
	 * title shows an alert and stores nothing.
	 */
	private void saveDiary() {
		if ((mDiaryType.equals(TYPE_NEW_DIARY))) {
			// A new entry gets an id of the user id, "_" and a random UUID, for example "42_"
			// followed by the UUID text. This runs before the title check, so a new id is made on
			// each save attempt.
			mDiaryData.setDiaryId(UserData.userid + "_" + UUID.randomUUID());
			mDiaryData.setDiaryCreatorId(UserData.userid);
			mDiaryData.setDiaryOwner(UserData.userid);
		}
		String title = mTitle.getText().toString();
		if (title.length() > 0) {
			mDiaryData.setDiaryTitle(title);
			mDiaryData.setDiaryDescription(mDescription.getText().toString());
			// Times are stored as whole seconds in strings: 1,500,999 ms becomes "1500". A null
			// mCalendarDate leaves the stored date unchanged.
			if (mCalendarDate != null)
				mDiaryData.setDiaryWhen(String.valueOf(mCalendarDate
						.getTimeInMillis() / 1000));
			mDiaryData.setModifiedTime(String.valueOf(Calendar.getInstance()
					.getTimeInMillis() / 1000));
			JSONArray sharedids = new JSONArray();
			for (String id : mSharedIDList) {
				sharedids.put(id);
			}
			mDiaryData.setDiarySharedIds(sharedids);
			if (mFolderId == null) {
				mDiaryData.setDiaryFolder("");
			} else {
				mDiaryData.setDiaryFolder(mFolderId);
			}
			// Tag ids are joined with commas: ids "7" and "9" give "7,9", and an empty list gives
			// "".
			String tagIds = "";
			for (int i = 0; i < mTagsList.size(); i++) {
				if (i > 0) {
					tagIds += ",";
				}
				tagIds += mTagsList.get(i).getmTagId();
			}
			mDiaryData.setDiaryTag(tagIds);
			final ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();
			diaryList.add(mDiaryData);

			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
			// The attachment path runs only when a picture was picked and its path resolved.
			// Otherwise the plain branch saves the record alone.
			if (hasSelectedAttachment && filePath != null) {
				// When filePath is null, as getGalleryImagePath can return, the diary is saved
				// without the attachment below.
				if (filePath != null) {
					Thread t = new Thread() {

						@Override
						public void run() {
							// starting file upload
							String diaryId = mDiaryData.getDiaryId();
							// The extension is taken from the last "." in the path.
							// "/x/512temporary_attachment.jpg" gives ".jpg", so the stored name
							// becomes the diary id plus ".jpg". A path with no dot gives no
							// extension.
							int index = filePath.lastIndexOf(".");
							String extension = "";
							if (index != -1) {
								extension = filePath.substring(index);
							}
							String fileName = diaryId + extension;
							diaryList.get(0).setDiaryFileStoredName(fileName);
							// The record is written with its stored file name before the sync
							// refresh is requested, so the upload sync sees the attachment name.
							T2DiaryHolder.insertDiary(diaryList, false);
							RefreshHandler.sendEmptyMessage(0);
							ProgressHandler.sendEmptyMessage(0);
							T2Utils.attachFile(filePath,
									DiaryEditActivity.this, attachmentData,
									fileName);
							ProgressHandler.sendEmptyMessage(1);
							final T2AttachmentHolder theDiary = new T2AttachmentHolder();
							// The attachment row uses category type "2", the same category number
							// passed to getUploadCategoryFileURL in the receiver.
							theDiary.setmCategoryType(String.valueOf(2));
							theDiary.setmItemId(diaryId);
							theDiary.setmFileName(fileName);
							ArrayList<T2AttachmentHolder> attachmentList = new ArrayList<T2AttachmentHolder>();
							attachmentList.add(theDiary);
							T2AttachmentHolder.insertAttachementFile(attachmentList);
							CommonDataUploader d = new CommonDataUploader(
									DiaryEditActivity.this, theDiary);
							d.uploadAttachmentFile();
						}

					};
					t.start();
				}
			} else {
				// Without an attachment, everything happens on the main thread: store, refresh,
				// toast and close.
				T2DiaryHolder.insertDiary(diaryList, false);
				SyncManager.getInstance(this).refresh("diary_upload");
				T2Utils.toast(getApplicationContext(),
						T2Utils.getMessage(mDiaryType
								.equals(TYPE_NEW_DIARY) ? "A405" : "A409"));
				finish();
			}
		} else {
			// Reached only for an empty title; the OK button just closes the alert.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(T2Utils.getMessage("A408"));
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// if this button is clicked, just close
									// the dialog box and do nothing

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Fills the discussion preview from the most recent discussion node of an existing entry. With
	 * no node, it shows the "discuss" prompt and hides the preview row and image.
	 */
	void loadDiscussionView() {
		if (!mDiaryType.equals(TYPE_NEW_DIARY)) {
			if (mDiaryData != null) {
				DiscussionNode node = DiscussionNode.getMostRecentNode(this,
						mDiaryData.getDiaryId());

				if (node == null) {

					if (UserData.userpic != null) {
						mImageLoader.DisplayImage(
								WebAPIs.getProfilePictureURL(UserData.userpic),
								mDiscussionImageView, false);
					}
					mDiscuss.setVisibility(View.VISIBLE);
					mDiscussLayout.setVisibility(View.GONE);
					mDiscussionImageView.setVisibility(View.GONE);
				} else {
					mDiscuss.setVisibility(View.GONE);
					mDiscussLayout.setVisibility(View.VISIBLE);
					mDiscussionImageView.setVisibility(View.VISIBLE);
					String profilePic = null;
					// A node from the current user shows the user's own name and picture.
					// Otherwise it shows the node's user name, and a picture only when that user
					// is a known partner.
					if (node.getDiscUserId().equals(UserData.userid)) {
						mDiscussionUserNameView.setText(UserData.fName + " "
								+ UserData.lName);
						profilePic = UserData.userpic;
					} else {
						mDiscussionUserNameView.setText(node.getDiscUserName());
						UserPartnerAndInvitation partner = UserPartnerAndInvitation
								.getPartnerForId(node.getDiscUserId(), this);
						if (partner != null) {
							profilePic = partner.getPic();
						}
					}

					if (profilePic != null) {
						mImageLoader.DisplayImage(
								WebAPIs.getProfilePictureURL(profilePic),
								mDiscussionImageView);
					}
					mDiscussionMessageView.setText(node.getDiscMessage());
					// The date line is set only for a non-empty date, so an older text stays in
					// the view when the node has none.
					if (node.getDiscDate() != null
							&& node.getDiscDate().length() > 0) {
						mDiscussionDateView
								.setText(DateHelper
										.getDateStringForCategoryItems(node
												.getDiscDate()));
					}

				}
			}
		}
	}

	/**
	 * Intentionally saves no instance state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		// Removes the camera temp file under its current name, if one was created.
		File f = new File(Environment.getExternalStorageDirectory(),
				mRandomFileName);
		if (f != null && f.exists()) {
			f.delete();
		}
		if (hasSelectedAttachment && isNotifierRegistered) {
			unregisterReceiver(mDiaryEditNotificationReceiver);
		}
		// Only the receiver registered in onCreate is tracked here. Unregistering one that was
		// never registered would throw, hence the null check.
		if (mDiaryDownloadReceiver != null) {
			unregisterReceiver(mDiaryDownloadReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Dispatches taps on the tags button, share button, discussion row and the attachment
		// controls.
		switch (v.getId()) {
		case R.id.tags_field:
			Intent intent = new Intent();
			intent.setClass(this, ViewTagsActivity.class);
			// The current tag list goes to the picker as a Serializable; the edited list comes
			// back under SELECT_TAGS.
			intent.putExtra("tag_list", mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
		case R.id.share_view_edit_diary:
			// With no active partners there is nothing to choose, so only a toast is shown.
			if (mPartners.size() == 0)
				T2Utils.toast(getApplicationContext(), "No Active Partners");
			else
				showActivePartnersDialog();
			break;
		case R.id.discussion_view:
			
			Intent discussIntent = new Intent(this, Discussions.class);
			discussIntent.putExtra("RECORD_ID", mDiaryData.getDiaryId());
			discussIntent.putExtra("RECORD_CATEGORY", "diary");
			discussIntent.putExtra("CREATOR_ID", mDiaryData.getDiaryCreatorId());
			discussIntent.putExtra("CATEGORY_DATE", mDiaryData.getDiaryWhen());
			discussIntent.putExtra("TITLE", "Diary");

			startActivity(discussIntent);
			break;
		case R.id.attachment_icon:
		case R.id.attach_text:
		case R.id.imageView3: {
			// A new entry has no stored file yet, so every attachment tap opens the source menu
			// (gallery or camera).
			if (mDiaryType.equals(TYPE_NEW_DIARY)) {
				registerForContextMenu(v);
				openContextMenu(v);
			} else {
				String value = null;
				// The stored name is re-read from the database, so a delete or upload since
				// loading is taken into account.
				mDiaryData.setDiaryFileStoredName(T2DiaryHolder
						.getStoredFileName(mDiaryData.getDiaryId()));
				if (mDiaryData.getDiaryFileStoredName().length() > 0) {
					String fileName = T2AttachmentHolder
							.getFileName(mDiaryData.getDiaryId());
					// With no local attachment row, the file is shown from the server under
					// "diary_file/" plus the stored name. Otherwise the local copy is opened
					// through a file URL.
					if (fileName == null) {
						value = WebAPIs.getFileURL("diary_file/"
								+ mDiaryData.getDiaryFileStoredName());
						Intent intent1 = new Intent(this, WebActivity.class);
						intent1.putExtra("SOURCE", "Diary");
						intent1.putExtra("url", value);
						startActivity(intent1);
					} else {
						value = "file:///"
								+ T2Utils.getAttachmentFileLocation(fileName,
										this);
						Intent intent1 = new Intent(this, WebActivity.class);
						intent1.putExtra("SOURCE", "Diary");
						intent1.putExtra("url", value);
						startActivity(intent1);
					}

				} else {
					registerForContextMenu(v);
					openContextMenu(v);
				}
			}
			break;
		}
		// The cancel icon only clears an unsaved pick. For an entry with a stored file, it asks to
		// delete that file instead.
		case R.id.imageView2:
			if (mDiaryType.equals(TYPE_NEW_DIARY)) {
				hideAttachView();
			} else {
				if (mDiaryData.getDiaryFileStoredName().length() > 0) {
					deleteAttachment();
				} else {
					hideAttachView();
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Opens the share picker on the live id lists. onShare stores the new choice and rebuilds the
	 * share label.
	 */
	protected void showActivePartnersDialog() {
		ShareDialog dialog = new ShareDialog(this, mSharedIDList,
				mOldSharedIDList, mDiaryData.getDiaryCreatorId(),
				new OnShareDialogClickListner() {

					@Override
					public void onShare(ArrayList<String> newSharedList) {
						// removeAll with the list itself empties it in place, keeping the same
						// list object that saveDiary later reads.
						mSharedIDList.removeAll(mSharedIDList);
						mSharedIDList.addAll(newSharedList);
						String shareText = "";
						// The label follows mPartners order and lists only ids that match a
						// partner. For example, with partners A(1), B(2) and C(3) and a choice of
						// [3, 1], it shows "A, C", and the user's own id adds no name.
						for (UserPartnerAndInvitation p : mPartners) {
							if (mSharedIDList.contains(p.getId())) {
								if (shareText.length() > 0)
									shareText += ", ";
								shareText += p.getName();
							}
						}
						// Edits are stored and synced at once; for a new entry the choice waits
						// for saveDiary.
						if (mDiaryType.equals(TYPE_EDT_DIARY)) {
							JSONArray sharedids = new JSONArray();
							for (String id : mSharedIDList) {
								sharedids.put(id);
							}
							mDiaryData.setDiarySharedIds(sharedids);
							final ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();
							diaryList.add(mDiaryData);
							long iRet = T2DiaryHolder.insertDiary(diaryList,
									false);
							// insertDiary returns -1 on failure, and then no sync is requested.
							if (iRet != -1) {
								SyncManager.getInstance(DiaryEditActivity.this)
										.refresh("diary_upload");
							}
						}
						if (shareText.length() > 0) {
							mShareIDs.setTextColor(getResources().getColor(
									R.color.black));

						} else {
							shareText = "Share";
							mShareIDs.setTextColor(getResources().getColor(
									android.R.color.darker_gray));
						}
						mShareIDs.setText(shareText);
					}

					@Override
					public void onCancel(ArrayList<String> oldList) {
					}
				});
		dialog.show();
	}

	public void showDatePickerDialog(View v) {
		// The picker gets the current Calendar, or null when unset, and replaces mCalendarDate
		// with the one it returns. The button turns black to show a chosen value.
		DatePickerDialogNew dialog = new DatePickerDialogNew(this,
				mCalendarDate, new DatePickerDialogNew.DatePickerDialogListener() {

					@Override
					public void onDateSet(Calendar calender) {
						mCalendarDate = calender;
						mDate.setTextColor(DiaryEditActivity.this
								.getResources().getColor(R.color.black));
						mDate.setText(T2Utils
								.dateStringForWhenField(mCalendarDate));
					}
				});
		dialog.show();
	}

	@SuppressLint("ValidFragment")
	public void showTimePickerDialog(View v) {
		// Writes the same mCalendarDate as the date picker, so saveDiary stores whichever Calendar
		// was set last.
		TimePickerDialogNew dialog = new TimePickerDialogNew(this,
				mCalendarDate, new TimePickerDialogNew.TimePickerDialogListner() {

					@Override
					public void onTimeSet(Calendar calender) {
						mCalendarDate = calender;
						mTime.setText(T2Utils
								.timeStringForWhenField(mCalendarDate));
						mTime.setTextColor(DiaryEditActivity.this
								.getResources().getColor(R.color.black));
					}
				});
		dialog.show();
	}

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
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Every context menu here comes from an attachment view, so one menu with the gallery and
		// camera options serves them all.
		getMenuInflater().inflate(R.menu.album_options, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean boolValue = true;
		switch (item.getItemId()) {
		case R.id.select_from_gallery:
			// Both sources need mounted external storage. The camera writes its temp file there,
			// and the gallery path is read from storage.
			if (isCheckSDCard()) {
				launchGallery();
			} else {
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			}
			break;
		case R.id.click_new:
			if (isCheckSDCard()) {
				launchCamera();
			} else {
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			}
			break;

		default:
			boolValue = super.onContextItemSelected(item);
		}

		return boolValue;
	}

	private boolean isCheckSDCard() {

		// Only MEDIA_MOUNTED counts; read-only or removed storage gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	private void launchGallery() {
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		// The result returns under GALLERY_REQUEST_CODE with a content Uri in the result data.
		startActivityForResult(Intent.createChooser(intent, " "),
				GALLERY_REQUEST_CODE);
	}

	/**
	 * 
	 * Method to launch the camera, writing the picture to a temp file
	 * 
	 */
	private void launchCamera() {
		// onContextItemSelected checks storage before calling this, so getTempFile returns a file
		// rather than null.
		mCapturedImageURI = getTempUri();
		Intent intent1 = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this Uri and returns no data, so onActivityResult reads the picture
		// from mCapturedImageURI.
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		startActivityForResult(intent1, CAMERA_REQUEST_CODE);
	}

	/**
	 * 
	 * Method to get temp image uri
	 * 
	 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * 
	 * Method to get temp file
	 * 
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {

			// Each call prepends a number from 0 to 999. A first draw of 512 gives
			// "512temporary_attachment.jpg", and a later draw of 37 gives
			// "37512temporary_attachment.jpg".
			mRandomFileName = new Random().nextInt(1000) + mRandomFileName;
			File f = new File(Environment.getExternalStorageDirectory(),
					mRandomFileName);
			try {
				// The file is recreated empty. An IOException is ignored and the File is still
				// returned.
				if (f.exists()) {
					f.delete();
				}

				f.createNewFile();
			} catch (IOException e) {

			}
			return f;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * Method to check SD-Card is mounted or not
	 * 
	 */
	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		// Same test as isCheckSDCard: true only for MEDIA_MOUNTED.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with RESULT_OK are handled; a cancelled picker leaves all state as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (mCapturedImageURI != null) {
					// The bytes are copied now, while the temp file exists, so they are ready when
					// saving.
					filePath = mCapturedImageURI.getPath();
					attachmentData = T2Utils.copyToByteArray(filePath, this);
					hasSelectedAttachment = true;
					showAttachView();
				}
				break;

			case GALLERY_REQUEST_CODE:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// The path may be null when MediaStore can't resolve the Uri. saveDiary
						// then skips the attachment branch even though hasSelectedAttachment is
						// set.
						filePath = getGalleryImagePath(uri);
						attachmentData = T2Utils.copyToByteArray(filePath, this);
						hasSelectedAttachment = true;
						showAttachView();
					}
				}
				break;
			case T2Constants.SELECT_FOLDER:
				// The folder name must be present; a missing folder id leaves mFolderId null,
				// which saves as the default folder.
				if (data != null && data.getStringExtra("folder_name") != null) {
					mFolderName = data.getStringExtra("folder_name");
					mFolderId = data.getStringExtra("folder_id");
					mFolderNameView.setText(mFolderName);
				}
				break;
			case T2Constants.SELECT_TAGS:
				if (data != null
						&& data.getSerializableExtra("tag_list") != null) {
					// The returned list replaces mTagsList. Its names are shown joined by commas,
					// while saveDiary later joins the ids.
					mTagsList = (ArrayList<T2TagHolder>) data
							.getSerializableExtra("tag_list");
					String tags = "";
					for (int i = 0; i < mTagsList.size(); i++) {
						if (i > 0) {
							tags += ",";
						}
						tags += mTagsList.get(i).getmTagName();
					}
					mTags.setText(tags);
				}
				break;
			}

		}
	}

	/**
	 * It Translate the content URI to image real path and returns it.
	 * 
	 * @param uri
	 *            - Uri data.
	 * @return- String.
	 */
	private String getGalleryImagePath(Uri uri) {
		// Looks up the DATA column for the Uri. The result is null when the query returns no
		// cursor, the column is absent or there is no row. The cursor is always closed when it
		// exists.
		String filePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1 && cursor.moveToFirst()) {
				filePath = cursor.getString(column_index);
			}
			cursor.close();
		}

		return filePath;
	}

	/**
	 * to show attachment view
	 */
	public void showAttachView() {
		// Changes only views; the pick state stays in filePath and hasSelectedAttachment.
		mAttachNavigation.setVisibility(View.GONE);
		mAttachmentIcon.setVisibility(View.VISIBLE);
		mAttachCancel.setVisibility(View.VISIBLE);
		if (showMagnifyIcon)
			mAttachSearch.setVisibility(View.VISIBLE);
		mAttach.setText(R.string.attachment);
		mAttach.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * to hide attachment view
	 * 
	 */
	public void hideAttachView() {
		// Clearing these makes saveDiary take the plain path. The stored file name on mDiaryData
		// is not touched.
		filePath = "";
		hasSelectedAttachment = false;
		mAttachNavigation.setVisibility(View.VISIBLE);
		mAttachmentIcon.setVisibility(View.GONE);
		mAttachCancel.setVisibility(View.GONE);
		mAttachSearch.setVisibility(View.GONE);
		mAttach.setText("Attach File");
	}

	/**
	 * Asks for confirmation, then deletes the attachment on a worker thread. Every outcome ends
	 * with a 400 message to mHandler, which closes the progress dialog.
	 */
	private void deleteAttachment() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(T2Utils.getMessage("A418"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes, Remove",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, delete the file and close
						// the dialog
						// box
						dialog.dismiss();
						mProgressDialog = new ProgressDialog(
								DiaryEditActivity.this);
						mProgressDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								String fileName = T2AttachmentHolder
										.getFileName(mDiaryData.getDiaryId());
								// With no local attachment row, the file exists only on the
								// server, so the server is asked to delete it. The local stored
								// name is cleared only when the reply has status "0".
								if (fileName == null) {
									String url = WebAPIs
											.getDeleteAttachmentURL("diary");
									JSONObject jsonForDeleteAttachmentSync = WebAPIs
											.getJSONforDeleteAttachment(mDiaryData
													.getDiaryId());
									String jsonString = T2Utils
											.getJSONResponseString(url,
													jsonForDeleteAttachmentSync);
									if (jsonString != null) {
										JSONObject jsonObject = null;
										String statusValue = null;
										try {
											jsonObject = new JSONObject(
													jsonString);
											statusValue = jsonObject
													.getString("status");
										} catch (JSONException e) {

											e.printStackTrace();
										}

										// "0".equals(...) also covers a null statusValue left by a
										// JSON parse failure.
										if ("0".equals(statusValue)) {
											T2DiaryHolder
													.updateDiaryAttachment(
															"",
															mDiaryData
																	.getDiaryId());
											mDiaryData.setDiaryFileStoredName("");
											showMagnifyIcon = false;
										}
									}
									Message msg = new Message();
									msg.what = 400;
									mHandler.sendMessage(msg);
								} else {
									// With a local row, the local file and row are removed. The
									// stored name is cleared only when the row delete did not
									// return -1.
									T2Utils.deleteAttachmentFile(mDiaryData
											.getDiaryFileStoredName(),
											DiaryEditActivity.this);
									long status = T2AttachmentHolder
											.deleteAttachment(
													mDiaryData.getDiaryId(),
													false);
									if (status != -1) {
										T2DiaryHolder.updateDiaryAttachment("",
												mDiaryData.getDiaryId());
										mDiaryData.setDiaryFileStoredName("");
										showMagnifyIcon = false;
									}
									Message msg = new Message();
									msg.what = 400;
									mHandler.sendMessage(msg);
								}

							}
						}).start();

					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void initilizeUIElements() {
		mMainlayout = (RelativeLayout) findViewById(R.id.main);
		mCreatorName = (TextView) findViewById(R.id.creator_name);
		mCreatorEmail = (TextView) findViewById(R.id.creator_email);
		mPic = (ImageView) findViewById(R.id.creator_image_view);
		mTitle = (TextView) findViewById(R.id.title_field);
		mDescription = (TextView) findViewById(R.id.description_field);
		mDate = (Button) findViewById(R.id.date_view);
		mTime = (Button) findViewById(R.id.time_view);
		mShareIDs = (Button) findViewById(R.id.share_view_edit_diary);
		mAttach = (Button) findViewById(R.id.attach_text);
		mAttachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
		mAttachNavigation = (ImageView) findViewById(R.id.imageView1);
		mAttachCancel = (ImageView) findViewById(R.id.imageView2);
		mAttachSearch = (ImageView) findViewById(R.id.imageView3);
		mDiscuss = (TextView) findViewById(R.id.discuss);
		mDiscussionView = (RelativeLayout) findViewById(R.id.discussion_view);
		mDiscussLinearLayout = (LinearLayout) findViewById(R.id.discuss_linear_layout);
		mDiscussionImageView = (ImageView) findViewById(R.id.discussion_user_image_view);
		mDiscussionUserNameView = (TextView) findViewById(R.id.discussion_name_view);
		mDiscussionMessageView = (TextView) findViewById(R.id.discussion_comment_view);
		mDiscussionDateView = (TextView) findViewById(R.id.discussion_date_view);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mDeleteButton = (Button) findViewById(R.id.delete_button);
		mDiscussionHeaderTitle = findViewById(R.id.discussion_header_title);
		mDiscussionHeaderDivider = findViewById(R.id.discussion_header_divider);
		mDiscussLayout = (LinearLayout) findViewById(R.id.discussion_layout);
		mFolderNameView = (TextView) findViewById(R.id.folder_name_txt);
		mTags = (Button) findViewById(R.id.tags_field);
		mTags.setOnClickListener(this);
		// The partner list is loaded once here. Both prepareLayout methods fill the parallel
		// arrays, which are sized to its count.
		mPartners = UserPartnerAndInvitation.getActivePartners(this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedIDList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		mImageLoader = new ImageLoader(this);
		mShareIDs.setOnClickListener(this);
		mAttach.setOnClickListener(this);
		mAttachmentIcon.setOnClickListener(this);
		mAttachCancel.setOnClickListener(this);
		mAttachSearch.setOnClickListener(this);
		mDiscussionView.setOnClickListener(this);
	}

	@Override
	protected void prepareLayoutForAdding() {
		mDiaryData = new T2DiaryHolder();
		// A new entry starts shared with its own user, so saveDiary always stores the user's id
		// among the shared ids.
		mSharedIDList.add(UserData.userid);
		mCreatorName.setText(UserData.fName + " " + UserData.lName);
		// The header shows the current time in seconds, formatted by DateHelper, in place of a
		// modified time.
		String curDate = DateHelper
				.getDateStringForCategoryItems(String.valueOf(Calendar
						.getInstance().getTimeInMillis() / 1000));
		mCreatorEmail.setText(curDate);
		if (UserData.userpic != null) {
			mImageLoader.DisplayImage(
					WebAPIs.getProfilePictureURL(UserData.userpic), mPic, false);
		}

		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			mSharedPartnersValues[i] = false;
			i++;
		}
		mDiscussionView.setVisibility(View.GONE);
		// With the discussion area hidden, the Save and Delete buttons split the row equally with
		// weight 0.5 each.
		mSaveButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		mDeleteButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		mDiscussionHeaderTitle.setVisibility(View.GONE);
		mDiscussionHeaderDivider.setVisibility(View.GONE);
		mSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDiary();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a new entry, the second button closes the screen without storing anything.
				finish();
			}
		});
	}

	@Override
	protected void prepareLayoutForViewOrEditing() {
		// Only existing entries show the discussion area, and their second button asks before
		// deleting.
		mDiscussLinearLayout.setVisibility(View.VISIBLE);
		mDeleteButton.setText("Delete");
		mAttach.setText(R.string.attachment);
		mAttach.setTextColor(getResources().getColor(R.color.black));
		mSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDiary();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteAlertDialog();
			}
		});
	}

	/**
	 * Asks before deleting. The entry is marked deleted rather than removed, and sync carries the
	 * deletion.
	 */
	protected void showDeleteAlertDialog() {

		// Alert dialog for delete diary

		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle("Delete Diary");
		deleteBuilder.setMessage(T2Utils.getMessage("A416"));
		deleteBuilder.setPositiveButton("Yes, Delete",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();
						diaryList.add(mDiaryData);
						T2DiaryHolder.markDiaryAsDeleted(diaryList);
						SyncManager.getInstance(DiaryEditActivity.this)
								.refresh("diary_upload");
						String fileName = T2AttachmentHolder
								.getFileName(mDiaryData.getDiaryId());
						// The local attachment copy and row are removed only when the attachment
						// table has a row for this diary.
						if (fileName != null) {
							T2Utils.deleteAttachmentFile(
									mDiaryData.getDiaryId(),
									DiaryEditActivity.this);
							T2AttachmentHolder.deleteAttachment(
									mDiaryData.getDiaryId(), false);
						}
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A417"));
						finish();
					}
				});
		deleteBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = deleteBuilder.create();
		dialog.show();
	}

	@Override
	protected void populateData() {
		String partnerPic = null;
		String secondsString = mDiaryData.getModifiedTime();
		String dateString = "";
		// The modified time is a seconds string; an empty one leaves the header blank.
		if (secondsString.length() > 0)
			dateString = DateHelper.getDateStringForCategoryItems(mDiaryData
					.getModifiedTime());
		mCreatorEmail.setText(dateString);
		// The creator is either the user or a partner. An unknown partner leaves the name view and
		// picture unchanged.
		if (mDiaryData.getDiaryCreatorId().equals(UserData.userid)) {
			mCreatorName.setText(UserData.fName + " " + UserData.lName);
			partnerPic = UserData.userpic;
		} else {
			UserPartnerAndInvitation partner = UserPartnerAndInvitation
					.getPartnerForId(mDiaryData.getDiaryCreatorId(), this);
			if (partner != null) {
				mCreatorName.setText(partner.getName());
				partnerPic = partner.getPic();
			}
		}

		if (partnerPic != null) {
			mImageLoader.DisplayImage(
					WebAPIs.getProfilePictureURL(partnerPic), mPic, false);
		}

		mTitle.setText(mDiaryData.getDiaryTitle());
		mDescription.setText(mDiaryData.getDiaryDescription());
		if (mDiaryData.getDiaryWhen() != null
				&& mDiaryData.getDiaryWhen().length() > 0) {
			mCalendarDate = Calendar.getInstance();
			String milis = mDiaryData.getDiaryWhen();
			// The stored value is in seconds: "1500" becomes 1,500,000 ms.
			mCalendarDate.setTimeInMillis(Long.parseLong(milis) * 1000);
			mDate.setText(T2Utils.dateStringForWhenField(mCalendarDate));
			mTime.setText(T2Utils.timeStringForWhenField(mCalendarDate));
		} else {
			mCalendarDate = null;
			mDate.setText("Date");
			mDate.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
			mTime.setText("Time");
			mTime.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
		}

		// shared items
		String shareText = "";
		// Each shared id is added to both lists. mOldSharedIDList keeps the loaded state for the
		// share dialog, while mSharedIDList is edited.
		for (int i = 0; i < mDiaryData.getDiarySharedIds().length(); i++) {
			try {
				mSharedIDList.add(mDiaryData.getDiarySharedIds().getString(i));
				mOldSharedIDList.add(mDiaryData.getDiarySharedIds()
						.getString(i));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		int i = 0;
		// The label lists partners in mPartners order, using the same rule as onShare, and shows
		// grey "Share" when none match.
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			if (mSharedIDList.contains(partner.getId())) {
				mSharedPartnersValues[i] = true;
				if (shareText.length() > 0)
					shareText += ", ";
				shareText += partner.getName();
			} else {
				mSharedPartnersValues[i] = false;
			}
			i++;
		}
		if (shareText.length() > 0) {
			mShareIDs.setTextColor(getResources().getColor(R.color.black));
		} else {
			shareText = "Share";
			mShareIDs.setTextColor(getResources().getColor(
					android.R.color.darker_gray));
		}
		mShareIDs.setText(shareText);

		loadDiscussionView();

	}

	@Override
	protected void onDownloadSuccess(String key) {
		boolean isDiaryNotification = false;
		// Only the "diary_download" key is handled; other keys are ignored.
		if (key != null && key.equals("diary_download")) {
			isDiaryNotification = true;
		}
		if (isDiaryNotification) {
			// The local store is read again now that the download has finished. A still-missing
			// entry closes the screen.
			mDiaryData = T2DiaryHolder.getDiaryFor(diaryId, this);
			if (mDiaryData == null) {
				Toast.makeText(getApplicationContext(), "Record not Found",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				if (T2Utils.deviceApiLevel() >= 11)
					getActionBar().hide();
				mMainlayout.setVisibility(View.VISIBLE);
				getFolderName(mDiaryData.getDiaryFolder());
				String tags = mDiaryData.getDiaryTag();
				if (tags != null) {
					getTagNames(tags);
				}
				populateData();
				downloadDiscussions(mDiaryData.getDiaryId(), "diary");
			}
		}
	}

	@Override
	protected void onDiscussionDownloaded() {
		// May be called off the main thread, so the preview update is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadDiscussionView();
			}
		});
	}

	void getFolderName(final String folderId) {
		new Thread() {
			@Override
			public void run() {
				// A non-null, non-empty id is looked up for its name. Anything else resets to the
				// default folder with a null id.
				if (folderId != null
						&& (folderId == null || folderId.length() != 0)) {
					mFolderName = T2FolderHolder.getFolderName(folderId);
					mFolderId = folderId;
				} else {
					mFolderId = null;
					mFolderName = "Default Folder";
				}
				// Both fields are written on the worker thread; only the view update is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mFolderNameView.setText(mFolderName);
					}
				});

			}
		}.start();
	}

	void getTagNames(final String tags) {
		new Thread() {
			@Override
			public void run() {
				if (tags != null) {
					// The stored ids are split on commas, for example "7,9" gives ["7","9"]. They
					// are resolved to tag holders that replace mTagsList, so saveDiary writes back
					// their ids.
					String[] tagArr = tags.split(",");
					if (tagArr.length > 0) {
						mTagsList = T2TagHolder.getTagName(tagArr);
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String tags = "";
						if (mTagsList.size() > 0) {
							for (int i = 0; i < mTagsList.size(); i++) {
								if (i > 0) {
									tags += ",";
								}
								tags += mTagsList.get(i).getmTagName();
							}
						}

						mTags.setText(tags);
					}
				});

			}
		}.start();
	}

	/**
	 * Listens for the NOTIFY action and branches on its "sync_success" extra. The broadcast must
	 * carry extras with that key.
	 */
	public class DiaryEditNotificationReceiver extends BroadcastReceiver {
		public DiaryEditNotificationReceiver() {
			// It's not necessary to override this constructor
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralrilio.jalrelor.action.NOTIFY")) {
				String key = intent.getExtras().getString("sync_success");
				if (key.equals("diary_upload")) {
					// After the record's upload sync, a picked picture is sent with DataUploader.
					// It reports to mHandler, whose case 0 records the stored name and closes the
					// screen.
					if (hasSelectedAttachment) {
						Thread t1 = new Thread() {
							@Override
							public void run() {
								DataUploader d = new DataUploader(
										WebAPIs.getUploadCategoryFileURL(
												mDiaryData.getDiaryId(),
												String.valueOf(0), 2),
										filePath, mHandler);
								d.handlePicture();
							}
						};
						t1.start();
					}

				} else if (key.equals("diary_download")) {
					// Reloads the entry after a download; a still-missing entry closes the screen,
					// otherwise the views are refilled.
					mDiaryData = T2DiaryHolder.getDiaryFor(diaryId,
							getApplicationContext());
					if (mDiaryData == null) {
						Toast.makeText(getApplicationContext(),
								"Record not Found", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						populateData();
					}
				}
			}
		}
	}
}
