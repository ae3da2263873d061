/*
 * Drives the account settings screen end to end under Robolectric, through AppDriver and the
 * server replacement it starts once for the whole run. Each test registers its own address, waits
 * for Home's first sync, then reaches settings from Home's menu or the drawer's profile row.
 * registerAndSync, openSettings and changePasscode build on one another, so each test starts from
 * the state it needs. Results are read on screen, in the static UserData fields, in the local
 * database and preferences, and on the server by signing in as another device.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import DataHolder.T2TaskHolder;
import DataHolder.UserData;
import IxveDor.WebAPIs;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	/** A new user's Home once its first sync is done, so no call of it is left to answer after a sign-out. */
	static HomeActivity registerAndSync(String mail) {
		// Registers with passcode 1357, which the tests below type as the current passcode.
		Activity home = RegistrationTest.register(mail, "1357");
		TextView time = (TextView) home.findViewById(R.id.sync_time);
		// The sync label is the only sign taken that the first sync is done; waitFor fails after
		// 20 seconds if the label never starts with that text.
		AppDriver.waitFor("first sync", () -> time.getText().toString().startsWith("Last Sync Time"));
		return (HomeActivity) home;
	}

	/** A new user on Home → the "settings" menu. */
	static Activity openSettings(String mail) {
		Activity home = registerAndSync(mail);
		// clickMenuItem only dispatches the item; follow then runs the looper until the settings
		// screen is started.
		shadowOf(home).clickMenuItem(R.id.settings);
		return AppDriver.follow(home, AccountSettingsActivity.class);
	}

	/**
	 * Fills the current, new and confirmation fields and submits, then returns the change screen
	 * without waiting. Callers wait for the toast or dialog themselves, and can retype fields and
	 * submit again on the same screen.
	 */
	static Activity changePasscode(Activity settings, String current, String passcode, String confirmation) {
		shadowOf(settings).clickMenuItem(R.id.passcodechange);
		Activity change = AppDriver.follow(settings, NewRegistrationTwo.class);
		AppDriver.type(change, R.id.edit_currentpasscode, current);
		AppDriver.type(change, R.id.edit_passcode, passcode);
		AppDriver.type(change, R.id.edit_confirmpasscode, confirmation);
		AppDriver.click(change, R.id.button_sign_up);
		return change;
	}

	/**
	 * Reads the name label of the drawer's first row, the profile row; first and last name are
	 * joined with a space, so "Nia" and "Van Park" read "Nia Van Park".
	 */
	static String drawerName(Activity home) {
		return ((TextView) ((HomeActivity) home).mDrawerList.getChildAt(0).findViewById(R.id.name)).getText().toString();
	}

	/** The drawer's profile row → new name and mail switch off → saved; both kept after a restart. */
	@Test
	public void nameAndSwitchesAreKeptAfterRestart() throws Exception {
		HomeActivity home = registerAndSync("nia@example.org");
		ListView drawer = home.mDrawerList;
		// Row 0 of the drawer is the profile row, which opens the same settings screen as the
		// menu.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		Activity settings = AppDriver.follow(home, AccountSettingsActivity.class);
		AppDriver.type(settings, R.id.et_fname, "Nia");
		AppDriver.type(settings, R.id.et_lname, "Van Park");
		// A click toggles the mail switch from on, as it is for a new user, to off; the push
		// switch stays on, as checked after the restart.
		AppDriver.click(settings, R.id.email_switch);
		shadowOf(settings).clickMenuItem(R.id.savechanges);
		// Saving finishes later on the looper, so the test waits until UserData shows both changes
		// rather than asserting at once.
		AppDriver.waitFor("saved", () -> UserData.lName.equals("Van Park") && !UserData.emailNotification);

		// launch clears UserData before the splash screen starts, so the name and switches seen
		// next cannot come from memory.
		Activity restarted = AppDriver.follow(AppDriver.launch(), HomeActivity.class);
		assertEquals("Nia Van Park", drawerName(restarted));
		shadowOf(restarted).clickMenuItem(R.id.settings);
		Activity again = AppDriver.follow(restarted, AccountSettingsActivity.class);
		assertFalse(((CompoundButton) again.findViewById(R.id.email_switch)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.push_switch)).isChecked());

		// An ampersand in the name checks that the value reaches the server intact; it is read
		// back through another device's sign-in.
		AppDriver.type(again, R.id.et_lname, "Van & Park");
		shadowOf(again).clickMenuItem(R.id.savechanges);
		AppDriver.waitFor("saved", () -> UserData.lName.equals("Van & Park"));
		assertEquals("Van & Park", AppDriver.signInElsewhere("nia@example.org", "1357").getString("lastname"));
	}

	/**
	 * A synced task, then a new passcode → A121; the task still reads right here and, after
	 * signing out, from the server; only the new passcode signs in.
	 */
	@Test
	public void changedPasscodeKeepsDataReadable() {
		Activity home = registerAndSync("pia@example.org");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		Activity edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, "Buy milk");
		AppDriver.click(edit, R.id.save_button);
		// The task counts as uploaded once the holder has one task and none waiting in its updated
		// list. The lambda wraps the checked exception because BooleanSupplier cannot throw one.
		AppDriver.waitFor("task uploaded", () -> {
			try {
				return T2TaskHolder.getTotalCount() == 1 && T2TaskHolder.getUpdatedTasks().isEmpty();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		shadowOf(home).clickMenuItem(R.id.settings);
		Activity settings = AppDriver.follow(home, AccountSettingsActivity.class);
		changePasscode(settings, "1357", "2468", "2468");
		AppDriver.waitFor("A121", () -> "A121".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Buy milk", T2TaskHolder.getTaskList(T2TaskHolder.kTasksEverything, "").get(0).getTaskTitle());

		shadowOf(settings).clickMenuItem(R.id.signout);
		AppDriver.follow(settings, LaunchActivity.class);
		// The old passcode must now be refused with A102. The dialog is dismissed so that the next
		// dialog() call cannot return it again.
		LoginTest.signIn("pia@example.org", "1357");
		assertEquals("A102", AppDriver.message(AppDriver.dialog()));
		AppDriver.dialog().dismiss();
		AppDriver.follow(LoginTest.signIn("pia@example.org", "2468"), HomeActivity.class);
		// After the new passcode signs in, the data is downloaded again; a readable title shows
		// that the server's copy matches the new passcode.
		AppDriver.waitFor("task downloaded", () -> T2TaskHolder.getTotalCount() == 1);
		assertEquals("Buy milk", T2TaskHolder.getTaskList(T2TaskHolder.kTasksEverything, "").get(0).getTaskTitle());
	}

	@Test
	public void wrongCurrentOrMismatchedPasscodeIsRefused() {
		Activity settings = openSettings("ria@example.org");
		// A wrong current passcode gives the toast A120, and the user stays on the change screen.
		Activity change = changePasscode(settings, "0000", "2468", "2468");
		assertEquals("A120", ShadowToast.getTextOfLatestToast());
		// Now the current passcode is right, but the confirmation differs from 2468 in its last
		// digit, which gives A124 in a dialog.
		AppDriver.type(change, R.id.edit_currentpasscode, "1357");
		AppDriver.type(change, R.id.edit_confirmpasscode, "2469");
		AppDriver.click(change, R.id.button_sign_up);
		assertEquals("A124", AppDriver.message(AppDriver.dialog()));
		// Neither attempt changed the stored passcode: UserData still holds the MD5 of 1357.
		assertEquals(WebAPIs.getMD5("1357"), UserData.password);
	}

	/** Sign out → the landing screen, with the local database and stored user gone. */
	@Test
	public void signOutWipesLocalData() {
		Activity settings = openSettings("sia@example.org");
		// The database name is read before sign-out so that its file can be checked afterwards.
		String database = UserData.database;
		shadowOf(settings).clickMenuItem(R.id.signout);
		AppDriver.follow(settings, LaunchActivity.class);
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getDatabasePath(database).exists());
		assertTrue(app.getSharedPreferences("APP", 0).getAll().isEmpty());
		// A fresh launch must end at the landing screen; follow throws if it never gets there.
		assertEquals(LaunchActivity.class, AppDriver.follow(AppDriver.launch(), LaunchActivity.class).getClass());
	}

	/** Delete the account with its mail and passcode → the landing screen; that mail no longer signs in. */
	@Test
	public void deletedAccountCannotSignIn() {
		Activity settings = openSettings("dia@example.org");
		shadowOf(settings).clickMenuItem(R.id.deleteaccount);
		AlertDialog confirm = AppDriver.dialog();
		((EditText) confirm.findViewById(R.id.email_field)).setText("dia@example.org");
		((EditText) confirm.findViewById(R.id.password_field)).setText("1357");
		// The positive button confirms the deletion with the typed mail and passcode.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.follow(settings, LaunchActivity.class);
		LoginTest.signIn("dia@example.org", "1357");
		assertEquals("A103", AppDriver.message(AppDriver.dialog()));
	}

	/** The calendar sync row leads a free user to Go premium. */
	@Test
	public void rowsOpenTheirScreens() {
		Activity settings = openSettings("lia@example.org");
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i].
		// getNextStartedActivity removes each intent from the queue, so every tap is checked
		// against its own intent.
		int[] rows = { R.id.premium_layout, R.id.folder_layout, R.id.tag_layout, R.id.calendar_sync_setting, R.id.aboutus_layout };
		Class<?>[] screens = { GoPremiumActivity.class, ViewFoldersActivity.class, ViewTagsActivity.class, GoPremiumActivity.class,
				AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			AppDriver.click(settings, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
