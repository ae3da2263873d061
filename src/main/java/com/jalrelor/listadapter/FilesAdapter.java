/*
 * Drives a ListView of T2FileHolder entries, filling each task_item row with the file name, its
 * modified time and the creator's profile picture. setFiles must be called before the list draws,
 * since getCount and getView read mFiles directly. In editing mode, a click on a row's checkbox
 * adds or removes that file in mSelectedFiles. It then passes the selection size to the fragment
 * tagged "FilesListFragment" in the hosting HomeActivity, which reads or resets the selection
 * through the public helpers.
 */
package com.jalrelor.listadapter;

import DataHolder.T2FileHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.WebAPIs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.jalrelor.FilesListFragment;
import com.ralrilio.jalrelor.HomeActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class FilesAdapter extends BaseAdapter implements View.OnClickListener {

	ArrayList<T2FileHolder> mFiles = null;
	/**
	 * Files are matched with equals in contains and remove, so the selection follows the object
	 * and not the row position.
	 */
	public ArrayList<T2FileHolder> mSelectedFiles = new ArrayList<T2FileHolder>();
	public boolean mIsEditing = false;
	Context mContext = null;
	LayoutInflater mInflater = null;
	ImageLoader mImageLoader = null;

	public FilesAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
	}

	public void setFiles(ArrayList<T2FileHolder> files) {
		mFiles = files;
	}

	@Override
	public int getCount() {
		// mFiles starts as null, so setFiles has to run before the list queries the count.
		return mFiles.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows arrive with another file's text, picture and checkbox state, so each is
		// overwritten below.
		View cell = convertView;
		if (cell == null) {
			cell = mInflater.inflate(R.layout.task_item, null);
		}

		cell.invalidate();
		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField = (TextView) cell
				.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);

		// Rows read mFiles directly instead of going through getItem.
		T2FileHolder file = mFiles.get(position);

		String item_header = file.getFileName();
		titleField.setText(item_header);

		// The date text is set on every call, so a recycled row never keeps the previous file's
		// time.
		String dateString = DateHelper.getDateStringForCategoryItems(file
				.getModifiedTime());
		dateField.setText(dateString);
		
		// show pic stuff
		String picName = null;
		String creatorId = file.getFileCreatorId();
		
		// The signed-in user's own picture name comes from UserData; other creators' picture names
		// come from the local database by id.
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}
		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);
		
		CheckBox selectionBox = (CheckBox) cell
				.findViewById(R.id.task_selection_box);

		// Set for every row so that recycled rows follow the current editing mode.
		selectionBox.setVisibility(mIsEditing ? View.VISIBLE : View.GONE);
		selectionBox.setOnClickListener(this);

		// The tag tells onClick which file the box belongs to, and the checked state is taken from
		// mSelectedFiles because the view may be reused.
		if (mIsEditing) {
			selectionBox.setTag(file);
			selectionBox
					.setChecked(mSelectedFiles.contains(file) ? true : false);
		}

		return cell;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_selection_box:
			// isChecked already holds the toggled state; the contains check stops a file from
			// being added twice.
			if (((CheckBox) v).isChecked()) {
				T2FileHolder obj = (T2FileHolder) ((CheckBox) v).getTag();
				if (!mSelectedFiles.contains(obj)) {
					mSelectedFiles.add(obj);
				}
			} else {
				T2FileHolder obj = (T2FileHolder) ((CheckBox) v).getTag();
				mSelectedFiles.remove(obj);
			}

			// notify containing fragment
			Activity activity = (HomeActivity) mContext;
			// Requires the context to be the HomeActivity holding a fragment with this tag; only
			// the count is reported.
			FilesListFragment listFragment = (FilesListFragment) activity
					.getFragmentManager().findFragmentByTag(
							"FilesListFragment");
			listFragment.didSelectFilesFromAdapter(mSelectedFiles.size());

			break;
		default:
			break;
		}
	}

	public void clearList() {
		mSelectedFiles.clear();
	}

	public ArrayList<T2FileHolder> getChekedIdList() {
		// The live selection list is returned, not a copy.
		return mSelectedFiles;
	}

	public int selectedCount() {
		return mSelectedFiles.size();
	}

}
