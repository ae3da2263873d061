/*
 * Screen for creating a new expense or for viewing and editing a stored one, chosen by the
 * "EXPENSES_TYPE" intent extra. An existing record is read from the local store by id; if it is
 * missing and the network is up, the layout stays hidden until a download broadcast or
 * onDownloadSuccess fills it. The user edits title, description, amount text, date and time,
 * location, sharing, folder and tags, and saveExpenses writes the record and asks SyncManager to
 * refresh "expense_upload". Camera or gallery attachments are read into bytes in onActivityResult
 * and stored and uploaded on a worker thread during save. Worker threads report back through three
 * Handlers and runOnUiThread, and they share fields such as mExpenseData, filePath, mTagsList and
 * mFolderName with the UI thread.
 */
package com.ralrilio.jalrelor;

import DataHolder.DiscussionNode;
import DataHolder.T2AttachmentHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2MoneyHolder;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExpensesEditActivity extends BaseEditActivity  implements OnClickListener{

	
    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with
     * T2Constants.SELECT_FOLDER and SELECT_TAGS; all four must differ, because that switch cannot
     * have duplicate case values.
     */
    private static final int GALLERY_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 0;
	
	/**
	 * Compared against the "EXPENSES_TYPE" extra. onCreate treats any value other than
	 * TYPE_NEW_EXPENSE as an existing record, but the share dialog saves at once only when the
	 * value equals TYPE_EDT_EXPENSE.
	 */
	public static final String TYPE_EDT_EXPENSE = "EDIT_EXPENSES";
	public static final String TYPE_NEW_EXPENSE = "NEW_EXPENSES";
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;
	/* Header */
	TextView mCreatorName;
	TextView mCreatorEmail;
	ImageView mPic;

	/* Body */
	TextView mTitle;
	TextView mDescription;
	TextView mRupees;
	
	Button mAttach;
	private ImageView mAttachmentIcon;
	ImageView mAttachNavigation;
	ImageView mAttachCancel;
	ImageView mAttachSearch;
	Button mDate;
	int mDay;
	int mMonth;
	int mYear;
	/**
	 * Holds the chosen date and time, shared by both pickers. It is null only for a stored record
	 * with no date, and in that case saveExpenses stores the current time.
	 */
	Calendar mCalendarDate;
	Button mTime;
	int mHour;
	int mMin;
	TextView mLocation;
	Button mShareIDs;
	TextView mDiscuss;

	/* Footer */
	private Button mSaveButton;
	private Button mDeleteButton;

	/* Discussion */
	private RelativeLayout mDiscussionView;
	private LinearLayout mDiscussLayout;
	private ImageView mDiscussionImageView;
	private TextView mDiscussionUserNameView;
	private TextView mDiscussionMessageView;
	private TextView mDiscussionDateView;
	private RelativeLayout mMainlayout;
	private LinearLayout mDiscussLinearLayout;
	private View mDiscussionHeaderTitle;
	private View mDiscussionHeaderDivider;
	
	/**
	 * Active partners, loaded once in initilizeUIElements; mPartnerNames and mSharedPartnersValues
	 * are parallel arrays indexed in the same order.
	 */
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	/**
	 * Current shared user ids; mOldSharedIDList keeps the ids the record had when loaded, and both
	 * are passed to ShareDialog.
	 */
	private ArrayList<String> mSharedIDList;
	private ArrayList<String> mOldSharedIDList;
	String[] mPartnerNames = null;
	boolean[] mSharedPartnersValues = null;
	private T2MoneyHolder mExpenseData;
	private String mExpenseId;
	ProgressDialog mProgressDialog = null;
	/**
	 * Set when a camera or gallery result is read and cleared by hideAttachView. It decides
	 * whether saveExpenses takes the attachment path and whether the upload receiver sends a file.
	 */
	private boolean hasSelectedAttachment;
	private boolean isNotifierRegistered;
	/**
	 * Read by showAttachView to decide whether the search icon is shown; it is false for new
	 * expenses, for records without a file and after a file is removed.
	 */
	private boolean showMagnifyIcon = true;
	 /**
	  * Path of the selected attachment, reset to "" by hideAttachView; it can become null when the
	  * gallery query returns no cursor.
	  */
	 String filePath ="";
	TextView mFolderNameView = null;
	
	
	String mExpensesType = null;
	
	
	private ExpenseEditNotificationReceiver mExpenseEditNotificationReceiver = new ExpenseEditNotificationReceiver();
	/**
	 * Only set when the record had to be downloaded, so a non-null value tells onDestroy this
	 * receiver needs unregistering.
	 */
	BroadcastReceiver mExpenseDownlodReceiver = null;
	
	/**
	 * A null folder id pairs with the "Default Folder" label and is saved as an empty folder id.
	 */
	String mFolderName = "Default Folder";
	String mFolderId = null;
	
	/**
	 * Bytes copied from filePath in onActivityResult and handed to T2Utils.attachFile during save.
	 */
	byte[] attachmentData = null;
	
	ArrayList<T2TagHolder> mTagsList = new ArrayList<T2TagHolder>();
	private Button mTags = null;
	/**
	 * Name of the latest camera temp file; every name created is also added to mTempFileNames so
	 * that onDestroy can delete each one.
	 */
	String mRandomFileName = "temporary_attachment.jpg";
	private ArrayList<String> mTempFileNames = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// work around for application kill from memory manager 
		//for handling database object
	  	if(savedInstanceState !=null&&T2DBAdapter.getInstance() == null)
	  	{
	  	
	  		return;
	  		
	  	}
	  	
	  	
		// Restores the camera target Uri so that a camera result arriving after recreation can
		// still find the file written by the camera app.
		if(savedInstanceState != null){
			mCapturedImageURI = savedInstanceState.getParcelable("captured_image_uri");
		}
		setContentView(R.layout.new_expenses_edit);
		// Must run before either prepareLayout method, since those use the view fields,
		// mSharedIDList and mImageLoader set up here.
		initilizeUIElements();
		Intent data = getIntent();
		mExpensesType = data.getStringExtra("EXPENSES_TYPE");
		mExpenseId = data.getStringExtra("moneyid");
	
		// The extra is required; equals is called on it directly.
		if (mExpensesType.equals(TYPE_NEW_EXPENSE)) {
			showMagnifyIcon=false;
			this.prepareLayoutForAdding();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			this.prepareLayoutForViewOrEditing();
			mExpenseData = T2MoneyHolder.getExpenseFor(mExpenseId , this);
			// The record is not in the local store. Offline, the screen reports it and leaves;
			// online, the action bar is shown, the form hidden, and two listeners wait for the
			// "expense_download" result.
			if (mExpenseData == null) {
				if(!T2Utils.isNetworkAvailable(getApplicationContext())){
					
					Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
					onBackPressed();
					return;
				}
				if (T2Utils.deviceApiLevel() >= 11) {
					getActionBar().show();
				}
				mMainlayout.setVisibility(RelativeLayout.INVISIBLE);
				registerDownloadNotificationReceiver("expense_download");
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.ralrilio.jalrelor.action.NOTIFY");
				mExpenseDownlodReceiver = new ExpenseEditNotificationReceiver();
				registerReceiver(mExpenseDownlodReceiver, filter);
			} else {
				getFolderName(mExpenseData.getMoneyFolderId());
				String tags = mExpenseData.getMoneyTags();
				if(tags!=null){
				getTagNames(tags);
				}
				downloadDiscussions(mExpenseData.getMoneyId(),
						"expense");
				// A non-empty stored file name means the record already has an attachment;
				// showMagnifyIcon stays true, so the search icon appears.
				if(mExpenseData.getFileStoredName().length()>0){
					
						showAttachView();	
				}
				else{
					showMagnifyIcon = false;
					hideAttachView();
				}
				populateData();
			}
		}
		// Tapping the creator area opens the folder picker; its result is handled in the
		// SELECT_FOLDER case of onActivityResult.
		RelativeLayout folder_btn_layout=(RelativeLayout)findViewById(R.id.creator_layout);
		folder_btn_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExpensesEditActivity.this, ViewFoldersActivity.class);
				intent.putExtra("selected_folder",mFolderName);
				startActivityForResult(intent, T2Constants.SELECT_FOLDER);
			}
		});
		// The label may still show the default here, because getFolderName looks the name up on a
		// thread and sets the view again afterwards.
		mFolderNameView.setText(mFolderName);
	}
	@Override
	protected void onDestroy() {
		
		// Remove the temporary camera files
		
		for (String name : mTempFileNames) {
			// Deletes every camera temp file made by getTempFile during this screen's life.
			new File(android.os.Environment.getExternalStorageDirectory(), name).delete();
		}
		// Also removes the current mRandomFileName, which is the plain default name when the
		// camera was never launched.
		File f= new File(android.os.Environment.getExternalStorageDirectory(),mRandomFileName);
		if (f != null && f.exists()) {
			f.delete();
		}
		if (hasSelectedAttachment && isNotifierRegistered) {
			unregisterReceiver(mExpenseEditNotificationReceiver);
		}
		if(mExpenseDownlodReceiver!=null){
			unregisterReceiver(mExpenseDownlodReceiver);
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the latest-comment preview each time the screen returns, for example after the
		// Discussions screen.
		if (mExpenseData != null) {
			loadDiscussionView();
		}
	}
	void showActivePartnersDialog() {

		// onShare replaces mSharedIDList with the dialog's list and rebuilds the label from
		// mPartners order. With partners A (id1) and B (id2) and the list [id2, id1], the label is
		// "A, B"; ids with no active partner add no name. An edited record is saved and synced at
		// once, while a new one keeps the list until saveExpenses.
		ShareDialog dialog = new ShareDialog(this, mSharedIDList, mOldSharedIDList, mExpenseData.getMoneyCreatorId(), new OnShareDialogClickListner() {
			
			@Override
			public void onShare(ArrayList<String> newSharedList) {
				// Empties the list in place before copying the new ids in.
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(newSharedList);
				String shareText = "";
				
				for (UserPartnerAndInvitation user : mPartners) {
					if (mSharedIDList.contains(user.getId())) {
						if (shareText.length() > 0) {
							shareText += ", ";
						}
						shareText += user.getName();
					}
				}
				if(mExpensesType.equals(ExpensesEditActivity.TYPE_EDT_EXPENSE)){	
					
					JSONArray sharedids = new JSONArray();
					Iterator<String> iterator = mSharedIDList.iterator();
					while (iterator.hasNext()) {
						String id = iterator.next();
						sharedids.put(id);
					}
					mExpenseData.setMoneySharedIds(sharedids);
					ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();
					moneyList.add(mExpenseData);
					
					// A result of -1 from insertMoney skips the sync refresh.
					if(T2MoneyHolder.insertMoney(moneyList, false) != -1) {
						SyncManager.getInstance(ExpensesEditActivity.this).refresh("expense_upload");
					}
					
				}
				// An empty label falls back to a gray "Share".
				if (shareText.length() <= 0) {
					shareText = "Share";
					mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
				} else {
					mShareIDs.setTextColor(getResources().getColor(R.color.black));
				}
				mShareIDs.setText(shareText);
			}
			
			@Override
			public void onCancel(ArrayList<String> oldList) {
				
			}
		});
		dialog.show();
	}

	void loadDiscussionView() {
		// Shows the newest discussion entry for a stored record. With no entry, only the discuss
		// prompt is visible. Otherwise the author is the current user, using UserData for name and
		// picture, or the node's user name with the partner's picture when that partner is found.
		if (!mExpensesType.equals(TYPE_NEW_EXPENSE) && mExpenseData != null) {
			DiscussionNode node = DiscussionNode.getMostRecentNode(this,mExpenseId );
			if (node == null) {
				if(UserData.userpic!=null){
				mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic), mDiscussionImageView, false);
				}
				mDiscuss.setVisibility(Button.VISIBLE);
				mDiscussLayout.setVisibility(RelativeLayout.GONE);
				mDiscussionImageView.setVisibility(ImageView.GONE);
			} else {
				mDiscuss.setVisibility(Button.GONE);
				mDiscussLayout.setVisibility(RelativeLayout.VISIBLE);
				mDiscussionImageView.setVisibility(ImageView.VISIBLE);
				String profilePic = null;
				if ((node.getDiscUserId()).equals(UserData.userid)) {
					mDiscussionUserNameView.setText(UserData.fName + " "+ UserData.lName);
					profilePic = UserData.userpic;
				} else {
					mDiscussionUserNameView.setText(node.getDiscUserName());
					UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(node.getDiscUserId(), this);
					if (partner != null) {
						profilePic = partner.getPic();
					}
				}
				if (profilePic != null) {
					mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(profilePic), mDiscussionImageView);
				}
				mDiscussionMessageView.setText(node.getDiscMessage());
				// The date line is set only for a non-empty date, so a previous value can stay in
				// place.
				if (node.getDiscDate() != null&&node.getDiscDate().length() > 0) {
					mDiscussionDateView.setText(DateHelper.getDateStringForCategoryItems(node.getDiscDate()));
				}
			}
		}
	}
	
	
	
	/**
	 * Runs on the main thread for the save thread. Message 0 shows a non-cancelable progress
	 * dialog and message 1 closes it, hides the keyboard, shows the saved message and finishes.
	 * The thread sends 0 before 1, which mProgressDialog needs in order to be set.
	 */
	Handler ProgressHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
					case 0:
						
						
						mProgressDialog = new ProgressDialog(ExpensesEditActivity.this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage("Attaching file..");
						mProgressDialog.show();
					
						break;	
					
					case 1:
						
						
						 mProgressDialog.cancel();
					     InputMethodManager mgr = (InputMethodManager)getSystemService(
			                     Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
						T2Utils.toast(getApplicationContext (), T2Utils.getMessage(mExpensesType.equals(TYPE_NEW_EXPENSE)?"A605":"A612"));
					    finish();
					    
					    
					    break;
					
			}
		}
	};
	
	/**
	 * Receives results from the upload and the attachment delete. Each message first dismisses
	 * mProgressDialog, so one must have been created. Codes 1 and 2 report a failed upload. Code 0
	 * carries the uploaded file name in obj, records it and closes with RESULT_OK, doing nothing
	 * for an empty name. Code 400 follows a delete attempt.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
					mProgressDialog.dismiss();
	
					switch (msg.what) {
					
					case 1:
					case 2:
					
						Toast.makeText(ExpensesEditActivity.this,"FILE UPLOADED FAILED",Toast.LENGTH_LONG).show();
						break;
					
					case 0:
						
						String fileName = (String) msg.obj;
						
						if (fileName.length() > 0) {
							
							mAttach.setText(R.string.attachment);
							mAttach.setTextColor(getResources().getColor(R.color.black));
							T2MoneyHolder.updatExpenseAttachment(fileName, mExpenseData.getMoneyId());
							
							T2Utils.toast(getApplicationContext (), T2Utils.getMessage("A620"));
							ExpensesEditActivity.this.setResult(RESULT_OK);
							ExpensesEditActivity.this.finish();
							
						}
						break;
						
					case 400:
						
						// After a delete attempt, the view is cleared only if the stored name is
						// empty, meaning the delete succeeded.
						if (mExpenseData.getFileStoredName().length() == 0) {
							T2Utils.toast(getApplicationContext (), T2Utils.getMessage("A620"));
							hideAttachView();
						}
						break;
					}
				}
	};
				
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tags_field:
			Intent intent = new Intent();
			intent.setClass(ExpensesEditActivity.this, ViewTagsActivity.class);
			// Passes the current tag list so that the picker can preselect it; the returned list
			// replaces it in the SELECT_TAGS case.
			intent.putExtra("tag_list",mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
		case R.id.discussion_view:
			Intent discussIntent = new Intent(this, Discussions.class);
			discussIntent.putExtra("RECORD_ID", mExpenseData.getMoneyId());
			discussIntent.putExtra("RECORD_CATEGORY", "expense");
			discussIntent.putExtra("CREATOR_ID", mExpenseData.getMoneyCreatorId());
			discussIntent.putExtra("CATEGORY_DATE", mExpenseData.getMoneyDate());
			discussIntent.putExtra("TITLE", "Expense");
		
			startActivity(discussIntent);
			break;
		// New expenses always get the camera or gallery menu. For a stored record, the stored file
		// name is reread from the database first, because a delete or upload may have changed it
		// since loading.
		case R.id.attachment_icon:
		case R.id.attach_text: // When there is no attachment
			if(mExpensesType.equals(TYPE_NEW_EXPENSE)){
				registerForContextMenu(v);
				openContextMenu(v);
		
			}
			else{
				//If an attachment already exists open the attachment
				mExpenseData.setFileStoredName(T2MoneyHolder.getStoredFileName(mExpenseData.getMoneyId()));
				if (mExpenseData.getFileStoredName().length() > 0) {
					String fileName = T2AttachmentHolder.getFileName(mExpenseData
							.getMoneyId());
					if (fileName == null) {
						String fileuri = WebAPIs.getFileURL("money_file/" + mExpenseData.getFileStoredName());
						Intent webIntent = new Intent(this, WebActivity.class);
						webIntent.putExtra("url", fileuri);
						webIntent.putExtra("SOURCE", "Expense");
						startActivity(webIntent);
					} else {
						
						
						String fileName1 = "file:///"
								+ T2Utils.getAttachmentFileLocation(
										fileName, this);
						
						Intent webIntent = new Intent(this, WebActivity.class);
						webIntent.putExtra("url", fileName1);
						webIntent.putExtra("SOURCE", "Expense");
						startActivity(webIntent);
						
						
					}
				
				}
				else
				{
					
					registerForContextMenu(v);
					openContextMenu(v);
				}
			}
			break;
		// The cancel icon only clears an unsaved selection, except when a stored record already
		// has a file; that case goes through the confirmed delete instead.
		case R.id.imageView2:
			if(mExpensesType.equals(TYPE_NEW_EXPENSE)){
				hideAttachView();
			}
			else{
				if(mExpenseData.getFileStoredName().length() > 0){
					
					deleteAttachment();
					
					return;
				}
				hideAttachView();
			}
			break;
		case R.id.share_view_edit_expenses:

			// With no active partners there is nothing to share with, so no dialog is opened.
			if (mPartners.size() == 0) {
				T2Utils.toast(getApplicationContext (), "No Active Partners");
				return;
			}

			showActivePartnersDialog();
			break;

		}
		
	}
	/**
	 * After confirmation a worker thread removes the attachment. With no local attachment row it
	 * calls the server delete and clears the stored name only when the response status is "0".
	 * With a local row it deletes the file and the row and clears the name unless the row delete
	 * returns -1. Both ways end by sending 400 to mHandler, which checks whether the name was
	 * cleared.
	 */
	private void deleteAttachment() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExpensesEditActivity.this);
		alertDialogBuilder.setMessage(T2Utils.getMessage("A619"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_remove, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mProgressDialog = new ProgressDialog(ExpensesEditActivity.this);
						mProgressDialog.show();
						Thread aThread=new Thread(new Runnable() {
							
							@Override
							public void run() {
								String fileName = T2AttachmentHolder.getFileName(mExpenseData.getMoneyId());
								if(fileName==null){
								String deleteAttachmentUrl = WebAPIs.getDeleteAttachmentURL("expense");
								JSONObject jsonforDeleteAttachment = WebAPIs.getJSONforDeleteAttachment(mExpenseData.getMoneyId());
								String responds = T2Utils.getJSONResponseString(deleteAttachmentUrl, jsonforDeleteAttachment);
								if(responds!=null){
								JSONObject jsonObject = null;
								String status=null;
								try {
									jsonObject = new JSONObject(responds);
									status = jsonObject.getString("status");
								} catch (JSONException e) {
									e.printStackTrace();
								}
									
									// A null response or a parse failure leaves status null, so
									// the name is kept.
									if("0".equals(status)){
										T2MoneyHolder.updatExpenseAttachment("",mExpenseData.getMoneyId());
										mExpenseData.setFileStoredName("");
										showMagnifyIcon = false;
									}
								}
									Message msg = new Message();
									msg.what=400;
									mHandler.sendMessage(msg);
										
								}
								else{
									T2Utils.deleteAttachmentFile(mExpenseData.getMoneyId(),ExpensesEditActivity.this);
									if(T2AttachmentHolder.deleteAttachment(mExpenseData.getMoneyId(),false)!=-1){
										T2MoneyHolder.updatExpenseAttachment("",mExpenseData.getMoneyId());
										mExpenseData.setFileStoredName("");
										showMagnifyIcon = false;
									}
									Message msg = new Message();
									msg.what=400;
									mHandler.sendMessage(msg);
								}
								
							}

						});
						aThread.start();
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
	public void onBackPressed() {
		// Only a new expense asks before discarding; the delete button of a new expense also comes
		// here.
		if(mExpensesType.equals(TYPE_NEW_EXPENSE)){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(T2Utils.getMessage("A214"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ExpensesEditActivity.this.finish();
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		}else{
			super.onBackPressed();
		}
	}

	protected void saveExpenses() {

		if (mExpensesType.equals(TYPE_NEW_EXPENSE)) {
			// A new expense gets the id "<userid>_<random UUID>" on every call, including calls
			// that then fail validation.
			mExpenseData.setMoneyId(UserData.userid + "_" + UUID.randomUUID());
			mExpenseData.setMoneyCreatorId(UserData.userid);
			mExpenseData.setMoneyOwnerId(UserData.userid);
		}

		String title = mTitle.getText().toString().trim();
		String rupees = mRupees.getText().toString().trim();
		// Title and amount text are both required after trimming; otherwise nothing is saved and
		// the alert is shown.
		if (title.length() <= 0 || rupees.length() <= 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(T2Utils.getMessage("A609"));
			alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.ok, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return;
		}

		mExpenseData.setMoneyTitle(title);
		mExpenseData.setMoneyDescription(mDescription.getText().toString());
		// The rupees field text is stored as the money currency value.
		mExpenseData.setMoneyCurrency(mRupees.getText().toString().trim());
		// Stored as whole seconds: 5500 ms becomes "5". The current time is used only when no date
		// was chosen.
		mExpenseData.setMoneyDate(String.valueOf(Calendar.getInstance().getTimeInMillis()/1000));
		if (mCalendarDate != null) {
			mExpenseData.setMoneyDate(String.valueOf(mCalendarDate.getTimeInMillis()/1000));
		}
		mExpenseData.setMoneyWhere(mLocation.getText().toString().trim());
		JSONArray sharedids = new JSONArray();
		Iterator<String> iterator = mSharedIDList.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			sharedids.put(id);
		}
		mExpenseData.setMoneySharedIds(sharedids);
		
		if (mFolderId == null) {
			mExpenseData.setMoneyFolderId("");
		} else {
			mExpenseData.setMoneyFolderId(mFolderId);
		}
		
		// Tag ids are joined with commas and no spaces: ids t1 and t2 give "t1,t2", and an empty
		// list gives "".
		String tagIds = "";
		for(int i=0;i<mTagsList.size();i++){
			if(i>0){
				tagIds += ",";
			}
			tagIds += mTagsList.get(i).getmTagId();
		}
		
		mExpenseData.setMoneyTags(tagIds);
		
		final ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();
		moneyList.add(mExpenseData);
		// With an attachment, the worker thread names the stored file after the money id plus the
		// extension after the last "." in the path: id "u_1" and "/x/pic.jpg" give "u_1.jpg", and
		// a path with no dot gives just "u_1". It saves the record, triggers a sync through
		// RefreshHandler, wraps attachFile in ProgressHandler 0 and 1, then records the attachment
		// row with category "3" and uploads it.
		if(hasSelectedAttachment && filePath!=null){
			
			if(filePath!=null){
				
				Thread thread =new Thread(){
					
					public void run(){
						
						String moneyId = mExpenseData.getMoneyId();
						int index = filePath.lastIndexOf(".");
						String type = "";
						if(index!=-1){
							
							type = filePath.substring(index);
						}
						String fileName = moneyId+type;
						
						
						moneyList.get(0).setFileStoredName(fileName);
						T2MoneyHolder.insertMoney(moneyList, false);
						RefreshHandler.sendEmptyMessage(0);
						ProgressHandler.sendEmptyMessage(0);
						T2Utils.attachFile(filePath,ExpensesEditActivity.this, attachmentData,fileName);
						ProgressHandler.sendEmptyMessage(1);
					
						
						T2AttachmentHolder attachementHolder = new T2AttachmentHolder();
						attachementHolder.setmCategoryType(String.valueOf(3));
						attachementHolder.setmItemId(moneyId);
						attachementHolder.setmFileName(fileName);
						
						ArrayList<T2AttachmentHolder> attachementHolders =new ArrayList<T2AttachmentHolder>();
						attachementHolders.add(attachementHolder);
						T2AttachmentHolder.insertAttachementFile(attachementHolders);
						CommonDataUploader dataUploader = new CommonDataUploader(ExpensesEditActivity.this, attachementHolder);
						dataUploader.uploadAttachmentFile();
					
					}
				};
				
				thread.start();
		}
			
			
			
			// The plain save below is skipped; the screen is closed by ProgressHandler message 1
			// from the thread.
			return;
		}
		
		
		// Without an attachment, the record is saved and synced, and the screen closes at once.
		T2MoneyHolder.insertMoney(moneyList, false);
		SyncManager.getInstance(this).refresh("expense_upload");
	
		T2Utils.toast(getApplicationContext (),T2Utils.getMessage(mExpensesType.equals(TYPE_NEW_EXPENSE) ?"A605":"A612"));
		finish();

	}
	
	/**
	 * Lets the save worker thread start the sync refresh from the main thread.
	 */
	Handler RefreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			SyncManager.getInstance(ExpensesEditActivity.this).refresh("expense_upload");
		}							
	};
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// CreateMenu
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		// Inflates the gallery and camera choices, which onContextItemSelected handles.
		inflater.inflate(R.menu.album_options, menu);
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handle item selection
		
		switch (item.getItemId()) {
		case R.id.select_from_gallery:
			// Both sources need mounted external storage, since the camera writes its temp file
			// there.
			if (isCheckSDCard()) {
				launchGallery();
			} else {
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			}
			return true;
		case R.id.click_new:
			if (isCheckSDCard()) {
				launchCamera();
			} else {
				T2Utils.toast(getBaseContext(), "Please Insert SDCard");
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	private boolean isCheckSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	public void showDatePickerDialog(View v) {
		
		// Starts from mCalendarDate, which can be null for a record with no date; the picked
		// Calendar replaces the field.
		DatePickerDialogNew dialog = new DatePickerDialogNew(ExpensesEditActivity.this,mCalendarDate,new DatePickerDialogNew.DatePickerDialogListener() {
			
			@Override
			public void onDateSet( Calendar calender) {
				
				mCalendarDate = calender;
				mDate.setTextColor(getResources().getColor(R.color.black));
				mDate.setText(T2Utils.dateStringForWhenField(mCalendarDate));
			}
		});
		dialog.show();
		
		
	}

	@SuppressLint("ValidFragment")
	public void showTimePickerDialog(View v) {

		// Writes into the same mCalendarDate as the date picker, so saveExpenses stores date and
		// time as one value.
		TimePickerDialogNew dialog = new TimePickerDialogNew(ExpensesEditActivity.this, mCalendarDate, new TimePickerDialogNew.TimePickerDialogListner() {
			
			@Override
			public void onTimeSet(Calendar calender) {
				mCalendarDate = calender;
				mTime.setText(T2Utils.timeStringForWhenField(mCalendarDate));
				mTime.setTextColor(getResources().getColor(R.color.black));
			}
		});
		dialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all four request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE: {
				// By Default generated intent with camera app will be stored in
				// a file of URI mCapturedImageURI
				
				if (mCapturedImageURI != null) {

					// The camera wrote into the file Uri created by getTempFile, so its path is
					// the attachment path.
					filePath = mCapturedImageURI.getPath();
					
					attachmentData = T2Utils.copyToByteArray(filePath,this);
					hasSelectedAttachment = true;
					showAttachView();
				}
				break;
			}
			case GALLERY_REQUEST_CODE: {
				if (data != null) {
					Uri uri = (Uri) data.getData();
					if (uri != null) {
						// When the result has no Uri, filePath keeps its earlier value.
						filePath = getGalleryImagePath(uri);
					} 
					
					attachmentData =T2Utils.copyToByteArray(filePath,this);
						hasSelectedAttachment = true;	
						showAttachView();
				}
				break;
			}
			
			case T2Constants.SELECT_FOLDER: {
				// A result needs a folder name; a missing folder id leaves mFolderId null, which
				// is saved as an empty id.
				if (data != null && data.getStringExtra("folder_name") != null) {
					mFolderName = data.getStringExtra("folder_name");
					mFolderId = data.getStringExtra("folder_id");
					mFolderNameView.setText(mFolderName);
				}
				break;
			}
			
			case T2Constants.SELECT_TAGS: {
				if (data != null && data.getSerializableExtra("tag_list") != null) {
					// The returned list replaces mTagsList, and the label joins names with commas
					// and no spaces.
					mTagsList = (ArrayList<T2TagHolder>) data.getSerializableExtra("tag_list");
					String tags = "";
					for(int i=0;i<mTagsList.size();i++){
						if(i>0){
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
	}
	
	private void showAttachView() {
		mAttachNavigation.setVisibility(View.GONE);
		mAttachmentIcon.setVisibility(View.VISIBLE);
		mAttachCancel.setVisibility(View.VISIBLE);
		if(showMagnifyIcon){
		mAttachSearch.setVisibility(View.VISIBLE);
		}
		mAttach.setText(R.string.attachment);
		mAttach.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Clearing filePath and hasSelectedAttachment sends the next save down the plain path without
	 * an upload.
	 */
	public void hideAttachView() {
		filePath="";
		hasSelectedAttachment = false;
		mAttachNavigation.setVisibility(View.VISIBLE);
		mAttachmentIcon.setVisibility(View.GONE);
		mAttachCancel.setVisibility(View.GONE);
		mAttachSearch.setVisibility(View.GONE);
		mAttach.setText(R.string.attach_file);
	}
	
	/**
	 * Reads the file path from the first row of the media query; when the resolver returns no
	 * cursor the result is null.
	 */
	private String getGalleryImagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		return path;
	}
	
	private void launchCamera() {
		// The target Uri is kept in a field and saved in onSaveInstanceState, because the camera
		// result carries no path.
		mCapturedImageURI = getTempUri();
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				mCapturedImageURI);
		startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
	}
	private Uri mCapturedImageURI;

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when storage is not mounted. Otherwise it picks a name from a random number 0
	 * to 999 (42 gives "42temporary_attachment.jpg"), records it for cleanup, and recreates the
	 * file empty; an IOException is ignored.
	 */
	private File getTempFile() {
		File f= null;
		if (isSDCARDMounted()) {
			
			Random ran = new Random();
			int fileNumber = ran.nextInt(1000);
			mRandomFileName = fileNumber+"temporary_attachment.jpg";
			mTempFileNames.add(mRandomFileName);
			f = new File(android.os.Environment.getExternalStorageDirectory(),mRandomFileName);
			
			try {
				if(f.exists()){
					f.delete();
				}
				f.createNewFile();
			} catch (IOException e) {
				
			}
		}
		return f;
	}

	private boolean isSDCARDMounted() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}
	/**
	 * Opens a chooser for any image type; the pick returns under GALLERY_REQUEST_CODE.
	 */
	private void launchGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, " "),
				GALLERY_REQUEST_CODE);
	}
	
	
	
	@Override
	protected void initilizeUIElements() {
		mMainlayout = (RelativeLayout)findViewById(R.id.main);
		mCreatorName = (TextView) findViewById(R.id.creator_name);
		mCreatorEmail = (TextView) findViewById(R.id.creator_email);
		mPic = (ImageView) findViewById(R.id.creator_image_view);
		mTitle = (TextView) findViewById(R.id.title_field);
		mDescription = (TextView) findViewById(R.id.description_field);
		mRupees = (TextView) findViewById(R.id.rupees_field);
		mAttach =  (Button) findViewById(R.id.attach_text);
		mAttachmentIcon = (ImageView)findViewById(R.id.attachment_icon);
		mAttachNavigation = (ImageView)findViewById(R.id.imageView1);
		mAttachCancel = (ImageView)findViewById(R.id.imageView2);
		mAttachSearch = (ImageView)findViewById(R.id.imageView3);
		mDate = (Button) findViewById(R.id.date_view);
		mTime = (Button) findViewById(R.id.time_view);
		mLocation = (TextView) findViewById(R.id.location_field);
		mShareIDs = (Button) findViewById(R.id.share_view_edit_expenses);
		mSaveButton = (Button)findViewById(R.id.save_button);
		mDeleteButton = (Button)findViewById(R.id.delete_button);
		mDiscuss = (TextView) findViewById(R.id.discuss);
		mDiscussionView = (RelativeLayout) findViewById(R.id.discussion_view);
		mDiscussionImageView = (ImageView) findViewById(R.id.discussion_user_image_view);
		mDiscussionUserNameView = (TextView) findViewById(R.id.discussion_name_view);
		mDiscussionMessageView = (TextView) findViewById(R.id.discussion_comment_view);
		mDiscussionDateView = (TextView) findViewById(R.id.discussion_date_view);
		mDiscussionHeaderTitle = findViewById(R.id.discussion_header_title);
		mDiscussionHeaderDivider= findViewById(R.id.discussion_header_divider);
		mDiscussLayout = (LinearLayout) findViewById(R.id.discussion_layout);
		mDiscussLinearLayout = (LinearLayout) findViewById(R.id.discuss_linear_layout);
		mTags = (Button) findViewById(R.id.tags_field);
		mTags.setOnClickListener(this);
		mFolderNameView = (TextView) findViewById(R.id.folder_name_txt);
		
		// Load Active Partners
		mPartners = UserPartnerAndInvitation.getActivePartners(this);
		mSharedIDList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		mImageLoader = new ImageLoader(this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedIDList = new ArrayList<String>();
		mShareIDs.setOnClickListener(this);
		mAttach.setOnClickListener(this);
		mAttachCancel.setOnClickListener(this);
		mAttachmentIcon.setOnClickListener(this);
		mDiscussionView.setOnClickListener(this);
		
	}
		
	@Override
	protected void prepareLayoutForAdding() {
		// A fresh record holder, shared with the current user by default and dated now.
		mExpenseData = new T2MoneyHolder();
		mSharedIDList.add(UserData.userid);
		mCalendarDate = Calendar.getInstance();
		mDate.setText(T2Utils.dateStringForWhenField(mCalendarDate));
		mTime.setText(T2Utils.timeStringForWhenField(mCalendarDate));
		mCreatorName.setText(UserData.fName + " "+ UserData.lName);
		// The subtitle under the creator name shows the current time in the list date format.
		String curDate = DateHelper.getDateStringForCategoryItems(String.valueOf(Calendar.getInstance().getTimeInMillis()/1000));
		mCreatorEmail.setText(curDate);
		if(UserData.userpic!=null){
			mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(UserData.userpic), mPic, false);		
		}
		mDiscussionView.setVisibility(RelativeLayout.GONE);
		// Equal weights make the save and delete buttons share the row evenly.
		mSaveButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.5));
		mDeleteButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.5));
		mDiscussionHeaderTitle.setVisibility(View.GONE);
		mDiscussionHeaderDivider.setVisibility(View.GONE);
		
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExpenses();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a new expense, delete means discard, so it goes through the back
				// confirmation.
				onBackPressed();
			}
		});
	}

	/**
	 * Only the captured camera image URI is saved and super is not called, so a recreated screen
	 * otherwise rebuilds only from the intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("captured_image_uri", mCapturedImageURI);
	}

	@Override
	protected void prepareLayoutForViewOrEditing() {
		mDeleteButton.setText(R.string.delete);
		mAttach.setText(R.string.attachment);
		mDiscussLinearLayout.setVisibility(LinearLayout.VISIBLE);
		
		mSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExpenses();
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored record is deleted only after confirmation.
				showDeleteAlertDialog();
			}
		});
	}
	
	
	protected void showDeleteAlertDialog() {
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle(R.string.delete_expense);
		deleteBuilder.setMessage(T2Utils.getMessage("A617"));
		deleteBuilder.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ArrayList<T2MoneyHolder> expenseList = new ArrayList<T2MoneyHolder>();
				expenseList.add(mExpenseData);
				// The record is marked deleted rather than removed, and the upload sync sends that
				// state.
				T2MoneyHolder.markMoneyAsDeleted(expenseList);
				SyncManager.getInstance(ExpensesEditActivity.this).refresh("expense_upload");
				
				//Delete from attachment from DB
				String fileName = T2AttachmentHolder.getFileName(mExpenseData.getMoneyId());
				// A local attachment row exists only for files stored on this device; its file and
				// row are removed with the record.
				if(fileName!=null){
					T2Utils.deleteAttachmentFile(mExpenseData.getMoneyId(),ExpensesEditActivity.this);
					T2AttachmentHolder.deleteAttachment(mExpenseData.getMoneyId(),false);
				}
				
				T2Utils.toast(getApplicationContext (), T2Utils.getMessage("A618"));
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

	@Override
	protected void populateData() {
		String secondsString = mExpenseData.getModifiedTime();
		String dateString = "";
		// An empty modified time leaves the subtitle blank.
		if (secondsString.length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(mExpenseData.getModifiedTime());
		}
		mCreatorEmail.setText(dateString);
		String partnerPic = "";
		if (mExpenseData.getMoneyCreatorId().equals(UserData.userid)) {
			mCreatorName.setText(UserData.fName + " " + UserData.lName);
			partnerPic = UserData.userpic;
		} else {
			// When the creator is not among the partners, the name stays unset and an empty
			// picture name goes to the URL builder.
			UserPartnerAndInvitation partner = UserPartnerAndInvitation.getPartnerForId(mExpenseData.getMoneyCreatorId(), this);
			if (partner != null) {
				mCreatorName.setText(partner.getName());
				partnerPic = partner.getPic();
			}
		}
		mImageLoader.DisplayImage(WebAPIs.getProfilePictureURL(partnerPic), mPic, false);
		mTitle.setText(mExpenseData.getMoneyTitle());
		mDescription.setText(mExpenseData.getMoneyDescription());
		mRupees.setText(mExpenseData.getMoneyCurrency());
		// Stored seconds become milliseconds: "5" gives 5000. An empty date leaves mCalendarDate
		// null and shows gray placeholders.
		if (mExpenseData.getMoneyDate() != null && mExpenseData.getMoneyDate().length() > 0) {
			mCalendarDate = Calendar.getInstance();
			String milis = mExpenseData.getMoneyDate();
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
		mLocation.setText(mExpenseData.getMoneyWhere());
		
		String shareText = "";
		// Each stored shared id is appended to both the current and the original lists.
		for (int i = 0; i < mExpenseData.getMoneySharedIds().length(); i++) {
			try {
				mSharedIDList.add(mExpenseData.getMoneySharedIds().getString(i));	
				mOldSharedIDList.add(mExpenseData.getMoneySharedIds().getString(i));	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Fills the parallel arrays by partner order and builds the comma-separated label from
		// partners whose id is shared.
		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i] = partner.getName();
			if (mSharedIDList.contains(partner.getId())) {
				mSharedPartnersValues[i] = true;
				if (shareText.length() > 0) {
					shareText += ", ";
				}
				shareText += partner.getName();
			} else {
				mSharedPartnersValues[i] = false;
			}
			i++;

		}
		if (shareText.length() <= 0) {
			shareText = "Share";
			mShareIDs.setTextColor(getResources().getColor(android.R.color.darker_gray));
		} else {
			mShareIDs.setTextColor(getResources().getColor(R.color.black));
		}
		mShareIDs.setText(shareText);
		loadDiscussionView();
	}

	
	/**
	 * Listens for the NOTIFY action, keyed by the "sync_success" extra. After "expense_upload"
	 * with an attachment selected, it uploads filePath on a thread and reports to mHandler. After
	 * "expense_download" it reloads the record and fills the form, or closes when it is still
	 * missing.
	 */
	public class ExpenseEditNotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.ralrilio.jalrelor.action.NOTIFY")) {
				Bundle bundle = intent.getExtras();
				String key = bundle.getString("sync_success");
				boolean isExpenseNotification = (key.equals("expense_upload")) ? true : false;
				if (isExpenseNotification) {
					if(hasSelectedAttachment){
					Thread uploadThread = new Thread() {
						@Override
						public void run() {
							DataUploader dataUploader = new DataUploader(WebAPIs.getUploadCategoryFileURL(mExpenseData.getMoneyId(), String.valueOf(0),3), filePath, mHandler);
							dataUploader.handlePicture();
						}
						
					};
					
					uploadThread.start();
					}
				
				}else
				if (key.equals("expense_download")) {
					mExpenseData = T2MoneyHolder.getExpenseFor(mExpenseId , getApplicationContext());
					
					if (mExpenseData == null) {
						Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
						ExpensesEditActivity.this.finish();
					}else{
						populateData();
					}
				}
			}
		}
		
	}

	@Override
	protected void onDownloadSuccess(String key) {
		// Base class callback for a finished download; only the "expense_download" key is handled.
		boolean isExpenseNotification = (key != null && key.equals("expense_download")) ? true
				: false;
		if (isExpenseNotification) {
			mExpenseData = T2MoneyHolder.getExpenseFor(mExpenseId, this);
		
			if (mExpenseData == null) {
				Toast.makeText(getApplicationContext(), "Record not Found", Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				// Reverses onCreate's waiting state by hiding the action bar and showing the form,
				// then loads folder, tags, fields and discussions.
				if (T2Utils.deviceApiLevel() >= 11) {
					getActionBar().hide();
				}
				mMainlayout.setVisibility(RelativeLayout.VISIBLE);
				getFolderName(mExpenseData.getMoneyFolderId());
				String tags = mExpenseData.getMoneyTags();
				if (tags != null) {
					getTagNames(tags);
				}
				populateData();
				downloadDiscussions(mExpenseData.getMoneyId(),
						"expense");
			}
		}
	}
	@Override
	protected void onDiscussionDownloaded() {

		// Posted to the UI thread, because the preview views may only be changed there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadDiscussionView();
			}
		});
	}
	/**
	 * A null or empty id selects the default folder; any other id is looked up on a worker thread.
	 * The fields are written there and the label is set back on the UI thread.
	 */
	void getFolderName(final String folderId) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (folderId == null
						|| (folderId != null && folderId.length() == 0)) {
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
		};
		thread.start();
	}
	
	
	void getTagNames(final String tags)
	{
		Thread thread = new Thread() {
			
			@Override
			public void run() {
				if (tags != null) {
					// Splitting "a,b" gives two ids; an empty string still gives one empty id, so
					// the lookup runs anyway.
					String[] tagArr = tags.split(",");
					if (tagArr.length > 0) {
						// The lookup result replaces mTagsList, and the label joins tag names with
						// commas and no spaces.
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
		};
		thread.start();
		
		
	}
	
}
