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

	public GeofenceRemover(Context context) {
		mContext = context;
	}

	public void removeGeofencesById(List<String> geofenceIds) {
		LocationServices.removeGeofences(geofenceIds, this);
	}

	public void onResult(int statusCode) {
		if (statusCode == ConnectionResult.SUCCESS)
			GeofenceRequester.sendStatus(mContext, GeofenceRequester.ACTION_GEOFENCES_DELETED,
					mContext.getString(R.string.remove_geofences_id_success));
		else
			GeofenceRequester.sendStatus(mContext, GeofenceRequester.ACTION_GEOFENCES_ERROR,
					LocationServiceErrorMessages.getErrorString(mContext, statusCode));
	}
}
