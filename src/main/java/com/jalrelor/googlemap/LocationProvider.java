package com.jalrelor.googlemap;

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalrelor.vending.billing.Consts;

/**
 * location provider provides data about current location
 */
public class LocationProvider {
	private static LocationProvider mProvider = null;
	/** 
	 * Application context
	 */
	private Context mContext = null;
	private LocationManager mManager = null;
	private LocationProvider(final Context context) {
		mContext = context;
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/*
	 * Provider will insure class become singleton as the provider value would
	 * be same irrespective of the object but internally it always get data from
	 * services
	 */
	public static LocationProvider getProvider(final Context context) {
		// The first context passed is kept for the instance's lifetime; contexts passed on later
		// calls are ignored.
		if (mProvider == null) {
			mProvider = new LocationProvider(context);
		}
		return mProvider;
	}

	/*
	 * Return current location data from the first enabled provider that has a
	 * last known location with positive latitude and longitude.
	 */
	public double[] getCurrentLocation() {

		// This is the array held by Consts.LOCATION_COORDINATES, not a copy, so the writes below
		// land in it.
		double[] locationCoordinates = Consts.LOCATION_COORDINATES;

		List<String> providers = mManager.getProviders(true);
		Location currentLocation = null;

		for (String provider : providers) {
			currentLocation = getLocation(mManager, provider);
			if (currentLocation == null) {
				continue;
			}
			double latitude = currentLocation.getLatitude();
			double longitude = currentLocation.getLongitude();
			locationCoordinates[0] = latitude;
			locationCoordinates[1] = longitude;
			// A fix with a non-positive coordinate, e.g. (40.7, -74.0), is stored but the search
			// goes on; if no provider gives both positive, the last non-null fix stays.
			if (latitude > 0 && longitude > 0) {
				break;
			}
		}
		return locationCoordinates;
	}

	private Location getLocation(final LocationManager locationManager, final String provider) {
		final LocationListener listener = new LocationListener() {
			public void onLocationChanged(final Location location) {
				// Called when a new location is found by the location provider
			}

			public void onStatusChanged(final String provider, final int status, final Bundle extras) {
			}

			public void onProviderEnabled(final String provider) {
			}

			public void onProviderDisabled(final String provider) {
			}
		};
		mManager.requestLocationUpdates(provider, 1, 0, listener);
		final Location lastKnown = mManager.getLastKnownLocation(provider);
		mManager.removeUpdates(listener);
		return lastKnown;
	}
}
