/*
 * Checks that a partner sees notifications for an invitation, a shared task and a comment, and
 * that each one opens its screen. The first user shares a task and posts a comment, then the
 * partner signs in; the drawer badge and the tab labels count one of each, and items are opened
 * from the discussion and partner tabs. Opening the discussion item empties that tab, and after
 * the partner returns Home the badge is hidden.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/** The badge of the drawer's Notifications row, "" while hidden. */
	static String badge(Activity home) {
		// Drawer row 1 is the Notifications row; its view is built fresh from the adapter with no
		// view to reuse, so the badge follows the adapter's current data rather than what is on
		// screen.
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		TextView badge = (TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.notificationCountView);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** The label of a tab (under Robolectric the tabs are kept by the TabActivity's shadow). */
	static String label(TabHost tabs, String tag) {
		// The tab spec is taken from the TabHost's shadow and its shadow extracted, since the
		// indicator label is read there.
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag(tag))).getIndicatorLabel();
	}

	/**
	 * The partner's drawer badge counts the invitation, the share and the comment; each tab
	 * downloads its notifications, an item's opens its edit screen, a partner's Manage Partners.
	 */
	@Test
	public void notificationsOpenTheirItems() throws Exception {
		Activity home = ShareTest.shared("na@example.org", "nb@example.org", "shared task");
		DiscussionTest.post(DiscussionTest.discussions(TaskTest.open(home, "shared task")), "Look");
		Activity partnerHome = PartnersTest.signIn("nb@example.org", "2468", false);
		// The count comes in after sign-in, so the test polls for it.
		AppDriver.waitFor("the badge", () -> badge(partnerHome).equals("3"));
		AppDriver.drawerRow(partnerHome, 1);
		NotificationActivity notifications = (NotificationActivity) AppDriver.follow(partnerHome, NotificationActivity.class);
		TabHost tabs = notifications.getTabHost();
		assertEquals("Sharing (1)", label(tabs, "Sharing"));
		assertEquals("Partner (1)", label(tabs, "Partner"));
		assertEquals("Discuss (1)", label(tabs, "Discuss"));
		AppDriver.expectRows(notifications, R.id.sharing_listview, R.id.notification_comment_view, "shared task");

		tabs.setCurrentTab(2);
		// The discussion row's name is the item's kind, "task", not its title.
		AppDriver.expectRows(notifications, R.id.discussion_listview, R.id.notification_name_view, "task");
		AppDriver.tap(notifications, R.id.discussion_listview, 0);
		Activity edit = AppDriver.follow(notifications, TaskEditActivity.class);
		assertEquals("shared task", ((TextView) edit.findViewById(R.id.title_field)).getText().toString());
		AppDriver.returnTo(notifications);
		// After its item is opened, the comment notification is gone from the list.
		AppDriver.expectRows(notifications, R.id.discussion_listview, R.id.notification_name_view);

		tabs.setCurrentTab(1);
		AppDriver.expectRows(notifications, R.id.partnership_listview, R.id.notification_name_view, "na@example.org");
		AppDriver.tap(notifications, R.id.partnership_listview, 0);
		AppDriver.follow(notifications, ManagePartnersActivity.class);
		AppDriver.returnTo(partnerHome);
		// The test waits until the badge is hidden, which badge reports as an empty string.
		AppDriver.waitFor("no badge", () -> badge(partnerHome).isEmpty());
	}
}
