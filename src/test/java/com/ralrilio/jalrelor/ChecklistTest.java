package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import DataHolder.T2ListHolder;
import DataHolder.UserData;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;
import server.ApiServer;

/** Checklists, from Home's drawer row "Checklists". */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

	/** Registers, then taps the drawer's "Checklists" row. */
	static Activity checklists(String mail) {
		Activity home = RegistrationTest.register(mail, "1357");
		AppDriver.drawerRow(home, 6);
		return home;
	}

	/**
	 * Opens the screen's options menu as the action bar does and picks the item; unlike clickMenuItem it
	 * fails when the menu the screen builds lacks the item or has it disabled (edit mode, nothing selected).
	 */
	static void menu(Activity screen, int id) {
		Menu m = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		AppDriver.settle(screen);
		MenuItem item = m.findItem(id);
		assertTrue(screen.getResources().getResourceEntryName(id), item != null && item.isEnabled());
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		AppDriver.settle(screen);
	}

	static ListView rows(Activity screen) {
		for (int id : new int[] {R.id.checklistListView, R.id.folder_list, R.id.taskListView})
			if (screen.findViewById(id) != null && screen.findViewById(id).isShown())
				return (ListView) screen.findViewById(id);
		return null;
	}

	/** Row titles; a folder, tag or partner row reads "name (count)". */
	static List<String> titles(Activity screen) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < rows(screen).getAdapter().getCount(); i++) {
			View row = rows(screen).getAdapter().getView(i, null, rows(screen));
			TextView title = (TextView) row.findViewById(R.id.title_field);
			TextView count = (TextView) row.findViewById(R.id.folder_count);
			t.add(title != null ? title.getText().toString() : ((TextView) row.findViewById(R.id.folder_name)).getText()
					+ (count.getVisibility() == View.VISIBLE ? " " + count.getText() : ""));
		}
		return t;
	}

	static int index(Activity screen, String title) {
		AppDriver.waitFor("row " + title, () -> titles(screen).contains(title));
		return titles(screen).indexOf(title);
	}

	static View row(Activity screen, String title) {
		return rows(screen).getAdapter().getView(index(screen, title), null, rows(screen));
	}

	/** Waits until the screen's rows are these (in any order). */
	static void shows(Activity screen, String... titles) {
		List<String> want = new ArrayList<String>(Arrays.asList(titles));
		Collections.sort(want);
		try {
			AppDriver.waitFor("rows", () -> {
				List<String> shown = titles(screen);
				Collections.sort(shown);
				return shown.equals(want);
			});
		} catch (AssertionError e) {
			throw new AssertionError("rows " + want + ", shown " + titles(screen));
		}
	}

	static void tap(Activity screen, String title) {
		AppDriver.tap(screen, rows(screen).getId(), index(screen, title));
		AppDriver.settle(screen);
	}

	/** Taps a row and returns the screen it starts. */
	static Activity open(Activity screen, String title, Class<? extends Activity> target) {
		AppDriver.tap(screen, rows(screen).getId(), index(screen, title));
		return AppDriver.follow(screen, target);
	}

	/** Long-presses a row (edit mode) and ticks its selection box. */
	static void select(Activity screen, String title, int box) {
		rows(screen).getOnItemLongClickListener().onItemLongClick(rows(screen), null, index(screen, title), 0);
		AppDriver.settle(screen);
		row(screen, title).findViewById(box).performClick();
		AppDriver.settle(screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void newList(Activity home, String title) {
		menu(home, R.id.list_menu_new_item);
		AlertDialog d = AppDriver.dialog();
		((EditText) shadowOf(d).getView()).setText(title);
		AppDriver.press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** Adds items with "Save and Add", then closes the dialog with "Done" on an empty field. */
	static void addItems(Activity details, String... items) {
		menu(details, R.id.list_menu_new_item);
		AlertDialog d = AppDriver.dialog();
		for (String item : items) {
			((EditText) d.findViewById(R.id.title_field)).setText(item);
			d.findViewById(R.id.checklist_cancel).performClick();
		}
		d.findViewById(R.id.checklist_add).performClick();
	}

	static void tick(Activity details, String item, String... after) {
		row(details, item).findViewById(R.id.list_selection_right_box).performClick();
		shows(details, after);
	}

	static void uploaded() {
		AppDriver.waitFor("upload", () -> {
			try {
				return T2ListHolder.getUpdatedList().isEmpty() && T2ListHolder.getMarkedAsDeletedList().isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static void refresh(Activity home) {
		uploaded();
		long syn = T2Utils.getLastDownloadedTime(home, UserData.userid, "list_download");
		menu(home, R.id.list_menu_refresh);
		AppDriver.waitFor("download", () -> T2Utils.getLastDownloadedTime(home, UserData.userid, "list_download") > syn);
		AppDriver.settle(home);
	}

	/** A new list is opened, filled with both buttons, an item and the title edited; all of it comes back from the server. */
	@Test
	public void listIsMadeFilledAndRenamed() {
		Activity home = checklists("make@example.org");
		newList(home, "Groceries");
		assertEquals("A705", ShadowToast.getTextOfLatestToast());
		shows(home, "Groceries");
		Activity details = open(home, "Groceries", ChecklistDetailsActivity.class);
		menu(details, R.id.list_menu_new_item);
		AlertDialog d = AppDriver.dialog();
		((EditText) d.findViewById(R.id.title_field)).setText("Milk");
		d.findViewById(R.id.checklist_cancel).performClick();
		((EditText) d.findViewById(R.id.title_field)).setText("Eggs");
		d.findViewById(R.id.checklist_add).performClick();
		assertEquals("A706", ShadowToast.getTextOfLatestToast());
		shows(details, "Milk", "Eggs");
		tap(details, "Milk");
		AlertDialog edit = AppDriver.dialog();
		((EditText) edit.findViewById(R.id.title_field)).setText("Oat milk");
		edit.findViewById(R.id.checklist_add).performClick();
		shows(details, "Oat milk", "Eggs");
		// a change saved while an upload is on its way is marked sent with it (the app's sync), so the
		// rename waits for the uploads of the items
		uploaded();
		details.findViewById(R.id.list_title_field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog title = AppDriver.dialog();
		((EditText) title.findViewById(R.id.title_field)).setText("Weekly shop");
		title.findViewById(R.id.checklist_add).performClick();
		details.onBackPressed();
		AppDriver.returnTo(home);
		shows(home, "Weekly shop");

		refresh(home);
		shows(home, "Weekly shop");
		shows(open(home, "Weekly shop", ChecklistDetailsActivity.class), "Oat milk", "Eggs");
	}

	/** Ticking moves an item to "done" and back; a completed list shows under Completed, also once it comes back from the server. */
	@Test
	public void completedListShowsUnderCompletedAlsoFromTheServer() {
		Activity home = checklists("done@example.org");
		newList(home, "Trip");
		shows(home, "Trip");
		Activity details = open(home, "Trip", ChecklistDetailsActivity.class);
		addItems(details, "Tent", "Map");
		tick(details, "Map", "Tent");
		assertEquals("A707", ShadowToast.getTextOfLatestToast());
		menu(details, R.id.list_menu_completed);
		shows(details, "Map");
		tick(details, "Map");
		assertEquals("A708", ShadowToast.getTextOfLatestToast());
		menu(details, R.id.list_menu_active);
		shows(details, "Map", "Tent");
		AppDriver.click(details, R.id.mark_complete_button);
		shows(details);
		details.onBackPressed();
		AppDriver.returnTo(home);
		shows(home);
		menu(home, R.id.list_menu_completed);
		shows(home, "Trip");

		refresh(home);
		shows(home, "Trip");
		menu(home, R.id.list_menu_active);
		shows(home);
	}

	/** Selected items are deleted in edit mode; a list is deleted from its screen and from the list's long-press, also on the server. */
	@Test
	public void itemsAndListsAreDeleted() throws Exception {
		Activity home = checklists("gone@example.org");
		newList(home, "Old");
		newList(home, "Spare");
		shows(home, "Old", "Spare");
		Activity details = open(home, "Old", ChecklistDetailsActivity.class);
		addItems(details, "Keep", "Drop");
		select(details, "Drop", R.id.list_selection_left_box);
		menu(details, R.id.menu_delete);
		shows(details, "Keep");
		uploaded();
		AppDriver.click(details, R.id.delete_button);
		AlertDialog sure = AppDriver.dialog();
		assertEquals("A709", AppDriver.message(sure));
		AppDriver.press(sure, AlertDialog.BUTTON_POSITIVE);
		assertEquals("A710", ShadowToast.getTextOfLatestToast());
		AppDriver.returnTo(home);
		shows(home, "Spare");
		uploaded();
		select(home, "Spare", R.id.task_selection_box);
		menu(home, R.id.list_menu_delete);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		shows(home);

		uploaded();
		JSONObject server = new JSONObject(T2Utils.getJSONResponseString(WebAPIs.getDownloadListURL("0")));
		assertEquals(server.toString(), 0, server.getJSONArray("updated").length());
	}

	/** Items moved to another list are added there and leave the list they came from. */
	@Test
	public void movedItemsLeaveTheSourceForTheTarget() {
		Activity home = checklists("move@example.org");
		newList(home, "Shed");
		newList(home, "Garage");
		shows(home, "Shed", "Garage");
		Activity details = open(home, "Shed", ChecklistDetailsActivity.class);
		addItems(details, "Saw", "Nails", "Glue");
		select(details, "Saw", R.id.list_selection_left_box);
		row(details, "Glue").findViewById(R.id.list_selection_left_box).performClick();
		menu(details, R.id.menu_move);
		Activity move = AppDriver.follow(details, ChecklistMoveActivity.class);
		shows(move, "Garage");
		row(move, "Garage").findViewById(R.id.task_selection_box).performClick();
		AppDriver.click(move, R.id.checklist_move_btn);
		AppDriver.returnResult(move, details);
		shows(details, "Nails");
		details.onBackPressed();
		AppDriver.returnTo(home);
		shows(open(home, "Garage", ChecklistDetailsActivity.class), "Saw", "Glue");
	}

	/** A list's folder and tags are picked on its screen; the list screen groups lists by folder, tag and partner and finds them by title. */
	@Test
	public void listsAreFiledByFolderAndTagAndFound() {
		Activity home = checklists("file@example.org");
		newList(home, "Work");
		newList(home, "Home");
		shows(home, "Work", "Home");
		Activity details = open(home, "Work", ChecklistDetailsActivity.class);
		AppDriver.click(details, R.id.open_drawer);
		AppDriver.click(details, R.id.checklist_header);
		Activity folders = AppDriver.follow(details, ViewFoldersActivity.class);
		FolderTagTest.add(folders, R.id.menu_addfolder, "Office");
		tap(folders, "Office");
		AppDriver.returnResult(folders, details);
		assertEquals("Office", text(details, R.id.folder_name_txt));
		AppDriver.click(details, R.id.tags_field);
		Activity tags = AppDriver.follow(details, ViewTagsActivity.class);
		FolderTagTest.add(tags, R.id.menu_addtag, "Urgent");
		tap(tags, "Urgent");
		AppDriver.click(tags, R.id.tag_done);
		AppDriver.returnResult(tags, details);
		assertEquals("Urgent", text(details, R.id.tags_field));
		details.onBackPressed();
		AppDriver.returnTo(home);

		TaskTest.show(home, 4);
		shows(home, "Default Folder (1)", "Office (1)");
		tap(home, "Office (1)");
		shows(home, "Work");
		details = open(home, "Work", ChecklistDetailsActivity.class);
		AppDriver.click(details, R.id.checklist_header);
		folders = AppDriver.follow(details, ViewFoldersActivity.class);
		tap(folders, "Default Folder");
		AppDriver.returnResult(folders, details);
		details.onBackPressed();
		AppDriver.returnTo(home);
		home.onBackPressed();
		shows(home, "Default Folder (2)", "Office (0)");
		tap(home, "Default Folder (2)");
		shows(home, "Work", "Home");
		AppDriver.click(home, R.id.list_view_headerlayout);
		AppDriver.dialog().getListView().performItemClick(null, 1, 1);
		shows(home);
		TaskTest.show(home, 5);
		shows(home, "Urgent (1)");
		tap(home, "Urgent (1)");
		shows(home, "Work");
		TaskTest.show(home, 6);
		shows(home);
		TaskTest.show(home, 1);
		menu(home, R.id.list_menu_search);
		AppDriver.type(home, R.id.search_field, "hom");
		shows(home, "Home");
	}

	/** Lists selected in a folder's view move to Tasks, their items written into the task's description. */
	@Test
	public void listsMoveToTasks() {
		Activity home = checklists("task@example.org");
		newList(home, "Chores");
		shows(home, "Chores");
		Activity details = open(home, "Chores", ChecklistDetailsActivity.class);
		addItems(details, "Dishes");
		details.onBackPressed();
		AppDriver.returnTo(home);
		TaskTest.show(home, 4);
		tap(home, "Default Folder (1)");
		select(home, "Chores", R.id.task_selection_box);
		menu(home, R.id.list_menu_move);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		// leaving edit mode keeps the folder open
		shows(home);
		AppDriver.drawerRow(home, 4);
		shows(home, "Chores");
		Activity task = open(home, "Chores", TaskEditActivity.class);
		assertEquals("Remaining Items List : \n Dishes\n", text(task, R.id.description_field));
	}

	/** Selected lists are e-mailed; the server records a mail to the address naming them. */
	@Test
	public void listsAreMailed() {
		Activity home = checklists("mail@example.org");
		newList(home, "Gifts");
		shows(home, "Gifts");
		uploaded();
		select(home, "Gifts", R.id.task_selection_box);
		menu(home, R.id.list_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("sam@example.net");
		AppDriver.press(mail, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("A702", () -> "A702".equals(ShadowToast.getTextOfLatestToast()));
		String[] sent = ApiServer.mails().get(ApiServer.mails().size() - 1);
		assertEquals("sam@example.net shared list [\"" + T2ListHolder.getAllList(1, "").get(0).getLisiId() + "\"]", sent[0] + " " + sent[1]);
	}
}
