/*
 * Drives the diary screens end to end under Robolectric. Each test registers a new account, opens
 * the diary from the drawer and works the list and the DiaryEditActivity editor only through taps,
 * menus, dialogs and typed text. The helpers pass screens along in the order the app needs:
 * newEntry opens an editor from the list, save closes it and waits for its attachment queue to
 * drain, and returnResult hands a picker's result back to the editor that started it. Assertions
 * read row views built straight from the list adapter and, for sync, the local holders and the
 * server's file URL.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.ralrilio.customcontrols.CustomSpiner;

import DataHolder.T2AttachmentHolder;
import DataHolder.T2DiaryHolder;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

/** The diary, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/**
	 * Arbitrary bytes used as the attached photo; the round-trip test compares the bytes viewed on
	 * each device with this array as it stands.
	 */
	static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

	/**
	 * Every test starts here with a new account on password 1234; drawer row 9 switches home
	 * itself to the diary list, so the returned activity is home and not a new screen.
	 */
	static Activity openDiary(String mail) {
		Activity home = RegistrationTest.register(mail, "1234");
		AppDriver.drawerRow(home, 9);
		return home;
	}

	/** The list's "New" opens an empty editor with the title filled in. */
	static Activity newEntry(Activity home, String title) {
		// clickMenuItem hands the item straight to the activity's selection handler without
		// building the options menu first.
		shadowOf(home).clickMenuItem(R.id.diary_menu_new_item);
		Activity edit = AppDriver.follow(home, DiaryEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		return edit;
	}

	/** Saves the editor, waits for any attachment to be sent and comes back to the list. */
	static void save(Activity home, Activity edit) {
		AppDriver.click(edit, R.id.save_button);
		// The editor must finish before the attachment check, because the attachment queue is
		// already empty before the save runs and checking it first could pass too early.
		AppDriver.waitFor("the editor to close", edit::isFinishing);
		// An empty attachment list is read as every queued file having been sent.
		AppDriver.waitFor("the attachment upload", () -> T2AttachmentHolder.getAttachementsList().isEmpty());
		AppDriver.returnTo(home);
	}

	static ListView list(Activity home) {
		// Runs AppDriver.follow on home before every lookup, and fetches the ListView anew each
		// time instead of keeping one.
		AppDriver.follow(home, null);
		return (ListView) home.findViewById(R.id.diaryListView);
	}

	static String title(ListView list, int row) {
		// Builds a fresh row view from the adapter with no view to recycle, so the text comes from
		// the adapter's current data even for rows not on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title_field)).getText().toString();
	}

	static Activity open(Activity home, int row) {
		ListView list = list(home);
		// Passes the row's own view with row as both position and id to the list's item-click
		// handling.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The first follow moves to the DiaryEditActivity the tap started; the second runs
		// AppDriver.follow on that editor with no target before its fields are read.
		return AppDriver.follow(AppDriver.follow(home, DiaryEditActivity.class), null);
	}

	/** Taps the row named name in a list of folders or tags. */
	static void pick(ListView rows, String name) {
		// Every row is checked and each one whose folder name matches is clicked; with no match
		// nothing is clicked and no error is raised, so a later assertion is what fails.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.folder_name)).getText().toString().equals(name))
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	/** Adds a folder or tag through the picker's menu and picks it. */
	static void addAndPick(Activity picker, int addItem, String name) {
		shadowOf(picker).clickMenuItem(addItem);
		AlertDialog add = AppDriver.dialog();
		((EditText) shadowOf(add).getView()).setText(name);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the new folder or tag reach the picker's list before pick
		// scans it.
		shadowOf(Looper.getMainLooper()).idle();
		pick((ListView) picker.findViewById(R.id.folder_list), name);
	}

	/** Hands the result of finished, which caller started for a result, back to caller. */
	static void returnResult(Activity caller, Activity finished) {
		// Requests for results are taken off the caller's queue in order until one targets
		// finished's class; any skipped on the way are consumed and gone for later calls.
		IntentForResult asked;
		do {
			asked = shadowOf(caller).getNextStartedActivityForResult();
		} while (!asked.intent.getComponent().getClassName().equals(finished.getClass().getName()));
		// Replays finished's result code and data to caller, paired with the intent caller itself
		// sent.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppDriver.returnTo(caller);
	}

	/** Chooses a row of the list's filter spinner (1 All, 3 Folder, 4 Tag, 5 Partner). */
	static void filter(Activity home, int position) {
		((CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(position);
		// Lets home react to the new filter before the caller reads the list.
		AppDriver.follow(home, null);
	}

	@Test
	public void entryWithDateFolderAndTagIsFoundByEachView() {
		Activity home = openDiary("dia@example.org");
		Activity edit = newEntry(home, "Trip");
		AppDriver.type(edit, R.id.description_field, "Beach day");
		AppDriver.click(edit, R.id.date_view);
		DatePickerDialog date = (DatePickerDialog) AppDriver.dialog();
		// Months count from zero, so 6 is July; the reopened entry must read Wed, Jul 14, 2021.
		date.updateDate(2021, 6, 14);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The creator row opens the folder picker.
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		addAndPick(folders, R.id.menu_addfolder, "Holidays");
		returnResult(edit, folders);
		AppDriver.click(edit, R.id.tags_field);
		Activity tags = AppDriver.follow(edit, ViewTagsActivity.class);
		addAndPick(tags, R.id.menu_addtag, "Sea");
		// tag_done ends the tag picker so it has a result to hand back.
		AppDriver.click(tags, R.id.tag_done);
		returnResult(edit, tags);
		save(home, edit);
		// A second entry with only a title gives each filter and the search something to leave
		// out.
		save(home, newEntry(home, "Work"));

		assertEquals(2, list(home).getAdapter().getCount());
		filter(home, 3);
		// Under the Folder filter the list shows folders; picking Holidays narrows it to the one
		// entry filed there.
		pick(list(home), "Holidays");
		assertEquals("Trip", title(list(home), 0));
		assertEquals(1, list(home).getAdapter().getCount());
		filter(home, 4);
		pick(list(home), "Sea");
		assertEquals(1, list(home).getAdapter().getCount());
		filter(home, 1);
		shadowOf(home).clickMenuItem(R.id.diary_menu_search);
		AppDriver.type(home, R.id.search_field, "Wor");
		assertEquals("Work", title(list(home), 0));
		assertEquals(1, list(home).getAdapter().getCount());
		AppDriver.type(home, R.id.search_field, "");

		// Clearing the search brings both entries back in an order the test does not rely on, so
		// Trip's row is found by its title.
		Activity trip = open(home, title(list(home), 0).equals("Trip") ? 0 : 1);
		assertEquals("Beach day", ((TextView) trip.findViewById(R.id.description_field)).getText().toString());
		assertEquals("Wed, Jul 14, 2021", ((TextView) trip.findViewById(R.id.date_view)).getText().toString());
		assertEquals("Holidays", ((TextView) trip.findViewById(R.id.folder_name_txt)).getText().toString());
		assertEquals("Sea", ((TextView) trip.findViewById(R.id.tags_field)).getText().toString());
	}

	@Test
	public void entryWithoutTitleIsRefused() {
		// An empty title with a description filled in is refused: the editor shows a dialog titled
		// A408 and stays open.
		Activity edit = newEntry(openDiary("din@example.org"), "");
		AppDriver.type(edit, R.id.description_field, "No title");
		AppDriver.click(edit, R.id.save_button);
		assertEquals("A408", String.valueOf(shadowOf(AppDriver.dialog()).getTitle()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void entryIsEditedThenDeleted() {
		Activity home = openDiary("die@example.org");
		save(home, newEntry(home, "Draft"));
		Activity edit = open(home, 0);
		AppDriver.type(edit, R.id.title_field, "Final");
		save(home, edit);
		assertEquals("Final", title(list(home), 0));
		Activity again = open(home, 0);
		AppDriver.click(again, R.id.delete_button);
		AlertDialog sure = AppDriver.dialog();
		assertEquals("A416", AppDriver.message(sure));
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the editor to close", again::isFinishing);
		AppDriver.returnTo(home);
		assertEquals(0, list(home).getAdapter().getCount());
	}

	/** The attachment round trip: queued, sent, shown here and on a second device, removed there through the server. */
	@Test
	public void cameraPhotoIsShownHereAndOnAnotherDeviceThenRemoved() throws Exception {
		Activity home = openDiary("dip@example.org");
		Activity edit = newEntry(home, "Trip");
		AppDriver.attachPhoto(edit, 1, PHOTO);
		save(home, edit);
		// viewAttachment returns the bytes shown for the entry, which must equal what was
		// attached.
		assertArrayEquals(PHOTO, AppDriver.viewAttachment(open(home, 0)));

		AppDriver.signOut(home);
		// Signing the same account in again reloads the diary, so the entry and its photo must
		// come back from the server as another device would get them.
		Activity other = AppDriver.follow(LoginTest.signIn("dip@example.org", "1234"), HomeActivity.class);
		AppDriver.drawerRow(other, 9);
		Activity there = open(other, 0);
		assertArrayEquals(PHOTO, AppDriver.viewAttachment(there));
		AppDriver.click(there, R.id.imageView2);
		// Confirming the dialog removes the attachment; toast A419 marks that the removal
		// finished.
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the removal", () -> "A419".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, there.findViewById(R.id.attachment_icon).getVisibility());
		String id = T2DiaryHolder.getDiaryList("").get(0).getDiaryId();
		// The local record no longer names a file, and the server's file URL for the entry returns
		// nothing.
		assertEquals("", T2DiaryHolder.getStoredFileName(id));
		assertNull(T2Utils.getJSONResponseString(WebAPIs.getFileURL("diary_file/" + id + ".jpg")));
	}

	@Test
	public void selectedEntryIsMailed() {
		Activity home = openDiary("dim@example.org");
		save(home, newEntry(home, "Trip"));
		ListView list = list(home);
		// The long-press goes straight to the list's listener to enter edit mode; settle lets the
		// selection boxes appear before one is clicked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppDriver.settle(home);
		list.getChildAt(0).findViewById(R.id.task_selection_box).performClick();
		shadowOf(home).clickMenuItem(R.id.diary_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("bo@example.org");
		mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending runs in the background, so the test waits for toast A402 instead of checking
		// right after the button.
		AppDriver.waitFor("the mail to be sent", () -> "A402".equals(ShadowToast.getTextOfLatestToast()));
	}
}
