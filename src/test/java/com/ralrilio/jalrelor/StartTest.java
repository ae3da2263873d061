/*
 * Covers the three start paths: a fresh install reaches the landing screen, and a registered user
 * reaches Home on relaunch because registration leaves them signed in. The landing screen's about
 * row shows the version.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallReachesLandingScreen() {
		assertEquals(LaunchActivity.class, AppDriver.follow(AppDriver.launch(), LaunchActivity.class).getClass());
	}

	@Test
	public void signedInUserReachesHome() {
		RegistrationTest.register("dee@example.org", "1234");
		assertEquals(HomeActivity.class, AppDriver.follow(AppDriver.launch(), HomeActivity.class).getClass());
	}

	/** The landing screen's "about" row shows the version. */
	@Test
	public void aboutUsShowsTheVersion() {
		Activity about = AppDriver.tapRow(AppDriver.follow(AppDriver.launch(), LaunchActivity.class), 2, AboutUsActivity.class);
		// Only the suffix is checked, so any label before the version number passes.
		assertTrue(((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString().endsWith(" 1.0"));
	}
}
