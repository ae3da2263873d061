package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Each category row of the drawer shows its list with the "view as" spinner. */
	@Test
	public void drawerRowsSwitchCategories() {
		Activity home = AppDriver.follow(RegistrationTest.register("h1@example.org", "1234"), null);
		String[] lists = {"TaskListFragment", "VaultListFragment", "ChecklistFragment", "FilesListFragment",
				"ExpensesListFragment", "DiaryListFragment"};
		for (int i = 0; i < lists.length; i++) {
			AppDriver.drawerRow(home, 4 + i);
			assertTrue(home.getFragmentManager().findFragmentByTag(lists[i]).isVisible());
			assertNotNull(home.getActionBar().getCustomView().findViewById(R.id.spinner));
		}
	}

	/** Search counts the matches per category and opens the category filtered; the sync row syncs. */
	@Test
	public void searchCountsMatchesAndSyncRowSyncs() {
		Activity home = TaskTest.tasks("h2@example.org");
		TaskTest.newTask(home, "alpha", null);
		TaskTest.newTask(home, "beta", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "alpha", "beta");
		shadowOf(home).clickMenuItem(R.id.search);
		AppDriver.type(home, R.id.et_search, "alp");
		AppDriver.expectRows(home, R.id.left_drawer, R.id.item_count, "(1)", "(0)", "(0)", "(0)", "(0)", "(0)");
		AppDriver.drawerRow(home, 0);
		TaskTest.expect(home, "alpha");

		TextView syncTime = (TextView) home.findViewById(R.id.sync_time);
		syncTime.setText("");
		AppDriver.click(home, R.id.sync_layout);
		AppDriver.waitFor("the sync", () -> syncTime.getText().toString().startsWith("Last Sync Time : "));
	}

	/** Back still closes the list's search after the drawer opened another screen; a recreated Home shows its list again. */
	@Test
	public void backAndRecreationKeepTheShownList() {
		Activity home = TaskTest.tasks("h3@example.org");
		AppDriver.drawerRow(home, 1);
		AppDriver.returnTo(home);
		shadowOf(home).clickMenuItem(R.id.task_menu_search);
		home.onBackPressed();
		assertFalse(home.isFinishing());
		Activity again = AppDriver.screens.get(home).recreate().get();
		AppDriver.settle(again);
		assertTrue(again.getFragmentManager().findFragmentByTag("TaskListFragment").isVisible());
	}
}
