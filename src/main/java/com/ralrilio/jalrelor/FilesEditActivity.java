/*
 * Shows one file record, either to add it from a local path or to view and edit a stored one; the
 * launching intent's FILE_TYPE extra picks the mode. When a record to view is not in the local
 * store, the form stays hidden while it downloads, and onDownloadSuccess or the receiver's
 * "file_download" branch fills it through populateData. saveFile reads the state that the pickers
 * and dialogs leave behind (mSharedIDList, mTagsList, mFolderId) into mFileData. Edits are
 * inserted and a "file_upload" sync is requested; new files go through uploadFile, whose worker
 * thread reports back through handlers on the main thread. initilizeUIElements must run after
 * setContentView and before either prepare method, because they use its views and partner arrays.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.CommonDataUploader;
import IxveDor.DataUploader;
import IxveDor.ImageLoader;
import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.utils.Utils;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class FilesEditActivity extends BaseEditActivity implements View.OnClickListener{
	
	/**
	 * Values of the FILE_TYPE extra; onCreate treats any value other than TYPE_NEW_FILES as view
	 * or edit.
	 */
	public static final String TYPE_EDT_FILES = "EDIT_FILE";
	public static final String TYPE_NEW_FILES = "NEW_FILE";
	
	/**
	 * Compared with equals in onCreate, saveFile, dismissProgress and loadDiscussionView, so the
	 * FILE_TYPE extra must be present.
	 */
	String mFileType = null;
	/**
	 * mPartnerNames and mSharedPartnersValues are parallel to mPartners by index and are sized in
	 * initilizeUIElements.
	 */
	String[] mPartnerNames = null;
	boolean[] mSharedPartnersValues = null;	
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	/**
	 * Current share set: a new file starts with the user's own id, and saveFile writes the set
	 * into the record as a JSON array.
	 */
	ArrayList<String> mSharedIDList = null;
	/**
	 * Share ids the record had when populateData loaded it; passed to ShareDialog next to the
	 * current set.
	 */
	ArrayList<String> mOldSharedIDList = null;
	ProgressDialog mProgressDialog = null;
	TextView mFileTitle = null;
	private RelativeLayout mMainlayout;

	ImageView mDiscussionImageView = null;
	TextView mDiscussionUserNameView = null;
	TextView mDiscussionMessageView = null;
	TextView mDiscussionDateView = null;
	String mFilePath = null;

	ImageView mPic;
	TextView mFileDate;
	ImageView mFilePreview = null;
	Button mShareIDs;
	TextView mCreatorName, mCreatorEmail;
	TextView mDiscuss;
	FileEditNotificationReceiver notificationReciver = new FileEditNotificationReceiver();

	private boolean isNotifierRegistered;
	private T2FileHolder mFileData;
	private  Button mDeleteButton;
	private LinearLayout mDiscussLinearLayout;
	private RelativeLayout mDiscussionView;
	private View mDiscussionHeaderTitle,mDiscussionHeaderDivider;
	private LinearLayout mDiscussLayout;
	/**
	 * Registered only on the download path of onCreate; onDestroy unregisters it when it is
	 * non-null.
	 */
	BroadcastReceiver mBroadcastReceiver = null;
	 private ProgressBar progressBar;
	 private Button mSaveButton;
	 /**
	  * A null mFolderId means the default folder, and saveFile stores it as an empty string.
	  */
	 String mFolderName = "Default Folder";
	 String mFolderId = null;
	 TextView mFolderNameView = null;
	 private String fileId;
	 /**
	  * Bytes read from mFilePath when adding; uploadFile hands them to T2Utils.attachFile.
	  */
	 byte[] attachments = null;
	 String url = null;
	 /**
	  * Chosen tags: saveFile joins their ids with commas, while the button label joins their
	  * names.
	  */
	 ArrayList<T2TagHolder> mTagsList =new ArrayList<T2TagHolder>();
	 private Button mTags = null;

	 /**
	  * mHandler appends mFileData to this list on each success message before inserting it.
	  */
	 ArrayList<T2FileHolder> fileList = new ArrayList<T2FileHolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs on a fresh launch, or on a restore while the T2DBAdapter singleton exists;
		// otherwise no content view is set.
		if(null == savedInstanceState || T2DBAdapter.getInstance() != null) {
			setContentView(R.layout.new_files_edit);		
			initilizeUIElements();
			Intent data = getIntent();
			mFileType = data.getStringExtra("FILE_TYPE");
			mFilePath = data.getStringExtra("FILE_PATH");
			fileId = data.getStringExtra("file_id");

			if(mFileType.equals(TYPE_NEW_FILES)) {
				// The file is copied into memory now, so the later save does not read the path
				// again for its bytes.
				attachments=T2Utils.copyToByteArray(mFilePath, this);
				prepareLayoutForAdding();
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}else {
				prepareLayoutForViewOrEditing();
				
				// A null result means the record is not in the local store yet.
				mFileData = T2FileHolder.getFileFor(fileId);
				if(mFileData == null) {
					if(IxveDor.T2Utils.isNetworkAvailable(getApplicationContext())) {
						// The action bar is shown during the download on API 11 and up, and
						// onDownloadSuccess hides it again.
						if(IxveDor.T2Utils.deviceApiLevel()>=11) {
							getActionBar().show();
						}
						// Hide the form until the record has been downloaded
						mMainlayout.setVisibility(View.INVISIBLE);
						// Two listeners wait for the download: the "file_download" registration
						// and a local receiver on the NOTIFY action. Either one can fill the form.
						registerDownloadNotificationReceiver("file_download");
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.ralrilio.jalrelor.action.NOTIFY");
						mBroadcastReceiver = new FileEditNotificationReceiver();
						registerReceiver(mBroadcastReceiver, filter);
					}else {
						Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
						// The return skips the folder picker wiring below, since the activity is
						// closing.
						onBackPressed();
						return;
					}
				}else {
					// Folder and tag names are resolved on background threads, which update their
					// views when done.
					getFolderName(mFileData.getFileFolderId());
					String tags = mFileData.getFileTags();
					if(tags != null) {
						getTagNames(tags);
					}
					downloadDiscussions(mFileData.getFileId(), "file");
					// The spinner goes up before populateData. A locally stored attachment clears
					// it through dismissProgress; a preview loaded from a URL clears it once the
					// image loader shows it.
					showProgress();
					populateData();
				}
			}
			// The folder picker is wired in both modes; its result arrives in onActivityResult
			// under SELECT_FOLDER.
			RelativeLayout mFolderCreator = (RelativeLayout)findViewById(R.id.creator_layout);
			mFolderCreator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FilesEditActivity.this, ViewFoldersActivity.class);
					intent.putExtra("selected_folder", mFolderName);
					startActivityForResult(intent, T2Constants.SELECT_FOLDER);
				}
			});
			// Shows the default name at first; getFolderName's thread overwrites it once the
			// lookup ends.
			mFolderNameView.setText(mFolderName);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the discussion preview each time the activity comes back, for example after
		// the Discussions screen closes.
		if(mFileData != null) {
			loadDiscussionView();
		}
	}

	protected void showDeleteAlertDialog() {
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(R.string.delete_file);
		deleteBuilder.setMessage(IxveDor.T2Utils.getMessage("A503"));
		deleteBuilder.setPositiveButton(R.string.yes_delete,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The record is marked deleted locally and the "file_upload" sync pushes that
				// change; the local attachment copy is removed only when an attachment row exists
				// for the id.
				ArrayList<T2FileHolder> fileList = new ArrayList<T2FileHolder>();
				fileList.add(mFileData);
				T2FileHolder.markFileAsDeleted(fileList);
				SyncManager.getInstance(FilesEditActivity.this).refresh("file_upload");
				
				String fileName = T2AttachmentHolder.getFileName(mFileData.getFileId());
				if(fileName != null) {
					T2Utils.deleteAttachmentFile(mFileData.getFileId(), FilesEditActivity.this);
					T2AttachmentHolder.deleteAttachment(mFileData.getFileId(), false);
				}
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A504"));
				// RESULT_OK tells the caller that the record changed.
				setResult(RESULT_OK);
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

	private void saveFile() {
		// The length is tested before trimming, so a title of two spaces passes the check and is
		// saved as an empty string.
		if(mFileTitle.getText().length() > 0) {
			String title = mFileTitle.getText().toString().trim();
			if(mFileType.equals(TYPE_NEW_FILES)) {
				// New ids have the form "<userid>_<random UUID>".
				mFileData.setFileId(UserData.userid + "_" + UUID.randomUUID());
				mFileData.setFileCreatorId(UserData.userid);
				mFileData.setFileOwner(UserData.userid);
				// Times are stored as whole seconds: 1234567890123 ms becomes "1234567890".
				mFileData.setFileDate(String.valueOf(Calendar.getInstance().getTimeInMillis()/1000));
			}
			mFileData.setFileName(title);
			mFileData.setModifiedTime(String.valueOf(Calendar.getInstance().getTimeInMillis()/1000));
				
			JSONArray sharedids = new JSONArray();
			for (String id : mSharedIDList) {
				sharedids.put(id);
			}
			mFileData.setFileSharedIds(sharedids);
			// The empty string is what getFolderName later reads back as the default folder.
			if(mFolderId == null) {
				mFileData.setFileFolderId("");
			}else {
				mFileData.setFileFolderId(mFolderId);
			}
			// The ids are joined with commas, for example tags with ids "a" and "b" give "a,b",
			// and an empty list gives "".
			String tagIds = "";
			for (int i = 0; i < mTagsList.size(); i++) {
				if(i > 0) {
					tagIds += ",";
				}
				tagIds += mTagsList.get(i).getmTagId();
			}
			
			mFileData.setFileTags(tagIds);
			// New files are stored inside uploadFile's thread; edits are stored here, and a sync
			// is requested only when insertFile does not return -1.
			if(mFileType.equals(TYPE_NEW_FILES)) {
				uploadFile();
			}else {
				ArrayList<T2FileHolder> vaultList = new ArrayList<T2FileHolder>();
				vaultList.add(mFileData);
				if(T2FileHolder.insertFile(vaultList, false) != -1) {
					SyncManager.getInstance(FilesEditActivity.this).refresh("file_upload");
				}
				setResult(RESULT_OK);
				finish();
			}
		}else {
			T2Utils.toast(getApplicationContext(),"Please enter title");
		}
	}
	
	@Override
	protected void onDestroy() {
		if(isNotifierRegistered) {
			unregisterReceiver(notificationReciver);
		}
		if(mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tags_field:
			Intent intent = new Intent();
			intent.setClass(this, ViewTagsActivity.class);
			// Sends the current tag list; the picker returns its selection under the same
			// "tag_list" key.
			intent.putExtra("tag_list", mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
			
		case R.id.discussion_view:
			Intent discussIntent = new Intent(this, Discussions.class);
			discussIntent.putExtra("RECORD_ID", mFileData.getFileId());
			discussIntent.putExtra("RECORD_CATEGORY", "file");
			discussIntent.putExtra("CREATOR_ID", mFileData.getFileCreatorId());
			discussIntent.putExtra("CATEGORY_DATE", mFileData.getModifiedTime());
			discussIntent.putExtra("TITLE", "File");
			startActivity(discussIntent);
			break;
		case R.id.share_view:
			// mPartners is loaded once in initilizeUIElements and does not refresh while the
			// screen is open.
			if(mPartners.size() == 0) {
                T2Utils.toast(getApplicationContext(), "No Active Partners");
			}else {
				showActivePartnersDialog();	
			}
			break;
		default:
			break;
		}		
	}

	void showActivePartnersDialog() {
		ShareDialog dialog = new ShareDialog(this, mSharedIDList, mOldSharedIDList,
				mFileData.getFileCreatorId(), new OnShareDialogClickListner() {

			public void onShare(ArrayList<String> newSharedList) {
				// removeAll on the list itself empties it, so the dialog's selection replaces the
				// old set instead of merging with it.
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(newSharedList);
				String shareText = "";
				// The label follows mPartners order and names only ids that match an active
				// partner, so the user's own id adds no name.
				for (UserPartnerAndInvitation partner : mPartners) {
					if(mSharedIDList.contains(partner.getId())) {
						if(shareText.length() > 0) {
							shareText = shareText + ", ";
						}
						shareText += partner.getName();
					}
				}
				// An edited record saves a share change right away; a new file keeps the change in
				// mSharedIDList until saveFile.
				if(mFileType.equals(TYPE_EDT_FILES)) {
					JSONArray sharedids = new JSONArray();
					for (String id : mSharedIDList) {
						sharedids.put(id);
					}
					mFileData.setFileSharedIds(sharedids);
					ArrayList<T2FileHolder> vaultList = new ArrayList<T2FileHolder>();
					vaultList.add(mFileData);
					if(T2FileHolder.insertFile(vaultList, false) != -1) {
						SyncManager.getInstance(FilesEditActivity.this).refresh("file_upload");
					}
				}
				// An empty label falls back to a grey "Share" prompt.
				if(shareText.length() <= 0) {
					shareText = "Share";
					mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}else {
					mShareIDs.setTextColor(getResources().getColor(R.color.black));
				}
				mShareIDs.setText(shareText);
			}

			public void onCancel(ArrayList<String> oldList) {	
			}
		});
		dialog.show();
	}

	/**
	 * Reached only for new files; the record, the stored copy and the upload all depend on
	 * mFilePath.
	 */
	private void uploadFile() {
	        final ArrayList<T2FileHolder> vaultList = new ArrayList<T2FileHolder>();
	        vaultList.add(mFileData);
	        
	        if (mFilePath != null) {
	        	new Thread() {
	    			public void run() {
	    				String fileId = mFileData.getFileId();
	    				
	    				// The extension runs from the last dot to the end: "/a/b/photo.jpg" gives
	    				// ".jpg" and a stored name of "<fileId>.jpg"; without a dot there is no
	    				// extension.
	    				int index = mFilePath.lastIndexOf(".");
	    				String extension = "";
	    				if (index != -1) {
	    				    extension = mFilePath.substring(index);
	    				}
	    				
	    				String fileName = fileId + extension;
	    				vaultList.get(0).setFileNameStored(fileName);
	    				// The record is inserted before the attachment is written; RefreshHandler
	    				// moves the sync request onto the main thread.
	    				T2FileHolder.insertFile(vaultList, false);
	    				RefreshHandler.sendEmptyMessage(0);
	    				
	    				// Messages 0 and 1 bracket attachFile. They come from one thread and are
	    				// delivered in order, so the dialog exists before case 1 cancels it.
	    				ProgressHandler.sendEmptyMessage(0);
	    				T2Utils.attachFile(mFilePath, FilesEditActivity.this,attachments,fileName);
	    				ProgressHandler.sendEmptyMessage(1);
	    				
	    				T2AttachmentHolder attachment = new T2AttachmentHolder();
	    				// The category value "4" matches the one the receiver passes to the upload
	    				// URL.
	    				attachment.setmCategoryType(String.valueOf(4));
	    				attachment.setmItemId(fileId);
	    				attachment.setmFileName(fileName);
	    				ArrayList<T2AttachmentHolder> attachmentList = new ArrayList<T2AttachmentHolder>();
	    				attachmentList.add(attachment);
	    				T2AttachmentHolder.insertAttachementFile(attachmentList);

	    				// This runs after message 1 has been posted, so the upload goes on while
	    				// the activity is finishing.
	    				CommonDataUploader commonDataUploader = new CommonDataUploader(FilesEditActivity.this, attachment);
	    				commonDataUploader.uploadAttachmentFile();
	    		}
	        }.start();
	        } else {
	        	// Without a path the record is never inserted; the activity only shows the message
	        	// and closes.
	        	T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A505"));
	        	setResult(RESULT_OK);
	    		finish();
	        }

	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and the worker can
	 * drive the dialog through it. Case 1 also hides the keyboard and closes the activity with
	 * RESULT_OK.
	 */
	Handler ProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mProgressDialog = new ProgressDialog(FilesEditActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Attaching file..");
				mProgressDialog.show();
				break;
			case 1:
				mProgressDialog.cancel();
				InputMethodManager mgr = (InputMethodManager) FilesEditActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(mFileTitle.getWindowToken(), 0);
				T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A505"));
				setResult(RESULT_OK);
				finish();
				break;
			}
		}		
	};

	/**
	 * Any message triggers the "file_upload" sync on the main thread.
	 */
	Handler RefreshHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			IxveDor.SyncManager.getInstance(FilesEditActivity.this).refresh("file_upload");
		};
	};

	/**
	 * Receives DataUploader results. Case 0 carries the encrypted stored name in obj, and case 400
	 * shows a failure toast. An open progress dialog is dismissed for every message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 0:
				String filename = (String) msg.obj;
				// An empty name is ignored and the activity stays open.
				if (filename.length() > 0) {
					try {
						Log.d("DIG", "encrypted file name : " + filename);
						Log.d("DIG", "decrypted file name : " + T2Utils.decrypt(filename));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The decrypted name becomes the stored name; the record is saved and the
					// activity closes.
					mFileData.setFileNameStored(T2Utils.decrypt(filename));
					fileList.add(mFileData);
					if(T2FileHolder.insertFile(fileList, false) != -1) {
						SyncManager.getInstance(getApplicationContext()).refresh("file_upload");
					}
					T2Utils.toast(getApplicationContext(), IxveDor.T2Utils.getMessage("A505"));
					setResult(RESULT_OK);
					finish();
				}
				break;
				
			case 400:
				T2Utils.toast(getApplicationContext(), IxveDor.T2Utils.getMessage("A315"));
			}
		}		
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	void loadDiscussionView() {
		// There is nothing to show for a new file or before the record has loaded.
		if(mFileType.equals(TYPE_NEW_FILES) || mFileData == null) {
			return;
		}
		
		DiscussionNode node = DiscussionNode.getMostRecentNode(this, mFileData.getFileId());
		// Without a discussion, the "discuss" prompt is shown and the preview layout and image are
		// hidden.
		if(node == null) {
			if(UserData.userpic != null) {
				mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic),
						mDiscussionImageView, false);
			}
			mDiscuss.setVisibility(View.VISIBLE);
			mDiscussLayout.setVisibility(View.GONE);
			mDiscussionImageView.setVisibility(View.GONE);
		}else {
			mDiscuss.setVisibility(View.GONE);
			mDiscussLayout.setVisibility(View.VISIBLE);
			mDiscussionImageView.setVisibility(View.VISIBLE);
			String profilePic = null;
			// The user's own messages use the local name and picture; other users' come from the
			// partner table, and an unknown partner leaves the image view unchanged.
			if(node.getDiscUserId().equals(UserData.userid)) {
				mDiscussionUserNameView.setText(UserData.fName + ' ' + UserData.lName);
				profilePic = UserData.userpic; 
			}else {
				mDiscussionUserNameView.setText(node.getDiscUserName());
				UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(node.getDiscUserId(), this);
				if(partner != null) {
					profilePic = partner.getPic();
				}
			}
			if(profilePic != null) {
				mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(profilePic),
						mDiscussionImageView);
			}
			mDiscussionMessageView.setText(node.getDiscMessage());
			// The date is set only when it is non-empty; otherwise the previous text stays.
			if(node.getDiscDate() != null && node.getDiscDate().length() > 0) {
			mDiscussionDateView.setText(IxveDor.DateHelper.getDateStringForCategoryItems(node.getDiscDate()));
			}

		}
	}
	
/**
 * Hides the creator picture and preview and shows the spinner; each view is null-checked, so this
 * can run before or after the views exist.
 */
public void showProgress() {
        
        if(mPic!=null)
        mPic.setVisibility(View.INVISIBLE);
        if(mFilePreview!=null)
        mFilePreview.setVisibility(View.INVISIBLE);
        if (progressBar != null) {
           progressBar.setVisibility(View.VISIBLE);
        }
 
    }
 
    /**
     * Always restores mPic. The spinner is hidden only when v is the preview or when adding a new
     * file, so other image loads leave it running.
     */
    public void dismissProgress(ImageView v) {
        if(mPic!=null)
        mPic.setVisibility(View.VISIBLE);
        
        if (v == mFilePreview) {
        	mFilePreview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
         }
        if(mFileType.equals(TYPE_NEW_FILES)){
        	progressBar.setVisibility(View.GONE);
        }
       
 
    }
	/**
	 * Must run after setContentView, because every lookup here resolves against the layout set
	 * there.
	 */
	protected void initilizeUIElements() {
		mMainlayout = (RelativeLayout)findViewById(R.id.main);
		mCreatorName = (TextView)findViewById(R.id.creator_name);
		mCreatorEmail =(TextView)findViewById(R.id.creator_email);
		mPic = (ImageView)findViewById(R.id.creator_image_view);
		mFilePreview =(ImageView)findViewById(R.id.files_preview);
		mFileDate = (TextView)findViewById(R.id.date_modified);
		mShareIDs = (Button)findViewById(R.id.share_view);
		mFileTitle = (TextView)findViewById(R.id.title_field);
		mSaveButton = (Button)findViewById(R.id.save_button);
		mDeleteButton = (Button)findViewById(R.id.delete_button);
		mDiscuss = (TextView)findViewById(R.id.discuss);
		mDiscussionView = (RelativeLayout)findViewById(R.id.discussion_view);
		mDiscussionImageView = (ImageView)findViewById(R.id.discussion_iser_image_view);
		mDiscussionUserNameView = (TextView)findViewById(R.id.discussion_name_view);
		mDiscussionMessageView = (TextView)findViewById(R.id.discussion_comment_view);
		mDiscussionDateView = (TextView)findViewById(R.id.discussion_date_view);
		mDiscussLinearLayout = (LinearLayout)findViewById(R.id.discuss_linear_layout);
		mFolderNameView = (TextView)findViewById(R.id.folder_name_txt);

		mDiscussionHeaderTitle = findViewById(R.id.discussion_header_title);
		mDiscussionHeaderDivider = findViewById(R.id.discussion_header_divider);
		mDiscussLayout = (LinearLayout)findViewById(R.id.discussion_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		mImageLoader = new ImageLoader(this);
		this.mTags = (Button)this.findViewById(R.id.tags_field);
		this.mTags.setOnClickListener(this);
		
		// The partner arrays are sized from this snapshot; the loops in prepareLayoutForAdding and
		// populateData fill them by the same index.
		mPartners = UserPartnerAndInvitation.getActivePartners(this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedIDList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		mShareIDs.setOnClickListener(this);
		mDiscussionView.setOnClickListener(this);
	}

	@Override
	protected void prepareLayoutForAdding() {
		mFileData = new T2FileHolder();
		mSharedIDList.add(UserData.userid);
		mCreatorName.setText(UserData.fName + ' ' + UserData.lName);
		String curDate = IxveDor.DateHelper.getDateStringForCategoryItems(String.
				valueOf(Calendar.getInstance().getTimeInMillis()/1000));
		mCreatorEmail.setText(curDate);
		if(UserData.userpic != null) {
			mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic), mPic, false);
		}	
		
		// Every partner starts unshared.
		int i =0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			mSharedPartnersValues[i] = false;
			i++;
		}
		if(mFilePath != null) {
				File f = new File(mFilePath);
			mFilePreview.setImageBitmap(Utils.decodeFile(f,mFilePreview));
		}
		mDiscussionView.setVisibility(View.GONE);
		// Both buttons get weight 0.5 so they split the row.
		mSaveButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		mDeleteButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		mDeleteButton.setText("Cancel");
		mDiscussionHeaderTitle.setVisibility(View.GONE);
		mDiscussionHeaderDivider.setVisibility(View.GONE);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveFile();
			}
		});

		// In add mode the delete button serves as Cancel and closes with RESULT_CANCELED without
		// saving.
		Button deleteBtn = (Button) findViewById(R.id.delete_button);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void prepareLayoutForViewOrEditing() {
		mDiscussLinearLayout.setVisibility(View.VISIBLE);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveFile();
			}
		});

		Button deleteBtn = (Button) findViewById(R.id.delete_button);
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDeleteAlertDialog();
			}
		});
	}

	@Override
	protected void populateData() {
		// Stays "" when the creator is neither the user nor a known partner, and a picture URL is
		// still built from it.
		String partnerPic="";
		String dateString = IxveDor.DateHelper.getDateStringForCategoryItems(mFileData.getModifiedTime());
		mCreatorEmail.setText(dateString);

		if(mFileData.getFileCreatorId().equals(UserData.userid)) {
			mCreatorName.setText(UserData.fName + ' ' + UserData.lName);
			partnerPic = UserData.userpic;
		}else {
			UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(mFileData.getFileCreatorId(), this);
			if(partner != null) {
				mCreatorName.setText(partner.getName());
				partnerPic = partner.getPic();
			}
		}
		mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(partnerPic), mPic);
		
		mFileTitle.setText(mFileData.getFileName());
		// The stored name is refreshed from the database before any server URL is built from it.
		mFileData.setFileNameStored(T2FileHolder.getStoredFileName(mFileData.getFileId()));

		String fileName = T2AttachmentHolder.getFileName(mFileData.getFileId());
		// Without a local attachment row, the preview comes from the server path
		// "file_file/<stored name>". Otherwise the local copy is decoded and the spinner is
		// cleared directly.
		if(fileName == null) {
			url = WebAPIs.getFileURL("file_file/"+mFileData.getFileNameStored());
			mImageLoader.DisplayImage(url, mFilePreview);
		}else {
			try {
				File f = new File(T2Utils.getAttachmentFileLocation(fileName,this));
				mFilePreview.setImageBitmap(Utils.decodeFile(f,mFilePreview));
					dismissProgress(mFilePreview);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mFilePreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFileData.setFileNameStored(T2FileHolder.getStoredFileName(mFileData.getFileId()));
				String fileName = T2AttachmentHolder.getFileName(mFileData.getFileId());
				if(fileName == null) {
					url = WebAPIs.getFileURL("file_file/"+mFileData.getFileNameStored());
					Intent intent = new Intent(FilesEditActivity.this, WebActivity.class);
					intent.putExtra("SOURCE", "File");
					intent.putExtra("url", url);
					startActivity(intent);	
				}else {
					String value = "file:///"+T2Utils.getAttachmentFileLocation(fileName,FilesEditActivity.this);
					Intent intent = new Intent(FilesEditActivity.this, WebActivity.class);
					intent.putExtra("SOURCE", "File");
					intent.putExtra("url", value);
					startActivity(intent);
				}
			}
		});
		mFileDate.setText(dateString);

		String shareText = "";
		// Ids are appended without clearing, so a second call adds them again; the label below is
		// unaffected because it tests membership with contains.
		for (int i = 0; i < mFileData.getFileSharedIds().length(); i++) {
			try {
				mSharedIDList.add(mFileData.getFileSharedIds().getString(i));
				mOldSharedIDList.add(mFileData.getFileSharedIds().getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		int i =0;
		// The label follows mPartners order: partners A (id1), B (id2) and C (id3) with shared ids
		// ["id3","id1"] give "A, C".
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			if(mSharedIDList.contains(partner.getId())) {
				mSharedPartnersValues[i] = true;
				if(shareText.length() > 0) {
					shareText = shareText + ", ";
				}
				shareText += partner.getName();

			}else {
				mSharedPartnersValues[i] = false;
			}
			i++;
		}
		if(shareText.length() <= 0) {
			shareText = "Share";
			mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}else {
			mShareIDs.setTextColor(getResources().getColor(R.color.black));
		}
		mShareIDs.setText(shareText);

		loadDiscussionView();
	}



	/**
	 * Handles the NOTIFY action; its "sync_success" extra names the sync that finished.
	 */
	public class FileEditNotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) { 
			
			if (intent.getAction().equals("com.ralrilio.jalrelor.action.NOTIFY")) {
				String key = intent.getExtras().getString("sync_success");
				
				if (key.equals("file_upload")) {
					// After an upload sync, a file with a path is sent to the category upload URL
					// on a worker thread, and the result arrives in mHandler.
					if(mFilePath != null && mFilePath.length() > 0) {
						new Thread() {
							@SuppressLint("HandlerLeak")
							public void run() {
								DataUploader dataUploader = new DataUploader(
										WebAPIs.getUploadCategoryFileURL(
												mFileData.getFileId(), 
												String.valueOf(0),
												4), mFilePath, mHandler);
								dataUploader.handlePicture();
							}
						}.start();
					}
				}else if(key
						.equals("file_download")) {
					mFileData = T2FileHolder.getFileFor(fileId);
					if(mFileData == null) {
						Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						showProgress();
						populateData();
					}
				}
			}
		}
	}

	@Override
	protected void onDownloadSuccess(String key) {
		boolean isFileNotification;
		// Only the "file_download" key is acted on; a null or other key does nothing.
		if((key != null) && key.equals("file_download")) {
			isFileNotification = true;
		}else {
			isFileNotification = false;
		}

		if(isFileNotification) {
			mFileData = T2FileHolder.getFileFor(fileId);
			if(mFileData == null) {
				Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}else {
				if(IxveDor.T2Utils.deviceApiLevel()>=11) {
					getActionBar().hide();
				}
				// Makes the form visible again after onCreate hid it for the download.
				mMainlayout.setVisibility(View.VISIBLE);
				getFolderName(mFileData.getFileFolderId());
				String tags = mFileData.getFileTags();
				if (tags != null) {
					getTagNames(tags);
				}
				populateData();
				downloadDiscussions(mFileData.getFileId(), "file");
			}
		}
	}

	@Override
	protected void onDiscussionDownloaded() {
		// The view update is posted with runOnUiThread because the views may only be changed on
		// the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadDiscussionView();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if (requestCode == T2Constants.SELECT_FOLDER  && resultCode == RESULT_OK) {
			// A folder result applies only when it carries a name; a missing folder_id leaves
			// mFolderId null, which means the default folder.
			if(data != null && data.getStringExtra("folder_name") != null) {
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				mFolderNameView.setText(mFolderName);
			}
		}else if(requestCode == T2Constants.SELECT_TAGS  && resultCode == RESULT_OK) {
			if((data != null) && (data.getSerializableExtra("tag_list") != null)) {
				
				// The returned list replaces mTagsList; the label shows names, while saveFile
				// later writes their ids.
				mTagsList  = (ArrayList<T2TagHolder>) data.getSerializableExtra("tag_list");
				String tags = "";
				for (int i = 0; i < mTagsList.size(); i++) {
					if(i > 0) {
						tags += ",";
					}
					tags += mTagsList.get(i).getmTagName();
				}
				mTags.setText(tags);
			}
		}
	};

	void getFolderName(final String folderId) {
		new Thread() {
			public void run() {
				// A null or empty id means the default folder. These fields are written from this
				// thread and later read by saveFile.
				if(folderId == null || (folderId != null && folderId.length() == 0)) {
					mFolderId = null;
					mFolderName = "Default Folder";
				}else {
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

	void getTagNames(final String tags) {
		new Thread() {
			public void run() {
				if(tags != null) {
					// Splits the stored ids, so "a,b" gives ["a","b"]; the looked-up list replaces
					// mTagsList, and an empty result leaves the label blank.
					String[] tagArr = tags.split(",");
					if(tagArr.length > 0) {
						mTagsList = T2TagHolder.getTagName(tagArr);
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String tags = "";
						if(mTagsList.size() > 0) {
							for (int i = 0; i < mTagsList.size(); i++) {
								if(i > 0) {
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
}
