package IxveDor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Display dates and the day, week, month and year bounds used by the filters. All bounds are Unix
 * seconds: the morning bound is 00:00:00 and the evening bound 23:59:59 local time.
 */
public class DateHelper {

	public static String getDateStringForCategoryItems(String unixSeconds) {
		return new SimpleDateFormat("MMM dd, yyyy hh:mm aa").format(new Date(Long.parseLong(unixSeconds) * 1000));
	}

	public static String getDate(long millis, boolean withTime) {
		return new SimpleDateFormat(withTime ? "MMM dd, yyyy hh:mm aa" : "MMM dd, yyyy").format(new Date(millis));
	}

	/**
	 * month is 0-based, as Calendar.MONTH.
	 */
	public static String getDate(int dayOfMonth, int month, int year) {
		Calendar c = Calendar.getInstance();
		c.set(year, month, dayOfMonth);
		return new SimpleDateFormat("E, MMM dd, yyyy").format(c.getTime());
	}

	public static long getTodayMorning() {
		return dayBound(0, false);
	}

	public static long getTodayEvening() {
		return dayBound(0, true);
	}

	public static long getTomorrowMorning() {
		return dayBound(1, false);
	}

	public static long getTomorrowEvening() {
		return dayBound(1, true);
	}

	public static long getThisMondayMorning() {
		return dayBound(-daysSinceMonday(), false);
	}

	public static long getNextSundayEvening() {
		return dayBound(6 - daysSinceMonday(), true);
	}

	public static long getCurrentMonthStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return bound(c, false);
	}

	public static long getCurrentMonthEnd() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return bound(c, true);
	}

	public static long getCurrentYearStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, 1);
		return bound(c, false);
	}

	public static long getCurrentYearEnd() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
		return bound(c, true);
	}

	// Monday gives 0, Sunday 6.
	private static int daysSinceMonday() {
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	private static long dayBound(int daysFromToday, boolean evening) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return bound(c, evening);
	}

	private static long bound(Calendar c, boolean evening) {
		c.set(Calendar.HOUR_OF_DAY, evening ? 23 : 0);
		c.set(Calendar.MINUTE, evening ? 59 : 0);
		c.set(Calendar.SECOND, evening ? 59 : 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}
}
