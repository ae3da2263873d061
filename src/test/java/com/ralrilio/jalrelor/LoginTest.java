/*
 * Tests sign-in from the landing screen: online sign-in, a wrong passcode, a server that is down,
 * an offline sign-in after an earlier online one, and a passcode reset. openLogin taps the landing
 * list's first row, and signIn types the mail and passcode; it returns the login screen, and
 * callers follow it to Home or read the dialog that follows. Other test classes reuse signIn.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static Activity openLogin() {
		// Row 0 of the landing list must lead to LoginActivity.
		return AppDriver.tapRow(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)), 0,
				LoginActivity.class);
	}

	/** Landing "existing user" → LoginActivity; the fourth digit signs in. */
	static Activity signIn(String mail, String passcode) {
		Activity login = openLogin();
		AppDriver.type(login, R.id.edittext_email, mail);
		AppDriver.type(login, R.id.edittext_passcode, passcode);
		return login;
	}

	@Test
	public void onlineSignInReachesHome() throws Exception {
		AppDriver.registeredElsewhere("bo@example.org");
		assertEquals(HomeActivity.class, AppDriver.follow(signIn("bo@example.org", "2468"), HomeActivity.class).getClass());
	}

	@Test
	public void wrongPasscodeIsRefused() throws Exception {
		AppDriver.registeredElsewhere("bw@example.org");
		// The passcode differs from the "2468" the online tests succeed with, so a refusal dialog
		// is expected.
		signIn("bw@example.org", "1111");
		assertEquals("A102", AppDriver.message(AppDriver.dialog()));
	}

	/** With the server down, the sign-in's wait ends with the network message. */
	@Test
	public void signInWithTheServerDownSaysSo() throws Exception {
		AppDriver.serverDown(() -> {
			signIn("bd@example.org", "2468");
			AppDriver.waitFor("the network message", () -> "A101".equals(ShadowToast.getTextOfLatestToast()));
			// Once the network message shows, the latest dialog must be closed, so the wait does
			// not leave a spinner behind.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void offlineSignInWithStoredPasscodeReachesHome() throws Exception {
		AppDriver.registeredElsewhere("bf@example.org");
		AppDriver.follow(signIn("bf@example.org", "2468"), HomeActivity.class);
		// With no active network the second sign-in must succeed offline, using what the first
		// online sign-in stored.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(HomeActivity.class, AppDriver.follow(signIn("bf@example.org", "2468"), HomeActivity.class).getClass());
	}

	@Test
	public void resetPasscodeAsksTheServer() throws Exception {
		AppDriver.registeredElsewhere("br@example.org");
		AppDriver.click(openLogin(), R.id.button_reset_passcode);
		AlertDialog reset = AppDriver.dialog();
		((EditText) reset.findViewById(R.id.email_field)).setText("br@example.org");
		reset.findViewById(R.id.reset_passcode_do).performClick();
		assertEquals("A107", AppDriver.message(AppDriver.dialog()));
	}
}
