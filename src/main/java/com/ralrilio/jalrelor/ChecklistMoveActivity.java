/*
 * Lets the user pick target checklists and appends a passed set of item titles to each of them.
 * The launching intent supplies a search string, the item titles and the id of the source
 * checklist. The lists are loaded for the current type and search text, the source list is
 * dropped, and the rest are shown in an adapter that stays in selection mode. The adapter reports
 * selection counts back through didSelectListsFromAdapter, which turns the move button on or off.
 * Pressing move runs sync(), which rewrites each selected list's remaining-items JSON, saves it
 * locally, asks SyncManager to upload and finishes with RESULT_OK. Further dialogs for creating,
 * emailing, deleting and sharing lists work on the adapter's selected set and hand changes to
 * SyncManager the same way.
 */
package com.ralrilio.jalrelor;

import DataHandler.AvailableStorageSpaceHandler;

import DataHolder.T2ListHolder;
import DataHolder.T2ListItem;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import T2Database.T2DBAdapter;

import IxveDor.NetworkHandler;
import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelor.listadapter.ChecklistAdapter;
import com.ralrilio.dialog.ShareDialog;
import com.ralrilio.listeners.OnShareDialogClickListner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChecklistMoveActivity shows the checklists (without the source checklist)
 * so the user can select the ones that receive the passed list items.
 */
@SuppressLint("NewApi")
public class ChecklistMoveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Title field of the new-checklist dialog, assigned in onCreateDialog; saveList reads its
     * window token to hide the keyboard.
     */
    TextView mTitle = null;
    ListView mChecklistsListView = null;
    /**
     * Backs the adapter. onItemClick indexes it by row position, so each reload in refreshList
     * must hand the new list to the adapter again.
     */
    ArrayList<T2ListHolder> mChecklists = null;
    private T2ListHolder mChecklistData;

    T2DBAdapter mDBAdapter = null;
    ChecklistAdapter mChecklistsAdapter = null;
    /**
     * Mirrored into the adapter's own flag by setEditMode so both agree on whether rows are
     * selectable.
     */
    boolean mIsEditing = false;
    boolean mIsSearching = false;
    RelativeLayout mSearchView = null;
    private Button checklistAdd;
    private Button checklistCancel;
    Dialog alertDialog;
    AlertDialog.Builder builder;
    View dialoglayout;    //layout of the new checklist dialog
    String[] mPartnerNames;   //names of the active partners
    boolean[] mSharedPartnersValues;
    private boolean isRefreshing;
    /**
     * Three states matter to refreshList: null clears the list, an empty or blank string means no
     * filter, and any other text filters.
     */
    String mSearchString = "";
    /**
     * Dialog id handled by onCreateDialog.
     */
    private static final int NEW_CHECKLIST_TITLE = 0;

    LayoutInflater inflater;
    TextView mHeaderTitle = null;
    EditText mSearchField = null;
    ProgressDialog mProgressDialog = null;
    /**
     * Selects which lists refreshList loads and which header title it picks; this class sets it to
     * 1 and never changes it.
     */
    int mListType = 1;
    ArrayList<UserPartnerAndInvitation> mPartners = null;
    /**
     * The same instance is given to ShareDialog, so onShare refills it in place rather than
     * replacing the reference.
     */
    ArrayList<String> mSharedIDList = null;

    AvailableStorageSpaceHandler mStorageSpacehandler = null;

    String mFolderName = null;
    String mFolderId = null;

    /**
     * Titles of the items to move, read from the "listitems" extra and appended to every selected
     * list by sync().
     */
    ArrayList<String> mListItems = null;
    /**
     * Id of the source checklist, from the "checklist_id" extra; removeCheckListForId hides this
     * list so items are not moved into it.
     */
    String mListId = null;

    Button mMoveBtn = null;
    Button mCancelBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_listing);

        // Both partner arrays are sized to the active partner count, and names are copied in list
        // order so index i matches partner i.
        mPartners = UserPartnerAndInvitation.getActivePartners(this);
        mSharedIDList = new ArrayList<String>();
        mPartnerNames = new String[mPartners.size()];
        mSharedPartnersValues = new boolean[mPartners.size()];
        int i = 0;
        for (UserPartnerAndInvitation partner : mPartners) {
            mPartnerNames[i++] = partner.getName();
        }

        mChecklistsListView = (ListView) findViewById(R.id.checklistListView);
        mSearchView = (RelativeLayout) findViewById(R.id.search_layout);
        mHeaderTitle = (TextView) findViewById(R.id.list_view_title);
        mSearchField = (EditText) findViewById(R.id.search_field);

        ImageButton cancelSearchBtn = (ImageButton) findViewById(R.id.search_cancel);
        cancelSearchBtn.setOnClickListener(this);

        mMoveBtn = (Button) findViewById(R.id.checklist_move_btn);
        mCancelBtn = (Button) findViewById(R.id.checklist_cancel_btn);
        findViewById(R.id.navigation_image).setVisibility(View.GONE);

        mMoveBtn.setOnClickListener(this);
        // Move stays disabled until the adapter reports at least one selected list through
        // didSelectListsFromAdapter.
        mMoveBtn.setClickable(false);
        mMoveBtn.setEnabled(false);
        mCancelBtn.setOnClickListener(this);

        Intent i1 = getIntent();
        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        mSearchString = i1.getExtras().getString("searchString");
        mListItems = i1.getExtras().getStringArrayList("listitems");
        mListId = i1.getExtras().getString("checklist_id");
        String title = "ACTIVE LISTS";
        // populateSearch runs before the adapter exists. Its setText happens while no watcher is
        // attached yet, so refreshList is not triggered early.
        if (mSearchString != null && mSearchString.length() > 0) {
            populateSearch();
            title = "SEARCH RESULTS";
        }

        mHeaderTitle.setText(title);

        mDBAdapter = T2DBAdapter.getInstance();
        // Loads the list for type 1 with the current search text, which may be null when no search
        // extra was passed.
        mChecklists = T2ListHolder.getAllList(mListType, mSearchString);

        // Must run on every load, before the list reaches the adapter, so the source list never
        // appears as a target.
        removeCheckListForId();

        mChecklistsAdapter = new ChecklistAdapter(this);
        mChecklistsAdapter.setChecklists(mChecklists);
        mChecklistsListView.setAdapter(mChecklistsAdapter);

        mChecklistsListView.setOnItemClickListener(this);
        mChecklistsListView.setOnItemLongClickListener(this);
        // Remove-then-add keeps exactly one watcher attached, even if populateSearch already
        // registered it.
        mSearchField.removeTextChangedListener(searchFieldWatcher);
        mSearchField.addTextChangedListener(searchFieldWatcher);

        this.findViewById(R.id.checklist_move_layout).setVisibility(View.VISIBLE);
        // Selection mode is switched on from the start, so tapping rows selects targets and the
        // action bar reads "0 selected".
        setEditMode(true);
    }

    /**
     * Shows the search bar filled with the incoming search text, attaches the watcher once and
     * focuses the field.
     */
    private void populateSearch() {
        mIsSearching = true;
        mSearchView.setVisibility(View.VISIBLE);
        mSearchField.setText(mSearchString);
        mSearchField.removeTextChangedListener(searchFieldWatcher);
        mSearchField.addTextChangedListener(searchFieldWatcher);
        mSearchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so the focused search field can be typed into at once.
        imm.toggleSoftInput(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Switches to edit mode, clearing the selection if edit mode was off
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is cleared only when entering edit mode. A long click while already
        // editing keeps it. Returning true consumes the event.
        if (!mIsEditing)
            mChecklistsAdapter.clearList();

        setEditMode(true);
        return true;
    }

    /**
     * SetEditMode() method change the mode of view and indicates whether user is in edit mode
     * it is helpful to select multiple item from listview
     *
     * @param pIsEditing
     */
    void setEditMode(boolean pIsEditing) {
        // Both flags are set before notifyDataSetChanged so the redrawn rows use the new mode.
        mIsEditing = pIsEditing;
        mChecklistsAdapter.mIsEditing = pIsEditing;
        mChecklistsAdapter.notifyDataSetChanged();

        // The action bar and invalidateOptionsMenu are only used from API level 11; on older
        // levels only the flags change.
        if (T2Utils.deviceApiLevel() >= 11) {
            invalidateOptionsMenu();

            if (pIsEditing)
                getActionBar().setTitle("0 selected");
            else
                getActionBar().setTitle("Checklists");
        }
    }

    /**
     * DownloadLists() method requests a download of the lists; the list is refreshed when it is done
     */
    private synchronized void downloadLists() {
        // Marks the pending download so that refreshUI reloads the list once the download
        // finishes.
        isRefreshing = true;
        SyncManager.getInstance(this).refresh("list_download");
    }

    /**
     * Called on item clicked from the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent editTaskIntent = new Intent(ChecklistMoveActivity.this, ChecklistDetailsActivity.class);
        // Position indexes mChecklists directly, which is valid because the adapter was given this
        // same list.
        editTaskIntent.putExtra("listid", mChecklists.get(position).getLisiId());
        startActivity(editTaskIntent);
    }

    /**
     * Method is responsible to perform all click event occurred on the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                // setText("") fires the watcher, which sets mSearchString to null and empties the
                // list. Assigning "" afterwards and refreshing again reloads the unfiltered lists,
                // so this order is what brings the rows back.
                mSearchField.setText("");
                mSearchView.setVisibility(View.GONE);
                mSearchString = "";
                refreshList();
                mIsSearching = false;
                break;
            case R.id.checklist_cancel_btn:
                finish();
                break;

            case R.id.checklist_move_btn:
                // Enabled only once something is selected; sync() does nothing when the selection
                // is empty.
                sync();
                break;
            default:
                break;
        }
    }

    /**
     * Method is responsible to refresh the list of checklists
     */
    void refreshList() {
        // Null comes from the watcher when the field is blank and empties the list in place. With
        // mListType 1 the last branch runs, for example getAllList(1, "milk").
        if (mSearchString == null) {
            mChecklists.removeAll(mChecklists);
        } else if (mListType == 4 && mFolderName != null) {
            mChecklists = T2ListHolder.getAllListForFolder(1, mFolderName, mFolderId, mSearchString);
        } else if (mListType == 4 && mFolderName == null) {
            mChecklists = T2ListHolder.getAllList(1, mSearchString);
        } else {
            mChecklists = T2ListHolder.getAllList(mListType, mSearchString);
        }
        // Reloads return a fresh list that still contains the source list, so it is removed again
        // before the adapter sees it.
        removeCheckListForId();
        mChecklistsAdapter.setChecklists(mChecklists);
        mChecklistsAdapter.notifyDataSetChanged();

        // The title stays "SEARCH RESULTS" for null or non-blank text. Only an empty or blank
        // string picks a title by list type, which is "ACTIVE LISTS" for type 1.
        String title = "SEARCH RESULTS";
        if (mSearchString != null && mSearchString.trim().length() <= 0) {
            if (mListType == 1) {
                title = "ACTIVE LISTS";
            } else if (mListType == 2) {
                title = "COMPLETED LISTS";
            } else if (mListType == 4 && mFolderName != null) {
                title = "FILTER BY " + mFolderName;
            } else {
                title = "ACTIVE LISTS";
            }
        }

        mHeaderTitle.setText(title);
    }

    /**
     * Method used to send the update message in title according to the number of seleccted item
     *
     * @param pSelectedLists
     */
    public void didSelectListsFromAdapter(int pSelectedLists) {
        // Called with the adapter's current selection count; the action bar title shows it, for
        // example "2 selected".
        if (T2Utils.deviceApiLevel() >= 11) {
            getActionBar().setTitle(pSelectedLists + " selected");
        }

        // The flag records the button state so it changes only on transitions. Going from 0 to 2
        // enables it, 2 to 3 changes nothing, and 3 to 0 disables it.
        if (pSelectedLists > 0 && !mEnableAllMenuOptions) {
            findViewById(R.id.checklist_move_btn).setEnabled(true);
            findViewById(R.id.checklist_move_btn).setClickable(true);
            mEnableAllMenuOptions = true;
        } else if (pSelectedLists == 0 && mEnableAllMenuOptions) {
            findViewById(R.id.checklist_move_btn).setEnabled(false);
            findViewById(R.id.checklist_move_btn).setClickable(false);
            mEnableAllMenuOptions = false;
        }
    }

    /**
     * Shows a dialog to e-mail the selected lists
     */
    private void showEmailDialog() {
        // Builds an address dialog. On confirm it validates the whole field, starts the mail
        // request, then shows a progress dialog that emailHandler dismisses.
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.manage_partner_add, (ViewGroup) findViewById(R.id.root));
        AlertDialog.Builder emailBuilder = new AlertDialog.Builder(this);
        emailBuilder.setTitle(T2Utils.getMessage("A701"));
        emailBuilder.setView(dialoglayout);
        final EditText mail = (EditText) dialoglayout.findViewById(R.id.emailEditText);
        emailBuilder.setPositiveButton("Yes, Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (T2Utils.isMailValid(mail.getText().toString())) {
                    sendCategoriesTo(mail.getText().toString());
                    // Created after the request thread starts; emailHandler only dismisses it and
                    // leaves edit mode if it is still showing.
                    mProgressDialog = new ProgressDialog(ChecklistMoveActivity.this);
                    mProgressDialog.show();
                } else {
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A117"));
                }
            }
        });

        emailBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = emailBuilder.create();
        dialog.show();
    }

    /**
     * Method is responsible to send the selected lists to the given e-mail addresses
     */
    private void sendCategoriesTo(String pEmailIds) {
        // Splits on commas without trimming and keeps only entries that pass validation. Two
        // entries with one invalid give a list of one, and no request is sent when none pass.
        ArrayList<String> emailList = new ArrayList<String>();
        for (String address : pEmailIds.split(",")) {
            if (T2Utils.isMailValid(address))
                emailList.add(address);
        }

        if (emailList.size() > 0) {
            JSONObject data = null;
            String url = WebAPIs.getMailCategoryURL();
            // A copy of the adapter's selection is taken, so the request data is built from the
            // selection at this moment.
            ArrayList<Object> selectedLists = new ArrayList<Object>(mChecklistsAdapter.mSelectedChecklists);
            try
            {
                data = WebAPIs.getEmailData(emailList, selectedLists, 5);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The request runs on the handler's own thread and reports through emailHandler.
            NetworkHandler mailHandler = new NetworkHandler(this, url, data, emailHandler);
            mailHandler.start();
        }
    }

    /**
     * Method to insert new list to local database
     */
    private void saveList(String pTitle) {
        // The id is the user id, an underscore and a random UUID. Creator and owner are both the
        // current user, and these are set before the title is checked.
        mChecklistData.setLisiId(UserData.userid + "_" + UUID.randomUUID());
        mChecklistData.setListCreatorId(UserData.userid);
        mChecklistData.setListOwnerId(UserData.userid);
        // An empty title only shows an alert; nothing is stored.
        if (pTitle.length() <= 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(T2Utils.getMessage("A306"));
            alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            mChecklistData.setListTitle(pTitle);
            mChecklistData.setListDescription("");
            // Creation and modification times are seconds since the epoch, milliseconds divided by
            // 1000.
            mChecklistData.setListDate(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
            mChecklistData.setModifiedTime(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));

            // A new list starts shared only with its creator.
            ArrayList<String> sharedId = new ArrayList<String>();
            sharedId.add(UserData.userid);

            JSONArray sharedids = new JSONArray(sharedId);
            mChecklistData.setSharedids(sharedids);

            ArrayList<T2ListHolder> checklistsList = new ArrayList<T2ListHolder>();
            checklistsList.add(mChecklistData);

            // An upload is requested only when the insert does not return -1.
            long rowId = T2ListHolder.insertList(checklistsList, false);
            if (-1 != rowId) {
                SyncManager.getInstance(this).refresh("list_upload");
            }
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(mTitle.getWindowToken(), 0);
            refreshList();
            T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A705"));
        }
    }

    /**
     * Method is responsible to delete selected lists
     */
    private void deleteLists() {
        // Asks for confirmation, then marks the adapter's selected lists as deleted rather than
        // removing them.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(T2Utils.getMessage("A709"));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                long deleteStatus = T2ListHolder.markListAsDeleted(mChecklistsAdapter.mSelectedChecklists);
                if (-1 != deleteStatus) {
                    SyncManager.getInstance(ChecklistMoveActivity.this).refresh("list_upload");
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A710"));
                    setEditMode(false);
                    refreshList();
                }
                // Runs whether or not marking succeeded, so the selection is always cleared after
                // confirming.
                mChecklistsAdapter.clearList();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * method responsible to show shared lists options
     */
    private void showShareDialog() {
        // The dialog edits a copy of the current shared ids and reports the result through
        // onShare; cancelling leaves mSharedIDList untouched.
        ShareDialog dialog = new ShareDialog(this, mSharedIDList, new OnShareDialogClickListner() {

            @Override
            public void onShare(ArrayList<String> newSharedList) {
                // removeAll on itself empties the list before the dialog's choice is copied in.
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
     * Method is responsible to share list to selected member(who shared or who yet to share)
     */
    private void shareToSelectedMember() {
        // For each selected list, every chosen partner id not already present is put into the
        // array from getSharedids. With shared ids [A, B] and chosen [B, C], only C is added.
        if (mChecklistsAdapter.mSelectedChecklists.size() > 0) {
            ArrayList<T2ListHolder> modifiedLists = new ArrayList<T2ListHolder>();
            for (T2ListHolder lists : mChecklistsAdapter.mSelectedChecklists) {
                lists.getSharedids();
                int addedCount = 0;
                // Membership is an exact match against each entry of the shared id array. An id
                // is added only when no entry equals it.
                for (String listId : mSharedIDList) {
                    if (!T2Utils.containsId(lists.getSharedids(), listId)) {
                        lists.getSharedids().put(listId);
                        addedCount++;
                    }
                }

                // Only lists that gained at least one id are saved and uploaded.
                if (addedCount > 0)
                    modifiedLists.add(lists);
            }

            if (modifiedLists.size() > 0) {
                T2ListHolder.insertList(modifiedLists, false);
                SyncManager.getInstance(getApplicationContext()).refresh("list_upload");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Method is implemented from superclass which is provide iterface to implement refresh.
     */
    @Override
    public void refreshUI(String pQueryType) {
        // Upload completions are ignored. A reload happens only after downloadLists set the flag,
        // which is cleared first so one download gives one refresh.
        if (!pQueryType.equals("list_upload") && isRefreshing) {
            isRefreshing = false;
            refreshList();
        }
    }

    /**
     * Display dialog for adding title to new list
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds and shows the new-checklist dialog itself and returns null. The created dialog is
        // kept in alertDialog so the button handlers can dismiss it.
        switch (id) {
            case NEW_CHECKLIST_TITLE:
                inflater = getLayoutInflater();
                dialoglayout = inflater.inflate(R.layout.checklist_add, (ViewGroup) findViewById(R.id.checklist_root));
                builder = new AlertDialog.Builder(this);
                builder.setView(dialoglayout);
                builder.setTitle("New Checklist");
                mTitle = (TextView) dialoglayout.findViewById(R.id.title_field);
                mTitle.setText("");
                checklistAdd = (Button) dialoglayout.findViewById(R.id.checklist_add);
                checklistAdd.setText("ADD");
                checklistCancel = (Button) dialoglayout.findViewById(R.id.checklist_cancel);
                checklistCancel.setText("CANCEL");

                checklistAdd.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String title = mTitle.getText().toString();
                        // Empty titles only toast and keep the dialog open; a non-empty title is
                        // saved, an upload is requested and the dialog closes.
                        if (title.length() > 0) {
                            ChecklistMoveActivity.this.saveList(title);
                            SyncManager.getInstance(getApplicationContext()).refresh("list_upload");
                            alertDialog.dismiss();
                        } else {
                            T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A306"));
                        }
                    }
                });

                checklistCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        hideKeyBoard(mTitle);
                        alertDialog.dismiss();
                    }
                });
                // Must be assigned before any button click, because both click handlers dismiss
                // through this field.
                alertDialog = builder.create();
                alertDialog.show();
                break;
        }
        // Always null, because the dialog has already been shown above.
        return null;
    }

    /**
     * Method is responsible method to hide keyboard on diffrent events like click add , cancel
     */
    private void hideKeyBoard(View pTitle) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(pTitle.getWindowToken(), 0);
    }

    /**
     * CheckAvailability of storage using thread and handler
     */
    void checkUserStorage() {
        // The storage request runs off the main thread; results reach the UI only through
        // UserStorageHandler.
        Thread thread = new Thread() {
            public void run() {
                String response = WebAPIs.getUserAvailableStorage(ChecklistMoveActivity.this);
                try {
                    // Any failure while reading or parsing the response is printed and no message
                    // is posted.
                    mStorageSpacehandler = new AvailableStorageSpaceHandler(T2Utils.getJSONResponseString(response), UserStorageHandler);
                    mStorageSpacehandler.parse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler emailHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismisses the progress dialog and leaves edit mode only if the dialog is still on
            // screen, so a late message after dismissal changes nothing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                setEditMode(false);
            }

            // Only result code 0 shows a message; other codes close the dialog silently.
            switch (msg.what) {
                case 0:
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A702"));
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler UserStorageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Four specific codes each map to their own toast; any other code is ignored.
            switch (msg.what) {

                case 503:
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A819"));
                    break;
                case 401:
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A821"));
                    break;

                case 417:
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A820"));
                    break;
                case 500:
                    T2Utils.toast(getApplicationContext(), T2Utils.getMessage("A822"));
                    break;
            }
        }
    };

    TextWatcher searchFieldWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nothing
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing
        }

        // Reads the field, not the Editable, and refreshes on every change. Text that is blank
        // after trimming becomes null, which empties the list until real text is typed.
        public void afterTextChanged(Editable s) {
            String searchString = mSearchField.getText().toString();
            // Non-blank text is kept untrimmed, so leading and trailing spaces reach the query.
            mSearchString = searchString.trim().length() > 0 ? searchString : null;
            refreshList();
        }
    };

    /**
     * Appends each title in mListItems to every selected list's remaining items, stamping each new
     * item with the current user and time. Completed items are parsed and written back unchanged
     * in content. The lists are saved together, an upload is requested and the activity finishes
     * with RESULT_OK. With no selection nothing is saved and the activity stays open.
     */
    public void sync() {

        //get the selected lists
        ArrayList<T2ListHolder> selectedLists = mChecklistsAdapter.mSelectedChecklists;

        //we are creating actual array to be uploaded
        ArrayList<T2ListHolder> list = new ArrayList<T2ListHolder>();

        //start for selected list

        for (int i = 0; i < selectedLists.size(); i++) {
            //get the single item
            T2ListHolder checklist = selectedLists.get(i);
            //parse its remaining items and convert into array list
            ArrayList<T2ListItem> listItems = getArrayListFrom(checklist.getListRemainigItems());
            // getArrayListFrom returns an empty list rather than null, so parse failures simply
            // start from no items.
            if (listItems == null) {
                listItems = new ArrayList<T2ListItem>();

            }

            // Each title is appended at the end, after existing items; empty or null titles are
            // skipped by addItem.
            for (int j = 0; j < mListItems.size(); j++) {

                addItem(listItems, mListItems.get(j));
            }
            //convert array back into jsonarray
            JSONArray remaining = getJSONArrayFrom(listItems);

            //do same thing for completed list items
            JSONArray completed = getJSONArrayFrom(getArrayListFrom(checklist.getListCompeltedItems()));

            //set the newly formed values in checklist
            if (remaining != null) {
                // The count follows the remaining items only. One existing item plus two moved
                // titles gives a count of 3.
                checklist.setListRemainigItems(remaining.toString());
                checklist.setListCount(remaining.length());
            } else {
                checklist.setListRemainigItems("");
                checklist.setListCount(0);
            }

            // Round-tripping completed items drops any entry missing a key, and an empty result is
            // stored as "".
            if (completed != null) {
                checklist.setListCompeltedItems(completed.toString());
            } else {
                checklist.setListCompeltedItems("");
            }

            //add to upload local data
            list.add(checklist);
        }

        //save locally and upload data
        if (list.size() > 0) {
            // A single insert covers all modified lists before the upload request.
            T2ListHolder.insertList(list, false);
            SyncManager.getInstance(getApplicationContext()).refresh("list_upload");
            T2Utils.toast(getApplicationContext(), "List Items Moved Successfully!");
            // Signals the caller that items were moved; the source list is not changed here.
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Parses a JSON array of objects with "items", "creatorID" and "time" keys into list items.
     * Unparsable text gives an empty list, and an entry missing any key is skipped.
     */
    private ArrayList<T2ListItem> getArrayListFrom(String jsonString) {

        JSONArray json = null;
        ArrayList<T2ListItem> list = new ArrayList<T2ListItem>();
        try {
            json = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both branches return the same list, so the result is never null.
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject jsonObj = json.getJSONObject(i);
                    T2ListItem listItem = new T2ListItem();
                    // The "items" key holds a single item's title.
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
     * Serializes items with the same three keys the parser reads, so parse and serialize
     * round-trip. An empty list gives null, not an empty array.
     */
    private JSONArray getJSONArrayFrom(ArrayList<T2ListItem> list) {

        // Callers treat null as no items and store "" with a count of 0.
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
        }
        return null;
    }

    /**
     * Creates one list item for a moved title, credited to the current user.
     */
    public void addItem(ArrayList<T2ListItem> listItems, String title) {

        // Null or empty titles add nothing, so the item count only grows by valid titles.
        if (title == null || title.length() == 0) {
            return;
        }

        T2ListItem item = new T2ListItem();
        item.setTitle(title);
        item.setCreatorID(UserData.userid);
        // Seconds since the epoch as a string, matching the "time" format; 12345678 ms becomes
        // "12345".
        item.setDate(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));

        listItems.add(item);

    }

    /**
     * Removes only the first list whose id equals mListId. A null mListId matches nothing and
     * removes nothing.
     */
    private void removeCheckListForId() {
        for (int i = 0; i < mChecklists.size(); i++) {
            // Breaking right after remove avoids skipping an element when the indices shift.
            if (mChecklists.get(i).getLisiId().equals(mListId)) {
                mChecklists.remove(i);
                break;
            }
        }
    }
}
