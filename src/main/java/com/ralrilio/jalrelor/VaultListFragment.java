/*
 * Shows the user's vault items as a list that can be searched and grouped by folder, tag or
 * partner, and handles selecting, deleting, sharing and mailing them. The action-bar spinner sets
 * mVaultType, and mLevel picks between a group list (0) and the vaults inside one group (1). Vault
 * lists are loaded on Timer threads and handed to VaultHandler. Group lists go through the shared
 * mTimer, then a Handler, then a DBFetch task, whose onPostExecute installs the matching adapter.
 * Edit mode, search mode and the level are unwound in a fixed order by onCustomBackPressed.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2AttachmentHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2VaultHolder;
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

import com.ralrilio.customcontrols.CustomSpiner;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VaultListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	/**
	 * The one ListView swaps between VaultAdapter, FolderAdapter and PartnerAdapter depending on
	 * mVaultType and mLevel.
	 */
	ListView								mVaultListView			= null;
	ArrayList<T2VaultHolder>				mVaults					= null;
	T2DBAdapter								mDBAdapter				= null;
	VaultAdapter							mVaultAdapter			= null;
	RelativeLayout							mSearchView				= null;
	/**
	 * Blank means no search. Null, which can come from the fragment arguments, makes getVaultList
	 * skip the fetch, so the list keeps its current vaults.
	 */
	String									mSearchString			= "";
	TextView								mHeaderTitle			= null;
	ImageView								mSeperatorImage			= null;
	EditText								mSearchField			= null;
	ProgressDialog							mProgressDialog			= null;
	ArrayList<UserPartnerAndInvitation>		mPartners				= null;
	/**
	 * Filled by showPartners on the DBFetch worker thread and copied into mPartners only in
	 * onPostExecute, so PartnerAdapter and onItemClick read the new list together.
	 */
	ArrayList<UserPartnerAndInvitation>		mLoadedPartners			= null;
	/**
	 * Ids chosen in the share dialog. The dialog is given this same list as its starting
	 * selection, and onShare replaces its contents.
	 */
	ArrayList<String>						mSharedIDList			= null;
	AvailableStorageSpaceHandler			mStorageSpacehandler	= null;
	/**
	 * Equals the spinner position of the chosen option in options: 1 All, 3 Folder, 4 Tag, 5
	 * Partner. Positions 0 and 2 are headers and never set it.
	 */
	int										mVaultType				= 1;
	String									mFolderName				= null;
	String									mFolderId				= null;
	String									mPartnerId				= null;
	View									rootView				= null;
	CustomSpiner							spinner					= null;
	ArrayList<String>						options					= new ArrayList<String>();
	DBFetch									mDBFetch				= null;
	ArrayList<T2FolderHolder>				mFolders				= null;
	FolderAdapter							mFolderAdapter			= null;
	PartnerAdapter							mPartnersAdapter		= null;
	/**
	 * 0 shows the folder, tag or partner list for types 3, 4 and 5. 1 shows the vaults of the
	 * chosen one. Type 1 stays at 0 and always shows vaults.
	 */
	int										mLevel					= 0;
	UserPartnerAndInvitation				mPartner				= null;
	T2TagHolder								mTagHolder				= null;
	/**
	 * Delay for the next getVaultList fetch. onCreateView sets it to 750 ms and the first fetch
	 * resets it to 0, so only the first load is postponed.
	 */
	int										mDelay					= 0;

	/**
	 * Receives the vault list fetched by getVaultList. A null payload keeps the existing mVaults,
	 * so the adapter is refreshed with the old data.
	 */
	Handler									VaultHandler			= new Handler()
																	{
																		public void handleMessage(Message msg)
																		{
																			if (msg.obj != null)
																				mVaults = (ArrayList<T2VaultHolder>) msg.obj;
																			mVaultAdapter.setVaults(mVaults);
																			mVaultAdapter.notifyDataSetChanged();
																			// The adapter's class name tells whether the list
																			// currently shows groups. For type 1 a folder or
																			// partner adapter is swapped back to mVaultAdapter,
																			// while the grouped types keep whatever adapter
																			// their own flow installed.
																			ListAdapter adapter = mVaultListView.getAdapter();
																			Class<?> c = adapter.getClass();
																			if (mVaultType != 5 && mVaultType != 3 && mVaultType != 4
																					&& !c.getSimpleName().equals("VaultAdapter"))
																			{
																				mVaultListView.setAdapter(mVaultAdapter);
																			}
																			String title = null;
																			// A non-blank search wins over every type. For
																			// example, with type 3, folder "Work" and an empty
																			// search the title becomes "Filter by Work", and
																			// with a search of "tax" it is "SEARCH RESULTS".
																			if (mSearchString == null || mSearchString.trim().length() > 0)
																			{
																				title = "SEARCH RESULTS";
																				rootView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
																				mHeaderTitle.setVisibility(View.VISIBLE);
																				mSeperatorImage.setVisibility(View.VISIBLE);
																			}
																			else
																			{
																				if (mVaultType == 5 || mVaultType == 3 || mVaultType == 4)
																				{
																					if (mLevel == 1)
																					{
																						mHeaderTitle.setVisibility(View.VISIBLE);
																						mSeperatorImage.setVisibility(View.VISIBLE);
																					}
																					else
																					{
																						mHeaderTitle.setVisibility(View.GONE);
																						mSeperatorImage.setVisibility(View.GONE);
																					}
																				}
																				else
																				{
																					mHeaderTitle.setVisibility(View.GONE);
																					mSeperatorImage.setVisibility(View.GONE);
																				}

																				if (mVaultType == 3 && mFolderName != null)
																					title = "Filter by " + mFolderName;
																				else if (mVaultType == 5 && mLevel == 1 && mPartner != null)
																					title = mPartner.getName();
																				else if (mVaultType == 4 && mLevel == 1 && mTagHolder != null)
																					title = mTagHolder.getmTagName();
																				else
																					title = "ALL";
																			}
																			mHeaderTitle.setText(title);
																		}
																	};

	/**
	 * Shared by the folder, tag and partner start methods, so scheduling any of them cancels a
	 * pending run of the others.
	 */
	Timer									mTimer;

	TextWatcher								searchFieldWatcher		= new TextWatcher()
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
																			// The trimmed text is stored, so a field holding
																			// only spaces counts as no search.
																			String searchString = mSearchField.getText().toString();
																			mSearchString = searchString.trim();
																			if (mVaultType == 3 || mVaultType == 5 || mVaultType == 4)
																			{
																				// On a group list each keystroke reschedules the
																				// count reload 300 ms later, without a progress
																				// dialog. Typing faster than that cancels the
																				// earlier run, so only the last keystroke reloads.
																				if (mLevel == 0)
																				{
																					if (mVaultType == 3)
																					{
																						startFolderAsyncTask(300, false);
																					}
																					else if (mVaultType == 5)
																					{
																						startPartnerAsyncTask(300, false);
																					}
																					else if (mVaultType == 4)
																					{
																						startTagAsyncTask(300, false);
																					}
																				}
																				else
																				{
																					refreshList();
																				}
																			}
																			else
																			{
																				refreshList();
																			}
																		}
																	};

	AdapterView.OnItemSelectedListener		itemSelectedListener	= new AdapterView.OnItemSelectedListener()
																	{

																		@Override
																		public void onItemSelected(AdapterView<?> parent, View view,
																				int position, long id)
																		{
																			// Any selection, including one reported again for an
																			// unchanged choice, returns to level 0 and forgets
																			// the folder, and the group lists load at once with
																			// a progress dialog.
																			mLevel = 0;
																			mFolderId = null;
																			mIsBackEnabled = false;
																			mHeaderTitle.setVisibility(View.GONE);
																			mSeperatorImage.setVisibility(View.GONE);
																			switch (position)
																			{
																			case 1:
																				mVaultType = 1;
																				refreshList();
																				break;

																			case 3:
																				mVaultType = 3;
																				startFolderAsyncTask(0, true);
																				break;
																			case 4:
																				mVaultType = 4;
																				startTagAsyncTask(0, true);
																				break;
																			case 5:
																				mVaultType = 5;
																				startPartnerAsyncTask(0, true);
																				break;
																			default:
																				break;
																			}
																		}

																		@Override
																		public void onNothingSelected(AdapterView<?> parent)
																		{

																		}
																	};

	private MenuItem						menuShare;
	private MenuItem						menuMail;
	private MenuItem						menuDelete;
	/**
	 * Sized from the active partners in getPartnersList. The boolean array starts all false.
	 */
	String[]								mPartnerNames			= null;
	boolean[]								mSharedPartnersValues	= null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// mDelay is set here, before onActivityCreated makes the first getVaultList call, so the
		// first fetch waits 750 ms.
		rootView = inflater.inflate(R.layout.vault_listing, container, false);
		mDelay = 750;
		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mSharedIDList = new ArrayList<String>();
		// Fills mPartners at once from the active partners, so onItemClick can index them before
		// any partner DBFetch has run.
		getPartnersList();

		// Index order must match the spinner positions used by itemSelectedListener and
		// mVaultType: "All" at 1, "Folder" at 3, "Tag" at 4 and "Partner" at 5, with headers at 0
		// and 2.
		options.add("Filter by");
		options.add("All");
		options.add("View as");
		options.add("Folder");
		options.add("Tag");
		options.add("Partner");
		mVaultListView = (ListView) rootView.findViewById(R.id.vaultListView);
		mSearchView = (RelativeLayout) rootView.findViewById(R.id.search_layout);
		mHeaderTitle = ((TextView) rootView.findViewById(R.id.list_view_title));
		mSeperatorImage = ((ImageView) rootView.findViewById(R.id.category_seperator));
		mSearchField = (EditText) rootView.findViewById(R.id.search_field);
		((ImageButton) rootView.findViewById(R.id.search_cancel)).setOnClickListener(this);
		// This placeholder task is never executed. It exists so the handlers can call isCancelled
		// and cancel on mDBFetch before the first real fetch.
		mDBFetch = new DBFetch(getActivity(), true, 0);
		Bundle args = getArguments();
		mSearchString = args.getString("searchString");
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
		mDBAdapter = T2DBAdapter.getInstance();
		// The fetch is queued before mVaults and mVaultAdapter are created below. Its result
		// reaches VaultHandler only through a message, after this method has set them up.
		getVaultList();
		mVaults = new ArrayList<T2VaultHolder>();
		mVaultAdapter = new VaultAdapter(getActivity());
		mVaultAdapter.setVaults(mVaults);
		mVaultListView.setAdapter(mVaultAdapter);
		mVaultListView.setOnItemClickListener(this);
		mVaultListView.setOnItemLongClickListener(this);
		// Removing the watcher first keeps it registered only once, because populateSearch may
		// already have added it.
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
	}

	/**
	 * Builds mPartners, and partner name and flag arrays of the same length. An empty partner list
	 * gives zero-length arrays.
	 */
	void getPartnersList()
	{
		mPartners = UserPartnerAndInvitation.getActivePartners(getActivity());

		mPartnerNames = new String[mPartners.size()];

		mSharedPartnersValues = new boolean[mPartners.size()];

		int count = 0;
		for (UserPartnerAndInvitation partner : mPartners)
		{
			mPartnerNames[count++] = partner.getName();
		}
	}

	/**
	 * Runs a one-shot Timer that picks the query from mVaultType and the chosen folder, partner or
	 * tag id, and cancels its own Timer when done. Types without a chosen group, and type 1, use
	 * the plain search query.
	 */
	void getVaultList()
	{

		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				mDelay = 0;
				ArrayList<T2VaultHolder> vaults = null;
				if (mSearchString != null)
				{
					if (mVaultType == 3 && mFolderName != null)
						vaults = T2VaultHolder.getVaultListForFolder(mFolderName, mFolderId, mSearchString);
					else if ((mVaultType == 3 && mFolderName == null))
						vaults = T2VaultHolder.getVaultList(mSearchString);
					else if (mVaultType == 5 && mPartnerId != null)
						vaults = T2VaultHolder.getVaultListForPartner(mPartnerId, mSearchString);
					else if (mVaultType == 5 && mPartnerId == null)
						vaults = T2VaultHolder.getVaultList(mSearchString);
					else if (mVaultType == 4 && mTagId != null)
						vaults = T2VaultHolder.getVaultListForTag(mTagId, mSearchString);
					else if (mVaultType == 4 && mTagId == null)
						vaults = T2VaultHolder.getVaultList(mSearchString);
					else
						vaults = T2VaultHolder.getVaultList(mSearchString);
				}

				// The list is fetched on the timer thread. mVaults and the adapter only receive it
				// inside VaultHandler, on the looper of the thread that built the fragment.
				VaultHandler.obtainMessage(0, vaults).sendToTarget();
				timer.cancel();

			}
		}, mDelay);

	}

	/**
	 * Opens the search bar and toggles the soft keyboard. Setting the text before re-adding the
	 * watcher keeps the listener from reacting to this assignment.
	 */
	private void populateSearch()
	{
		mIsSearching = true;
		mSearchView.setVisibility(View.VISIBLE);
		mSearchField.setText(mSearchString);
		mSearchField.removeTextChangedListener(searchFieldWatcher);
		mSearchField.addTextChangedListener(searchFieldWatcher);
		mSearchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

		case R.id.vault_menu_search:
			populateSearch();
			break;
		case R.id.vault_menu_new_item:
			// New items are allowed while space remains, or whenever the network is down, so
			// offline creation is never blocked by the space check.
			if (UserData.availableUserSpace > 0.0 || !T2Utils.isNetworkAvailable(getActivity().getApplicationContext()))
			{
				Intent intent = new Intent(getActivity(), VaultEditActivity.class);
				intent.putExtra("VAULT_TYPE", "NEW_VAULT");
				// Null at type 1 and at group level, so the editor receives no folder then.
				intent.putExtra("FOLDER_ID", mFolderId);
				startActivity(intent);
			}
			else
			{
				T2Utils.toast(getActivity(), T2Utils.getMessage("A829"));
			}
			break;
		case R.id.vault_menu_refresh:
			// The same name comes back through refreshUI, which reloads the list only for
			// "vault_download".
			SyncManager.getInstance(getActivity()).refresh("vault_download");
			break;
		case R.id.vault_menu_share:
			showShareDialog();
			break;
		case R.id.vault_menu_mail:
			showEmailDialog();
			break;
		case R.id.vault_menu_delete:
			deleteVaults();
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	public void onPrepareOptionsMenu(Menu menu)
	{
		Log.d("LOGIC TEST", "ON PREPARE OPTIONS MENU IN VAULT LIST FRAGMENT");
		// The menu is rebuilt only while the navigation drawer is closed. With the drawer open the
		// current menu is left untouched.
		if (!((HomeActivity) getActivity()).mDrawerLayout.isDrawerOpen(((HomeActivity) getActivity()).mDrawerChildLayout))
		{
			menu.clear();
			if (mIsEditing)
			{
				getActivity().getMenuInflater().inflate(R.menu.vault_selected_action_items, menu);
				onListItemsSelectedInEditMode(menu);
			}
			else
			{
				ActionBar actionbar = getActivity().getActionBar();
				actionbar.setCustomView(R.layout.actionbar_view);
				actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
				
				spinner = (CustomSpiner) actionbar.getCustomView().findViewById(R.id.spinner);

				VaultOptions customAdapter = new VaultOptions();
				spinner.setAdapter(customAdapter);
				spinner.setOnItemSelectedListener(itemSelectedListener);
				spinner.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
				// Selecting mVaultType keeps the rebuilt spinner on the current type, because
				// spinner positions and type values are the same numbers.
				spinner.setSelection(mVaultType);
				getActivity().getMenuInflater().inflate(R.menu.vault_action_items, menu);
			}
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		Log.d("LOGIC TEST", "ON CREATE OPTIONS MENU IN VAULT LIST FRAGMENT");
		if (mIsEditing)
		{
			inflater.inflate(R.menu.vault_selected_action_items, menu);
			// These indexes assume the resource lists share, mail and delete in that order. The
			// three fields stay null outside edit mode.
			menuShare = menu.getItem(0);
			menuMail = menu.getItem(1);
			menuDelete = menu.getItem(2);
		}
		else
		{
			inflater.inflate(R.menu.vault_action_items, menu);
		}
		// Starts with all three selection actions disabled, since nothing is selected yet. Outside
		// edit mode the fields are null and this does nothing.
		enableOptionsMenu(0);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// At level 0 the position indexes mFolders, mPartners or mTags, the lists behind the group
		// adapters. One level down, or at type 1, it indexes mVaults and opens that vault for
		// editing.
		if (mVaultType == 3 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			T2FolderHolder folderHolder = mFolders.get(position);
			mFolderName = folderHolder.getmFolderName();
			mFolderId = folderHolder.getmFolderId();
			populateFolderData();
		}
		else if (mVaultType == 5 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			mPartner = mPartners.get(position);
			mPartnerId = mPartner.getId();
			populatePartnerData();

		}
		else if (mVaultType == 4 && mLevel == 0)
		{
			mIsBackEnabled = true;
			mLevel++;
			mTagHolder = mTags.get(position);
			mTagId = mTagHolder.getmTagId();
			populateTagData();
		}
		else
		{
			Intent intent = new Intent(getActivity(), VaultEditActivity.class);
			intent.putExtra("VAULT_TYPE", "EDIT_VAULT");
			intent.putExtra("vaultid", mVaults.get(position).getVaultID());
			startActivity(intent);
		}
	}

	/**
	 * Loads the tag's vaults synchronously on the calling thread and installs a new VaultAdapter.
	 * Folder data below does the same.
	 */
	void populateTagData()
	{
		mVaults = T2VaultHolder.getVaultListForTag(mTagId, mSearchString);
		mVaultAdapter = new VaultAdapter(getActivity());
		mVaultAdapter.setVaults(mVaults);
		mVaultListView.setAdapter(mVaultAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mTagHolder.getmTagName());
	}

	/**
	 * Unlike the folder and tag variants, this reuses the existing mVaultAdapter instead of
	 * creating a new one.
	 */
	void populatePartnerData()
	{
		mVaults = T2VaultHolder.getVaultListForPartner(mPartnerId, mSearchString);
		mVaultAdapter.setVaults(mVaults);
		mVaultListView.setAdapter(mVaultAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mPartner.getName());
	}

	void populateFolderData()
	{
		mVaults = T2VaultHolder.getVaultListForFolder(mFolderName, mFolderId, mSearchString);
		mVaultAdapter = new VaultAdapter(getActivity());
		mVaultAdapter.setVaults(mVaults);
		mVaultListView.setAdapter(mVaultAdapter);
		mHeaderTitle.setVisibility(View.VISIBLE);
		mSeperatorImage.setVisibility(View.VISIBLE);
		mHeaderTitle.setText(mFolderName);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning false on a group list leaves the event unconsumed, so group rows never enter
		// edit mode.
		if (mVaultType == 3 || mVaultType == 5 || mVaultType == 4)
		{
			if (mLevel == 0)
			{
				return false;
			}
		}
		// The selection is cleared only on entering edit mode. A long press while already editing
		// keeps the current selection.
		if (!mIsEditing)
			mVaultAdapter.clearList();
		setEditMode(true);

		return true;
	}

	public void onResume()
	{
		super.onResume();
		checkUserStorage();
		// At level 1 the open group's vaults are reloaded synchronously. At level 0 of a grouped
		// type nothing is reloaded here.
		if (mVaultType == 5 || mVaultType == 3 || mVaultType == 4)
		{
			if (mLevel == 1)
			{
				if (mVaultType == 3)
					populateFolderData();
				else if (mVaultType == 4)
					populateTagData();
				else if (mVaultType == 5)
					populatePartnerData();
			}
		}
		else
		{
			refreshList();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Mirrors the watcher's branching, but reloads immediately with a progress dialog, because
		// the search is being dismissed rather than typed.
		case R.id.search_cancel:
			mSearchField.setText("");
			mSearchView.setVisibility(View.GONE);
			mSearchString = "";
			if (mVaultType == 3 || mVaultType == 5 || mVaultType == 4)
			{
				if (mLevel == 0)
				{
					if (mVaultType == 3)
					{
						startFolderAsyncTask(0, true);

					}
					else if (mVaultType == 5)
					{
						startPartnerAsyncTask(0, true);
					}
					else
					{
						startTagAsyncTask(0, true);
					}
				}
				else
				{
					refreshList();
				}
			}
			else
			{
				refreshList();
			}
			mIsSearching = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation and cannot be dismissed by tapping outside. The yes button works on
	 * mVaultAdapter.mSelectedVaults.
	 */
	private void deleteVaults()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// set dialog message
		alertDialogBuilder.setMessage(T2Utils.getMessage("A303"));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				long status = T2VaultHolder.markVaultAsDeleted(mVaultAdapter.mSelectedVaults);
				// A status of -1 skips all follow-up work. The selection is still cleared below in
				// both cases.
				if (-1 != status)
				{
					// Delete attachments
					deleteAttachments();

					SyncManager.getInstance(getActivity()).refresh("vault_upload");
					T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A304"));
					setEditMode(false);
					refreshList();
				}
				mVaultAdapter.clearList();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Every refresh goes through the timer fetch, using mDelay, which is 0 after the first load.
	 */
	public void refreshList()
	{
		getVaultList();
	}

	/**
	 * The menu is invalidated only when the count crosses zero. Going from 0 to 1 enables the
	 * actions, 1 to 2 changes only the title, and 2 to 0 disables them again.
	 */
	public void didSelectVaultsFromAdapter(int count)
	{
		if (T2Utils.deviceApiLevel() >= 11)
			getActivity().getActionBar().setTitle(new StringBuilder(String.valueOf(count)).append(" selected").toString());

		if (count > 0 && !mEnableAllMenuOptions)
		{
			mEnableAllMenuOptions = true;
			if (T2Utils.deviceApiLevel() >= 11)
				getActivity().invalidateOptionsMenu();
		}
		else if (count == 0 && mEnableAllMenuOptions)
		{
			mEnableAllMenuOptions = false;
			if (T2Utils.deviceApiLevel() >= 11)
				getActivity().invalidateOptionsMenu();
		}
	}

	private void showShareDialog()
	{
		ShareDialog dialog = new ShareDialog(getActivity(), mSharedIDList, new OnShareDialogClickListner()
		{

			@Override
			public void onShare(ArrayList<String> selectedIds)
			{
				// removeAll with the list itself empties it, so the dialog's choice fully replaces
				// the previous ids.
				mSharedIDList.removeAll(mSharedIDList);
				mSharedIDList.addAll(selectedIds);
				shareToSelectedMember();
				setEditMode(false);
			}

			@Override
			public void onCancel(ArrayList<String> oldList)
			{

			}
		});

		dialog.show();

	}

	/**
	 * For example, a vault already shared with id "a", with "a" and "b" chosen, gains only "b". It
	 * is saved and an upload is requested. A vault that gains nothing is not saved.
	 */
	private void shareToSelectedMember()
	{
		if (mVaultAdapter.mSelectedVaults.size() > 0)
		{
			ArrayList<T2VaultHolder> modifiedVaults = new ArrayList<T2VaultHolder>();
			for (T2VaultHolder vault : mVaultAdapter.mSelectedVaults)
			{
				vault.getVaultSharedids();
				int count = 0;

				// Ids are compared with each entry of the vault's current shared ids. Only
				// vaults that gained at least one id are saved and uploaded.
				for (String id : mSharedIDList)
				{
					if (!T2Utils.containsId(vault.getVaultSharedids(), id))
					{
						JSONArray jsonArray = vault.getVaultSharedids();
						jsonArray.put(id);
						count++;
					}
				}
				if (count > 0)
				{
					modifiedVaults.add(vault);
				}
			}
			// Insert modifiedVaults
			if (modifiedVaults.size() > 0)
			{
				T2VaultHolder.insertVaults(modifiedVaults, false);
				SyncManager.getInstance(getActivity().getApplicationContext()).refresh("vault_upload");
			}
		}
	}

	private void showEmailDialog()
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The dialog reuses the partner-add layout for its single email field.
		View dialoglayout = inflater.inflate(R.layout.manage_partner_add,
				(ViewGroup) rootView.findViewById(R.id.root));

		AlertDialog.Builder emailBuilder = new AlertDialog.Builder(getActivity());

		emailBuilder.setTitle(T2Utils.getMessage("A301"));
		emailBuilder.setView(dialoglayout);
		final EditText mail = (EditText) dialoglayout.findViewById(R.id.emailEditText);
		emailBuilder.setPositiveButton(R.string.yes_send, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The whole field is checked before sending. sendCategoriesTo then splits it on
				// commas and checks each part again.
				if (T2Utils.isMailValid(mail.getText().toString()))
				{
					sendCategoriesTo(mail.getText().toString());
					mProgressDialog = new ProgressDialog(getActivity());
					// Shown after the request starts. emailHandler closes it when the reply
					// arrives.
					mProgressDialog.show();
				}
				else
				{
					T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A117"));
				}
			}

		});
		emailBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = emailBuilder.create();
		dialog.show();
	}

	/**
	 * Closes the progress dialog and leaves edit mode only if the dialog is still showing. A what
	 * of 0 shows a toast, and other values show nothing.
	 */
	private Handler	emailHandler	= new Handler()
									{
										public void handleMessage(android.os.Message msg)
										{
											super.handleMessage(msg);
											if (mProgressDialog != null && mProgressDialog.isShowing())
											{
												mProgressDialog.dismiss();
												setEditMode(false);
											}

											switch (msg.what)
											{
											case 0:
												T2Utils.toast(getActivity().getApplicationContext(), T2Utils.getMessage("A302"));
												break;
											default:
												break;
											}
										}
									};

	private void sendCategoriesTo(String mailIds)
	{
		String url = null;
		JSONObject data = null;

		ArrayList<String> emailList = new ArrayList<String>();
		for (String mail : mailIds.split(","))
		{
			if (T2Utils.isMailValid(mail))
				emailList.add(mail);
		}

		if (emailList.size() > 0)
		{
			url = WebAPIs.getMailCategoryURL();

			// The selected vaults are copied into an Object list for getEmailData.
			ArrayList<Object> shareList = new ArrayList<Object>(mVaultAdapter.mSelectedVaults);

			try
			{
				data = WebAPIs.getEmailData(emailList, shareList, 1);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			NetworkHandler hand = new NetworkHandler(getActivity(), url, data, emailHandler);
			hand.start();
		}
	}

	/**
	 * On API levels below 11 only the flags and the adapter change. The menu and the title are
	 * left as they are.
	 */
	void setEditMode(boolean isEditing)
	{
		mIsEditing = isEditing;
		mVaultAdapter.mIsEditing = isEditing;
		mVaultAdapter.notifyDataSetChanged();
		if (T2Utils.deviceApiLevel() >= 11)
		{
			getActivity().invalidateOptionsMenu();
			if (mIsEditing)
			{
				enableOptionsMenu(0);
				getActivity().getActionBar().setTitle("0 selected");
			}
			else
				getActivity().getActionBar().setTitle(R.string.vault_title);
		}
	}

	@Override
	public void refreshUI(String fileName)
	{
		// Only the vault download notification reloads the list. Other file names are ignored.
		if (fileName.equals("vault_download"))
		{
			getVaultList();
		}
	}

	/**
	 * Only zero versus non-zero matters. Any positive count enables all three actions together.
	 */
	private void enableOptionsMenu(int count)
	{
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

	/**
	 * The storage request runs on a plain thread. AvailableStorageSpaceHandler reports results
	 * through UserStorageHandler, and any exception while reading or parsing is only printed.
	 */
	void checkUserStorage()
	{
		new Thread()
		{
			public void run()
			{
				String response = WebAPIs.getUserAvailableStorage(getActivity());
				try
				{
					mStorageSpacehandler = new AvailableStorageSpaceHandler(T2Utils.getJSONResponseString(response),
							UserStorageHandler);
					mStorageSpacehandler.parse();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Each of four msg.what values shows its own message string. Any other value shows nothing.
	 */
	public Handler	UserStorageHandler	= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
												super.handleMessage(msg);
												switch (msg.what)
												{
												case 503:
													T2Utils.toast(getActivity().getApplicationContext(),
															T2Utils.getMessage("A819"));
													break;
												case 401:
													T2Utils.toast(getActivity().getApplicationContext(),
															T2Utils.getMessage("A821"));
													break;
												case 500:
													T2Utils.toast(getActivity().getApplicationContext(),
															T2Utils.getMessage("A822"));
													break;
												case 417:
													T2Utils.toast(getActivity().getApplicationContext(),
															T2Utils.getMessage("A820"));
													break;
												}
											}
										};

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only request code 11 with an OK result is handled. The returned folder name and id
		// replace the current ones before reloading.
		if (requestCode == 11)
		{
			if (resultCode == getActivity().RESULT_OK)
			{
				mFolderName = data.getStringExtra("folder_name");
				mFolderId = data.getStringExtra("folder_id");
				refreshList();
			}
		}
	}

	@Override
	public void onCustomBackPressed()
	{
		// Back unwinds one layer per press, in order: edit mode first, then search, then the
		// level-1 group view. At a type's top level it does nothing.
		if (mIsEditing)
		{
			mEnableAllMenuOptions = false;
			mIsEditing = false;
			mVaultAdapter.mIsEditing = false;
			mVaultAdapter.notifyDataSetChanged();
			if (T2Utils.deviceApiLevel() >= 11)
			{
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(R.string.vault_title);
			}
			mVaultAdapter.clearList();
		}
		else if (mIsSearching)
		{
			((EditText) rootView.findViewById(R.id.search_field)).setText("");
			mIsSearching = false;
			mSearchString = "";
			mSearchView.setVisibility(View.GONE);
			refreshList();
		}
		else if (mVaultType == 3 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			// Only the folder branch clears its id. The partner and tag branches keep mPartnerId
			// and mTagId until the next group is chosen.
			mFolderId = null;
			mIsBackEnabled = false;
			startFolderAsyncTask(0, true);
		}
		else if (mVaultType == 5 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startPartnerAsyncTask(0, true);
		}
		else if (mVaultType == 4 && mLevel == 1)
		{
			mHeaderTitle.setVisibility(View.GONE);
			mSeperatorImage.setVisibility(View.GONE);
			mLevel--;
			mIsBackEnabled = false;
			startTagAsyncTask(0, true);
		}
	}

	private void deleteAttachments()
	{
		ArrayList<T2VaultHolder> vaultLists = mVaultAdapter.mSelectedVaults;
		for (int i = 0; i < vaultLists.size(); i++)
		{
			T2VaultHolder vault = vaultLists.get(i);
			// Only vaults that have an attachment file name get their file and attachment record
			// removed.
			String fileName = T2AttachmentHolder.getFileName(vault.getVaultID());
			if (fileName != null)
			{
				T2Utils.deleteAttachmentFile(vault.getVaultID(), getActivity());
				T2AttachmentHolder.deleteAttachment(vault.getVaultID(), false);
			}
		}
	}

	/**
	 * Runs on the DBFetch worker thread. A synthetic "Default Folder" with a null id always comes
	 * first, and each folder gets its vault count for the current search. A null search leaves
	 * mFolders empty.
	 */
	void showFolder(String searchStr)
	{
		ArrayList<T2FolderHolder> all = new ArrayList<T2FolderHolder>();
		T2FolderHolder holder = new T2FolderHolder();
		holder.setmFolderId(null);
		holder.setmFolderName("Default Folder");
		all.add(holder);
		all.addAll(T2FolderHolder.getFolderList());

		ArrayList<T2FolderHolder> tempFolders = new ArrayList<T2FolderHolder>();
		if (searchStr != null)
		{
			for (int i = 0; i < all.size(); i++)
			{
				all.get(i).setmCount(
						T2VaultHolder.getVaultCountForFolder(all.get(i).getmFolderName(),
								all.get(i).getmFolderId(), mSearchString));
				tempFolders.add(all.get(i));
			}
		}
		// Replaced with a new list instead of being changed in place. FolderAdapter is only
		// installed afterwards, in onPostExecute.
		mFolders = tempFolders;
	}

	void showPartners(String searchStr)
	{
		// Loads the partner list and counts it into mLoadedPartners, which onPostExecute installs
		// as mPartners. With a null search string that list is empty.
		ArrayList<UserPartnerAndInvitation> partners = UserPartnerAndInvitation.getActivePartners(getActivity());
		ArrayList<UserPartnerAndInvitation> tempPartners = new ArrayList<UserPartnerAndInvitation>();
		if (searchStr != null)
		{
			for (int i = 0; i < partners.size(); i++)
			{
				partners.get(i).setCount(T2VaultHolder.getVaultCountForPartner(partners.get(i).getId(), mSearchString));
				tempPartners.add(partners.get(i));
			}
		}
		mLoadedPartners = tempPartners;
	}

	/**
	 * Same as showFolder but for tags, with no synthetic entry. A null search leaves mTags empty.
	 */
	void showTags(String searchStr)
	{
		ArrayList<T2TagHolder> all = new ArrayList<T2TagHolder>();
		all.addAll(T2TagHolder.getTagList());

		ArrayList<T2TagHolder> tempTags = new ArrayList<T2TagHolder>();
		if (searchStr != null)
		{
			for (int i = 0; i < all.size(); i++)
			{
				all.get(i).setmCount(T2VaultHolder.getVaultCountForTag(all.get(i).getmTagId(), mSearchString));
				tempTags.add(all.get(i));
			}
		}
		mTags = tempTags;
	}

	/**
	 * Receives the timer's message on the handler's thread and starts a fresh partner DBFetch
	 * there. Any earlier task is cancelled first, so only the newest fetch installs its adapter. A
	 * what of 0 shows the progress dialog.
	 */
	Handler	partnerHandler	= new Handler()
							{

								@Override
								public void handleMessage(Message msg)
								{
									if (!mDBFetch.isCancelled())
										mDBFetch.cancel(true);
									mDBFetch = new DBFetch(getActivity(), msg.what == 0, 2);
									mDBFetch.execute(mSearchString);
								}
							};

	Handler	tagHandler		= new Handler()
							{

								@Override
								public void handleMessage(Message msg)
								{
									if (!mDBFetch.isCancelled())
										mDBFetch.cancel(true);
									mDBFetch = new DBFetch(getActivity(), msg.what == 0, 1);
									mDBFetch.execute(mSearchString);
								}
							};
	Handler	folderHandler	= new Handler()
							{

								@Override
								public void handleMessage(Message msg)
								{
									if (!mDBFetch.isCancelled())
										mDBFetch.cancel(true);
									mDBFetch = new DBFetch(getActivity(), msg.what == 0, 0);
									mDBFetch.execute(mSearchString);
								}
							};

	/**
	 * The delay debounces typing: 300 ms from the watcher, 0 from direct navigation.
	 * isProgressShown is carried to the handler as what 0 or 1.
	 */
	void startPartnerAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
			mTimer.cancel();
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

	void startTagAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
			mTimer.cancel();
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

	void startFolderAsyncTask(long delay, final boolean isProgressShown)
	{
		if (mTimer != null)
			mTimer.cancel();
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

	/**
	 * Background Async Task to Fetch data from DB
	 * */
	private class DBFetch extends AsyncTask<String, Integer, Long>
	{

		boolean				isProgressShown	= false;
		int					fetchType		= 0;
		/**
		 * This dialog belongs to the task and hides the fragment's field of the same name, so mail
		 * progress and fetch progress are handled separately.
		 */
		ProgressDialog		mProgressDialog;

		public DBFetch(Context context, boolean showProgress, int type)
		{
			mProgressDialog = new ProgressDialog(context);
			isProgressShown = showProgress;
			fetchType = type;
		}

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (isProgressShown)
				mProgressDialog.show();
		}

		/**
		 * Loads the partner, folder or tag list in the background thread
		 * */
		@Override
		protected Long doInBackground(String... f_url)
		{
			Log.d("LOGIC TEST ONE", "ASYNC TASK STARTED");
			// Runs off the main thread and rebuilds mFolders or mTags, or loads the partners that
			// onPostExecute installs as mPartners. The adapters reading them are only installed in
			// onPostExecute.
			if (fetchType == 2)
			{
				showPartners(mSearchString);
			}
			else if (fetchType == 0)
			{
				showFolder(mSearchString);
			}
			else if (fetchType == 1)
			{
				showTags(mSearchString);
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(Long total)
		{
			super.onPostExecute(total);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if (fetchType == 2)
			{
				// Swapping mPartners only here keeps PartnerAdapter and onItemClick reading the
				// same list as the rows now on screen.
				mPartners = mLoadedPartners;
				mPartnersAdapter = new PartnerAdapter();
				mVaultListView.setAdapter(mPartnersAdapter);
			}
			else if (fetchType == 0)
			{
				// Tags reuse FolderAdapter in tag mode and are stored in mFolderAdapter too.
				mFolderAdapter = new FolderAdapter(true);
				mVaultListView.setAdapter(mFolderAdapter);
			}
			else if (fetchType == 1)
			{
				mFolderAdapter = new FolderAdapter(false);
				mVaultListView.setAdapter(mFolderAdapter);
			}
		}

		/**
		 * A task cancelled by a newer fetch still closes its own dialog.
		 */
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

	}

	/**
	 * In folder mode it reads mFolders, and in tag mode mTags, each time it is asked. getItem
	 * returns only the position, and callers look up the holder in the same list.
	 */
	class FolderAdapter extends BaseAdapter
	{
		boolean	isFolder	= true;

		public FolderAdapter(boolean isFolder)
		{
			this.isFolder = isFolder;
		}

		@Override
		public int getCount()
		{
			return isFolder ? mFolders.size() : mTags.size();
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
			View view = null;
			if (convertView == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			else
				view = convertView;

			TextView name = (TextView) view.findViewById(R.id.folder_name);
			// The shared row layout carries a marker that these lists always hide.
			view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			TextView count = (TextView) view.findViewById(R.id.folder_count);
			count.setVisibility(View.VISIBLE);
			if (isFolder)
			{
				name.setText(mFolders.get(position).getmFolderName());
				// Counts are shown in brackets, for example 3 becomes "(3)".
				count.setText("(" + mFolders.get(position).getmCount() + ")");
			}
			else
			{
				name.setText(mTags.get(position).getmTagName());
				count.setText("(" + mTags.get(position).getmCount() + ")");
				ImageView image = (ImageView) view.findViewById(R.id.folder_listrow_image);
				// Only tag rows set the filter icon. Folder rows keep the layout's default image.
				image.setImageResource(R.drawable.common_filter_button);
			}

			return view;
		}
	}

	/**
	 * Reads mPartners at each call, so it must be installed only after mPartners points to the
	 * loaded list, as onPostExecute does.
	 */
	class PartnerAdapter extends BaseAdapter
	{
		ImageLoader	imageLoader;

		public PartnerAdapter()
		{
			imageLoader = new ImageLoader(getActivity());
		}

		@Override
		public int getCount()
		{
			Log.d("LOGIC TEST ONE", "PARTNERS SIZE IN ADAPTER GET VIEW" + mPartners.size());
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
			View view = null;
			if (convertView == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_list_row, null);
			else
				view = convertView;
			TextView name = (TextView) view.findViewById(R.id.folder_name);
			ImageView image = (ImageView) view.findViewById(R.id.partner_pic);
			// The same row layout is used with the partner picture shown and the folder image
			// hidden.
			image.setVisibility(View.VISIBLE);
			ImageView image2 = (ImageView) view.findViewById(R.id.folder_listrow_image);
			image2.setVisibility(View.GONE);
			name.setText(mPartners.get(position).getName());
			String partnerpic = mPartners.get(position).getPic();
			// The picture URL is built from the partner's picture value, and ImageLoader fills the
			// ImageView.
			imageLoader.DisplayImage(WebAPIs.getProfilePictureURL(partnerpic), image, false);
			TextView count = (TextView) view.findViewById(R.id.folder_count);
			count.setVisibility(View.VISIBLE);
			count.setText("(" + mPartners.get(position).getCount() + ")");
			return view;
		}

	}

	/**
	 * Custom Adapter Class for CustomSpiner control
	 * */
	class VaultOptions extends BaseAdapter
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
		public boolean isEnabled(int position) {

			getItemViewType(position);

			// Positions 0 ("Filter by") and 2 ("View as") are headers and cannot be chosen. All
			// others can.
			if(position == 0 || position==2)
				return false;
			else
				return true;
		}
		/**
		 * Returning false makes the list ask isEnabled for each row, so the two header rows stay
		 * unselectable.
		 */
		public boolean areAllItemsEnabled() {

			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			if (convertView == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_list_item, null);
			else
				view = convertView;

			TextView text = (TextView) view.findViewById(R.id.clickable);
			text.setText(options.get(position));

			// Header rows are drawn dark gray and choosable rows white, matching isEnabled.
			if(position == 0 || position == 2)
			{
				text.setTextColor(Color.DKGRAY);
			}else {
				text.setTextColor(Color.WHITE);	
			}


			return view;
		}

	}

}
