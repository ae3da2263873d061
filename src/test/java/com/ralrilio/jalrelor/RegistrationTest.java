/*
 * Walks the landing screen's new-user row through RegistrationOne and NewRegistrationTwo. Each
 * helper builds on the one before it: the first step fills the names and mail, the passcode step
 * follows it, and register confirms the success dialog and lands on Home. The refusal tests stop
 * at the step whose dialog they check. Other test classes use register to create their users.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	static Activity openRegistration() {
		// Row 1 of the landing list is the new-user entry.
		return AppDriver.tapRow(AppDriver.follow(AppDriver.launch(), LaunchActivity.class), 1, RegistrationOne.class);
	}

	static Activity fillFirstStep(String first, String mail) {
		Activity one = openRegistration();
		AppDriver.type(one, R.id.firstname_edittext, first);
		AppDriver.type(one, R.id.lastname_edittext, "Lee");
		AppDriver.type(one, R.id.email, mail);
		AppDriver.click(one, R.id.next);
		return one;
	}

	static Activity fillPasscodes(String mail, String passcode, String confirmation) {
		// The first name is always Ann and the last name Lee, so every user made here is named Ann
		// Lee.
		Activity two = AppDriver.follow(fillFirstStep("Ann", mail), NewRegistrationTwo.class);
		AppDriver.type(two, R.id.edit_passcode, passcode);
		AppDriver.type(two, R.id.edit_confirmpasscode, confirmation);
		AppDriver.click(two, R.id.button_sign_up);
		return two;
	}

	/** Landing "new user" → RegistrationOne → NewRegistrationTwo → Home. */
	static Activity register(String mail, String passcode) {
		Activity two = fillPasscodes(mail, passcode, passcode);
		AlertDialog done = AppDriver.dialog();
		assertEquals("Registration successful!", AppDriver.message(done));
		AppDriver.press(done, AlertDialog.BUTTON_POSITIVE);
		return AppDriver.follow(two, HomeActivity.class);
	}

	@Test
	public void newUserRegistersAndReachesHome() {
		assertEquals(HomeActivity.class, register("ann@example.org", "1234").getClass());
	}

	@Test
	public void takenMailIsRefused() throws Exception {
		AppDriver.registeredElsewhere("taken@example.org");
		// A taken mail is refused at the first step, before the passcode screen.
		fillFirstStep("Ann", "taken@example.org");
		assertEquals("A108", AppDriver.message(AppDriver.dialog()));
	}

	@Test
	public void mismatchedPasscodesAreRefused() {
		fillPasscodes("mis@example.org", "1234", "4321");
		assertEquals("A109", AppDriver.message(AppDriver.dialog()));
	}

	@Test
	public void emptyFieldAndBadMailAreRefused() {
		fillFirstStep("", "e@example.org");
		assertEquals("A112", AppDriver.message(AppDriver.dialog()));
		// The first refusal is dismissed before the second attempt.
		AppDriver.dialog().dismiss();
		fillFirstStep("Ann", "not-a-mail");
		assertEquals("A117", AppDriver.message(AppDriver.dialog()));
	}
}
