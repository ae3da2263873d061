/*
 * Simulates a GCM push inside Robolectric and follows the notification it raises. push sends the
 * RECEIVE broadcast to GCMBroadcastReceiver with a body and an item link. It then runs the main
 * looper and starts GCMIntentService by hand with the service intent the receiver queued. It waits
 * until notification id 1 changes. tap fires that notification's PendingIntent and waits for the
 * NotifyingActivity trampoline to finish. The test pushes the same task link twice, once signed in
 * and once signed out.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gcm.GCMBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** A GCM message for the item at `path` reaches the device; returns the status bar notification it makes. */
	static Notification push(String path) {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The earlier notification, possibly null, is kept so the wait can tell by reference when
		// a new one has replaced id 1.
		Notification before = shadowOf(manager).getNotification(1);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setComponent(new ComponentName(app, GCMBroadcastReceiver.class))
				.putExtra("body", "Ann shared a task").putExtra("url", "https://app.example/" + path));
		// Idling the main looper lets the broadcast receiver run and queue its service start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Other started services may be queued before it; they are skipped until one whose action
		// ends in RECEIVE.
		do
			service = shadowOf(app).getNextStartedService();
		while (!service.getAction().endsWith("RECEIVE"));
		// Robolectric does not run started services itself, so the service is built with the
		// captured intent and given one start command with flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		AppDriver.waitFor("the notification", () -> shadowOf(manager).getNotification(1) != before);
		return shadowOf(manager).getNotification(1);
	}

	/** Taps the notification: NotifyingActivity passes the link on and closes. */
	static Activity tap(Activity current, Notification notification) throws Exception {
		// Sending the content intent does what tapping the notification in the status bar would
		// do.
		notification.contentIntent.send();
		Activity notifying = AppDriver.follow(current, NotifyingActivity.class);
		AppDriver.waitFor("the trampoline to close", notifying::isFinishing);
		return notifying;
	}

	/** A push about a task opens the task's edit screen; signed out, sign-in comes first. */
	@Test
	public void pushOpensTheItem() throws Exception {
		Activity home = TaskTest.tasks("gp@example.org");
		TaskTest.newTask(home, "pushed", null);
		AppDriver.returnTo(home);
		TaskTest.expect(home, "pushed");
		// The edit screen's task_id extra gives the link path, e.g. task/ followed by that id.
		String id = TaskTest.open(home, "pushed").getIntent().getStringExtra("task_id");

		Notification notification = push("task/" + id);
		assertEquals("Ann shared a task", shadowOf(notification).getContentText());
		Activity edit = AppDriver.follow(tap(home, notification), TaskEditActivity.class);
		assertEquals("pushed", ((TextView) edit.findViewById(R.id.title_field)).getText().toString());

		// Signed out, the same push must lead to sign-in first and then to the task.
		Activity landing = AppDriver.signOut(home);
		Activity login = AppDriver.follow(tap(landing, push("task/" + id)), LoginActivity.class);
		AppDriver.type(login, R.id.edittext_email, "gp@example.org");
		AppDriver.type(login, R.id.edittext_passcode, "1234");
		edit = AppDriver.follow(login, TaskEditActivity.class);
		TextView title = (TextView) edit.findViewById(R.id.title_field);
		AppDriver.waitFor("the task", () -> title.getText().toString().equals("pushed"));
		// The from extra naming LoginActivity shows the edit screen was opened after the sign-in.
		assertTrue(edit.getIntent().getStringExtra("from").endsWith("LoginActivity"));
	}
}
