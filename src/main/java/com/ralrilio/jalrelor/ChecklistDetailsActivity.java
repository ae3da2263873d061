/*
 * Shows one checklist record, looked up by the "listid" intent extra, and lets the user add, edit,
 * complete, move and delete its items and change its title, folder, tags and sharing. The record
 * keeps its remaining and completed items as JSON array strings: populateData parses them into
 * lists for the adapter, and every change goes through sync(), which turns the adapter's lists
 * back into JSON, writes the whole record with insertList and asks SyncManager to run
 * "list_upload". If the record is not stored locally and a network is available, the download is
 * awaited and onDownloadSuccess finishes the same loading steps. Three modes (active, completed,
 * search) drive the header text and item taps, and mPreviousMode is used to return from search. A
 * long press turns on a separate selection mode that swaps the action bar menu.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2FolderHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2ListItem;
import DataHolder.T2TagHolder;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.SyncManager;
import IxveDor.T2Constants;
import IxveDor.T2Utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelor.listadapter.ChecklistDetailsAdapter;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define all functionality for Checklist Details for its UI Elements like  Check List item and its section.
 * 
 */
@SuppressLint("NewApi")
public class ChecklistDetailsActivity extends BaseEditActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnTouchListener, Animation.AnimationListener {

	/**
	 * Dialog ids for add and edit.
	 */
	private static final int NEW_CHECKLIST_ITEM = 0;
	/**
	 * EDIT_CHECKLIST_TITLE is requested from onTouch on the title field, and EDIT_CHECKLIST_ITEM
	 * from onItemClick, which requests it only in ACTIVE mode.
	 */
	private static final int EDIT_CHECKLIST_TITLE = 1;
	private static final int EDIT_CHECKLIST_ITEM = 2;
	/**
	 * Mode values held in mCurrentMODE and mPreviousMode, compared with equals; setTitle maps each
	 * one to its header text.
	 */
	private static final String ACTIVE = "active";
	private static final String COMPLETED = "completed";
	private static final String SEARCH = "search";
	/**
	 * Static, so all instances of this activity share it. It is set to ACTIVE by populateData in
	 * the same step that attaches the adapter, so it is set before any row exists for onItemClick
	 * to compare.
	 */
	private static String mCurrentMODE = null;
	/**
	 * The mode that the search cancel button and the back key restore when they close search.
	 */
	private static String mPreviousMode = null;
	/**
	 * Row position saved by onItemClick; the EDIT_CHECKLIST_ITEM dialog reads mRemaining at this
	 * index.
	 */
	private static int selectedListItemPos;
	
	TextView mFolderTxt = null;
	/**
	 * Shown when the record has no folder id or an empty one. It is replaced by getFolderName on a
	 * worker thread or by the folder picker's result.
	 */
	String mFolderName = "Default Folder";
	/**
	 * Null means the default folder; onActivityResult writes "" into the record in that case.
	 */
	String mFolderId = null;

	/**
	 * The builder, layout, dialog and inflater fields are reused by every dialog; alertDialog
	 * always refers to the dialog built most recently, and its button handlers dismiss that one.
	 */
	AlertDialog.Builder builder;
	View dialoglayout;
	Dialog alertDialog;
	LayoutInflater inflater;
	private Button checklistAdd;
	private Button checklistCancel;
	/**
	 * The record on screen; it stays null until it is found locally or downloaded, which is why
	 * several menu actions check it first.
	 */
	private T2ListHolder mListItem;
	private String mListId;

	/**
	 * Defining UIElements for checklist details screen.
	 */
	TextView mListTitle = null;
	TextView mTitle = null;
	ListView mChecklistsListView = null;
	ChecklistDetailsAdapter mChecklistsAdapter = null;
	/**
	 * Selection mode, entered by a long press; it decides which menu resource is inflated.
	 */
	boolean mIsEditing = false;
	/**
	 * Parsed from the record's JSON and handed to the adapter; the edit-item dialog changes titles
	 * on these objects before calling sync.
	 */
	private ArrayList<T2ListItem> mRemaining;
	private ArrayList<T2ListItem> mCompleted;
	private Button mMarkCompleteButton;
	private Button mDeleteButton;
	private RelativeLayout mListTitleLayout;
	boolean mIsSearching = false;
	RelativeLayout mSearchView = null;
	/**
	 * Null while the typed search text is blank and "" after search is closed; refreshList tells
	 * these two cases apart.
	 */
	String mSearchString = "";
	TextView mHeaderTitle = null;
	private ImageButton mSearchCancel;
	EditText mSearchField = null;
	ProgressDialog mProgressDialog = null;
	int mListType = 1;
	private static final int RANGE = 5;
	private boolean isChangeTitleDialogShowing = false;
	/**
	 * Loaded once in initilizeUIElements; mPartnerNames and mSharedPartnersValues are sized to
	 * match it.
	 */
	ArrayList<UserPartnerAndInvitation> mPartners = null;
	/**
	 * Both lists start as copies of the record's shared ids (see populateData); only mSharedIDList
	 * is replaced when the share dialog confirms.
	 */
	ArrayList<String> mSharedIDList = null;
	ArrayList<String> mOldSharedList = null;
	String[] mPartnerNames;
	boolean mSharedPartnersValues[];
	/**
	 * Replaced either by the lookup in getTagNames or by the tag picker's result, and passed to
	 * ViewTagsActivity as the current selection.
	 */
	ArrayList<T2TagHolder> mTagsList = new ArrayList<T2TagHolder>();
	private TextView mTags = null;
	
	private TranslateAnimation translateAnimation = null;
	private static final int ANIMATION_DURATION = 500;
	private static final int START_OFFSET = 100;
	
	/**
	 * Drawer state for the folder and tag area, flipped by the open_drawer click handler and by
	 * onAnimationEnd.
	 */
	boolean isOpen = false;

	/*
	 * Hands the search string off to the adapter's filter.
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
			// Blank text sets mSearchString to null, but the filter still gets the untrimmed text;
			// for example "  " gives null here while the adapter filters on "  ".
			String searchString = mSearchField.getText().toString();
			mSearchString = searchString.trim().length() > 0 ? searchString
					: null;
			mChecklistsAdapter.getFilter().filter(searchString);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is restored and T2DBAdapter has no instance, it returns right after
		// super.onCreate, with no layout set and none of the fields below initialised.
		if (savedInstanceState != null
				&& T2DBAdapter.getInstance() == null) {
			return;
		}

		setContentView(R.layout.checklist_details_listing);
		initilizeUIElements();
		// With no id the activity finishes; otherwise the record is looked up locally before any
		// network check.
		mListId = getIntent().getStringExtra("listid");
		// Showing again the Action Bar.
		if (T2Utils.deviceApiLevel() >= 11) {
			ActionBar actionBar = getActionBar();
			actionBar.show();
		}
		if (mListId == null) {
			// for wrong records!, Finish Details Screen.
			finish();
		} else {
			mListItem = T2ListHolder.getListemFor(mListId);
			if (mListItem == null) {// if checklist not found.

				if (T2Utils
						.isNetworkAvailable(ChecklistDetailsActivity.this
								.getApplicationContext())) {
					// start downloading the data.
					registerDownloadNotificationReceiver("list_download");
				} else {// Internet not available, finish the activity.
					Toast.makeText(getApplicationContext(), "Record not Found",
							Toast.LENGTH_SHORT).show();
					// Neither editing nor searching is active yet, so this falls through to
					// super.onBackPressed and closes the screen.
					onBackPressed();
					return;
				}

			} else {// Got the Record.

				// Folder and tag names are looked up on worker threads and fill their text views
				// later; populateData runs at once on the UI thread.
				getFolderName(mListItem.getListFolderId());
				
				String tagIds = mListItem.getListTags();
				if(tagIds != null) {
					getTagNames(tagIds);
				}
				
				downloadDiscussions(mListItem.getLisiId(),
						"list");
				populateData();
			}
			
			// The folder picker gets the current folder name; its result is handled by the
			// SELECT_FOLDER branch of onActivityResult.
			RelativeLayout folderParentLayout = (RelativeLayout) findViewById(R.id.checklist_header);
			folderParentLayout.setOnClickListener( new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChecklistDetailsActivity.this, ViewFoldersActivity.class);
					intent.putExtra("selected_folder", mFolderName);
					startActivityForResult(intent, T2Constants.SELECT_FOLDER);
				}
			});
			
			findViewById(R.id.open_drawer).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(!isOpen) {
								// The ternary just yields the negation of isOpen. The animations
								// built by expand and collapse get no listener, so onAnimationEnd
								// does not flip the flag for them.
								isOpen = !isOpen ? true : false;
								
								final View view = findViewById(R.id.folder_tag_parent_layout);
								expand(view);
								
								((ImageView)findViewById(R.id.open_drawer)).setImageResource(R.drawable.up_doublepointer);
							} else  {
								
								isOpen = !isOpen ? true : false;
								
								final View view = findViewById(R.id.folder_tag_parent_layout);
								collapse(view);
								
								((ImageView)findViewById(R.id.open_drawer)).setImageResource(R.drawable.down_doublepointer);
							}
						}
					});

			// This runs on the download path as well, showing "Default Folder" until getFolderName
			// posts the real name.
			mFolderTxt.setText(mFolderName);
		}
	}

	/**
	 * Measures the view at its parent's exact width with an unbounded height to find its natural
	 * height, then grows it from 0 to that height in step with the interpolated time. At the final
	 * frame the height becomes WRAP_CONTENT so later content changes still resize it. The duration
	 * equals the height in dp, in milliseconds: 300 px at density 2.0 gives 150 ms. The parent
	 * must already be laid out, because its width sets the measuring width.
	 */
	public static void expand(final View v) {
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targtetHeight = v.getMeasuredHeight();

	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? RelativeLayout.LayoutParams.WRAP_CONTENT
	                    : (int)(targtetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Expansion speed of 1dp/ms
	    a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}

	/**
	 * Shrinks the view linearly from its last measured height and sets it GONE on the final frame.
	 * The last height stays in the layout params, which is harmless because expand sets the height
	 * to 0 first. Example: 200 px at density 1.5 runs 133 ms, and at interpolated time 0.25 the
	 * height is 200 - 50 = 150.
	 */
	public static void collapse(final View v) 
	{
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) 
			{
				if(interpolatedTime == 1)
				{
					v.setVisibility(View.GONE);
				}
				else
				{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() 
			{
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Expects a JSON array of objects with the keys "items", "creatorID" and "time". Text that
	 * does not parse as an array gives an empty list. An element with a missing key is skipped
	 * alone and the others are kept, so the result can be shorter than the array.
	 */
	private ArrayList<T2ListItem> getArrayListFrom(String mjson) {
		JSONArray json = null;
		ArrayList<T2ListItem> list = new ArrayList<T2ListItem>();
		try {
			json = new JSONArray(mjson);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject jsonObj;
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
		} else {
			return list;
		}

	}

	/**
	 * The inverse of getArrayListFrom, with the same three keys. An empty list gives null rather
	 * than an empty array, and sync turns that into "" and a count of 0.
	 */
	private JSONArray getJSONArrayFrom(ArrayList<T2ListItem> list) {
		if (list.size() > 0) {
			JSONArray array = new JSONArray();
			for (T2ListItem item : list) {
				JSONObject json = new JSONObject();
				try {
					json.put("items", item.getTitle());
					json.put("creatorID", item.getCreatorID());
					json.put("time", item.getDate());
					array.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			return array;
		} else {
			return null;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it is prepared, so the
		// invalidateOptionsMenu call in setEditMode swaps between the selection menu and the
		// normal menu.
		menu.clear(); //This will clear the options in the menu.
		if (mIsEditing) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_details_selected_actionb_items, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_details_action_items, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Inflate the menu for Editing and selected items for checklist details.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Makes the same choice as onPrepareOptionsMenu for the menu's first creation.
		if (mIsEditing) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_details_selected_actionb_items, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_details_action_items, menu);
		}
		return true;
	}

	/**
	 * Any value other than the three modes leaves the header text unchanged.
	 */
	private void setTitle(String mode) {
		if (mode.equals(ACTIVE)) {
			mHeaderTitle.setText("PENDING");
		} else if (mode.equals(COMPLETED)) {
			mHeaderTitle.setText("DONE");
		} else if (mode.equals(SEARCH)) {
			mHeaderTitle.setText("SEARCH RESULTS");
		}
	}

	/*
	 * Handles the option selected by the User.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The active and completed items return false without calling super when the adapter
		// reports canSwipe() as false; every other path returns the superclass result.
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.list_menu_new_item:
			if (mListItem != null) {
				showDialog(NEW_CHECKLIST_ITEM);
			}
			break;
		case R.id.list_menu_search:

			// A second tap while already searching does nothing. Clearing the field fires
			// searchFieldWatcher, which filters on "" and sets mSearchString to null; the line
			// after it sets null again.
			if (mIsSearching == false) {
				mIsSearching = true;
				mSearchView.setVisibility(View.VISIBLE);
				mSearchField.setText("");
				mChecklistsAdapter.setSearchMode(mIsSearching);
				mSearchString = null;
				mPreviousMode = mCurrentMODE;
				mCurrentMODE = SEARCH;
				setTitle(mCurrentMODE);
				mListTitleLayout.setVisibility(View.GONE);
				findViewById(R.id.folder_tag_parent_layout).setVisibility(View.GONE);
			}
			break;
		case R.id.list_menu_active:

			// While searching, these items only change the adapter mode and the mode that search
			// will return to; mCurrentMODE stays SEARCH and the field is cleared, which refilters.
			if (mChecklistsAdapter.canSwipe()) {
				if (mIsSearching == false) {
					mCurrentMODE = ACTIVE;
					setTitle(mCurrentMODE);
					mChecklistsAdapter.setActiveMode(true);
				} else {
					mSearchField.setText("");
					mChecklistsAdapter.setActiveMode(true);
					mChecklistsAdapter.setSearchMode(mIsSearching);
					mSearchString = null;
					mPreviousMode = ACTIVE;
					mCurrentMODE = SEARCH;
					setTitle(mCurrentMODE);
				}
			} else {
				return handled;
			}
			break;
		case R.id.list_menu_completed:

			if (mChecklistsAdapter.canSwipe()) {
				if (mIsSearching == false) {
					mCurrentMODE = COMPLETED;
					setTitle(mCurrentMODE);
					mChecklistsAdapter.setActiveMode(false);
				} else {
					mSearchField.setText("");
					mChecklistsAdapter.setActiveMode(false);
					mChecklistsAdapter.setSearchMode(mIsSearching);
					mSearchString = null;
					mPreviousMode = COMPLETED;
					mCurrentMODE = SEARCH;
					setTitle(mCurrentMODE);
				}
			} else {
				return handled;
			}
			break;
		case R.id.list_menu_share:
			if (mListItem != null) {
				showShareDialog();
			}
			break;
		case R.id.list_menu_discuss:
			if (mListItem != null) {
				startDiscussionACtivity();
			}
			break;
		case R.id.menu_delete:
			// Items are removed from the adapter, the selection is cleared by setEditMode(false),
			// and then sync writes the adapter's updated lists to the record.
			mChecklistsAdapter.deleteSelectedItems();
			setEditMode(false);
			sync();
			break;
		case R.id.menu_move:
			// Only the titles of the selected items are sent. They are removed from this list in
			// the MOVE_LIST_ITEMS branch of onActivityResult, and only after the move screen
			// returns RESULT_OK.
			ArrayList<T2ListItem> listItems = mChecklistsAdapter.mSelectedlistitems;
			if(mChecklistsAdapter.mSelectedlistitems.size() > 0) {
				final ArrayList<String> items = new ArrayList<String>();
				for (int i = 0; i < listItems.size(); i++) {
					items.add(listItems.get(i).getTitle());
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ChecklistMoveActivity.class);
				intent.putStringArrayListExtra("listitems", items);
				intent.putExtra("checklist_id", mListId);
				intent.putExtra("searchString", "");
				startActivityForResult(intent, T2Constants.MOVE_LIST_ITEMS);
			}
			break;
		}
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Start the discussion activity.
	 */
	void startDiscussionACtivity() {
		// The discussion screen gets the record id, the category "list", the creator id, the
		// record date and a fixed title.
		Intent discussIntent = new Intent(ChecklistDetailsActivity.this,
				Discussions.class);
		discussIntent.putExtra("RECORD_ID", mListItem.getLisiId());
		discussIntent.putExtra("RECORD_CATEGORY",
				"list");
		discussIntent
				.putExtra("CREATOR_ID", mListItem.getListCreatorId());
		discussIntent.putExtra("CATEGORY_DATE", mListItem
				.getListDate());
		discussIntent.putExtra("TITLE",
				"Checklist");
		startActivity(discussIntent);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then closes search and restores the previous mode, and
		// only after that leaves the screen.
		if (mIsEditing) {
			setEditMode(false);
		} else if (mIsSearching) {
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			mChecklistsAdapter.setSearchMode(mIsSearching);
			mChecklistsAdapter.notifyDataSetChanged();
			mListTitleLayout.setVisibility(View.VISIBLE);
			mCurrentMODE = mPreviousMode;
			setTitle(mCurrentMODE);
			findViewById(R.id.folder_tag_parent_layout).setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The adapter list is cleared only when entering edit mode, not on a repeat long press.
		// Returning true consumes the long press, so no item click follows.
		if (!mIsEditing) {
			mChecklistsAdapter.clearList();
		}
		// Each long press, including one during edit mode, refreshes the selection count in the
		// action bar title.
		setEditMode(true);
		return true;
	}

	/*
	 * Set Edit Mode for Checklists details activity.
	 */
	void setEditMode(boolean mode) {
		// Entering edit mode sets the adapter flag, redraws, rebuilds the menu and shows the
		// adapter's selected count. Leaving it redraws first, then rebuilds the menu, resets the
		// title to "Checklists" and clears the adapter's selection.
		mIsEditing = mode;
		if (mIsEditing) {
			mChecklistsAdapter.mIsEditing = mode;
			mChecklistsAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11) {
				invalidateOptionsMenu();
				if (mode) {
					getActionBar().setTitle(
							String.valueOf(mChecklistsAdapter.selectedCount())
									+ " selected");
				} else {
					getActionBar().setTitle("Checklists");
				}
			}

		} else {
			mChecklistsAdapter.mIsEditing = false;
			mChecklistsAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11) {
				invalidateOptionsMenu();
				getActionBar().setTitle("Checklists");
			}
			mChecklistsAdapter.clearList();
		}

	}

	/**
	 * Hide the keyboard.
	 * 
	 * @param v
	 */
	private void hideKeyBoard(View v) {
		// Hides the soft keyboard for the window that holds the given view.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * OnClickListener click listener for List, check mCurrentMODE for Active or
	 * Completed mode If mCurrentMODE == Active then only allow to modify
	 * records.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In SEARCH and COMPLETED mode taps do nothing. Because onCreateDialog returns null, the
		// framework keeps no managed dialog for the id, so each showDialog call runs
		// onCreateDialog again and builds a dialog for the position just saved.
		if (mCurrentMODE.equals(ACTIVE)) {
			selectedListItemPos = position;
			showDialog(EDIT_CHECKLIST_ITEM);
		}
	}

	/*
	 * Catches the OnClick Events from Checklist details Screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Does the same as the search branch of onBackPressed.
		case R.id.search_cancel:
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			mIsSearching = false;
			mChecklistsAdapter.setSearchMode(mIsSearching);
			mChecklistsAdapter.notifyDataSetChanged();
			mListTitleLayout.setVisibility(View.VISIBLE);
			mCurrentMODE = mPreviousMode;
			setTitle(mCurrentMODE);
			findViewById(R.id.folder_tag_parent_layout).setVisibility(View.VISIBLE);
			break;
		case R.id.delete_button:
			// Deletes the whole checklist after a confirmation, unlike menu_delete, which removes
			// only the selected items.
			deleteList();
			break;
		case R.id.mark_complete_button:
			// The adapter updates its remaining and completed lists, and sync then saves both
			// lists to the record.
			mChecklistsAdapter.completeList();
			sync();
			break;
		case R.id.tags_field:
			// The current tags go to the picker; its result is handled by the SELECT_TAGS branch
			// of onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, ViewTagsActivity.class);
			intent.putExtra("tag_list", mTagsList);
			startActivityForResult(intent, T2Constants.SELECT_TAGS);
			break;
		}
	}

	/**
	 * Method to call when user wants to Delete the Checklist. Show its
	 * confirmation alert before delete checklist.
	 */
	private void deleteList() {
		// markListAsDeleted returning -1 is treated as failure. In that case the dialog closes but
		// the screen stays open and no upload starts. On success it uploads, shows a toast and
		// finishes.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage(T2Utils.getMessage("A709"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Yes, Delete",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Mark the List as deleted and finish the activity.
						dialog.dismiss();
						ArrayList<T2ListHolder> list = new ArrayList<T2ListHolder>();
						list.add(mListItem);
						long deleteStatus = T2ListHolder
								.markListAsDeleted(list);
						if (-1 != deleteStatus) {
							SyncManager.getInstance(getApplicationContext())
									.refresh("list_upload");
							T2Utils.toast(getApplicationContext(),
									T2Utils.getMessage("A710"));
							finish();
						}

					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	/**
	 * The header reads "ACTIVE LISTS" only when mSearchString is non-null and blank, which is the
	 * "" set when search closes; null, from blank typed text, gives "SEARCH RESULTS".
	 */
	void refreshList() {
		mChecklistsAdapter.notifyDataSetChanged();
		// Setting the Related Title.
		String title = (mSearchString != null && mSearchString.trim().length() <= 0) ? "ACTIVE LISTS"
				: "SEARCH RESULTS";
		mHeaderTitle.setText(title);
	}

	/*
	 * Synchronize after performing the update operation in list. (Add or Update
	 * Operation)
	 */
	public void sync() {
		// The list count stored is the number of remaining items only. For example, 3 remaining
		// and 2 completed store count 3, while none remaining stores "" and 0. The whole record is
		// written before the upload is requested.
		JSONArray remaining = getJSONArrayFrom(mChecklistsAdapter
				.getRemainingItems());
		JSONArray completed = getJSONArrayFrom(mChecklistsAdapter
				.getCompletedItems());

		if (remaining != null) {
			mListItem.setListRemainigItems(remaining.toString());
			mListItem.setListCount(remaining.length());
		} else {
			mListItem.setListRemainigItems("");
			mListItem.setListCount(0);
		}

		if (completed != null) {
			mListItem.setListCompeltedItems(completed.toString());
		} else {
			mListItem.setListCompeltedItems("");
		}

		ArrayList<T2ListHolder> list = new ArrayList<T2ListHolder>();
		list.add(mListItem);
		T2ListHolder.insertList(list, false);
		SyncManager.getInstance(getApplicationContext()).refresh(
				"list_upload");
	}

	/**
	 * Callback method from ListAdapter with the count of Selected List items,
	 * displayed on the Action Bar.
	 * 
	 * @param count
	 */
	public void didSelectListsFromAdapter(int count) {
		// Called by the adapter when the selection changes; below API level 11 nothing is shown.
		if (T2Utils.deviceApiLevel() >= 11) {
			getActionBar().setTitle(String.valueOf(count) + " selected");
		}
	}

	/**
	 * Save new List item.
	 * 
	 * @param title
	 */
	private void saveList(String title) {

		// Both dialog callers check the length before calling, so this alert only guards against
		// other callers; its OK button does nothing more than close it.
		if (title.length() <= 0) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(T2Utils.getMessage("A306"));
			alertDialogBuilder.setCancelable(false).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show alert
			alertDialog.show();
		} else {
			mChecklistsAdapter.addItem(title);
			sync();
		}
	}

	/*
	 * Shows all partners which are Active and can be share any list items with
	 * them.
	 */
	void showShareDialog() {
		// The dialog gets the current ids, the ids loaded with the record and the creator id. On
		// share, mSharedIDList is emptied in place by removeAll on itself and then refilled, so
		// the same list object stays referenced; cancelling changes nothing.
		ShareDialog dialog = new ShareDialog(this, mSharedIDList,
				mOldSharedList, mListItem.getListCreatorId(),
				new OnShareDialogClickListner() {

					@Override
					public void onShare(ArrayList<String> newSharedList) {
						mSharedIDList.removeAll(mSharedIDList);
						mSharedIDList.addAll(newSharedList);
						// Now share the list with the selected user.
						shareToSelectedMember();
						setEditMode(false);
					}

					@Override
					public void onCancel(ArrayList<String> oldList) {

					}
				});
		dialog.show();

	}

	/*
	 * Method to Modify Share Array And than call the sync operation for the
	 * Checklist to sync the changes with the server.
	 */
	private void shareToSelectedMember() {
		// Appends to the record's shared JSON array each selected id not already in it; ids
		// already there are left as they are. The record is saved and uploaded only when at least
		// one id was added, so a selection with nothing new writes nothing.
		ArrayList<T2ListHolder> modifiedLists = new ArrayList<T2ListHolder>();
		int count = 0;
		for (String listId : mSharedIDList) {
			if (!T2Utils.containsId(mListItem.getSharedids(), listId)) {
				mListItem.getSharedids().put(listId);
				count++;
			}
		}
		if (count > 0) {
			modifiedLists.add(mListItem);
		}
		if (modifiedLists.size() > 0) {
			T2ListHolder.insertList(modifiedLists, false);
			SyncManager.getInstance(getApplicationContext()).refresh(
					"list_upload");
		}
	}

	/*
	 * Handles the Edit Mode for the Checklist titles.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.list_title_field:
			// Each touch fires this listener, so the flag stops DOWN, MOVE and UP from each
			// opening a title dialog. The dialog's SAVE and CANCEL buttons, or cancelling the
			// dialog, clear it again.
			if (!isChangeTitleDialogShowing) {
				isChangeTitleDialogShowing = true;
				showDialog(EDIT_CHECKLIST_TITLE);
			}
			break;
		 }

		// Returning true consumes every touch on the title field.
		return true;
	}

	/**
	 * Save the title of updated Checklist Add to the DB and Sync.
	 * 
	 * @param title
	 */
	private void addTitleToDBAndSync(String title) {
		// Updating title within the ChecklistHolder.
		mListItem.setListTitle(title);
		ArrayList<T2ListHolder> list = new ArrayList<T2ListHolder>();
		list.add(mListItem);
		T2ListHolder.insertList(list, false);
		SyncManager.getInstance(getApplicationContext()).refresh(
				"list_upload");

	}

	@Override
	protected void initilizeUIElements() {
		// Finds the views, creates the adapter and attaches listeners; the adapter is attached to
		// the list view later, in populateData, once the record is known.
		mListTitle = (TextView) findViewById(R.id.list_title_field);
		mListTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mChecklistsListView = (ListView) findViewById(R.id.checklistListView);
		mSearchView = (RelativeLayout) findViewById(R.id.search_layout);
		mHeaderTitle = (TextView) findViewById(R.id.list_view_title);
		mSearchField = (EditText) findViewById(R.id.search_field);
		mSearchCancel = (ImageButton) findViewById(R.id.search_cancel);
		mMarkCompleteButton = (Button) findViewById(R.id.mark_complete_button);
		mDeleteButton = (Button) findViewById(R.id.delete_button);
		mChecklistsAdapter = new ChecklistDetailsAdapter(this);
		mTags = (TextView) findViewById(R.id.tags_field);
		mTags.setOnClickListener(this);

		// Partners are read on the UI thread, and their names are copied in the same order into
		// the array that was sized to match.
		mPartners = UserPartnerAndInvitation
				.getActivePartners(ChecklistDetailsActivity.this);
		mSharedIDList = new ArrayList<String>();
		mOldSharedList = new ArrayList<String>();
		mPartnerNames = new String[mPartners.size()];
		mSharedPartnersValues = new boolean[mPartners.size()];
		mFolderTxt = (TextView) findViewById(R.id.folder_name_txt);

		int i = 0;
		for (UserPartnerAndInvitation partner : mPartners) {
			mPartnerNames[i++] = partner.getName();

		}

		mSearchCancel.setOnClickListener(this);
		mChecklistsListView.setOnItemClickListener(this);
		mChecklistsListView.setOnItemLongClickListener(this);
		mMarkCompleteButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mSearchField.addTextChangedListener(searchFieldWatcher);
	}

	@Override
	protected void populateData() {

		// Both shared-id lists start from the record's array; an id that cannot be read as a
		// string is skipped.
		for (int i = 0; i < mListItem.getSharedids().length(); i++) {
			try {
				mSharedIDList.add(mListItem.getSharedids().getString(i));
				mOldSharedList.add(mListItem.getSharedids().getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Each JSON string is parsed into its own list before the adapter gets them, and mode and
		// previous mode are both reset to ACTIVE.
		mRemaining = getArrayListFrom(mListItem.getListRemainigItems());
		mCompleted = getArrayListFrom(mListItem.getListCompeltedItems());
		mChecklistsAdapter.setChecklists(mRemaining, mCompleted);
		mChecklistsAdapter.notifyDataSetChanged();
		mChecklistsListView.setAdapter(mChecklistsAdapter);
		mListTitle.setText(mListItem.getListTitle());
		mListTitle.setOnTouchListener(this);
		mCurrentMODE = ACTIVE;
		mPreviousMode = mCurrentMODE;
		setTitle(mCurrentMODE);
	}

	@Override
	protected void onDownloadSuccess(String key) {

		// Only the "list_download" key is handled; other keys are ignored. If the record is still
		// missing after the download, the screen shows a toast and goes back.
		boolean isListDetailsNotification = (key != null && key
				.equals("list_download")) ? true : false;
		if (isListDetailsNotification) {
			mListItem = T2ListHolder.getListemFor(mListId);
			if (mListItem == null) {
				// discard the checklist activity.
				Toast.makeText(getApplicationContext(), "Record not Found",
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				if (T2Utils.deviceApiLevel() >= 11) {
					ActionBar actionBar = getActionBar();
					actionBar.show();
				}
				getFolderName(mListItem.getListFolderId());
				String tagIds = mListItem.getListTags();
				if(tagIds != null) {
					getTagNames(tagIds);
				}
				populateData();
				downloadDiscussions(mListItem.getLisiId(),
						"list");
			}
		}
	}

	
	@Override
	protected void prepareLayoutForAdding() { }

	@Override
	protected void prepareLayoutForViewOrEditing() { }

	@Override
	protected void onDiscussionDownloaded() {  }
	
	/**
	 * super is not called, so nothing is saved into the bundle, not even view state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/*
	 * Create Dialog for adding and editing checklist items and the title.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every case inflates the same checklist_add layout and only changes the title, the button
		// labels and the handlers. Each case shows its own dialog, and the method returns null.
		switch (id) {
		case NEW_CHECKLIST_ITEM:
			// Get the layout inflater
			inflater = getLayoutInflater();
			// Inflate the dialog layout
			dialoglayout = inflater.inflate(R.layout.checklist_add,
					(ViewGroup) findViewById(R.id.checklist_root));
			// Instantiate an AlertDialog.Builder with its constructor
			builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setView(dialoglayout);
			// "Done" saves a non-empty title and closes, while an empty title just closes. "Save
			// and Add" saves, clears the field and keeps the dialog open, and shows a toast when
			// the title is empty.
			builder.setTitle("New CheckList Item");
			mTitle = (TextView) dialoglayout.findViewById(R.id.title_field);
			checklistAdd = (Button) dialoglayout
					.findViewById(R.id.checklist_add);
			checklistAdd.setText("Done");
			checklistCancel = (Button) dialoglayout
					.findViewById(R.id.checklist_cancel);
			checklistCancel.setText("Save and Add");
			checklistAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = mTitle.getText().toString();
					if (title.length() > 0) {
						saveList(title);
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A706"));
						hideKeyBoard(mTitle);
						alertDialog.dismiss();
					} else {
						hideKeyBoard(mTitle);
						alertDialog.dismiss();
					}
				}
			});
			checklistCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = mTitle.getText().toString();
					if (title.length() > 0) {
						saveList(title);
						mTitle.setText("");
					} else {
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A306"));
					}
				}
			});
			// create alert dialog
			alertDialog = builder.create();
			// show alert
			alertDialog.show();
			break;
		case EDIT_CHECKLIST_TITLE:
			// Get the layout inflater
			inflater = getLayoutInflater();
			// Inflate the dialog layout
			dialoglayout = inflater.inflate(R.layout.checklist_add,
					(ViewGroup) findViewById(R.id.checklist_root));
			// Instantiate an AlertDialog.Builder with its constructor
			builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setView(dialoglayout);
			builder.setTitle("Edit Title");
			mTitle = (TextView) dialoglayout.findViewById(R.id.title_field);
			// The field starts with the current title, because the dialog is rebuilt each time it
			// is requested.
			mTitle.setText(mListItem.getListTitle());
			checklistAdd = (Button) dialoglayout
					.findViewById(R.id.checklist_add);
			checklistAdd.setText("SAVE");
			checklistCancel = (Button) dialoglayout
					.findViewById(R.id.checklist_cancel);
			checklistCancel.setText("CANCEL");
			checklistAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = mTitle.getText().toString();
					// A changed, non-empty title is saved and the dialog closes. An unchanged
					// title, or an empty one with its toast, leaves the dialog open, but the flag
					// is cleared in every case.
					if (title.length() > 0 && !title.equals(mListItem.getListTitle())) {
						mListTitle.setText(title);
						addTitleToDBAndSync(title);
						hideKeyBoard(mTitle);
						alertDialog.dismiss();
					} else if (title.length() == 0) {
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A306"));
					}
					isChangeTitleDialogShowing = false;
				}

			});
			checklistCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideKeyBoard(mTitle);
					alertDialog.dismiss();
					isChangeTitleDialogShowing = false;
				}
			});
			// create alert dialog
			alertDialog = builder.create();
			// Closing the dialog with back or by touching outside it also clears the flag, so the
			// title field can open it again.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isChangeTitleDialogShowing = false;
				}
			});
			// show alert
			alertDialog.show();
			break;
		case EDIT_CHECKLIST_ITEM:
			// Get the layout inflater
			inflater = getLayoutInflater();
			// Inflate the dialog layout
			dialoglayout = inflater.inflate(R.layout.checklist_add,
					(ViewGroup) findViewById(R.id.checklist_root));
			// Instantiate an AlertDialog.Builder with its constructor
			builder = new AlertDialog.Builder(this);
			// set dialog message
			builder.setView(dialoglayout);
			builder.setTitle("Edit CheckList Item");

			// Read once when the dialog is built. Saving sets the new title on that same
			// mRemaining element and then calls sync.
			final String tempListItemTitle = mRemaining.get(selectedListItemPos)
					.getTitle();
			mTitle = (TextView) dialoglayout.findViewById(R.id.title_field);
			mTitle.setText(tempListItemTitle);

			checklistAdd = (Button) dialoglayout
					.findViewById(R.id.checklist_add);
			checklistAdd.setText("Save");
			checklistCancel = (Button) dialoglayout
					.findViewById(R.id.checklist_cancel);
			checklistCancel.setText("Cancel");
			checklistAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String title = mTitle.getText().toString();
					if (title.length() > 0) {
						mRemaining.get(selectedListItemPos).setTitle(title);
						sync();
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A712"));
						mChecklistsAdapter.notifyDataSetChanged();
						hideKeyBoard(mTitle);
						alertDialog.dismiss();
					} else {
						T2Utils.toast(getApplicationContext(),
								T2Utils.getMessage("A306"));
					}
				}

			});
			checklistCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideKeyBoard(mTitle);
					alertDialog.dismiss();
				}
			});
			// create alert dialog
			alertDialog = builder.create();
			// show alert
			alertDialog.show();
			break;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result counts only when it carries a folder_name. A null folder_id is stored as "",
		// which getFolderName later shows as the default folder.
		if (requestCode == T2Constants.SELECT_FOLDER && resultCode == Activity.RESULT_OK) {
			if(data != null && data
					.getStringExtra("folder_name") != null) {
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				mFolderTxt.setText(mFolderName);
				mListItem.setListFolderId(mFolderId == null ? "" : mFolderId);
				sync();
			}
		} else if (requestCode == T2Constants.MOVE_LIST_ITEMS && resultCode == Activity.RESULT_OK) {
			// The move screen has taken the selected items, so they are removed here and the
			// shortened lists are saved.
			mChecklistsAdapter.deleteSelectedItems();
			setEditMode(false);
			sync();
		} else if(requestCode == T2Constants.SELECT_TAGS && resultCode == Activity.RESULT_OK) {
			if(data != null && data.getSerializableExtra("tag_list") != null) {
				// Tag names are joined with "," for display and tag ids the same way for the
				// record, matching the split in getTagNames. For example, ids 4 and 9 are stored
				// as "4,9". An empty selection stores "".
				mTagsList  = (ArrayList<T2TagHolder>)data.getSerializableExtra("tag_list");
				String tagNames="";
				for(int i=0;i<mTagsList.size();i++){
					if(i>0){
						tagNames = tagNames+",";
					}
					tagNames = tagNames + mTagsList.get(i).getmTagName();
				}
				mTags.setText(tagNames);
				
				String tagIds = "";
				
				for (int i = 0; i < mTagsList.size(); i++) {
					if (i > 0) {
						tagIds = tagIds + ",";
					}
					tagIds = tagIds + mTagsList.get(i).getmTagId();
				}
				
				mListItem.setListTags(tagIds);
				sync();
			}
		}
	}
	
	/**
	 * The field writes happen on the worker thread, and the posted Runnable reads mFolderName on
	 * the UI thread. A null or empty id resets to the default folder without a lookup.
	 */
	void getFolderName(final String folderId) {
		
		Thread thread = new Thread() {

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
						mFolderTxt.setText(mFolderName);
					}

				});
			}

		};
		
		thread.start();
		
	}
	
	/**
	 * Splits the stored ids on "," and replaces mTagsList with the lookup result on the worker
	 * thread; the UI thread then joins the names for display.
	 */
	void getTagNames(final String tags) {
		
		Thread thread = new Thread() {

			public void run() {
				if( tags != null) {
					String tagIds[] = tags.split(",");
					if(tagIds.length > 0 ){
						mTagsList = T2TagHolder.getTagName(tagIds);
					}
				}
				runOnUiThread(new Runnable() {

					public void run() {	
						String tagNames="";
						if(mTagsList.size() > 0) {
							for(int i=0;i<mTagsList.size();i++){
								if(i>0){
									tagNames = tagNames+",";
								}
								tagNames = tagNames + mTagsList.get(i).getmTagName();
							}
						}
						
						mTags.setText(tagNames);	
					}

				});

			}

		};
		
		thread.start();
		
	}
	
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs only for animations that have this activity set as their listener. It hides
		// folder_tag_layout when the drawer was open and then flips isOpen.
		if(isOpen) {
			findViewById(R.id.folder_tag_layout).setVisibility(View.GONE);
		} 
		isOpen = !isOpen ? true : false;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
