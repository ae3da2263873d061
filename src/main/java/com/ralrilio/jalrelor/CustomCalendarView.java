package com.ralrilio.jalrelor;

import DataHolder.T2TaskHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Month calendar that marks the days having tasks, the idea NewCalendarView started with its
 * taskAvailable flags. The month grid (layout calendar_view) has one flag per cell; a horizontal
 * fling shows the previous or next month.
 */
public class CustomCalendarView extends LinearLayout {

	public interface OnDateChangeListener {
		/**
		 * month is zero-based, as in Calendar.MONTH.
		 */
		void onSelectedDayChange(CustomCalendarView view, int year, int month, int dayOfMonth);
	}

	// For Marking Dates That represents Task As Available, one flag per cell of a six-week grid
	boolean[] taskAvailable = new boolean[42];
	// first day of the month shown
	Calendar mMonth = Calendar.getInstance();
	// grid cell of the 1st of the month, and the selected cell (-1: none)
	int mFirstCell;
	int mSelectedCell = -1;
	OnDateChangeListener mListener;
	TextView mMonthName;
	BaseAdapter mAdapter;

	public CustomCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
		mMonthName = (TextView) findViewById(R.id.month_name);
		LinearLayout dayNames = (LinearLayout) findViewById(R.id.day_names);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setText(names[(mMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
			dayNames.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		GridView grid = (GridView) findViewById(R.id.calendar);
		mAdapter = new DaysAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedCell = position;
				mAdapter.notifyDataSetChanged();
				if (mListener != null)
					mListener.onSelectedDayChange(CustomCalendarView.this, mMonth.get(Calendar.YEAR),
							mMonth.get(Calendar.MONTH), position - mFirstCell + 1);
			}
		});
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY))
					return false;
				showMonth(velocityX < 0 ? 1 : -1);
				return true;
			}
		});
		grid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a fling ends as a cancel for the grid, so it selects no day
				if (detector.onTouchEvent(event))
					event.setAction(MotionEvent.ACTION_CANCEL);
				return false;
			}
		});
		showMonth(0);
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Marks the days of the month shown that have a task; task dates are Unix seconds.
	 */
	public void updateTaskList() {
		taskAvailable = new boolean[42];
		ArrayList<T2TaskHolder> tasks = T2TaskHolder.getTaskList(T2TaskHolder.kTasksEverything, "");
		Calendar day = Calendar.getInstance();
		for (T2TaskHolder task : tasks) {
			String when = task.getTaskWhen();
			if (!when.isEmpty()) {
				day.setTimeInMillis(Long.valueOf(when) * 1000);
				if (day.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
						&& day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH))
					taskAvailable[mFirstCell + day.get(Calendar.DAY_OF_MONTH) - 1] = true;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the shown month by the given number of months and marks its days again.
	 */
	void showMonth(int move) {
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonth.add(Calendar.MONTH, move);
		mFirstCell = (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + 7) % 7;
		mSelectedCell = -1;
		mMonthName.setText(DateFormat.format("MMMM yyyy", mMonth));
		if (move != 0)
			updateTaskList();
	}

	boolean isDayCell(int position) {
		return position >= mFirstCell
				&& position < mFirstCell + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	class DaysAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return taskAvailable.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return isDayCell(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			}
			cell.setText(isDayCell(position) ? String.valueOf(position - mFirstCell + 1) : "");
			// days with tasks are bold on grey, the selected day is blue
			cell.setTypeface(null, taskAvailable[position] ? Typeface.BOLD : Typeface.NORMAL);
			if (position == mSelectedCell)
				cell.setBackgroundResource(R.color.selection_blue);
			else if (taskAvailable[position])
				cell.setBackgroundResource(R.color.light_gray);
			else
				cell.setBackgroundResource(0);
			return cell;
		}
	}
}
