/*
 * Shows a map screen where the user picks a location, either by dragging a pin or by typing an
 * address and choosing a match, and returns that location's latitude and longitude when the user
 * leaves. Coordinates start from the intent extras, or from the provider's current location when
 * both are zero, and are kept in locationCoordinates in degrees. initCurrentLocation turns them
 * into geoPoint in microdegrees. One second after onCreate, run() calls addPoint, which places the
 * pin and balloon views on the map and starts a reverse geocode. After that, the touch handler,
 * the text watcher and the list click all move geoPoint and redraw through drawNewLoaction.
 * onBackPressed sends the final coordinates back as LAT/LONG extras.
 */
package com.ralrilio.jalrelor;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.jalrelor.googlemap.LocationPackage;
import com.jalrelor.googlemap.LocationProvider;
import com.jalrelor.vending.billing.Consts;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class AddressLocation extends MapActivity implements View.OnClickListener,
		Runnable {
	private ListView mListView = null;
	private GeoPoint geoPoint;
	private MapController mMapController = null;
	private MapView mMapView = null;
	private EditText addressEditor;
	private Geocoder geoCoder;
	/**
	 * Latitude is at index 0 and longitude at index 1, in degrees. Some geocoding paths replace
	 * the whole array rather than writing into it, so code must always read it through the field.
	 */
	double[] locationCoordinates = { 0, 0 };
	private SearchForLocation backgroundLocationSearch = null;
	private ArrayAdapter<String> addressAdapter;
	/**
	 * Each address that SearchForLocation publishes is appended here with its coordinates, and the
	 * list click handler finds the chosen entry by case-insensitive address text.
	 */
	private Vector<LocationPackage> locationsStore = new Vector<LocationPackage>();
	/**
	 * Given in dp and converted to pixels in onCreate. For example, 50dp at density 2.0 becomes
	 * 100 px, which gives a 200 px hit square centred on the pin.
	 */
	private int TOUCH_AREA = 50;
	/**
	 * A single-finger move must press harder than this before it can start dragging the pin.
	 */
	private float TOUCH_PRESSURE = 0.21313727f;
	/**
	 * Set when a drag starts and cleared on the next ACTION_UP.
	 */
	private boolean isDrag = false;
	private final int FINGER = 1;
	private final int ZOOM_LEVEL = 14;
	private Vibrator mVibrator;
	private InputMethodManager mImanager = null;
	private LinearLayout mBaloonLayout = null;
	private TextView mBaloonLocation = null;
	private ImageView mLocationChoose = null;
	private ImageView mMyLocationImg = null;
	/**
	 * Set by addPoint. Until then drawNewLoaction does nothing, because the pin and balloon views
	 * are not yet on the map.
	 */
	private boolean isMyLocPointAdded = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_location_layout);
		setTitle(R.string.selectlocation);
		mImanager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		mMyLocationImg = new ImageView(this);
		mMyLocationImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		TOUCH_AREA = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, TOUCH_AREA, getResources()
						.getDisplayMetrics());
		geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		// init the mapcontroler
		mMapController = mMapView.getController();
		mMapController.setZoom(ZOOM_LEVEL);
		locationCoordinates[0] = getIntent().getDoubleExtra("latitude", Consts.LOCATION_COORDINATES[0]);
		locationCoordinates[1] = getIntent().getDoubleExtra("longitude", Consts.LOCATION_COORDINATES[1]);
		mFromProfile = getIntent().getBooleanExtra("fromlocatuion", false);
		// Exactly zero for both values is treated as "no location supplied".
		if (locationCoordinates[0] == 0 && locationCoordinates[1] == 0) {
			locationCoordinates = LocationProvider.getProvider(this)
					.getCurrentLocation();
		}
		initCurrentLocation(locationCoordinates);
		mMapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int X = (int) event.getX();
				int Y = (int) event.getY();
				// The pin's current position in screen pixels, used for the hit-box tests below.
				Point points = mMapView.getProjection().toPixels(geoPoint,
						null);
				int x = points.x;
				int y = points.y;
				int Action = event.getAction();
				int fingers = event.getPointerCount();
				float eventPressure = event.getPressure();
				// use the pressure of the touch, as well as larger bounding box
				// to determine touch. (TOUCH_PRESSURE should be tuned)
				if ((Action == MotionEvent.ACTION_MOVE) && (!isDrag) && (fingers == FINGER)
						&& (eventPressure > TOUCH_PRESSURE)
						&& ((x - TOUCH_AREA < X) && (X < x + TOUCH_AREA))
						&& ((y - TOUCH_AREA < Y) && (Y < y + TOUCH_AREA))) {
					// A drag starts only on a one-finger MOVE harder than TOUCH_PRESSURE within
					// TOUCH_AREA of the pin on both axes. For example, with the pin at x=300 and
					// TOUCH_AREA 100, X must lie between 201 and 399. A short vibration confirms
					// the start.
					isDrag = true;
					mVibrator.vibrate(50);
					if (mBaloonLayout != null) {
						// 8 is View.GONE and 0 is View.VISIBLE. The balloon stays hidden while the
						// pin moves.
						mBaloonLayout.setVisibility(8);
					}

				} else if ((Action == MotionEvent.ACTION_DOWN)
						&& (fingers == FINGER)
						&& ((x - TOUCH_AREA < X) && (X < x + TOUCH_AREA))
						&& ((y - TOUCH_AREA < Y) && (Y < y + TOUCH_AREA))) {
					// A touch-down on the pin recenters the map and shows the balloon. Returning
					// false lets the map still handle the gesture.
					mMapController.animateTo(geoPoint);
					if (mBaloonLayout != null) {
						mBaloonLayout.setVisibility(0);
					}

					return false;

				} else if ((Action == MotionEvent.ACTION_DOWN)
						|| (fingers == FINGER + 1)) {
					// Any other touch-down or two-finger event hides the balloon and is passed on
					// to the map for panning or zooming.
					if (mBaloonLayout != null) {
						mBaloonLayout.setVisibility(8);
					}
					return false;
				}
				if (Action == MotionEvent.ACTION_UP) {
					

					// The address is looked up only when a drag actually ended, so plain taps
					// leave the balloon text alone.
					if (isDrag) {
						new ShowLocationBaloon()
								.execute(locationCoordinates[0],
										locationCoordinates[1]);

					}

					isDrag = false;
				} else if ((Action == MotionEvent.ACTION_MOVE) && (isDrag)) {
					if (mBaloonLayout != null) {
						mBaloonLayout.setVisibility(8);
					}
					// The pin follows the finger. The screen point becomes a GeoPoint, and
					// microdegrees are divided by 1E6 to get degrees (37422000 becomes 37.422).
					// Returning true consumes the move so the map does not pan underneath.
					geoPoint = mMapView.getProjection().fromPixels(X, Y);
					locationCoordinates[0] = geoPoint.getLatitudeE6() / 1E6;
					locationCoordinates[1] = geoPoint.getLongitudeE6() / 1E6;
					drawNewLoaction(geoPoint);
					mMapView.invalidate();
					return true;
				}
				return false;
			}
		});
		addressEditor = (EditText) findViewById(R.id.addressEditor);
		addressEditor.setHint("Search by address or place");
		// set adapter for drop list.(show the address list)
		mListView = (ListView) findViewById(R.id.LsitViewFormap);
		addressAdapter = new ArrayAdapter<String>(this,
				R.layout.home_listtitle);
		mListView.setAdapter(addressAdapter);
		addressEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String place = addressEditor.getText().toString();
				// Searching starts at two characters. Any running search is cancelled, and the new
				// task's constructor clears the drop list before asking for up to five matches in
				// list mode.
				if (place.length() > 1) {
					mListView.setVisibility(View.VISIBLE);
					if (mBaloonLayout != null) {
						mBaloonLayout.setVisibility(8);
					}
					if (backgroundLocationSearch != null)
						backgroundLocationSearch.cancel(true);
					backgroundLocationSearch = new SearchForLocation(5, true);
					backgroundLocationSearch.execute(place);
				} else
					mListView.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> popUpList, View view,
					int index, long id) {
				// Stays 0, so the first stored entry is used, if no stored address matches the
				// clicked text.
				int indexofSelect = 0;
				mListView.setVisibility(View.GONE);
				mImanager.hideSoftInputFromWindow(
						addressEditor.getApplicationWindowToken(), 0);
				String selectedListItem = popUpList.getItemAtPosition(index)
						.toString();

				LocationPackage resultLocation;
				for (int i = 0; i < locationsStore.size(); i++) {
					resultLocation = locationsStore.get(i);
					if (selectedListItem.equalsIgnoreCase(resultLocation
							.getAddress())) {
						indexofSelect = i;
						break;
					}
				}

				resultLocation = locationsStore.get(indexofSelect);
				// Stops the running search so it does not add more items after the pick.
				backgroundLocationSearch.cancel(true);
				backgroundLocationSearch = null;
				if (resultLocation != null) {
					locationCoordinates[0] = resultLocation.getLocationCoordinates()[0];
					locationCoordinates[1] = resultLocation.getLocationCoordinates()[1];

					// Rebuilds geoPoint from the chosen coordinates before drawNewLoaction and
					// animateTo use it.
					initCurrentLocation(locationCoordinates);
					drawNewLoaction(geoPoint);
					if (mBaloonLocation != null) {
						mBaloonLocation.setText(resultLocation.getAddress());
					}
					mMapController.animateTo(geoPoint);
					if (mBaloonLayout != null) {
						mBaloonLayout.setVisibility(0);
					}

				}
			}
		});

		Handler mHandler = new Handler();
		// Posted on the main thread, so addPoint runs on the UI thread about one second after
		// creation.
		mHandler.postDelayed(this, 1000);

	}

	/**
	 * Multiplies by 1E6 and truncates, so 12.3456789 becomes 12345678 microdegrees. If the
	 * controller or view is null, geoPoint is left unchanged.
	 */
	protected void initCurrentLocation(double[] latlng) {
		if (mMapController != null && mMapView != null) {
			geoPoint = new GeoPoint((int) (latlng[0] * 1E6),
					(int) (latlng[1] * 1E6));
			mMapController.animateTo(geoPoint);

		}
	}

	/**
	 * For drop list.(location search)
	 */
	public class SearchForLocation extends AsyncTask<String, String, Void> {
		/**
		 * The maximum number of matches asked of the geocoder.
		 */
		private int mResultCount = 0;
		/**
		 * True for drop-list mode. False means the last result moves the pin directly.
		 */
		private boolean isShowList = false;

		public SearchForLocation(int resultCount, boolean showList) {
			// Clears the list on the thread that creates the task, before any new results arrive.
			addressAdapter.clear();
			mResultCount = resultCount;
			isShowList = showList;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// A blocking network lookup that runs on the background thread. An IOException is
				// printed and yields no results.
				List<Address> addresses = geoCoder.getFromLocationName(
						params[0], mResultCount);

				if (addresses != null && addresses.size() > 0) {
					for (Address address : addresses) {
						StringBuilder strReturnedAddress = new StringBuilder();

						// Each address line is followed by a comma, so lines "A" and "B" give
						// "A,B,". The same string is both the list item and the stored address,
						// which lets click matching find it.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							strReturnedAddress.append(address.getAddressLine(i)
									+ ",");
						}

						publishProgress(strReturnedAddress.toString());
						double[] locations = { 0, 0 };
						locations[0] = address.getLatitude();
						locations[1] = address.getLongitude();
						// In direct mode each result overwrites the coordinates, so the last match
						// wins and onPostExecute moves the pin there.
						if (!isShowList)
							locationCoordinates = locations;
						locationsStore
								.add(new LocationPackage(strReturnedAddress
										.toString(), locations[0],
										locations[1]));
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... values) {
			// In list mode each address appears in the drop list as soon as it is found.
			if (isShowList) {
				addressAdapter.add(values[0]);
				mListView.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

			if (isShowList) {
				mListView.setVisibility(View.VISIBLE);
				addressAdapter.notifyDataSetChanged();

			} else {
				// Direct mode moves the pin to the geocoded coordinates and looks up its address
				// for the balloon.
				initCurrentLocation(locationCoordinates);
				drawNewLoaction(geoPoint);
				new ShowLocationBaloon().execute(locationCoordinates[0],locationCoordinates[1]);
			}
		}

	}

	/**
	 * Reverse-geocodes latitude then longitude, passed in that order, to one address, and shows
	 * its text in the balloon.
	 */
	public class ShowLocationBaloon extends AsyncTask<Double, String, String> {

		@Override
		protected String doInBackground(Double... params) {

			try {
				List<Address> addresses = geoCoder.getFromLocation(params[0],
						params[1], 1);

				if (addresses != null && addresses.size() > 0) {
					String addressText=null;
					Address address = addresses.get(0);
					// Gives the full comma-joined address lines, unless opened with the profile
					// flag. In that case it gives "City, Country", or just the country when the
					// locality is null.
					if(!mFromProfile)
					{
					StringBuilder strReturnedAddress = new StringBuilder();

					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						strReturnedAddress.append(address.getAddressLine(i)
								+ ",");
						addressText=strReturnedAddress.toString();
					}
					
					}else
					{
						String city=address.getLocality();
						if(city==null)
						{
							city="";
						}
						else
						{
							city+=", ";
						}
						String country=address.getCountryName();
						addressText=(city+country);
					}
					double[] locations = { 0, 0 };
					locations[0] = address.getLatitude();
					locations[1] = address.getLongitude();
					// The returned coordinates are replaced with the matched address's position,
					// which may differ from the exact drop point.
					locationCoordinates = locations;									
					return addressText;
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, from no match or an IOException, leaves the balloon unchanged.
			if (result != null) {
				if (mBaloonLocation != null) {
					mBaloonLocation.setText(result);
				}
				mMapController.animateTo(geoPoint);
				if (mBaloonLayout != null) {
					mBaloonLayout.setVisibility(0);
				}
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		try {
			Intent i = new Intent();
			// Coordinates are returned in degrees. If this throws, the result becomes
			// RESULT_CANCELED instead.
			i.putExtra("LAT", locationCoordinates[0]);
			i.putExtra("LONG", locationCoordinates[1]);
			setResult(RESULT_OK, i);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Wired to the balloon's choose icon. It hides the keyboard and the balloon, then leaves
		// through onBackPressed so the same result is returned.
		mImanager.hideSoftInputFromWindow(
				addressEditor.getApplicationWindowToken(), 0);
		if (mBaloonLayout != null) {
			mBaloonLayout.setVisibility(8);
		}
		onBackPressed();
	}

	/**
	 * Adds a 30dp pin anchored bottom-centre at geoPoint in map mode, so it moves with the map. It
	 * then creates the balloon and starts the first address lookup.
	 */
	public void addPoint() {
		mMapView.getController().animateTo(geoPoint);
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
						.getDisplayMetrics());
		MapView.LayoutParams params = new MapView.LayoutParams(height, height,
				geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;

		mMapView.addView(mMyLocationImg, params);
		mMyLocationImg.setVisibility(View.VISIBLE);
		mMyLocationImg.setImageResource(R.drawable.map_pin_with_shadow);
		isMyLocPointAdded = true;
		createBaloon();
		new ShowLocationBaloon().execute(locationCoordinates[0],
				locationCoordinates[1]);
	}

	@Override
	public void run() {
		addPoint();
	}

	/**
	 * Moves the pin and the balloon by changing the anchor point in their map layout parameters.
	 */
	private void drawNewLoaction(GeoPoint points) {
		if (isMyLocPointAdded) {
			MapView.LayoutParams params = (MapView.LayoutParams) mMyLocationImg
					.getLayoutParams();
			params.point = points;
			mMyLocationImg.setLayoutParams(params);
			MapView.LayoutParams params1 = (MapView.LayoutParams) mBaloonLayout
					.getLayoutParams();
			params1.point = points;
			if (mBaloonLayout != null) {
				mBaloonLayout.setLayoutParams(params1);
			}

			mMapView.invalidate();
		}
	}

	/**
	 * Inflates the balloon and anchors it bottom-centre at geoPoint. Its choose icon routes to
	 * onClick.
	 */
	private void createBaloon() {
		mBaloonLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.address_location_baloon, null);
		mBaloonLocation = (TextView) mBaloonLayout
				.findViewById(R.id.balloon_locaiontext);
		mLocationChoose = (ImageView) mBaloonLayout
				.findViewById(R.id.balloon_choose);
		mLocationChoose.setOnClickListener(this);
		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint,
				MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;
		mMapView.addView(mBaloonLayout, params);
	}

	/**
	 * Set from the "fromlocatuion" intent extra. It selects the short city/country balloon text.
	 */
	private boolean mFromProfile=false;

}
