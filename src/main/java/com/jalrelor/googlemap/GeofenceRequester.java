/*
 * Registers geofences with LocationServices and reports the outcome inside the app. addGeofences
 * hands the fences to LocationServices along with a broadcast PendingIntent aimed at
 * GeofenceTransitionReceiver. LocationServices later calls onResult with a status code, which is
 * turned into a text and delivered by sendStatus as a local broadcast. sendStatus is static and
 * package-visible, so GeofenceRemover reports through the same category and extra.
 */
package com.jalrelor.googlemap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.ralrilio.jalrelor.R;

import java.util.List;

/**
 * Adds geofences to the location services. The outcome is sent as a local broadcast,
 * ACTION_GEOFENCES_ADDED or ACTION_GEOFENCES_ERROR, with a status text in EXTRA_GEOFENCE_STATUS.
 * Transitions of the geofences go to GeofenceTransitionReceiver.
 */
public class GeofenceRequester implements LocationServices.OnResultListener {

	/**
	 * Listeners filter on these action strings, and the status text travels in
	 * EXTRA_GEOFENCE_STATUS.
	 */
	public static final String ACTION_GEOFENCES_ADDED = "com.example.android.geofence.ACTION_GEOFENCES_ADDED";
	public static final String ACTION_GEOFENCES_DELETED = "com.example.android.geofence.ACTION_GEOFENCES_DELETED";
	public static final String ACTION_GEOFENCES_ERROR = "com.example.android.geofence.ACTION_GEOFENCES_ERROR";
	public static final String CATEGORY_LOCATION_SERVICES = "com.example.android.geofence.CATEGORY_LOCATION_SERVICES";
	public static final String EXTRA_GEOFENCE_STATUS = "com.example.android.geofence.EXTRA_GEOFENCE_STATUS";

	private final Activity mActivity;

	public GeofenceRequester(Activity activity) {
		mActivity = activity;
	}

	public void addGeofences(List<Geofence> geofences) {
		// The explicit class and the fixed request code 0 make every call yield the same
		// PendingIntent, which FLAG_UPDATE_CURRENT refreshes rather than duplicates. It stays
		// mutable so the fired intent can carry the triggering fences and the transition that
		// GeofenceTransitionReceiver reads.
		Intent intent = new Intent(GeofenceTransitionReceiver.ACTION_GEOFENCE_TRANSITION);
		intent.setClass(mActivity, GeofenceTransitionReceiver.class);
		PendingIntent transitionIntent = PendingIntent.getBroadcast(mActivity, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		LocationServices.addGeofences(geofences, transitionIntent, this);
	}

	public void onResult(int statusCode) {
		if (statusCode == ConnectionResult.SUCCESS)
			sendStatus(mActivity, ACTION_GEOFENCES_ADDED, mActivity.getString(R.string.add_geofences_result_success));
		else
			sendStatus(mActivity, ACTION_GEOFENCES_ERROR, LocationServiceErrorMessages.getErrorString(mActivity, statusCode));
	}

	static void sendStatus(Context context, String action, String status) {
		Intent intent = new Intent(action);
		// Every status carries this category, so a receiver's IntentFilter must list it or the
		// broadcast will not match.
		intent.addCategory(CATEGORY_LOCATION_SERVICES);
		intent.putExtra(EXTRA_GEOFENCE_STATUS, status);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
