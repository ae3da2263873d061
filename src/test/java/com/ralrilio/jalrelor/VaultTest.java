/*
 * Robolectric tests that drive the vault screens end to end through AppDriver. Each test calls
 * openVault with its own address, adds items through newItem and saves them with DiaryTest.save.
 * It then checks the outcome in list rows through expect, in dialogs and toasts, in T2VaultHolder,
 * or in ApiServer's mail log. open enters an item's editor from its list row, and selectFirst puts
 * the list into edit mode with the first row ticked.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralrilio.customcontrols.CustomSpiner;

import DataHolder.T2VaultHolder;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;
import server.ApiServer;

/** The vault, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

	/**
	 * Registers the address with password 1234 and picks drawer row 5 on Home. The Activity
	 * returned is Home itself, which then holds the vault list that expect, open and selectFirst
	 * look up.
	 */
	static Activity openVault(String mail) {
		Activity home = RegistrationTest.register(mail, "1234");
		AppDriver.drawerRow(home, 5);
		AppDriver.follow(home, null);
		return home;
	}

	/** The list's "New": the title typed, then the secret typed after a tap unlocks its field. */
	static Activity newItem(Activity home, String title, String secret) {
		shadowOf(home).clickMenuItem(R.id.vault_menu_new_item);
		Activity edit = AppDriver.follow(home, VaultEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		AppDriver.click(edit, R.id.description_field);
		AppDriver.type(edit, R.id.description_field, secret);
		return edit;
	}

	/**
	 * Compares the title_field of the vault list's rows with titles. Called with no titles after a
	 * delete, it checks for an empty list.
	 */
	static void expect(Activity home, String... titles) {
		AppDriver.expectRows(home, R.id.vaultListView, R.id.title_field, titles);
	}

	/**
	 * Taps a row of Home's vault list and returns the screen reached from the VaultEditActivity
	 * that the tap starts.
	 */
	static Activity open(Activity home, int row) {
		AppDriver.follow(home, null);
		AppDriver.tap(home, R.id.vaultListView, row);
		return AppDriver.follow(AppDriver.follow(home, VaultEditActivity.class), null);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Long-presses the list for edit mode and ticks its first row. */
	static void selectFirst(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.vaultListView);
		// The long-click listener is called directly, with row 0's view and position 0, to switch
		// on edit mode. settle lets the list redraw before row 0 is fetched again to click its
		// selection box.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppDriver.settle(home);
		list.getChildAt(0).findViewById(R.id.task_selection_box).performClick();
	}

	@Test
	public void itemNeedsATitle() {
		Activity home = openVault("vt@example.org");
		Activity edit = newItem(home, "", "PIN 4321");
		AppDriver.click(edit, R.id.save_button);
		// With an empty title, save brings up a dialog instead of saving. After its positive
		// button the editor is still open, so the title can be filled in and saved.
		AlertDialog refused = AppDriver.dialog();
		assertEquals("A309", String.valueOf(shadowOf(refused).getTitle()));
		AppDriver.press(refused, AlertDialog.BUTTON_POSITIVE);
		assertFalse(edit.isFinishing());
		AppDriver.type(edit, R.id.title_field, "Bank");
		DiaryTest.save(home, edit);
		// A new item saves with toast A305; an edit of an existing item gives A310 instead, as the
		// next test checks.
		assertEquals("A305", ShadowToast.getTextOfLatestToast());
		expect(home, "Bank");
	}

	/** The secret shows as **** until tapped, and an edit of the title alone keeps it. */
	@Test
	public void secretStaysMaskedAndIsKeptWhenTheTitleIsEdited() {
		Activity home = openVault("vs@example.org");
		DiaryTest.save(home, newItem(home, "Bank", "PIN 4321"));
		Activity edit = open(home, 0);
		// Reopened, the secret field shows the mask rather than the stored text until it is
		// tapped.
		assertEquals("****", text(edit, R.id.description_field));
		AppDriver.type(edit, R.id.title_field, "Bank card");
		DiaryTest.save(home, edit);
		assertEquals("A310", ShadowToast.getTextOfLatestToast());
		expect(home, "Bank card");
		// Reads the first item straight from T2VaultHolder, so the check covers the saved secret
		// and not only the form: the edit of the title alone kept PIN 4321.
		assertEquals("PIN 4321", T2VaultHolder.getVaultFor(T2VaultHolder.getVaultList("").get(0).getVaultID(), home).getVaultDescription());
		Activity again = open(home, 0);
		AppDriver.click(again, R.id.description_field);
		assertEquals("PIN 4321", text(again, R.id.description_field));
		AppDriver.click(again, R.id.delete_button);
		AlertDialog sure = AppDriver.dialog();
		// Deleting from the editor asks first. The editor finishes only after the positive button,
		// and returnTo brings Home back so the list can be checked empty.
		assertEquals("A316", AppDriver.message(sure));
		AppDriver.press(sure, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the editor to close", again::isFinishing);
		AppDriver.returnTo(home);
		expect(home);
	}

	/** The item, its secret and its file reach a second device, which views the file and removes it, also from the server. */
	@Test
	public void attachedFileReachesAnotherDeviceWhichRemovesIt() throws Exception {
		Activity home = openVault("vf@example.org");
		Activity edit = newItem(home, "Passport", "No 123");
		// Attaches FilesTest.SCAN. Viewing the attachment must return the same bytes, first here
		// and then after signing in again.
		AppDriver.attachPhoto(edit, 0, FilesTest.SCAN);
		DiaryTest.save(home, edit);
		assertArrayEquals(FilesTest.SCAN, AppDriver.viewAttachment(open(home, 0)));

		// Signing out and back in with the same account stands for a second device, so the item,
		// its secret and the file must come back from the server.
		AppDriver.signOut(home);
		Activity other = AppDriver.follow(LoginTest.signIn("vf@example.org", "1234"), HomeActivity.class);
		AppDriver.drawerRow(other, 5);
		Activity there = open(other, 0);
		AppDriver.click(there, R.id.description_field);
		assertEquals("No 123", text(there, R.id.description_field));
		// The URL is built from the stored file name before the removal, so the same address can
		// be fetched afterwards. There getJSONResponseString must give null once the file is gone.
		String url = WebAPIs.getFileURL("vault_file/" + T2VaultHolder.getVaultList("").get(0).getVaultFileStoredName());
		assertArrayEquals(FilesTest.SCAN, AppDriver.viewAttachment(there));
		AppDriver.click(there, R.id.imageView2);
		AlertDialog remove = AppDriver.dialog();
		assertEquals("A318", AppDriver.message(remove));
		AppDriver.press(remove, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the removal", () -> "A315".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, there.findViewById(R.id.attachment_icon).getVisibility());
		assertEquals(null, T2Utils.getJSONResponseString(url));
	}

	/** Browsing by folder and by tag, and a search that matches the secret. */
	@Test
	public void itemsAreFoundByFolderTagAndSecret() {
		Activity home = openVault("vb@example.org");
		Activity edit = newItem(home, "Bank", "PIN 4321");
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		FolderTagTest.add(folders, R.id.menu_addfolder, "Money");
		// Row 1 is picked because the folder list starts with the default folder; the folder view
		// further down reads Default Folder, then Money.
		AppDriver.tap(folders, R.id.folder_list, 1);
		AppDriver.returnResult(folders, edit);
		AppDriver.click(edit, R.id.tags_field);
		Activity tags = AppDriver.follow(edit, ViewTagsActivity.class);
		FolderTagTest.add(tags, R.id.menu_addtag, "Cards");
		// The tag list has no preset row, so Cards, just added, is row 0, as the tag view further
		// down shows.
		AppDriver.tap(tags, R.id.folder_list, 0);
		AppDriver.click(tags, R.id.tag_done);
		AppDriver.returnResult(tags, edit);
		DiaryTest.save(home, edit);
		DiaryTest.save(home, newItem(home, "Mail", "hunter2"));

		CustomSpiner view = (CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner);
		// Spinner position 3 lists folders and position 4 lists tags, so the rows carry
		// folder_name. Tapping one lists only the items filed under it, here just Bank.
		view.setSelection(3);
		AppDriver.expectRows(home, R.id.vaultListView, R.id.folder_name, "Default Folder", "Money");
		AppDriver.tap(home, R.id.vaultListView, 1);
		expect(home, "Bank");
		view = (CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner);
		view.setSelection(4);
		AppDriver.expectRows(home, R.id.vaultListView, R.id.folder_name, "Cards");
		AppDriver.tap(home, R.id.vaultListView, 0);
		expect(home, "Bank");
		((CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(1);
		// Position 1 brings back the item list. The search hunter finds Mail only through its
		// secret hunter2, since neither title contains it.
		shadowOf(home).clickMenuItem(R.id.vault_menu_search);
		AppDriver.type(home, R.id.search_field, "hunter");
		expect(home, "Mail");
	}

	@Test
	public void selectedItemIsMailedThenDeleted() {
		Activity home = openVault("vm@example.org");
		DiaryTest.save(home, newItem(home, "Bank", "PIN 4321"));
		expect(home, "Bank");
		// Mailing works on the selected row. The address typed in the dialog must be the first
		// field of the first mail ApiServer recorded.
		selectFirst(home);
		shadowOf(home).clickMenuItem(R.id.vault_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("bo@example.org");
		AppDriver.press(mail, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the mail", () -> "A302".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("bo@example.org", ApiServer.mails().get(0)[0]);
		selectFirst(home);
		shadowOf(home).clickMenuItem(R.id.vault_menu_delete);
		AlertDialog sure = AppDriver.dialog();
		// Confirming this dialog deletes the selected item, which leaves the list empty.
		assertEquals("A303", AppDriver.message(sure));
		AppDriver.press(sure, AlertDialog.BUTTON_POSITIVE);
		expect(home);
	}
}
