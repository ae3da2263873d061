/*
 * Drives the files screen end to end under Robolectric, from registering a user, adding camera or
 * gallery pictures and saving them to checking the list, the editor's preview, the server and a
 * second sign-in. The static helpers chain together: openFiles leaves Home on the files list,
 * addFile returns the editor the picture opened in, DiaryTest.save saves it and returns to Home,
 * and expect checks the list rows. Other test classes reuse several of these helpers.
 * fileElsewhere and the server checks use the same WebAPIs and T2Utils calls as the app, and they
 * read UserData.userid, so a user must be registered or signed in before they run.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralrilio.customcontrols.CustomSpiner;

import DataHolder.T2FileHolder;
import DataHolder.UserData;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;
import server.ApiServer;

/** Files, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/** A real picture: the file screen decodes it for its preview. */
	static final byte[] SCAN = png();

	/**
	 * Encodes a 4 by 3 RGB image, all pixels left at their default zero, as PNG in memory, so SCAN
	 * holds bytes an image decoder accepts rather than arbitrary data.
	 */
	static byte[] png() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			// Writing to a ByteArrayOutputStream is not expected to fail, but ImageIO.write
			// declares IOException; it is rethrown unchecked so png() can initialise the static
			// SCAN field.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Row 7 is the fourth category row, which HomeTest's drawer loop maps to FilesListFragment;
	 * the list is a fragment, so Home itself is returned.
	 */
	static Activity openFiles(String mail) {
		Activity home = RegistrationTest.register(mail, "1234");
		AppDriver.drawerRow(home, 7);
		AppDriver.follow(home, null);
		return home;
	}

	/** The list's camera or gallery item, answered with bytes; returns the editor with the title filled in. */
	static Activity addFile(Activity home, boolean camera, String title) throws Exception {
		// The menu click is passed as a callback so pickPhoto can answer the picker it starts with
		// SCAN; `camera` chooses both the menu item and the kind of pick.
		AppDriver.pickPhoto(home, () -> shadowOf(home).clickMenuItem(camera ? R.id.camera : R.id.gallery), camera, SCAN);
		Activity edit = AppDriver.follow(home, FilesEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		return edit;
	}

	/**
	 * Called with no titles, this asserts that the list is empty, as the delete tests do.
	 */
	static void expect(Activity home, String... titles) {
		AppDriver.expectRows(home, R.id.filesListView, R.id.title_field, titles);
	}

	/**
	 * Tapping row `row` opens FilesEditActivity, and the outer follow is applied to that editor;
	 * its result is what callers hand to viewAttachment.
	 */
	static Activity open(Activity home, int row) {
		AppDriver.follow(home, null);
		AppDriver.tap(home, R.id.filesListView, row);
		return AppDriver.follow(AppDriver.follow(home, FilesEditActivity.class), null);
	}

	/** Chooses a row of the list's filter spinner (3 Folder, 4 Tag) and taps the folder or tag named `group`. */
	static void browse(Activity home, int view, String group) {
		((CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(view);
		// The folder or tag rows may not exist right after the spinner changes, so the test polls
		// for them, then looks up the row index by name so the tap does not depend on row order.
		AppDriver.waitFor(group, () -> AppDriver.rows(home, R.id.filesListView, R.id.folder_name).contains(group));
		AppDriver.tap(home, R.id.filesListView, AppDriver.rows(home, R.id.filesListView, R.id.folder_name).indexOf(group));
	}

	/** Long-presses the list for edit mode and ticks its first row. */
	static void selectFirst(Activity home) {
		ListView list = (ListView) home.findViewById(R.id.filesListView);
		// The long-click listener is called directly with the first visible child, at position 0
		// and id 0, and settle runs before the checkbox is looked up, so edit mode has redrawn the
		// row first.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppDriver.settle(home);
		list.getChildAt(0).findViewById(R.id.task_selection_box).performClick();
	}

	/** A file the same user added on another device, as that device sends it up (title encrypted); returns its id. */
	static String fileElsewhere(String title) throws Exception {
		// The id is the user id plus a fixed suffix; creator, owner and the one shared id are all
		// the current user, so the file counts as that user's own.
		T2FileHolder file = new T2FileHolder();
		file.setFileId(UserData.userid + "_elsewhere");
		file.setFileCreatorId(UserData.userid);
		file.setFileOwner(UserData.userid);
		file.setFileSharedIds(new JSONArray().put(UserData.userid));
		file.setFileName(T2Utils.encrypt(title));
		file.setFileNameStored(T2Utils.encrypt(file.getFileId() + ".png"));
		file.setFileDate("1700000000");
		file.setModifiedTime("1700000000");
		Vector<T2FileHolder> files = new Vector<T2FileHolder>();
		files.add(file);
		// Only the encrypted record is posted through the app's own sync URL and payload builder;
		// no picture bytes go up here, and the response is ignored.
		T2Utils.getJSONResponseString(WebAPIs.escapedLoginURL(WebAPIs.getSynkFileURL(new Vector<String>())),
				WebAPIs.getFileData(files, new Vector<String>()));
		return file.getFileId();
	}

	@Test
	public void cameraPhotoNeedsATitleThenIsListedAndViewed() throws Exception {
		Activity home = openFiles("fc@example.org");
		// An empty title makes the first save fail, so the test can check the toast and that the
		// editor stays open before it types a real title.
		Activity edit = addFile(home, true, "");
		AppDriver.click(edit, R.id.save_button);
		assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		AppDriver.type(edit, R.id.title_field, "Receipt");
		DiaryTest.save(home, edit);
		expect(home, "Receipt");
		// The preview must hold exactly the bytes that were picked, byte for byte.
		assertArrayEquals(SCAN, AppDriver.viewAttachment(open(home, 0), R.id.files_preview));
	}

	/** The file reaches a second device, which shows its preview, views it and deletes it, also from the server. */
	@Test
	public void galleryFileReachesAnotherDeviceWhichDeletesIt() throws Exception {
		Activity home = openFiles("fg@example.org");
		DiaryTest.save(home, addFile(home, false, "Ticket"));
		AppDriver.signOut(home);
		Activity other = AppDriver.follow(LoginTest.signIn("fg@example.org", "1234"), HomeActivity.class);
		AppDriver.drawerRow(other, 7);
		expect(other, "Ticket");
		Activity there = open(other, 0);
		AppDriver.waitFor("the preview", () -> there.findViewById(R.id.files_preview).getVisibility() == View.VISIBLE);
		// The server URL is built while the file is still in the local list (getFileList with ""),
		// because after the delete there is no stored name left to read.
		String url = WebAPIs.getFileURL("file_file/" + T2FileHolder.getFileList("").get(0).getFileNameStored());
		assertArrayEquals(SCAN, AppDriver.viewAttachment(there, R.id.files_preview));
		AppDriver.click(there, R.id.delete_button);
		AlertDialog sure = AppDriver.dialog();
		assertEquals("A503", AppDriver.message(sure));
		AppDriver.press(sure, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the editor to close", there::isFinishing);
		AppDriver.returnTo(other);
		expect(other);
		// The test polls until the server answers null for that URL, which means the delete also
		// reached the server.
		AppDriver.waitFor("the server copy to go", () -> T2Utils.getJSONResponseString(url) == null);
	}

	/** A file not yet on this device, opened from a link, waits for its download and is renamed. */
	@Test
	public void fileOpenedFromALinkIsRenamed() throws Exception {
		Activity home = openFiles("fl@example.org");
		String id = fileElsewhere("Scan");
		// The link goes through NotifyingActivity as an ACTION_VIEW intent whose data URI ends in
		// the file id, and the test follows it to FilesEditActivity.
		Activity edit = AppDriver.follow(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NotifyingActivity.class)
				.setAction(Intent.ACTION_VIEW).setData(Uri.parse("jalrelor://open/file/" + id))), FilesEditActivity.class);
		TextView title = (TextView) edit.findViewById(R.id.title_field);
		// The title field gets the decrypted name only once the record has arrived, so the test
		// polls instead of asserting at once.
		AppDriver.waitFor("the download", () -> title.getText().toString().equals("Scan"));
		title.setText("Scan 2");
		AppDriver.click(edit, R.id.save_button);
		AppDriver.follow(edit, null);
		// The new name is checked in local storage through getFileFor before the list is checked.
		assertEquals("Scan 2", T2FileHolder.getFileFor(id).getFileName());
		AppDriver.returnTo(home);
		expect(home, "Scan 2");
	}

	@Test
	public void filesAreFoundByFolderTagAndSearch() throws Exception {
		Activity home = openFiles("ff@example.org");
		Activity edit = addFile(home, false, "Receipt");
		AppDriver.click(edit, R.id.creator_layout);
		Activity folders = AppDriver.follow(edit, ViewFoldersActivity.class);
		FolderTagTest.add(folders, R.id.menu_addfolder, "Tax");
		// Row 1 is the new folder: the picker lists Default Folder first, as FolderTagTest's
		// expected rows show.
		AppDriver.tap(folders, R.id.folder_list, 1);
		AppDriver.returnResult(folders, edit);
		AppDriver.click(edit, R.id.tags_field);
		Activity tags = AppDriver.follow(edit, ViewTagsActivity.class);
		FolderTagTest.add(tags, R.id.menu_addtag, "2024");
		// The tag picker has no default entry, so the only tag, just added, is row 0.
		AppDriver.tap(tags, R.id.folder_list, 0);
		AppDriver.click(tags, R.id.tag_done);
		AppDriver.returnResult(tags, edit);
		DiaryTest.save(home, edit);
		DiaryTest.save(home, addFile(home, false, "Ticket"));
		browse(home, 3, "Tax");
		// Only Receipt was given the folder and the tag, so Ticket must not appear when browsing
		// by either.
		expect(home, "Receipt");
		browse(home, 4, "2024");
		expect(home, "Receipt");
		((CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner)).setSelection(1);
		shadowOf(home).clickMenuItem(R.id.files_menu_search);
		// "Tick" is a partial query that matches only the second file's title.
		AppDriver.type(home, R.id.search_field, "Tick");
		expect(home, "Ticket");
	}

	@Test
	public void selectedFileIsMailedThenDeleted() throws Exception {
		Activity home = openFiles("fm@example.org");
		DiaryTest.save(home, addFile(home, true, "Receipt"));
		expect(home, "Receipt");
		selectFirst(home);
		shadowOf(home).clickMenuItem(R.id.files_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("bo@example.org");
		AppDriver.press(mail, AlertDialog.BUTTON_POSITIVE);
		// The mail is sent in the background, so the test waits for its toast before it reads the
		// server's recorded mails.
		AppDriver.waitFor("the mail", () -> "A502".equals(ShadowToast.getTextOfLatestToast()));
		// The first field of the first recorded mail must be the address typed into the dialog.
		assertEquals("bo@example.org", ApiServer.mails().get(0)[0]);
		selectFirst(home);
		shadowOf(home).clickMenuItem(R.id.files_menu_delete);
		AppDriver.press(AppDriver.dialog(), AlertDialog.BUTTON_POSITIVE);
		expect(home);
	}
}
