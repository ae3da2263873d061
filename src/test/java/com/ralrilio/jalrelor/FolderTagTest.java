/*
 * Tests the folder and tag pickers reached from a task's editor: creating entries through each
 * picker's add dialog, picking them for a task and browsing the task list by folder and by tag. A
 * second test creates folders and tags straight on the server, as another device would, and checks
 * they appear after a relaunch in the pickers' order, and that deleting a folder leaves the tag
 * with the same name. add is shared with FilesTest, and madeElsewhere depends on UserData.userid,
 * so a user must be signed in first.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import DataHolder.T2FolderHolder;
import DataHolder.T2TagHolder;
import DataHolder.UserData;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

@RunWith(RobolectricTestRunner.class)
public class FolderTagTest {

	/** A picker's "add" menu item and its name dialog. */
	static void add(Activity picker, int menuItem, String name) {
		// The dialog's whole view is cast to EditText, so this works only while the name dialog's
		// content view is the text field itself.
		shadowOf(picker).clickMenuItem(menuItem);
		AlertDialog dialog = AppDriver.dialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		AppDriver.press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** A folder and a tag made on another device of the same user. */
	static void madeElsewhere(String name) {
		T2FolderHolder folder = new T2FolderHolder();
		// The id is the user id, an underscore and the name, so calling this twice with one name
		// gives one id; the folder and the tag share that string but go to different URLs.
		folder.setmFolderId(UserData.userid + "_" + name);
		folder.setmFolderName(name);
		ArrayList<T2FolderHolder> folders = new ArrayList<T2FolderHolder>();
		folders.add(folder);
		// Only the id and name are set, and the server's response is ignored.
		T2Utils.getJSONResponse(WebAPIs.getModifyFolderURL(), WebAPIs.getFolderData(folders));
		T2TagHolder tag = new T2TagHolder();
		tag.setmTagId(UserData.userid + "_" + name);
		tag.setmTagName(name);
		ArrayList<T2TagHolder> tags = new ArrayList<T2TagHolder>();
		tags.add(tag);
		T2Utils.getJSONResponse(WebAPIs.getModifyTagURL(), WebAPIs.getTagData(tags));
	}

	/** A new folder and a new tag picked for a task, then the task browsed by folder and by tag. */
	@Test
	public void taskGetsNewFolderAndTag() {
		Activity home = TaskTest.tasks("f1@example.org");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, "Report");
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		add(folders, R.id.menu_addfolder, "Work");
		// The same name is added twice, and the next line expects one "Work" row, so a duplicate
		// name must not be listed twice.
		add(folders, R.id.menu_addfolder, "Work");
		// Default Folder is always listed first, so the new folder is row 1.
		AppDriver.expectRows(folders, R.id.folder_list, R.id.folder_name, "Default Folder", "Work");
		AppDriver.tap(folders, R.id.folder_list, 1);
		AppDriver.returnResult(folders, edit);
		assertEquals("Work", ((TextView) edit.findViewById(R.id.folder_name_txt)).getText().toString());
		AppDriver.click(edit, R.id.tags_field);
		Activity tags = AppDriver.follow(edit, ViewTagsActivity.class);
		add(tags, R.id.menu_addtag, "Urgent");
		AppDriver.tap(tags, R.id.folder_list, 0);
		AppDriver.click(tags, R.id.tag_done);
		AppDriver.returnResult(tags, edit);
		assertEquals("Urgent", ((TextView) edit.findViewById(R.id.tags_field)).getText().toString());
		AppDriver.click(edit, R.id.save_button);
		AppDriver.returnTo(home);

		Spinner view = (Spinner) home.getActionBar().getCustomView().findViewById(R.id.spinner);
		// Spinner row 7 lists folders as rows of the task list; row 1 is Work, and tapping it must
		// show the task.
		view.setSelection(7);
		AppDriver.expectRows(home, R.id.taskListView, R.id.folder_name, "Default Folder", "Work");
		AppDriver.tap(home, R.id.taskListView, 1);
		TaskTest.expect(home, "Report");
		view = (Spinner) home.getActionBar().getCustomView().findViewById(R.id.spinner);
		// Spinner row 8 lists tags; Urgent is the only tag, so it is row 0.
		view.setSelection(8);
		AppDriver.expectRows(home, R.id.taskListView, R.id.folder_name, "Urgent");
		// The options menu is rebuilt and the spinner read again after settle; its selection must
		// still be 8, so rebuilding the menu does not reset the view.
		home.invalidateOptionsMenu();
		AppDriver.settle(home);
		assertEquals(8, ((Spinner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).getSelectedItemPosition());
		AppDriver.tap(home, R.id.taskListView, 0);
		TaskTest.expect(home, "Report");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.settle(edit);
		// A new task must still start in Default Folder after browsing by Work.
		assertEquals("Default Folder", ((TextView) edit.findViewById(R.id.folder_name_txt)).getText().toString());
	}

	/** Folders and tags made on another device arrive at the next start, also those listed after one already here. */
	@Test
	public void foldersAndTagsMadeElsewhereArriveAndAFolderIsDeleted() {
		Activity home = TaskTest.tasks("f2@example.org");
		// Older is sent before this device adds Here, and Newer after, so both orders of arrival
		// are covered.
		madeElsewhere("Older");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		add(folders, R.id.menu_addfolder, "Here");
		AppDriver.returnTo(edit);
		AppDriver.click(edit, R.id.tags_field);
		add(AppDriver.follow(edit, ViewTagsActivity.class), R.id.menu_addtag, "Here");
		madeElsewhere("Newer");

		// A fresh launch is what picks up the server's folders and tags; row 4 of the drawer
		// returns to the task list.
		home = AppDriver.follow(AppDriver.launch(), HomeActivity.class);
		AppDriver.follow(home, null);
		AppDriver.drawerRow(home, 4);
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.click(edit, R.id.creator_layout);
		folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		// The rows come after Default Folder in name order, not in the order they were made.
		AppDriver.expectRows(folders, R.id.folder_list, R.id.folder_name, "Default Folder", "Here", "Newer", "Older");
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		// The long-click listener is called directly at position 3, which is Older, with no row
		// view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		AppDriver.expectRows(folders, R.id.folder_list, R.id.folder_name, "Default Folder", "Here", "Newer");
		AppDriver.returnTo(edit);
		AppDriver.click(edit, R.id.tags_field);
		// Deleting the folder does not delete the tag of the same name, even though both were sent
		// with the same id string.
		AppDriver.expectRows(AppDriver.follow(edit, ViewTagsActivity.class), R.id.folder_list, R.id.folder_name, "Here", "Newer", "Older");
	}
}
