/*
 * Feeds a list of tasks to a list view, showing each row's title, formatted due date and the
 * creator's profile picture. In edit mode each row shows a checkbox; clicks add or remove the
 * row's task in mSelectedTasks, and outside TaskActivity the new selection count is pushed to the
 * TaskListFragment of HomeActivity. Callers read the selection through getChekedIdList or
 * selectedCount and empty it with clearList.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2TaskHolder;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.WebAPIs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	ArrayList<T2TaskHolder> mTasks = null;

	/**
	 * When true, getView shows each row's checkbox and checks it if the task is in mSelectedTasks.
	 */
	public boolean mIsEditing = false;

	/**
	 * Selected tasks in click order; public and returned directly by getChekedIdList, so every
	 * caller shares this same list.
	 */
	public ArrayList<T2TaskHolder> mSelectedTasks = new ArrayList<T2TaskHolder>();

	Context mContext = null;

	LayoutInflater mInflater;

	ImageLoader mImageLoader = null;

	TaskAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);

	}

	/**
	 * Must be called before the list asks for getCount, since mTasks starts null; the list is kept
	 * by reference.
	 */
	public void setTasks(ArrayList<T2TaskHolder> tasks) {

		Log.d("LOGIC TEST TWO", "TASK IS SET"+tasks.size()+":"+(mTasks==null?0:mTasks.size()));
		mTasks = tasks;
	}

	@Override
	public int getCount() {
		Log.d("LOGIC TEST TWO", "SIZE OF TASK COUNT IS "+mTasks.size());
		return mTasks.size();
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
		// Reuses a recycled row when given one, so only new rows are inflated.
		if (cell == null) {
			cell = mInflater.inflate(R.layout.task_item, null);
		}
		cell.invalidate();
		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField = (TextView) cell
				.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);

		T2TaskHolder task = mTasks.get(position);
		String dateString;
		// An empty due string shows "No due date"; otherwise DateHelper formats it.
		if (task.getTaskWhen().length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(
					task.getTaskWhen());
		} else
			dateString = "No due date";

		titleField.setText(task.getTaskTitle());
		dateField.setText(dateString);

		String creatorId = task.getTaskCreator_id();
		String picName;

		// The current user's picture comes from UserData; other creators' picture names are looked
		// up in the local database.
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}
		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic,false);

		CheckBox selectionBox = (CheckBox) cell.findViewById(R.id.task_selection_box);
		selectionBox.setVisibility(mIsEditing ? View.VISIBLE : View.GONE);

		selectionBox.setOnClickListener(this);
		
		// The tag is set only in edit mode, the only time the box is visible and can be clicked.
		if (mIsEditing) {
			selectionBox.setTag(task);
			selectionBox.setChecked(mSelectedTasks.contains(task));
		}
		
		return cell;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_selection_box:
			T2TaskHolder obj = (T2TaskHolder) ((CheckBox) v).getTag();
			if (((CheckBox) v).isChecked()) {
				// The contains check keeps a task from being added twice; matching follows
				// T2TaskHolder's equals.
				if (!mSelectedTasks.contains(obj)) {
					mSelectedTasks.add(obj);
				}
			} else {
				mSelectedTasks.remove(obj);
			}

			// Outside TaskActivity the context is taken to be HomeActivity, whose TaskListFragment
			// is told the new selection count.
			if (!mContext.getClass().getSimpleName().equals("TaskActivity")) {
				HomeActivity home = (HomeActivity) mContext;
				TaskListFragment t = (TaskListFragment)home.getFragmentManager().findFragmentByTag("TaskListFragment");
				t.didSelectTasksFromAdapter(mSelectedTasks.size());
				
			}

			break;
		default:
			break;
		}
	}

	public void clearList() {
		mSelectedTasks.clear();

	}

	public ArrayList<T2TaskHolder> getChekedIdList() {
		return mSelectedTasks;
	}

	public int selectedCount() {
		return mSelectedTasks.size();
	}
}
