/*
 * Binds a list of checklist holders to rows of the task_item layout, showing each one's title,
 * formatted date and creator picture, and keeps a multi-selection while mIsEditing is true.
 * setChecklists must be called before the list view asks for rows, since mChecklists starts as
 * null. In edit mode each row's checkbox carries its holder as its tag. onClick adds or removes
 * that holder in mSelectedChecklists and reports the new count to the host screen, which it finds
 * by the context's class name. Callers read the selection through getChekedIdList or selectedCount
 * and reset it with clearList.
 */
package com.jalrelor.listadapter;

import DataHolder.T2ListHolder;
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

import com.ralrilio.jalrelor.ChecklistFragment;
import com.ralrilio.jalrelor.ChecklistMoveActivity;
import com.ralrilio.jalrelor.HomeActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class ChecklistAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Held by reference as passed to setChecklists, and null until then.
	 */
	ArrayList<T2ListHolder>mChecklists=null;
	public boolean mIsEditing = false;
	/**
	 * Selected holders, kept to one entry each by onClick; the selection is kept when edit mode is
	 * toggled and is emptied only by clearList.
	 */
	public ArrayList<T2ListHolder> mSelectedChecklists = new ArrayList<T2ListHolder>();
	Context mContext = null;
	LayoutInflater mInflater;
	ImageLoader	mImageLoader=null;
	
	public ChecklistAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
	}
	public void setChecklists(ArrayList<T2ListHolder> checklists) {
		mChecklists = checklists;
	}
	
	@Override
	public int getCount() {
		// Throws if setChecklists has not been called yet.
		return mChecklists.size();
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
		// Recycled rows are reused and only new ones are inflated, so every field below is reset
		// for each position.
		if(cell == null){
			cell = mInflater.inflate(R.layout.task_item, null);
		}
		cell.invalidate();
		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField  = (TextView) cell.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);
		
		T2ListHolder listItem = mChecklists.get(position);
		String  secondsString = listItem.getListDate();
		String  dateString="";
		// An empty date string leaves the date field blank instead of being formatted.
		if(secondsString.length() > 0){
			dateString = DateHelper.getDateStringForCategoryItems(listItem.getListDate());
		}
		
		titleField.setText(listItem.getListTitle());
		dateField.setText(dateString);
		
		String picName ="";
		String creatorId = listItem.getListCreatorId();
		// The signed-in user's picture name comes from UserData; other creators' picture names are
		// looked up in the local database by creator id.
		if(creatorId.equals(UserData.userid)){
			picName  = UserData.userpic;
		}else{
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}
		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);
		
		ImageView navigatorImage = (ImageView)cell.findViewById(R.id.navigatorImage);
		// Edit mode swaps the navigator arrow for the selection checkbox.
		navigatorImage.setVisibility((mIsEditing ? View.GONE : View.VISIBLE));
		CheckBox selectionBox = (CheckBox)cell.findViewById(R.id.task_selection_box);
		selectionBox.setVisibility((mIsEditing ? View.VISIBLE : View.GONE));
		selectionBox.setOnClickListener(this);
		// The tag and checked state are refreshed only in edit mode; outside it the box is hidden.
		if(mIsEditing) {
			selectionBox.setTag(listItem);
			selectionBox.setChecked(mSelectedChecklists.contains(listItem));
		}
		return cell;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()){
		case R.id.task_selection_box:
			T2ListHolder obj = null;
			// The box's checked state after the click decides between add and remove; the contains
			// check keeps one entry per holder.
			if(((CheckBox)arg0).isChecked()){
				obj = (T2ListHolder)((CheckBox)arg0).getTag();
				if(!mSelectedChecklists.contains(obj))
					mSelectedChecklists.add(obj);
			} else {
				obj = (T2ListHolder)((CheckBox)arg0).getTag();
				mSelectedChecklists.remove(obj);
			}
			
			// The adapter is hosted either by the home screen fragment or by the move screen
			Class claz = mContext.getClass();
			
			// On the home screen the count goes to the fragment tagged "ChecklistFragment", and on
			// the move screen straight to the activity; any other host gets no report.
			if(claz.getSimpleName().equals("HomeActivity")){
				HomeActivity activity = (HomeActivity)mContext;
				ChecklistFragment listFragment =(ChecklistFragment) activity.getFragmentManager().findFragmentByTag("ChecklistFragment");
				listFragment.didSelectListsFromAdapter(mSelectedChecklists.size());
			}
			else if(claz.getSimpleName().equals("ChecklistMoveActivity"))
			{
				ChecklistMoveActivity activity =(ChecklistMoveActivity)mContext;
				activity.didSelectListsFromAdapter(mSelectedChecklists.size());
			}
			
			break;
		}
		
	}
	public void clearList() {
		mSelectedChecklists.clear();
	}
	
	
public ArrayList<T2ListHolder> getChekedIdList() {
	// Returns the live list, so later clicks and clearList change what the caller holds.
	return mSelectedChecklists;
}

public int selectedCount(){
	return mSelectedChecklists.size();
}
}
