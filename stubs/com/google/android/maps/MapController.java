// Stand-in for the Google Maps v1 add-on's MapController.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.requestLayout();
	}

	/** Returns the new zoom level. */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.requestLayout();
		return zoomLevel;
	}
}
