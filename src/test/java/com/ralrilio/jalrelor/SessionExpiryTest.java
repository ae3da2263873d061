/*
 * Ends the session on the server behind the app's back by calling the logout URL directly. The
 * app's next signed-in request, a sync, must then show the expiry dialog, and confirming it must
 * return to the landing screen.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

	/** The server has ended the session, so the next signed-in call (a sync) answers "2". */
	@Test
	public void endedSessionLeadsBackToLanding() {
		Activity home = RegistrationTest.register("cy@example.org", "1357");
		// The request goes straight through T2Utils, so the app itself does not sign out.
		T2Utils.getJSONResponseString(WebAPIs.getLogOutURL(home));
		AppDriver.click(home, R.id.sync_layout);
		AlertDialog expired = AppDriver.dialog();
		assertEquals("Session expired", AppDriver.message(expired));
		AppDriver.press(expired, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LaunchActivity.class, AppDriver.follow(home, LaunchActivity.class).getClass());
	}
}
