package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "Partner" view of the six lists, with partners and sharing in place. */
@RunWith(RobolectricTestRunner.class)
public class PartnerViewTest {

	/** Ticks the partner in the editor's share dialog and saves the item. */
	static void share(Activity home, Activity edit, int shareButton) {
		AppDriver.click(edit, shareButton);
		ShareTest.shareWithFirstPartner();
		DiaryTest.save(home, edit);
	}

	/** Picks the list's "Partner" row of the spinner (its position differs per list), then partnerHolds. */
	static void partnerShows(Activity home, int listId, int partnerRow, String title) {
		TaskTest.show(home, partnerRow);
		partnerHolds(home, listId, title);
	}

	/** The partner's row counts one item; tapped, it lists that item. */
	static void partnerHolds(Activity home, int listId, String title) {
		AppDriver.expectRows(home, listId, R.id.folder_count, "(1)");
		assertEquals(Arrays.asList("Bo Ray"), AppDriver.rows(home, listId, R.id.folder_name));
		AppDriver.tap(home, listId, 0);
		AppDriver.expectRows(home, listId, R.id.title_field, title);
	}

	/**
	 * In each list, of an item shared with the partner and one not shared, the partner's view holds
	 * the shared one; the task list's count stays through a sync.
	 */
	@Test
	public void eachListShowsWhatWasSharedWithThePartner() throws Exception {
		Activity home = ShareTest.shared("va@example.org", "vb@example.org", "task");
		AppDriver.returnTo(home);
		TaskTest.newTask(home, "own task", null);
		AppDriver.returnTo(home);
		TaskTest.uploaded();
		TaskTest.show(home, 9);
		AppDriver.expectRows(home, R.id.taskListView, R.id.folder_count, "(1)");
		TextView syncTime = (TextView) home.findViewById(R.id.sync_time);
		syncTime.setText("");
		AppDriver.click(home, R.id.sync_layout);
		AppDriver.waitFor("the sync", () -> syncTime.getText().toString().startsWith("Last Sync Time : "));
		AppDriver.settle(home);
		partnerHolds(home, R.id.taskListView, "task");

		AppDriver.drawerRow(home, 6);
		ChecklistTest.newList(home, "own list");
		ChecklistTest.newList(home, "list");
		ChecklistTest.select(home, "list", R.id.task_selection_box);
		ChecklistTest.menu(home, R.id.list_menu_share);
		ShareTest.shareWithFirstPartner();
		partnerShows(home, R.id.checklistListView, 6, "list");

		AppDriver.drawerRow(home, 9);
		DiaryTest.save(home, DiaryTest.newEntry(home, "own entry"));
		share(home, DiaryTest.newEntry(home, "entry"), R.id.share_view_edit_diary);
		partnerShows(home, R.id.diaryListView, 5, "entry");

		AppDriver.drawerRow(home, 8);
		DiaryTest.save(home, ExpensesTest.newExpense(home, "own expense", "6"));
		share(home, ExpensesTest.newExpense(home, "expense", "5"), R.id.share_view_edit_expenses);
		partnerShows(home, R.id.expensesListView, 7, "expense : $5");

		AppDriver.drawerRow(home, 7);
		DiaryTest.save(home, FilesTest.addFile(home, false, "own file"));
		share(home, FilesTest.addFile(home, false, "file"), R.id.share_view);
		partnerShows(home, R.id.filesListView, 5, "file");

		AppDriver.drawerRow(home, 5);
		DiaryTest.save(home, VaultTest.newItem(home, "own secret", "1"));
		share(home, VaultTest.newItem(home, "secret", "2"), R.id.share_view_edit_vault);
		partnerShows(home, R.id.vaultListView, 5, "secret");
	}
}
