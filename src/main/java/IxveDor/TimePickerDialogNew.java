package IxveDor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Lets the user pick a time and sets it on the caller's Calendar in place. ValidFragment lint is
 * suppressed because the inner fragment takes a constructor argument.
 */
@SuppressLint("ValidFragment")
public class TimePickerDialogNew implements TimePickerDialog.OnTimeSetListener {

	Activity mActivity = null;

	private static final String TAG = "TIME_PICKER";

	// Calendar to which time has to be set
	Calendar mCalendar = null;
	TimePickerDialogListner mTimePickerDialogListner = null;

	// boolean to decide 24 hr format or 12Hr format
	boolean is24HrView = false;

	public interface TimePickerDialogListner {
		abstract public void onTimeSet(Calendar calendar);
	}

	// boolean to know if the dialog has been just cancelled
	boolean isCancelled = false;

	/**
	 * The 24-hour display follows the device setting read once here; later setting changes are not
	 * picked up.
	 */
	public TimePickerDialogNew(Activity activity, Calendar calendar,
			TimePickerDialogListner listener) {
		mActivity = activity;
		mCalendar = calendar;
		mTimePickerDialogListner = listener;
		is24HrView = DateFormat.is24HourFormat(activity);

		// if calendar is null then set to current date and time
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}

	public void show() {

		// if the API level is 11 or above we can use TimePickerFragment
		if (T2Utils.deviceApiLevel() >= 11) {
			DialogFragment newFragment = new TimePickerFragment(this);
			Bundle args = new Bundle();
			args.putInt("hourOfDay", mCalendar.get(Calendar.HOUR_OF_DAY));
			args.putInt("minute", mCalendar.get(Calendar.MINUTE));
			args.putBoolean("is24HrView", is24HrView);
			newFragment.setArguments(args);
			newFragment.show(mActivity.getFragmentManager(), TAG);
		} else {
			TimePickerDialog dailog = createDialog();
			dailog.show();
		}
	}

	private TimePickerDialog createDialog() {

		int minute = mCalendar.get(Calendar.MINUTE);
		// HOUR_OF_DAY is always 0-23, whether or not the dialog shows 12-hour time.
		int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);

		return new TimePickerDialog(mActivity, this, hourOfDay, minute,
				is24HrView);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Once isCancelled is true, the listener is not called and the calendar stays unchanged.
		if (!isCancelled) {
			Log.d("CAL", "****** onTimeSet  ********");
			Log.d("CAL", "minute :" + minute);
			Log.d("CAL", "hourOfDay :" + hourOfDay);
			// Only hour and minute change; date, seconds and milliseconds keep their previous
			// values.
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
			// The same Calendar passed in is handed back. A null listener throws
			// NullPointerException here.
			mTimePickerDialogListner.onTimeSet(mCalendar);
		}
	}

	public static class TimePickerFragment extends DialogFragment {
		TimePickerDialog.OnTimeSetListener mOnTimeSetListener = null;

		public TimePickerFragment() {
		}

		public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener) {
			mOnTimeSetListener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Log.d("CAL", "****** onCreateDialog  ********");
			// The time is read from the arguments set in show().
			Bundle args = getArguments();
			int minute = args.getInt("minute");
			int hourOfDay = args.getInt("hourOfDay");

			Log.d("CAL", "minute :" + minute);
			Log.d("CAL", "hourOfDay :" + hourOfDay);
			// Create a new instance of TimePickerDialog and return it

			return new TimePickerDialog(getActivity(), mOnTimeSetListener,
					hourOfDay, minute, args.getBoolean("is24HrView"));
		}
	}
}
