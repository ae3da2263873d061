// Stand-in for the Google Maps v1 add-on's MapView: draws no map, but places its child views at their GeoPoints (a plain linear projection).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 1;
	private final MapController mController = new MapController(this);

	/**
	 * Linear in latitude here, whereas the Maps add-on projects with Mercator, so away from the
	 * center points land elsewhere than on a real map.
	 */
	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double ppd = pixelsPerDegree();
			out.x = getWidth() / 2 + (int) ((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * ppd);
			out.y = getHeight() / 2 - (int) ((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * ppd);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree();
			return new GeoPoint(mCenter.getLatitudeE6() - (int) ((y - getHeight() / 2) / ppd * 1E6),
					mCenter.getLongitudeE6() + (int) ((x - getWidth() / 2) / ppd * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	private double pixelsPerDegree() {
		return (256 << mZoom) / 360.0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				Point p = mProjection.toPixels(params.point, null);
				// Only BOTTOM_CENTER is honored here: any other alignment puts the view's top-left
				// corner on the point, and mode is never read, unlike the add-on's MapView.
				x = params.alignment == LayoutParams.BOTTOM_CENTER ? p.x - w / 2 : p.x;
				y = params.alignment == LayoutParams.BOTTOM_CENTER ? p.y - h : p.y;
			}
			child.layout(x, y, x + w, y + h);
		}
	}
}
