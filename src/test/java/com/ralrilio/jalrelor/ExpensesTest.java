/*
 * Drives the expenses screens the same way DiaryTest drives the diary, reusing its save so each
 * editor is closed and its attachment upload waited for before the list is read. Tests add, edit,
 * delete, filter and mail expenses through the list and ExpensesEditActivity, and check sync by
 * signing the same account in again and reading T2MoneyHolder and the server's file URL. One test
 * posts an upload directly to the server, acting as a change made on another device, then checks
 * that this device does not overwrite it.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralrilio.customcontrols.CustomSpiner;

import DataHolder.T2MoneyHolder;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;

/** Expenses, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

	/**
	 * Arbitrary bytes attached as the receipt; the round trip compares them byte for byte.
	 */
	static final byte[] RECEIPT = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 4, 5, 6};

	static Activity openExpenses(String mail) {
		Activity home = RegistrationTest.register(mail, "1234");
		// Drawer row 8 shows the expenses list on home itself.
		AppDriver.drawerRow(home, 8);
		return home;
	}

	/** The list's "New" opens an empty editor with title and amount filled in. */
	static Activity newExpense(Activity home, String title, String amount) {
		shadowOf(home).clickMenuItem(R.id.expenses_menu_new_item);
		Activity edit = AppDriver.follow(home, ExpensesEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		// The amount is typed as text, so blank or decimal strings reach the editor's own check
		// unchanged.
		AppDriver.type(edit, R.id.rupees_field, amount);
		return edit;
	}

	/** Adds an expense dated the given day. */
	static void addOn(Activity home, String title, Calendar day) {
		Activity edit = newExpense(home, title, "5");
		AppDriver.click(edit, R.id.date_view);
		DatePickerDialog date = (DatePickerDialog) AppDriver.dialog();
		// DatePickerDialog months count from zero, as Calendar's do, so the day's fields pass
		// through unchanged.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the date set by the button reach the editor before it is saved.
		shadowOf(Looper.getMainLooper()).idle();
		// The diary's save serves here too: it waits for the editor to close and for the
		// attachment queue to drain.
		DiaryTest.save(home, edit);
	}

	static ListView list(Activity home) {
		AppDriver.follow(home, null);
		return (ListView) home.findViewById(R.id.expensesListView);
	}

	static Activity open(Activity home, int row) {
		ListView list = list(home);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return AppDriver.follow(AppDriver.follow(home, ExpensesEditActivity.class), null);
	}

	/** Chooses a row of the list's filter spinner and returns how many expenses it lists. */
	static int rowsOf(Activity home, String row) {
		CustomSpiner spinner = (CustomSpiner) home.getActionBar().getCustomView().findViewById(R.id.spinner);
		// Each spinner row's label is read from its clickable text view; every match is selected,
		// and with none the current filter stays and its count is returned.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (((TextView) spinner.getAdapter().getView(i, null, spinner).findViewById(R.id.clickable)).getText().toString().equals(row))
				spinner.setSelection(i);
		return list(home).getAdapter().getCount();
	}

	/** The attachment round trip, with the description: both reach a second device, which removes the receipt. */
	@Test
	public void receiptAndDescriptionReachAnotherDevice() throws Exception {
		Activity home = openExpenses("exr@example.org");
		Activity edit = newExpense(home, "Lunch", "12.50");
		AppDriver.type(edit, R.id.description_field, "With Bo");
		AppDriver.attachPhoto(edit, 0, RECEIPT);
		DiaryTest.save(home, edit);
		assertArrayEquals(RECEIPT, AppDriver.viewAttachment(open(home, 0)));

		AppDriver.signOut(home);
		Activity other = AppDriver.follow(LoginTest.signIn("exr@example.org", "1234"), HomeActivity.class);
		AppDriver.drawerRow(other, 8);
		Activity there = open(other, 0);
		assertEquals("With Bo", ((TextView) there.findViewById(R.id.description_field)).getText().toString());
		assertArrayEquals(RECEIPT, AppDriver.viewAttachment(there));
		AppDriver.click(there, R.id.imageView2);
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Here the wait is on the attachment icon hiding, not on a toast.
		AppDriver.waitFor("the removal", () -> there.findViewById(R.id.attachment_icon).getVisibility() == View.GONE);
		// The only expense's id names its file on the server, and money_file/id.png must then
		// return nothing.
		String id = T2MoneyHolder.getMoneyList(T2MoneyHolder.kMoneyAll, "").get(0).getMoneyId();
		assertNull(T2Utils.getJSONResponseString(WebAPIs.getFileURL("money_file/" + id + ".png")));
	}

	/** Waits until the expenses changed here have reached the server. */
	static void uploaded() {
		// Changed expenses stay in this list until uploaded, so an empty list means the server has
		// them.
		AppDriver.waitFor("the upload", () -> T2MoneyHolder.getUpdatedMoney().isEmpty());
	}

	/** The amount of the expense titled title, as this device stores it. */
	static String amountOf(String title) {
		// Returns the first expense whose title matches; its currency field holds the amount as
		// shown on this device, and null means the expense has not arrived yet.
		for (T2MoneyHolder money : T2MoneyHolder.getMoneyList(T2MoneyHolder.kMoneyAll, ""))
			if (money.getMoneyTitle().equals(title))
				return money.getMoneyCurrency();
		return null;
	}

	/** An expense downloaded here is not sent back, so a newer change made on another device stays. */
	@Test
	public void downloadedExpenseKeepsTheNewerChangeMadeElsewhere() throws Exception {
		Activity home = openExpenses("exs@example.org");
		DiaryTest.save(home, newExpense(home, "Hotel", "120"));
		uploaded();
		AppDriver.signOut(home);

		// A new-device sign-in downloads the account's expenses; waiting for 120 confirms Hotel
		// arrived before it is changed.
		home = TaskSyncTest.signInOnNewDevice("exs@example.org");
		AppDriver.drawerRow(home, 8);
		AppDriver.waitFor("the download", () -> "120".equals(amountOf("Hotel")));
		// the other device changes the amount to 140: its upload, the app's own request, reaches the server
		T2MoneyHolder hotel = T2MoneyHolder.getMoneyList(T2MoneyHolder.kMoneyAll, "").get(0);
		// The holder keeps fields readable on this device, so title, description and amount are
		// encrypted again before sending, as the app's own upload sends them.
		hotel.setMoneyTitle(T2Utils.encrypt("Hotel"));
		hotel.setMoneyDescription(T2Utils.encrypt(hotel.getMoneyDescription()));
		hotel.setMoneyCurrency(T2Utils.encrypt("140"));
		// Posts only Hotel, now 140, with an empty list of deletions, so the server holds a newer
		// Hotel than this device.
		T2Utils.getJSONResponseString(WebAPIs.escapedLoginURL(WebAPIs.getSynkMoneyURL()),
				WebAPIs.getMoneyData(new Vector<T2MoneyHolder>(Arrays.asList(hotel)), new Vector<String>()));
		// A fresh expense makes this device upload; had the downloaded Hotel been sent along, the
		// server's 140 would go back to 120.
		DiaryTest.save(home, newExpense(home, "Parking", "8"));
		uploaded();
		AppDriver.signOut(home);

		home = TaskSyncTest.signInOnNewDevice("exs@example.org");
		AppDriver.drawerRow(home, 8);
		// Waiting for Parking shows the third sign-in has downloaded, so the Hotel amount read
		// next is the server's.
		AppDriver.waitFor("the download", () -> amountOf("Parking") != null);
		assertEquals("140", amountOf("Hotel"));
	}

	@Test
	public void titleAndAmountAreRequired() {
		Activity home = openExpenses("exq@example.org");
		// A blank amount with a title is refused with a dialog titled A609; an empty title with an
		// amount gets the same, and nothing is stored either time.
		Activity edit = newExpense(home, "Taxi", " ");
		AppDriver.click(edit, R.id.save_button);
		AlertDialog refused = AppDriver.dialog();
		assertEquals("A609", String.valueOf(shadowOf(refused).getTitle()));
		refused.dismiss();
		AppDriver.type(edit, R.id.title_field, "");
		AppDriver.type(edit, R.id.rupees_field, "7");
		AppDriver.click(edit, R.id.save_button);
		assertEquals("A609", String.valueOf(shadowOf(AppDriver.dialog()).getTitle()));
		assertEquals(0, T2MoneyHolder.getMoneyList(T2MoneyHolder.kMoneyAll, "").size());
	}

	/** "Month" lists this month's expenses only, "Year" this year's. */
	@Test
	public void monthAndYearKeepToTheirPeriod() {
		Activity home = openExpenses("exy@example.org");
		Calendar now = Calendar.getInstance(), otherMonth = Calendar.getInstance(), lastYear = Calendar.getInstance();
		// Day 15 exists in every month, so changing the month below cannot roll over into the next
		// one.
		otherMonth.set(Calendar.DAY_OF_MONTH, 15);
		// Previous month, or February when now is January: in March (2) it becomes 1, February; in
		// January (0) it also becomes 1, same year but not this month.
		otherMonth.set(Calendar.MONTH, now.get(Calendar.MONTH) == 0 ? 1 : now.get(Calendar.MONTH) - 1);
		// Same day one year back, outside both Month and Year.
		lastYear.add(Calendar.YEAR, -1);
		addOn(home, "Now", now);
		addOn(home, "Earlier", otherMonth);
		addOn(home, "Old", lastYear);
		// Month keeps only Now, Year adds Earlier, and All lists all three.
		assertEquals(1, rowsOf(home, "Month"));
		assertEquals(2, rowsOf(home, "Year"));
		assertEquals(3, rowsOf(home, "All"));
	}

	@Test
	public void expenseIsEditedThenDeleted() {
		Activity home = openExpenses("exe@example.org");
		DiaryTest.save(home, newExpense(home, "Taxi", "7"));
		Activity edit = open(home, 0);
		AppDriver.type(edit, R.id.rupees_field, "9");
		DiaryTest.save(home, edit);
		assertEquals("9", T2MoneyHolder.getMoneyList(T2MoneyHolder.kMoneyAll, "").get(0).getMoneyCurrency());
		Activity again = open(home, 0);
		AppDriver.click(again, R.id.delete_button);
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the editor to close", again::isFinishing);
		AppDriver.returnTo(home);
		assertEquals(0, list(home).getAdapter().getCount());
	}

	@Test
	public void selectedExpenseIsMailed() {
		Activity home = openExpenses("exm@example.org");
		DiaryTest.save(home, newExpense(home, "Taxi", "7"));
		ListView list = list(home);
		// The long-press enters edit mode; settle lets row 0's selection box appear before it is
		// ticked.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AppDriver.settle(home);
		list.getChildAt(0).findViewById(R.id.task_selection_box).performClick();
		shadowOf(home).clickMenuItem(R.id.expenses_menu_mail);
		AlertDialog mail = AppDriver.dialog();
		((EditText) mail.findViewById(R.id.emailEditText)).setText("bo@example.org");
		mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Mailing runs in the background; toast A602 signals it was sent.
		AppDriver.waitFor("the mail to be sent", () -> "A602".equals(ShadowToast.getTextOfLatestToast()));
	}
}
