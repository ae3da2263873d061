package com.jalrelor.googlemap;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.ralrilio.jalrelor.R;

import java.util.List;

/**
 * Removes geofences by id (the task id). The outcome is sent as the local broadcast
 * ACTION_GEOFENCES_DELETED or ACTION_GEOFENCES_ERROR of GeofenceRequester.
 */
public class GeofenceRemover implements LocationServices.OnResultListener {

	private final Context mContext;
	private boolean mInProgress = false;

	public GeofenceRemover(Context context) {
		mContext = context;
	}

	/**
	 * Throws IllegalArgumentException for an empty id list, and UnsupportedOperationException
	 * while this remover's previous request is pending.
	 */
	public void removeGeofencesById(List<String> geofenceIds) {
		if (geofenceIds == null || geofenceIds.isEmpty())
			throw new IllegalArgumentException();
		if (mInProgress)
			throw new UnsupportedOperationException();
		mInProgress = true;
		LocationServices.removeGeofences(geofenceIds, this);
	}

	public void onResult(int statusCode) {
		mInProgress = false;
		if (statusCode == ConnectionResult.SUCCESS)
			GeofenceRequester.sendStatus(mContext, GeofenceRequester.ACTION_GEOFENCES_DELETED,
					mContext.getString(R.string.remove_geofences_id_success));
		else
			GeofenceRequester.sendStatus(mContext, GeofenceRequester.ACTION_GEOFENCES_ERROR,
					LocationServiceErrorMessages.getErrorString(mContext, statusCode));
	}
}
