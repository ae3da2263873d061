package com.ralrilio.jalrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import DataHolder.UserData;
import IxveDor.T2Utils;
import IxveDor.WebAPIs;
import server.ApiServer;

/** Runs the app as a device would: the server replacement on 127.0.0.1, the launcher, then each screen it starts. */
public class AppDriver {

	static {
		if (System.getProperty("jalrelor.server") == null)
			System.setProperty("jalrelor.server", ApiServer.start(0));
	}

	/** A user who registered on another device and signed out there. */
	public static void registeredElsewhere(String mail) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		JSONObject reply = new JSONObject(T2Utils.getJSONResponseString(WebAPIs.escapedLoginURL(
				WebAPIs.getRegistrationURL(app, mail, "Bo", "Ray", "2468"))));
		UserData.userid = reply.getString("userid");
		UserData.ssid = reply.getString("ssid");
		T2Utils.getJSONResponseString(WebAPIs.getLogOutURL(app));
		UserData.clearUserData(app);
	}

	/** Signs the user in on another device (this one stays signed in) and returns the server's reply. */
	public static JSONObject signInElsewhere(String mail, String passcode) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return new JSONObject(T2Utils.getJSONResponseString(WebAPIs.escapedLoginURL(
				WebAPIs.getLoginURL(app, mail, passcode, false).replace(T2Utils.getDeviceId(app), "other-device"))));
	}

	/** Starts the app as from the launcher, in a new process: nothing kept in memory. */
	public static Activity launch() {
		UserData.clearUserData(RuntimeEnvironment.getApplication());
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

	/** Lets the app run until `done` holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for an alert (not a progress dialog) to show and returns it. */
	public static AlertDialog dialog() {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	public static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Taps a row of the landing screen and returns the screen it opens. */
	public static Activity tapRow(Activity landing, int row, Class<? extends Activity> target) {
		ListView rows = (ListView) landing.findViewById(R.id.launcher_list_View);
		rows.performItemClick(rows.getChildAt(row), row, row);
		return follow(landing, target);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}
}
