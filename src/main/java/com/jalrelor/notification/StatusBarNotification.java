package com.jalrelor.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.ralrilio.jalrelor.HomeActivity;
import com.ralrilio.jalrelor.NotifyingActivity;
import com.ralrilio.jalrelor.R;

// This class is used for showing the notification bar and handle the logic 
// when user response to the notification icon.
public final class StatusBarNotification {
	
	/**
	 * Shows one notification built from the intent's "body" and "url" extras; tapping it opens
	 * NotifyingActivity with the url as its data.
	 */
	static public void showNotification(Context ctx, Intent intent) {		
		
		String url = intent.getStringExtra("url");
		// The intent is expected to carry a "url" extra, since its parsed value becomes the data
		// of the launched activity.
		Uri resultUri = Uri.parse(url);
		
		// Create the notification bar icon.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(ctx)
						.setSmallIcon(R.drawable.gcm_icon)
						.setContentTitle("JalreLor")
						.setContentText(intent.getStringExtra("body"))
						.setOngoing(false)
						.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));

		// Creates an explicit intent for the activity to be launched by selecting the notification
		Intent resultIntent = new Intent(ctx, NotifyingActivity.class);
		resultIntent.setAction(Intent.ACTION_VIEW);
		resultIntent.setData(resultUri);

		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(HomeActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its data
		// with the newest url on each call.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti = mBuilder.getNotification();
		// Plain assignment drops any flags the builder set; auto-cancel removes the notification
		// once it is tapped.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		// The fixed id 1 makes each new notification replace the previous one instead of stacking.
		mNotificationManager.notify(1, noti);
	}
}
