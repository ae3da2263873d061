package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import DataHolder.T2TaskHolder;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/** Home with the task list, the drawer closed. */
	static Activity tasks(String mail) {
		Activity home = AppDriver.follow(RegistrationTest.register(mail, "1234"), null);
		AppDriver.drawerRow(home, 4);
		return home;
	}

	/** The task list's "new" item and the edit screen, saved; daysAhead null leaves the date empty. */
	static Activity newTask(Activity home, String title, Integer daysAhead) {
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		if (daysAhead != null) {
			AppDriver.click(edit, R.id.date_view);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, daysAhead);
			DatePickerDialog picker = (DatePickerDialog) AppDriver.dialog();
			picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			AppDriver.press(picker, AlertDialog.BUTTON_POSITIVE);
		}
		AppDriver.click(edit, R.id.save_button);
		return edit;
	}

	static void expect(Activity home, String... titles) {
		AppDriver.expectRows(home, R.id.taskListView, R.id.title_field, titles);
	}

	/** Taps the task titled `title` in the list and returns the screen it opens. */
	static Activity open(Activity home, String title) {
		AppDriver.tap(home, R.id.taskListView, AppDriver.rows(home, R.id.taskListView, R.id.title_field).indexOf(title));
		return AppDriver.follow(home, TaskEditActivity.class);
	}

	/** Long-presses the first row for edit mode, then ticks the given rows. */
	static void select(Activity home, int... rows) {
		ListView list = (ListView) home.findViewById(R.id.taskListView);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppDriver.settle(home);
		for (int row : rows)
			list.getChildAt(row).findViewById(R.id.task_selection_box).performClick();
	}

	/** Waits until the tasks changed here have reached the server. */
	static void uploaded() {
		AppDriver.waitFor("the upload", () -> {
			try {
				return T2TaskHolder.getUpdatedTasks().isEmpty();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static void show(Activity home, int spinnerRow) {
		((Spinner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(spinnerRow);
		AppDriver.settle(home);
	}

	/** Title required, add, edit, complete and undo, delete. */
	@Test
	public void addEditCompleteAndDelete() {
		Activity home = tasks("t1@example.org");
		Activity edit = newTask(home, "", null);
		AlertDialog required = AppDriver.dialog();
		assertEquals("A213", String.valueOf(shadowOf(required).getTitle()));
		AppDriver.press(required, AlertDialog.BUTTON_POSITIVE);
		AppDriver.type(edit, R.id.title_field, "Buy milk");
		AppDriver.click(edit, R.id.save_button);
		AppDriver.returnTo(home);
		expect(home, "Buy milk");

		edit = open(home, "Buy milk");
		AppDriver.type(edit, R.id.title_field, "Buy oat milk");
		AppDriver.click(edit, R.id.save_button);
		AppDriver.returnTo(home);
		expect(home, "Buy oat milk");

		AppDriver.click(open(home, "Buy oat milk"), R.id.mark_complete_button);
		AppDriver.returnTo(home);
		expect(home);
		show(home, 5);
		expect(home, "Buy oat milk");
		AppDriver.click(open(home, "Buy oat milk"), R.id.mark_complete_button);
		AppDriver.returnTo(home);
		show(home, 1);
		expect(home, "Buy oat milk");

		AppDriver.click(open(home, "Buy oat milk"), R.id.delete_button);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		AppDriver.returnTo(home);
		expect(home);
	}

	/** All, Today, Tomorrow and Week keep to their periods; search matches titles. */
	@Test
	public void filtersKeepToTheirPeriods() {
		Activity home = tasks("t2@example.org");
		newTask(home, "today", 0);
		newTask(home, "tomorrow", 1);
		newTask(home, "later", 40);
		newTask(home, "undated", null);
		AppDriver.returnTo(home);
		expect(home, "undated", "today", "tomorrow", "later");
		show(home, 2);
		expect(home, "today");
		show(home, 3);
		expect(home, "tomorrow");
		show(home, 4);
		AppDriver.waitFor("this week", () -> AppDriver.rows(home, R.id.taskListView, R.id.title_field).contains("today"));
		assertFalse(AppDriver.rows(home, R.id.taskListView, R.id.title_field).contains("later"));
		show(home, 1);
		shadowOf(home).clickMenuItem(R.id.task_menu_search);
		AppDriver.type(home, R.id.search_field, "rrow");
		expect(home, "tomorrow");
	}

	/** The calendar marks days with tasks; a day lists its tasks and opens the one tapped. */
	@Test
	public void calendarDayOpensItsOwnTask() {
		Activity home = tasks("t3@example.org");
		newTask(home, "undated", null);
		newTask(home, "today", 0);
		AppDriver.returnTo(home);
		expect(home, "undated", "today");
		shadowOf(home).clickMenuItem(R.id.task_menu_calendar);
		AppDriver.settle(home);
		CustomCalendarView calendar = (CustomCalendarView) home.findViewById(R.id.taskCalendar);
		int cell = calendar.mFirstCell + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		assertTrue(calendar.taskAvailable[cell]);
		GridView days = (GridView) calendar.findViewById(R.id.calendar);
		days.performItemClick(days.getChildAt(cell), cell, cell);
		expect(home, "today");
		assertEquals("today", ((TextView) open(home, "today").findViewById(R.id.title_field)).getText().toString());
	}

	/** With the server down, the wait for a mail ends. */
	@Test
	public void mailWithTheServerDownEndsTheWait() throws Exception {
		Activity home = tasks("t9@example.org");
		newTask(home, "to mail", null);
		AppDriver.returnTo(home);
		expect(home, "to mail");
		AppDriver.serverDown(() -> {
			select(home, 0);
			shadowOf(home).clickMenuItem(R.id.task_menu_mail);
			AlertDialog mail = AppDriver.dialog();
			((EditText) mail.findViewById(R.id.emailEditText)).setText("friend@example.org");
			AppDriver.press(mail, AlertDialog.BUTTON_POSITIVE);
			AppDriver.waitFor("the end of the wait", () -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	/** Selected tasks move to Diary and to Expenses, and are e-mailed through the server; deleted from the list. */
	@Test
	public void selectedTasksMoveAndAreMailed() {
		Activity home = tasks("t4@example.org");
		// made first, it is surely in the first upload: a task saved while an upload is on its way is
		// marked sent with it, a fault of the app's sync not mended here
		newTask(home, "to mail", null);
		newTask(home, "to diary", null);
		newTask(home, "to expenses", null);
		AppDriver.returnTo(home);
		expect(home, "to mail", "to diary", "to expenses");
		uploaded();
		select(home, 0);
		shadowOf(home).clickMenuItem(R.id.task_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("friend@example.org");
		AppDriver.press(mail, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the mail", () -> ApiServer.mails().size() > 0);
		assertEquals("friend@example.org", ApiServer.mails().get(0)[0]);
		select(home, 1);
		shadowOf(home).clickMenuItem(R.id.task_move_diary);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		expect(home, "to mail", "to expenses");
		select(home, 1);
		shadowOf(home).clickMenuItem(R.id.task_move_expense);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		expect(home, "to mail");
		select(home, 0);
		shadowOf(home).clickMenuItem(R.id.task_menu_delete);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		expect(home);
		AppDriver.drawerRow(home, 9);
		AppDriver.expectRows(home, R.id.diaryListView, R.id.title_field, "to diary");
		AppDriver.drawerRow(home, 8);
		AppDriver.expectRows(home, R.id.expensesListView, R.id.title_field, "to expenses : $0");
	}
}
