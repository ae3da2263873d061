/*
 * Binds diary holders to task_item rows showing each one's title, formatted "when" date and
 * creator picture, and keeps a multi-selection while mIsEditing is true. setDiary must be called
 * before the list asks for rows. A click on a row's checkbox adds or removes the tagged holder in
 * mSelectedDiary and reports the new count to the fragment tagged "DiaryListFragment" in
 * HomeActivity. Callers read the selection through getCheckedIDList or selectedCount and reset it
 * with clearList.
 */
package com.jalrelor.listadapter;

import DataHolder.T2DiaryHolder;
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

import com.ralrilio.jalrelor.DiaryListFragment;
import com.ralrilio.jalrelor.HomeActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class DiaryAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Held by reference as passed to setDiary, and null until then.
	 */
	ArrayList<T2DiaryHolder> mDiary = null;
	public boolean mIsEditing = false;
	public ArrayList<T2DiaryHolder> mSelectedDiary = new ArrayList<T2DiaryHolder>();
	Context mContext = null;

	LayoutInflater mInflater = null;
	ImageLoader mImageLoader = null;

	public DiaryAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
	}

	public void setDiary(ArrayList<T2DiaryHolder> diary) {
		mDiary = diary;
	}

	@Override
	public int getCount() {
		return mDiary.size();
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
	public View getView(int position, View cell, ViewGroup parent) {
		// Recycled cells are reused, so every field below is reset for each position.
		if (cell == null) {
			cell = mInflater.inflate(R.layout.task_item, null);
		}
		cell.invalidate();

		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField = (TextView) cell
				.findViewById(R.id.description_field);

		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);
		T2DiaryHolder diary = mDiary.get(position);

		String secondsString = diary.getDiaryWhen();
		String dateString = "";
		// An empty "when" string leaves the date field blank.
		if (secondsString.length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(diary.getDiaryWhen());
		}

		titleField.setText(diary.getDiaryTitle());
		dateField.setText(dateString);

		String picName = "";
		String creatorId = diary.getDiaryCreatorId();
		// The signed-in user's picture name comes from UserData; other creators' picture names are
		// looked up in the database by creator id.
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}
		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);

		CheckBox selectionBox = (CheckBox) cell.findViewById(R.id.task_selection_box);
		selectionBox.setVisibility((mIsEditing ? View.VISIBLE : View.GONE));
		// The listener is attached in every mode, but the tag and checked state are set only in
		// edit mode, while the box is visible.
		selectionBox.setOnClickListener(this);

		if (mIsEditing) {
			selectionBox.setTag(diary);
			selectionBox.setChecked(mSelectedDiary.contains(diary));
		}

		return cell;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.task_selection_box:
			T2DiaryHolder obj = null;
			if (((CheckBox) arg0).isChecked()) {
				obj = (T2DiaryHolder) ((CheckBox) arg0).getTag();
				// The contains check keeps one entry per holder.
				if (!mSelectedDiary.contains(obj))
					mSelectedDiary.add(obj);
			} else {
				obj = (T2DiaryHolder) ((CheckBox) arg0).getTag();
				mSelectedDiary.remove(obj);
			}
			// Assumes the host is HomeActivity with a fragment tagged "DiaryListFragment"; the
			// cast throws otherwise.
			HomeActivity activity = (HomeActivity) mContext;
			DiaryListFragment listFragment = (DiaryListFragment) activity.getFragmentManager().findFragmentByTag("DiaryListFragment");
			listFragment.didSelectedDiaryFromAdapter(mSelectedDiary.size());
			break;
		}
	}

	public void clearList() {
		mSelectedDiary.clear();
	}

	public ArrayList<T2DiaryHolder> getCheckedIDList() {
		// Returns the live list, so later clicks and clearList change what the caller holds.
		return mSelectedDiary;
	}

	public int selectedCount() {
		return mSelectedDiary.size();
	}
}
