package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	/** Home's drawer "Manage Partners". */
	static Activity managePartners(Activity home) {
		AppDriver.drawerRow(home, 2);
		return AppDriver.follow(home, ManagePartnersActivity.class);
	}

	/** The mail field and the add button of Manage Partners. */
	static void invite(Activity partners, String mail) {
		AppDriver.type(partners, R.id.email_field, mail);
		AppDriver.click(partners, R.id.add_partner);
	}

	static void expect(Activity partners, String... rows) {
		AppDriver.expectRows(partners, R.id.list_pending, R.id.partner_name, rows);
	}

	/** Taps row `row` of Manage Partners and presses a button of the dialog it opens. */
	static void answer(Activity partners, int row, int button) {
		AppDriver.tap(partners, R.id.list_pending, row);
		AppDriver.press(AppDriver.dialog(), button);
	}

	/** Another device, where the user signs in; a subscriber, new there, answers "No" to the calendar question. */
	static Activity signIn(String mail, String passcode, boolean subscriber) {
		AppDriver.newDevice();
		Activity login = AppDriver.tapRow(AppDriver.follow(AppDriver.launch(), LaunchActivity.class), 0, LoginActivity.class);
		AppDriver.type(login, R.id.edittext_email, mail);
		AppDriver.type(login, R.id.edittext_passcode, passcode);
		if (subscriber) {
			AppDriver.waitFor("the calendar question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
					&& "Calander Sync".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
			AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		}
		return AppDriver.follow(AppDriver.follow(login, HomeActivity.class), null);
	}

	/** A new subscriber (passcode 1234) at Home. */
	static Activity subscriber(String mail) {
		PremiumTest.subscriber(mail);
		return AppDriver.follow(AppDriver.follow(AppDriver.launch(), HomeActivity.class), null);
	}

	/**
	 * Subscriber `a` (passcode 1234) invites `b` (registered elsewhere, passcode 2468), who accepts
	 * on another device and signs out there; returns a's Home, signed in again.
	 */
	static Activity partners(String a, String b) throws Exception {
		AppDriver.registeredElsewhere(b);
		invite(managePartners(subscriber(a)), b);
		Activity home = signIn(b, "2468", false), partners = managePartners(home);
		expect(partners, null, a);
		answer(partners, 1, AlertDialog.BUTTON_POSITIVE);
		expect(partners, null, "Ann Lee");
		AppDriver.signOut(AppDriver.returnTo(home));
		return signIn(a, "1234", true);
	}

	/** A subscriber invites by mail, resends and recalls; the invitee accepts, then breaks the partnership. */
	@Test
	public void inviteAcceptAndBreak() throws Exception {
		AppDriver.registeredElsewhere("pb@example.org");
		Activity partners = managePartners(subscriber("pa@example.org"));
		invite(partners, "not-a-mail");
		assertEquals("A117", ShadowToast.getTextOfLatestToast());
		invite(partners, "pc@example.org");
		expect(partners, null, "pc@example.org");
		answer(partners, 1, AlertDialog.BUTTON_NEUTRAL);
		expect(partners);
		invite(partners, "pb@example.org");
		expect(partners, null, "pb@example.org");
		answer(partners, 1, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("the resent mail", () -> ApiServer.mails().stream().filter(m -> m[0].equals("pb@example.org")).count() == 2);

		partners = managePartners(signIn("pb@example.org", "2468", false));
		expect(partners, null, "pa@example.org");
		answer(partners, 1, AlertDialog.BUTTON_POSITIVE);
		expect(partners, null, "Ann Lee");
		answer(partners, 1, AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = AppDriver.dialog();
		assertEquals("A116", AppDriver.message(confirm));
		AppDriver.press(confirm, AlertDialog.BUTTON_POSITIVE);
		AppDriver.waitFor("A125", () -> "A125".equals(ShadowToast.getTextOfLatestToast()));
		expect(partners);

		expect(managePartners(signIn("pa@example.org", "1234", true)));
	}

	/** Ignoring, unlike accepting, makes no partner: the invitation is gone on both sides. */
	@Test
	public void ignoredInvitationMakesNoPartner() throws Exception {
		AppDriver.registeredElsewhere("ib@example.org");
		invite(managePartners(subscriber("ia@example.org")), "ib@example.org");
		Activity partners = managePartners(signIn("ib@example.org", "2468", false));
		expect(partners, null, "ia@example.org");
		answer(partners, 1, AlertDialog.BUTTON_NEUTRAL);
		expect(partners);
		expect(managePartners(signIn("ia@example.org", "1234", true)));
	}

	/** A free user's add row leads to Go Premium; the mail field takes no typing. */
	@Test
	public void freeUserIsSentToGoPremium() {
		Activity partners = managePartners(RegistrationTest.register("fa@example.org", "1234"));
		assertFalse(partners.findViewById(R.id.email_field).isFocusable());
		AppDriver.click(partners, R.id.rlAddPartner);
		AppDriver.follow(partners, GoPremiumActivity.class);
	}
}
