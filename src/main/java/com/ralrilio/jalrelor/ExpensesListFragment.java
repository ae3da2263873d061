/*
 * Lists money records and lets the user filter, search and act on them. An action bar spinner sets
 * mExpenseType. All, Month and Year show records directly. Folder, Tag and Partner first show a
 * level-0 list of groups with record counts, and tapping a group goes down to level 1, which shows
 * that group's records. Flat record lists are loaded on a Timer thread and handed to
 * ExpensesHandler on the main thread. Group lists are built in a DBFetch background task,
 * scheduled through the shared mTimer so that typing is debounced. A long press enters edit mode,
 * where the selected records can be shared, mailed or deleted. mExpenseType, mLevel and
 * mSearchString together decide what every reload fetches.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2AttachmentHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2MoneyHolder;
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
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.listadapter.ExpensesAdapter;
import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as click listener for the search cancel button and as item and long-click listener for
 * the single list view, which shows records or groups depending on mode and level.
 */
@SuppressLint("NewApi")
public class ExpensesListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	/**
	 * Request codes for the editor; onActivityResult reloads the list whatever code comes back,
	 * and reads folder extras only for code 11.
	 */
	private static final int REQUEST_CODE_ADD = 1;
	private static final int REQUEST_CODE_EDIT = 0;
	/**
	 * Replaced as a whole by each fetch; getExpensesList assigns it on a Timer thread and
	 * ExpensesHandler reads it on the main thread.
	 */
	ArrayList<T2MoneyHolder> mExpenses = null;
	ExpensesAdapter mExpensesAdapter = null;
	ListView mExpensesListView = null;
	RelativeLayout mSearchView = null;
	/**
	 * Holds the trimmed search text, and "" means no search. When it is null, getExpensesList
	 * fetches nothing and only re-posts the current list.
	 */
	String mSearchString = "";
	EditText mSearchField = null;
	TextView mHeaderTitle = null;
	ImageView mSeperatorImage = null;
	/**
	 * Set by the refresh menu item and consumed once by refreshUI, so only a user-requested
	 * download triggers a reload.
	 */
	private boolean isRefreshing;
	// 1 --> All 2 --> Month 3 --> Year 5 --> Folder 6 --> Tag 7 --> Partner
	int mExpenseType = 1;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	String mFolderName = null;
	String mFolderId =  null;
	/**
	 * Rebuilt together by getPartnersList, in the order of mFetchedPartners.
	 */
	String[] mPartnerNames;
	boolean[] mSharedPartnersValues;
	View rootView = null;
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	ArrayList<UserPartnerAndInvitation> mFetchedPartners = null;
	ArrayList<T2FolderHolder> mFetchedFolders = null;
	ArrayList<T2TagHolder> mFetchedTags = null;
	private MenuItem menuShare;
	private MenuItem menuMail;
	private MenuItem menuDelete;
	/**
	 * The same list object is passed to ShareDialog, so onShare updates it in place instead of
	 * replacing it.
	 */
	ArrayList<String> mSharedIDList = null;
	ArrayList<String> options = new ArrayList<String>();
	CustomSpiner spinner = null;
	String mPartnerId =  null;
	/**
	 * The handlers keep only one current task, cancelling the previous one before they create and
	 * run a new one.
	 */
	DBFetch mDBFetch = null;
	ArrayList<T2FolderHolder> mFolders = null;
	FolderAdapter mFolderAdapter = null;
	PartnerAdapter mPartnersAdapter = null;
	/**
	 * Used only in modes 5, 6 and 7: 0 shows the group list and 1 shows the records of the chosen
	 * group.
	 */
	int mLevel = 0;
	UserPartnerAndInvitation mPartner = null;
	/**
	 * onCreateView sets this to 750, and the first getExpensesList run resets it to 0, so only the
	 * first load waits 750 ms.
	 */
	int mDelay = 0;
	/**
	 * Shared by the folder, tag and partner schedulers; each cancels the pending timer before
	 * scheduling, so only the latest request runs.
	 */
	Timer mTimer;
	protected ProgressDialog mProgressDialog;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views that the Timer
	 * thread must not touch.
	 */
	Handler ExpensesHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			mExpensesAdapter.setExpense(mExpenses);
			mExpensesAdapter.notifyDataSetChanged();
			ListAdapter a = mExpensesListView.getAdapter();
			Class c = a.getClass();
			// If a group adapter is still attached in a flat mode, the record adapter is put back.
			// Modes 5, 6 and 7 are excluded because their own paths set the adapter.
			if (mExpenseType != 5
					&& mExpenseType != 7
					&& mExpenseType != 6
					&& !c.getSimpleName().equals("ExpensesAdapter"))
			{
				mExpensesListView.setAdapter(mExpensesAdapter);
			}
			String title;
			// A null search string also takes the search title. Example: with type 2 and "" the
			// title is "MONTH"; types 6 and 7 fall back to "ALL".
			if (mSearchString == null || mSearchString.length() > 0)
			{
				title = "SEARCH RESULTS";
			}
			else
			{
				if (mExpenseType == 1)
				{
					title = "ALL";
				}
				else if (mExpenseType == 3)
				{
					title = "YEAR";
				}
				else if (mExpenseType == 2)
				{
					title = "MONTH";
				}
				else if (mExpenseType == 5)
				{
					title = mFolderName;
				}
				else
				{
					title = "ALL";
				}
			}
			mHeaderTitle.setText(title);
		}
	};
	
	/**
	 * Only afterTextChanged acts; it reads the whole field, not the change range.
	 */
	TextWatcher searchFieldWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			String searchString = mSearchField.getText().toString();
			mSearchString = searchString.trim();
			// At level 0 of a group mode the group counts are recomputed after 300 ms with no
			// progress dialog, so each keystroke restarts the wait. Otherwise the records reload
			// straight away.
			if ((mExpenseType == 5 || mExpenseType == 7 || mExpenseType == 6)
					&& mLevel == 0)
			{
				 if (mExpenseType == 5)
				{
					startFolderAsyncTask(300, false);
				}
				else if (mExpenseType == 7)
				{
					startPartnerAsyncTask(300, false);
				}
				else  if (mExpenseType == 6)
				{
					startTagAsyncTask(300,false);
				}
			}
			else
			{
				refreshList();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Setting the delay here makes the first record load wait 750 ms.
		rootView = inflater.inflate(R.layout.expenses_listing, container, false);
		mDelay = 750;
		setHasOptionsMenu(true);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		
		super.onActivityCreated(savedInstanceState);
		mExpensesListView = (ListView) rootView
				.findViewById(R.id.expensesListView);
		mSearchView = (RelativeLayout) rootView
				.findViewById(R.id.search_layout);
		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		mHeaderTitle = (TextView) rootView
				.findViewById(R.id.list_view_title);
		mSeperatorImage = (ImageView) rootView
				.findViewById(R.id.category_seperator);

		ImageButton cancelButton = (ImageButton) rootView
				.findViewById(R.id.search_cancel);
		cancelButton.setOnClickListener(this);

		mDBFetch = new DBFetch(getActivity(), true, 0);

		// The order is significant: positions 1–3 and 5–7 are the mExpenseType values, and 0 and 4
		// are the headers that ExpensesOptions disables.
		options.add("Filter by");
		options.add("All");
		options.add("Month");
		options.add("Year");
		options.add("View as");
		options.add("Folder");
		options.add("Tag");
		options.add("Partner");


		Bundle bundle = getArguments();
		mSearchString = bundle
				.getString("searchString");
		if (mSearchString != null && mSearchString.length() > 0)
		{
			populateSearch();
			mHeaderTitle.setVisibility(View.VISIBLE);
			mSeperatorImage.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
		}
		mExpensesAdapter = new ExpensesAdapter(getActivity());
		mExpenses = new ArrayList<T2MoneyHolder>();
		// The fetch is asynchronous, so the adapter is first attached to an empty list that
		// ExpensesHandler fills in later.
		getExpensesList();
		mExpensesAdapter.setExpense(mExpenses);
		mExpensesListView.setAdapter(mExpensesAdapter);
		mExpensesListView.setOnItemClickListener(this);
		mExpensesListView.setOnItemLongClickListener(this);
		mSharedIDList = new ArrayList<String>();
		// The watcher is removed before it is added, so it is never registered twice, because
		// populateSearch adds it as well.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
	}

	/**
	 * Each call creates its own one-shot Timer, which is cancelled after running, so these calls
	 * are not debounced against each other.
	 */
	void getExpensesList()
	{
		final Timer buttonTimer = new Timer();
		buttonTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				mDelay = 0;
				if (mSearchString != null)
				{
					// The branch is chosen by type and group key. A folder with no name falls back
					// to the all-records query (type 1). A partner with no id uses the type-7
					// generic query. Both tag cases make the same call.
					if (mExpenseType == 5
							&& mFolderName != null)
					{
						mExpenses = T2MoneyHolder.getMoneyListForFolder(
								mFolderName,mFolderId, mSearchString);
					}
					else if (mExpenseType == 5
							&& mFolderName == null)
					{
						mExpenses = T2MoneyHolder.getMoneyList(
								1, mSearchString);
					}
					else if (mExpenseType == 7
							&& mPartnerId != null)
					{
						mExpenses = T2MoneyHolder.getMoneyListForPartner(
								mPartnerId, mSearchString);
					}
					else if (mExpenseType == 7
							&& mPartnerId == null)
					{
						mExpenses = T2MoneyHolder.getMoneyList(
								mExpenseType, mSearchString);
					}
					else if (mExpenseType == 6
							&& mTagId != null)
					{
						mExpenses = T2MoneyHolder.getMoneyListForTag(
								mTagId, mSearchString);
					}
					else if (mExpenseType == 6
							&& mTagId == null)
					{
						mExpenses = T2MoneyHolder.getMoneyListForTag(
								mTagId, mSearchString);
					}
					else
					{
						mExpenses = T2MoneyHolder.getMoneyList(
								mExpenseType, mSearchString);
					}
				}
				// The message is posted even when no fetch ran, so the title and adapter are still
				// refreshed.
				ExpensesHandler.sendEmptyMessage(0);
				buttonTimer.cancel();
			}
		}, mDelay);
	}

	private void populateSearch()
	{
		// The field is filled before the watcher is attached again, and the keyboard toggle opens
		// the keyboard when it is hidden.
		mSearchField.setText(mSearchString);
		mSearchView.setVisibility(View.VISIBLE);
		mIsSearching = true;
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// In edit mode the share, mail and delete items are taken by position 0, 1 and 2, so the
		// menu resource must keep that order. They start disabled until something is selected.
		if (mIsEditing == true)
		{
			inflater.inflate(R.menu.expenses_selected_action_items, menu);
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
		}
		else
		{
			inflater.inflate(R.menu.expenses_action_items, menu);
		}
		enableOptionsMenu(0);
		return;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.expenses_menu_new_item:
		{
			// Adding is blocked only when there is no space left and the network is up; offline,
			// the editor opens anyway.
			if (!(UserData.availableUserSpace > 0)
					&& T2Utils.isNetworkAvailable(getActivity()
							.getApplicationContext()))
			{
				T2Utils.toast(getActivity(),
						T2Utils.getMessage("A829"));
				return super.onOptionsItemSelected(item);
			}
			Intent editExpensesIntent = new Intent(getActivity(),
					ExpensesEditActivity.class);
			editExpensesIntent.putExtra("EXPENSES_TYPE",
					"NEW_EXPENSES");
			startActivityForResult(editExpensesIntent, REQUEST_CODE_ADD);
			break;
		}
		case R.id.expenses_menu_search:
		{
			populateSearch();
		}
			break;
		case R.id.expenses_menu_refresh:
			// The flag is set before the download starts so that refreshUI reloads once when the
			// sync reports back.
			isRefreshing = true;
			downloadExpenses();
			break;
		case R.id.expenses_menu_share:
			showShareDialog();
			break;
		case R.id.expenses_menu_mail:
			showEmailDialog();
			break;
		case R.id.expenses_menu_delete:
			deleteExpenses();
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	private void deleteExpenses()
	{
		// Confirmation is required. The dialog cannot be dismissed by touching outside it, only by
		// its buttons.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		// set dialog message
		alertDialogBuilder.setMessage(T2Utils
				.getMessage("A603"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_delete,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						// A return of -1 is treated as failure, and then nothing else happens
						// except clearing the selection. Attachments are removed before clearList
						// because deleteAttachments reads mSelectedTasks.
						long deleteStatus = T2MoneyHolder.markMoneyAsDeleted(mExpensesAdapter.mSelectedTasks);
						if (-1 != deleteStatus) {
							deleteAttachments();
							SyncManager
									.getInstance(getActivity())
									.refresh("expense_upload");
							T2Utils.toast(getActivity(),T2Utils.getMessage("A604"));
							refreshList();
							setEditMode(false);
						}
						mExpensesAdapter.clearList();

					}
				});

		alertDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt only while the navigation drawer is closed; with the drawer open,
		// the menu is left as it is.
		if (!((HomeActivity) getActivity()).mDrawerLayout
				.isDrawerOpen(((HomeActivity) getActivity()).mDrawerChildLayout))
		{
			menu.clear();
			if (mIsEditing == true)
			{
				getActivity().getMenuInflater().inflate(
						R.menu.expenses_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			}
			else
			{
				// Outside edit mode the action bar shows the custom spinner. It gets a fresh
				// adapter and listener each time, and is set back to the current type.
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setCustomView(R.layout.actionbar_view);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_HOME);
				spinner = (CustomSpiner) actionBar.getCustomView()
						.findViewById(R.id.spinner);
				ExpensesOptions customAdapter = new ExpensesOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
				spinner.setSelection(mExpenseType);

				MenuInflater mi = getActivity().getMenuInflater();
				mi.inflate(R.menu.expenses_action_items, menu);

			}
		}
	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{

			// Any choice resets to level 0 and hides the group header. Positions 0 and 4 are
			// disabled, so no case handles them.
			mLevel = 0;
			mIsBackEnabled = false;
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			switch (position)
			{
			case 1:
				mExpenseType = 1;
				refreshList();
				break;

			case 2:
				mExpenseType = 2;
				refreshList();
				break;

			case 3:
				mExpenseType = 3;
				refreshList();
				break;

			case 5:
				mExpenseType = 5;
				startFolderAsyncTask(0,true);
				break;

	            case 6:
	            	mExpenseType = 6;
	            	startTagAsyncTask(0,true);
	                break;
			case 7:

				mExpenseType = 7;
				startPartnerAsyncTask(0,true);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.search_cancel:

			// setText("") also fires the watcher. In a group mode its 300 ms task is then
			// cancelled by the zero-delay call below, so only one fetch runs.
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			if ((mExpenseType == 5 || mExpenseType == 7 || mExpenseType == 6)
					&& mLevel == 0)
			{
				if (mExpenseType == 5)
				{
					startFolderAsyncTask(0,true);
				}
				else if (mExpenseType == 7)
				{
					startPartnerAsyncTask(0,true);
				}
				else if (mExpenseType == 6)
				{
				   startTagAsyncTask(0,true);
				}
			}
			else
			{
				refreshList();
			}
			break;
		}
	}

	private void downloadExpenses()
	{
		// The list is not reloaded here; refreshUI does that when the sync reports a key other
		// than "expense_upload".
		SyncManager.getInstance(getActivity()).refresh(
				"expense_download");
	}

	public void onResume()
	{
		super.onResume();
		// The storage check runs on its own thread at every resume.
		checkUserStorage();
		// A group mode at level 1 reloads its records synchronously. At level 0 nothing is
		// reloaded, and the flat modes reload through the timer.
		if ((mExpenseType == 5 || mExpenseType == 7 || mExpenseType == 6))
		{
			if (mLevel == 1)
			{
				if (mExpenseType == 5)
				{
					populateFolderData();
				}
				else if (mExpenseType == 6)
				{
					populateTagData();
				}
				else if (mExpenseType == 7)
				{
					populatePartnerData();
				}
			}
		}
		else
		{
			refreshList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Folder extras are read only for request code 11 with RESULT_OK; any other result just
		// reloads.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK)
		{
			mFolderName = data
					.getStringExtra("folder_name");
			mFolderId = data.getStringExtra("folder_id");
		}
		refreshList();
	}

	void refreshList()
	{
		getExpensesList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id)
	{
		// Long press enters edit mode only when expenses are listed. At level 0 of folder, tag or
		// partner mode the rows are groups. The event is consumed only when edit mode is entered.
		if (!((mExpenseType == 5
				|| mExpenseType == 7 || mExpenseType == 6) && mLevel == 0))
		{
			// The selection is cleared only when edit mode is first entered, so a second long
			// press keeps the current picks.
			if (!mIsEditing)
			{
				mExpensesAdapter.clearList();
			}
			setEditMode(true);
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// At level 0 the position indexes the list that the current group adapter was built from.
		// For folders, position 0 is "Default Folder", whose id is null.
		if (mExpenseType == 5 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			T2FolderHolder folder = mFolders.get(position);
			mFolderName = folder.getmFolderName();
			mFolderId = folder.getmFolderId();
			populateFolderData();
		}
		else if (mExpenseType == 7
				&& mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			mPartner = mPartners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();
		}
		else if (mExpenseType == 6
				&& mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			mTagHolder = mTags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();
		}
		else
		{
			// Otherwise the row is a record, and it opens in the editor by its money id.
			Intent editExpensesIntent = new Intent(getActivity(),
					ExpensesEditActivity.class);
			editExpensesIntent
			.putExtra("EXPENSES_TYPE", "EDIT_EXPENSES");
			editExpensesIntent.putExtra("moneyid", mExpensesAdapter.getItem(position)
					.getMoneyId());
			startActivityForResult(editExpensesIntent, REQUEST_CODE_EDIT);
		}
	}
	
	T2TagHolder mTagHolder = null;

	/**
	 * Runs the query on the calling thread. It needs mTagHolder and mTagId, which a level-0 tap
	 * sets, and onResume calls it again at level 1.
	 */
	void populateTagData()
	{
		mExpenses = T2MoneyHolder.getMoneyListForTag(mTagId,
				mSearchString);
		mExpensesAdapter.setExpense(mExpenses);
		mExpensesListView.setAdapter(mExpensesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mTagHolder.getmTagName());
	}

	/**
	 * Needs mPartner, set by the level-0 tap; the header shows the partner's name.
	 */
	void populatePartnerData()
	{
		mExpenses = T2MoneyHolder.getMoneyListForPartner(mPartnerId,
				mSearchString);
		mExpensesAdapter.setExpense(mExpenses);
		mExpensesListView.setAdapter(mExpensesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mPartner.getName());
	}

	/**
	 * The folder is identified by both name and id, since "Default Folder" has a null id.
	 */
	void populateFolderData()
	{
		mExpenses = T2MoneyHolder.getMoneyListForFolder(mFolderName, mFolderId,
				mSearchString);
		mExpensesAdapter.setExpense(mExpenses);
		mExpensesListView.setAdapter(mExpensesAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mFolderName);
	}

	void setEditMode(boolean mode)
	{
		mIsEditing = mode;
		mExpensesAdapter.mIsEditing = mode;
		mExpensesAdapter.notifyDataSetChanged();
		// The menu swap and title changes happen only on API level 11 and above; below that, only
		// the adapter flag changes.
		if (T2Utils.deviceApiLevel() >= 11)
		{
			getActivity().invalidateOptionsMenu();
			if (mode)
			{
				enableOptionsMenu(0);
				getActivity().getActionBar().setTitle("0 selected");
			}
			else
			{
				getActivity().getActionBar().setTitle(R.string.expenses_title);
			}

		}
	}

	@Override
	public void refreshUI(String key)
	{
		// A null key would throw. Upload notices are ignored, and any other key reloads only when
		// the user asked for a refresh.
		if (!key.equals("expense_upload"))
		{
			if (isRefreshing)
			{
				isRefreshing = false;
				refreshList();
			}
		}
	}

	/**
	 * count comes from the adapter. The title shows it, e.g. "3 selected". The menu is invalidated
	 * only when the count crosses zero: 0→2 invalidates, 2→3 does not, and 3→0 invalidates again.
	 */
	public void didSelectExpensesFromAdapter(int count)
	{
		if (T2Utils.deviceApiLevel() >= 11)
		{
			enableOptionsMenu(count);
			getActivity().getActionBar().setTitle(count+" selected");
		}
		if (count > 0 && !mEnableAllMenuOptions)
		{
			mEnableAllMenuOptions = true;
			if (T2Utils.deviceApiLevel() >= 11)
			{
				getActivity().invalidateOptionsMenu();
			}
		}
		else if (count == 0 && mEnableAllMenuOptions)
		{
			mEnableAllMenuOptions = false;
			if (T2Utils.deviceApiLevel() >= 11)
			{
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	private void showShareDialog()
	{

		ShareDialog dialog = new ShareDialog(
				getActivity(), mSharedIDList,
				new OnShareDialogClickListner()
				{

					@Override
					public void onShare(ArrayList<String> newSharedList)
					{
						// removeAll on the list itself empties it; the new ids are then copied in,
						// so the dialog's reference stays valid.
						mSharedIDList.removeAll(mSharedIDList);
						mSharedIDList.addAll(newSharedList);
						shareToSelectedMember();
						setEditMode(false);
					}

					@Override
					public void onCancel(ArrayList<String> mCopyIDList)
					{

					}
				});
		dialog.show();

	}
	
	private void shareToSelectedMember()
	{
		// Nothing happens when no records are selected.
		if (mExpensesAdapter.mSelectedTasks.size() > 0)
		{
			ArrayList<T2MoneyHolder> modifiedTasks = new ArrayList<T2MoneyHolder>();
			for (T2MoneyHolder task : mExpensesAdapter.mSelectedTasks)
			{
				task.getMoneySharedIds();
				int k = 0;
				// Each id is compared with the entries of the shared-id array, so only an exact
				// match is skipped.
				for (String sharedId : mSharedIDList)
				{

					// Check if selected Id is already shared with this
					// task
					if (T2Utils.containsId(task.getMoneySharedIds(), sharedId))
					{
						// if So then don't add the Id again
						continue;
					}
					else
					{
						// Add id to task data
						task.getMoneySharedIds().put(sharedId);
						// k counts the ids added to this record. Example: shared with {a} and a
						// picked list of {a,b}, b is added and k=1. A record already holding {a,b}
						// gets k=0 and is not saved.
						k = k + 1;
					}
				}
				if (k > 0)
				{
					modifiedTasks.add(task);
				}
			}
			if (modifiedTasks.size() > 0)
			{
				// Only records that changed are written back and queued for sync.
				T2MoneyHolder.insertMoney(modifiedTasks, false);
				SyncManager.getInstance(getActivity().getApplicationContext())
						.refresh("expense_upload");
			}
		}
	}

	private void showEmailDialog()
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The layout is inflated only to get its email field.
		final View dialoglayout = inflater.inflate(
				R.layout.manage_partner_add,
				(ViewGroup) rootView.findViewById(R.id.root));
		AlertDialog.Builder emailBuilder = new AlertDialog.Builder(
				getActivity());
		emailBuilder.setTitle(T2Utils
				.getMessage("A601"));
		emailBuilder.setView(dialoglayout);

		final EditText mail = (EditText) dialoglayout
				.findViewById(R.id.emailEditText);

		emailBuilder.setPositiveButton(R.string.yes_send,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The text is checked as a whole before sending, and sendCategoriesTo
						// checks each comma-separated part again.
						if (T2Utils.isMailValid(mail.getText().toString()))
						{
							sendCategoriesTo(mail.getText().toString());
							// The dialog is shown after the request starts; emailHandler dismisses
							// it when the reply arrives.
							mProgressDialog = new ProgressDialog(getActivity());
							mProgressDialog.show();
						}
						else
						{
							T2Utils.toast(getActivity()
									.getApplicationContext(),
									T2Utils.getMessage("A117"));
						}
					}
				});
		emailBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

		AlertDialog dialog = emailBuilder.create();
		dialog.show();
		return;
	}

	private void sendCategoriesTo(String mailIds)
	{
		String[] receiverList = mailIds.split(",");
		ArrayList<String> mailIdList = new ArrayList<String>();
		for (String mailId : receiverList)
		{
			if (T2Utils.isMailValid(mailId))
			{
				mailIdList.add(mailId);
			}
		}
		if (mailIdList.size() > 0)
		{
			JSONObject data = null;
			String url = WebAPIs.getMailCategoryURL();
			// Selected records are sent as the category payload, with type argument 3.
			ArrayList<Object> selectedCategories = new ArrayList<Object>(
					mExpensesAdapter.mSelectedTasks);
			try
			{
				data = WebAPIs.getEmailData(mailIdList, selectedCategories,
						3);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			NetworkHandler mailHandler = new NetworkHandler(getActivity(), url,
					data, emailHandler);
			mailHandler.start();
		}
	}

	private Handler emailHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Edit mode ends only when the progress dialog was still showing. Only what 0 shows a
			// toast; any other result is silent.
			if (mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				setEditMode(false);
			}
			switch (msg.what)
			{
			case 0:
				T2Utils.toast(getActivity().getApplicationContext(), T2Utils
						.getMessage("A602"));
				break;

			default:
				break;
			}
		}
	};
	
	private void enableOptionsMenu(int count)
	{
		// Does nothing until the edit-mode menu has been inflated and all three items are
		// captured.
		if (menuShare != null && menuMail != null && menuDelete != null)
		{
			if (count == 0)
			{
				menuShare.setEnabled(false);
				menuMail.setEnabled(false);
				menuDelete.setEnabled(false);
			}
			else
			{
				menuShare.setEnabled(true);
				menuMail.setEnabled(true);
				menuDelete.setEnabled(true);
			}
		}
	}
	void checkUserStorage()
	{
		// The network call runs off the main thread. The parser reports to UserStorageHandler, and
		// any exception is printed and dropped.
		Thread t = new Thread()
		{

			public void run()
			{
				String userAvailableStorageResponse = WebAPIs
						.getUserAvailableStorage(getActivity());
				try
				{
					mStorageSpacehandler = new AvailableStorageSpaceHandler(
							T2Utils.getJSONResponseString(userAvailableStorageResponse),
									UserStorageHandler);
					mStorageSpacehandler.parse();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	public Handler UserStorageHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Each of the four what values maps to its own message key; any other value shows
			// nothing.
			switch (msg.what)
			{
			case 503:
				T2Utils.toast(
						getActivity().getApplicationContext(),
						T2Utils.getMessage("A819"));
				break;
			case 417:
				T2Utils.toast(
						getActivity().getApplicationContext(),
						T2Utils.getMessage("A820"));
				break;
			case 401:
				T2Utils.toast(
						getActivity().getApplicationContext(),
						T2Utils.getMessage("A821"));
				break;
			case 500:
				T2Utils.toast(
						getActivity().getApplicationContext(),
						T2Utils.getMessage("A822"));
				break;
			}

		}
	};

	@Override
	public void onCustomBackPressed()
	{
		// Back is handled in priority order: leave edit mode, then close search, then go from a
		// level-1 group back to its level-0 list. In any other state nothing happens.
		if (mIsEditing)
		{
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mExpensesAdapter.mIsEditing = false;
			mExpensesAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11)
			{
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(R.string.expenses_title);
			}
			// Unlike setEditMode, this path also resets mEnableAllMenuOptions and clears the
			// selection.
			mExpensesAdapter.clearList();
		}
		else if (mIsSearching)
		{
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			refreshList();
		}
		else if (mExpenseType == 5 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startFolderAsyncTask(0, true);
		}
		else if (mExpenseType == 6 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startTagAsyncTask(0,true);
		}
		else if (mExpenseType == 7 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startPartnerAsyncTask(0, true);
		}
	}

	private void deleteAttachments()
	{

		ArrayList<T2MoneyHolder> moneyLists = mExpensesAdapter.mSelectedTasks;
		for (int i = 0; i < moneyLists.size(); i++)
		{
			T2MoneyHolder moneyHolder = moneyLists.get(i);
			String fileName = T2AttachmentHolder
					.getFileName(moneyHolder.getMoneyId());
			// Only records that have an attachment file name are touched. The file is deleted
			// first, then its attachment record.
			if (fileName != null)
			{
				T2Utils.deleteAttachmentFile(moneyHolder.getMoneyId(),
						getActivity());
				T2AttachmentHolder.deleteAttachment(
						moneyHolder.getMoneyId(), false);
			}
		}
	}

	
	
	/**
	 * Runs on the DBFetch thread. A synthetic "Default Folder" with a null id always comes first,
	 * followed by the stored folders.
	 */
	void showFolder(String searchStr)
	{
		ArrayList<T2FolderHolder> all = new ArrayList<T2FolderHolder>();
		T2FolderHolder defaultFolderHolder =new T2FolderHolder();
		defaultFolderHolder.setmFolderId(null);
		defaultFolderHolder.setmFolderName("Default Folder");
		all.add(defaultFolderHolder);
		all.addAll(T2FolderHolder.getFolderList());
		ArrayList<T2FolderHolder> tempFolders = new ArrayList<T2FolderHolder>();
		// Every folder is kept, even with a count of 0. A null searchStr leaves the result empty,
		// and the counts use mSearchString.
		if (searchStr != null )
		{
			int i = 0;
			while (i < all.size())
			{
				all.get(i).setmCount(
						T2MoneyHolder.getMoneyCountForFolder(all.get(i).getmFolderName(), all.get(i).getmFolderId(),mSearchString));

				T2FolderHolder folder = all.get(i);
				tempFolders.add(folder);
				i = i + 1;
			}
		}
		mFetchedFolders = tempFolders;
	}
	
	/**
	 * Runs on the DBFetch thread; like showFolder, every tag is counted and kept, and a null
	 * searchStr yields an empty list.
	 */
	void showTag(String searchStr)
	{
		ArrayList<T2TagHolder> all = new ArrayList<T2TagHolder>();
		all.addAll(T2TagHolder.getTagList());
		ArrayList<T2TagHolder> tempTag = new ArrayList<T2TagHolder>();
		if (searchStr != null )
		{
			int i = 0;
			while (i < all.size())
			{
				all.get(i).setmCount(
						T2MoneyHolder.getMoneyCountForTag(all.get(i).getmTagId(),searchStr));

				T2TagHolder tag = all.get(i);
				tempTag.add(tag);
				i = i + 1;
			}
		}
		mFetchedTags = tempTag;
	}

	void showPartners(String searchStr)
	{
		// Reloads the active partners and rebuilds the name arrays before counting.
		getPartnersList();
		ArrayList<UserPartnerAndInvitation> tempPartners = new ArrayList<UserPartnerAndInvitation>();
		if (searchStr != null )
		{
			int i = 0;
			while (i < mFetchedPartners.size())
			{
				mFetchedPartners.get(i).setCount(
						T2MoneyHolder.getMoneyCountForPartner(mFetchedPartners.get(i).getId(),mSearchString));

				UserPartnerAndInvitation partner = mFetchedPartners.get(i);
				tempPartners.add(partner);
				i = i + 1;
			}
		}
		// Replaced with a new list holding the same partner objects. It is empty when searchStr is
		// null.
		mFetchedPartners = tempPartners;
	}

	void getPartnersList()
	{
		mFetchedPartners = UserPartnerAndInvitation.getActivePartners(getActivity());
		// Both arrays are sized to the partner count, and the names keep the order of the fetched partners.
		mPartnerNames = new String[mFetchedPartners.size()];
		mSharedPartnersValues = new boolean[mFetchedPartners.size()];
		int i = 0;
		for (UserPartnerAndInvitation partner : mFetchedPartners)
		{
			mPartnerNames[i++] = partner.getName();
		}
	}

	/**
	 * Runs on the main thread, where the AsyncTask must be created and executed. what 0 means a
	 * progress dialog is shown; fetch option 2 is partners.
	 */
	Handler partnerHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			if (!mDBFetch.isCancelled())
			{
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), (msg.what == 0), 2);
			mDBFetch.execute(mSearchString);

		};
	};

	/**
	 * Debounces partner fetches. Example: typing "ab" quickly schedules at 300 ms for "a", then
	 * "b" cancels that timer and reschedules, so one fetch runs.
	 */
	void startPartnerAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				partnerHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};

		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Same as partnerHandler, but with fetch option 1 for tags.
	 */
	Handler tagHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			if (!mDBFetch.isCancelled())
			{
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), (msg.what == 0), 1);
			mDBFetch.execute(mSearchString);

		};
	};

	/**
	 * Same debounce as the partner scheduler, and it shares mTimer, so any pending folder, tag or
	 * partner request is dropped.
	 */
	void startTagAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				tagHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};

		mTimer.schedule(timerTask, delay);
	}

	/**
	 * Same as partnerHandler, but with fetch option 0 for folders.
	 */
	Handler folderHandler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			if (!mDBFetch.isCancelled())
			{
				mDBFetch.cancel(true);
			}
			mDBFetch = new DBFetch(getActivity(), (msg.what == 0), 0);
			mDBFetch.execute(mSearchString);

		};
	};

	/**
	 * Same debounce through the shared mTimer, for the folder group list.
	 */
	void startFolderAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				folderHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};

		mTimer.schedule(timerTask, delay);
	}

	// fetchOption: 0 --> Folder 1 --> Tag 2 --> Partner
	private class DBFetch extends AsyncTask<String, Integer, Long>
	{
		/**
		 * Each task has its own dialog, separate from the fragment's mProgressDialog used for
		 * mail.
		 */
		ProgressDialog mProgressDialog;
		boolean isProgressShown = false;
		int fetchOption = 0;

		public DBFetch(Context context, boolean isProgressShown, int fetchOption)
		{
			this.mProgressDialog = new ProgressDialog(context);
			this.isProgressShown = isProgressShown;
			this.fetchOption = fetchOption;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (isProgressShown)
			{
				mProgressDialog.show();
			}
		}

		@Override
		protected Long doInBackground(String... arg0)
		{
			// The search text is read from the field at run time, not from the execute argument.
			if (fetchOption == 2)
			{
				showPartners(mSearchString);
			}
			else if (fetchOption == 0)
			{
				showFolder(mSearchString);
			}
			else if (fetchOption == 1)
			{
				showTag(mSearchString);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Long result)
		{
			super.onPostExecute(result);
			if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			// A new adapter is attached for each completed fetch; folders and tags share
			// FolderAdapter.
			if (fetchOption == 2)
			{
				mPartners = mFetchedPartners;
				mPartnersAdapter = new PartnerAdapter();
				mExpensesListView.setAdapter(mPartnersAdapter);
			}
			else if (fetchOption == 0
					)
			{
				mFolders = mFetchedFolders;
				mFolderAdapter = new FolderAdapter(true);
				mExpensesListView.setAdapter(mFolderAdapter);
			}
			else if (fetchOption == 1
					)
			{
				mTags = mFetchedTags;
				mFolderAdapter = new FolderAdapter(false);
				mExpensesListView.setAdapter(mFolderAdapter);
			}
		}

		@Override
		protected void onCancelled()
		{

			super.onCancelled();
			if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}
	}

	// Adapter for spinner in actionbar
	class ExpensesOptions extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return options.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public boolean isEnabled(int position)
		{
			getItemViewType(position);
			if (position == 0 || position == 4)
			{
				return false;
			}
			return true;
		}

		@Override
		public boolean areAllItemsEnabled()
		{

			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View v = convertView;
			if (convertView == null)
			{
				LayoutInflater li = LayoutInflater.from(getActivity());
				v = li.inflate(R.layout.spinner_list_item, null);
			}
			TextView txt = (TextView) v.findViewById(R.id.clickable);
			txt.setText(options.get(position));
			if (position == 0 || position == 4)
			{
				txt.setTextColor(Color.DKGRAY);
			}
			else
			{
				txt.setTextColor(Color.WHITE);
			}

			return v;
		}
	}

	/**
	 * isFolder decides whether rows come from mFolders or mTags; that list must be set before the
	 * adapter is attached, as onPostExecute does.
	 */
	class FolderAdapter extends BaseAdapter
	{
		boolean isFolder = true;
		
		public FolderAdapter (boolean isFolder )
		{
			this.isFolder = isFolder;
		}
		@Override
		public int getCount()
		{
			return isFolder?mFolders.size():mTags.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (convertView == null)
			{
				LayoutInflater li = LayoutInflater.from(getActivity());
				v = li.inflate(R.layout.folder_list_row, null);
			}

			TextView categoryName = (TextView) v
					.findViewById(R.id.folder_name);
			View nav_accept = v
					.findViewById(R.id.nav_accept);
			// Rows are reused, so the visibility of each view is set on every bind.
			nav_accept.setVisibility(View.INVISIBLE);
			TextView count = (TextView) v.findViewById(R.id.folder_count);
			count.setVisibility(View.VISIBLE);
			if (isFolder)
			{
				categoryName.setText(mFolders.get(position).getmFolderName());
				count.setText("(" + mFolders.get(position).getmCount() + ")");
			}
			else
			{
				categoryName.setText(mTags.get(position).getmTagName());
				count.setText("(" + mTags.get(position).getmCount() + ")");
				ImageView partnerPic = (ImageView) v
						.findViewById(R.id.folder_listrow_image);
				partnerPic
						.setImageResource(R.drawable.common_filter_button);
			}

			return v;
		}

	}

	/**
	 * Built once per completed partner fetch, with its own image loader; rows show name, profile
	 * picture and record count.
	 */
	class PartnerAdapter extends BaseAdapter
	{
		ImageLoader imageLoader = null;

		public PartnerAdapter()
		{
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount()
		{
			return mPartners.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (convertView == null)
			{
				LayoutInflater li = LayoutInflater.from(getActivity());
				v = li.inflate(R.layout.folder_list_row, null);
			}

			TextView partnerName = (TextView) v
					.findViewById(R.id.folder_name);
			ImageView partnerPic = (ImageView) v
					.findViewById(R.id.partner_pic);
			// Partner rows show the picture view and hide the row icon that folder and tag rows
			// use.
			partnerPic.setVisibility(View.VISIBLE);
			ImageView nav_accept = (ImageView) v
					.findViewById(R.id.folder_listrow_image);
			nav_accept.setVisibility(View.GONE);
			partnerName.setText(mPartners.get(position).getName());
			String fileName = mPartners.get(position).getPic();
			imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(fileName),
					partnerPic, false);
			TextView count = (TextView) v.findViewById(R.id.folder_count);
			count.setVisibility(View.VISIBLE);
			count.setText("(" + mPartners.get(position).getCount() + ")");
			return v;
		}

	}
}
