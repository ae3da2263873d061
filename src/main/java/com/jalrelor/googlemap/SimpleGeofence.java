package com.jalrelor.googlemap;

import com.google.android.gms.location.Geofence;

/**
 * A geofence as the screens set it up: a circle of radius meters around a point, an expiration
 * in milliseconds (-1 = never) and a transition type (Geofence.GEOFENCE_TRANSITION_ENTER / _EXIT).
 */
public class SimpleGeofence {

	private final Geofence mGeofence;

	public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius,
			long expiration, int transition) {
		mGeofence = new Geofence.Builder()
				.setRequestId(geofenceId)
				.setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(expiration)
				.setTransitionTypes(transition)
				.build();
	}

	public Geofence toGeofence() {
		return mGeofence;
	}
}
