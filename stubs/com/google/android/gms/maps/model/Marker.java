// Stand-in for Google Maps Android API v2's Marker.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng mPosition;
	private final String mTitle;
	private final boolean mDraggable;
	private boolean mInfoWindowShown;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mDraggable = options.mDraggable;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	/**
	 * Only sets a flag here; the Maps API shows the info window on the map.
	 */
	public void showInfoWindow() {
		mInfoWindowShown = true;
	}

	public void hideInfoWindow() {
		mInfoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return mInfoWindowShown;
	}
}
