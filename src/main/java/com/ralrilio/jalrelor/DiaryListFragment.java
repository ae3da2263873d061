/*
 * Shows the user's diaries in one list view that switches between four modes picked from an
 * action-bar spinner. The modes are every diary, or a first level that lists folders, tags or
 * partners with diary counts, where a tap opens a second level holding that group's diaries. Diary
 * queries run on Timer threads and group queries in a DBFetch AsyncTask, and both hand their
 * results to Handlers on the main thread, which rebind the list adapter. mDiaryType, mLevel and
 * mSearchString together decide which query runs and which adapter is shown. A long press enters
 * an edit mode whose selection feeds the share, mail and delete actions, which update local
 * records and start an upload sync.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2AttachmentHolder;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import IxveDor.ImageLoader;
import IxveDor.NetworkHandler;
import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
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
import android.util.Log;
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

import com.jalrelor.listadapter.DiaryAdapter;
import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * •DiaryListFragment• Class is use to display all the diary like lits of tags
 * list, list of diary, list of folder, list of partner.
 */
@SuppressLint("NewApi")
public class DiaryListFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	ArrayList<T2DiaryHolder> mDiary = null; // List of Diary
	DiaryAdapter mDiaryAdapter = null; // object of Diary Adapter
	ListView mDiaryListView = null; // listview
	RelativeLayout mSearchView = null; // relative layout for searching
	String mSearchString = ""; // SearchString Text
	EditText mSearchField = null; // Search edit text
	TextView mHeaderTitle = null; // Textview of header
	ImageView mSeperatorImage = null; // Image of header
	ArrayList<UserPartnerAndInvitation> mPartners = null; // list of partner
	ArrayList<UserPartnerAndInvitation> mFetchedPartners = null; // partners loaded by DBFetch
	/**
	 * Partner ids picked in the last share dialog; they are kept across shares and handed to the
	 * next dialog as its starting list.
	 */
	ArrayList<String> mSharedIDList = null;
	ProgressDialog mProgressDialog = null;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	/**
	 * Current mode, equal to the chosen spinner position: 1 for all diaries, 3 for folders, 4 for
	 * tags, 5 for partners. Positions 0 and 2 are label rows and are never stored.
	 */
	int mDiaryType = 1;
	/**
	 * With mDiaryType 3, a null name means no folder is open, and getDiaryList then lists all
	 * diaries.
	 */
	String mFolderName = null;
	String mFolderId = null;
	String mPartnerId = null;
	CustomSpiner spinner = null;
	/**
	 * Spinner rows; the index of each row is the value stored in mDiaryType, and rows 0 and 2 are
	 * labels that DiaryOptions disables.
	 */
	ArrayList<String> options = new ArrayList<String>();
	View rootView = null;
	ArrayList<T2FolderHolder> mFolders = null;
	FolderAdapter mFolderAdapter = null;
	PartnerAdapter mPartnersAdapter = null;
	/**
	 * 0 shows the group list of the folder, tag or partner mode, and 1 shows the diaries of the
	 * group picked from it; the all-diaries mode stays at 0.
	 */
	int mLevel = 0; //For differentiating the fragment position
	UserPartnerAndInvitation mPartner = null;
	/**
	 * Created without being executed in onActivityCreated, so the three fetch handlers can call
	 * isCancelled on it before any real fetch has run.
	 */
	DBFetch mDBFetch = null;
	/**
	 * Shared by the three group fetch starters, so scheduling any of them cancels whichever fetch
	 * is still waiting; each keystroke therefore restarts the 300 ms wait.
	 */
	Timer mTimer; // For handling the search operation

	// Action items enabled only when diaries are selected in edit mode
	private MenuItem menuShare;
	private MenuItem menuMail;
	private MenuItem menuDelete;
	
	
	/**
	 * Delay in ms before getDiaryList queries. onCreateView sets it to 750 and the first query
	 * that runs resets it to 0, so only the earliest loads wait.
	 */
	int mDelay = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.diary_listing, container, false);
		
		mDelay = 750;
		
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu below are not called for this
		// fragment.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mSharedIDList = new ArrayList<String>();
		getPartnersList();

		// The order of these adds fixes the mapping from spinner position to mDiaryType, so
		// inserting a row in the middle would shift every mode.
		options.add("Filter by");
		options.add("All");
		options.add("View as");
		options.add("Folder");
		options.add("Tag");
		options.add("Partner");

		mDiaryListView = (ListView) rootView.findViewById(R.id.diaryListView);
		mSearchView = (RelativeLayout) rootView
				.findViewById(R.id.search_layout);
		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		mHeaderTitle = (TextView) rootView.findViewById(R.id.list_view_title);
		mSeperatorImage = (ImageView) rootView
				.findViewById(R.id.category_seperator);
		ImageButton searchCancelButton = (ImageButton) rootView
				.findViewById(R.id.search_cancel);
		searchCancelButton.setOnClickListener(this);

		mDBFetch = new DBFetch(getActivity(), true, 0);
		
		// The fragment must be given arguments. A missing key gives null, for which getDiaryList
		// runs no query, so the list stays empty.
		mSearchString = getArguments().getString("searchString");
		String headerTitle = "";
		// A non-empty search string opens the search bar with the text already filled in and
		// titles the list SEARCH RESULTS.
		if (mSearchString != null && mSearchString.length() > 0) {
			populateSearch();
			headerTitle = "SEARCH RESULTS";
			mHeaderTitle.setVisibility(View.VISIBLE);
			mSeperatorImage.setVisibility(View.VISIBLE);

		} else {
			headerTitle = "ALL";
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);

		}

		mHeaderTitle.setText(headerTitle);

		mDiary = new ArrayList<T2DiaryHolder>();
		// The query runs later on a Timer thread, so the adapter is bound to the empty list first
		// and DiaryHandler swaps in the result.
		getDiaryList();
		mDiaryAdapter = new DiaryAdapter(getActivity());
		mDiaryAdapter.setDiary(mDiary);
		mDiaryListView.setAdapter(mDiaryAdapter);
		mDiaryListView.setOnItemClickListener(this);
		mDiaryListView.setOnItemLongClickListener(this);
		// Removing before adding keeps the watcher registered only once, even when populateSearch
		// has already attached it.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);

	}

	/**
	 * Reads the active partners into mPartners and builds a same-sized array of their names in the
	 * same order, so mPartnerNames[i] names mPartners.get(i); the boolean array starts all false.
	 */
	void getPartnersList() {
		mPartners = UserPartnerAndInvitation
				.getActivePartners(getActivity().getApplicationContext());
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i++] = partner.getName();
		}

	}

	/**
	 * Picks the query on a one-shot Timer thread from mDiaryType and the open folder, tag or
	 * partner, then posts the list to DiaryHandler to be bound on the main thread. For example,
	 * mDiaryType 4 with mTagId set filters by that tag and the search text, while mDiaryType 1, or
	 * 3 with no folder open, lists all diaries that match the search text. A null mSearchString
	 * runs no query and posts null.
	 */
	void getDiaryList() {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Cleared before querying so that every refresh after the first one starts at
				// once.
				mDelay = 0;
				ArrayList<T2DiaryHolder> diaries = null;

				if (mSearchString != null) {
					if (mDiaryType == 3 && mFolderName != null) {

						diaries = T2DiaryHolder.getDiaryListForFolder(
								mFolderName, mFolderId, mSearchString);

					} else if (mDiaryType == 3 && mFolderName == null) {
						diaries = T2DiaryHolder.getDiaryList(mSearchString);
					} else if (mDiaryType == 5 && mPartnerId != null) {

						diaries = T2DiaryHolder.getDiaryListForPartner(
								mPartnerId, mSearchString);

					} else if (mDiaryType == 5 && mPartnerId == null) {
						diaries = T2DiaryHolder.getDiaryList(mSearchString);
					} else if (mDiaryType == 4 && mTagId != null) {

						diaries = T2DiaryHolder.getDiaryListForTag(mTagId,
								mSearchString);

					} else if (mDiaryType == 4 && mTagId == null) {
						diaries = T2DiaryHolder.getDiaryList(mSearchString);
					} else {
						diaries = T2DiaryHolder.getDiaryList(mSearchString);
					}
				}
				DiaryHandler.obtainMessage(0, diaries).sendToTarget();
				// Each call creates its own Timer for a single run, and cancelling it here ends
				// that timer's thread.
				timer.cancel();
			}
		}, mDelay); // delay

	}

	/**
	 * Shows the search bar with mSearchString in it, marks search as active and opens the soft
	 * keyboard. If the watcher is already attached, setting the text fires it, which reloads with
	 * the same text.
	 */
	private void populateSearch() {
		mSearchField.setText(mSearchString);
		mSearchView.setVisibility(View.VISIBLE);
		mIsSearching = true;
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
		imm.toggleSoftInput(0, 0);
	}

	/**
	 * This handler belongs to the thread that builds the fragment, so handleMessage runs there and
	 * not on the Timer thread in getDiaryList. mDiary is replaced and rebound here only after the
	 * background query has finished.
	 */
	Handler DiaryHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A null result, which comes from a null search string, keeps the list already shown.
			if (msg.obj != null) {
				mDiary = (ArrayList<T2DiaryHolder>) msg.obj;
			}

			int visibility = View.VISIBLE;
			mDiaryAdapter.setDiary(mDiary);
			mDiaryAdapter.notifyDataSetChanged();
			ListAdapter adapter = mDiaryListView.getAdapter();
			// Restore the diary adapter if a folder/tag/partner list is shown
			if (mDiaryType != 5 && mDiaryType != 3 && mDiaryType != 4
					&& !adapter.getClass().getSimpleName().equals("DiaryAdapter")) {
				mDiaryListView.setAdapter(mDiaryAdapter);
			}
			String headerTitle = "";
			// With an empty search, the header shows only at level 1 of a group mode. Mode 3 at
			// level 1 shows the folder name, modes 4 and 5 at level 1 show ALL, and mode 1 hides
			// the header. Any other search value, null included, shows SEARCH RESULTS.
			if (mSearchString != null && mSearchString.length() <= 0) {
				if ((mDiaryType != 5 && mDiaryType != 3 && mDiaryType != 4)
						|| mLevel != 1) {
					visibility = View.GONE;
				}
				mHeaderTitle.setVisibility(visibility);
				mSeperatorImage.setVisibility(visibility);
				if (mDiaryType == 3 && mFolderName != null) {
					headerTitle = mFolderName;
				} else {
					headerTitle = "ALL";
				}
			} else {
				headerTitle = "SEARCH RESULTS";
				// Unlike the empty-search branch, this also reveals the whole title layout.
				rootView.findViewById(R.id.title_layout).setVisibility(
						View.VISIBLE);
				mHeaderTitle.setVisibility(View.VISIBLE);
				mSeperatorImage.setVisibility(View.VISIBLE);
			}
			mHeaderTitle.setText(headerTitle);
		}

	};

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
			// The trimmed text becomes the query for every later load. On a group list at level 0,
			// the group fetch is rescheduled 300 ms out without a progress dialog, and each
			// further keystroke cancels the pending one through the shared mTimer, so typing "abc"
			// quickly runs a single fetch. Elsewhere the diary list reloads.
			String seachString = mSearchField.getText().toString();
			mSearchString = seachString.trim();
			if ((mDiaryType == 3 || mDiaryType == 5 || mDiaryType == 4)
					&& mLevel == 0) {

				if (mDiaryType == 3) {
					startFolderAsyncTask(300, false);
				} else if (mDiaryType == 5) {
					startPartnerAsyncTask(300, false);
				} else if (mDiaryType == 4) {
					startTagAsyncTask(300, false);
				}
			} else {
				refreshList();
			}
		}
	};

	T2TagHolder mTagHolder = null;
	
	/**
	 * Queries synchronously on the main thread and binds a fresh adapter. It needs mTagId and
	 * mTagHolder set, which onItemClick does before calling it.
	 */
	void populateTagData() {
		mDiary = T2DiaryHolder
				.getDiaryListForTag(mTagId, mSearchString);
		mDiaryAdapter = new DiaryAdapter(getActivity());
		mDiaryAdapter.setDiary(mDiary);
		mDiaryListView.setAdapter(mDiaryAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mTagHolder.getmTagName());
	}

	/**
	 * Same as populateTagData, for the open folder; a Default Folder row passes a null id together
	 * with its name.
	 */
	void populateFolderData() {

		mDiary = T2DiaryHolder.getDiaryListForFolder(mFolderName, mFolderId,
				mSearchString);
		mDiaryAdapter = new DiaryAdapter(getActivity());
		mDiaryAdapter.setDiary(mDiary);
		mDiaryListView.setAdapter(mDiaryAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mFolderName);

	}

	/**
	 * Same as populateTagData, for the open partner; mPartner must be set, because its name
	 * becomes the header.
	 */
	void populatePartnerData() {
		mDiary = T2DiaryHolder
				.getDiaryListForPartner(mPartnerId, mSearchString);
		mDiaryAdapter = new DiaryAdapter(getActivity());
		mDiaryAdapter.setDiary(mDiary);
		mDiaryListView.setAdapter(mDiaryAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mPartner.getName());
	}

	/**
	 * At level 0 of a group mode, the position indexes the group list the current adapter shows
	 * (mFolders, mPartners or mTags), and the tap opens that group at level 1 and enables back.
	 * Anywhere else, the position indexes mDiary and opens the diary editor for that diary's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (mDiaryType == 3
				&& mLevel == 0 ) {
			mIsBackEnabled = true;
			mLevel++;
			T2FolderHolder folder = mFolders.get(position);
			mFolderName = folder.getmFolderName();
			mFolderId = folder.getmFolderId();
			populateFolderData();

		} else if (mDiaryType == 5
				&& mLevel == 0 ) {
			mIsBackEnabled = true;
			mLevel++;
			// mPartners holds the list the PartnerAdapter displays, because DBFetch swapped it in
			// from mFetchedPartners, so the positions line up.
			mPartner = mPartners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();

		} else if (mDiaryType == 4
				&& mLevel == 0) {
			mIsBackEnabled = true;
			mLevel++;
			mTagHolder = mTags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();

		} else {
			Intent editDiaryIntent = new Intent(getActivity(),
					DiaryEditActivity.class);
			editDiaryIntent.putExtra("DIARY_TYPE", "EDIT_DIARY");
			editDiaryIntent.putExtra("diaryid", mDiary.get(position)
					.getDiaryId());
			startActivity(editDiaryIntent);
		}

	}

	/**
	 * Group rows return false and leave the long press unconsumed. On diary rows, the selection is
	 * cleared only when edit mode is first entered, so a long press while already editing keeps
	 * the earlier picks.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		if ((mDiaryType == 3 || mDiaryType == 5 || mDiaryType == 4)
				&& mLevel == 0) {

		} else {

			if (!mIsEditing) {
				mDiaryAdapter.clearList();
			}
			setEditMode(true);
			return true;
		}
		return false;
	}

	/**
	 * The edit-mode menu's first three items are taken by index as share, mail and delete, so
	 * their order in that menu resource matters. All three start disabled until a diary is
	 * selected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mIsEditing) {
			inflater.inflate(R.menu.diary_selected_action_items, menu);
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
		} else
			inflater.inflate(R.menu.diary_action_items, menu);

		enableOptionsMenu(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.diary_menu_new_item:

			// A new diary needs storage space left unless there is no network. With 0.0 space
			// while online, the A829 message shows; while offline, the editor opens regardless of
			// space.
			if (UserData.availableUserSpace > 0.0 ||

			!T2Utils.isNetworkAvailable(getActivity()
					.getApplicationContext())) {
				Intent editDiaryIntent = new Intent(getActivity(),
						DiaryEditActivity.class);
				editDiaryIntent.putExtra("DIARY_TYPE", "NEW_DIARY");
				startActivity(editDiaryIntent);
			} else {
				T2Utils.toast(getActivity(), T2Utils.getMessage("A829"));
			}
			break;
		case R.id.diary_menu_search:
			populateSearch();
			break;
		case R.id.diary_menu_refresh:
			// refreshUI reloads the list when it receives this same key.
			SyncManager.getInstance(getActivity()).refresh("diary_download");
			break;
		case R.id.diary_menu_share:
			showShareDialog();
			break;
		case R.id.diary_menu_mail:
			showEmailDialog();
			break;
		case R.id.diary_menu_delete:
			deleteDiary();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the menu only while the navigation drawer is closed; while the drawer is open, the
	 * menu is left as it is. Outside edit mode, it also installs the spinner as the action bar's
	 * custom view with a fresh DiaryOptions adapter and selects the row matching mDiaryType.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (!((HomeActivity) getActivity()).mDrawerLayout
				.isDrawerOpen(((HomeActivity) getActivity()).mDrawerChildLayout)) {
			menu.clear();
			if (mIsEditing) {
				getActivity().getMenuInflater().inflate(
						R.menu.diary_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			} else {

				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setCustomView(R.layout.actionbar_view);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME);
				spinner = (CustomSpiner) actionBar.getCustomView()
						.findViewById(R.id.spinner);

				DiaryOptions customAdapter = new DiaryOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);

				// Positions equal mDiaryType values, so restoring the spinner needs no mapping.
				spinner.setSelection(mDiaryType);
				getActivity().getMenuInflater().inflate(
						R.menu.diary_action_items, menu);
			}
		}
	}

	/**
	 * Any pick returns to level 0, disables back and hides the header before switching modes.
	 * Group modes fetch at once with a progress dialog. Label rows 0 and 2 match no case and leave
	 * mDiaryType unchanged.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			mLevel = 0;
			mIsBackEnabled = false;
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			switch (position) {
			case 1:
				mDiaryType = 1;
				refreshList();
				break;
			case 3:
				mDiaryType = 3;
				startFolderAsyncTask(0, true);
				break;
			case 4:
				mDiaryType = 4;
				startTagAsyncTask(0, true);
				break;
			case 5:
				mDiaryType = 5;
				startPartnerAsyncTask(0, true);
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Clearing the field fires the watcher, which already schedules a reload. In a level 0 group
	 * mode, the call that follows replaces that 300 ms fetch, through the shared mTimer, with an
	 * immediate one that shows a progress dialog.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_cancel:
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			if ((mDiaryType == 3 || mDiaryType == 5 || mDiaryType == 4)
					&& mLevel == 0) {
				if (mDiaryType == 3) {
					startFolderAsyncTask(0, true);
				} else if (mDiaryType == 5) {
					startPartnerAsyncTask(0, true);
				} else if (mDiaryType == 4) {
					startTagAsyncTask(0, true);
				}
			} else {
				refreshList();
			}
			break;
		}

	}

	void refreshList() {
		getDiaryList();
	}

	// Make options items selected
	public void didSelectedDiaryFromAdapter(int selectedDiaryCount) {

		// On API 11 and up, the action items and the "n selected" title follow every count.
		// mEnableAllMenuOptions records which side of zero the count was on, so the menu is
		// invalidated only when the count crosses zero: the counts 0, 1, 2, 0 invalidate at 1 and
		// at the last 0.
		if (T2Utils.deviceApiLevel() >= 11) {
			enableOptionsMenu(selectedDiaryCount);
			getActivity().getActionBar().setTitle(
					selectedDiaryCount + " selected");
		}
		if (selectedDiaryCount > 0 && !mEnableAllMenuOptions) {
			mEnableAllMenuOptions = true;

			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
			}
		} else if (selectedDiaryCount == 0 && mEnableAllMenuOptions) {
			mEnableAllMenuOptions = false;
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Asks for confirmation first; cancel leaves the selection and edit mode as they were.
	 */
	private void deleteDiary() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setMessage(T2Utils.getMessage("A403"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						ArrayList<T2DiaryHolder> diaryLists = mDiaryAdapter.mSelectedDiary;
						long diaryId = T2DiaryHolder
								.markDiaryAsDeleted(diaryLists);

						// A result of -1 counts as failure and leaves edit mode on; the selection
						// is cleared either way.
						if (diaryId != -1) {

							// Runs before clearList below, because it reads the same selected
							// list.
							deleteAttachments();
							SyncManager.getInstance(getActivity()).refresh(
									"diary_upload");

							T2Utils.toast(getActivity()
									.getApplicationContext(), T2Utils
									.getMessage("A404"));

							refreshList();
							setEditMode(false);
						}
						mDiaryAdapter.clearList();
					}
				});

		alertDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Keeps the fragment's and the adapter's edit flags equal, then invalidates the menu so
	 * onPrepareOptionsMenu swaps between the normal and the selected-item menus. Entering edit
	 * mode starts with zero selected and the actions disabled.
	 */
	void setEditMode(boolean editMode) {
		mIsEditing = editMode;
		mDiaryAdapter.mIsEditing = editMode;
		mDiaryAdapter.notifyDataSetChanged();

		if (T2Utils.deviceApiLevel() >= 11) {

			getActivity().invalidateOptionsMenu();
			if (editMode) {
				enableOptionsMenu(0);
				getActivity().getActionBar().setTitle("0 selected");
			} else {
				getActivity().getActionBar().setTitle(R.string.diary_title);
			}

		}
	}

	/**
	 * Checks storage on each resume, then reloads what the current mode shows. Level 1 of a group
	 * mode requeries that group synchronously, level 0 of a group mode is left as it is, and the
	 * all-diaries mode refreshes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkUserStorage();
		if (mDiaryType == 5 || mDiaryType == 3 || mDiaryType == 4) {
			if (mLevel == 1) {
				if (mDiaryType == 3) {
					populateFolderData();
				} else if (mDiaryType == 4) {
					populateTagData();
				} else if (mDiaryType == 5) {
					populatePartnerData();
				}

			}
		} else {
			refreshList();
		}
	}

	String[] mPartnerNames;
	boolean[] mSharedPartnersValues;

	/**
	 * The dialog starts from the ids picked the last time.
	 */
	private void showShareDialog() {

		ShareDialog dialog = new ShareDialog(getActivity(), mSharedIDList,
				new OnShareDialogClickListner() {
					@Override
					public void onShare(ArrayList<String> newSharedList) {
						// removeAll on the list itself empties it in place, so the list object
						// given to the dialog stays the one this fragment holds.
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
	 * For each selected diary, adds each chosen id that is not already among its shared ids and
	 * counts the additions in k. Only diaries that gained an id are saved and uploaded: with
	 * shared ids [a] and chosen [a, b], k is 1 and the diary is saved; with chosen [a], k is 0 and
	 * the diary is skipped.
	 */
	private void shareToSelectedMember() {
		if (mDiaryAdapter.mSelectedDiary.size() > 0) {
			ArrayList<T2DiaryHolder> modifiedDiary = new ArrayList<T2DiaryHolder>();
			for (T2DiaryHolder diary : mDiaryAdapter.mSelectedDiary) {
				int k = 0;
				diary.getDiarySharedIds();
				for (String diaryId : mSharedIDList) {
					if (!T2Utils.containsId(diary.getDiarySharedIds(), diaryId)) {
						diary.getDiarySharedIds().put(diaryId);
						k++;
					}
				}
				if (k > 0) {
					modifiedDiary.add(diary);
				}
			}
			if (modifiedDiary.size() > 0) {
				T2DiaryHolder.insertDiary(modifiedDiary, false);
				SyncManager.getInstance(getActivity().getApplicationContext())
						.refresh("diary_upload");
			}
		}
	}

	/**
	 * The send button checks the whole typed text with isMailValid before sendCategoriesTo splits
	 * it; invalid text only shows the A117 message. The progress dialog opened after sending is
	 * dismissed by emailHandler.
	 */
	private void showEmailDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.manage_partner_add,
				(ViewGroup) rootView.findViewById(R.id.root));

		AlertDialog.Builder emailBuilder = new AlertDialog.Builder(
				getActivity());

		emailBuilder.setTitle(T2Utils.getMessage("A401"));
		emailBuilder.setView(dialoglayout);

		final EditText mail = (EditText) dialoglayout
				.findViewById(R.id.emailEditText);

		emailBuilder.setPositiveButton(R.string.yes_send,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (T2Utils.isMailValid(mail.getText().toString())) {
							sendCategoriesTo(mail.getText().toString());
							mProgressDialog = new ProgressDialog(
									getActivity());
							mProgressDialog.show();
						} else {
							T2Utils.toast(getActivity()
									.getApplicationContext(),
									T2Utils.getMessage("A117"));
							return;
						}
					}
				});
		emailBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = emailBuilder.create();
		dialog.show();

	}

	private void sendCategoriesTo(String mailIds) {
		ArrayList<String> emailList = new ArrayList<String>();
		for (String mailId : mailIds.split(",")) {
			if (T2Utils.isMailValid(mailId)) {
				emailList.add(mailId);
			}
		}

		if (emailList.size() > 0) {
			JSONObject data = null;
			String url = WebAPIs.getMailCategoryURL();
			Log.i("Mail", url);
			ArrayList<Object> selectedDiary = new ArrayList<Object>(
					mDiaryAdapter.mSelectedDiary);
			try {
				data = WebAPIs.getEmailData(emailList, selectedDiary, 2);
				String temp = data.toString();
				Log.i("Mail 1", temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkHandler mailHandler = new NetworkHandler(getActivity(), url,
					data, emailHandler);
			mailHandler.start();
		}

	}

	/**
	 * Edit mode ends only when the progress dialog was still showing. what 0 shows the A402
	 * message, and other codes show nothing.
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
				T2Utils.toast(getActivity().getApplicationContext(),
						T2Utils.getMessage("A402"));
			}
		}
	};

	/**
	 * Only the diary_download key reloads, and other keys are ignored; msg must not be null.
	 */
	@Override
	public void refreshUI(String msg) {
		if (msg.equals("diary_download")) {
			getDiaryList();
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has captured the three edit-mode items. Zero selected
	 * disables all three, and any other count enables all three.
	 */
	private void enableOptionsMenu(int selectedDiaryCount) {
		if (menuShare == null || menuMail == null || menuDelete == null)
			return;
		if (selectedDiaryCount == 0) {
			menuShare.setEnabled(false);
			menuMail.setEnabled(false);
			menuDelete.setEnabled(false);
		} else {
			menuShare.setEnabled(true);
			menuMail.setEnabled(true);
			menuDelete.setEnabled(true);
		}
	}

	/**
	 * The codes 503, 401, 417 and 500 from the storage check each show their own message; any
	 * other code shows nothing.
	 */
	public Handler UserStorageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 503:
				T2Utils.toast(getActivity().getApplicationContext(),
						T2Utils.getMessage("A819"));
				break;
			case 401:
				T2Utils.toast(getActivity().getApplicationContext(),
						T2Utils.getMessage("A821"));
				break;
			case 417:
				T2Utils.toast(getActivity().getApplicationContext(),
						T2Utils.getMessage("A820"));
				break;

			case 500:
				T2Utils.toast(getActivity().getApplicationContext(),
						T2Utils.getMessage("A822"));
				break;

			}
		}
	};

	/**
	 * Fetches and parses the storage reply on a new thread, which keeps the network call off the
	 * main thread. Results reach UserStorageHandler, and failures are only printed.
	 */
	void checkUserStorage() {

		new Thread() {
			public void run() {

				String url = WebAPIs.getUserAvailableStorage(getActivity());
				try {
					
					mStorageSpacehandler = new AvailableStorageSpaceHandler(
							T2Utils.getJSONResponseString(url),
							UserStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Spinner rows built from options. Rows 0 and 2 are disabled labels drawn in dark gray, and
	 * the rest are selectable and drawn in white. getItem returns null and getItemId returns 0 for
	 * every row.
	 */
	class DiaryOptions extends BaseAdapter {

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
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {

			getItemViewType(position);
			if (position == 0 || position == 2) {

				return false;
			}

			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {

				LayoutInflater vi = LayoutInflater.from(getActivity());

				view = vi.inflate(R.layout.spinner_list_item, null);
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

	/**
	 * Only diaries with an attachment file name recorded have that file removed from the device
	 * and their attachment record deleted.
	 */
	private void deleteAttachments() {
		ArrayList<T2DiaryHolder> diaryLists = mDiaryAdapter.mSelectedDiary;
		for (int i = 0; i < diaryLists.size(); i++) {
			T2DiaryHolder holder = diaryLists.get(i);
			String fileName = T2AttachmentHolder.getFileName(holder
					.getDiaryId());
			if (fileName != null) {
				T2Utils.deleteAttachmentFile(holder.getDiaryId(),
						getActivity());
				T2AttachmentHolder.deleteAttachment(holder.getDiaryId(), false);
			}
		}
	}

	/**
	 * Serves both group lists: true reads mFolders and false reads mTags, showing each name with
	 * its diary count in parentheses, for example "(3)". Tag rows also swap in the filter icon.
	 * Both lists are read when a row is bound, so they must match what DBFetch last loaded.
	 */
	class FolderAdapter extends BaseAdapter {

		boolean isFolder = false;

		public FolderAdapter(boolean isFolder) {
			this.isFolder = isFolder;
		}

		@Override
		public int getCount() {
			return (isFolder) ? mFolders.size() : mTags.size();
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

			View view = convertView;

			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				view = vi.inflate(R.layout.folder_list_row, null);
			}

			TextView folderName = (TextView) view
					.findViewById(R.id.folder_name);
			view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			TextView folderCount = (TextView) view
					.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			if (isFolder) {
				folderName.setText(mFolders.get(position).getmFolderName());
				folderCount.setText("(" + mFolders.get(position).getmCount()
						+ ")");

			} else {
				folderName.setText(mTags.get(position).getmTagName());
				folderCount.setText("(" + mTags.get(position).getmCount() + ")");
				ImageView image = (ImageView) view
						.findViewById(R.id.folder_listrow_image);
				image.setImageResource(R.drawable.common_filter_button);
			}

			return view;
		}
	}

	/**
	 * Reads mPartners when a row is bound, showing each partner's name, the picture loaded by URL
	 * through ImageLoader, and the diary count; the folder icon is hidden and the picture shown in
	 * its place.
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

			View view = convertView;

			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getActivity());
				view = vi.inflate(R.layout.folder_list_row, null);
			}

			TextView partnerName = (TextView) view
					.findViewById(R.id.folder_name);
			ImageView partnerImage = (ImageView) view
					.findViewById(R.id.partner_pic);
			partnerImage.setVisibility(View.VISIBLE);
			view.findViewById(R.id.folder_listrow_image).setVisibility(
					View.GONE);
			partnerName.setText(mPartners.get(position).getName());
			String fileName = mPartners.get(position).getPic();
			imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(fileName),
					partnerImage, false);

			TextView folderCount = (TextView) view
					.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			folderCount
					.setText("(" + mPartners.get(position).getCount() + ")");

			return view;
		}
	}

	/**
	 * Handles request 11 only when the result is RESULT_OK (-1). The returned folder becomes the
	 * open one, though getDiaryList filters by it only while mDiaryType is 3.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11) {
			if (resultCode == -1) {
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				refreshList();
			}
		}
	}

	/**
	 * Undoes one step per press, in this order: leave edit mode and clear the selection, else
	 * close the search and reload, else go from level 1 back to the group list of the current
	 * mode. At level 0 with no search and no edit mode, it does nothing.
	 */
	@Override
	public void onCustomBackPressed() {
		if (mIsEditing) {
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mDiaryAdapter.mIsEditing = false;
			mDiaryAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11) {
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(R.string.diary_title);
			}
			mDiaryAdapter.clearList();
		} else if (mIsSearching) {
			mSearchField.setText("");
			mSearchString = "";
			mIsSearching = false;
			mSearchView.setVisibility(View.GONE);
			refreshList();
		} else if (mDiaryType == 3 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled=false;
			startFolderAsyncTask(0, true);
		} else if (mDiaryType == 4 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled=false;
			startTagAsyncTask(0, true);
		} else if (mDiaryType == 5 && mLevel == 1) {
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled=false;
			startPartnerAsyncTask(0, true);
		}
	}

	/**
	 * Called from DBFetch's background thread. Puts a Default Folder entry with a null id ahead of
	 * the stored folders, then sets each entry's diary count for the current search text, read
	 * from mSearchString rather than from the parameter. A null search leaves mFolders empty. The
	 * list is assigned here directly, while partners go through mFetchedPartners.
	 */
	void showFolder(String search) {
		ArrayList<T2FolderHolder> all = new ArrayList<T2FolderHolder>();

		T2FolderHolder defaultHolder = new T2FolderHolder();
		defaultHolder.setmFolderId(null);
		defaultHolder.setmFolderName("Default Folder");
		all.add(defaultHolder);

		all.addAll(T2FolderHolder.getFolderList());
		ArrayList<T2FolderHolder> tempFolders = new ArrayList<T2FolderHolder>();
		if (search != null) {
			for (int i = 0; i < all.size(); i++) {
				int dCount = T2DiaryHolder.getDiaryCountForFolder(all
						.get(i).getmFolderName(), all.get(i)
						.getmFolderId(), mSearchString);
				all.get(i).setmCount(dCount);
				tempFolders.add(all.get(i));
			}
		}
		mFolders = tempFolders;
	}

	/**
	 * Loads active partners with their diary counts into mFetchedPartners, which onPostExecute
	 * makes current. As in showFolder, a null search leaves the list empty.
	 */
	void showPartners(String search) {
		ArrayList<UserPartnerAndInvitation> active = UserPartnerAndInvitation
				.getActivePartners(getActivity().getApplicationContext());
		ArrayList<UserPartnerAndInvitation> tempPartners = new ArrayList<UserPartnerAndInvitation>();
		if (search != null) {
			for (int i = 0; i < active.size(); i++) {
				int dCount = T2DiaryHolder.getDiaryCountForPartner(active
						.get(i).getId(), mSearchString);
				active.get(i).setCount(dCount);
				tempPartners.add(active.get(i));
			}
		}
		mFetchedPartners = tempPartners;
	}

	/**
	 * Waits delay ms on a Timer, then asks partnerHandler on the main thread to start the fetch,
	 * since an AsyncTask must be started there. what 0 means the progress dialog is shown, and 1
	 * means it is not.
	 */
	void startPartnerAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				
				partnerHandler.sendEmptyMessage((isProgressShown) ? 0 : 1);

			}
		};
		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Same as startPartnerAsyncTask, but sends to tagHandler.
	 */
	void startTagAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				tagHandler.sendEmptyMessage((isProgressShown) ? 0 : 1);

			}
		};
		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Same as startPartnerAsyncTask, but sends to folderHandler.
	 */
	void startFolderAsyncTask(long delay, final boolean isProgressShown) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				folderHandler.sendEmptyMessage((isProgressShown) ? 0 : 1);

			}
		};
		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Cancels the previous fetch before starting a new one. A cancelled fetch skips onPostExecute,
	 * so it cannot rebind the list after a newer one. fetchOption 2 loads partners.
	 */
	Handler partnerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 2);
			mDBFetch.execute(mSearchString);
			
		}
	};

	/**
	 * Same as partnerHandler, with fetchOption 1 for tags.
	 */
	Handler tagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 1);
			mDBFetch.execute(mSearchString);
		}
	};

	/**
	 * Same as partnerHandler, with fetchOption 0 for folders.
	 */
	Handler folderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mDBFetch.isCancelled()) {
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), msg.what == 0, 0);
			mDBFetch.execute(mSearchString);
		}
	};

	/**
	 * Same as showFolder but for tags, with no default entry; the results go to mTags.
	 */
	void showTags(String search) {
		ArrayList<T2TagHolder> all = new ArrayList<T2TagHolder>();
		all.addAll(T2TagHolder.getTagList());
		ArrayList<T2TagHolder> tempTags = new ArrayList<T2TagHolder>();
		if (search != null) {
			for (int i = 0; i < all.size(); i++) {
				int dCount = T2DiaryHolder.getDiaryCountForTag(all.get(i)
						.getmTagId(), mSearchString);
				all.get(i).setmCount(dCount);
				tempTags.add(all.get(i));
			}
		}
		mTags = tempTags;
	}

	/**
	 * fetchOption picks the loader: 0 for folders, 1 for tags, 2 for partners. doInBackground
	 * reads mSearchString rather than its parameter and returns null. onPostExecute, on the main
	 * thread, dismisses the dialog and binds a new adapter for the loaded list.
	 */
	private class DBFetch extends AsyncTask<String, Integer, Long> {
		boolean isProgressShown = false;
		ProgressDialog mProgressDialog;
		int fetchOption = 0;

		public DBFetch(Context context, boolean isProgressShown, int fetchOption) {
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
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (fetchOption == 2) {
				// mPartners is replaced only here, on the main thread, after the background load
				// has finished.
				mPartners = mFetchedPartners;
				mPartnersAdapter = new PartnerAdapter();

				mDiaryListView.setAdapter(mPartnersAdapter);
			} else if (fetchOption == 0) {
				mFolderAdapter = new FolderAdapter(true);

				mDiaryListView.setAdapter(mFolderAdapter);
			} else if (fetchOption == 1) {
				mFolderAdapter = new FolderAdapter(false);

				mDiaryListView.setAdapter(mFolderAdapter);
			}
		}

		/**
		 * A cancelled fetch gets this call instead of onPostExecute, so only its dialog is closed
		 * and the list keeps its current adapter.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	}

}
