/*
 * Binds a list of vault holders to list rows that show the title, the formatted modified time and
 * the creator's profile picture. In editing mode each row also shows a checkbox. Checkbox clicks
 * update mSelectedVaults, which callers share through getChekedIdList, and then report the new
 * count to the fragment tagged "VaultListFragment" in the host activity. setVaults must be called
 * before the list asks for its count, because the backing list starts out null.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.WebAPIs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VaultAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Null until setVaults stores the caller's list reference, so later changes to that list
	 * appear once the list view redraws.
	 */
	ArrayList<T2VaultHolder> mVaults = null;
	LayoutInflater mInflater;
	/**
	 * Read only inside getView, so changing it shows or hides the checkboxes only when rows are
	 * rebound.
	 */
	public boolean mIsEditing = false;
	/**
	 * Membership is tested with contains and remove, so T2VaultHolder equality decides what counts
	 * as a duplicate; this same list object is handed out by getChekedIdList.
	 */
	public ArrayList<T2VaultHolder> mSelectedVaults = new ArrayList<T2VaultHolder>();
	Context mContext = null;
	ImageLoader mImageLoader = null;

	VaultAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(mContext);
	}

	public void setVaults(ArrayList<T2VaultHolder> vaults) {
		this.mVaults = vaults;
	}

	@Override
	public int getCount() {
		// Requires setVaults to have been called first, since mVaults starts as null.
		return mVaults.size();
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

		View cell = convertView;
		// Recycled rows are reused, so every field below is set on each call so that no data from
		// an earlier position remains.
		if (cell == null) {
			cell = mInflater.inflate(R.layout.task_item, null);
		}

		cell.invalidate();
		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField = (TextView) cell
				.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);

		// Set the data associated with the cell and return it
		T2VaultHolder vault = mVaults.get(position);
		String secondsString = vault.getModifiedTime();
		String dateString = "";
		// An empty modified time leaves the date blank instead of passing it to DateHelper.
		if (secondsString.length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(vault
					.getModifiedTime());
		}

		titleField.setText(vault.getVaultTitle());
		dateField.setText(dateString);

		String creatorId = vault.getVaultCreatorId();
		String picName;
		// The signed-in user's picture name comes from UserData; any other creator's picture name
		// is looked up in the local database by creator id.
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}

		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);

		final CheckBox selectionBox = (CheckBox) cell
				.findViewById(R.id.task_selection_box);
		selectionBox.setVisibility(mIsEditing ? View.VISIBLE : View.GONE);
		// The tag and the checked state are refreshed only in editing mode; outside it the box is
		// hidden, so any stale tag on a recycled row is never clicked.
		selectionBox.setOnClickListener(this);
		if (mIsEditing) {
			selectionBox.setTag(vault);
			selectionBox.setChecked(mSelectedVaults.contains(vault));
		}
		return cell;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_selection_box:
			// The box has already toggled when this runs, so isChecked gives the new state.
			if (((CheckBox) v).isChecked()) {
				T2VaultHolder obj = (T2VaultHolder) ((CheckBox) v).getTag();
				// This guard keeps a vault from being added twice if its box is checked again.
				if (!mSelectedVaults.contains(obj))
					mSelectedVaults.add(obj);
			} else {
				T2VaultHolder obj = (T2VaultHolder) ((CheckBox) v).getTag();
				mSelectedVaults.remove(obj);
			}

			// Tell the vault list fragment how many vaults are selected
			HomeActivity activity = (HomeActivity) mContext;
			VaultListFragment vaultFragment = (VaultListFragment) activity
					.getFragmentManager().findFragmentByTag("VaultListFragment");
			vaultFragment.didSelectVaultsFromAdapter(mSelectedVaults.size());
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the selection but does not redraw; visible checkboxes change on the next getView.
	 */
	public void clearList() {
		mSelectedVaults.clear();
	}

	public ArrayList<T2VaultHolder> getChekedIdList() {
		return mSelectedVaults;
	}

	public int selectedCount() {
		return mSelectedVaults.size();
	}

}
