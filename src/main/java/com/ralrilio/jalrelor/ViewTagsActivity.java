/*
 * Android screen that lists the user's tags in one of two modes chosen by intent extras. In picker
 * mode, taps toggle tags into a selection that Done returns to the caller. In display mode, a tap
 * opens a rename dialog and a long press offers deletion. New and renamed tags are written locally
 * first and then pushed to the server on a background thread. Deletion goes the other way: the
 * server is asked first, and only a confirmed reply, posted back through Taghandler, removes the
 * tag locally and starts a sync. The listeners, the adapter and the dialogs share mTags,
 * mSelectedTags and mTagList.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TagHolder;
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
import android.widget.ImageView;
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

public class ViewTagsActivity extends Activity implements SyncInterface{

	/**
	 * Rows shown by the adapter, indexed by list position; when is_filter is set, position 0 is a
	 * synthetic "All Tags" entry with a null id.
	 */
	ArrayList<T2TagHolder> mTags = null; // List for display all tags
	ListView mListView = null;
	TagAdapter mTagAdapter = null;
	/**
	 * Holds the tag objects picked so far and is kept in step with mSelectedTags.
	 */
	ArrayList<T2TagHolder> mTagList = null;//list send by previous activity and for returing list
	boolean isDisplay = false;
	/**
	 * Selection is tracked by tag name, not id, so the adapter can show a checkmark with a plain
	 * contains() check.
	 */
	ArrayList<String> mSelectedTags = new ArrayList<String>(); //temporary list for selected task tags.
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// In picker mode a tap toggles the tag. Removal matches by name in both lists, while
			// adding appends the holder itself to mTagList.
			if(!isDisplay) {
				
				if(mSelectedTags.contains(mTags.get(arg2).getmTagName())) {
					mSelectedTags.remove(mTags.get(arg2).getmTagName());
					removeTagItem(mTags.get(arg2).getmTagName());
				} else {
					
					mSelectedTags.add(mTags.get(arg2).getmTagName());
					mTagList.add(mTags.get(arg2));
				}
				
				mTagAdapter.notifyDataSetChanged();
			} else if(isDisplay && mTags.get(arg2).getmTagId() != null) {
				showDialog(true, mTags.get(arg2).getmTagName(), mTags.get(arg2).getmTagId());
			}
		}
	};
	
	/**
	 * Created while the activity is constructed, so messages sent from the delete worker thread
	 * are handled on the UI thread. Only what == 0 does anything here.
	 */
	Handler Taghandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The server has confirmed the delete, so the tag is dropped locally, then its id is
			// passed to each content holder's Modify method, and a sync is started.
			if(msg.what == 0) {
				
				String tagId = msg.getData().getString("tagId");
				T2TagHolder.deleteTag(tagId, true);
				// Once onDestroy has nulled mTags, a late reply skips the list update but still
				// updates storage.
				if(mTags != null) {
					removeTag(tagId);
					mTagAdapter.notifyDataSetChanged();
				}
				T2TaskHolder.ModifyTasks(tagId, true);
				T2VaultHolder.ModifyVault(tagId, true);
				T2ListHolder.ModifyList(tagId, true);
				T2FileHolder.ModifyFile(tagId, true);
				T2MoneyHolder.ModifyMoney(tagId, true);
				T2DiaryHolder.ModifyDiary(tagId, true);
			SyncManager.getInstance(ViewTagsActivity.this).startInitialSync(ViewTagsActivity.this);
			}
		};
	};
	
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			showDeleteAlertDialog(mTags.get(arg2).getmTagId());
			return true;
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_folders);

		mTags = new ArrayList<T2TagHolder>();
		// With is_filter, the "All Tags" row is added before the stored tags so that it appears
		// first.
		if(getIntent() != null && getIntent().getBooleanExtra("is_filter", false)) {
			
			T2TagHolder h = new T2TagHolder();
			h.setmTagId(null);
			h.setmTagName("All Tags");
			mTags.add(h);
		}
		isDisplay = getIntent() != null && getIntent().getBooleanExtra("is_display", false) ? true : false;
		mTags.addAll(T2TagHolder.getTagList());
		mListView = (ListView)findViewById(R.id.folder_list);
		
		// A caller-supplied list preselects tags: each name is copied into mSelectedTags so those
		// rows show as checked.
		if(getIntent() != null && getIntent().getSerializableExtra("tag_list") != null) {
			mTagList = (ArrayList<T2TagHolder>) getIntent().getSerializableExtra("tag_list");
			
			for(int i=0; i<mTagList.size();i++) {
				mSelectedTags.add(mTagList.get(i).getmTagName());
			}
			
		} else {
			mTagList = new ArrayList<T2TagHolder>();
		}
		
		mTagAdapter = new TagAdapter();
		mListView.setAdapter(mTagAdapter);
		mListView.setOnItemClickListener(itemClickListener);
		// Display mode is for managing tags, so long-press delete is enabled and the Cancel/Done
		// buttons are hidden.
		if(isDisplay) {
			mListView.setOnItemLongClickListener(longClickListener);
			//For Cancel and Done
			findViewById(R.id.tag_cancel).setVisibility(View.GONE);
			findViewById(R.id.tag_done).setVisibility(View.GONE);
		}
		findViewById(R.id.tag_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		findViewById(R.id.tag_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The selection goes back to the caller as the same extra key it was received
				// under. Cancel finishes without setting a result.
				intent.putExtra("tag_list",mTagList);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.view_tag_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
		
	/**
	 * Removes only the first holder whose name matches. Using the iterator's own remove avoids a
	 * ConcurrentModificationException.
	 */
	void removeTagItem(String tagName) {
		
		Iterator<T2TagHolder> iterator=mTagList.iterator();
		while(iterator.hasNext()) {
			
			T2TagHolder holder=iterator.next();
			if(holder.getmTagName().equals(tagName)) {
				iterator.remove();
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		
		case R.id.menu_addtag:
			
			createNewTag();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	void createNewTag() {
		
		// Creating a tag needs the server, so offline users get a toast instead of the dialog.
		if(T2Utils.isNetworkAvailable(this)) {
			showDialog(false, null, null);
		} else {
			Toast.makeText(this, "No internet access found.JalreLor application currently supports read-only in offline mode.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Serves both create and rename. For a rename, tagName is the current name and folderId is the
	 * tag id.
	 */
	void showDialog(final boolean isEdit, String tagName, final String folderId) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		String title = isEdit ? "Edit Tag" : "New Tag";
		String s = isEdit ? "EDIT" : "ADD";
		
		alert.setTitle(title);
		alert.setCancelable(false);
		
		final EditText input = new EditText(this);
		if(isEdit) {
			input.setText(tagName);
		}
		
		alert.setView(input);
		alert.setPositiveButton(s, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
					if(!isEdit) {
						final String tagName = input.getText().toString();
						// The duplicate check ignores case and also covers the "All Tags" row. For
						// example, "work" is rejected if "Work" exists, and so is renaming "Work"
						// to "work".
						if(!isNameAlreadyExist(tagName)) {
	
							// Ids are built as the user id, an underscore, then a random UUID.
							String tagId = UserData.userid+"_"+UUID.randomUUID();                                    //generate tagId
							T2TagHolder tagHolder = new T2TagHolder();
	
							tagHolder.setmTagId(tagId);
							tagHolder.setmTagName(tagName);
							ArrayList<T2TagHolder> tagList = new ArrayList<T2TagHolder>();
							tagList.add(tagHolder);
							long result = T2TagHolder.insertTags(tagList, false);
	
							// A -1 result means the local insert failed, so neither the list nor
							// the server is touched.
							if(result != -1) {
	
								mTags.add(tagHolder);
								mTagAdapter.notifyDataSetChanged();
								//Sync with server
								syncTagWithServer(tagList);
							}
	
						} else {
	
							Toast.makeText(ViewTagsActivity.this, "Tag with Same Name Already Exists", Toast.LENGTH_SHORT).show();
						}
					} else {
						final String NewFolderName = input.getText().toString();
						if(!isNameAlreadyExist(NewFolderName)) {

							T2TagHolder tagHolder = new T2TagHolder();

							tagHolder.setmTagId(folderId);
							tagHolder.setmTagName(NewFolderName);
							ArrayList<T2TagHolder> tagList = new ArrayList<T2TagHolder>();
							tagList.add(tagHolder);
							// The local rename is keyed by the old and new names. The holder built
							// above, carrying the id, is used only for the server payload.
							long result = T2TagHolder.ModifyTags(tagName, NewFolderName, true);

							if(result != -1) {

								modifyFolder(tagName, NewFolderName);
								mTagAdapter.notifyDataSetChanged();
								//Sync with server
								syncTagWithServer(tagList);
							}

						} else {

							Toast.makeText(ViewTagsActivity.this, "Tag with Same Name Already Exists", Toast.LENGTH_SHORT).show();
						}
					}
			}
			});
			alert.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			alert.show();
	}

	/**
	 * Runs in the background and ignores the server's reply, so a failed upload is not reported or
	 * retried here.
	 */
	void syncTagWithServer(final ArrayList<T2TagHolder> tagList) {

		Thread mThread = new Thread() {
			public void run() {

				String url = WebAPIs.getModifyTagURL();
				JSONArray tagData = WebAPIs.getTagData(tagList);
				T2Utils.getJSONResponse(url, tagData);

			}
		};
		mThread.start();
	}

	/**
	 * Posts the ids as a JSON array. A reply with status "0" sends what = 0, while a null reply or
	 * any other status sends what = 1. A reply without a status key, or one that fails to parse,
	 * sends nothing.
	 */
	void deleteTagFromServer(final ArrayList<String> tagList) {

		Thread mThread = new Thread() {
			public void run() {

				String url = WebAPIs.getDeleteTagURL();

				JSONArray jArray = new JSONArray(); 

				for (int i = 0; i < tagList.size(); i++) {

					jArray.put(tagList.get(i)); 

				}
				String json = T2Utils.getJSONResponse(url, jArray); 
				Log.d("LOGIC TEST ONE", "JSON RETURNED " + json);

				if (json == null) {
					Taghandler.sendEmptyMessage(1);
				} else {

					try {
						JSONObject jsonObj = new JSONObject(json);
						if (jsonObj.has("status")) {

							if (jsonObj.getString("status").equals("0")) {

								Message msg = new Message();
								Bundle bundle = new Bundle();
								// Only the first id is forwarded; the delete dialog always passes
								// a single-element list.
								bundle.putString("tagId", tagList.get(0));
								msg.setData(bundle);
								msg.what = 0;
								Taghandler.sendMessage(msg);
							} else {
								Taghandler.sendEmptyMessage(1);
							}

						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			}
		};
		mThread.start();
	}
	/**
	 * Network availability is checked when Yes is pressed, not when the dialog opens.
	 */
	protected void showDeleteAlertDialog(final String tagId) {

		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);

		deleteBuilder.setTitle("Delete Tag");

		deleteBuilder.setMessage(T2Utils.getMessage("A220"));

		deleteBuilder.setPositiveButton(R.string.yes_delete,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(T2Utils.isNetworkAvailable(ViewTagsActivity.this)) {

					ArrayList<String> list = new ArrayList<String>();
					list.add(tagId);
					deleteTagFromServer(list);
				} else {

					Toast.makeText(ViewTagsActivity.this, "No internet access found.JalreLor application currently supports read-only in offline mode.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		deleteBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog dialog = deleteBuilder.create();
		dialog.show();
	}


	/**
	 * Entries with a null id, such as "All Tags", are skipped so the equals call is never made on
	 * null.
	 */
	void removeTag(String tagId) {

		Iterator<T2TagHolder> folIterator = mTags.iterator();

		while(folIterator.hasNext()) {

			T2TagHolder folder = folIterator.next();
			if(folder.getmTagId() != null && folder.getmTagId().equals(tagId)) {

				folIterator.remove();
				break;
			}
		}
	}

	/**
	 * Renames only the first row whose name matches, in place, so the adapter's list keeps its
	 * positions.
	 */
	void modifyFolder(String OldTagName, String newTagName) {

		Iterator<T2TagHolder> folIterator = mTags.iterator();

		while(folIterator.hasNext()) {

			T2TagHolder folder = folIterator.next();
			if(folder.getmTagName() != null && folder.getmTagName().equals(OldTagName)) {

				folder.setmTagName(newTagName);
				break;
			}
		}

	}

	// THis returns true if a tag with this name exists else return false
	boolean isNameAlreadyExist(String tagName) {

		for(T2TagHolder folder : mTags) {

			if(folder.getmTagName().equalsIgnoreCase(tagName)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Builds each row from mTags by position. getItem returns the position, not the holder.
	 */
	class TagAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			return mTags.size();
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
			// Recycled rows are reused, so the checkmark visibility below is set on every path to
			// avoid showing a stale state.
			if(view == null){

				view = LayoutInflater.from(ViewTagsActivity.this).inflate(R.layout.folder_list_row, null);
			}

			TextView folderName = (TextView)view.findViewById(R.id.folder_name);
			folderName.setText(mTags.get(position).getmTagName());
			ImageView arrow_image= (ImageView)view.findViewById(R.id.folder_listrow_image);
			arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.common_filter_button));
			if(mSelectedTags.contains(mTags.get(position).getmTagName())) {
				view.findViewById(R.id.nav_accept).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			}
			// Display mode never shows checkmarks, even for tags preselected by the caller.
			if(isDisplay) {
				view.findViewById(R.id.nav_accept).setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	/**
	 * Sync results and progress messages are not acted on by this screen.
	 */
	@Override
	public void syncCallBack(boolean isSuccess) {


	}

	@Override
	public void syncMsgUpdate(String message) {


	}

	/**
	 * Lists are cleared and nulled, which is why the handler checks mTags for null before updating
	 * the list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTags != null)
		{
			mTags.clear();
			mTags = null;
		}
		if(mTagList !=null)
		{
			mTagList.clear();
			mTagList=null;
		}
		if(mSelectedTags !=null)
		{
		 mSelectedTags.clear();
		 mSelectedTags=null;
		}
		
	}
	
}
