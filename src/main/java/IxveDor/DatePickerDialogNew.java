package IxveDor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Lets the user pick a date and sets it on the caller's Calendar in place, like
 * TimePickerDialogNew does for the time. ValidFragment lint is suppressed because the inner
 * fragment takes a constructor argument.
 */
@SuppressLint("ValidFragment")
public class DatePickerDialogNew implements DatePickerDialog.OnDateSetListener {

	Activity mActivity = null;

	private static final String TAG = "DATE_PICKER";

	// Calendar to which date has to be set
	Calendar mCalendar = null;
	DatePickerDialogListener mDatePickerDialogListener = null;

	public interface DatePickerDialogListener {
		abstract public void onDateSet(Calendar calendar);
	}

	public DatePickerDialogNew(Activity activity, Calendar calendar,
			DatePickerDialogListener listener) {
		mActivity = activity;
		mCalendar = calendar;
		mDatePickerDialogListener = listener;

		// if calendar is null then set to current date and time
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
	}

	public void show() {

		// if the API level is 11 or above we can use DatePickerFragment
		if (T2Utils.deviceApiLevel() >= 11) {
			DialogFragment newFragment = new DatePickerFragment(this);
			newFragment.show(mActivity.getFragmentManager(), TAG);
		} else {
			createDialog(this).show();
		}
	}

	// mCalendar is read on every dialog creation, so a recreated dialog starts from the last date
	// set.
	private DatePickerDialog createDialog(DatePickerDialog.OnDateSetListener listener) {
		return new DatePickerDialog(mActivity, listener, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the date changes; the time of day keeps its previous value. The same Calendar
		// passed in is handed back.
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		mDatePickerDialogListener.onDateSet(mCalendar);
	}

	class DatePickerFragment extends DialogFragment {
		DatePickerDialog.OnDateSetListener mOnDateSetListener = null;

		public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
			mOnDateSetListener = listener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return createDialog(mOnDateSetListener);
		}
	}
}
