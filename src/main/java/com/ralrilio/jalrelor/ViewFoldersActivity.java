/*
 * Lists folders so the user can pick one, or, in display mode, rename or delete them. onCreate
 * builds mFolders in this order: an optional "All Folders" entry when is_filter is set, then a
 * "Default Folder" entry, then the stored folders; both built-in entries have a null id. A tap
 * either returns the chosen folder's name and id as the activity result or opens the rename
 * dialog, and a long tap offers deletion. Adding and renaming write to local storage first and
 * then post to the server on a background thread. Deleting asks the server first, and only when
 * the reply has status "0" does Folderhandler remove the folder locally and start a sync.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilio.listeners.SyncInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFoldersActivity extends Activity implements SyncInterface {
	ArrayList<T2FolderHolder> mFolders = null;
	ListView mListView = null;
	FolderAdapter mFolderAdapter = null;
	/**
	 * Name of the folder that gets the checkmark; rows are matched by name, not by id.
	 */
	String mFolderName = null;
	/**
	 * From the is_display extra; when true, taps rename instead of returning a result, and the
	 * checkmark is hidden.
	 */
	boolean isDisplay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_folders);

		findViewById(R.id.tag_cancel).setVisibility(View.GONE);
		findViewById(R.id.tag_done).setVisibility(View.GONE);
		mFolders = new ArrayList<T2FolderHolder>();
		// With is_filter set, "All Folders" sits at index 0 and "Default Folder" at index 1;
		// without it, "Default Folder" is at index 0.
		if (getIntent() != null && getIntent().getBooleanExtra("is_filter", false)) {
			T2FolderHolder defaultHolder = new T2FolderHolder();
			defaultHolder.setmFolderId(null);
			defaultHolder.setmFolderName("All Folders");
			mFolders.add(defaultHolder);
		}

		this.isDisplay = getIntent() != null && getIntent().getBooleanExtra("is_display", false);

		// A null id marks built-in entries; the rename tap and the long-press delete both skip
		// rows with a null id.
		T2FolderHolder defaultHolder = new T2FolderHolder();
		defaultHolder.setmFolderId(null);
		defaultHolder.setmFolderName("Default Folder");
		mFolders.add(defaultHolder);
		mFolders.addAll(T2FolderHolder.getFolderList());

		// create listView and apply adapter
		mListView = (ListView) findViewById(R.id.folder_list);

		if (getIntent() != null && getIntent().getStringExtra("selected_folder") != null) {
			this.mFolderName = getIntent().getStringExtra("selected_folder");
		} else {
			// Without a selected_folder extra the first entry is checked: "All Folders" in filter
			// mode, otherwise "Default Folder".
			this.mFolderName = this.mFolders.get(0).getmFolderName();
		}

		mFolderAdapter = new FolderAdapter();
		mListView.setAdapter(mFolderAdapter);

		// setting item click

		mListView.setOnItemClickListener(itemClickListener);

		mListView.setOnItemLongClickListener(longClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.view_folder_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_addfolder:
			createNewFolder();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}

	/********************************************************
	 * create the New Folder Button Clicked
	 * ****************************************************
	 */
	void createNewFolder() {
		// New folders can be created only with network access; when offline, a toast is shown and
		// no dialog opens.
		if (T2Utils.isNetworkAvailable(this)) {
			showDialog(false, null, null);
		} else {
			Toast.makeText(
					this,
					"No internet access found.JalreLor application currently supports read-only in offline mode.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/********************************************************
	 * Show Dialog For New/Modify folder
	 * ****************************************************
	 */
	void showDialog(final boolean isEdit, final String folderName, final String folderId) {
		String title = null, buttonText = null;
		final EditText input;

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		if (isEdit) {
			title = "Edit Folder";
		} else {
			title = "New Folder";
		}
		if (isEdit) {
			buttonText = "EDIT";

		} else {
			buttonText = "ADD";
		}
		alert.setTitle(title);
		alert.setCancelable(false);

		input = new EditText(this);
		// Editing pre-fills the current name; a new folder starts with an empty field.
		if (isEdit) {
			input.setText(folderName);
		}
		alert.setView(input);
		alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Get Data From EdittText input

				if (!isEdit) {
					String newName = input.getText().toString();
					// Blank or whitespace-only names are rejected; the dialog still closes,
					// because the positive button dismisses it.
					if (newName.trim().length() == 0) {
						Toast.makeText(ViewFoldersActivity.this, "Folder name cannot be empty",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The name is compared without case against every entry, built-in ones
					// included, so "default folder" is also rejected.
					if (isNameAlreadyExist(newName)) {
						Toast.makeText(ViewFoldersActivity.this,
								"Folder with Same Name Already Exists", Toast.LENGTH_SHORT).show();
						return;
					}
					// The id is the current user's id, an underscore and a random UUID, so ids are
					// unique and carry their creator's id.
					String newId = UserData.userid + "_" + UUID.randomUUID();
					T2FolderHolder folderHolder = new T2FolderHolder();
					folderHolder.setmFolderId(newId);
					folderHolder.setmFolderName(newName);
					ArrayList<T2FolderHolder> folderList = new ArrayList<T2FolderHolder>();
					folderList.add(folderHolder);
					// Saved locally first; a result of -1 counts as failure, and then nothing is
					// added to the list or sent to the server.
					long result = T2FolderHolder.insertFolders(folderList, false);
					if (result != -1) {
						mFolders.add(folderHolder);
						mFolderAdapter.notifyDataSetChanged();
						syncFolderWithServer(folderList);

					}

				} else {
					String NewFolderName = input.getText().toString();
					// Uses the same case-insensitive check, so a name equal to the folder's own
					// current name also counts as taken.
					if (!isNameAlreadyExist(NewFolderName)) {
						T2FolderHolder folderHolder = new T2FolderHolder();
						folderHolder.setmFolderId(folderId);
						folderHolder.setmFolderName(NewFolderName);
						ArrayList<T2FolderHolder> folderList = new ArrayList<T2FolderHolder>();
						folderList.add(folderHolder);
						// The local rename is keyed by the old name, and modifyFolder then updates
						// the in-memory entry with that old name.
						long result = T2FolderHolder.ModifyFolders(folderName, NewFolderName, true);
						if (result != -1) {
							modifyFolder(folderName, NewFolderName);
							mFolderAdapter.notifyDataSetChanged();
							syncFolderWithServer(folderList);
						}
					} else {
						Toast.makeText(ViewFoldersActivity.this,
								"Folder with Same Name Already Exists", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
	}

	/********************************************************
	 * Add/Modify folder on server Using thread
	 * ****************************************************
	 */
	void syncFolderWithServer(final ArrayList<T2FolderHolder> folderList) {
		// Network work runs off the UI thread; the server response is not read, so the local
		// change stays whatever the server replies.
		new Thread() {
			@Override
			public void run() {
				String modifyUrl = WebAPIs.getModifyFolderURL();
				T2Utils.getJSONResponse(modifyUrl, WebAPIs.getFolderData(folderList));
			}
		}.start();
	}

	/********************************************************
	 * Delete folder Single on server Using thread
	 * ****************************************************
	 */

	void deleteFolderFromServer(final ArrayList<String> folderList) {
		// The request runs on a new thread, and results go back through Folderhandler so that list
		// and database updates happen on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				String deleteUrl = WebAPIs.getDeleteFolderURL();
				JSONArray jArray = new JSONArray();
				for (int i = 0; i < folderList.size(); i++) {

					jArray.put(folderList.get(i));
				}
				String json = T2Utils.getJSONResponse(deleteUrl, jArray);
				Log.d("LOGIC TEST ONE", "JSON RETURNED " + json);

				JSONObject jsonObj;
				// A null response counts as failure and sends message 1.
				if (json == null) {
					Folderhandler.sendEmptyMessage(1);
				} else {
					try {
						jsonObj = new JSONObject(json);
						// Only status "0" counts as success, and the success message carries just
						// the first id; a reply without status, or one that fails to parse, sends
						// no message.
						if (jsonObj.has("status")) {
							if (jsonObj.getString("status").equals("0")) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("folderId", folderList.get(0));
								msg.setData(bundle);
								msg.what = 0;
								Folderhandler.sendMessage(msg);
							} else {
								Folderhandler.sendEmptyMessage(1);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}.start();
	}

	/********************************************************
	 * DeleteConfirmation before delete The required folder
	 * 
	 * @param folderId
	 * 
	 *            *****************************************
	 *            ***********
	 */

	protected void showDeleteAlertDialog(final String folderId) {
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
		deleteBuilder.setTitle("Delete Folder");
		// The confirmation text is fetched from T2Utils by key.
		deleteBuilder.setMessage(T2Utils.getMessage("A220"));
		deleteBuilder.setPositiveButton(R.string.yes_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {

						// Deletion needs network access; nothing is removed locally until the
						// server confirms.
						if (T2Utils.isNetworkAvailable(ViewFoldersActivity.this)) {
							ArrayList<String> list = new ArrayList<String>();
							list.add(folderId);
							deleteFolderFromServer(list);
						} else {
							Toast.makeText(
									ViewFoldersActivity.this,
									"No internet access found.JalreLor application currently supports read-only in offline mode.",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		deleteBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = deleteBuilder.create();
		dialog.show();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// return the picked folder, or edit it when only displaying

			if (!isDisplay) {

				// Pick mode returns the name and id (null for built-in entries) with RESULT_OK and
				// closes the screen.
				Intent intent = new Intent();
				intent.putExtra("folder_name", mFolders.get(position).getmFolderName());
				intent.putExtra("folder_id", mFolders.get(position).getmFolderId());

				setResult(RESULT_OK, intent);
				finish();

			} else if (isDisplay && mFolders.get(position).getmFolderId() != null) {
				showDialog(true, mFolders.get(position).getmFolderName(),
						mFolders.get(position).getmFolderId());
			}

		}
	};

	/**
	 * Created while the activity is being built on the UI thread, so the message handling below
	 * runs there.
	 */
	Handler Folderhandler = new Handler() {

		@Override
		public void handleMessage(Message msgs) {
			// Only message 0 (success) is acted on; message 1 has no branch here.
			if (msgs.what == 0) {

				// on success;
				String folderId = msgs.getData().getString("folderId");
				// The folder is deleted locally and removed from the list, the list is refreshed,
				// each item holder's Modify method is called with the folder id, and then a sync
				// is started.
				T2FolderHolder.deleteFolders(folderId, true);
				removeFolder(folderId);
				mFolderAdapter.notifyDataSetChanged();
				T2TaskHolder.ModifyTasks(folderId, true);
				T2VaultHolder.ModifyVault(folderId, true);
				T2ListHolder.ModifyList(folderId, true);
				T2FileHolder.ModifyFile(folderId, true);
				T2MoneyHolder.ModifyMoney(folderId, true);
				T2DiaryHolder.ModifyDiary(folderId, true);
				SyncManager.getInstance(ViewFoldersActivity.this).startInitialSync(
						ViewFoldersActivity.this);
			}

		}

	};

	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (mFolders.get(position).getmFolderId() != null) {
				showDeleteAlertDialog(mFolders.get(position).getmFolderId());
			}
			// Returning true consumes the long press, so the item click does not fire as well.
			return true;
		}
	};

	/********************************************************
	 * Remove Selected Folder From Folder List On callBack Successfully Delete
	 * folder from server
	 * 
	 * @param folderId
	 * 
	 *            *****************************************
	 *            ***********
	 */
	void removeFolder(String folderId) {

		Iterator<T2FolderHolder> folIterator = mFolders.iterator();
		while (folIterator.hasNext()) {
			T2FolderHolder folder = folIterator.next();
			// Built-in entries with a null id are skipped, and only the first match is removed.
			if (folder.getmFolderId() != null && folder.getmFolderId().equals(folderId)) {
				folIterator.remove();
				break;
			}
		}

	}

	void modifyFolder(String OldFolderName, String newFolderName) {

		Iterator<T2FolderHolder> folIterator = mFolders.iterator();
		while (folIterator.hasNext()) {
			T2FolderHolder folder = folIterator.next();
			// Only the first entry with the old name is renamed.
			if (folder.getmFolderName() != null && folder.getmFolderName().equals(OldFolderName)) {
				folder.setmFolderName(newFolderName);
				break;
			}
		}

	}

	boolean isNameAlreadyExist(String folderName) {
		boolean isExist = false;

		for (T2FolderHolder holder : mFolders) {
			// Expects every entry to have a non-null name; the comparison ignores case.
			if (holder.getmFolderName().equalsIgnoreCase(folderName)) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}

	class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int pos) {
			// The position itself serves as both the item and its id.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(ViewFoldersActivity.this)
						.inflate(R.layout.folder_list_row, null);
			}

			TextView folderName = (TextView) view.findViewById(R.id.folder_name);
			folderName.setText(mFolders.get(pos).getmFolderName());

			// The checkmark is set on every bind so recycled rows do not keep an old state.
			if (mFolders.get(pos).getmFolderName().equals(mFolderName)) {
				view.findViewById(R.id.nav_accept).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			}

			// Display mode hides the checkmark no matter which folder is selected.
			if (isDisplay) {
				view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}

	/**
	 * Both sync callbacks have empty bodies, so sync results do not change this screen.
	 */
	@Override
	public void syncCallBack(boolean isSuccess) {

	}

	@Override
	public void syncMsgUpdate(String message) {

	}

}
