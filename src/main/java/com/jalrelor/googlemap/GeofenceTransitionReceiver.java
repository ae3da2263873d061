package com.jalrelor.googlemap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralrilio.jalrelor.NotifyingActivity;
import com.ralrilio.jalrelor.R;

/**
 * Gets the geofence transitions set up by GeofenceRequester and shows a notification. Tapping it
 * opens NotifyingActivity with extra "ids" = the comma-joined geofence (task) ids.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

	public static final String ACTION_GEOFENCE_TRANSITION = "com.jalrelor.googlemap.ACTION_GEOFENCE_TRANSITION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String ids = TextUtils.join(",", LocationServices.getTriggeringGeofenceIds(intent));
		int transition = LocationServices.getGeofenceTransition(intent);
		int text = transition == Geofence.GEOFENCE_TRANSITION_ENTER ? R.string.geofence_transition_entered
				: transition == Geofence.GEOFENCE_TRANSITION_EXIT ? R.string.geofence_transition_exited
				: R.string.geofence_transition_unknown;

		Intent open = new Intent(context, NotifyingActivity.class);
		open.putExtra("ids", ids);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One notification and one PendingIntent per id list, so several fences do not replace each other.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ids.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.gcm_icon)
				.setContentTitle(context.getString(R.string.geofence_transition_notification_title))
				.setContentText(context.getString(text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(ids.hashCode(), notification);
	}
}
