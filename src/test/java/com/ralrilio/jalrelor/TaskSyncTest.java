/*
 * Checks that task changes travel through the server between devices of one user. Each
 * signInOnNewDevice call starts a fresh device, signs in with passcode 1234, the one
 * TaskTest.tasks registers with, and opens the task list. The test creates tasks on the first
 * device, checks and changes them on a second, and reads the result on a third.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSyncTest {

	static Activity signInOnNewDevice(String mail) {
		AppDriver.newDevice();
		Activity login = AppDriver.tapRow(AppDriver.follow(AppDriver.launch(), LaunchActivity.class), 0, LoginActivity.class);
		AppDriver.type(login, R.id.edittext_email, mail);
		AppDriver.type(login, R.id.edittext_passcode, "1234");
		Activity home = AppDriver.follow(AppDriver.follow(login, HomeActivity.class), null);
		AppDriver.drawerRow(home, 4);
		return home;
	}

	/** Tasks added, edited and deleted on one device reach the user's other device, with folder and tags. */
	@Test
	public void tasksReachTheOtherDevice() {
		Activity home = TaskTest.tasks("s1@example.org");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, "keep");
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		FolderTagTest.add(folders, R.id.menu_addfolder, "Work");
		// Row 1 is tapped in the folder list and row 0 in the tag list; the assertions on the
		// second device confirm these taps picked Work and Urgent.
		AppDriver.tap(folders, R.id.folder_list, 1);
		// The picker's result is handed back to the waiting edit screen, which fills its folder
		// field from it.
		AppDriver.returnResult(folders, edit);
		AppDriver.click(edit, R.id.tags_field);
		Activity tags = AppDriver.follow(edit, ViewTagsActivity.class);
		FolderTagTest.add(tags, R.id.menu_addtag, "Urgent");
		AppDriver.tap(tags, R.id.folder_list, 0);
		AppDriver.click(tags, R.id.tag_done);
		AppDriver.returnResult(tags, edit);
		AppDriver.click(edit, R.id.save_button);
		TaskTest.newTask(home, "drop", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "keep", "drop");
		// Signing out here ends the first device's session before the next sign-in.
		AppDriver.signOut(home);

		home = signInOnNewDevice("s1@example.org");
		TaskTest.expect(home, "keep", "drop");
		edit = TaskTest.open(home, "keep");
		assertEquals("Work", ((TextView) edit.findViewById(R.id.folder_name_txt)).getText().toString());
		assertEquals("Urgent", ((TextView) edit.findViewById(R.id.tags_field)).getText().toString());
		AppDriver.type(edit, R.id.title_field, "keep, edited");
		AppDriver.click(edit, R.id.save_button);
		AppDriver.returnTo(home);
		AppDriver.click(TaskTest.open(home, "drop"), R.id.delete_button);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		AppDriver.returnTo(home);
		// Only the edited task remains; the deleted one must not come back from the server.
		TaskTest.expect(home, "keep, edited");
		AppDriver.signOut(home);

		// A third device shows that the edit and the deletion made on the second device reached
		// the server.
		home = signInOnNewDevice("s1@example.org");
		TaskTest.expect(home, "keep, edited");
	}
}
