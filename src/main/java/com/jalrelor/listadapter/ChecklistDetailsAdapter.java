/*
 * Shows one checklist's items, split into a remaining list and a completed list with one of them
 * visible at a time according to isActiveMode, or a title-prefix filtered view in search mode.
 * Tapping a row's right checkbox queues the item and posts ActionListener to the Handler, which
 * moves queued items between the two lists one by one with a short pause, then shows a message and
 * asks ChecklistDetailsActivity to sync. In edit mode the left checkbox builds a selection that is
 * reported to the same activity and used by deleteSelectedItems. setSearchMode copies the visible
 * list into originalItems, which TitleFilter searches, and its results replace filteredItems. The
 * search lists and move queues are static, so every instance shares them.
 */
package com.jalrelor.listadapter;

import DataHolder.T2ListItem;
import DataHolder.UserData;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
import IxveDor.ImageLoader;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilio.jalrelor.ChecklistDetailsActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class ChecklistDetailsAdapter extends BaseAdapter implements
		View.OnClickListener, Filterable {

	/**
	 * Static: the copy of the visible list taken by setSearchMode, which the filter searches.
	 */
	private static ArrayList<T2ListItem> originalItems = new ArrayList<T2ListItem>();
	/**
	 * Static: the rows shown in search mode, rewritten by publishResults.
	 */
	private static ArrayList<T2ListItem> filteredItems = new ArrayList<T2ListItem>();
	/**
	 * Guards the read of originalItems in performFiltering and the rewrite of filteredItems in
	 * publishResults.
	 */
	Object adressLock = new Object();

	private ActionListener mActionListener = null;
	private static TitleFilter mTitleFilter = null;
	public boolean mIsEditing = false;
	public ArrayList<T2ListItem> mSelectedlistitems = new ArrayList<T2ListItem>();
	Context mContext = null;
	LayoutInflater mInflater;
	ArrayList<T2ListItem> mRemaining = null;
	ArrayList<T2ListItem> mCompleted = null;
	public boolean isActiveMode = true;
	/**
	 * Static queues of items waiting to be completed or returned to the remaining list.
	 */
	private static LinkedList<T2ListItem> markItemCompList = new LinkedList<T2ListItem>();
	private static LinkedList<T2ListItem> markItemUnCompList = new LinkedList<T2ListItem>();
	private boolean isSearchMode = false;
	private ImageLoader mImageLoader = null;
	View checkView = null;
	Handler mHandler = null;

	/**
	 * True only when both queues are empty, that is, when no move is pending.
	 */
	public boolean canSwipe() {
		if (markItemCompList.isEmpty() && markItemUnCompList.isEmpty())
			return true;
		else
			return false;
	}

	public void setActiveMode(boolean isActive) {
		isActiveMode = isActive;
		// Makes the list reload its rows from the other list.
		notifyDataSetChanged();
	}

	public boolean getMode() {
		return isActiveMode;
	}

	public ChecklistDetailsAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
		// The Handler is bound to the constructing thread's looper, so ActionListener runs on that
		// thread.
		mHandler = new Handler();
		mActionListener = new ActionListener();
	}

	public void setChecklists(ArrayList<T2ListItem> remaining,
			ArrayList<T2ListItem> completed) {

		mRemaining = remaining;
		mCompleted = completed;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Search mode takes precedence over the remaining/completed choice; both lists must have
		// been set with setChecklists before the first call.
		if (isSearchMode) {
			count = filteredItems.size();
		} else {
			if (isActiveMode) {
				count = mRemaining.size();
			} else {
				count = mCompleted.size();
			}
		}
		return count;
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
		if (cell == null) {
			cell = mInflater.inflate(R.layout.checklist_details_item, null);
		}
		cell.invalidate();

		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView dateField = (TextView) cell
				.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);
		T2ListItem item;
		if (isSearchMode) {
			item = filteredItems.get(position);
		} else {
			if (isActiveMode) {
				item = mRemaining.get(position);
			} else {
				item = mCompleted.get(position);
			}
		}

		String secondsString = item.getDate();
		String dateString = "";

		if (secondsString.length() > 0) {
			dateString = DateHelper.getDateStringForCategoryItems(item.getDate());
		}

		titleField.setText(item.getTitle());
		dateField.setText(dateString);

		CheckBox selectionRightBox = (CheckBox) cell
				.findViewById(R.id.list_selection_right_box);
		CheckBox selectionLeftBox = (CheckBox) cell
				.findViewById(R.id.list_selection_left_box);

		selectionRightBox
				.setVisibility((mIsEditing ? View.GONE : View.VISIBLE));
		selectionLeftBox.setVisibility((mIsEditing ? View.VISIBLE : View.GONE));

		// In edit mode the left box shows the selection; otherwise the right box shows completion,
		// unchecked in the remaining view and checked in the completed view.
		if (mIsEditing) {

			selectionLeftBox.setChecked(mSelectedlistitems.contains(item));
			selectionLeftBox.setTag(item);
			selectionLeftBox.setOnClickListener(this);
		} else {
			if (isActiveMode) {
				selectionRightBox.setChecked(false);
			} else {
				selectionRightBox.setChecked(true);
			}

			selectionRightBox.setTag(item);
			selectionRightBox.setOnClickListener(this);
			selectionRightBox.setEnabled(true);
		}

		String picName = "";
		String creatorId = item.getCreatorID();
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}
		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);
		return cell;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.list_selection_right_box:

			// Queue the item to be moved between the remaining and completed lists
			T2ListItem data = (T2ListItem) arg0.getTag();
			// The queue is chosen by the current view: the remaining view queues the item for
			// completion and the completed view queues it to be returned; repeated taps are
			// ignored.
			if (isActiveMode) {

				if (!markItemCompList.contains(data))
					markItemCompList.add(data);

			} else {

				if (!markItemUnCompList.contains(data))
					markItemUnCompList.add(data);
			}
			if (!mActionListener.isRunning()) {
				mHandler.post(mActionListener);
			}
			break;

		case R.id.list_selection_left_box:
			T2ListItem obj = null;
			if (((CheckBox) arg0).isChecked()) {
				obj = (T2ListItem) ((CheckBox) arg0).getTag();
				if (!mSelectedlistitems.contains(obj))
					mSelectedlistitems.add(obj);
			} else {
				obj = (T2ListItem) ((CheckBox) arg0).getTag();
				mSelectedlistitems.remove(obj);
			}

			// The host must be ChecklistDetailsActivity, or this cast throws.
			ChecklistDetailsActivity activity = (ChecklistDetailsActivity) mContext;
			activity.didSelectListsFromAdapter(mSelectedlistitems.size());
			break;
		}

	}

	public void clearList() {
		mSelectedlistitems.clear();
	}

	public ArrayList<T2ListItem> getChekedIdList() {
		return mSelectedlistitems;
	}

	public int selectedCount() {
		return mSelectedlistitems.size();
	}

	public void addItem(String title) {

		if (title == null || title.length() == 0)
			return;

		T2ListItem item = new T2ListItem();
		item.setTitle(title);
		item.setCreatorID(UserData.userid);
		// The date is stored as whole seconds: milliseconds divided by 1000, so 5,999 ms gives
		// "5".
		item.setDate(String.valueOf(Calendar.getInstance().getTimeInMillis()
				/ (long) 1000));

		// New items go to the end of the remaining list and are not added to either search list.
		mRemaining.add(item);

		notifyDataSetChanged();
	}

	private void completeItem(T2ListItem item) {
		// A completed item goes to the front of the completed list. In search mode it is dropped
		// from the filtered rows because it no longer belongs to the visible list.
		mCompleted.add(0, item);
		mRemaining.remove(item);

		if (isSearchMode) {
			filteredItems.remove(item);
		}
		notifyDataSetChanged();
	}

	private void decompleteItem(T2ListItem item) {
		mRemaining.add(0, item);
		mCompleted.remove(item);

		if (isSearchMode) {
			filteredItems.remove(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the selection from whichever list is visible, and from the filtered rows in search
	 * mode, then empties the selection.
	 */
	public void deleteSelectedItems() {
		if (isActiveMode) {
			for (T2ListItem item : mSelectedlistitems) {
				mRemaining.remove(item);
			}
		} else {
			for (T2ListItem item : mSelectedlistitems) {
				mCompleted.remove(item);
			}
		}

		if (isSearchMode) {
			for (T2ListItem item : mSelectedlistitems) {
				filteredItems.remove(item);
			}
		}

		mSelectedlistitems.clear();

		notifyDataSetChanged();
	}

	public void completeList() {
		// Appends the remaining items to the end of the completed list in their current order,
		// unlike completeItem, which puts each item at the front.
		for (T2ListItem item : mRemaining) {
			mCompleted.add(item);
		}
		mRemaining.clear();

		if (isSearchMode) {

			filteredItems.clear();
		}

		notifyDataSetChanged();
	}

	public ArrayList<T2ListItem> getRemainingItems() {
		return mRemaining;
	}

	public ArrayList<T2ListItem> getCompletedItems() {
		return mCompleted;
	}

	/**
	 * Both search lists are cleared when search mode is entered or left. Entering copies the
	 * visible list into originalItems, so filtering sees that list as it was at that moment.
	 */
	public void setSearchMode(boolean isSearch) {
		filteredItems.clear();
		originalItems.clear();

		isSearchMode = isSearch;

		if (isSearchMode) {
			ArrayList<T2ListItem> items;
			if (isActiveMode) {
				items = mRemaining;
			} else {
				items = mCompleted;
			}
			Iterator<T2ListItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				T2ListItem gi = iterator.next();
				originalItems.add(gi);
			}
		} else {
			originalItems.clear();
		}

		notifyDataSetChanged();
	}

	private void add(T2ListItem data) {
		filteredItems.add(data);
	}

	private void clear() {
		filteredItems.clear();
	}

	@Override
	public Filter getFilter() {
		// Each call creates a new filter and stores it in the static field.
		mTitleFilter = new TitleFilter();
		return mTitleFilter;
	}

	private class TitleFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults filteredResults = new FilterResults();

			// A null or empty prefix gives no matches, so search mode shows an empty list until
			// text is typed.
			if (prefix == null || prefix.length() == 0) {

				synchronized (adressLock) {
					filteredResults.values = new ArrayList<T2ListItem>();
					filteredResults.count = 0;
				}
				return filteredResults;
			} else {
				synchronized (adressLock) {
					// The match ignores case and checks only the start of the title: "mi" matches
					// "Milk" but "ilk" does not.
					String filterStrng = prefix.toString().toLowerCase();

					ArrayList<T2ListItem> filteredItems = new ArrayList<T2ListItem>();

					ArrayList<T2ListItem> localItems = new ArrayList<T2ListItem>();
					// The filter scans a copy of the stored list taken while holding the lock.
					localItems.addAll(originalItems);

					final int count = localItems.size();

					// Keep the items whose title starts with the typed prefix
					for (int i = 0; i < count; i++) {
						final T2ListItem item = localItems.get(i);
						final String itemName = item.getTitle().toString()
								.toLowerCase();
						if (itemName.startsWith(filterStrng)) {
							filteredItems.add(item);
						}
					}

					filteredResults.values = filteredItems;
					filteredResults.count = filteredItems.size();

					return filteredResults;
				}
			}
		}

		@Override
		protected void publishResults(CharSequence prefix,
				FilterResults results) {

			synchronized (adressLock) {

				// Replaces the contents of filteredItems with the results, keeping their order.
				ArrayList<T2ListItem> addFiltered = (ArrayList<T2ListItem>) results.values;

				clear();

				Iterator<T2ListItem> iterator = addFiltered.iterator();
				while (iterator.hasNext()) {
					T2ListItem FilterdResults = iterator.next();
					add(FilterdResults);
				}

				ChecklistDetailsAdapter.this.notifyDataSetChanged();
			}
		}

	}

	private class ActionListener implements Runnable {

		private boolean isRunning = false;

		public boolean isRunning() {
			return isRunning;
		}

		@Override
		public void run() {
			// Move the queued items one at a time, then report and sync
			while ((!markItemCompList.isEmpty())
					|| (!markItemUnCompList.isEmpty())) {
				// Each move waits 100 ms first, blocking the handler's thread during the pause.
				isRunning = true;
				long delayTime = 100;
				try {
					Thread.sleep(delayTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				T2ListItem item;
				// Each pass takes from the queue that matches the view at that moment.
				if (isActiveMode) {
					if ( !markItemCompList.isEmpty()) {
						item = markItemCompList.getFirst();
						completeItem(item);
						// getFirst followed by remove gives first-in, first-out order, so items
						// move in the order they were tapped.
						markItemCompList.remove(item);
					}
				} else {
					if ( !markItemUnCompList.isEmpty()) {
						item = markItemUnCompList.getFirst();
						decompleteItem(item);
						markItemUnCompList.remove(item);
					}
				}
			}
			// Once the queues are empty, a message chosen by the current view is shown and the
			// activity is asked to sync; mContext must be a ChecklistDetailsActivity.
			isRunning = false;

			if (isActiveMode) {
				T2Utils.toast(mContext, T2Utils.getMessage("A707"));
			} else {
				T2Utils.toast(mContext, T2Utils.getMessage("A708"));
			}
			ChecklistDetailsActivity activity = (ChecklistDetailsActivity) mContext;
			activity.sync();
		}
	}
}
