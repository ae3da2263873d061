// Stand-in for Google Maps Android API v2's MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * No getters here, unlike Maps API's MarkerOptions.
 */
public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}
}
