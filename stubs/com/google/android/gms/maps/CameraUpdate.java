// Stand-in for Google Maps Android API v2's CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng mTarget;
	/** NaN keeps the current zoom. */
	final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
