// Stand-in for Google Maps Android API v2's Circle.
package com.google.android.gms.maps.model;

public final class Circle {

	private final CircleOptions mOptions;

	public Circle(CircleOptions options) {
		mOptions = options;
	}

	public LatLng getCenter() {
		return mOptions.mCenter;
	}

	public double getRadius() {
		return mOptions.mRadius;
	}
}
