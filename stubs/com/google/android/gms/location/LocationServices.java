// Stand-in for Google Play services' geofencing client: geofences are kept in memory and a test fires their transitions.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

	/** Called on the main thread with a ConnectionResult status code once a request is done. */
	public interface OnResultListener {
		void onResult(int statusCode);
	}

	private static final String EXTRA_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";
	private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
	/** Geofence id -> the PendingIntent its transitions are sent to. */
	private static final Map<String, PendingIntent> sGeofences = new HashMap<String, PendingIntent>();

	private LocationServices() {
	}

	public static void addGeofences(List<Geofence> geofences, PendingIntent intent, OnResultListener listener) {
		for (Geofence geofence : geofences)
			sGeofences.put(geofence.getRequestId(), intent);
		reply(listener);
	}

	public static void removeGeofences(List<String> ids, OnResultListener listener) {
		sGeofences.keySet().removeAll(ids);
		reply(listener);
	}

	/**
	 * For tests: sends the PendingIntent of geofence id as a transition of the given type.
	 * Returns false when no geofence has that id.
	 */
	public static boolean fireTransition(Context context, String id, int transition)
			throws PendingIntent.CanceledException {
		PendingIntent intent = sGeofences.get(id);
		if (intent == null)
			return false;
		Intent fillIn = new Intent();
		fillIn.putExtra(EXTRA_IDS, new String[] { id });
		fillIn.putExtra(EXTRA_TRANSITION, transition);
		intent.send(context, 0, fillIn);
		return true;
	}

	/** The ids of the geofences that triggered a transition intent. */
	public static List<String> getTriggeringGeofenceIds(Intent intent) {
		return Arrays.asList(intent.getStringArrayExtra(EXTRA_IDS));
	}

	/** GEOFENCE_TRANSITION_ENTER or _EXIT of a transition intent; -1 when it is none. */
	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	private static void reply(final OnResultListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(ConnectionResult.SUCCESS);
			}
		});
	}
}
