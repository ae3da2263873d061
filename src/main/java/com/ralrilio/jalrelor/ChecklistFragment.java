/*
 * Shows the user's checklists in one list view, filtered through an action bar spinner into active
 * or completed lists, or grouped by folder, tag or partner, and offers search, creation, sharing,
 * mailing, deleting and moving selected lists into tasks. Flat views load on a one-shot Timer
 * thread that queries T2ListHolder and posts the result to CheckListHandler, which swaps the data
 * into ChecklistAdapter on the main thread. Grouped views have two levels tracked by mLevel. At
 * level 0 a debounced Timer posts to one of three handlers, which start a DBFetch AsyncTask that
 * counts lists per group and installs a FolderAdapter or PartnerAdapter. Tapping a group moves to
 * level 1 and loads its lists synchronously. mListType, mListSubType, mSearchString and the chosen
 * folder, tag or partner id are shared by all these paths, and a long press enters an edit mode
 * that swaps the options menu for selection actions.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2FolderHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2ListItem;
import DataHolder.T2TagHolder;
import DataHolder.T2TaskHolder;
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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.listadapter.ChecklistAdapter;
import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, row tap and long press listener, so the header, the search cancel
 * button and the list view all route their events back to onClick, onItemClick and onItemLongClick
 * below.
 */
@SuppressLint("NewApi")
public class ChecklistFragment extends BaseFragment implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final int NEW_CHECKLIST_TITLE = 0;

	TextView mTitle = null;
	ListView mChecklistsListView = null;

	/**
	 * The lists now backing ChecklistAdapter; onItemClick indexes it by row position, so it must
	 * be the same list the adapter was last given.
	 */
	ArrayList<T2ListHolder> mChecklists = null;
	T2DBAdapter mDBAdapter = null;

	ChecklistAdapter mChecklistsAdapter = null;

	RelativeLayout mSearchView = null;
	/**
	 * Trimmed search text, where "" means no filter. It is read from the timer thread in
	 * getCheckLists and from DBFetch's background thread. The argument bundle can leave it null,
	 * and then getCheckLists posts null and the handler keeps the previous lists.
	 */
	String mSearchString = "";

	TextView mHeaderTitle = null;
	TextView mHeaderSubTitle = null;
	ImageView mSeperatorImage = null;
	ImageView mNavigationImage = null;
	EditText mSearchField = null;
	ProgressDialog mProgressDialog = null;

	/**
	 * Mirrors the spinner position in options: 1 active, 2 completed, 4 folder, 5 tag, 6 partner;
	 * 0 and 3 are header rows and are never stored. onPrepareOptionsMenu reselects this index, so
	 * the values must stay in step with the order of options.
	 */
	int mListType = 1;

	ArrayList<UserPartnerAndInvitation> mPartners = null;

	View dialoglayout;

	Dialog alertDialog;
	AlertDialog.Builder builder;

	String[] mPartnerNames;
	boolean[] mSharedPartnersValues;
	/**
	 * Ids chosen in the share dialog; the same object is handed to ShareDialog as its starting
	 * selection and refilled in onShare before shareToSelectedMember reads it.
	 */
	ArrayList<String> mSharedIDList = null;
	private Button checklistAdd;
	private Button checklistCancel;

	/**
	 * The list being created; made fresh when the new-item menu is chosen and filled by saveList.
	 */
	private T2ListHolder mChecklistData;
	/**
	 * The single debounce timer for the folder, tag and partner fetches; each start method cancels
	 * it first, so a pending earlier request is dropped.
	 */
	Timer mTimer;

	AvailableStorageSpaceHandler mStorageSpacehandler = null;

	String mFolderName = null;
	String mFolderId = null;
	String mPartnerId = null;
	View rootView = null;
	
	ArrayList<String> options = new ArrayList<String>();
	CustomSpiner spinner = null;
	/**
	 * At level 1, picks active (1) or completed (2) lists within the chosen folder, tag or
	 * partner; set in AlertDialogView and reset to 1 on every spinner pick.
	 */
	int mListSubType = 1;
	RelativeLayout mHeaderLayout = null;

	/**
	 * The running or last grouped fetch; it is never null after onActivityCreated, so the handlers
	 * can always call isCancelled on it.
	 */
	DBFetch mDBFetch = null;

	ArrayList<T2FolderHolder> mFolders = null;

	FolderAdapter mFolderAdapter = null;
	PartnerAdapter mPartnersAdapter = null;

	int mLevel = 0; // 0 shows all folders, partners or tags, 1 shows the lists of a single one
	UserPartnerAndInvitation mPartner = null;
	T2TagHolder mTagHolder = null;
	String mTagId = null;

	ArrayList<T2TagHolder> mTags = null;
	/**
	 * Delay in ms before a list load in getCheckLists; onCreateView sets 750 for the first load
	 * and the timer task resets it to 0, so later refreshes run at once.
	 */
	int mDelay = 0;

	/**
	 * Runs on the thread that created the fragment. It stores the lists a timer thread has loaded
	 * in mChecklists and pushes them to the adapter.
	 */
	Handler CheckListHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A null obj arrives when mSearchString was null in getCheckLists; the previous
			// mChecklists then stay on screen.
			if (msg.obj != null)
				mChecklists = (ArrayList<T2ListHolder>) msg.obj;
			mChecklistsAdapter.setChecklists(mChecklists);
			mChecklistsAdapter.notifyDataSetChanged();

			/* Restore the checklist adapter unless a folder, tag or partner view is shown */

			ListAdapter adapter = mChecklistsListView.getAdapter();
			Class<?> cls = adapter.getClass();

			// Types 4, 5 and 6 keep whatever adapter is set; at level 1 the populate methods put
			// the ChecklistAdapter back themselves, and at level 0 the group rows must stay.
			if (mListType == 4 || mListType == 6 || mListType == 5
					|| cls.getSimpleName().equals("ChecklistAdapter")) {
			} else {
				mChecklistsListView.setAdapter(mChecklistsAdapter);
			}
			String title;
			// A null search string also counts as a search. Example: "milk" gives SEARCH RESULTS,
			// while "" with mListType 2 gives COMPLETED LISTS.
			if (mSearchString == null
					|| mSearchString != null && mSearchString.trim().length() > 0)
				title = "SEARCH RESULTS";

			else {
				if (mListType == 1)
					title = "ACTIVE LISTS";
				else if (mListType == 2)
					title = "COMPLETED LISTS";
				else if (mListType == 4) {
					// Folder view with no folder chosen falls back to the active title.
					if (mFolderName != null)
						title = "FILTER BY " + mFolderName;
					else
						title = "ACTIVE LISTS";
				} else {
					// Tag and partner views land here; their level-1 headers are set in
					// populateTagData and populatePartnerData.
					title = "ACTIVE LISTS";
				}

			}
			mHeaderTitle.setText(title);
		}
	};

	/**
	 * At level 0 of a grouped view, each edit reschedules the group count fetch 300 ms out with no
	 * progress dialog, so a burst of keystrokes leads to one fetch. Otherwise the lists reload at
	 * once.
	 */
	TextWatcher searchFieldWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String searchString = mSearchField.getText().toString();
			// Trimming makes a field of only spaces count as no search, so the header title
			// returns to the list type.
			mSearchString = searchString.trim();
			if ((mListType == 4 || mListType == 6 || mListType == 5)
					&& mLevel == 0) {
				if (mListType == 4)
					startFolderAsyncTask(300, false);
				else if (mListType == 6)
					startPartnerAsyncTask(300, false);
				else if (mListType == 5)
					startTagAsyncTask(300, false);

			} else {
				refreshList();

			}
		}
	};

	private MenuItem menuShare;
	private MenuItem menuMail;
	private MenuItem menuDelete;
	private MenuItem menuMove;

	/**
	 * Receives the result of the mail request sent in sendCategoriesTo. It closes the progress
	 * dialog opened by the send button and leaves edit mode only if that dialog was showing; what
	 * 0 also shows a toast.
	 */
	private Handler emailHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				setEditMode(false);
			}
			switch (msg.what) {
			case 0:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A702"));

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Callback given to AvailableStorageSpaceHandler in checkUserStorage; each listed what code
	 * shows its own message, and any other code is ignored.
	 */
	public Handler UserStorageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 401:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A821"));
				break;
			case 503:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A819"));
				break;
			case 500:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A822"));
				break;
			case 417:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A820"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every pick first returns to level 0, hides the header and resets mListSubType. Positions 1
	 * and 2 reload flat lists, and 4, 5 and 6 start a grouped fetch at once with a progress
	 * dialog. The header rows 0 and 3 only reset the header.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			mLevel = 0;
			mIsBackEnabled = false;
			mListSubType = 1;
			mHeaderSubTitle.setVisibility(View.GONE);
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);

			mNavigationImage.setVisibility(View.GONE);

			switch (position) {
			case 0:
				break;
			case 1:
				mListType = 1;
				refreshList();
				break;
			case 2:
				mListType = 2;
				refreshList();
				break;
			case 3:
				break;
			case 4:
				mListType = 4;
				startFolderAsyncTask(0, true);
				break;
			case 5:
				mListType = 5;
				startTagAsyncTask(0, true);
				break;
			case 6:
				mListType = 6;
				startPartnerAsyncTask(0, true);
				break;
			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	// Each handler replaces the running fetch with a new one; what 0 shows the progress dialog
	Handler partnerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// cancel(true) interrupts the previous fetch, and its onCancelled closes its own
			// progress dialog; the new DBFetch builds its own dialog from getActivity().
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			// Fetch option 2 makes doInBackground run showPartners and makes onPostExecute install
			// a PartnerAdapter.
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 2);
			mDBFetch.execute(new String[] { mSearchString });
		}
	};

	Handler tagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			// Fetch option 1 selects showTags and a FolderAdapter in tag mode.
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 1);
			mDBFetch.execute(new String[] { mSearchString });
		}
	};

	Handler folderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			// Fetch option 0 selects showFolder and a FolderAdapter in folder mode.
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 0);
			mDBFetch.execute(new String[] { mSearchString });
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.checklist_listing, container,
				false);
		// The first load in onActivityCreated waits 750 ms; the timer task then sets this to zero.
		mDelay = 750;

		// Without this, the fragment would not receive onCreateOptionsMenu and
		// onPrepareOptionsMenu.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts empty, so the first share dialog opens with no ids selected.
		mSharedIDList = new ArrayList<String>();
		getPartnersList();

		// The index of each entry is the spinner position used by itemSelectedListener,
		// ListOptions and mListType, so the order matters.
		options.add("Filter by");
		options.add("Active");
		options.add("Completed");
		options.add("View as");
		options.add("Folder");
		options.add("Tag");
		options.add("Partner");

		mChecklistsListView = (ListView) rootView
				.findViewById(R.id.checklistListView);

		mSearchView = (RelativeLayout) rootView
				.findViewById(R.id.search_layout);
		mHeaderTitle = (TextView) rootView.findViewById(R.id.list_view_title);
		mHeaderSubTitle = (TextView) rootView
				.findViewById(R.id.list_view_subtitle);
		mSeperatorImage = (ImageView) rootView
				.findViewById(R.id.category_seperator);
		mNavigationImage = (ImageView) rootView
				.findViewById(R.id.navigation_image);

		mHeaderLayout = (RelativeLayout) rootView
				.findViewById(R.id.list_view_headerlayout);
		mHeaderLayout.setOnClickListener(this);

		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		ImageButton search_cancel = (ImageButton) rootView
				.findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(this);

		// A placeholder that is never executed, so the first handler message finds it not
		// cancelled and cancels it before starting a real fetch.
		mDBFetch = new DBFetch(getActivity(), true, 0);
		Bundle bundle = getArguments();
		// getArguments must not return null here; a missing key gives a null mSearchString.
		mSearchString = bundle.getString("searchString");
		if (mSearchString != null && mSearchString.length() > 0) {
			populateSearch();
			mHeaderTitle.setVisibility(View.VISIBLE);

			mSeperatorImage.setVisibility(View.VISIBLE);
		} else {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
		}
		mDBAdapter = T2DBAdapter.getInstance();
		mChecklists = new ArrayList<T2ListHolder>();
		// Called before the adapter exists. This works because the result comes back through
		// CheckListHandler on this thread, so it cannot be handled until this method has returned.
		getCheckLists();
		mChecklistsAdapter = new ChecklistAdapter(getActivity());
		mChecklistsAdapter.setChecklists(mChecklists);
		mChecklistsListView.setAdapter(mChecklistsAdapter);
		mChecklistsListView.setOnItemClickListener(this);
		mChecklistsListView.setOnItemLongClickListener(this);
		// Removing before adding keeps exactly one registration of the watcher, even if
		// populateSearch already added it.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);

	}

	/**
	 * Reloads the active partners and sizes the name and flag arrays to match; with no partners
	 * both arrays have length zero.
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
	 * Loads lists on its own one-shot Timer after mDelay ms. The query is chosen from mListType
	 * and the chosen folder, partner or tag, and the result is posted to CheckListHandler.
	 * Overlapping calls each post a result, and the last to arrive wins.
	 */
	void getCheckLists() {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mDelay = 0;
				ArrayList<T2ListHolder> lists = null;
				// With a null search string no query runs and null is posted.
				if (mSearchString != null) {
					if (mListType == 4 && mFolderName != null) {

						lists = T2ListHolder.getAllListForFolder(
								mListSubType, mFolderName, mFolderId,
								mSearchString);
					} else if (mListType == 4 && mFolderName == null) {
						// Unlike the partner and tag fallbacks below, which pass mListType, this
						// fallback asks for type 1.
						lists = T2ListHolder.getAllList(1, mSearchString);
					} else if (mListType == 6 && mPartnerId != null) {

						lists = T2ListHolder.getAllListForPartner(
								mListSubType, mPartnerId, mSearchString);
					} else if (mListType == 6 && mPartnerId == null) {
						lists = T2ListHolder.getAllList(mListType,
								mSearchString);
					} else if (mListType == 5 && mTagId != null) {

						lists = T2ListHolder.getAllListForTag(
								mListSubType, mTagId, mSearchString);
					} else if (mListType == 5 && mTagId == null) {
						lists = T2ListHolder.getAllList(mListType,
								mSearchString);
					} else {
						lists = T2ListHolder.getAllList(mListType,
								mSearchString);
					}
				}
				// The handler ignores what; only obj carries data.
				CheckListHandler.obtainMessage(0, lists).sendToTarget();
				// Cancelling after the single run ends this timer's thread.
				timer.cancel();
			}
		}, mDelay);

	}

	/**
	 * Shows the search field with the current search string and opens the keyboard.
	 */
	private void populateSearch() {
		// mIsSearching makes the next back press clear the search first in onCustomBackPressed.
		mIsSearching = true;
		mSearchView.setVisibility(View.VISIBLE);
		// If a watcher is already attached, setting the text fires it once before it is removed
		// and added again.
		mSearchField.setText(mSearchString);
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, so it shows it when it is hidden.
		imm.toggleSoftInput(0, 0);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Menus are rebuilt only while the navigation drawer is closed, and the host must be a
		// HomeActivity. In edit mode the selection actions are shown; otherwise the filter spinner
		// is placed in the action bar and set to mListType, so the spinner matches the view after
		// each invalidateOptionsMenu.
		if (!((HomeActivity) getActivity()).mDrawerLayout
				.isDrawerOpen(((HomeActivity) getActivity()).mDrawerChildLayout)) {
			menu.clear();
			if (mIsEditing) {

				getActivity().getMenuInflater().inflate(
						R.menu.list_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			} else {
				// Stuff for spiner

				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setCustomView(R.layout.actionbar_view);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME);
				spinner = (CustomSpiner) actionBar.getCustomView()
						.findViewById(R.id.spinner);

				ListOptions customAdapter = new ListOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
				spinner.setSelection(mListType);
				getActivity().getMenuInflater().inflate(R.menu.list_action_items,
						menu);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (mIsEditing) {
			// The four selection items are taken by index, so list_selected_action_items must keep
			// share, mail, delete and move in that order.
			inflater.inflate(R.menu.list_selected_action_items, menu);
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
			menuMove = menu.getItem(3);
		} else {
			inflater.inflate(R.menu.list_action_items, menu);
		}

		// Selection actions start disabled until didSelectListsFromAdapter reports a count above
		// zero.
		enableOptionsMenu(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.list_menu_new_item: {
			// Creation is refused only when the reported space is not above zero and the network
			// is up; while offline the dialog opens regardless.
			if (!(UserData.availableUserSpace > 0.0)
					&& (T2Utils.isNetworkAvailable(getActivity()
							.getApplicationContext()))) {
				T2Utils.toast(getActivity(), T2Utils.getMessage("A829"));
			} else {
				mChecklistData = new T2ListHolder();
				showDialog();
			}
		}
			break;
		case R.id.list_menu_search: {
			populateSearch();
		}
			break;
		case R.id.list_menu_refresh: {
			// downloadLists sets isRefreshing, so refreshUI reloads again when the sync reports
			// back; refreshList shows the local data right away.
			downloadLists();
			refreshList();
		}
			break;
		case R.id.list_menu_active: {
			mListType = 1;
			refreshList();
		}
			break;
		case R.id.list_menu_completed: {
			mListType = 2;
			refreshList();
		}
			break;
		case R.id.list_menu_share:
			showShareDialog();
			break;
		case R.id.list_menu_mail:
			showEmailDialog();
			break;
		case R.id.list_menu_delete:
			deleteLists();
			break;
		case R.id.list_menu_move:
			moveLists();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Folder, tag and partner rows at the top level do not start edit mode.
		if ((mListType == 4 || mListType == 5 || mListType == 6) && mLevel == 0) {

		} else {
			if (!mIsEditing) {
				// Entering edit mode from normal mode clears any earlier selection; a long press
				// while already editing keeps it.
				mChecklistsAdapter.clearList();
			}
			setEditMode(true);
			return true;
		}
		return false;
	}

	/**
	 * Keeps the fragment's and the adapter's edit flags in step and redraws the rows. On API 11
	 * and above it rebuilds the menu, and when entering edit mode it blanks the action bar title
	 * and disables the selection actions.
	 */
	void setEditMode(boolean mode) {
		mIsEditing = mode;
		mChecklistsAdapter.mIsEditing = mode;
		mChecklistsAdapter.notifyDataSetChanged();
		if (T2Utils.deviceApiLevel() >= 11) {
			getActivity().invalidateOptionsMenu();
			if (mode) {
				enableOptionsMenu(0);
				getActivity().getActionBar().setTitle("");
			} else {
				getActivity().getActionBar().setTitle("Checklists");
			}
		}
	}

	private synchronized void downloadLists() {
		// Read and cleared by refreshUI when the sync started below calls back.
		isRefreshing = true;
		SyncManager.getInstance(getActivity()).refresh("list_download");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// At level 0 of a grouped view a tap goes one level down into the tapped folder, partner
		// or tag and stores its id for getCheckLists and the populate methods. In a flat view or
		// at level 1 it opens the tapped list's details by id.
		if (mListType == 4 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			T2FolderHolder folder = mFolderAdapter.folders.get(position);
			mFolderName = folder.getmFolderName();
			mFolderId = folder.getmFolderId();
			populateFolderData();

		} else if (mListType == 6 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			mPartner = mPartnersAdapter.partners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();

		} else if (mListType == 5 && mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			// In tag mode the FolderAdapter's tags list backs the rows, so the position indexes
			// it.
			mTagHolder = mFolderAdapter.tags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();

		} else {
			Intent editTaskIntent = new Intent(getActivity(),
					ChecklistDetailsActivity.class);

			// The position indexes mChecklists, which is the list last given to the adapter.
			editTaskIntent.putExtra("listid", mChecklists.get(position)
					.getLisiId());
			startActivity(editTaskIntent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_cancel:
			// Clearing the field fires searchFieldWatcher, which schedules a reload; the explicit
			// reload below then replaces it, because a start method with delay 0 cancels the 300
			// ms timer.
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			if ((mListType == 4 || mListType == 6 || mListType == 5)
					&& mLevel == 0) {
				if (mListType == 4)
					startFolderAsyncTask(0, true);
				else if (mListType == 6)
					startPartnerAsyncTask(0, true);
				else if (mListType == 5)
					startTagAsyncTask(0, true);

			} else {
				refreshList();

			}
			mIsSearching = false;
			break;
		case R.id.list_view_headerlayout:
			// The header opens the active/completed picker only at level 1 of a grouped view.
			if ((mListType == 4 || mListType == 6 || mListType == 5)
					&& mLevel == 1)
				AlertDialogView();

			break;
		default:
			break;
		}

	}

	/**
	 * Waits mDelay, which is 750 ms only before the first load and 0 after it.
	 */
	void refreshList() {
		getCheckLists();
	}

	/**
	 * Called with the number of selected lists. It enables or disables the four actions and
	 * rebuilds the menu only when the count crosses between zero and non-zero. Example: 0 to 1
	 * sets mEnableAllMenuOptions and invalidates; 1 to 2 only re-enables the items.
	 */
	public void didSelectListsFromAdapter(int count) {

		if (T2Utils.deviceApiLevel() >= 11) {
			enableOptionsMenu(count);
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
	 * Reuses the partner-add layout for its email field. The send button checks the whole text
	 * with isMailValid, and then sendCategoriesTo splits it on commas.
	 */
	private void showEmailDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.manage_partner_add,
				(ViewGroup) rootView.findViewById(R.id.root));
		final android.app.AlertDialog.Builder emailBuilder = new android.app.AlertDialog.Builder(
				getActivity());
		emailBuilder.setTitle(T2Utils.getMessage("A701"));
		emailBuilder.setView(dialoglayout);
		final EditText mail = (EditText) dialoglayout
				.findViewById(R.id.emailEditText);
		emailBuilder.setPositiveButton("Yes, Send",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (T2Utils.isMailValid(mail.getText()
								.toString())) {
							sendCategoriesTo(mail.getText()
									.toString());
							// Closed by emailHandler when the mail request answers.
							mProgressDialog = new ProgressDialog(getActivity());
							mProgressDialog.show();
						} else {
							T2Utils.toast(
									getActivity()
											.getApplicationContext(),
									T2Utils.getMessage("A117"));
						}
					}
				});
		emailBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		android.app.AlertDialog dialog = emailBuilder.create();
		dialog.show();
	}

	private void sendCategoriesTo(String mailids) {

		ArrayList<String> emailList = new ArrayList<String>();
		String[] mailIds = mailids.split(",");
		for (String mailId : mailIds) {
			if (T2Utils.isMailValid(mailId))
				emailList.add(mailId);
		}
		if (emailList.size() > 0) {
			JSONObject data = null;
			String url = WebAPIs.getMailCategoryURL();
			// Copies the selection, so later changes to the adapter's selection do not change the
			// payload being built.
			ArrayList<Object> selectedLists = new ArrayList<Object>(
					mChecklistsAdapter.mSelectedChecklists);
			try {

				data = WebAPIs.getEmailData(emailList, selectedLists, 5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkHandler mailHandler = new NetworkHandler(getActivity(),
					url, data, emailHandler);
			// Runs the request; its result reaches emailHandler.
			mailHandler.start();
		}
	}

	/**
	 * Builds a list created and owned by the current user, with an id made of the user id, "_" and
	 * a random UUID, and with only that user in the shared ids. It inserts the list, queues an
	 * upload and reloads. An empty title shows a notice and returns before anything is saved.
	 */
	private void saveList(String title) {

		mChecklistData.setLisiId(UserData.userid + "_" + UUID.randomUUID());
		mChecklistData.setListCreatorId(UserData.userid);
		mChecklistData.setListOwnerId(UserData.userid);

		if (title.length() > 0) {
			mChecklistData.setListTitle(title);

		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder.setTitle(T2Utils.getMessage("A306"));
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			return;
		}
		mChecklistData.setListDescription("");

		// Times are stored as whole seconds: integer division drops the milliseconds, so 12345 ms
		// becomes 12.
		mChecklistData.setListDate(String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000));
		mChecklistData.setModifiedTime(String.valueOf(Calendar.getInstance()
				.getTimeInMillis() / 1000));

		ArrayList<String> sharedId = new ArrayList<String>();
		sharedId.add(UserData.userid);
		JSONArray sharedids = new JSONArray(sharedId);
		mChecklistData.setSharedids(sharedids);

		ArrayList<T2ListHolder> checklistsList = new ArrayList<T2ListHolder>();
		checklistsList.add(mChecklistData);

		// Upload is queued only when the insert did not return -1.
		if (T2ListHolder.insertList(checklistsList, false) != -1) {
			SyncManager.getInstance(getActivity()).refresh("list_upload");
		}

		EditText editTxt = new EditText(getActivity());
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(editTxt.getWindowToken(), 0);
		refreshList();
		T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A705"));
	}

	/**
	 * After confirmation, marks every selected list deleted. On success it queues an upload,
	 * leaves edit mode and reloads. The selection is cleared whether or not marking succeeded.
	 */
	private void deleteLists() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setMessage(T2Utils.getMessage("A709"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes, Delete",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						long deleteStatus = T2ListHolder
								.markListAsDeleted(mChecklistsAdapter.mSelectedChecklists);

						if (-1 != deleteStatus) {
							SyncManager.getInstance(getActivity()).refresh("list_upload");
							T2Utils.toast(getActivity().getApplicationContext(),
									T2Utils.getMessage("A710"));
							setEditMode(false);
							refreshList();
						}
						mChecklistsAdapter.clearList();

					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	/**
	 * Moving recreates each selected checklist as a task and, once the tasks are saved, marks the
	 * checklists deleted.
	 */
	private void moveLists() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder
				.setMessage("Do you want to move the selected Checklist(s) to Task Category");
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes, Move",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// saveTasks sets mTasksSaved, and the checklists are marked deleted only
						// if the tasks were inserted, so a failed insert leaves the checklists
						// untouched.
						saveTasks(mChecklistsAdapter.mSelectedChecklists);
						final long deleteStatus = mTasksSaved ? T2ListHolder
								.markListAsDeleted(mChecklistsAdapter.mSelectedChecklists) : -1;

						if (-1 != deleteStatus) {
							SyncManager.getInstance(getActivity()).refresh("list_upload");
							T2Utils.toast(getActivity().getApplicationContext(),
									"Checklist Moved Successfully!");
							refreshList();
							setEditMode(false);
						}
						mChecklistsAdapter.clearList();

					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The dialog starts from mSharedIDList; cancelling leaves both the ids and edit mode as they
	 * were.
	 */
	private void showShareDialog() {
		ShareDialog dialog = new ShareDialog(getActivity(), mSharedIDList,
				new OnShareDialogClickListner() {

					@Override
					public void onShare(ArrayList<String> newSharedList) {
						// removeAll with itself empties the list while keeping the same object the
						// dialog was given.
						mSharedIDList.removeAll(mSharedIDList);
						mSharedIDList.addAll(newSharedList);
						shareToSelectedMember();
						setEditMode(false);
					}

					@Override
					public void onCancel(ArrayList<String> oldList) {
					}
				});
		dialog.show();
	}

	/**
	 * Adds each chosen id to each selected list's shared ids unless it is already there, then
	 * saves only the lists that gained at least one id. Ids are only ever added here, never
	 * removed.
	 */
	private void shareToSelectedMember() {
		if (mChecklistsAdapter.mSelectedChecklists.size() > 0) {
			ArrayList<T2ListHolder> modifiedLists = new ArrayList<T2ListHolder>();
			for (T2ListHolder lists : mChecklistsAdapter.mSelectedChecklists) {
				int addedCount = 0;
				lists.getSharedids();
				// Membership is tested against each id in the shared-ids array.
				for (String listId : mSharedIDList) {

					if (!T2Utils.containsId(lists.getSharedids(), listId)) {

						lists.getSharedids().put(listId);
						addedCount++;
					}
				}
				// Example: a list shared with [u1] and chosen ids [u1, u2] gains u2, so addedCount
				// is 1 and the list is saved.
				if (addedCount > 0) {
					modifiedLists.add(lists);
				}

			}
			if (modifiedLists.size() > 0) {
				T2ListHolder.insertList(modifiedLists, false);
				SyncManager.getInstance(getActivity().getApplicationContext()).refresh("list_upload");
			}

		}
	}

	@Override
	public void onResume() {
		// Checks storage on a background thread, then reloads: flat views through the timer,
		// grouped level 1 synchronously; a grouped level 0 view is not reloaded here.
		checkUserStorage();
		if (mListType != 4 && mListType != 6 && mListType != 5) {
			refreshList();
		} else if (mLevel == 1) {
			if (mListType == 4)
				populateFolderData();

			else if (mListType == 5) {
				populateTagData();
			} else if (mListType == 6) {
				populatePartnerData();

			}
		}
		super.onResume();
	}

	private boolean isRefreshing = false;
	/**
	 * Result of the last saveTasks; moveLists reads it right after the call.
	 */
	private boolean mTasksSaved = false;

	@Override
	public void refreshUI(String key) {
		// After a download started by downloadLists, the first callback whose key is not
		// list_upload reloads the lists once; key must not be null.
		if (!key.equals("list_upload") && isRefreshing) {
			isRefreshing = false;
			refreshList();
		}
	}

	private void enableOptionsMenu(int count) {
		// Does nothing until onCreateOptionsMenu has taken all four selection items in edit mode.
		if (menuShare != null && menuMail != null && menuDelete != null
				&& menuMove != null) {
			if (count == 0) {
				menuShare.setEnabled(false);
				menuMail.setEnabled(false);
				menuDelete.setEnabled(false);
				menuMove.setEnabled(false);
			} else {
				menuShare.setEnabled(true);
				menuMail.setEnabled(true);
				menuDelete.setEnabled(true);
				menuMove.setEnabled(true);
			}
		}
	}

	/**
	 * Asks for a title. A non-empty one is saved, and saveList has already queued list_upload
	 * before this asks for it again. An empty title shows a toast, and the dialog still closes.
	 */
	void showDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("New Checklist");
		alert.setCancelable(false);

		final EditText input = new EditText(getActivity());

		alert.setView(input);

		alert.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String title = input.getText().toString();
				if (title.length() > 0) {
					hideKeyBoard(input);
					saveList(title);
					SyncManager.getInstance(getActivity().getApplicationContext()).refresh("list_upload");
				} else {
					T2Utils.toast(getActivity().getApplicationContext(),
							T2Utils.getMessage("A306"));
				}
			}
		});

		alert.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						hideKeyBoard(input);
					}
				});

		alert.show();
	}

	private void hideKeyBoard(View v) {
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the window token of the given view, so that view must be
		// attached.
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Fetches the available storage on a plain thread and parses it with UserStorageHandler as the
	 * callback; any exception from the fetch or the parse is printed and ignored.
	 */
	void checkUserStorage() {
		new Thread() {
			public void run() {
				String str = WebAPIs.getUserAvailableStorage(getActivity());

				try {
					mStorageSpacehandler = new AvailableStorageSpaceHandler(
							T2Utils.getJSONResponseString(str),
							UserStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// With request code 11 and RESULT_OK the result carries a folder name and id, which become
		// the folder filter before a reload.
		if (requestCode == 11) {

			if (resultCode == Activity.RESULT_OK) {

				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				refreshList();
			}
		}
	}

	@Override
	public void onCustomBackPressed() {
		// Each press undoes one layer, checked in this order: edit mode, then search, then level 1
		// of a folder, partner or tag view back to its group list. At level 0 with no search it
		// does nothing.
		if (mIsEditing) {
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mChecklistsAdapter.mIsEditing = false;
			mChecklistsAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle("Checklists");
			}
			mChecklistsAdapter.clearList();
		} else if (mIsSearching) {
			((EditText) rootView.findViewById(R.id.search_field)).setText("");
			// Reloads synchronously with no search so the list updates at once, and refreshList
			// below reloads again through the timer.
			mChecklists = T2ListHolder.getAllList(mListType, "");
			mChecklistsAdapter.setChecklists(mChecklists);
			mChecklistsAdapter.notifyDataSetChanged();
			mIsSearching = false;

			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			refreshList();
		} else if (mListType == 4 && mLevel == 1) {

			mHeaderTitle.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);

			mNavigationImage.setVisibility(View.GONE);
			mLevel--;

			mIsBackEnabled = false;
			startFolderAsyncTask(0, true);

		} else if (mListType == 6 && mLevel == 1) {

			mHeaderTitle.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);

			mNavigationImage.setVisibility(View.GONE);
			mLevel--;

			mIsBackEnabled = false;

			startPartnerAsyncTask(0, true);

		} else if (mListType == 5 && mLevel == 1) {

			mHeaderTitle.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);

			mNavigationImage.setVisibility(View.GONE);
			mLevel--;

			mIsBackEnabled = false;

			startTagAsyncTask(0, true);

		}
	}

	/**
	 * Turns each checklist into a new, not completed task owned by the user. The task carries the
	 * title, modified time, shared ids, folder and tags, and its description lists the item
	 * titles. Example: remaining [Milk] and completed [Eggs] give "Remaining Items List : \n
	 * Milk\n Completed Items List : \n Eggs\n".
	 */
	private void saveTasks(final ArrayList<T2ListHolder> checkLists) {

		ArrayList<T2TaskHolder> tasksLists = new ArrayList<T2TaskHolder>();
		for (int i = 0; i < checkLists.size(); i++) {

			T2TaskHolder task = new T2TaskHolder();
			task.setTask_id(UserData.userid + "_" + UUID.randomUUID());
			task.setTaskCreator_id(UserData.userid);
			task.setTaskOwner_id(UserData.userid);

			task.setTaskTitle(checkLists.get(i).getListTitle());
			String itemStr = "";

			ArrayList<T2ListItem> remainingList = getArrayListFrom(checkLists
					.get(i).getListRemainigItems());
			ArrayList<T2ListItem> completedList = getArrayListFrom(checkLists
					.get(i).getListCompeltedItems());

			if (remainingList.size() > 0) {
				itemStr = "Remaining Items List : \n";
				for (int j = 0; j < remainingList.size(); j++) {
					itemStr = itemStr + " " + remainingList.get(j).getTitle()
							+ "\n";
				}

			}
			if (completedList.size() > 0) {
				itemStr = itemStr + " " + "Completed Items List : " + "\n";
				for (int j = 0; j < completedList.size(); j++) {
					itemStr = itemStr + " " + completedList.get(j).getTitle()
							+ "\n";
				}

			}

			task.setTaskDescription(itemStr);

			task.setModifiedTime(checkLists.get(i).getModifiedTime());

			task.setTaskShredIds(checkLists.get(i).getSharedids());

			task.setTaskCompleted(String.valueOf(0));

			task.setFolderId(checkLists.get(i).getListFolderId());

			task.setTagIds(checkLists.get(i).getListTags());

			tasksLists.add(task);

		}

		// All tasks are inserted in one call, and -1 means it failed.
		mTasksSaved = T2TaskHolder.insertTasks(tasksLists, false) != -1;
		if (mTasksSaved) {
			SyncManager.getInstance(getActivity()).refresh("task_upload");
		}

	}

	/**
	 * Parses a JSON array of item objects with items, creatorID and time keys. Text that does not
	 * parse gives an empty list, and an entry missing a key is skipped while the others are kept.
	 */
	private ArrayList<T2ListItem> getArrayListFrom(String mjson) {
		JSONArray json = null;
		ArrayList<T2ListItem> list = new ArrayList<T2ListItem>();

		try {
			json = new JSONArray(mjson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json == null)
			return list;

		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObj;
			try {
				jsonObj = json.getJSONObject(i);
				T2ListItem listItem = new T2ListItem();
				listItem.setTitle(jsonObj.getString("items"));
				listItem.setCreatorID(jsonObj.getString("creatorID"));
				listItem.setDate(jsonObj.getString("time"));

				list.add(listItem);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Spinner adapter over options; the header rows at 0 and 3 are disabled and drawn grey.
	 */
	class ListOptions extends BaseAdapter {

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
			// "Filter by" and "View as" are section headers
			if (position == 0 || position == 3) {
				return false;
			}
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the spinner ask isEnabled for each row, which is what disables
			// the headers.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if (convertView == null) {
				view = (View) LayoutInflater.from(getActivity()).inflate(
						R.layout.spinner_list_item, null);
			} else {
				view = convertView;
			}
			TextView txt = (TextView) view.findViewById(R.id.clickable);
			txt.setText(options.get(position));
			if (position == 0 || position == 3) {

				txt.setTextColor(Color.DKGRAY);
			} else {
				txt.setTextColor(Color.WHITE);

			}

			return view;
		}

	}

	/**
	 * Runs on DBFetch's background thread. It rebuilds mFolders with a Default Folder entry that
	 * has a null id first, then every stored folder, and sets each one's list count for the
	 * current search. A null search string leaves mFolders empty.
	 */
	void showFolder(String searchStr) {
		mFolders = new ArrayList<T2FolderHolder>();
		T2FolderHolder defaultHolder = new T2FolderHolder();
		defaultHolder.setmFolderId(null);
		defaultHolder.setmFolderName("Default Folder");

		mFolders.add(defaultHolder);
		mFolders.addAll(T2FolderHolder.getFolderList());

		ArrayList<T2FolderHolder> tempFolders = new ArrayList<T2FolderHolder>();
		if (searchStr != null) {
			for (int i = 0; i < mFolders.size(); i++) {

				mFolders.get(i).setmCount(
						T2ListHolder.getAllListCountForFolder(mFolders.get(i)
								.getmFolderName(), mFolders.get(i)
								.getmFolderId(), mSearchString));
				tempFolders.add(mFolders.get(i));
			}
		}
		// The counted copy is swapped into this call's new list, which FolderAdapter picks up when
		// onPostExecute creates it.
		mFolders.clear();
		mFolders.addAll(tempFolders);
	}

	void showPartners(String searchStr) {
		// Replaces mPartners with a fresh list from storage before counting.
		getPartnersList();

		ArrayList<UserPartnerAndInvitation> tempPartners = new ArrayList<UserPartnerAndInvitation>();
		if (searchStr != null) {
			for (int i = 0; i < mPartners.size(); i++) {

				// Counts use subtype 1, so each partner row shows its number of active lists.
				mPartners.get(i).setCount(
						T2ListHolder.getAllListCountForPartner(1, mPartners
								.get(i).getId(), mSearchString));
				tempPartners.add(mPartners.get(i));
			}
		}
		mPartners.clear();
		mPartners.addAll(tempPartners);
	}

	/**
	 * Same as showFolder for tags, with no default entry and counts of active (1) lists.
	 */
	void showTags(String searchStr) {
		mTags = new ArrayList<T2TagHolder>();
		mTags.addAll(T2TagHolder.getTagList());

		ArrayList<T2TagHolder> tempTags = new ArrayList<T2TagHolder>();
		if (searchStr != null) {
			for (int i = 0; i < mTags.size(); i++) {

				mTags.get(i).setmCount(
						T2ListHolder.getAllListCountForTag(1, mTags.get(i)
								.getmTagId(), mSearchString));
				tempTags.add(mTags.get(i));
			}
		}
		mTags.clear();
		mTags.addAll(tempTags);
	}

	/**
	 * Single-choice picker between active and completed at level 1, with the current mListSubType
	 * preselected. A pick sets the subtype, reloads the current folder, partner or tag
	 * synchronously and closes the dialog.
	 */
	private void AlertDialogView() {
		final CharSequence[] items = { "Active", "Completed" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Checklists");
		builder.setSingleChoiceItems(items, (mListSubType == 1) ? 0 : 1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							mListSubType = 1;

							if (mListType == 4) {
								populateFolderData();
							} else if (mListType == 6) {
								populatePartnerData();
							} else if (mListType == 5) {
								populateTagData();
							}
							break;
						case 1:
							mListSubType = 2;

							if (mListType == 4) {
								populateFolderData();
							} else if (mListType == 6) {
								populatePartnerData();
							} else if (mListType == 5) {
								populateTagData();
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

	/**
	 * Loads the chosen folder's lists on the calling thread, puts the checklist adapter back and
	 * shows the header with the folder name and an Active or Completed subtitle; it needs
	 * mFolderName and mFolderId from onItemClick.
	 */
	void populateFolderData() {
		mChecklists = T2ListHolder.getAllListForFolder(mListSubType, mFolderName,
				mFolderId, mSearchString);
		mChecklistsAdapter.setChecklists(mChecklists);
		mChecklistsListView.setAdapter(mChecklistsAdapter);

		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mFolderName);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setVisibility(View.VISIBLE);
		mNavigationImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setText((mListSubType == 1) ? "Active" : "Completed");
	}

	/**
	 * Needs mPartner and mPartnerId from onItemClick; the header shows the partner's name.
	 */
	void populatePartnerData() {
		mChecklists = T2ListHolder.getAllListForPartner(mListSubType, mPartnerId,
				mSearchString);
		mChecklistsAdapter.setChecklists(mChecklists);
		mChecklistsListView.setAdapter(mChecklistsAdapter);

		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mPartner.getName());
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setVisibility(View.VISIBLE);
		mNavigationImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setText((mListSubType == 1) ? "Active" : "Completed");
	}

	/**
	 * Needs mTagHolder and mTagId from onItemClick; the header shows the tag's name.
	 */
	void populateTagData() {
		mChecklists = T2ListHolder.getAllListForTag(mListSubType, mTagId,
				mSearchString);
		mChecklistsAdapter.setChecklists(mChecklists);
		mChecklistsListView.setAdapter(mChecklistsAdapter);

		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mTagHolder.getmTagName());
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setVisibility(View.VISIBLE);
		mNavigationImage.setVisibility(View.VISIBLE);
		mHeaderSubTitle.setText((mListSubType == 1) ? "Active" : "Completed");
	}

	/**
	 * AsyncTask must be started from the main thread, so the timer only posts a message. The delay
	 * is 300 ms after typing and 0 otherwise. An earlier timer is cancelled, so only the last
	 * scheduled message replaces the running fetch.
	 */
	void startPartnerAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A cancelled java.util.Timer cannot schedule again, so a new one is made on every call.
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				partnerHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}

	void startTagAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				tagHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}

	void startFolderAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				folderHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Computes group data off the main thread, then installs the matching adapter; fetchOption 0
	 * means folders, 1 tags and 2 partners. The string given to execute is not read, because the
	 * show methods take mSearchString.
	 */
	private class DBFetch extends AsyncTask<String, Integer, Long> {

		ProgressDialog mProgressDialog;
		boolean isProgressShown = false;
		int fetchOption = 0;

		public DBFetch(Context context, boolean _isProgressShown,
				int _fetchOption) {

			// Each task owns its dialog, so cancelling one fetch closes only that fetch's dialog.
			mProgressDialog = new ProgressDialog(context);
			isProgressShown = _isProgressShown;
			fetchOption = _fetchOption;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (isProgressShown)
				mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			if (fetchOption == 2)
				showPartners(mSearchString);
			else if (fetchOption == 0)
				showFolder(mSearchString);
			else if (fetchOption == 1)
				showTags(mSearchString);
			// The result is unused; onPostExecute reads the fields filled by the show methods.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		/**
		 * Runs only when the task was not cancelled; onCancelled closes the dialog in that case.
		 */
		@Override
		protected void onPostExecute(Long result) {

			super.onPostExecute(result);
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			if (fetchOption == 2) {
				mPartnersAdapter = new PartnerAdapter();
				mChecklistsListView.setAdapter(mPartnersAdapter);
			} else if (fetchOption == 0) {
				// A new adapter each time picks up the mFolders or mTags list that was just
				// rebuilt.
				mFolderAdapter = new FolderAdapter(true);
				mChecklistsListView.setAdapter(mFolderAdapter);
			} else if (fetchOption == 1) {
				mFolderAdapter = new FolderAdapter(false);
				mChecklistsListView.setAdapter(mFolderAdapter);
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

	/**
	 * Row adapter for folders (isFolder true) and tags. It keeps the mFolders and mTags lists it
	 * was made with, as a later fetch refills those fields off the main thread.
	 */
	class FolderAdapter extends BaseAdapter {

		boolean isFolder = false;
		/**
		 * Taken at construction, right after the fetch that filled these fields.
		 */
		ArrayList<T2FolderHolder> folders = mFolders;
		ArrayList<T2TagHolder> tags = mTags;

		public FolderAdapter(boolean _isFolder) {
			isFolder = _isFolder;
		}

		@Override
		public int getCount() {
			return (isFolder) ? folders.size() : tags.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position only; onItemClick reads folders or tags directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = (View) LayoutInflater.from(getActivity()).inflate(
						R.layout.folder_list_row, null);
			} else {
				view = convertView;
			}

			TextView folderName = (TextView) view
					.findViewById(R.id.folder_name);

			// The accept mark in the shared row layout is always hidden in this listing.
			view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			TextView folderCount = (TextView) view
					.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			if (isFolder) {

				folderName.setText(folders.get(position).getmFolderName());

				folderCount
						.setText("(" + folders.get(position).getmCount() + ")");
			} else {

				folderName.setText(tags.get(position).getmTagName());

				folderCount.setText("(" + tags.get(position).getmCount() + ")");
				ImageView image = (ImageView) view
						.findViewById(R.id.folder_listrow_image);
				// Only tag rows set the filter icon; folder rows keep the layout's own image.
				image.setImageResource(R.drawable.common_filter_button);
			}
			return view;
		}

	}

	/**
	 * Row adapter for the mPartners list it was made with. It reuses the folder row layout with the
	 * folder icon hidden and the profile picture shown.
	 */
	class PartnerAdapter extends BaseAdapter {
		/**
		 * One loader per adapter instance, made fresh with each partner fetch.
		 */
		ImageLoader imageLoader = null;
		ArrayList<UserPartnerAndInvitation> partners = mPartners;

		public PartnerAdapter() {
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount() {
			return partners.size();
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
			View view;
			if (convertView == null) {
				view = (View) LayoutInflater.from(getActivity()).inflate(
						R.layout.folder_list_row, null);
			} else {
				view = convertView;
			}

			TextView partnerName = (TextView) view
					.findViewById(R.id.folder_name);
			ImageView partnerImage = (ImageView) view
					.findViewById(R.id.partner_pic);
			partnerImage.setVisibility(View.VISIBLE);
			ImageView img = (ImageView) view
					.findViewById(R.id.folder_listrow_image);
			// The partner row hides the folder icon so the profile picture takes its place.
			img.setVisibility(View.GONE);

			partnerName.setText(partners.get(position).getName());
			String fileName = partners.get(position).getPic();

			// The picture URL is built from the partner's stored file name.
			imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(fileName),
					partnerImage, false);

			TextView folderCount = (TextView) view
					.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);

			folderCount.setText("(" + partners.get(position).getCount() + ")");

			return view;
		}

	}

}
