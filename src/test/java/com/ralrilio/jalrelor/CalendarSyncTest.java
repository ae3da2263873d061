/*
 * Checks calendar sync between the device's calendar provider and the app's tasks. Before each
 * test a CalendarProvider is registered under the calendar authority and filled with two calendars
 * and one event, and the app's AsyncTasks go to a one-thread pool that the after hook drains.
 * syncOn turns sync on as a premium subscriber, picking the export calendar and the calendars to
 * import, and confirms on the server that the setting is on. Tests then count tasks by title to
 * see imports, or query the provider's events to see an export.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import DataHolder.T2TaskHolder;
import DataHolder.UserData;
import calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

	static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");
	static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	/**
	 * Fixed once when the class loads, one day after that moment, so the events placed relative to
	 * it lie in the future.
	 */
	static final long TOMORROW = System.currentTimeMillis() + 24 * 3600 * 1000L;

	/** Runs the app's AsyncTasks (the imports), so that each test ends only when they have. */
	final ThreadPoolExecutor background = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	/** The device's calendars: 1 the user's own (exportable), 2 a read-only holiday calendar with one event. */
	@Before
	public void deviceCalendars() {
		// Sends every AsyncTask to the one-thread pool, so imports run one after another and
		// importsDone can tell when the pool is idle.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		// 700 and 200 are CalendarContract's owner and read access levels.
		insert(CALENDARS, "name", "Personal", "calendar_displayName", "Personal", "account_name", "me@example.org",
				"calendar_access_level", "700");
		insert(CALENDARS, "name", "Holidays", "calendar_displayName", "Holidays", "account_name", "holidays",
				"calendar_access_level", "200");
		event("Carnival", TOMORROW);
	}

	@After
	public void importsDone() {
		// Waits until no task is running or queued, so imports cannot spill into the next test.
		AppDriver.waitFor("the imports", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty());
	}

	/**
	 * Takes alternating column names and values: ("title", "Fair") puts title = Fair. An odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	static void insert(Uri uri, String... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put(kv[i], kv[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	/**
	 * A one-hour event on calendar 2 starting at start, in milliseconds, with an empty
	 * description.
	 */
	static void event(String title, long start) {
		insert(EVENTS, "calendar_id", "2", "title", title, "description", "", "dtstart", String.valueOf(start), "dtend",
				String.valueOf(start + 3600 * 1000));
	}

	/**
	 * Counts tasks of every kind whose title matches exactly; calling equals on the argument keeps
	 * a task with a null title from throwing.
	 */
	static int tasks(String title) {
		int n = 0;
		for (T2TaskHolder task : T2TaskHolder.getTaskList(T2TaskHolder.kTasksEverything, ""))
			if (title.equals(task.getTaskTitle()))
				n++;
		return n;
	}

	/** A subscriber opens Calendar Sync from the benefit row, switches it on, exports to Personal, imports Holidays, Done. */
	static void syncOn(String mail) throws Exception {
		syncOn(mail, 1);
	}

	/** As above, importing the calendars of these rows (0 Personal, 1 Holidays). */
	static void syncOn(String mail, int... imported) throws Exception {
		Activity premium = PremiumTest.subscriber(mail);
		// The subscriber's premium screen shows a dialog, which is dismissed before the calendar
		// sync row is tapped.
		AppDriver.dialog().dismiss();
		AppDriver.click(premium, R.id.cal_sync_view);
		Activity sync = AppDriver.follow(premium, NewCalendarSync.class);
		// The sync switch is the last child of its row layout.
		ViewGroup row = (ViewGroup) sync.findViewById(R.id.cal_sync_layout);
		((CompoundButton) row.getChildAt(row.getChildCount() - 1)).setChecked(true);
		((Spinner) sync.findViewById(R.id.cal_spinner)).setSelection(1);
		// Rows come from the list's current children, so the list must already have laid out each
		// requested row.
		for (int at : imported)
			((ListView) sync.findViewById(R.id.lv_calendars)).getChildAt(at).findViewById(R.id.calendar_check).performClick();
		AppDriver.click(sync, R.id.btn_done);
		// With a null target, follow runs until no screen has started for over 60 rounds, which
		// gives the settings time to reach the server.
		AppDriver.follow(sync, null);
		assertEquals("on", AppDriver.signInElsewhere(mail, "1234").getString("calenderSync"));
		// Passes the sync screen's result code to the premium screen by hand, since follow only
		// starts screens and never delivers results.
		shadowOf(premium).receiveResult(sync.getIntent(), shadowOf(sync).getResultCode(), null);
	}

	@Test
	public void syncOnImportsEventsAsTasks() throws Exception {
		// A weekly Market event on Personal that began three days before TOMORROW, so its later
		// repeats lie in the future.
		insert(EVENTS, "calendar_id", "1", "title", "Market", "description", "", "dtstart", String.valueOf(TOMORROW - 3 * 24 * 3600 * 1000L),
				"dtend", String.valueOf(TOMORROW), "rrule", "FREQ=WEEKLY");
		syncOn("ca@example.org", 0, 1);
		AppDriver.waitFor("the imported event", () -> tasks("Carnival") == 1);
		AppDriver.waitFor("the repeated event", () -> tasks("Market") > 0);
		// a repeated event's reference names its calendar's account, as the app's own references do
		for (T2TaskHolder task : T2TaskHolder.getTaskList(T2TaskHolder.kTasksEverything, ""))
			if (task.getTaskTitle().equals("Market"))
				assertTrue(task.getReferenceIds().getString(0), task.getReferenceIds().getString(0).startsWith("android;me@example.org;"));
	}

	@Test
	public void importedEventIsNotImportedTwice() throws Exception {
		syncOn("cb@example.org");
		AppDriver.waitFor("the first import", () -> tasks("Carnival") == 1);
		// Fair is added after the first import; the relaunch must import it once and leave
		// Carnival at one.
		event("Fair", TOMORROW + 3600 * 1000);
		AppDriver.follow(AppDriver.launch(), HomeActivity.class);
		AppDriver.waitFor("the next import", () -> tasks("Fair") == 1);
		assertEquals(1, tasks("Carnival"));
	}

	@Test
	public void datedTaskIsWrittenToTheExportCalendar() throws Exception {
		syncOn("cc@example.org");
		Activity home = AppDriver.follow(AppDriver.launch(), HomeActivity.class);
		// The editor is used only once the free space reported for the user is positive.
		AppDriver.waitFor("the free space", () -> UserData.availableUserSpace > 0);
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, "Dentist");
		AppDriver.click(edit, R.id.date_view);
		AppDriver.waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// The date is three days from today, set through the picker and its positive button.
		day.add(Calendar.DAY_OF_MONTH, 3);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the date", () -> !PremiumTest.text(edit, R.id.date_view).equals("Date"));
		AppDriver.click(edit, R.id.time_view);
		TimePickerDialog time = (TimePickerDialog) AppDriver.dialog();
		time.updateTime(9, 30);
		// press also idles the looper, because the time dialog passes the press on through it.
		AppDriver.press(time, AlertDialog.BUTTON_POSITIVE);
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 30);
		((Spinner) edit.findViewById(R.id.repeat_spinner)).setSelection(3);
		// Draws and idles so that selecting repeat item 3 takes effect before the save.
		AppDriver.settle(edit);
		AppDriver.click(edit, R.id.save_button);
		Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(EVENTS, new String[] { "calendar_id", "dtstart", "rrule" },
				"title = ?", new String[] { "Dentist" }, null);
		events.moveToFirst();
		assertEquals(1, events.getCount());
		assertEquals(1, events.getInt(0));
		// Compared in whole minutes, because day keeps the seconds and milliseconds of the moment
		// it was created.
		assertEquals(day.getTimeInMillis() / 60000, events.getLong(1) / 60000);
		assertEquals("FREQ=WEEKLY", events.getString(2));
	}
}
