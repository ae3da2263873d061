/*
 * Lets the user create a new vault record or view and edit an existing one, with the mode taken
 * from the "VAULT_TYPE" intent extra. onCreate builds the views, then either prepares an empty
 * record or loads the stored one by id; if that record is not stored locally but the network is
 * up, the layout stays hidden until a download notification arrives and onDownloadSuccess or the
 * receiver fills it in. Saving writes the record to the local store through T2VaultHolder and asks
 * SyncManager to refresh "vault_upload"; with a picked attachment this runs on a worker thread
 * that reports back through ProgressHandler and RefreshHandler. Edits to the folder, tags,
 * sharing, description mask and attachment all go into shared fields that saveVault reads when it
 * builds the record.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.CommonDataUploader;
import IxveDor.DataUploader;
import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VaultEditActivity extends BaseEditActivity implements OnClickListener {
	/**
	 * Request codes for the camera and gallery pickers, matched against requestCode in
	 * onActivityResult next to T2Constants.SELECT_FOLDER and SELECT_TAGS.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int GALLERY_REQUEST_CODE = 1;
	/*
	 * UI ELEMENTS
	 */
	private RelativeLayout mMainlayout;
	TextView mCreatorName;
	TextView mCreatorEmail;
	TextView mTitle;
	TextView mDescription;
	ImageView mPic;
	Button mShareIDs;
	ImageView mAttachSearch;
	Button mAttach;
	private ImageView mAttachmentIcon;
	ImageView mAttachNavigation;
	ImageView mAttachCancel;
	private Button mDeleteButton;
	private Button mSaveButton;
	private Button mTags = null;

	ImageView mDiscussionImageView = null;
	TextView mDiscussionUserNameView = null;
	TextView mDiscussionMessageView = null;
	TextView mDiscussionDateView = null;
	TextView mDiscuss;
	private RelativeLayout mDiscussionView;
	private LinearLayout mDiscussionLinearLayout;
	private View mDiscussionHeaderTitle;
	private View mDiscussionHeaderDivider;
	TextView mFolderNameView = null;
	private LinearLayout mDiscussLayout;

	private Uri mCapturedImageURI;
	/**
	 * onCreate compares the "VAULT_TYPE" extra against TYPE_NEW_VAULT with equals and no null
	 * check, so the extra must be present; any value other than TYPE_NEW_VAULT takes the view/edit
	 * path.
	 */
	public static final String TYPE_NEW_VAULT = "NEW_VAULT";
	public static final String TYPE_EDT_VAULT = "EDIT_VAULT";
	/*
	 * DATA MEMBERS
	 */
	String mVaultType = null; // ADDING or EDITING
	/**
	 * The record shown and saved by the screen. prepareLayoutForAdding creates it for a new vault;
	 * in edit mode it is read by id and stays null while the screen waits for a download.
	 */
	private T2VaultHolder mVaultData;
	/**
	 * Parallel arrays sized to mPartners in initilizeUIElements; index i holds the name and the
	 * shared flag of the i-th partner in mPartners order.
	 */
	String[] mPartnerNames = null;
	boolean[] mSharedPartnersValues = null;
	ProgressDialog mProgressDialog;

	/**
	 * Decides whether showAttachView shows the view-attachment icon. It is cleared for new vaults,
	 * for records without a stored file and after a successful attachment delete.
	 */
	private boolean showMagnifyIcon = true;

	private String mVaultId;

	/**
	 * Source path of the picked attachment. hideAttachView resets it to "", and saveVault takes
	 * the upload path only while hasSelectedAttachment is set.
	 */
	String filePath = ""; // Path to attached fileName;
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	/**
	 * mSharedIDList holds the current share selection and is what saveVault writes;
	 * mOldSharedIDList holds the ids the record had when populateData loaded it. Both are handed
	 * to ShareDialog.
	 */
	ArrayList<String> mSharedIDList = null;
	ArrayList<String> mOldSharedIDList = null;
	/**
	 * Two receivers: onDestroy unregisters this one only when both hasSelectedAttachment and
	 * isNotifierRegistered are true, and mBroadcastReceiver whenever it is non-null (it is
	 * registered in onCreate only when the record has to be downloaded).
	 */
	VaultEditNotificationReceiver mVaultEditNotificationReceiver = new VaultEditNotificationReceiver();
	BroadcastReceiver mBroadcastReceiver = null;
	private boolean isNotifierRegistered = false;
	private boolean hasSelectedAttachment;
	/**
	 * A null mFolderId means the default folder; saveVault stores it as an empty folder id.
	 */
	String mFolderName = "Default Folder";
	String mFolderId = null;
	/**
	 * Bytes of the picked file, read in onActivityResult and passed to T2Utils.attachFile together
	 * with the stored file name.
	 */
	byte[] attachmentData = null;

	// //////////////////////////////////////////////////////
	// VAULT EDIT ACTIVITY LIFE CYCLE
	// //////////////////////////////////////////////////////
	ArrayList<T2TagHolder> mTagsList = new ArrayList<T2TagHolder>();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With saved state but no database adapter, onCreate only logs and sets no content view;
		// every other case builds the screen below.
		if(savedInstanceState != null &&  T2DBAdapter.getInstance() == null){
			Log.d("CRASH LOG", "STATING NEW SPLASH SCREEN AGAIN IN DIARY EDIT");
		}else {
			Log.d("CRASH LOG", "SAVE INSTANCE NOT NULL && ADAPTER NOT NULL IN DIARY EDIT");
			setContentView(R.layout.new_vault_edit);
			initilizeUIElements();
			Intent data = getIntent();
			mVaultType = data.getStringExtra("VAULT_TYPE");
			mVaultId = data.getStringExtra("vaultid");
			if (mVaultType.equals(TYPE_NEW_VAULT)) {
				showMagnifyIcon = false;
				prepareLayoutForAdding();
				mFolderId = data.getStringExtra("FOLDER_ID");
				getFolderName(mFolderId);
				getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} else {
				prepareLayoutForViewOrEditing();
				// Edit mode looks the record up locally first. If it is missing and there is no
				// network, the screen closes with a toast; otherwise the main layout is hidden and
				// receivers wait for the "vault_download" result.
				mVaultData = T2VaultHolder.getVaultFor(mVaultId, this);
				if (mVaultData == null) {
					if (!T2Utils.isNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					} else {
						// getActionBar exists from API level 11 onward; the bar is shown while the
						// layout is hidden and hidden again in onDownloadSuccess.
						if (T2Utils.deviceApiLevel() >= 11) {
							getActionBar().show();
						}
						mMainlayout.setVisibility(View.INVISIBLE);
						registerDownloadNotificationReceiver("vault_download");
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.ralrilio.jalrelor.action.NOTIFY");
						mBroadcastReceiver = new VaultEditNotificationReceiver();
						registerReceiver(mBroadcastReceiver, filter);
					}
				} else {
					getFolderName(mVaultData.getVaultFolder());
					downloadDiscussions(mVaultData.getVaultID(), "vault");
					String tags = mVaultData.getVaultTag();
					if(tags != null)
					getTagNames(tags);
					// The attachment row is shown only when the record has a stored file name;
					// otherwise the magnify icon is disabled and the row is reset.
					if (mVaultData != null && mVaultData.getVaultFileStoredName().length() > 0) {
						showAttachView();
					} else {
						showMagnifyIcon = false;
						hideAttachView();
					}
					populateData();
				}
			}
			((RelativeLayout) findViewById(R.id.creator_layout)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the folder picker with the current name preselected; the chosen name
					// and id come back in onActivityResult under T2Constants.SELECT_FOLDER.
					Intent intent = new Intent();
					intent.setClass(VaultEditActivity.this, ViewFoldersActivity.class);
					intent.putExtra("selected_folder", mFolderName);
					startActivityForResult(intent, T2Constants.SELECT_FOLDER);

				}
			});
			// This sets the name known at this moment (initially "Default Folder"); getFolderName
			// runs on its own thread and overwrites the view once its lookup finishes.
			mFolderNameView.setText(mFolderName);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up messages posted in the Discussions screen; loadDiscussionView
		// itself also skips new vaults.
		if (mVaultData != null) {
			/*
			 * If we are came back from other activity reload the discussion view
			 * with the recent discussion's node.
			 */
			loadDiscussionView();
		}
	}

	/**
	 * Created on the main thread with no looper argument, so its messages run on the UI thread.
	 * Worker threads post here; what 0 carries the stored file name in obj.
	 */
	private Handler mHandler = new Handler() {

		/*
		 * Called by the attachment upload and attachment delete threads.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses mProgressDialog first, so a dialog must exist before a
			// message arrives; deleteAttachment creates one before starting its thread.
			mProgressDialog.dismiss();
			switch (msg.what) {
			case 0:
				/*
				 * If Success is occurred add the attachment Name with Vault and
				 * Save in Vault DataBase Table
				 */
				String filename = (String) msg.obj;
				// An empty file name leaves the screen open and nothing is written; a non-empty
				// one is saved as the record's attachment and the activity closes with RESULT_OK.
				if (filename.length() > 0) {
					mAttach.setText(R.string.attachment);
					mAttach.setTextColor(getResources().getColor(R.color.black));
					T2VaultHolder.updateVaultAttachment(filename, mVaultData.getVaultID());
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A307"));
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 1:
				Toast.makeText(VaultEditActivity.this, "FILE UPLOADED FAILED", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(VaultEditActivity.this, "FILE UPLOADED FAILED", Toast.LENGTH_LONG).show();
				break;
			case 400:
					/*
					 * Sent after an attachment delete attempt.
					 */
				if (mVaultData.getVaultFileStoredName().length() == 0) {
					T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A315"));
					hideAttachView();
				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Base name of the camera temp file. getTempFile prepends a random number to it, and onDestroy
	 * deletes whichever name it holds at that time.
	 */
	String mRandomFileName = "temporary_attachment.jpg";

	// //////////////////////////////////////////////////////
	// ADDING VAULT RELATED CODE
	// //////////////////////////////////////////////////////

	private void saveVault() {

		// A new record gets an id of the form "<userid>_<random UUID>", with the current user as
		// both creator and owner; edits keep the existing id.
		if (mVaultType.equals(TYPE_NEW_VAULT)) {
			// If New vault is being saved generated the vault ID.
			mVaultData.setVaultID(UserData.userid + "_" + UUID.randomUUID());
			mVaultData.setVaultCreatorId(UserData.userid);
			mVaultData.setVaultOwnerId(UserData.userid);
		}

		// The title is required: an empty title skips every write and only shows an alert.
		String title = mTitle.getText().toString();
		if (title.length() > 0) {
			mVaultData.setVaultTitle(title);
			// The description is copied only while the field is focusable, that is, unmasked. A
			// masked field shows "****", and MaskDescription has already stored the real text in
			// mVaultData.
			if (mDescription.isFocusable())
				mVaultData.setVaultDescription(mDescription.getText().toString());
			// Modified time is stored as whole seconds since the epoch, as a string.
			mVaultData.setModifiedTime(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
			JSONArray sharedids = new JSONArray();
			Iterator<String> iterator = mSharedIDList.iterator();
			while (iterator.hasNext()) {
				String id = iterator.next();
				sharedids.put(id);
			}
			mVaultData.setVaultSharedids(sharedids);
			if (mFolderId == null)
				mVaultData.setVaultFolder("");
			else
				mVaultData.setVaultFolder(mFolderId);
			// Tag ids are joined with commas in list order, e.g. ids "t1" and "t2" give "t1,t2";
			// an empty list stores "".
			String tagIds = "";
			for (int i = 0; i < mTagsList.size(); i++) {
				if (i > 0)
					tagIds += ",";
				tagIds += mTagsList.get(i).getmTagId();
			}
			mVaultData.setVaultTag(tagIds);
			final ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();
			vaultList.add(mVaultData);
			// The attachment path runs on a worker thread. It stores the record, triggers the
			// upload refresh, copies the file under a name derived from the vault id, records an
			// attachment row and starts the file upload.
			if (hasSelectedAttachment && filePath != null) {
				if (filePath != null) {
					new Thread() {
						public void run() {
							String vaultId = mVaultData.getVaultID();
							// The extension is taken from the last dot, e.g.
							// "/sdcard/42temporary_attachment.jpg" gives ".jpg", so the stored
							// name is "<vaultId>.jpg"; a path without a dot gives a name with no
							// extension.
							int index = filePath.lastIndexOf(".");
							String extension = "";
							if (index != -1) {
								extension = filePath.substring(index);
							}
							String fileName = vaultId + extension;
							vaultList.get(0).setVaultFileStoredName(fileName);
							long status = T2VaultHolder.insertVaults(vaultList, false);
							// RefreshHandler calls SyncManager on the main thread. ProgressHandler
							// message 0 shows the progress dialog and message 1 closes it and
							// finishes the activity while this thread goes on to record and upload
							// the attachment.
							RefreshHandler.sendEmptyMessage(0);
							ProgressHandler.sendEmptyMessage(0);
							T2Utils.attachFile(filePath, VaultEditActivity.this, attachmentData, fileName);
							ProgressHandler.sendEmptyMessage(1);

							T2AttachmentHolder attachment = new T2AttachmentHolder();
							attachment.setmCategoryType(String.valueOf(1));
							attachment.setmItemId(vaultId);
							attachment.setmFileName(fileName);
							ArrayList<T2AttachmentHolder> attachmentList = new ArrayList<T2AttachmentHolder>();
							attachmentList.add(attachment);
							T2AttachmentHolder.insertAttachementFile(attachmentList);
							Log.d("LOGIC TEST", "INSERTED VAULT " + status);
							CommonDataUploader commonDataUploader = new CommonDataUploader(VaultEditActivity.this, attachment);
							commonDataUploader.uploadAttachmentFile();
						}
					}.start();
				}
			} else {
				// Without an attachment the record is stored and the upload refresh requested
				// directly on the UI thread, then the keyboard is hidden and the screen closes.
				T2VaultHolder.insertVaults(vaultList, false);
				SyncManager.getInstance(this).refresh("vault_upload");
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
				T2Utils.toast(this.getApplicationContext(), T2Utils.getMessage(mVaultType.equals(TYPE_NEW_VAULT) ? "A305" : "A310"));
				finish();
			}
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(T2Utils.getMessage("A309"));
			alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}
	}

	/*
	 * Shows the most recent discussion node, or the "discuss" prompt if there
	 * is none.
	 */
	void loadDiscussionView() {
		// Only an existing, loaded record has discussions; new vaults and a record still being
		// downloaded leave the view untouched.
		if (!mVaultType.equals(TYPE_NEW_VAULT) && mVaultData != null) {
			DiscussionNode node = DiscussionNode.getMostRecentNode(this, mVaultData.getVaultID());
			if (node == null) {
				// With no messages only the "discuss" prompt is shown; the user's own picture is
				// loaded into the image view even though that view is hidden.
				if (UserData.userpic != null)
					mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic), mDiscussionImageView, false);
				mDiscuss.setVisibility(View.VISIBLE);
				mDiscussLayout.setVisibility(View.GONE);
				mDiscussionImageView.setVisibility(View.GONE);
			} else {
				mDiscuss.setVisibility(View.GONE);
				mDiscussLayout.setVisibility(View.VISIBLE);
				mDiscussionImageView.setVisibility(View.VISIBLE);
				String profilePic = null;
				// The author's name and picture come from UserData when the node is the current
				// user's, otherwise from the node and the partner list; an unknown partner leaves
				// the picture unchanged.
				if (node.getDiscUserId().equals(UserData.userid)) {
					mDiscussionUserNameView.setText(UserData.fName + " " + UserData.lName);
					profilePic = UserData.userpic;
				} else {
					mDiscussionUserNameView.setText(node.getDiscUserName());
					UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(node.getDiscUserId(), this);
					if (partner != null)
						profilePic = partner.getPic();
				}
				if (profilePic != null)
					mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(profilePic), mDiscussionImageView);
				mDiscussionMessageView.setText(node.getDiscMessage());
				// The date view is only updated when the node has a date, so a node without one
				// keeps whatever text was there.
				if (node.getDiscDate() != null && node.getDiscDate().length() > 0)
					mDiscussionDateView.setText(DateHelper.getDateStringForCategoryItems(node.getDiscDate()));
			}
		}
	}

	/**
	 * Runs on the main thread for the attachment-save worker: 0 shows a non-cancelable progress
	 * dialog, 1 cancels it, hides the keyboard, shows the saved toast and finishes.
	 */
	Handler ProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mProgressDialog = new ProgressDialog(VaultEditActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Attaching file..");
				mProgressDialog.show();
				break;
			case 1:
				mProgressDialog.cancel();
				/*
				 * Hide The Soft Keyboard automatically
				 */
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
				T2Utils.toast(VaultEditActivity.this.getApplicationContext(), T2Utils.getMessage(mVaultType.equals(TYPE_NEW_VAULT) ? "A305" : "A310"));
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Any message triggers the "vault_upload" refresh on the main thread; the what value is
	 * ignored.
	 */
	Handler RefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SyncManager.getInstance(VaultEditActivity.this).refresh("vault_upload");
		}
	};

	/**
	 * "Next" on the title opens the description unmasked. "Done" on the description makes both
	 * fields unfocusable so focus moves to invisible_view; the description losing focus then masks
	 * it, and only the title gets focusability back.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (v.getId()) {
			case R.id.title_field:
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					unMaskDescription();
					return true;
				}
				break;
			case R.id.description_field:
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Move focus away from the fields and hide the keyboard.
					mTitle.setFocusable(false);
					mTitle.setFocusableInTouchMode(false);
					mDescription.setFocusable(false);
					mDescription.setFocusableInTouchMode(false);
					findViewById(R.id.invisible_view).requestFocus();
					mTitle.setFocusable(true);
					mTitle.setFocusableInTouchMode(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
					return true;
				}
				break;

			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Tag ids are resolved to names on a worker thread, which replaces mTagsList; the UI thread
	 * then joins the names with commas, e.g. "work,home". If no names come back, the tags button
	 * keeps its text.
	 */
	void getTagNames(final String tags) {
		new Thread() {
			public void run() {
				if (tags != null) {
					// split on an empty string still yields one empty element, so the lookup runs
					// whenever tags is non-null.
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
								if (i > 0)
									tags += ",";
								tags += mTagsList.get(i).getmTagName();
							}
						}
						if (tags.length() > 0)
							mTags.setText(tags);
					}
				});
			}
		}.start();
	}

	/**
	 * Deletes the camera temp file under the current mRandomFileName and unregisters the receivers
	 * registered by this screen before calling the superclass.
	 */
	@Override
	protected void onDestroy() {
		File f = new File(Environment.getExternalStorageDirectory(), mRandomFileName);
		if (f != null && f.exists())
			f.delete();
		if (hasSelectedAttachment && isNotifierRegistered) {
			unregisterReceiver(mVaultEditNotificationReceiver);
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Routes clicks for all views registered in initilizeUIElements.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_field:
			mTitle.setFocusable(true);
			mTitle.setFocusableInTouchMode(true);
			break;
		case R.id.description_field:
			Log.d("LOGIC TEST ONE", "FOCUSSABLE " + mDescription.isFocusable() + ":" + mDescription.isFocusableInTouchMode() + ":" + mDescription.isFocused() + ":"
					+ mDescription.isEnabled() + ":" + mDescription.isClickable());
			/*
			 * If Description isnot focussable. then on click make it
			 * focussable.
			 */
			if (!mDescription.isFocusable()) {
				// A masked description is replaced by the real text from mVaultData, made editable
				// and focused, and the keyboard is forced open.
				if (mVaultData != null)
					mDescription.setText(mVaultData.getVaultDescription());
				mDescription.setFocusable(true);
				mDescription.setFocusableInTouchMode(true);
				mDescription.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

			}
			break;
		case R.id.tags_field: {
			Intent intent = new Intent();
			intent.setClass(this, ViewTagsActivity.class);
			// The current tag list is sent as a Serializable extra; the edited list comes back
			// under T2Constants.SELECT_TAGS.
			intent.putExtra("tag_list", mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
		}
		case R.id.discussion_view:
			Intent discussIntent = new Intent(this, Discussions.class);
			discussIntent.putExtra("RECORD_ID", mVaultData.getVaultID());
			discussIntent.putExtra("RECORD_CATEGORY", "vault");
			discussIntent.putExtra("CREATOR_ID", mVaultData.getVaultCreatorId());
			discussIntent.putExtra("CATEGORY_DATE", mVaultData.getModifiedTime());
			discussIntent.putExtra("TITLE", "Vault");

			startActivity(discussIntent);
			break;
		case R.id.attachment_icon:
		case R.id.attach_text:
		case R.id.imageView3:
			// New vaults always offer the gallery/camera menu. Existing records re-read the stored
			// name from the database: a local attachment row opens the local file, a stored name
			// without one opens the server URL "vault_file/<name>", and no stored name offers the
			// menu.
			if (mVaultType.equals(TYPE_NEW_VAULT)) {
				registerForContextMenu(v);
				openContextMenu(v);
			} else {
				mVaultData.setVaultFileStoredName(T2VaultHolder.getStoredFileName(mVaultData.getVaultID()));
				if (mVaultData.getVaultFileStoredName().length() > 0) {
					String fileName = T2AttachmentHolder.getFileName(mVaultData.getVaultID());
					String value = null;
					if(fileName == null){
						value = WebAPIs.getFileURL("vault_file/" + mVaultData.getVaultFileStoredName());
						Intent intent = new Intent(VaultEditActivity.this, WebActivity.class);
						intent.putExtra("SOURCE", "Vault");
						intent.putExtra("url", value);
						startActivity(intent);
					}else {
						value = "file:///" + T2Utils.getAttachmentFileLocation(fileName, this);
						Log.d("LOGIC TEST", "FILE NAME IS " + value);
						Intent intent = new Intent(VaultEditActivity.this, WebActivity.class);
						intent.putExtra("SOURCE", "Vault");
						intent.putExtra("url", value );
						startActivity(intent);
					}
				} else {
					registerForContextMenu(v);
					openContextMenu(v);
				}
			}
			break;
		// The cancel icon only clears the selection for new vaults or records without a stored
		// file; an existing stored file goes through the delete confirmation.
		case R.id.imageView2:
			if (mVaultType.equals(TYPE_NEW_VAULT)) {
				hideAttachView();
			} else {
				if (mVaultData.getVaultFileStoredName().length() > 0) {
					deleteAttachment();
				} else
					hideAttachView();
			}
			break;
		case R.id.share_view_edit_vault:
			// With no active partners the dialog is not opened at all.
			if (mPartners.size() == 0) {
				T2Utils.toast(getApplicationContext(), "No Active Partners");
				return;
			}
			showActivePartnersDialog();
			break;
		default:
			break;

		}
	}

	/**
	 * Lets the user pick partners to share with. On confirm the selection replaces mSharedIDList
	 * and the button lists the chosen partners' names; in edit mode the record is saved and a sync
	 * requested at once, while a new vault keeps the choice until saveVault.
	 */
	void showActivePartnersDialog() {

		/**
		 * Below Code is for Share Dialog
		 */
		ShareDialog dialog = new ShareDialog(this, mSharedIDList, mOldSharedIDList, mVaultData.getVaultCreatorId(), new OnShareDialogClickListner() {

			@Override
			public void onShare(ArrayList<String> newSharedList) {
				// removeAll of the list itself empties it in place, so the same list object then
				// holds exactly the new selection.
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(newSharedList);
				String shareText = "";
				// Names follow mPartners order, not selection order, e.g. partners A (id 1) and B
				// (id 2) with selection [2, 1] give "A, B"; ids not in mPartners add no name.
				for (UserPartnerAndInvitation partner : mPartners) {
					if (mSharedIDList.contains(partner.getId())) {
						if (shareText.length() > 0)
							shareText += ", ";
						shareText += partner.getName();
					}
				}
				if (mVaultType.equals(TYPE_EDT_VAULT)) {
					JSONArray sharedids = new JSONArray();
					Iterator<String> iterator = mSharedIDList.iterator();
					while (iterator.hasNext()) {
						String id = iterator.next();
						sharedids.put(id);
					}
					mVaultData.setVaultSharedids(sharedids);
					final ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();
					vaultList.add(mVaultData);
					// The sync refresh is only requested when the local write did not return -1.
					if (T2VaultHolder.insertVaults(vaultList, false) != -1) {
						SyncManager.getInstance(VaultEditActivity.this).refresh("vault_upload");
					}
				}
				if (shareText.length() > 0)
					mShareIDs.setTextColor(VaultEditActivity.this.getResources().getColor(R.color.black));
				else {
					shareText = "Share";
					mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
				mShareIDs.setText(shareText);
			}

			@Override
			public void onCancel(ArrayList<String> oldList) {

			}
		});

		dialog.show();
	}

	// //////////////////////////////////////////////////////
	// VAULT ATTACHMENTS RELATED CODE
	// //////////////////////////////////////////////////////
	public void showAttachView() {
		// Attach navigation is hidden and the attachment icons are shown
		mAttachNavigation.setVisibility(View.GONE);
		mAttachmentIcon.setVisibility(View.VISIBLE);
		mAttachCancel.setVisibility(View.VISIBLE);
		// mAttachSearch is only ever shown here. When showMagnifyIcon is false, its visibility is
		// left as it was.
		if (showMagnifyIcon) {
			mAttachSearch.setVisibility(View.VISIBLE);
		}
		mAttach.setText(R.string.attachment);
		mAttach.setTextColor(getResources().getColor(R.color.black));
	}

	public void hideAttachView() {
		// Clearing filePath and hasSelectedAttachment makes saveVault take the path without an
		// attachment.
		filePath = "";
		hasSelectedAttachment = false;
		// Attachment icons are hidden and only attach navigation is shown.
		mAttachNavigation.setVisibility(View.VISIBLE);
		mAttachmentIcon.setVisibility(View.GONE);
		mAttachCancel.setVisibility(View.GONE);
		mAttachSearch.setVisibility(View.GONE);
		mAttach.setText(R.string.attach_file);
	}

	/**
	 * Asks for confirmation, then deletes on a worker thread: with no local attachment row it asks
	 * the server to delete and clears the name when the response status is "0"; otherwise it
	 * deletes the local file and row and clears the name when the row delete did not return -1.
	 * Either way message 400 goes to mHandler.
	 */
	private void deleteAttachment() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage(T2Utils.getMessage("A318"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_remove, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// The dialog has to exist before the thread starts because mHandler dismisses it
				// when message 400 arrives.
				mProgressDialog = new ProgressDialog(VaultEditActivity.this);
				mProgressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						String fileName = T2AttachmentHolder.getFileName(mVaultData.getVaultID());
						if (fileName == null) {
							String url = WebAPIs.getDeleteAttachmentURL("vault");
							String str = T2Utils.getJSONResponseString(url, WebAPIs.getJSONforDeleteAttachment(mVaultData.getVaultID()));
							if (str != null) {
								String status = null;
								try {
									// A response that is not valid JSON leaves status null, which
									// is handled like a failed delete.
									status = new JSONObject(str).getString("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if ("0".equals(status)) {
									T2VaultHolder.updateVaultAttachment("", mVaultData.getVaultID());
									mVaultData.setVaultFileStoredName("");
									showMagnifyIcon = false;
								}
							}
							Message msg = new Message();
							msg.what = 400;
							mHandler.sendMessage(msg);
						}else {
							T2Utils.deleteAttachmentFile(mVaultData.getVaultFileStoredName(), VaultEditActivity.this);
							if (T2AttachmentHolder.deleteAttachment(mVaultData.getVaultID(), false) != -1) {
								T2VaultHolder.updateVaultAttachment("", mVaultData.getVaultID());
								mVaultData.setVaultFileStoredName("");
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
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// The menu offers the gallery and camera choices handled in onContextItemSelected.
		inflater.inflate(R.menu.album_options, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean returnValue = true;
		// Both choices need mounted external storage; otherwise only a toast is shown.
		switch (item.getItemId()) {
		case R.id.select_from_gallery:
			if (isCheckSDCard())
				launchGallery();
			else
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			break;
		case R.id.click_new:
			if (isCheckSDCard())
				launchCamera();
			else
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			break;
		default:
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	private boolean isCheckSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	// OnActivity Result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled pick, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE: {
				// The camera wrote into the file whose URI launchCamera kept, so its path becomes
				// the attachment; with no kept URI nothing changes.
				if (mCapturedImageURI != null) {
					filePath = mCapturedImageURI.getPath();
					attachmentData = T2Utils.copyToByteArray(filePath, this);
					hasSelectedAttachment = true;
					showAttachView();
				}
			}
				break;
			case GALLERY_REQUEST_CODE: {
				if (data != null) {
					Uri uri = data.getData();
					// When the result has no URI, filePath keeps its previous value and is still
					// read into attachmentData.
					if (uri != null)
						filePath = getGalleryImagePath(uri);
					attachmentData = T2Utils.copyToByteArray(filePath, this);
					hasSelectedAttachment = true;
					showAttachView();
				}
			}
				break;
			case T2Constants.SELECT_FOLDER: { // if Folder is Selected In ViewFoldersActivity
				if (data != null && data.getStringExtra("folder_name") != null) {
					mFolderName = data.getStringExtra("folder_name");
					mFolderId = data.getStringExtra("folder_id");
					mFolderNameView.setText(mFolderName);
				}
				// falls through: a folder result may also carry a tag list
			}
			case T2Constants.SELECT_TAGS: // SHOWS THE Selected Tag
				if (data != null && data.getSerializableExtra("tag_list") != null) {
					// The unchecked cast relies on the tag screen returning an ArrayList of
					// T2TagHolder under "tag_list".
					mTagsList = (ArrayList<T2TagHolder>) data.getSerializableExtra("tag_list");
					String tags = "";
					for (int i = 0; i < mTagsList.size(); i++) {
						if (i > 0)
							tags += ",";
						tags += mTagsList.get(i).getmTagName();
					}
					mTags.setText(tags);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns the file path from the first row of the media query, or null when the query gives no
	 * cursor, no row or no data column.
	 */
	private String getGalleryImagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String filePath = null;
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				// The row is read only when the column exists and there is a first row; the
				// finally block closes the cursor on every path.
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index != -1 && cursor.moveToFirst())
					filePath = cursor.getString(column_index);
			} finally {
				cursor.close();
			}
		}
		return filePath;
	}

	/**
	 * The output file is created first and its URI kept in mCapturedImageURI, because the camera
	 * writes to EXTRA_OUTPUT and onActivityResult reads the path back from the field.
	 */
	private void launchCamera() {
		mCapturedImageURI = getTempUri();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when storage is not mounted; callers reach it only after isCheckSDCard
	 * succeeded.
	 */
	private File getTempFile() {
		File file = null;
		if (isSDCARDMounted()) {
			// Each call prepends a number from 0 to 999 to the current name, e.g.
			// "42temporary_attachment.jpg" and then "742temporary_attachment.jpg".
			mRandomFileName = (new Random().nextInt(1000)) + mRandomFileName;
			file = new File(Environment.getExternalStorageDirectory(), mRandomFileName);
			try {
				// Any old file is removed and a new empty one created; an IOException is ignored
				// and the File is returned anyway.
				if (file.exists())
					file.delete();
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void launchGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// we will handle the returned data in onActivityResult
		startActivityForResult(Intent.createChooser(intent, " "), GALLERY_REQUEST_CODE);
	}

	/**
	 * A new vault asks before discarding the unsaved input; in edit mode back closes at once,
	 * which is also how onCreate and onDownloadSuccess leave when the record is not found.
	 */
	@Override
	public void onBackPressed() {
		if (mVaultType.equals(TYPE_NEW_VAULT)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set dialog message
			alertDialogBuilder.setMessage(T2Utils.getMessage("A311"));
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// if this button is clicked, close
					// current activity
					dialog.dismiss();
					finish();
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else
			super.onBackPressed();
	}

	// //////////////////////////////////////////////////////
	// BASE CLASS METHODS IMPLEMENTATION
	// //////////////////////////////////////////////////////
	@Override
	protected void initilizeUIElements() {
		// Must run after setContentView. The description starts unfocusable but clickable, so taps
		// go to onClick, which unmasks it, instead of editing the masked text directly.
		mMainlayout = (RelativeLayout) findViewById(R.id.main);
		mCreatorName = (TextView) findViewById(R.id.creator_name);
		mCreatorEmail = (TextView) findViewById(R.id.creator_email);
		mTitle = (TextView) findViewById(R.id.title_field);
		mDescription = (TextView) findViewById(R.id.description_field);
		mDescription.setOnClickListener(this);
		mTitle.setOnClickListener(this);
		mDescription.setOnEditorActionListener(editorActionListener);
		mTitle.setOnEditorActionListener(editorActionListener);
		mDescription.setClickable(true);
		mDescription.setFocusable(false);
		mDescription.setFocusableInTouchMode(false);
		mTitle.setNextFocusDownId(R.id.description_field);
		mTags = (Button) findViewById(R.id.tags_field);
		mTags.setOnClickListener(this);
		// Losing focus masks the description and stores its real text in mVaultData.
		mDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					MaskDescription();
				}
			}
		});
		mPic = (ImageView) findViewById(R.id.creator_image_view);
		mShareIDs = (Button) findViewById(R.id.share_view_edit_vault);
		mAttach = (Button) findViewById(R.id.attach_text);
		mAttachmentIcon = (ImageView) findViewById(R.id.attachment_icon);
		mAttachNavigation = (ImageView) findViewById(R.id.imageView1);
		mAttachCancel = (ImageView) findViewById(R.id.imageView2);
		mAttachSearch = (ImageView) findViewById(R.id.imageView3);
		mDiscussionImageView = (ImageView) findViewById(R.id.discussion_iser_image_view);
		mDeleteButton = (Button) findViewById(R.id.delete_button);
		mSaveButton = (Button) findViewById(R.id.save_button);
		mDiscuss = (TextView) findViewById(R.id.discuss);

		mDiscussionUserNameView = (TextView) findViewById(R.id.discussion_name_view);
		mDiscussionMessageView = (TextView) findViewById(R.id.discussion_comment_view);
		mDiscussionDateView = (TextView) findViewById(R.id.discussion_date_view);
		mDiscussionView = (RelativeLayout) findViewById(R.id.discussion_view);
		mDiscussionLinearLayout = (LinearLayout) findViewById(R.id.discussion_linear_layout);
		mDiscussionHeaderTitle = findViewById(R.id.discussion_header_title);
		mDiscussionHeaderDivider = findViewById(R.id.discussion_header_divider);
		mDiscussLayout = (LinearLayout) findViewById(R.id.discussion_layout);
		mFolderNameView = (TextView) findViewById(R.id.folder_name_txt);

		mImageLoader = new ImageLoader(this);

		// The partner arrays are sized here from the active partner list, so
		// prepareLayoutForAdding and populateData can index them by position.
		mPartners = UserPartnerAndInvitation.getActivePartners(this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedIDList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];

		mAttachmentIcon.setOnClickListener(this);
		mShareIDs.setOnClickListener(this);
		mAttach.setOnClickListener(this);
		mAttachCancel.setOnClickListener(this);
		mAttachSearch.setOnClickListener(this);
		mDiscussionView.setOnClickListener(this);
	}

	@Override
	protected void prepareLayoutForAdding() {
		// A new record starts shared with the current user, with the current date under the
		// creator name and the discussion section hidden. The delete button acts as back, so it
		// goes through the discard confirmation.
		mVaultData = new T2VaultHolder();
		mSharedIDList.add(UserData.userid);
		mCreatorName.setText(UserData.fName + " " + UserData.lName);
		String curDate = DateHelper.getDateStringForCategoryItems(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
		mCreatorEmail.setText(curDate);
		if (UserData.userpic != null)
			mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic), mPic, false);
		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			mSharedPartnersValues[i] = false;
			i++;
		}
		mDiscussionView.setVisibility(View.GONE);
		mDiscussionHeaderTitle.setVisibility(View.GONE);
		mDiscussionHeaderDivider.setVisibility(View.GONE);
		mDiscussionLinearLayout.setVisibility(View.GONE);
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVault();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void prepareLayoutForViewOrEditing() {
		// In edit mode the delete button deletes the record after confirmation instead of
		// discarding input.
		mDiscussionLinearLayout.setVisibility(View.VISIBLE);
		mDeleteButton.setText(R.string.delete);
		mAttach.setText(R.string.attachment);
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				saveVault();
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
	 * Confirming marks the record deleted in the local store and requests the upload sync, removes
	 * any local attachment file and row, then closes the screen; cancel only closes the dialog.
	 */
	protected void showDeleteAlertDialog() {
		final AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(R.string.delete_vault);
		deleteBuilder.setMessage(T2Utils.getMessage("A316"));
		deleteBuilder.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();
				vaultList.add(mVaultData);
				T2VaultHolder.markVaultAsDeleted(vaultList);
				SyncManager.getInstance(VaultEditActivity.this).refresh("vault_upload");
				String fileName = T2AttachmentHolder.getFileName(mVaultData.getVaultID());
				if(fileName != null){ // attachment found
					T2Utils.deleteAttachmentFile(mVaultData.getVaultID(), VaultEditActivity.this);
					T2AttachmentHolder.deleteAttachment(mVaultData.getVaultID(), false);
				}
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A317"));
				finish();
			}
		});
		deleteBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = deleteBuilder.create();
		dialog.show();
	}

	/**
	 * Fills the screen from mVaultData: date, creator name and picture, title, masked description,
	 * share selection and the latest discussion. An unknown creator leaves the name unchanged and
	 * loads the picture URL for an empty name.
	 */
	@Override
	protected void populateData() {
		String partnerPic = "";
		String dateString = DateHelper.getDateStringForCategoryItems(mVaultData.getModifiedTime());
		mCreatorEmail.setText(dateString);
		if (mVaultData.getVaultCreatorId().equals(UserData.userid)) {
			mCreatorName.setText(UserData.fName + " " + UserData.lName);
			partnerPic = UserData.userpic;
		} else {
			UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(mVaultData.getVaultCreatorId(), this);
			if (partner != null) {
				mCreatorName.setText(partner.getName());
				partnerPic = partner.getPic();
			}
		}
		mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(partnerPic), mPic, false);
		mTitle.setText(mVaultData.getVaultTitle());
		if (mVaultData.getVaultDescription() != null && mVaultData.getVaultDescription().length() > 0) {
			// A non-empty description is only shown as "****"; the real text stays in mVaultData
			// until unMaskDescription or the description click restores it.
			mDescription.setText("****");
		}
		String shareText = "";
		// Each stored shared id is appended to both the current and the original list; an entry
		// that cannot be read as a string is skipped.
		for (int i = 0; i < mVaultData.getVaultSharedids().length(); i++) {
			try {
				mSharedIDList.add(mVaultData.getVaultSharedids().getString(i));
				mOldSharedIDList.add(mVaultData.getVaultSharedids().getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sets each partner's shared flag and builds the button text, e.g. partners A and B with
		// only B shared give "B"; no match shows "Share" in grey.
		int i = 0;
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
		if (shareText.length() > 0)
			mShareIDs.setTextColor(getResources().getColor(R.color.black));
		else {
			shareText = "Share";
			mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
		mShareIDs.setText(shareText);
		loadDiscussionView();
	}

	@Override
	protected void onDownloadSuccess(String key) {
		// Only the "vault_download" key is handled; any other key is ignored.
		boolean isVaultNotification = (key != null && key.equals("vault_download")) ? true : false;
		if (isVaultNotification) {
			mVaultData = T2VaultHolder.getVaultFor(mVaultId, this);
			// The downloaded data still may not contain the record; then the screen closes with a
			// toast, otherwise the hidden layout is shown and filled.
			if (mVaultData == null) {
				Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
				onBackPressed();
				return;
			} else {
				if (T2Utils.deviceApiLevel() >= 11) {
					getActionBar().hide();
				}
				mMainlayout.setVisibility(View.VISIBLE);
				getFolderName(mVaultData.getVaultFolder());
				String tags = mVaultData.getVaultTag();
				if (tags != null)
					getTagNames(tags);
				populateData();
				downloadDiscussions(mVaultData.getVaultID(), "vault");
			}
		}
	}

	@Override
	protected void onDiscussionDownloaded() {
		// Posting to the UI thread lets the caller report the download from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDiscussionView();
			}
		});
	}

	/**
	 * A null or empty id means the default folder, with mFolderId set to null; any other id is
	 * looked up on the worker thread. Both fields are written there and the view is updated on the
	 * UI thread.
	 */
	void getFolderName(final String folderId) {
		new Thread() {
			public void run() {
				if (folderId == null || (folderId != null && folderId.length() == 0)) {
					mFolderId = null;
					mFolderName = "Default Folder";
				} else {
					mFolderName = T2FolderHolder.getFolderName(folderId);
					mFolderId = folderId;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						mFolderNameView.setText(mFolderName);
					}
				});
			}
		}.start();
	}

	/**
	 * Receives sync notifications. After a "vault_upload" with an attachment selected it uploads
	 * the file on a worker thread, and mHandler gets the result; after a "vault_download" it
	 * reloads the record, closing the screen when it is still missing.
	 */
	public class VaultEditNotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent must carry extras, since getString is called on the bundle without a null
			// check.
			String key = intent.getExtras().getString("sync_success");
			boolean isVaultUploadNotification = (key != null && key.equals("vault_upload")) ? true : false;
			boolean isVaultDownlodeNotification = (key != null && key.equals("vault_download")) ? true : false;
			boolean isSyncManagerNotification = intent.getAction().equals("com.ralrilio.jalrelor.action.NOTIFY");
			if (isSyncManagerNotification && isVaultUploadNotification && hasSelectedAttachment) {
				new Thread() {
					public void run() {
						String url = WebAPIs.getUploadCategoryFileURL(mVaultData.getVaultID(), "0", 1);
						// DataUploader reports to mHandler; message 0 with a non-empty file name
						// records the attachment and closes the screen.
						DataUploader uploader = new DataUploader(url, filePath, mHandler);
						uploader.handlePicture();
					}
				}.start();
			}
			if (isSyncManagerNotification && isVaultDownlodeNotification) {
				mVaultData = T2VaultHolder.getVaultFor(mVaultId, VaultEditActivity.this);
				if (mVaultData == null) {
					Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					populateData();
				}
			}
		}
	}

	// //////////////////////////////////////////////////
	// Begin Focus Code
	// //////////////////////////////////////////////////
	public static void hideSoftInput(Context ctx) {

		// Hides the keyboard using the window token of a newly created view.
		InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide the soft keyboard
		inputManager.hideSoftInputFromWindow((new View(ctx)).getWindowToken(), 0);

	}

	/**
	 * Uses the token of the view that currently has focus, so the activity must have a focused
	 * view when this is called.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	// //////////////////////////////////////////////////
	// End Focus Code
	// //////////////////////////////////////////////////

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Instance state is deliberately not saved.
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only logs; nothing is saved on pause.
		Log.d("LOGIC TEST ONE", "ON PAUSE IS CALLED");
	}

	// //////////////////////////////////////////////
	// Begin Mask Code
	// /////////////////////////////////////////////
	/*
	 * Shows Discription Masked
	 */
	void MaskDescription() {
		// Masking happens only when there is text: the real text goes into mVaultData, the field
		// shows "****" and becomes unfocusable but stays clickable. An empty field is left as it
		// is.
		if (mDescription.getText().length() > 0) {
			if (mVaultData != null)
				mVaultData.setVaultDescription(mDescription.getText().toString());
			mDescription.setText("****");
			mDescription.setFocusable(false);
			mDescription.setFocusableInTouchMode(false);
			mDescription.setClickable(true);
		}
	}

	/*
	 * Shows Discription UnMasked
	 */
	void unMaskDescription() {
		// Restores the real text from mVaultData and makes the field editable and focused;
		// mVaultData is set for new vaults by prepareLayoutForAdding and for edits once the record
		// is loaded.
		if (mVaultData != null)
			mDescription.setText(
					mVaultData.getVaultDescription());
		mDescription.setFocusable(true);
		mDescription.setFocusableInTouchMode(true);
		mDescription.setClickable(true);
		mDescription.requestFocus();
	}

	// //////////////////////////////////////////////
	// End Mask Code
	// /////////////////////////////////////////////
}
