// Stand-in for Google Play services' Geofence and Geofence.Builder.
package com.google.android.gms.location;

public interface Geofence {

	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();

	class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpiration;
		private int mTransitionTypes;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radiusMeters;
			return this;
		}

		/** Milliseconds until the geofence is dropped; -1 for never. */
		public Builder setExpirationDuration(long durationMillis) {
			mExpiration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		/**
		 * Builds even when id, region, expiry or transitions were never set, where the library's
		 * builder throws IllegalArgumentException.
		 */
		public Geofence build() {
			final String id = mRequestId;
			final String text = "Geofence[" + id + " " + mLatitude + "," + mLongitude + " r=" + mRadius
					+ " exp=" + mExpiration + " transitions=" + mTransitionTypes + "]";
			return new Geofence() {
				public String getRequestId() {
					return id;
				}

				@Override
				public String toString() {
					return text;
				}
			};
		}
	}
}
