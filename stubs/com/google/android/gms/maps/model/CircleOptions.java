// Stand-in for Google Maps Android API v2's CircleOptions.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng mCenter;
	double mRadius;
	int mFillColor;
	/**
	 * Left at 0 here; the Maps API's CircleOptions defaults to a black stroke 10 pixels wide.
	 */
	int mStrokeColor;
	float mStrokeWidth;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radiusMeters) {
		mRadius = radiusMeters;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}
}
