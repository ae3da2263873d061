// Stand-in for Google Maps Android API v2's GoogleMap: keeps markers, circles, camera and listeners in memory; a test fires the user's gestures.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	private LatLng mCameraTarget;
	private float mCameraZoom;
	private boolean mMyLocationEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnMapClickListener mMapClickListener;
	private OnMapLongClickListener mMapLongClickListener;
	private OnMarkerDragListener mMarkerDragListener;

	GoogleMap() {
	}

	public void clear() {
		mMarkers.clear();
		mCircles.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		mCircles.add(circle);
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
		if (!Float.isNaN(update.mZoom))
			mCameraZoom = update.mZoom;
	}

	/**
	 * Moves at once, whereas the library's animateCamera glides over a duration and reaches the
	 * target only afterwards.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * Sets the flag without the location permission check that makes the library's method throw
	 * SecurityException.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mMapLongClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mMarkerDragListener = listener;
	}

	// What is on the map, for tests.

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public List<Circle> getCircles() {
		return mCircles;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}

	public float getCameraZoom() {
		return mCameraZoom;
	}

	/** The view the info window adapter gives for marker (getInfoWindow, else getInfoContents), or null. */
	public View getInfoWindowView(Marker marker) {
		if (mInfoWindowAdapter == null)
			return null;
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		// Returns the contents view bare, and null when the adapter gives neither. The library
		// instead wraps the contents in its default window frame and shows that default window
		// when both are null.
		return window != null ? window : mInfoWindowAdapter.getInfoContents(marker);
	}

	// The user's gestures, for tests.

	public void performMapClick(LatLng point) {
		if (mMapClickListener != null)
			mMapClickListener.onMapClick(point);
	}

	public void performMapLongClick(LatLng point) {
		if (mMapLongClickListener != null)
			mMapLongClickListener.onMapLongClick(point);
	}

	/** Drags a draggable marker to point. */
	public void dragMarker(Marker marker, LatLng point) {
		if (!marker.isDraggable())
			return;
		if (mMarkerDragListener != null)
			mMarkerDragListener.onMarkerDragStart(marker);
		marker.setPosition(point);
		if (mMarkerDragListener != null) {
			mMarkerDragListener.onMarkerDrag(marker);
			mMarkerDragListener.onMarkerDragEnd(marker);
		}
	}

	public void performInfoWindowClick(Marker marker) {
		if (mInfoWindowClickListener != null)
			mInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
