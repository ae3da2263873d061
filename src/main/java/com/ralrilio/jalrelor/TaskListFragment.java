/*
 * Shows the user's tasks in one list view. The view can be a flat filtered list, a calendar day
 * view, or a two-level drill-down by folder, tag or partner, and from it the user can search,
 * edit, share, mail, delete or move selected tasks. The action-bar spinner sets mTaskType. Flat
 * lists are read from T2TaskHolder on a Timer thread and posted to TaskHandler, while group lists
 * are built by a DBFetch AsyncTask that a Timer and one of three Handlers start. Opening a group
 * drills to level 1, whose tasks are queried directly on the UI thread and split into pending or
 * completed by mTaskSubType. Fields such as mTaskType, mLevel and mSearchString are read across
 * these paths, and local edits are pushed afterwards by asking SyncManager for an upload.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2DiaryHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2TaskHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import IxveDor.DateHelper;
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
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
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

import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item click and long-click listener for its own list view and as the click listener
 * for the search-cancel button and the header layout, all wired in onActivityCreated.
 */
public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Filled by getPartnersList in the same order as mPartners, so index i here and in
	 * mSharedPartnersValues refers to mPartners.get(i). Both arrays are rebuilt, with every flag
	 * false, each time the partners reload.
	 */
	String[] mPartnerNames;
	boolean[] mSharedPartnersValues;
	/**
	 * The five edit-mode menu items are captured only in onCreateOptionsMenu while editing, and
	 * enableOptionsMenu does nothing until all of them are set.
	 */
	private MenuItem menuDelete;
	private MenuItem menuMail;
	private Menu menuMove;
	private MenuItem menuMoveDiary;
	private MenuItem menuMoveExpense;
	private MenuItem menuShare;
	ListView mTaskListView = null;
	ArrayList<T2TaskHolder> mTasks = null;
	TaskAdapter mTaskAdapter = null;
	RelativeLayout mSearchView = null;
	/**
	 * Current view. Values 1 to 5 match spinner positions 1 to 5, 7 is the folder view, 6 is the
	 * tag view chosen at spinner position 8, and 9 is the partner view. Only 6, 7 and 9 have the
	 * two-level drill-down.
	 */
	int mTaskType = 1;
	/**
	 * Trimmed search text. An empty string means no search, and the value is passed as the filter
	 * to the task and count queries.
	 */
	String mSearchString = "";
	TextView mHeaderTitle = null;
	TextView mHeaderSubTitle = null;
	ImageView mNavigationImage = null;
	ImageView mSeperatorImage = null;
	EditText mSearchField = null;
	private boolean isWebSyncON;
	ProgressDialog mProgressDialog = null;
	/**
	 * Active partners. getPartnersList replaces this with a new list, and showPartners then
	 * refills it in place with counted rows.
	 */
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	/**
	 * Ids chosen in the share dialog. The list is kept across dialogs and handed back to
	 * ShareDialog as the starting selection.
	 */
	ArrayList<String> mSharedIDList = null;
	UserPartnerAndInvitation mPartner = null;
	T2TagHolder mTagHolder = null;
	AvailableStorageSpaceHandler mStorageSpacehandler = null;
	CustomCalendarView mCalendarView = null;
	String mFolderName = null;
	String mFolderId = null;
	String mPartnerId = null;
	View rootView = null;
	CustomSpiner spinner = null;
	/**
	 * Spinner labels. onItemSelected maps each entry's position to mTaskType, and positions 0 and
	 * 6 are disabled headings, so the order cannot change without updating both.
	 */
	ArrayList<String> options = new ArrayList<String>();
	/**
	 * Sub-filter for level 1 of the folder, tag and partner views: 1 is shown as Pending and 5 as
	 * Completed. It is passed as the type argument of the T2TaskHolder queries.
	 */
	int mTaskSubType = 1;
	RelativeLayout mHeaderLayout = null;
	/**
	 * Wait before the timer in getTasks runs. It is set to 750 ms when the view is created and
	 * reset to 0 by the first run, so only the first load after inflation is delayed.
	 */
	int delay = 0;
	ArrayList<T2FolderHolder> mFolders = null;
	FolderAdapter mFolderAdapter = null;
	PartnerAdapter mPartnersAdapter = null;
	/**
	 * 0 while a folder, tag or partner list is shown, and 1 after one of them is opened.
	 * onCustomBackPressed steps back from 1 to 0.
	 */
	int mLevel = 0;
	/**
	 * The current group loader. Each handler cancels it before replacing it, so only the newest
	 * fetch goes on to install an adapter.
	 */
	DBFetch mDBFetch = null;
	/**
	 * Timer of the most recent start*AsyncTask call, kept so the search watcher can cancel a
	 * pending fetch before it schedules the next one.
	 */
	Timer mTimer;
	/**
	 * True while the calendar is shown. It hides the list-related menu items and stops onResume
	 * and refreshUI from reloading the list.
	 */
	private boolean mIsCalendarVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.task_listing, container,false);
		delay = 750;
		return rootView;
	}

	/**
	 * Maps spinner positions to views. Every selection first returns to level 0, the pending
	 * sub-type, no folder id and a hidden header. Example: position 8 sets mTaskType to 6 and
	 * starts a tag fetch with a progress dialog. Any position not listed only performs that reset.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			
			mLevel = 0;
			mIsBackEnabled = false;
			mTaskSubType = 1;
			mFolderId = null;
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mNavigationImage.setVisibility(View.GONE);
			switch (position) {
				case 1:
					mTaskType = 1;
					refreshList();
					break;
				case 2:
					mTaskType = 2;
					refreshList();
					break;
				case 3:
					mTaskType = 3;
					refreshList();
					break;
				case 4:
					mTaskType = 4;
					refreshList();
					break;
				case 5:
					mTaskType = 5;
					refreshList();
					break;
				case 7:
					mTaskType = 7;
					startFolderAsyncTask(0,true);
					break;
				case 8:
					mTaskType = 6;
					startTagAsyncTask(0,true);
					break;
				case 9:
					mTaskType = 9;
					Log.d("LOGIC TEST ONE", "ASYNC : ON ITEM SELECTED");
					startPartnerAsyncTask(0,true);
					break;
				default:
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Runs on the UI thread after getTasks posts message 0, and shows the freshly read mTasks. For
	 * the flat views it puts mTaskAdapter back on the list if a folder, tag or partner adapter is
	 * still installed, which it detects by the adapter class's simple name.
	 */
	Handler TaskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTaskAdapter.setTasks(mTasks);
			mTaskAdapter.notifyDataSetChanged();
			ListAdapter adapter = mTaskListView.getAdapter();
			Class<?> adapterClass = adapter.getClass();
			String title = "";
			if (mTaskType != 9 && mTaskType != 7 && mTaskType != 6 && !adapterClass.getSimpleName().equals("TaskAdapter"))
				mTaskListView.setAdapter(mTaskAdapter);
			// Without a search, the header title is visible only at level 1 of the grouped views.
			// The title text is set either way, so a hidden header still holds it.
			if(mSearchString != null && mSearchString.trim().length() <= 0)
			{
				mHeaderTitle.setVisibility((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 1?View.VISIBLE:View.GONE);
				mSeperatorImage.setVisibility((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 1?View.VISIBLE:View.GONE);
				// Example: mTaskType 3 gives "TOMORROW". mTaskType 9 at level 0 falls through to
				// "ALL".
				if(mTaskType == 1)
					title = "ALL";
				else if(mTaskType == 4)
					title = "WEEK";
				else if(mTaskType == 2)
					title = "TODAY";
				else if(mTaskType == 3)
					title = "TOMORROW";
				else if(mTaskType == 5)
					title = "DONE";
				else if(mTaskType == 7 && mFolderName != null)
					title = mFolderName;
				else if(mTaskType == 9 && mLevel == 1 && mPartner != null)
					title = mPartner.getName();
				else if(mTaskType == 6 && mLevel == 1 && mTagHolder != null)
					title = mTagHolder.getmTagName();
				else
					title = "ALL";
			}
			else
			{
				title = "SEARCH RESULTS";
				mHeaderTitle.setVisibility(View.VISIBLE);
				mSeperatorImage.setVisibility(View.VISIBLE);
			}
			mHeaderTitle.setText(title);
		}
		
	};

	/**
	 * Debounces typing in the grouped views. At level 0 each change cancels the pending timer and
	 * schedules a new fetch 300 ms later without a progress dialog, so a burst of keystrokes
	 * usually ends in a single load. In the other views each change reloads the task list at once.
	 */
	TextWatcher searchFieldWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("LOGIC TEST TWO", "AFTER TEXT CHANGED CALLED");
			String searchString = mSearchField.getText().toString();
			// The text is stored trimmed, so a field holding only spaces counts as no search.
			mSearchString = searchString.trim();
			if((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 0)
			{
				if (mTaskType == 7) {
					Log.d("LOGIC TEST ONE", "ASYNC : AFTER TEXT CHANGED");
					if (mTimer != null)
						mTimer.cancel();
					startFolderAsyncTask(300,false);
				} else if (mTaskType == 9)
				{
					Log.d("LOGIC TEST ONE", "ASYNC : AFTER TEXT CHANGED");
					if (mTimer != null)
						mTimer.cancel();
					startPartnerAsyncTask(300,false);
				} else if (mTaskType == 6) {
					Log.d("LOGIC TEST ONE", "ASYNC : AFTER TEXT CHANGED");
					if (mTimer != null)
						mTimer.cancel();
					startTagAsyncTask(300,false);
				}
			}
			else
				refreshList();
		}
	};

	/**
	 * Binds views and listeners once the host activity exists and picks the first header state.
	 * getArguments() must be non-null here, because its searchString is read directly.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Partners are loaded first so that the name and flag arrays exist from the start.
		mSharedIDList = new ArrayList<String>();
		getPartnersList();
		mTaskListView = (ListView) rootView.findViewById(R.id.taskListView);
		mSearchView = (RelativeLayout) rootView.findViewById(R.id.search_layout);
		mHeaderTitle = (TextView) rootView.findViewById(R.id.list_view_title);
		mHeaderSubTitle = (TextView) rootView.findViewById(R.id.list_view_subtitle);
		mSeperatorImage = (ImageView) rootView.findViewById(R.id.category_seperator);
		mNavigationImage = (ImageView) rootView.findViewById(R.id.navigation_image);
		mHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.list_view_headerlayout);
		mHeaderLayout.setOnClickListener(this);
		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		ImageButton mCancelSearch = (ImageButton) rootView.findViewById(R.id.search_cancel);
		mCancelSearch.setOnClickListener(this);
		// An idle fetch is created up front so the handlers never meet a null mDBFetch when they
		// check and cancel it.
		mDBFetch = new DBFetch(getActivity(),true,0);
		options.add("Filter by");
		options.add("All");
		options.add("Today");
		options.add("Tomorrow");
		options.add("Week");
		options.add("Done");
		options.add("View as");
		options.add("Folder");
		options.add("Tags");
		options.add("Partner");
		mSearchString = getArguments().getString("searchString");
		String title = "";
		// A search string in the arguments opens the search bar at once. populateSearch runs
		// before the watcher is attached below, so its setText does not trigger a load here.
		if(mSearchString != null && mSearchString.length() > 0)
		{
			populateSearch();
			title = "SEARCH RESULTS";
			mHeaderTitle.setVisibility(View.VISIBLE);
			mSeperatorImage.setVisibility(View.VISIBLE);
		}
		else
		{
			title = "ALL";
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mNavigationImage.setVisibility(View.GONE);
		}
		mHeaderTitle.setText(title);
		// Starts empty. The first load comes from onResume through refreshList.
		mTasks = new ArrayList<T2TaskHolder>();
		mTaskAdapter = new TaskAdapter(getActivity());
		mTaskAdapter.setTasks(mTasks);
		mTaskListView.setAdapter(mTaskAdapter);
		mTaskListView.setOnItemClickListener(this);
		mTaskListView.setOnItemLongClickListener(this);
		// Removing the watcher before adding it keeps a single registration if this code runs
		// again.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Reads the task list for the current view on a one-shot Timer thread, then posts to
	 * TaskHandler so the views are touched only on the UI thread. Once a group is chosen, the
	 * folder, partner and tag views use their own query; before that they fall back to the type 1
	 * list. The flat views pass mTaskType as the query type. A null mSearchString skips the query
	 * and reposts the previous mTasks.
	 */
	void getTasks()
	{
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				delay = 0;				
				if (mSearchString != null) {
					if (mTaskType == 7 && mFolderName != null) {
						mTasks = T2TaskHolder.getTaskListForFolder(mTaskSubType,mFolderName, mFolderId,mSearchString);
					} else if (mTaskType == 7 && mFolderName == null) {
						mTasks = T2TaskHolder.getTaskList(1,mSearchString);
					} else if (mTaskType == 9 && mPartnerId != null) {
						mTasks = T2TaskHolder.getTaskListForPartner(mTaskSubType,mPartnerId, mSearchString);
					} else if (mTaskType == 9 && mPartnerId == null) {
						mTasks = T2TaskHolder.getTaskList(1,mSearchString);
					} else if (mTaskType == 6 && mTagId != null) {
						mTasks = T2TaskHolder.getTaskListForTag(mTaskSubType,mTagId, mSearchString);
					} else if (mTaskType == 6 && mTagId == null) {
						mTasks = T2TaskHolder.getTaskList(1,mSearchString);
					} else
						mTasks = T2TaskHolder.getTaskList(mTaskType, mSearchString);
				}
				TaskHandler.sendEmptyMessage(0);
				// Cancelling from inside the task ends this timer's thread once run returns.
				timer.cancel();
			}
		}, delay);
	}

	/**
	 * Rebuilds mPartners from the active partners in the database, then builds the parallel name
	 * and flag arrays sized to match. An empty result gives two empty arrays.
	 */
	void getPartnersList() {
		mPartners = UserPartnerAndInvitation.getActivePartners(getActivity());
		Log.d("LOGIC TEST ONE", "PARTNERS SIZE AFTER FETCHING FROM DB "+mPartners.size());
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];

		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i++] = partner.getName();
		}
	}

	/**
	 * Shows the search bar holding the current string, focuses it and toggles the soft keyboard.
	 * When the watcher is already attached, the setText call also reloads the current view.
	 */
	private void populateSearch() {
		mIsSearching = true;
		mSearchView.setVisibility(View.VISIBLE);
		mSearchField.setText(mSearchString);
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,0);
	}

	@Override
	public void onDestroy() {
		Log.d("APP_TASK","Task : Destroyed");
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.task_menu_refresh:
			downloadTasks();
			break;
		case R.id.task_menu_new_item:
				// A new task is allowed when the recorded free space is above zero or when no
				// network is available; otherwise a message is shown instead. FOLDER_ID carries
				// mFolderId, which stays null unless a folder was opened or returned through
				// onActivityResult.
				if(UserData.availableUserSpace>0.0 || !T2Utils.isNetworkAvailable(getActivity())){
					Intent editTaskIntent = new Intent(getActivity(), TaskEditActivity.class);
					editTaskIntent.putExtra("TASK_TYPE", "NEW_TASK");
					editTaskIntent.putExtra("FOLDER_ID",mFolderId);
					startActivity(editTaskIntent);
				}else{
					T2Utils.toast(getActivity(), T2Utils.getMessage("A829"));
				}
			break;
		case R.id.task_menu_search:
			populateSearch();
			break;
		case R.id.task_menu_calendar:
			showCalendar();
			break;
		case R.id.task_menu_list:
			hideCalendar();
			break;
		case R.id.task_menu_share:
			showShareDialog();
			break;
		case R.id.task_menu_mail:
			showEmailDialog();
			break;
		case R.id.task_menu_delete:
			deleteTasks();
			break;
		case R.id.task_move_expense:
			moveTasks(true);
			break;
		case R.id.task_move_diary:
			moveTasks(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows the calendar and swaps the menu to the list entry. Picking a day reloads all type 1
	 * tasks and keeps those whose when-value, read as seconds since the epoch, falls on that day
	 * in the device time zone. The result is shown through a new TaskAdapter.
	 */
	private void showCalendar(){
		mIsCalendarVisible = true;
		mCalendarView = (CustomCalendarView) rootView.findViewById(R.id.taskCalendar);
		mCalendarView.setVisibility(View.VISIBLE);
		getActivity().invalidateOptionsMenu();
		mCalendarView.setOnDateChangeListener(new CustomCalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CustomCalendarView view, int year, int month,int dayOfMonth) {
				mHeaderTitle.setText(DateHelper.getDate(dayOfMonth, month, year));
				ArrayList<T2TaskHolder> alltasks = T2TaskHolder.getTaskList(1,"");
				ArrayList<T2TaskHolder> dayEvents = new ArrayList<T2TaskHolder>();
				T2TaskHolder event = null;
				Calendar tempCal = null;
				String when = null;
				for (int i = 0, count = alltasks.size(); i < count; i++) {
					event = alltasks.get(i);
					tempCal = new GregorianCalendar();
					when = event.getTaskWhen();
					// Tasks with an empty when-value have no date and are skipped. The month from
					// the listener is compared to the zero-based Calendar.MONTH. Example: "86400"
					// becomes 86 400 000 ms, which in a UTC zone is day 2, month 0, year 1970, so
					// it matches a pick of 2, 0, 1970.
					if(!when.isEmpty()){
						tempCal.setTimeInMillis(Long.valueOf(when) * 1000);
						if (dayOfMonth == tempCal.get(Calendar.DAY_OF_MONTH)
								&& month == tempCal.get(Calendar.MONTH)
								&& year == tempCal.get(Calendar.YEAR)) {
							dayEvents.add(event);
						}
					}
				}
				// Replacing mTaskAdapter means later selections and edits work on this day's list.
				mTaskAdapter = new TaskAdapter(view.getContext());
				mTaskAdapter.setTasks(dayEvents);
				mTaskListView.setAdapter(mTaskAdapter);
			}
		});
		mCalendarView.updateTaskList();
	}
	
	/**
	 * Hides the calendar and reloads the list for the current view. The menu is rebuilt so the
	 * calendar entry comes back.
	 */
	private void hideCalendar(){
		mIsCalendarVisible = false;
		rootView.findViewById(R.id.taskListView).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.taskCalendar).setVisibility(View.GONE);
		refreshList();
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Call this only after task_action_items is inflated into the menu, because each item is
	 * looked up by id there.
	 */
	private void setupOptionsMenu(Menu menu){
		menu.findItem(R.id.task_menu_new_item).setVisible(!mIsCalendarVisible);
		menu.findItem(R.id.task_menu_search).setVisible(!mIsCalendarVisible);
		menu.findItem(R.id.task_menu_calendar).setVisible(!mIsCalendarVisible);
		menu.findItem(R.id.task_menu_refresh).setVisible(!mIsCalendarVisible);
		menu.findItem(R.id.task_menu_list).setVisible(mIsCalendarVisible);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d("LOGIC TEST","ON PREPARE OPTIONS MENU IN TASK LIST FRAGMENT");
		if(!((HomeActivity)getActivity()).mDrawerLayout.isDrawerOpen(((HomeActivity)getActivity()).mDrawerChildLayout)){
			menu.clear();
			if (mIsEditing) {
				getActivity().getMenuInflater().inflate(R.menu.task_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			} else {
				ActionBar actionBar = getActivity().getActionBar();
				actionBar.setCustomView(R.layout.actionbar_view);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
				spinner = (CustomSpiner) actionBar.getCustomView().findViewById(R.id.spinner);
				TaskOptions customAdapter = new TaskOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
				// Maps tag view 6 back to spinner position 8. Every other view's number equals its
				// position.
				spinner.setSelection(mTaskType == 6 ? 8 : mTaskType);
				getActivity().getMenuInflater().inflate(R.menu.task_action_items, menu);
				setupOptionsMenu(menu);
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Log.d("LOGIC TEST","ON CREATE OPTIONS MENU IN TASK LIST FRAGMENT");
		if (mIsEditing) {
			inflater.inflate(R.menu.task_selected_action_items, menu);
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
			menuMoveDiary = menu.getItem(3);
			menuMoveExpense = menu.getItem(4);
		} else {
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setCustomView(R.layout.actionbar_view);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
			spinner = (CustomSpiner) actionBar.getCustomView().findViewById(R.id.spinner);
			TaskOptions customAdapter = new TaskOptions();
			spinner.setAdapter(customAdapter);
			inflater.inflate(R.menu.task_action_items, menu);
		}
		enableOptionsMenu(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(mTaskType == 7 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel ++;
			T2FolderHolder folder = mFolders.get(position);
			mFolderName = folder.getmFolderName();
			mFolderId = folder.getmFolderId();
			populateFolderData();
		}
		else if(mTaskType == 9 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel ++;
			mPartner = mPartners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();
		}
		else if(mTaskType == 6 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel ++;
			mTagHolder = mTags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();
		}
		else
		{
			Intent editTaskIntent = new Intent(getActivity(), TaskEditActivity.class);
			editTaskIntent.putExtra("TASK_TYPE", "EDIT_TASK");
			T2TaskHolder data = mTaskAdapter.mTasks.get(position);
			editTaskIntent.putExtra("task_id", data.getTask_id());
			editTaskIntent.putExtra("taskcompleted", data.getTaskCompleted());
			startActivity(editTaskIntent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		if((mTaskType != 7 && mTaskType != 9 && mTaskType != 6) || mLevel != 0)
		{
			if (!mIsEditing)
				mTaskAdapter.clearList();
			setEditMode(true);
			return true;
		}
		return false;
	}

	/**
	 * Copies the mode to the adapter and redraws its rows. On Honeycomb and later the menu is
	 * rebuilt; entering edit mode disables the actions until something is selected, and leaving it
	 * restores the task title.
	 */
	void setEditMode(boolean mode){
		mIsEditing = mode;
		mTaskAdapter.mIsEditing = mode;
		mTaskAdapter.notifyDataSetChanged();
		if(T2Utils.deviceApiLevel() >= Build.VERSION_CODES.HONEYCOMB){
			getActivity().invalidateOptionsMenu();
			if (mode)
				enableOptionsMenu(0);
			else
				getActivity().getActionBar().setTitle(R.string.task_title);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkUserStorage();
		if(!mIsCalendarVisible){
			if(mTaskType != 7 && mTaskType != 9 && mTaskType != 6)
				refreshList();
			else if(mLevel == 1)
			{
				if(mTaskType == 7)
					populateFolderData();
				else if(mTaskType == 6)
					populateTagData();				
				else if(mTaskType == 9)
				{
					populatePartnerData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_cancel:
				mSearchField.setText("");
				mSearchView.setVisibility(View.GONE);
				mSearchString = "";
				if((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 0)
				{
					if (mTaskType == 7)
						startFolderAsyncTask(0,true);
					else if(mTaskType == 9)
					{
						Log.d("LOGIC TEST ONE", "ASYNC : ON SEARCH CANCEL");
						startPartnerAsyncTask(0,true);
					}
					else if(mTaskType == 6)
						startTagAsyncTask(0,true);
				}
				else
					refreshList();
				mIsSearching = false;
			break;
			case R.id.list_view_headerlayout:
				if((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 1)
				{
					AlertDialogView();
				}
			break;
			default:
			break;
		}
	}

	/**
	 * Only asks SyncManager for a task download; the list is not reloaded here.
	 */
	private synchronized void downloadTasks() {
		isWebSyncON = true;
		SyncManager.getInstance(getActivity()).refresh("task_download");

	}

	

	/**
	 * Asks for confirmation, then marks the selected tasks deleted; a status of -1 skips the
	 * follow-up steps. Calendar events and geofences are removed before clearList because both
	 * read the selection. The selection is cleared whether or not the delete worked.
	 */
	private void deleteTasks(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(T2Utils.getMessage("A203"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_delete,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int id) {
				dialog.dismiss();
				long deleteStatus = T2TaskHolder.markTaskAsDeleted(mTaskAdapter.mSelectedTasks);
				if (-1 != deleteStatus) {
					deleteTasksFromCalander();
					deleteGeoFences();
					SyncManager.getInstance(getActivity()).refresh("task_upload");
					T2Utils.toast(getActivity(), T2Utils.getMessage("A204"));
					refreshList();
					setEditMode(false);
				}
				mTaskAdapter.clearList();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Moves the selected tasks to Expenses/Diary if the user confirms
	 */
	private void moveTasks(final boolean isExpense){
		// Example: false builds "Do you want to move the selected task(s) to Diary Category".
		String title = "Do you want to move the selected task(s) to ";
		title = title.concat(isExpense ? "Expenses " : "Diary ") + "Category";
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(title);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_move,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int id) {
				dialog.dismiss();
				// A move marks the originals deleted and then writes copies as diary or expense
				// entries. saveDiary and saveExpenses read mSelectedTasks, so they must run before
				// clearList below.
				long deleteStatus = T2TaskHolder.markTaskAsDeleted(mTaskAdapter.mSelectedTasks);
				if (-1 != deleteStatus) {
					deleteTasksFromCalander();
					SyncManager.getInstance(getActivity()).refresh("task_upload");
					T2Utils.toast(getActivity(), "Task(s) Moved Successfully!");
					refreshList();
					if(isExpense)
						saveExpenses(mTaskAdapter.mSelectedTasks);
					else
						saveDiary(mTaskAdapter.mSelectedTasks);
					setEditMode(false);
				}
				mTaskAdapter.clearList();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Removes device calendar events linked to the selected tasks, skipping tasks that have no
	 * reference ids. API 14 and above use CalendarContract, while older devices go through
	 * T2Utils.
	 */
	void deleteTasksFromCalander()
	{
		for (int i = 0; i < mTaskAdapter.mSelectedTasks.size(); i++)
		{
			if (mTaskAdapter.mSelectedTasks.get(i).getReferenceIds() != null)
			{
				int del = 0;
				List<Long> eventIds = getEventIds(mTaskAdapter.mSelectedTasks.get(i).getReferenceIds());
				if (T2Utils.deviceApiLevel() >= 14)
					del = deleteEventInCal14(eventIds);
				else
					del = T2Utils.deleteEventInCalender(getActivity(),eventIds);
				Log.i("CAL", "Deleted Rows :" + del);
			}
		}
	}
	
	/**
	 * Only tasks with a non-zero geo transition have a geofence to delete.
	 */
	void deleteGeoFences()
	{
		for (int i = 0; i < mTaskAdapter.mSelectedTasks.size(); i++)
		{
			if(mTaskAdapter.mSelectedTasks.get(i).getGeoTransition() != 0)
				T2TaskHolder.deleteGeoFencing(mTaskAdapter.mSelectedTasks.get(i).getTask_id(), getActivity());
		}
	}

	/**
	 * Keeps only entries with exactly three ;-separated parts whose first part is "android" in any
	 * letter case, and parses the third part as the event id. Example: "ANDROID;x;42" gives 42,
	 * while "android;42" and "other;1;2" are skipped. A null array gives an empty list, and an
	 * entry that cannot be read is logged and skipped.
	 */
	List<Long> getEventIds(JSONArray referenceIds)
	{
		List<Long> eventIds = new ArrayList<Long>();
		if (referenceIds != null)
			for (int i = 0; i < referenceIds.length(); i++)
				try
				{
					String[] splitRefIds = referenceIds.get(i).toString().split(";");
					if (splitRefIds.length == 3 && splitRefIds[0].equalsIgnoreCase("android"))
						eventIds.add(Long.valueOf(splitRefIds[2]));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
		else
			return eventIds;
		return eventIds;
	}

	@SuppressLint("NewApi")
	private int deleteEventInCal14( List<Long> eventIds) {
		getActivity().getContentResolver();
		Uri updateUri = null;
			int rows = 0;
		for (int i = 0; i < eventIds.size(); i++) {
			updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,eventIds.get(i));
			rows =  getActivity().getContentResolver().delete(updateUri, null, null);
		}
		return rows;
	}
	
	/**
	 * Flat-list reloads go through here, so they all get getTasks' timer thread and its first-load
	 * delay.
	 */
	public void refreshList() {
		getTasks();
	}
	
	/**
	 * Takes the current selection count and sets the items' enabled state. The menu is rebuilt
	 * only when the count moves between zero and non-zero, tracked by mEnableAllMenuOptions.
	 * Example: going from 0 to 1 rebuilds it, while going from 1 to 2 only re-enables items.
	 */
	public void didSelectTasksFromAdapter(int count) {
		if (T2Utils.deviceApiLevel() >= Build.VERSION_CODES.HONEYCOMB)
			enableOptionsMenu(count);
		if (count > 0 && !mEnableAllMenuOptions) {
			mEnableAllMenuOptions = true;
			if (T2Utils.deviceApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().invalidateOptionsMenu();
			}
		} else if (count == 0 && mEnableAllMenuOptions) {
			mEnableAllMenuOptions = false;;
			if (T2Utils.deviceApiLevel() >= Build.VERSION_CODES.HONEYCOMB)
				getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * The dialog starts from mSharedIDList. On share, the list's contents are replaced (removeAll
	 * of itself empties it), the ids are added to the selected tasks and edit mode ends. Cancel
	 * changes nothing.
	 */
	private void showShareDialog() {
		ShareDialog dialog = new ShareDialog(getActivity(), mSharedIDList,
		new OnShareDialogClickListner() {
			@Override
			public void onShare(ArrayList<String> newSharedList) {
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(newSharedList);
				shareToSelectedMember();
				setEditMode(false); 
			}
			public void onCancel(ArrayList<String> oldList) {
			}
		});
		dialog.show();
	}

	/**
	 * Adds the chosen ids to each selected task's shared-id array in place, and saves and uploads
	 * only the tasks that gained at least one id. Example: a task sharing ["a"] with a choice of
	 * ["a","b"] gains "b", counts 1 and is saved; a task already holding both is left out.
	 */
	private void shareToSelectedMember() {
		if (mTaskAdapter.mSelectedTasks.size() > 0) {
			ArrayList<T2TaskHolder> modifiedTasks = new ArrayList<T2TaskHolder>();
			for (T2TaskHolder task : mTaskAdapter.mSelectedTasks) {
				int addedCount = 0;
				task.getTaskShredIds();
				// Whether a partner is already shared is decided by an exact match against the
				// array's entries.
				for (String taskId : mSharedIDList) {
					if (!T2Utils.containsId(task.getTaskShredIds(), taskId)) {
						task.getTaskShredIds().put(taskId);
						addedCount++;
					}
				}
				if (addedCount > 0)
					modifiedTasks.add(task);
			}
			if (modifiedTasks.size() > 0) {
				T2TaskHolder.insertTasks(modifiedTasks,false);
				SyncManager.getInstance(getActivity()).refresh("task_upload");
			}
		}
	}

	/**
	 * The whole field must pass isMailValid before anything is sent. The progress dialog is shown
	 * after the request starts and is dismissed by emailHandler.
	 */
	private void showEmailDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.manage_partner_add,(ViewGroup) rootView.findViewById(R.id.root));
		AlertDialog.Builder emailBuilder = new AlertDialog.Builder(getActivity());
		emailBuilder.setTitle(T2Utils.getMessage("A201"));
		emailBuilder.setView(dialoglayout);
		final EditText mail = (EditText) dialoglayout.findViewById(R.id.emailEditText);
		emailBuilder.setPositiveButton(R.string.yes_send,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int id) {
				if (T2Utils.isMailValid(mail.getText().toString())) {
					sendCategoriesTo(mail.getText().toString());
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.show();
				} else
					T2Utils.toast(getActivity(), T2Utils.getMessage("A117"));
			}

		});
		emailBuilder.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = emailBuilder.create();
		dialog.show();
	}

	/**
	 * Splits the addresses on commas without trimming and keeps the valid ones; nothing is sent if
	 * none remain. The selected tasks are copied into an Object list for getEmailData. If building
	 * the JSON throws, data stays null and the request is still started with it.
	 */
	private void sendCategoriesTo(String mailIds) {
		ArrayList<String> emailList = new ArrayList<String>();
		for (String mailId : mailIds.split(",")) {
			if (T2Utils.isMailValid(mailId))
				emailList.add(mailId);
		}
		if (emailList.size() > 0) {
			JSONObject data = null;
			String url = WebAPIs.getMailCategoryURL();
			ArrayList<Object> selectedTasks = new ArrayList<Object>(mTaskAdapter.mSelectedTasks);
			try {
				data = WebAPIs.getEmailData(emailList, selectedTasks, 0);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			NetworkHandler mailHandler = new NetworkHandler(getActivity(), url,
					data, emailHandler);
			mailHandler.start();
		}

	}

	/**
	 * Runs when the mail request reports back. A showing progress dialog is dismissed and edit
	 * mode ends, and only result 0 adds a message.
	 */
	private Handler emailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				setEditMode(false);
			}
			switch (msg.what) {
			case 0:
				T2Utils.toast(getActivity(), T2Utils.getMessage("A202"));
				break;
			}
		}
	};

	@Override
	public void refreshUI(String key) {
		if(!mIsCalendarVisible)
		{
			Log.d("LOGIC TEST ONE", "IN REFRESH UI OF TASK LIST");
			getTasks();
			getPartnersList();
		}
	}

	/**
	 * Does nothing unless all five edit-mode items were captured. Count 0 disables them and any
	 * other count enables them.
	 */
	private void enableOptionsMenu(int count) {
		if (menuShare != null && menuMail != null && menuDelete != null && menuMoveDiary != null && menuMoveExpense != null) {
			if (count == 0) {
				menuShare.setEnabled(false);
				menuMail.setEnabled(false);
				menuDelete.setEnabled(false);
				menuMoveDiary.setEnabled(false);
				menuMoveExpense.setEnabled(false);
				
			} else {
				menuShare.setEnabled(true);
				menuMail.setEnabled(true);
				menuDelete.setEnabled(true);
				menuMoveDiary.setEnabled(true);
				menuMoveExpense.setEnabled(true);
				
			}
		}
	}

	/**
	 * The storage request runs on a new thread, and AvailableStorageSpaceHandler parses its
	 * response and is given UserStorageHandler to report through. Any exception thrown here is
	 * only logged.
	 */
	void checkUserStorage() {
		new Thread() {
			public void run() {
				String storageResponse = WebAPIs.getUserAvailableStorage(getActivity());
				try {
					mStorageSpacehandler = new AvailableStorageSpaceHandler(T2Utils.getJSONResponseString(storageResponse),UserStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Codes 401, 503, 417 and 500 each show their own message, and any other code shows nothing.
	 */
	public Handler UserStorageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {		
			case 401:
				T2Utils.toast(getActivity(), T2Utils.getMessage("A821"));
				break;
			case 503:
				T2Utils.toast(getActivity(), T2Utils.getMessage("A819"));
				break;
			case 417:
				T2Utils.toast(getActivity(), T2Utils.getMessage("A820"));
				break;
			case 500:
				T2Utils.toast(getActivity(), T2Utils.getMessage("A822"));
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11)
			if (Activity.RESULT_OK == resultCode) {
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				refreshList();
			}
	}
	
	@Override
	public void onCustomBackPressed() {
		if(mIsEditing){
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mTaskAdapter.mIsEditing = false;
			mTaskAdapter.notifyDataSetChanged();
			if(T2Utils.deviceApiLevel() >= Build.VERSION_CODES.HONEYCOMB){
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(R.string.task_title);
			}
			mTaskAdapter.clearList();
		} else if(mIsSearching){
			((EditText)rootView.findViewById(R.id.search_field)).setText("");
			mIsSearching = false;
			mSearchString = "";
			mSearchView.setVisibility(View.GONE);
			if((mTaskType == 7 || mTaskType == 9 || mTaskType == 6) && mLevel == 0)
			{
				if (mTaskType == 7)
					startFolderAsyncTask(0,true);
				else if(mTaskType == 9)
				{
					Log.d("LOGIC TEST ONE", "ASYNC : ON CUSTOM BACK");
					startPartnerAsyncTask(0,true);
				}
				else if(mTaskType == 6)
				{
					Log.d("LOGIC TEST ONE", "ASYNC : ON CUSTOM BACK");
					startTagAsyncTask(0,true);
				}
			}
			else
				refreshList();
		} else if(mTaskType == 7 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mNavigationImage.setVisibility(View.GONE);
			mLevel --;
			mIsBackEnabled = false;
			mFolderId = null;
			startFolderAsyncTask(0,true);
		} 
		else if(mTaskType == 9 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mNavigationImage.setVisibility(View.GONE);
			mLevel --;
			mIsBackEnabled = false;
			Log.d("LOGIC TEST ONE", "ASYNC : ON CUSTOM BACK PRESSSED");
			startPartnerAsyncTask(0,true);
		}
		else if(mTaskType == 6 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mHeaderSubTitle.setVisibility(View.GONE);
			mNavigationImage.setVisibility(View.GONE);
			mLevel --;
			mIsBackEnabled = false;
			Log.d("LOGIC TEST ONE", "ASYNC : ON CUSTOM BACK PRESSSED");
			startTagAsyncTask(0,true);
		}
	}
	
	/**
	 * Copies each task into a new diary entry created and owned by the current user, with id
	 * userid_ plus a random UUID and the modified time in seconds. The task's sharing, folder and
	 * tags are carried over, and a null when-value is left unset. The upload runs only if the
	 * insert does not return -1.
	 */
	private void saveDiary(ArrayList<T2TaskHolder> taskLists) {
		ArrayList<T2DiaryHolder> diaryLists = new ArrayList<T2DiaryHolder>();
		T2DiaryHolder diary = null;
		for (int i = 0; i < taskLists.size(); i++) {
			diary = new T2DiaryHolder();
			diary.setDiaryId(UserData.userid + "_" + UUID.randomUUID());
			diary.setDiaryCreatorId(UserData.userid);
			diary.setDiaryOwner(UserData.userid);
			diary.setDiaryTitle(taskLists.get(i).getTaskTitle());
			diary.setDiaryDescription(taskLists.get(i).getTaskDescription());
			if (taskLists.get(i).getTaskWhen() != null)
				diary.setDiaryWhen(taskLists.get(i).getTaskWhen());
			diary.setModifiedTime(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
			diary.setDiarySharedIds(taskLists.get(i).getTaskShredIds());
			diary.setDiaryFolder(taskLists.get(i).getFolderId());
			diary.setDiaryTag(taskLists.get(i).getTagIds());
			diaryLists.add(diary);
		}
		if (T2DiaryHolder.insertDiary(diaryLists, false) != -1)
			SyncManager.getInstance(getActivity()).refresh("diary_upload");
	}
	
	/**
	 * Works like saveDiary but builds expense entries, with currency "0" and the task's
	 * where-value passed through T2Utils.decrypt.
	 */
	private void saveExpenses(ArrayList<T2TaskHolder> taskLists) {
		ArrayList<T2MoneyHolder> moneyLists = new ArrayList<T2MoneyHolder>();
		T2MoneyHolder money = null;
		for (int i = 0; i < taskLists.size(); i++) {
			money = new T2MoneyHolder();
			money.setMoneyId(UserData.userid + "_" + UUID.randomUUID());
			money.setMoneyCreatorId(UserData.userid);
			money.setMoneyOwnerId(UserData.userid);
			money.setMoneyTitle(taskLists.get(i).getTaskTitle());
			money.setMoneyDescription(taskLists.get(i).getTaskDescription());
			if (taskLists.get(i).getTaskWhen() != null)
				money.setMoneyDate(taskLists.get(i).getTaskWhen());
			money.setModifiedTime(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
			money.setMoneySharedIds(taskLists.get(i).getTaskShredIds());
			money.setMoneyFolderId(taskLists.get(i).getFolderId());
			money.setMoneyCurrency("0");
			money.setMoneyWhere(T2Utils.decrypt(taskLists.get(i).getTaskWhrere()));
			money.setMoneyTags(taskLists.get(i).getTagIds());
			moneyLists.add(money);
		}
		if (T2MoneyHolder.insertMoney(moneyLists, false) != -1)
			SyncManager.getInstance(getActivity()).refresh("expense_upload");
	}
	
	/**
	 * Runs on the DBFetch background thread. A "Default Folder" entry with a null id is put first,
	 * then each folder gets its count of type 1 tasks matching searchStr. A null searchStr leaves
	 * mFolders empty.
	 */
	void showFolder(String searchStr)
	{
		// The lists are built aside and swapped in whole, as the list view may read them meanwhile
		ArrayList<T2FolderHolder> folders = new ArrayList<T2FolderHolder>();
		T2FolderHolder defaultHolder = new T2FolderHolder();
		defaultHolder.setmFolderId(null);
		defaultHolder.setmFolderName("Default Folder");
		folders.add(defaultHolder);
		folders.addAll(T2FolderHolder.getFolderList());
		ArrayList<T2FolderHolder>tempFolders = new ArrayList<T2FolderHolder>();
		if(searchStr != null)
		{
			for(int i=0;i<folders.size();i++)
			{
				folders.get(i).setmCount(T2TaskHolder.getTaskCountForFolder(1,folders.get(i).getmFolderName(),folders.get(i).getmFolderId(),searchStr)); 
				tempFolders.add(folders.get(i));
			}
		}
		mFolders = tempFolders;
	}
	
	/**
	 * Works like showFolder without a default entry: each tag gets its count of type 1 tasks
	 * matching searchStr, and a null searchStr gives no tags.
	 */
	void showTag(String searchStr)
	{
		ArrayList<T2TagHolder> tags = new ArrayList<T2TagHolder>();
		tags.addAll(T2TagHolder.getTagList());
		ArrayList<T2TagHolder>tempTags = new ArrayList<T2TagHolder>();
		if(searchStr != null)
		{
			for(int i=0;i<tags.size();i++)
			{
				tags.get(i).setmCount(T2TaskHolder.getTaskCountForTags(1,tags.get(i).getmTagId(),searchStr));
				tempTags.add(tags.get(i));
			}
		}
		mTags = tempTags;
	}
	
	/**
	 * Reloads mPartners through getPartnersList and counts type 1 tasks for each partner using the
	 * mSearchString field. searchStr only decides between counting and an empty result. The same
	 * list object is then refilled in place.
	 */
	void showPartners(String searchStr)
	{
		getPartnersList();
		ArrayList<UserPartnerAndInvitation> tempPartners = new ArrayList<UserPartnerAndInvitation>();
		if(searchStr != null)
		{
			for(int i=0;i<mPartners.size();i++)
			{
				mPartners.get(i).setCount(T2TaskHolder.getTaskCountForPartner(1,mPartners.get(i).getId(),mSearchString));
				tempPartners.add(mPartners.get(i));
			}
		}
		mPartners.clear();
		mPartners.addAll(tempPartners);
	}
	
	/**
	 * Adapter for the action-bar spinner over options. Positions 0 and 6 are headings, disabled
	 * and drawn dark grey, while the rest are white and selectable. getItem returns null.
	 */
	class TaskOptions extends BaseAdapter{

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return null;
		}

		@Override
		public long getItemId(int paramInt) {
			return 0;
		}
		
		@Override
		public boolean isEnabled(int position) {			
			boolean isEnabled = false;
            int type = getItemViewType(position);
            if (position == 0 || position == 6) {
                   isEnabled = false;
            } else {
                   isEnabled = true;
            }
            return isEnabled;
		}
		
		@Override
	    public boolean areAllItemsEnabled() {
	           return false;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_list_item, null);
			}
			else
				view = convertView;
			TextView txt = (TextView) view.findViewById(R.id.clickable);
			txt.setText(options.get(position));
			
			if(position == 0 || position == 6)
				txt.setTextColor(Color.DKGRAY);
			else 
				txt.setTextColor(Color.WHITE);
			return view;
		}		
		
	}
	
	/**
	 * Shows mFolders when built with true and mTags when built with false. It reads the field on
	 * each call, so it shows whichever list the last fetch stored, and each row gets its name and
	 * task count in brackets, such as "(3)".
	 */
	class FolderAdapter extends BaseAdapter {
		
		boolean isFolder = true;
		public FolderAdapter(boolean folderMode)
		{
			isFolder = folderMode;
		}

		@Override
		public int getCount() {
			return isFolder? mFolders.size() : mTags.size();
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
				view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			}
			TextView folderName = (TextView) view.findViewById(R.id.folder_name);
			view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			TextView folderCount = (TextView) view.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			if(isFolder)
			{
				folderName.setText(mFolders.get(position).getmFolderName());
				folderCount.setText("("+mFolders.get(position).getmCount()+")");
			}
			else
			{
				folderName.setText(mTags.get(position).getmTagName());
				folderCount.setText("("+mTags.get(position).getmCount()+")");
				(((ImageView)view.findViewById(R.id.folder_listrow_image))).setImageResource(R.drawable.common_filter_button);
			}
			return view;
		}
		
	}
	
	
	/**
	 * Rows show each partner's name, task count and profile picture. ImageLoader loads the picture
	 * from the URL that WebAPIs builds from its file name.
	 */
	class PartnerAdapter extends BaseAdapter {
		ImageLoader imageLoader = null;
		// The list it was made with: a sync's getPartnersList replaces mPartners with uncounted rows
		ArrayList<UserPartnerAndInvitation> partners = mPartners;

		public PartnerAdapter() {
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount() {
			Log.d("LOGIC TEST ONE", "PARTNERS SIZE IN ADAPTER GET VIEW"+mPartners.size());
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
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view;
			if (convertView == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			else
				view = convertView;
			TextView partnerName = (TextView) view.findViewById(R.id.folder_name);
			ImageView partnerImage = (ImageView) view.findViewById(R.id.partner_pic);
			TextView folderCount = (TextView) view.findViewById(R.id.folder_count);
			folderCount.setVisibility(View.VISIBLE);
			folderCount.setText("("+partners.get(position).getCount()+")");
			partnerImage.setVisibility(View.VISIBLE);
			view.findViewById(R.id.folder_listrow_image).setVisibility(View.GONE);
			partnerName.setText(partners.get(position).getName());
			String fileName = partners.get(position).getPic();
			imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(fileName),partnerImage,false);
			return view;
		}
	}
	
	/**
	 * Queries the open folder's tasks on the UI thread for the current sub-type and search, then
	 * installs a new TaskAdapter. The header shows the folder name and a subtitle: mTaskSubType 1
	 * reads Pending, and anything else, such as 5, reads Completed.
	 */
	void populateFolderData()
	{
		 mTasks = T2TaskHolder.getTaskListForFolder(mTaskSubType,mFolderName,mFolderId,mSearchString);
		 mTaskAdapter = new TaskAdapter(getActivity());
		 mTaskAdapter.setTasks(mTasks);
		 mTaskListView.setAdapter(mTaskAdapter);
		 mHeaderTitle.setVisibility(View.VISIBLE);
		 mSeperatorImage.setVisibility(View.VISIBLE);
		 mHeaderTitle.setText(mFolderName);
		 mHeaderSubTitle.setVisibility(View.VISIBLE);
		 mNavigationImage.setVisibility(View.VISIBLE);
		 mHeaderSubTitle.setText(mTaskSubType == 1 ? "Pending" : "Completed");
	}
	
	/**
	 * Works like populateFolderData for the chosen partner but reuses mTaskAdapter. mPartner must
	 * be set, because its name fills the header.
	 */
	void populatePartnerData()
	{
		 mTasks = T2TaskHolder.getTaskListForPartner(mTaskSubType,mPartnerId,mSearchString);
		 mTaskAdapter.setTasks(mTasks);
		 mTaskListView.setAdapter(mTaskAdapter);
		 mHeaderTitle.setVisibility(View.VISIBLE);
		 mSeperatorImage.setVisibility(View.VISIBLE);
		 mHeaderSubTitle.setVisibility(View.VISIBLE);
		 mNavigationImage.setVisibility(View.VISIBLE);
		 mHeaderTitle.setText(mPartner.getName());
		 mHeaderSubTitle.setText(mTaskSubType == 1 ? "Pending" : "Completed");
	}
	
	/**
	 * Does the same for the chosen tag. mTagHolder must be set, because its name fills the header.
	 */
	void populateTagData()
	{
		 mTasks = T2TaskHolder.getTaskListForTag(mTaskSubType,mTagId,mSearchString);
		 mTaskAdapter.setTasks(mTasks);
		 mTaskListView.setAdapter(mTaskAdapter);
		 mHeaderTitle.setVisibility(View.VISIBLE);
		 mSeperatorImage.setVisibility(View.VISIBLE);
		 mHeaderSubTitle.setVisibility(View.VISIBLE);
		 mNavigationImage.setVisibility(View.VISIBLE);
		 mHeaderTitle.setText(mTagHolder.getmTagName());
		 mHeaderSubTitle.setText(mTaskSubType == 1 ? "Pending" : "Completed");
	}
	
	/**
	 * Offers Pending and Completed with the current one checked. Pending sets mTaskSubType to 1
	 * and Completed sets it to 5, and then the open folder, partner or tag list is queried again.
	 * Touching outside the dialog does not close it.
	 */
	private void AlertDialogView(){
    	CharSequence[] items = new CharSequence[] {"Pending", "Completed"};
		AlertDialog.Builder builder = new	AlertDialog.Builder(getActivity());
		builder.setTitle("Tasks");
		builder.setSingleChoiceItems(items, mTaskSubType == 1 ? 0 : 1, new DialogInterface.OnClickListener() {
		    
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					mTaskSubType = 1;
					if (mTaskType == 7)
						populateFolderData();
					else if(mTaskType == 9)
						populatePartnerData();
					else if(mTaskType == 6)
						populateTagData();
					break;

				case 1:
					mTaskSubType = 5;
					if (mTaskType == 7)
						populateFolderData();
					else if(mTaskType == 9)
						populatePartnerData();
					else if(mTaskType == 6)
						populateTagData();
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
	 * Schedules a partner fetch after delay ms on a new Timer kept in mTimer. The timer thread
	 * only posts to partnerHandler, so the fetch itself starts on the UI thread. Message 0 asks
	 * for a progress dialog and 1 for none; the two methods below do the same for folders and
	 * tags.
	 */
	void startPartnerAsyncTask(long delay,final boolean isProgressShown)
	{
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				partnerHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}
	
	void startFolderAsyncTask(long delay,final boolean isProgressShown)
	{
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				folderHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}
	
	void startTagAsyncTask(long delay,final boolean isProgressShown)
	{
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				tagHandler.sendEmptyMessage(isProgressShown ? 0 : 1);
			}
		};
		mTimer.schedule(timerTask, delay);
	}
	
	
	/**
	 * Supersedes any running fetch and starts a partner fetch, type 2; cancel(true) on a fetch
	 * that has already finished has no effect. The string passed to execute is not read, because
	 * the fetch uses mSearchString as it stands when it runs.
	 */
	Handler partnerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!mDBFetch.isCancelled())
				mDBFetch.cancel(true);
			mDBFetch = new DBFetch(getActivity(),msg.what == 0,2);
			mDBFetch.execute(mSearchString);
		}
	};
	
	/**
	 * Works like partnerHandler but starts a tag fetch, type 1.
	 */
	Handler tagHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!mDBFetch.isCancelled())
				mDBFetch.cancel(true);
			mDBFetch = new DBFetch(getActivity(),msg.what == 0,1);
			mDBFetch.execute(mSearchString);
		}
	};
	
	/**
	 * Works like partnerHandler but starts a folder fetch, type 0.
	 */
	Handler folderHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (!mDBFetch.isCancelled())
				mDBFetch.cancel(true);
			mDBFetch = new DBFetch(getActivity(),msg.what == 0,0);
			mDBFetch.execute(mSearchString);
		}
	};
	
	/**
	 * Loads folders (0), tags (1) or partners (2) with their task counts in the background.
	 */
	private class DBFetch extends AsyncTask<String, Integer, Long> {
		/**
		 * Set by the constructor. A dialog is always built but shown only when this is true.
		 */
		boolean isProgressShown = false;
		int fetchType = -1;
		ProgressDialog mProgressDialog;

		public DBFetch(Context context,boolean showProgress,int type) {
			mProgressDialog = new ProgressDialog(context);
			isProgressShown = showProgress;
			fetchType = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isProgressShown)
				mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			Log.d("LOGIC TEST ONE", "ASYNC TASK STARTED");
			if(fetchType == 2)
				showPartners(mSearchString);
			else if(fetchType == 0)
				showFolder(mSearchString);
			else if(fetchType == 1)
				showTag(mSearchString);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if(fetchType == 2)
			{
				mPartnersAdapter = new PartnerAdapter();
				mTaskListView.setAdapter(mPartnersAdapter);
			}
			else if(fetchType == 0)
			{
				mFolderAdapter = new FolderAdapter(true);
				mTaskListView.setAdapter(mFolderAdapter);
			}
			else if(fetchType == 1)
			{
				mFolderAdapter = new FolderAdapter(false);
				mTaskListView.setAdapter(mFolderAdapter);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

}
