package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallReachesLandingScreen() {
		assertEquals(LaunchActivity.class, AppDriver.follow(AppDriver.launch(), LaunchActivity.class).getClass());
	}
}
