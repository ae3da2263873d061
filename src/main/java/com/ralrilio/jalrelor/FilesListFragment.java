/*
 * Lists the user's stored files and lets the user switch between a flat list and views grouped by
 * folder, tag or partner, search them, add a photo from the camera or gallery, and share, mail or
 * delete the selected files. mFileType and mLevel together decide what the single ListView shows.
 * At level 0 of a grouped mode it shows FolderAdapter or PartnerAdapter rows with file counts, and
 * at level 1 it shows FilesAdapter with one group's files. Flat file lists are read on a Timer
 * thread and posted to FilesHandler on the UI thread. Grouping lists pass through a debounce Timer
 * and a Handler that replaces the running DBFetch, which fills a mFetched* field in the background
 * and installs it in onPostExecute. Back press unwinds edit mode, then search, then the group
 * level, in that order.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2AttachmentHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.ImageLoader;
import IxveDor.NetworkHandler;
import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.listadapter.FilesAdapter;
import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search cancel button and as item click and long-click
 * listener for the list, so those callbacks branch on mFileType and mLevel to know whether a row
 * is a group or a file.
 */
@SuppressLint("NewApi")
public class FilesListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	T2DBAdapter mDBAdapter = null;
	ArrayList<T2FileHolder> mFiles = null;
	FilesAdapter mFilesAdapter = null;
	ListView mFilesListView = null;
	RelativeLayout mSearchView = null;
	String mSearchString = "";
	EditText mSearchField = null;
	TextView mHeaderTitle = null;
	ProgressDialog mProgressDialog = null;
	ImageView mSeperatorImage = null;
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	ArrayList<String> mSharedIDList = null;
	/**
	 * Set by downloadFiles and cleared by refreshUI, so a sync result reloads the list only once
	 * per user-started refresh.
	 */
	private boolean isRefreshing;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	/**
	 * Captured only when onCreateOptionsMenu inflates the edit-mode menu; enableOptionsMenu does
	 * nothing until all three are set.
	 */
	private MenuItem menuShare, menuMail, menuDelete;
	/**
	 * Points at the temporary file the camera writes into; onActivityResult reads its path back
	 * under CAMERA_REQUEST_CODE.
	 */
	private Uri mCapturedImageURI;
	int mFileType = 1; // 1 - All, 3 - Folder, 4 - Tag, 5 - Partner
	/**
	 * Folder name and id of the folder opened at level 1; showFolder's "Default Folder" row has a
	 * null id, so a null id here with a non-null name still means a chosen folder.
	 */
	String mFolderName = null;
	String mFolderId = null;
	/**
	 * Id of the partner opened at level 1; getFilesList and populatePartnerData filter by it.
	 */
	String mPartnerId = null;

	CustomSpiner spinner = null;
	/**
	 * Spinner labels, added in onActivityCreated. Positions 0 and 2 are disabled headers in
	 * FilesOptions, so each selectable position equals its mFileType code: 1, 3, 4 or 5.
	 */
	ArrayList<String> options = new ArrayList<String>();

	View rootView = null;

	/**
	 * The running grouping fetch. Each grouping handler cancels it before starting a new one, and
	 * a cancelled AsyncTask skips onPostExecute, so a superseded fetch never installs its list.
	 */
	DBFetch mDBFetch = null;

	/**
	 * mFolders, mTags and mPartners are what the level-0 adapters read. The mFetched* lists are
	 * written on DBFetch's background thread and copied over only in onPostExecute on the UI
	 * thread.
	 */
	ArrayList<T2FolderHolder> mFolders = null;
	FolderAdapter mFolderAdapter = null;
	PartnerAdapter mPartnersAdapter = null;
	ArrayList<T2FolderHolder> mFetchedFolders = null;
	ArrayList<T2TagHolder> mFetchedTags = null;
	ArrayList<UserPartnerAndInvitation> mFetchedPartners = null;
	/**
	 * 0 is the grouping list and 1 is the files inside one group; only modes 3, 4 and 5 use it.
	 */
	int mLevel = 0;

	/**
	 * Request codes that onActivityResult switches on; it also handles a literal 11 carrying a
	 * folder choice.
	 */
	private static final int CAMERA_REQUEST_CODE = 14573;
	public final static int pic_request_code = 0;
	private static final int GALLERY_REQUEST_CODE = 2;
	UserPartnerAndInvitation mPartner = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.files_listing, container, false);
		// Resets the file-list timer delay so the first load in onActivityCreated runs at once.
		mDelay = 0;
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Delay in milliseconds for getFilesList's one-shot timer; every shown write sets it to 0.
	 */
	int mDelay = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mSharedIDList = new ArrayList<String>();
		getPartnersList();
		options.add("Filter by");
		options.add("All");
		options.add("View as");
		options.add("Folder");
		options.add("Tag");
		options.add("Partner");
		mFilesListView = (ListView) rootView.findViewById(R.id.filesListView);
		mSearchView = (RelativeLayout) rootView.findViewById(R.id.search_layout);
		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		mHeaderTitle = (TextView) rootView.findViewById(R.id.list_view_title);
		mSeperatorImage = (ImageView) rootView.findViewById(R.id.category_seperator);
		ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.search_cancel);
		cancelButton.setOnClickListener(this);
		// Created but not executed, so the grouping handlers always find a task to test with
		// isCancelled and cancel, even before the first fetch.
		mDBFetch = new DBFetch(getActivity(), true, 0);
		// Check for search intent
		mSearchString = getArguments().getString("searchString");
		// The fragment must be created with an arguments bundle, since getArguments is
		// dereferenced above. A non-empty searchString opens the search bar already filled in.
		if (mSearchString != null && mSearchString.length() > 0) {
			populateSearch();
			mHeaderTitle.setVisibility(View.VISIBLE);
			mSeperatorImage.setVisibility(View.VISIBLE);
		} else {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
		}
		mDBAdapter = T2DBAdapter.getInstance();
		// Starts with an empty list so the adapter has data to show before the background load in
		// getFilesList posts the real list to FilesHandler.
		mFiles = new ArrayList<T2FileHolder>();
		getFilesList();
		mFilesAdapter = new FilesAdapter(getActivity());
		mFilesAdapter.setFiles(mFiles);
		mFilesListView.setAdapter(mFilesAdapter);
		mFilesListView.setOnItemClickListener(this);
		mFilesListView.setOnItemLongClickListener(this);
		// Removing before adding keeps the watcher registered once, even if populateSearch or an
		// earlier run already added it.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);

	}

	String[] mPartnerNames;
	boolean[] mSharedPartnersValues;

	/**
	 * Builds parallel arrays of names and share flags, sized to the active partner count.
	 * mPartners is later replaced by DBFetch when the partner view is fetched.
	 */
	void getPartnersList() {
		mPartners = UserPartnerAndInvitation.getActivePartners(getActivity());
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i++] = partner.getName();
		}
	}

	/**
	 * Debounce timer shared by the three start*AsyncTask methods. Cancelling it drops a pending
	 * fetch of any grouping kind, so each keystroke restarts the wait.
	 */
	Timer mTimer;

	/**
	 * Loads files on a one-shot Timer thread and sends them to FilesHandler. A folder, partner or
	 * tag filter applies only in its mode and only when that name or id is set; otherwise the
	 * search alone filters. For example, mode 4 with mTagId "7" and search "x" calls
	 * getFileListForTags("7", "x"), while mode 4 with no tag falls back to getFileList("x").
	 */
	void getFilesList() {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				mDelay = 0;
				// This unfiltered query is the result whenever mSearchString is null, because the
				// branch below is then skipped.
				ArrayList<T2FileHolder> files = T2FileHolder.getFileList(mSearchString);
				if (mSearchString != null) {
					if (mFileType == 3 && mFolderName != null) {
						files = T2FileHolder.getFileListForFolder(mFolderName, mFolderId, mSearchString);
					} else if (mFileType == 3 && mFolderName == null) {
						files = T2FileHolder.getFileList(mSearchString);
					} else if (mFileType == 5 && mPartnerId != null) {
						files = T2FileHolder.getFileListForPartner(mPartnerId, mSearchString);
					} else if (mFileType == 5 && mPartnerId == null) {
						files = T2FileHolder.getFileList(mSearchString);
					} else if (mFileType == 4 && mTagId != null) {
						files = T2FileHolder.getFileListForTags(mTagId, mSearchString);
					} else if (mFileType == 4 && mTagId == null) {
						files = T2FileHolder.getFileList(mSearchString);
					} else {
						files = T2FileHolder.getFileList(mSearchString);
					}
				}
				// The timer thread cannot touch views, so the list is handed to FilesHandler,
				// which runs on the thread that created the fragment.
				FilesHandler.obtainMessage(0, files).sendToTarget();
				// Each call makes its own Timer, so cancelling it lets its thread end after this
				// single run.
				timer.cancel();

			}
		};
		timer.schedule(timerTask, mDelay);
	}

	/**
	 * Installs the loaded list and sets the header. In flat mode it puts FilesAdapter back when a
	 * grouping adapter is still attached, for example after switching from Folder to All. In
	 * grouped modes it leaves the attached adapter alone, so a level-0 grouping list is not
	 * replaced by files.
	 */
	Handler FilesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mFiles = (ArrayList<T2FileHolder>) msg.obj;
			mFilesAdapter.setFiles(mFiles);

			mFilesAdapter.notifyDataSetChanged();
			ListAdapter adapter = mFilesListView.getAdapter();
			Class<?> cls = adapter.getClass();
			if (mFileType != 3 && mFileType != 5 && mFileType != 4 && !cls.getSimpleName().equals("FilesAdapter")) {
				mFilesListView.setAdapter(mFilesAdapter);
			}
			String title;
			// A null or non-empty search shows "SEARCH RESULTS". An empty search shows the folder,
			// tag or partner name inside one, otherwise "FILES".
			if (mSearchString == null || mSearchString.length() > 0) {
				title = "SEARCH RESULTS";
				mHeaderTitle.setVisibility(View.VISIBLE);
				mSeperatorImage.setVisibility(View.VISIBLE);
			} else {
				// The header stays visible with the group's name only at level 1 of a grouped
				// mode; in flat mode or at level 0 it is hidden.
				if ((mFileType != 3 && mFileType != 5 && mFileType != 4) || mLevel != 1) {
					mHeaderTitle.setVisibility(View.GONE);
					mSeperatorImage.setVisibility(View.GONE);
				}
				if (mFileType == 3 && mFolderName != null) {
					title = mFolderName;
				} else if (mFileType == 4 && mLevel == 1 && mTagHolder != null) {
					title = mTagHolder.getmTagName();
				} else if (mFileType == 5 && mLevel == 1 && mPartner != null) {
					title = mPartner.getName();
				} else {
					title = "FILES";
				}
			}
			mHeaderTitle.setText(title);
		}
	};

	/**
	 * Opens the search bar with mSearchString and sets mIsSearching, so back press closes search
	 * before leaving a group level. When the watcher is already attached, setText fires it and
	 * reloads with that text. toggleSoftInput shows the keyboard if it is hidden.
	 */
	private void populateSearch() {
		mIsSearching = true;
		mSearchView.setVisibility(View.VISIBLE);
		mSearchField.setText(mSearchString);
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.album_options, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
		checkUserStorage();
		if (mFileType != 5 && mFileType != 3 && mFileType != 4) {
			refreshList();
		} else if (mLevel == 1) {
			if (mFileType == 3) {
				populateFolderData();
			} else if (mFileType == 4) {
				populateTagData();
			} else if (mFileType == 5) {
				populatePartnerData();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for the two handled items and otherwise whatever super returns.
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.select_from_gallery:
			launchGallery();
			break;
		case R.id.click_new:
			launchCamera();
			break;
		default:
			retValue = super.onContextItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Stores the URI in a field so that onActivityResult can find the file the camera wrote to.
	 */
	private void launchCamera() {
		mCapturedImageURI = getTempUri();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
		startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
	}

	/**
	 * Returns null when external storage is not mounted. A failed createNewFile is ignored and the
	 * File is still returned.
	 */
	private File getTempFile() {
		File imageFile = null;
		if (isSDCARDMounted()) {
			// The random number is prefixed to the previous name, so names grow with each capture.
			// For example "temporary_attachment.jpg" becomes "417temporary_attachment.jpg", then
			// "52417temporary_attachment.jpg". The previous one is deleted first, and onDestroy
			// deletes the latest one.
			new File(Environment.getExternalStorageDirectory(), mRandomFileName).delete();
			mRandomFileName = new Random().nextInt(1000) + mRandomFileName;
			imageFile = new File(Environment.getExternalStorageDirectory(), mRandomFileName);
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
			}
		}
		return imageFile;
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Uses the same mounted-state test as isCheckSDCard.
	 */
	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Asks for any image through a chooser with a blank title. The picked URI comes back under
	 * GALLERY_REQUEST_CODE.
	 */
	private void launchGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, " "), GALLERY_REQUEST_CODE);
	}

	/**
	 * Current temporary photo name, relative to the external storage directory; getTempFile
	 * lengthens it on each capture.
	 */
	String mRandomFileName = "temporary_attachment.jpg";

	@Override
	public void onDestroy() {
		// Deletes only the latest temporary photo, because getTempFile has already removed the
		// earlier ones.
		File pictureToBeDeleted = new File(Environment.getExternalStorageDirectory(), mRandomFileName);
		if (pictureToBeDeleted.exists()) {
			pictureToBeDeleted.delete();
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mIsEditing) {
			inflater.inflate(R.menu.files_selected_action_items, menu);
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
		} else {
			inflater.inflate(R.menu.files_action_items, menu);
		}

		enableOptionsMenu(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.camera:
			// The camera is allowed when the server reports free space, or when offline where the
			// quota cannot be checked. Otherwise a message tells the user there is no space.
			if (UserData.availableUserSpace > 0.00
					|| !T2Utils.isNetworkAvailable(getActivity().getApplicationContext())) {

				if (isCheckSDCard()) {
					launchCamera();
				} else {
					T2Utils.toast(getActivity().getBaseContext(), "Please Insert SDCard");
				}
			} else {
				T2Utils.toast(getActivity(), T2Utils.getMessage("A829"));
			}
			break;
		case R.id.gallery:
			if (isCheckSDCard()) {
				launchGallery();
			} else {
				T2Utils.toast(getActivity().getBaseContext(), "Please Insert SDCard");
			}

			break;
		case R.id.files_menu_search:
			populateSearch();
			break;
		case R.id.files_menu_refresh:
			downloadFiles();
			break;
		case R.id.files_menu_share:
			showShareDialog();
			break;
		case R.id.files_menu_mail:
			showEmailDialog();
			break;
		case R.id.files_menu_delete:
			deleteFiles();
			break;
		default:
			break;
		}

		// Always returns super's value, even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	private boolean isCheckSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private static final int REQUEST_CODE_FOR_FILE_EDIT = 55555;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled. Results from the file editor fall to default, and
		// the list is reloaded by onResume instead.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				if (mCapturedImageURI != null) {
					launchFilesEdtiActivity(mCapturedImageURI.getPath());

				}

				break;

			case GALLERY_REQUEST_CODE:
				// The path stays empty when no data or URI came back, and getGalleryImagePath may
				// return null. In both cases launchFilesEdtiActivity returns without opening the
				// editor.
				String path = "";
				if (null != data) {

					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						path = getGalleryImagePath(selectedImage);
					}
				}
				launchFilesEdtiActivity(path);
				break;

			case 11:
				// Result 11 carries a folder chosen elsewhere as name and id extras; the list then
				// reloads through getFilesList.
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				refreshList();
				break;

			default:
				break;
			}
		}

	}

	private void launchFilesEdtiActivity(String path) {
		// A null or empty path opens nothing, so failed camera or gallery results end silently.
		if (path == null || path.length() == 0) {
			return;
		}

		Intent i = new Intent(getActivity(), FilesEditActivity.class);
		i.putExtra("FILE_TYPE", "NEW_FILE"); // For Start File Edit Activity.
		i.putExtra("FILE_PATH", path);
		startActivityForResult(i, REQUEST_CODE_FOR_FILE_EDIT);

	}

	/**
	 * get the path from the selected image from the gallery
	 * 
	 */
	private String getGalleryImagePath(Uri selectedImage) {
		// Reads the MediaStore DATA column of the first row. The result is null when the resolver
		// returns no cursor.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (null != cursor) {
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			String filePath = cursor.getString(columnIndex);
			cursor.close();
			return filePath;
		}

		return null;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt only while the navigation drawer is closed. Clearing first prevents
		// items from the previous build from stacking.
		if (!((HomeActivity) getActivity()).mDrawerLayout.isDrawerOpen(((HomeActivity) getActivity()).mDrawerChildLayout)) {
			menu.clear();
			if (mIsEditing) {
				getActivity().getMenuInflater().inflate(R.menu.files_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			} else {
				// In browse mode this installs the custom action-bar spinner and selects
				// mFileType. That works because spinner positions match the mode codes.
				ActionBar mActionBar = getActivity().getActionBar();
				mActionBar.setCustomView(R.layout.actionbar_view);
				mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
				spinner = (CustomSpiner) mActionBar.getCustomView().findViewById(R.id.spinner);
				FilesOptions customAdapter = new FilesOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
				spinner.setSelection(mFileType);
				getActivity().getMenuInflater().inflate(R.menu.files_action_items, menu);
			}
		}
	}

	/**
	 * Each choice goes back to level 0, disables back navigation and hides the header. All reloads
	 * the flat list, while Folder, Tag and Partner start a grouping fetch at once with a progress
	 * dialog. The header positions 0 and 2 have no case.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> list, View view, int position, long id) {
			mLevel = 0;
			mIsBackEnabled = false;
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			switch (position) {
			case 1:
				mFileType = 1;
				refreshList();
				break;
			case 3:
				mFileType = 3;
				startFolderAsyncTask(0, true);
				break;
			case 4:
				mFileType = 4;
				startTagAsyncTask(0, true);
				break;
			case 5:
				mFileType = 5;
				startPartnerAsyncTask(0, true);
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_cancel:
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			if (mFileType == 3 || mFileType == 5 || mFileType == 4) {
				if(mLevel == 0){
					if (mFileType == 3) {
						startFolderAsyncTask(0, true);
					} else if (mFileType == 5) {
						startPartnerAsyncTask(0, true);
					} else if (mFileType == 4) {
						startTagAsyncTask(0, true);
					}
				} else {
					refreshList();
				}
			} else {
				refreshList();
			}
			mIsSearching = false;
			break;
		}

	}

	TextWatcher searchFieldWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Trims the text into mSearchString. At level 0 of a grouped mode it schedules a fetch
		// after 300 ms with no dialog, and each keystroke cancels the previous timer, so only the
		// last change within 300 ms runs. Elsewhere the file list reloads immediately.
		public void afterTextChanged(Editable s) {
			String searchString = mSearchField.getText().toString();
			mSearchString = searchString.trim();
			if (mFileType == 3 || mFileType == 5 || mFileType == 4) {
				if(mLevel == 0){
					if (mFileType == 3) {
						startFolderAsyncTask(300, false);
					} else if (mFileType == 5) {
						startPartnerAsyncTask(300, false);
					} else if (mFileType == 4) {
						startTagAsyncTask(300, false);
					}
				} else {
					refreshList();
				}
			} else {
				refreshList();
			}
		}
	};

	/**
	 * The single entry point for reloading files; it defers entirely to getFilesList.
	 */
	void refreshList() {
		getFilesList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> a, View view, int position, long id) {
		// In folder, tag or partner mode, edit mode is entered only inside a chosen one, never on
		// the grouping list. Entering it fresh clears any earlier selection. Returning false on
		// the grouping list leaves the long click unconsumed.
		if (mFileType == 5 || mFileType == 3 || mFileType == 4) {
			if (mLevel != 0) {
				if (!mIsEditing) {
					mFilesAdapter.clearList();
				}
				setEditMode(true);
				return true;
			}
		} else {
			if (!mIsEditing) {
				mFilesAdapter.clearList();
			}
			setEditMode(true);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
		if (mFileType == 3 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			T2FolderHolder folder = mFolders.get(position);
			mFolderName = folder.getmFolderName();
			mFolderId = folder.getmFolderId();
			populateFolderData();
		} else if (mFileType == 5 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			mPartner = mPartners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();
		} else if (mFileType == 4 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			mTagHolder = mTags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();
		} else {
			Intent largeFileViewIntent = new Intent(getActivity(), FilesEditActivity.class);
			largeFileViewIntent.putExtra("FILE_TYPE", "EDIT_FILE"); // For Start File Edit Activity.
			largeFileViewIntent.putExtra("file_id", mFiles.get(position).getFileId());
			startActivityForResult(largeFileViewIntent, REQUEST_CODE_FOR_FILE_EDIT);
		}
	}

	/**
	 * The tag opened at level 1; its name becomes the header title.
	 */
	T2TagHolder mTagHolder = null;

	/**
	 * Unlike getFilesList, this reads on the UI thread and sets the header directly. It relies on
	 * mTagHolder having been set by onItemClick.
	 */
	void populateTagData() {
		mFiles = T2FileHolder.getFileListForTags(mTagId, mSearchString);
		mFilesAdapter.setFiles(mFiles);
		mFilesListView.setAdapter(mFilesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mTagHolder.getmTagName());
	}

	/**
	 * Same as populateTagData but for the chosen folder; a null mFolderId selects the default
	 * folder.
	 */
	void populateFolderData() {
		mFiles = T2FileHolder.getFileListForFolder(mFolderName, mFolderId, mSearchString);
		mFilesAdapter.setFiles(mFiles);
		mFilesListView.setAdapter(mFilesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mFolderName);
	}

	/**
	 * Same as populateTagData but for the chosen partner; it relies on mPartner set in
	 * onItemClick.
	 */
	void populatePartnerData() {

		mFiles = T2FileHolder.getFileListForPartner(mPartnerId, mSearchString);
		mFilesAdapter.setFiles(mFiles);
		mFilesListView.setAdapter(mFilesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mPartner.getName());
	}

	void setEditMode(boolean mode) {
		// Copies the flag to the adapter and redraws the rows. On API 11 and above it rebuilds the
		// menu, so onPrepareOptionsMenu picks the selection menu, and titles the action bar,
		// starting at "0 selected". Below API 11 only the list changes.
		mIsEditing = mode;
		mFilesAdapter.mIsEditing = mode;
		mFilesAdapter.notifyDataSetChanged();
		if (T2Utils.deviceApiLevel() >= 11) {
			getActivity().invalidateOptionsMenu();
			if (mode) {
				enableOptionsMenu(0);
				getActivity().getActionBar().setTitle("0 selected");
			} else {
				getActivity().getActionBar().setTitle(R.string.file_title);
			}
		}
	}

	/**
	 * Takes the current selection count and updates the enabled items and the title. The menu is
	 * rebuilt only when the count crosses between zero and non-zero, tracked in
	 * mEnableAllMenuOptions. For example, going from 0 to 1 rebuilds, 1 to 2 does not, and 2 to 0
	 * rebuilds again.
	 */
	public void didSelectFilesFromAdapter(int count) {
		if (T2Utils.deviceApiLevel() >= 11) {
			enableOptionsMenu(count);
			getActivity().getActionBar().setTitle("" + count + " selected");
		}
		if (count > 0 && !mEnableAllMenuOptions) {
			mEnableAllMenuOptions = true;
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
			}
		} else if (count == 0 && mEnableAllMenuOptions) {
			mEnableAllMenuOptions = false;
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Marks the refresh as user-started so that the next refreshUI for a module other than upload
	 * reloads the list.
	 */
	private synchronized void downloadFiles() {
		isRefreshing = true;
		SyncManager.getInstance(getActivity()).refresh("file_download");
	}

	private void deleteFiles() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(T2Utils.getMessage("A503"));

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// A return of -1 means the files were not marked. Then only the selection is
				// cleared and edit mode stays on.
				long id1 = T2FileHolder.markFileAsDeleted(mFilesAdapter.mSelectedFiles);
				if (-1 != id1) {
					// Must run before clearList below, because it reads the same mSelectedFiles
					// list.
					deleteAttachments();
					SyncManager.getInstance(getActivity()).refresh("file_upload");
					T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A504"));
					refreshList();
					setEditMode(false);
				}

				mFilesAdapter.clearList();
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void showShareDialog() {
		// The dialog receives mSharedIDList itself. onShare refills that same list object in place
		// before sharing, and cancelling leaves edit mode on.
		ShareDialog sDialog = new ShareDialog(getActivity(), mSharedIDList, new OnShareDialogClickListner() {

			@Override
			public void onShare(ArrayList<String> listOfSharedID) {
				// Removing the list from itself empties it while keeping the object the dialog
				// holds.
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(listOfSharedID);
				shareToSelectedMember();
				setEditMode(false);
			}

			@Override
			public void onCancel(ArrayList<String> mSharedIDList) {

			}
		}); // create an OnShareDialogClickListner
		sDialog.show();

	}

	private void shareToSelectedMember() {

		// The selected file holders are changed in place, and only they are written back.
		if (mFilesAdapter.mSelectedFiles.size() > 0) {
			ArrayList<T2FileHolder> selectedFiles = mFilesAdapter.mSelectedFiles;
			ArrayList<T2FileHolder> filesToUpdate = new ArrayList<T2FileHolder>();
			for (T2FileHolder lFileData : selectedFiles) {
				lFileData.getFileSharedIds();
				int count = 0;
				// Adds only ids not already among the file's shared ids. Only files that
				// gained at least one id are saved and queued for upload.
				for (String memID : mSharedIDList) {
					if (!T2Utils.containsId(lFileData.getFileSharedIds(), memID)) {
						lFileData.getFileSharedIds().put(memID);
						count++;
					}
				}
				if (count > 0) {
					filesToUpdate.add(lFileData);
				}
			}
			if (filesToUpdate.size() > 0) {
				T2FileHolder.insertFile(filesToUpdate, false);
				SyncManager.getInstance(getActivity().getApplicationContext()).refresh("file_upload");
			}
		}
	}

	private void showEmailDialog() {
		LayoutInflater li = getActivity().getLayoutInflater();
		// Reuses the partner-invite layout for its email field. The whole text is checked here,
		// then sendCategoriesTo splits it on commas and checks each part. The progress dialog
		// opens after the request starts and is closed by emailHandler.
		View promptsView = li.inflate(R.layout.manage_partner_add, (ViewGroup) rootView.findViewById(R.id.root));
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setTitle(T2Utils.getMessage("A501"));
		alertDialogBuilder.setView(promptsView);
		final EditText mail = (EditText) promptsView.findViewById(R.id.emailEditText);
		alertDialogBuilder.setPositiveButton(R.string.yes_send, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (T2Utils.isMailValid(mail.getText().toString())) {
					sendCategoriesTo(mail.getText().toString());
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.show();
				} else {
					T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A117"));
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void sendCategoriesTo(String email) {
		ArrayList<String> emailIds = new ArrayList<String>();
		String[] mailIds = email.split(",");
		for (String string : mailIds) {
			if (T2Utils.isMailValid(string)) {
				emailIds.add(string);
			}
		}
		if (emailIds.size() > 0) {
			String url = WebAPIs.getMailCategoryURL();

			JSONObject mailobj = null;
			ArrayList<Object> filesList = new ArrayList<Object>(mFilesAdapter.mSelectedFiles);
			try {
				mailobj = WebAPIs.getEmailData(emailIds, filesList, 4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkHandler mailHandler = new NetworkHandler(getActivity(), url, mailobj, emailHandler);
			mailHandler.start();
		}
	}

	/**
	 * Closes the progress dialog and leaves edit mode only if the dialog is still showing. A what
	 * of 0 shows message A502; other codes show no message.
	 */
	private Handler emailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					setEditMode(false);
				}

			}
			switch (msg.what) {
			case 0:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A502"));
				break;
			}
		}
	};

	@Override
	public void refreshUI(String moduleName) {
		if (!(moduleName.equals("file_upload"))) {
			if (isRefreshing) {
				isRefreshing = false;
				refreshList();
			}
		}
	}

	private void enableOptionsMenu(int count) {
		// All three actions are enabled or disabled together; any non-zero count enables them.
		if (menuShare != null && menuMail != null && menuDelete != null) {
			if (count == 0) {
				menuShare.setEnabled(false);
				menuMail.setEnabled(false);
				menuDelete.setEnabled(false);
			} else {
				menuShare.setEnabled(true);
				menuMail.setEnabled(true);
				menuDelete.setEnabled(true);
			}
		}
	}

	void checkUserStorage() {
		// Runs the network request on a plain thread. The parser reports back through
		// UserStorageHandler, and any exception is only printed.
		new Thread() {
			public void run() {
				String urlString = WebAPIs.getUserAvailableStorage(getActivity());
				try {
					mStorageSpacehandler = new AvailableStorageSpaceHandler(T2Utils.getJSONResponseString(urlString),
							UserStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Returns early when the fragment is detached, since the toasts need an activity. Each of the
	 * four listed what codes shows its own message; other codes are silent.
	 */
	public Handler UserStorageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 417:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A820"));
				break;
			case 503:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A819"));
				break;
			case 401:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A821"));
				break;
			case 500:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A822"));
				break;
			}
		}

	};

	@Override
	public void onCustomBackPressed() {
		if (mIsEditing) {
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mFilesAdapter.mIsEditing = false;
			mFilesAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(R.string.file_title);
			}
		} else if (mIsSearching) {
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			refreshList();
		} else if (mFileType == 3 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.VISIBLE);
			mLevel--;
			mIsBackEnabled = false;
			startFolderAsyncTask(0, true);
		} else if (mFileType == 4 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.VISIBLE);
			mLevel--;
			mIsBackEnabled = false;
			startTagAsyncTask(0, true);
		} else if (mFileType == 5 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startPartnerAsyncTask(0, true);
		}
	}

	private void deleteAttachments() {
		// Only files with a stored attachment name are touched: the local file is deleted first,
		// then its database record.
		ArrayList<T2FileHolder> files = mFilesAdapter.mSelectedFiles;
		for (int i = 0; i < files.size(); i++) {
			T2FileHolder fileHolder = files.get(i);
			String fileName = T2AttachmentHolder.getFileName(fileHolder.getFileId());
			if (fileName != null) {
				T2Utils.deleteAttachmentFile(fileHolder.getFileId(), getActivity());
				T2AttachmentHolder.deleteAttachment(fileHolder.getFileId(), false);
			}
		}
	}

	/**
	 * Adapter for the mode spinner. Positions 0 and 2 are section labels, drawn dark gray and
	 * disabled so they cannot be chosen.
	 */
	class FilesOptions extends BaseAdapter {

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			getItemViewType(position);
			return position == 0 || position == 2 ? false : true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.spinner_list_item, null);
			}
			TextView txt = (TextView) view.findViewById(R.id.clickable);
			txt.setText(options.get(position));
			if (position == 0 || position == 2) {
				txt.setTextColor(Color.DKGRAY);
			} else {
				txt.setTextColor(Color.WHITE);
			}
			return view;
		}
	}

	void showFolder(String search) {

		ArrayList<T2FolderHolder> all = new ArrayList<T2FolderHolder>();
		T2FolderHolder folderHolder = new T2FolderHolder();
		folderHolder.setmFolderId(null);
		folderHolder.setmFolderName("Default Folder");
		all.add(folderHolder);
		all.addAll(T2FolderHolder.getFolderList());
		ArrayList<T2FolderHolder> folders = new ArrayList<T2FolderHolder>();
		if (search != null) {
			for (int i = 0; i < all.size(); i++) {
				all.get(i).setmCount(
						T2FileHolder.getFileCountForFolder(all.get(i).getmFolderName(),
								all.get(i).getmFolderId(), mSearchString));
				folders.add(all.get(i));
			}

		}
		mFetchedFolders = folders;
	}

	/**
	 * Shows folders or tags depending on isFolder. It reads mFolders or mTags on every call, so
	 * those lists must change only on the UI thread with a fresh adapter set, as onPostExecute
	 * does.
	 */
	class FolderAdapter extends BaseAdapter {
		boolean isFolder = true;

		public FolderAdapter(boolean isFolder) {
			this.isFolder = isFolder;
		}

		@Override
		public int getCount() {
			return isFolder ? mFolders.size() : mTags.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			}
			TextView folderName = (TextView) v.findViewById(R.id.folder_name);
			ImageView img = (ImageView) v.findViewById(R.id.nav_accept);
			// The row layout is shared with partner rows, so the accept icon is hidden and the
			// count shown explicitly. Tag rows swap in the filter icon.
			img.setVisibility(View.INVISIBLE);
			TextView folderCount = (TextView) v.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			if (isFolder) {
				folderName.setText(mFolders.get(position).getmFolderName());
				folderCount.setText("(" + mFolders.get(position).getmCount() + ")");
			} else {
				folderName.setText(mTags.get(position).getmTagName());
				folderCount.setText("(" + mTags.get(position).getmCount() + ")");
				ImageView imageView = (ImageView) v.findViewById(R.id.folder_listrow_image);
				imageView.setImageResource(R.drawable.common_filter_button);
			}
			return v;
		}
	}

	void showTags(String search) {
		// Like showFolder but with no default entry; a null search yields an empty list.
		ArrayList<T2TagHolder> all = new ArrayList<T2TagHolder>();
		all.addAll(T2TagHolder.getTagList());
		ArrayList<T2TagHolder> tags = new ArrayList<T2TagHolder>();
		if (search != null) {
			for (int i = 0; i < all.size(); i++) {
				all.get(i).setmCount(T2FileHolder.getFileCountForTag(all.get(i).getmTagId(), mSearchString));
				tags.add(all.get(i));
			}
		}
		mFetchedTags = tags;
	}

	/**
	 * Reloads partners, then keeps them only when search is non-null. onPostExecute installs them.
	 */
	void showPartners(String search) {
		// Runs on DBFetch's background thread and calls getActivity, so it needs the fragment to
		// be attached.
		ArrayList<UserPartnerAndInvitation> active = UserPartnerAndInvitation.getActivePartners(getActivity());
		ArrayList<UserPartnerAndInvitation> partners = new ArrayList<UserPartnerAndInvitation>();
		if (search != null) {
			for (int i = 0; i < active.size(); i++) {
				active.get(i).setCount(T2FileHolder.getFileCountForPartner(active.get(i).getId(), mSearchString));
				partners.add(active.get(i));
			}
		}
		mFetchedPartners = partners;
	}

	/**
	 * Draws partner rows from mPartners, loading each profile picture by URL through an
	 * ImageLoader. A new adapter, and so a new loader, is made on each partner fetch.
	 */
	class PartnerAdapter extends BaseAdapter {
		ImageLoader imageLoader = null;

		public PartnerAdapter() {
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount() {

			return mPartners.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (convertView == null) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			}
			TextView folderName = (TextView) v.findViewById(R.id.folder_name);
			ImageView partnerImage = (ImageView) v.findViewById(R.id.partner_pic);
			partnerImage.setVisibility(View.VISIBLE);
			ImageView folderImage = (ImageView) v.findViewById(R.id.folder_listrow_image);
			folderImage.setVisibility(View.GONE);
			folderName.setText(mPartners.get(position).getName());
			String picFileName = mPartners.get(position).getPic();
			String picURL = WebAPIs.getProfilePictureURL(picFileName);
			imageLoader.DisplayImage(picURL, partnerImage, false);
			TextView folderCount = (TextView) v.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			folderCount.setText("(" + mPartners.get(position).getCount() + ")");
			return v;
		}
	}

	/**
	 * Waits delay milliseconds and then posts to partnerHandler, so that the AsyncTask starts on
	 * the UI thread. The progress flag travels as message what, 0 for shown and 1 for hidden.
	 */
	void startPartnerAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				partnerHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);

	}

	Handler partnerHandler = new Handler() {
		// Cancels the previous fetch, then runs a partner fetch, option 2, with the current
		// search.
		public void handleMessage(android.os.Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 2);
			mDBFetch.execute(mSearchString);
		};
	};

	/**
	 * Folder version of startPartnerAsyncTask; it shares mTimer, so it also cancels a pending tag
	 * or partner fetch.
	 */
	void startFolderAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				folderHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);

	}

	Handler folderHandler = new Handler() {
		// Cancels the previous fetch, then runs a folder fetch, option 0.
		public void handleMessage(android.os.Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 0);
			mDBFetch.execute(mSearchString);
		};
	};

	/**
	 * Tag version of startPartnerAsyncTask, sharing the same timer.
	 */
	void startTagAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				tagHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);

	}

	Handler tagHandler = new Handler() {
		// Cancels the previous fetch, then runs a tag fetch, option 1.
		public void handleMessage(android.os.Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 1);
			mDBFetch.execute(mSearchString);
		};
	};

	/**
	 * fetchOption 2 loads partners, 0 folders and 1 tags. The matching show* method runs in the
	 * background and writes a mFetched* field, then onPostExecute copies it to the displayed list
	 * and sets a fresh adapter. The execute argument is not read; the show* methods use
	 * mSearchString directly. The Long result is always null.
	 */
	private class DBFetch extends AsyncTask<String, Integer, Long> {
		ProgressDialog mProgressDialog;
		boolean isProgressShown = false;
		int fetchOption = 0;

		public DBFetch(Context context, boolean isProgressShown, int fetchOption) {
			// The dialog is built even when it will not be shown, so onPostExecute and onCancelled
			// only test isShowing.
			mProgressDialog = new ProgressDialog(context);
			this.isProgressShown = isProgressShown;
			this.fetchOption = fetchOption;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isProgressShown) {
				mProgressDialog.show();
			}
		}

		@Override
		protected Long doInBackground(String... params) {
			if (fetchOption == 2) {
				showPartners(mSearchString);
			} else if (fetchOption == 0) {
				showFolder(mSearchString);
			} else if (fetchOption == 1) {
				showTags(mSearchString);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			if (fetchOption == 2) {
				mPartners = mFetchedPartners;
				mPartnersAdapter = new PartnerAdapter();
				mFilesListView.setAdapter(mPartnersAdapter);
			} else if (fetchOption == 0) {
				mFolders = mFetchedFolders;
				mFolderAdapter = new FolderAdapter(true);
				mFilesListView.setAdapter(mFolderAdapter);
			} else if (fetchOption == 1) {
				mTags = mFetchedTags;
				mFolderAdapter = new FolderAdapter(false);
				mFilesListView.setAdapter(mFolderAdapter);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		}
	}

}
