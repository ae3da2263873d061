/*
 * Feeds a list of T2MoneyHolder expense entries into a ListView. Each row is built from the
 * task_item layout with a title, a formatted date and the creator's profile picture. setExpense
 * must be called before the list asks for rows, because getCount and getView read that list
 * directly. While mIsEditing is true, each row shows a checkbox. A click on it adds or removes
 * that row's entry in mSelectedTasks, then reports the new count to the fragment tagged
 * "ExpensesListFragment" in the hosting HomeActivity, which can read or reset the selection
 * through the public helpers.
 */
package com.jalrelor.listadapter;

import DataHolder.T2MoneyHolder;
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

import com.ralrilio.jalrelor.ExpensesListFragment;
import com.ralrilio.jalrelor.HomeActivity;
import com.ralrilio.jalrelor.R;

import java.util.ArrayList;

public class ExpensesAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Assigned by reference in setExpense, so later changes the caller makes to this list appear
	 * on the next redraw.
	 */
	ArrayList<T2MoneyHolder> mExpenses = null;
	/**
	 * Read in getView, so a change only affects rows drawn after it.
	 */
	public boolean mIsEditing = false;
	Context mContext = null;
	LayoutInflater mInflater = null;
	private ImageLoader mImageLoader = null;

	/**
	 * Entries are matched with equals in contains and remove, so the selection follows the entry
	 * rather than its position and survives scrolling and row recycling.
	 */
	public ArrayList<T2MoneyHolder> mSelectedTasks = new ArrayList<T2MoneyHolder>();

	public ExpensesAdapter(Context inContext) {
		mContext = inContext;
		mInflater = LayoutInflater.from(inContext);
		mImageLoader = new ImageLoader(mContext);
	}

	public void setExpense(ArrayList<T2MoneyHolder> expense) {
		mExpenses = expense;
	}

	@Override
	public int getCount() {
		// setExpense must run first, since mExpenses starts as null.
		return mExpenses.size();
	}

	@Override
	public T2MoneyHolder getItem(int pos) {
		return mExpenses.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row may still show another entry, which is why every field below is set again
		// on each call.
		View cell = convertView;
		if (cell == null) {
			cell = mInflater.inflate(R.layout.task_item, null);
		}

		cell.invalidate();
		TextView titleField = (TextView) cell.findViewById(R.id.title_field);
		TextView date = (TextView) cell.findViewById(R.id.description_field);
		ImageView pic = (ImageView) cell.findViewById(R.id.profileImageView);

		T2MoneyHolder money = getItem(position);

		
		String item_header;
		// The amount is appended only when non-empty: title "Rent" with "500" gives "Rent : $500",
		// while an empty amount gives just "Rent".
		if(money.getMoneyCurrency().length()>0){
			item_header = money.getMoneyTitle() + " : $" + money.getMoneyCurrency();
		}
		else{
			item_header = money.getMoneyTitle();
		}

		titleField.setText(item_header);

		String dateString = "";
		String secondsString = money.getMoneyDate();
		// An empty date skips DateHelper, but the blank text is still set so a recycled row loses
		// its old date.
		if (secondsString.length() > 0) {
			dateString = DateHelper
					.getDateStringForCategoryItems(money.getMoneyDate());
		}
		date.setText(dateString);
		
		// show pic stuff
		String picName = null;
		String creatorId = money.getMoneyCreatorId();
		
		// The signed-in user's picture comes from UserData, and anyone else's picture name is
		// looked up in the local database by creator id.
		if (creatorId.equals(UserData.userid)) {
			picName = UserData.userpic;
		} else {
			picName = T2DBAdapter.getInstance().getPicName(creatorId);
		}

		String url = WebAPIs.getProfilePictureURL(picName);
		mImageLoader.DisplayImage(url, pic, false);

		CheckBox selectionBox = (CheckBox) cell
				.findViewById(R.id.task_selection_box);

		// Visibility and listener are set on every row, editing or not, so recycled rows match the
		// current mode.
		selectionBox.setVisibility(mIsEditing ? View.VISIBLE : View.GONE);
		selectionBox.setOnClickListener(this);

		// onClick reads the tag to find the entry, and the checked state is restored from
		// mSelectedTasks because the box may come from another row.
		if (mIsEditing) {
			selectionBox.setTag(money);
			selectionBox.setChecked(mSelectedTasks.contains(money) ? true
					: false);
		}

		return cell;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_selection_box:

			// The box has already toggled when onClick runs, so isChecked is the new state, and
			// the contains check keeps duplicates out.
			if (((CheckBox) v).isChecked()) {

				T2MoneyHolder obj = (T2MoneyHolder) ((CheckBox) v).getTag();
				if (!mSelectedTasks.contains(obj)) {
					mSelectedTasks.add(obj);
				}
			} else {
				T2MoneyHolder obj = (T2MoneyHolder) ((CheckBox) v).getTag();
				mSelectedTasks.remove(obj);
			}

			// notify containing fragment
			Activity activity = (HomeActivity) mContext;
			// The context must be the HomeActivity hosting a fragment with this tag; only the
			// selection count is passed on.
			ExpensesListFragment listFragment = (ExpensesListFragment) activity
					.getFragmentManager().findFragmentByTag(
							"ExpensesListFragment");
			listFragment.didSelectExpensesFromAdapter(mSelectedTasks.size());

			break;
		default:
			break;
		}
	}

	/**
	 * Only empties the selection; no rows are redrawn here.
	 */
	public void clearList() {
		mSelectedTasks.clear();
	}

	/**
	 * Returns the live list rather than a copy, so the caller's changes alter the adapter's
	 * selection.
	 */
	public ArrayList<T2MoneyHolder> getChekedIdList() {
		return mSelectedTasks;
	}

	public int selectedCount() {
		return mSelectedTasks.size();
	}
}
