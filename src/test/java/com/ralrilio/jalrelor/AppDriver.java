package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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

	/** Runs the steps while the server is down, then starts an empty one at the same address. */
	public static void serverDown(Runnable steps) throws Exception {
		int port = new URL(System.getProperty("jalrelor.server")).getPort();
		ApiServer.stop();
		try {
			steps.run();
		} finally {
			ApiServer.start(port);
		}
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
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			screens.put(screen.get(), screen);
			return top = screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
	/** The screen in front: the last one started or returned to. */
	static Activity top;

	/** Comes back to `screen` once the screens above it have finished, as the back stack does. */
	public static <T extends Activity> T returnTo(T screen) {
		screens.get(screen).pause().stop().restart().start().resume();
		top = screen;
		settle(screen);
		return screen;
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

	/** Waits for an alert (not a progress dialog) of the screen in front to show and returns it. */
	public static AlertDialog dialog() {
		AlertDialog[] found = new AlertDialog[1];
		waitFor("a dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
						&& (d.getOwnerActivity() == null || d.getOwnerActivity() == top))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Presses a button of the dialog; the dialog hands the press on through the main looper. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Opens Home's drawer, taps a row of it and lets the drawer close. */
	public static void drawerRow(Activity home, int row) {
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
		settle(home);
		ListView rows = (ListView) home.findViewById(R.id.left_drawer);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		settle(home);
	}

	/** Draws the screen for a while, as a device does, so that animations (the drawer) run to their end. */
	public static void settle(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			decor.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Taps row `row` of a list. */
	public static void tap(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Hands the result of a screen that finished to the screen that started it for a result. */
	public static <T extends Activity> T returnResult(Activity finished, T caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		return returnTo(caller);
	}

	/** Another device: an install with no data of its own; the server keeps its state. */
	public static void newDevice() {
		Context app = RuntimeEnvironment.getApplication();
		for (String db : app.databaseList())
			app.deleteDatabase(db);
		for (String file : app.fileList())
			app.deleteFile(file);
		for (String prefs : new File(app.getApplicationInfo().dataDir, "shared_prefs").list())
			app.getSharedPreferences(prefs.replace(".xml", ""), 0).edit().clear().commit();
		UserData.clearUserData(app);
	}

	/** Home's "settings" menu, then "Sign out": back to the landing screen. */
	public static Activity signOut(Activity home) {
		shadowOf(home).clickMenuItem(R.id.settings);
		Activity settings = follow(home, AccountSettingsActivity.class);
		click(settings, R.id.btn_Sign_Out);
		return follow(settings, LaunchActivity.class);
	}

	/** The texts of `field` in each row of a list. */
	public static List<String> rows(Activity screen, int listId, int field) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(field);
			texts.add(text == null ? null : text.getText().toString());
		}
		return texts;
	}

	/** Lets the app run until the list shows `expected` (the texts of `field` in its rows), or fails. */
	public static void expectRows(Activity screen, int listId, int field, String... expected) {
		try {
			waitFor("rows " + Arrays.asList(expected), () -> rows(screen, listId, field).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), rows(screen, listId, field));
		}
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Taps the editor's attach button, picks "gallery" (item 0) or "camera" (item 1) from the menu
	 * it opens, and answers the gallery or camera with a picture holding bytes.
	 */
	public static void attachPhoto(Activity editor, int item, byte[] bytes) throws IOException {
		pickPhoto(editor, () -> {
			click(editor, R.id.attach_text);
			ListView menu = dialog().getListView();
			menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
		}, item == 1, bytes);
	}

	/**
	 * Runs `ask`, which makes `asker` open the camera or the gallery for a result, and answers it
	 * with a picture holding bytes.
	 */
	public static void pickPhoto(Activity asker, Runnable ask, boolean camera, byte[] bytes) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		ask.run();
		String action = camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_CHOOSER;
		IntentForResult asked;
		do {
			asked = shadowOf(asker).getNextStartedActivityForResult();
			shadowOf(asker).getNextStartedActivity();
		} while (!action.equals(asked.intent.getAction()));
		Uri uri = camera ? (Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Media.add(new File(Environment.getExternalStorageDirectory(), "gallery.png").getPath());
		try (FileOutputStream out = new FileOutputStream(Media.paths.get(Integer.parseInt(uri.getLastPathSegment())))) {
			out.write(bytes);
		}
		shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
	}

	/**
	 * Taps an editor's attachment and returns the bytes of what WebActivity shows (a local file or
	 * the server's copy), or null when there is no such file.
	 */
	public static byte[] viewAttachment(Activity editor) throws IOException {
		return viewAttachment(editor, R.id.attachment_icon);
	}

	/** As viewAttachment, tapping the view `id` (the file screen's preview). */
	public static byte[] viewAttachment(Activity editor, int id) throws IOException {
		click(editor, id);
		WebView web = (WebView) follow(editor, WebActivity.class).findViewById(R.id.webview);
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				out.write(b);
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** The device's media store, as far as the app and the platform use it: scanned files and their paths. */
	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		static Uri add(String path) {
			paths.add(path);
			return Uri.parse("content://media/external/images/media/" + (paths.size() - 1));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {paths.get(Integer.parseInt(uri.getLastPathSegment()))});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
