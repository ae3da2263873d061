/*
 * Checks that task comments travel between sharing partners: a shared task is opened from Home, a
 * comment posted from its Discussions screen, and the partner, signed in afterwards, sees it on
 * the task's edit screen and in the thread, then answers.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import T2Database.T2DBAdapter;

@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

	/** The edit screen's discussion row, then Discussions. */
	static Activity discussions(Activity edit) {
		// Tapping the edit screen's discussion row starts Discussions, which follow returns once
		// it runs.
		AppDriver.click(edit, R.id.discussion_view);
		return AppDriver.follow(edit, Discussions.class);
	}

	/** Types a comment and sends it from the keyboard, then waits for its upload. */
	static void post(Activity discussions, String comment) {
		EditText field = (EditText) discussions.findViewById(R.id.comment_field);
		field.setText(comment);
		// IME_ACTION_SEND goes through the field's editor-action handling, the path the keyboard's
		// send key takes, so no button is pressed.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Posting only queues the comment; the database's list of updated discussions empties once
		// it is uploaded, so the partner can fetch it.
		AppDriver.waitFor("the upload", () -> T2DBAdapter.getInstance().getUpdatedDiscussions().isEmpty());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A comment on a shared task reaches the partner, readable, and the partner's reply joins the thread. */
	@Test
	public void commentReachesThePartner() throws Exception {
		Activity home = ShareTest.shared("da@example.org", "db@example.org", "talk");
		Activity thread = discussions(TaskTest.open(home, "talk"));
		post(thread, "Hello Bo");
		AppDriver.expectRows(thread, R.id.comments_listview, R.id.discussion_comment_view, "Hello Bo");

		home = PartnersTest.signIn("db@example.org", "2468", false);
		AppDriver.drawerRow(home, 4);
		TaskTest.expect(home, "talk");
		Activity edit = TaskTest.open(home, "talk");
		// Waited for because the comment reaches this device through a background download.
		AppDriver.waitFor("the latest comment", () -> text(edit, R.id.discussion_comment_view).equals("Hello Bo"));
		assertEquals("Ann Lee", text(edit, R.id.discussion_name_view));
		thread = discussions(edit);
		AppDriver.expectRows(thread, R.id.comments_listview, R.id.discussion_name_view, "Ann Lee");
		post(thread, "Hi Ann");
		AppDriver.expectRows(thread, R.id.comments_listview, R.id.discussion_comment_view, "Hi Ann", "Hello Bo");
	}
}
