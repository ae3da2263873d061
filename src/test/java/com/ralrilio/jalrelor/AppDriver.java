package com.ralrilio.jalrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Runs the app as a device would: the server replacement on 127.0.0.1, the launcher, then each screen it starts. */
public class AppDriver {

	static {
		if (System.getProperty("jalrelor.server") == null)
			System.setProperty("jalrelor.server", ApiServer.start(0));
	}

	public static Activity launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), NewSplashScreen.class));
	}

	public static Activity start(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run, starting each screen it asks for, until `target` is started (or, for null, until none is for a while). */
	public static Activity follow(Activity current, Class<? extends Activity> target) {
		long quiet = 0;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				current = start(next);
				quiet = 0;
				if (current.getClass() == target)
					return current;
			} else if (target == null && ++quiet > 60) {
				return current;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		if (target != null)
			throw new AssertionError("not started: " + target.getSimpleName() + ", last screen: " + current.getClass().getSimpleName());
		return current;
	}
}
