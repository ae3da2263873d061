package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import DataHolder.T2TaskHolder;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Ticks the first partner of the share dialog and presses Share. */
	static void shareWithFirstPartner() {
		AlertDialog share = AppDriver.dialog();
		ListView partners = (ListView) share.findViewById(R.id.share_listview);
		partners.getAdapter().getView(0, null, partners).findViewById(R.id.checkbox).performClick();
		share.findViewById(R.id.share_button).performClick();
	}

	/**
	 * Subscriber `a` and partner `b` (different passcodes, so different keys); a shares a new task
	 * from its edit screen. Returns a's Home with the task list.
	 */
	static Activity shared(String a, String b, String title) throws Exception {
		Activity home = PartnersTest.partners(a, b);
		AppDriver.drawerRow(home, 4);
		TaskTest.newTask(home, title, null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, title);
		Activity edit = TaskTest.open(home, title);
		AppDriver.click(edit, R.id.share_view_edit_task_mode);
		shareWithFirstPartner();
		assertEquals("Bo Ray", ((TextView) edit.findViewById(R.id.share_view_edit_task_mode)).getText().toString());
		AppDriver.waitFor("the upload", () -> {
			try {
				return T2TaskHolder.getUpdatedTasks().isEmpty();
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		});
		return home;
	}

	/** Tasks shared from the edit screen and from the list's edit mode reach the partner's device, readable. */
	@Test
	public void sharedTasksReachThePartner() throws Exception {
		Activity home = shared("sa@example.org", "sb@example.org", "from the editor");
		AppDriver.returnTo(home);
		TaskTest.newTask(home, "from the list", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "from the editor", "from the list");
		TaskTest.select(home, 1);
		shadowOf(home).clickMenuItem(R.id.task_menu_share);
		shareWithFirstPartner();
		TaskTest.newTask(home, "not shared", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "from the editor", "from the list", "not shared");

		home = PartnersTest.signIn("sb@example.org", "2468", false);
		AppDriver.drawerRow(home, 4);
		TaskTest.expect(home, "from the editor", "from the list");
	}

	/** A free user's share dialog offers only Go Premium. */
	@Test
	public void freeUserIsSentToGoPremium() {
		Activity home = TaskTest.tasks("sf@example.org");
		TaskTest.newTask(home, "mine", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "mine");
		TaskTest.select(home, 0);
		shadowOf(home).clickMenuItem(R.id.task_menu_share);
		AlertDialog share = AppDriver.dialog();
		assertEquals(View.GONE, share.findViewById(R.id.share_buttons_premium_user).getVisibility());
		share.findViewById(R.id.share_buttons_nonpremium_user).performClick();
		AppDriver.follow(home, GoPremiumActivity.class);
	}
}
