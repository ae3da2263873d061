/*
 * Lets the user pick a place on a map and optionally attach a geofence to it, then returns the
 * choice to the calling activity as a result. The starting coordinates come from the launching
 * intent, or from the current location when both are zero. A place can be chosen by searching an
 * address, long-pressing the map or dragging the marker, and each choice is turned into an address
 * line by the Geocoder. Touching the marker's info window opens a dialog that adds or removes a
 * fence under the task id. A local broadcast receiver, registered only while the activity is
 * resumed, redraws the map when the fence request succeeds or is deleted.
 */
package com.ralrilio.jalrelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrelor.googlemap.GeofenceRemover;
import com.jalrelor.googlemap.GeofenceRequester;
import com.jalrelor.googlemap.LocationPackage;
import com.jalrelor.googlemap.LocationProvider;
import com.jalrelor.googlemap.SimpleGeofence;
import com.jalrelor.vending.billing.Consts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as its own listener for map clicks, long clicks, marker drags, info window clicks and
 * view clicks, and as the Runnable posted once from onCreate to load the first location.
 */
public class NewAddressLocation extends FragmentActivity implements
		OnClickListener, Runnable, OnMapClickListener, OnMapLongClickListener,
		OnMarkerDragListener,OnInfoWindowClickListener{
	private ArrayAdapter<String> addressAdapter;
	private EditText addressEditor;
	private Geocoder geoCoder;
	/**
	 * Rebuilt as a new one-element list on each confirmed geofence request and handed to the
	 * requester.
	 */
	List<Geofence> mCurrentGeofences;
	private GeofenceRemover mGeofenceRemover;
	private GeofenceRequester mGeofenceRequester;
	private GoogleMap mMap;
	/**
	 * Fence radius in meters; 0 means no fence. It decides whether a circle is drawn, what the
	 * info window says and whether the dialog toggle starts on.
	 */
	long mRadius;
	/**
	 * 0 means no transition chosen; otherwise it holds Geofence.GEOFENCE_TRANSITION_ENTER or
	 * GEOFENCE_TRANSITION_EXIT from the dialog spinner.
	 */
	int mTransitionType;
	/**
	 * Holds {latitude, longitude} of the selected place. run() and the background tasks may swap
	 * in a whole new array rather than writing into this one, so no code should keep a reference
	 * to the old array.
	 */
	double[] locationCoordinates = { 0.0, 0.0 };
	private ListView mListView = null;
	private LinearLayout mBaloonLayout = null;
	/**
	 * At most one address search runs at a time. Each keystroke cancels the previous task before
	 * starting a new one.
	 */
	private SearchForLocation backgroundLocationSearch = null;
	/**
	 * Every search result is added here with its coordinates, and entries build up across
	 * searches. A tapped list row is matched against these by its address text.
	 */
	private Vector<LocationPackage> locationsStore = new Vector<LocationPackage>();

	private InputMethodManager mImanager = null;
	private boolean mFromProfile = false;
	/**
	 * Used as the marker title and returned to the caller as ADDRESS. It is empty when reverse
	 * geocoding finds nothing.
	 */
	private String mAddressLocation = "";
	private String mTaskId = null;
	private boolean mIsFencingEnabled = false;
	private ImageView mDoneImage = null;
	private TextView mLoadingText = null;

	/**
	 * The options are rebuilt on every dialog. Position 0 is a prompt, and the remaining positions
	 * hold the radius values as strings.
	 */
	ArrayList<String> radiusOptions = new ArrayList<String>();
	ArrayList<String> enterExitOptions = new ArrayList<String>();

	 /**
	  * Registered in onResume and unregistered in onPause, so fence broadcasts are handled only
	  * while this activity is in the foreground.
	  */
	 public  GeoFenceReceiver geoFenceReceiver= new GeoFenceReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_location_layout);
		// Intent extras win; the Consts defaults apply only when the caller passed no coordinates.
		locationCoordinates[0] = getIntent().getDoubleExtra("latitude",
				Consts.LOCATION_COORDINATES[0]);
		locationCoordinates[1] = getIntent().getDoubleExtra("longitude",
				Consts.LOCATION_COORDINATES[1]);
		Log.d("LOGIC TEST ONE", "COORDINATES::" + locationCoordinates[0] + ":"
				+ locationCoordinates[1]);
		mFromProfile = getIntent().getBooleanExtra("fromlocatuion", false);
		mTaskId = getIntent().getStringExtra("task_id");
		// A missing radius extra yields 0, so by default no fence is drawn and the dialog toggle
		// starts off.
		mRadius = getIntent().getLongExtra("geofencing_radius", 0);
		mTransitionType = getIntent().getIntExtra("transition_type", 0);
		

		geoCoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		mImanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mLoadingText = (TextView) findViewById(R.id.loadingCurrentLocation);
		addressEditor = (EditText) findViewById(R.id.addressEditor);
		mDoneImage = (ImageView) findViewById(R.id.doneButton);
		mDoneImage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				onBackPressed();
			}
		});
		addressEditor.setHint("Search by address or place");
		mListView = (ListView) findViewById(R.id.LsitViewFormap);
		addressAdapter = new ArrayAdapter<String>(this, R.layout.home_listtitle);
		mListView.setAdapter(addressAdapter);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mMap = mapFragment.getMap();
		mMap.setOnInfoWindowClickListener(this);
		// A single inflated view is reused for every info window, and its texts are reset on each
		// call so that stale values don't carry over.
		mMap.setInfoWindowAdapter(new InfoWindowAdapter() {
		    private final View window = getLayoutInflater().inflate(R.layout.maps_custom_view, null);

		    @Override
		    public View getInfoWindow(Marker marker) {
		    	
		       String title = marker.getTitle();
		        TextView txtTitle = ((TextView) window.findViewById(R.id.map_address));

		        if(title!=null){
		            txtTitle .setText(title);
		        } else {
		            txtTitle.setText("");
		        }
		        TextView txtFence = ((TextView) window.findViewById(R.id.map_fence));
		        // The fence line appears only when a radius is set, e.g. a radius of 200 shows
		        // "Fence : 200 meters".
		        if(mRadius!=0){
		        	txtFence.setVisibility(View.VISIBLE);
		             txtFence.setText("Fence : "+mRadius + " meters");
		        } else {
		        	txtFence.setVisibility(View.GONE);
		        }
		        TextView txtEdit = ((TextView) window.findViewById(R.id.touch_edit_geofence));
		         if(mRadius==0)
		        	 txtEdit.setText("Touch to Add Geofence Radius");
		         else
		        	 txtEdit.setText("Touch to Edit Geofence Radius");
		         // Colours the whole prompt red by putting one span over all of its characters.
		         Spannable titleText = new SpannableString(txtEdit.getText().toString());
		         titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
		         txtEdit.setText(titleText);

		        return window;
		    }

		    @Override
		    public View getInfoContents(Marker marker) {
		        return null;
		    }
		});
		mMap.setMyLocationEnabled(true);
		mMap.setOnMapClickListener(this);
		mMap.setOnMapLongClickListener(this);
		mMap.setOnMarkerDragListener(this);

		addressEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String place = addressEditor.getText().toString();
				// A search starts only at two or more characters. A single character or an empty
				// field just hides the list. Searches ask for up to 5 results in list mode.
				if (place.length() > 1) {
					mListView.setVisibility(View.VISIBLE);
					if (mBaloonLayout != null)
						mBaloonLayout.setVisibility(View.GONE);
					if (backgroundLocationSearch != null)
						backgroundLocationSearch.cancel(true);
					backgroundLocationSearch = new SearchForLocation(
							5, true);
					backgroundLocationSearch.execute(place);
				} else {
					mListView.setVisibility(View.GONE);
				}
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
			public void onItemClick(AdapterView<?> popUpList, View arg1,
					int index, long arg3) {

				mListView.setVisibility(View.GONE);
				mImanager.hideSoftInputFromWindow(addressEditor
						.getApplicationWindowToken(), 0);
				String selectedListItem = popUpList.getItemAtPosition(index)
						.toString();
				// When no stored address matches the tapped text, this falls back to the first
				// stored entry.
				int selectedIndex = 0;
				for (int i = 0; i < locationsStore.size(); i++) {
					LocationPackage resultLocation = locationsStore.get(i);
					if (selectedListItem.equalsIgnoreCase(resultLocation
							.getAddress())) {
						selectedIndex = i;
						break;
					}

				}
				LocationPackage resultLocation = locationsStore
						.get(selectedIndex);
				// Cancelling stops a search that is still running from adding more rows after the
				// user has already chosen one.
				backgroundLocationSearch.cancel(true);
				backgroundLocationSearch = null;
				if (resultLocation != null) {
					locationCoordinates[0] = resultLocation
							.getLocationCoordinates()[0];
					locationCoordinates[1] = resultLocation
							.getLocationCoordinates()[1];
					mAddressLocation = resultLocation.getAddress();
					// Redraws the marker and the optional circle at the chosen result and zooms in
					// on it.
					setUpMap();
				}

			}

		});

		// A zero delay still defers run() until after onCreate returns, so the map and views are
		// ready when the first location is loaded.
		new Handler().postDelayed(this, 0);

	}

	

	/**
	 * Hands back the current coordinates, address, radius and transition type as the result before
	 * the activity finishes. If building the intent throws, the caller gets RESULT_CANCELED
	 * instead.
	 */
	@Override
	public void onBackPressed() {
		try {
			Intent i = new Intent();
			i.putExtra("LAT", locationCoordinates[0]);
			i.putExtra("LONG", locationCoordinates[1]);
			i.putExtra("ADDRESS", mAddressLocation);
			i.putExtra("geofencing_radius", mRadius);
			i.putExtra("transition_type", mTransitionType);
			
			setResult(Activity.RESULT_OK, i);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(Activity.RESULT_CANCELED);
		}
		super.onBackPressed();
	}
	
	/**
	 * Listens only for these action strings in the location services category. The same receiver
	 * object is removed again in onPause.
	 */
	protected void  onResume(){
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
		filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
		filter.addAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");
		filter.addAction("com.example.android.geofence.ACTION_CONNECTION_ERROR");
		filter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");
		LocalBroadcastManager.getInstance(this).registerReceiver(geoFenceReceiver, filter);
		Log.d("Geofence Detection","REGISTER RECEIVER");

	}
	
	/**
	 * Fetches the map from the fragment only when mMap is still null, and draws the marker if a
	 * map was obtained.
	 */
	private void setUpMapIfNeeded1() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mMap = mapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Wipes every marker and circle, then draws one draggable marker titled with the current
	 * address. A translucent circle is added only when mRadius is non-zero, and the camera moves
	 * to zoom level 15 on the point.
	 */
	private void setUpMap() {
		
		mMap.clear();
		LatLng latLong = new LatLng(locationCoordinates[0],
				locationCoordinates[1]);
		Marker locationMarker= mMap.addMarker(new MarkerOptions().position(latLong)
				.title(mAddressLocation).draggable(true));
		// Opening the info window at once makes the custom adapter show the address and fence text
		// without needing a tap.
		locationMarker.showInfoWindow();
		Log.d("LOGIC TEST", "THE MARKER IS SET NOW:" + latLong);
		if(mRadius!=0){
			CircleOptions circleOptions = new CircleOptions()
		    .center(new LatLng(locationCoordinates[0],
				locationCoordinates[1]))   //set center
		    .radius(mRadius)   //set radius in meters
		    .fillColor(0x40FF0000)
		    .strokeColor(Color.TRANSPARENT)
		    .strokeWidth(2);
			mMap.addCircle(circleOptions);
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLong, 15));

	}

	/**
	 * Falls back to the device's current location only when both coordinates are exactly 0, e.g.
	 * when the intent carried 0,0. It then resolves an address off the UI thread.
	 */
	public void run() {
		if (locationCoordinates[0] == 0 && locationCoordinates[1] == 0) {
			locationCoordinates = LocationProvider.getProvider(this)
					.getCurrentLocation();
		}
		new ShowLocationBaloon().execute(new Double[] {
				locationCoordinates[0], locationCoordinates[1] });

	}

	/**
	 * Hides the keyboard and the balloon before returning the result through onBackPressed.
	 */
	public void onClick(View v) {
		mImanager.hideSoftInputFromWindow(addressEditor
				.getApplicationWindowToken(), 0);
		if (mBaloonLayout != null)
			mBaloonLayout.setVisibility(View.GONE);
		onBackPressed();
	}

	public void onMarkerDrag(Marker marker) {

	}

	/**
	 * Reverse geocodes the drop point on the calling thread and joins the first address's lines
	 * with commas, e.g. lines "12 Main St" and "Springfield" become "12 Main St,Springfield". If
	 * the lookup fails, the address is left empty but the coordinates still move.
	 */
	public void onMarkerDragEnd(Marker marker) {
		List<Address> addresses = null;
		try {
			addresses = geoCoder.getFromLocation(marker
					.getPosition().latitude, marker.getPosition().longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
			mAddressLocation = "";
			if (addresses != null && addresses.size() > 0) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					if (i == addresses.get(0).getMaxAddressLineIndex()) {
						mAddressLocation += addresses.get(0).getAddressLine(i);
					} else {
						mAddressLocation += addresses.get(0).getAddressLine(i)
								+ ",";
					}
				}
			}
			locationCoordinates[0] = marker.getPosition().latitude;
			locationCoordinates[1] = marker.getPosition().longitude;
			// Clearing and redrawing the marker keeps a single marker on the map, and the fence
			// circle is redrawn around the new position.
			mMap.clear();
			Marker locationMarker = mMap.addMarker(new MarkerOptions()
					.position(marker.getPosition()).title(mAddressLocation)
					.draggable(true));
			locationMarker.showInfoWindow();
			
			if(mRadius!=0){
				CircleOptions circleOptions = new CircleOptions()
			    .center(new LatLng(marker.getPosition().latitude,
						marker.getPosition().longitude))   //set center
			    .radius(mRadius)   //set radius in meters
			    .fillColor(0x40FF0000)
			    .strokeColor(Color.TRANSPARENT)
			    .strokeWidth(2);
				mMap.addCircle(circleOptions);
			}
	}

	/**
	 * The info window would otherwise stay at the old position while the marker moves.
	 */
	public void onMarkerDragStart(Marker marker) {
		marker.hideInfoWindow();
	}

	/**
	 * Selects the long-pressed point. It builds the address and redraws the marker and circle in
	 * the same way as a finished drag.
	 */
	public void onMapLongClick(LatLng point) {

		List<Address> addresses = null;
		try {
			addresses = geoCoder.getFromLocation(point.latitude,
					point.longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
			mAddressLocation = "";
			if (addresses != null && addresses.size() > 0) {
				for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
					if (i == addresses.get(0).getMaxAddressLineIndex()) {
						mAddressLocation += addresses.get(0).getAddressLine(i);
					} else {
						mAddressLocation += addresses.get(0).getAddressLine(i)
								+ ",";
					}
				}
			}
			locationCoordinates[0] = point.latitude;
			locationCoordinates[1] = point.longitude;
			mMap.clear();
			Marker locationmarker = mMap.addMarker(new MarkerOptions()
					.position(point).title(mAddressLocation).draggable(true));
			locationmarker.showInfoWindow();
			if(mRadius!=0){
				CircleOptions circleOptions = new CircleOptions()
			    .center(new LatLng(point.latitude,
					point.longitude))   //set center
			    .radius(mRadius)   //set radius in meters
			    .fillColor(0x40FF0000)
			    .strokeColor(Color.TRANSPARENT)
			    .strokeWidth(2);
				mMap.addCircle(circleOptions);
			}

	}

	/**
	 * A short tap only pans the camera. The selection and address are left as they are.
	 */
	public void onMapClick(LatLng point) {
		mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	/**
	 * Geocodes typed text in the background. In list mode each address is added as a row.
	 * Otherwise the coordinates of the last result are taken and the map is redrawn.
	 */
	public class SearchForLocation extends AsyncTask<String, String, Void> {
		private int mResultCount = 0;
		private boolean isShowList = false;

		public SearchForLocation(int c, boolean isshow) {
			// The constructor runs on the UI thread, so the list is emptied before the new search
			// can publish rows.
			addressAdapter.clear();
			mResultCount = c;
			isShowList = isshow;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// mResultCount caps how many matches the Geocoder returns. The text watcher asks
				// for 5.
				List<Address> addresses = geoCoder.getFromLocationName(
						params[0], mResultCount);
				if (addresses != null && addresses.size() > 0) {
					for (Address s : addresses) {
						StringBuilder strReturnedAddress = new StringBuilder();
						for (int i = 0; i <= s.getMaxAddressLineIndex(); i++) {
							if (i == s.getMaxAddressLineIndex())
								strReturnedAddress.append(s.getAddressLine(i));
							else
								strReturnedAddress.append(s.getAddressLine(i)
										+ ",");
						}
						// Each address string reaches onProgressUpdate on the UI thread, which is
						// where the adapter may be changed.
						publishProgress(strReturnedAddress.toString());
						double[] locations = { 0.0, 0.0 };
						locations[0] = s.getLatitude();
						locations[1] = s.getLongitude();
						if (!isShowList) {
							// Outside list mode each result overwrites the coordinates, so the
							// last match wins when several come back.
							locationCoordinates = locations;
						}
						// The coordinates are stored next to the text so that a tapped row can be
						// turned back into a position.
						locationsStore.add(new LocationPackage(
								strReturnedAddress.toString(), locations[0],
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
			if (isShowList) {
				addressAdapter.add(values[0]);
				mListView.setVisibility(View.VISIBLE);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

			// List mode leaves the map alone. Otherwise the map is redrawn at the coordinates set
			// in doInBackground.
			if (isShowList) {
				mListView.setVisibility(View.VISIBLE);
				addressAdapter.notifyDataSetChanged();
			} else
				setUpMap();
		}
	}

	/**
	 * Reverse geocodes the starting coordinates into the first address text. If the lookup fails
	 * or finds nothing it returns null, and the map and loading text stay unchanged.
	 */
	public class ShowLocationBaloon extends AsyncTask<Double, String, String> {

		protected String doInBackground(Double... params) {
			try {
				List<Address> addresses = geoCoder.getFromLocation(params[0],
						params[1], 1);
				if (addresses != null && addresses.size() > 0) {
					String s = null;
					Address address = addresses.get(0);
					// Outside the profile flow, the address lines are joined with ",". If the loop
					// body never runs, s stays null and onPostExecute leaves the map and loading
					// text as they are.
					if (!mFromProfile) {
						StringBuilder strReturnedAddress = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							strReturnedAddress
									.append(address.getAddressLine(i) + ",");
							// Every line gets a trailing comma, and the last comma is cut off each
							// time, e.g. "A,B," becomes "A,B". The value from the final pass holds
							// all of the lines.
							s = strReturnedAddress.substring(0, strReturnedAddress.length() - 1);
						}
					} else {
						s = "";
						// When launched with the "fromlocatuion" flag, only the locality and
						// country are used, e.g. "Paris, France". A null locality leaves just the
						// country name.
						s += address.getLocality() == null ? "" : address
								.getLocality() + ", ";
						s += address.getCountryName();
					}
					double[] locations = { 0.0, 0.0 };
					locations[0] = address.getLatitude();
					locations[1] = address.getLongitude();
					// Moves the selection to the geocoded address's own coordinates, which may
					// differ slightly from the ones requested.
					locationCoordinates = locations;

					return s;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				mAddressLocation = result;
				setUpMap();
				mLoadingText.setVisibility(View.GONE);

			}
		}

	}
	
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		showDialog();
	}

	 /**
	  * Builds the geofence dialog. The spinners write mRadius and mTransitionType as soon as an
	  * item is selected, so the values taken before the dialog opened are kept to restore them on
	  * Cancel or on an incomplete OK.
	  */
	 void showDialog() {
		// get layout inflater
		LayoutInflater inflater = getLayoutInflater();

		// inflate view for alert dialog
		
		View dialoglayout = inflater.inflate(R.layout.maps_popup_view,
				(ViewGroup) findViewById(R.id.root));
		final TextView addressTxt =(TextView)dialoglayout.findViewById(R.id.address_popup);
		final Switch toggle;
		final long previousRadius = mRadius;
		final int previousTransitionType = mTransitionType;
		addressTxt.setText(mAddressLocation);
		radiusOptions.clear();
		radiusOptions.add("-- Choose Radius(in meters)--");
		radiusOptions.add(String.valueOf(50));
		radiusOptions.add(String.valueOf(100));
		radiusOptions.add(String.valueOf(200));
		radiusOptions.add(String.valueOf(500));
		radiusOptions.add(String.valueOf(1000));

		enterExitOptions.clear();
		enterExitOptions.add("-- Choose Transition Type --");
		enterExitOptions.add("On Arrival");
		enterExitOptions.add("On Exit");

		final Spinner radiusSPr = (Spinner) dialoglayout.findViewById(R.id.radius_popup);
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(
		       this, android.R.layout.simple_list_item_1, radiusOptions);
		 radiusSPr.setAdapter(adapter);
		 // Preselects the entry whose text equals the current radius, e.g. a radius of 200 selects
		 // position 3.
		 if(mRadius!=0)
			 radiusSPr.setSelection(radiusOptions.indexOf(String.valueOf(mRadius)));
		 else
			 radiusSPr.setSelection(0);
		   
		   radiusSPr.setOnItemSelectedListener(new OnItemSelectedListener() {

		       public void onItemSelected(AdapterView<?> arg0, View arg1,
		           int arg2, long arg3) {
		    	   // Position 0 is the prompt and is ignored. For example, position 2 sets mRadius
		    	   // to 100.
		    	   if(arg2!=0){
		    		   mRadius=Integer.parseInt(radiusOptions.get(arg2));
		    	   	
		    	   }
		       }

		       public void onNothingSelected(AdapterView<?> arg0) {
		       }
		   });
		   
		   final Spinner notifySPr = (Spinner) dialoglayout.findViewById(R.id.enter_exit_popup);
			 ArrayAdapter<String> notifyAdapter = new ArrayAdapter<String>(
			       this, android.R.layout.simple_list_item_1, enterExitOptions);
			 notifySPr.setAdapter(notifyAdapter);
			 // Using the stored type as the spinner position works because ENTER and EXIT are 1
			 // and 2, which line up with "On Arrival" and "On Exit".
			 if(mTransitionType!=0)
				 notifySPr.setSelection(mTransitionType);
			 else
				 notifySPr.setSelection(0);
			   
			 notifySPr.setOnItemSelectedListener(new OnItemSelectedListener() {

			       public void onItemSelected(AdapterView<?> arg0, View arg1,
			           int arg2, long arg3) {
			    	   if(arg2!=0){
			    		   mTransitionType = arg2==1 ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
			    	   	
			    	   }
			       }

			       public void onNothingSelected(AdapterView<?> arg0) {
			       }
			   });
		// The visibility of the spinners set by this toggle is what the OK handler later reads to
		// decide between adding and removing the fence.
		toggle = (Switch) dialoglayout.findViewById(R.id.toggle_popup);
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					radiusSPr.setVisibility(View.VISIBLE);
					notifySPr.setVisibility(View.VISIBLE);
				} else {
					radiusSPr.setVisibility(View.INVISIBLE);
					notifySPr.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		// The visibility is also set directly here, because setChecked does not fire the listener
		// when the state does not change.
		if(mRadius==0){
			toggle.setChecked(false);
			radiusSPr.setVisibility(View.INVISIBLE);
			notifySPr.setVisibility(View.INVISIBLE);
		} else {
			toggle.setChecked(true);
			radiusSPr.setVisibility(View.VISIBLE);
			notifySPr.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// this is set the view from XML inside AlertDialog
		builder.setView(dialoglayout);

		builder.setTitle("Add Geo-Fence");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, final int arg1) {
				// Visible spinners mean the toggle is on, so the fence is added. Hidden spinners
				// mean it is off, so any fence under the task id is removed.
				if(radiusSPr.getVisibility()==View.VISIBLE){
					if(radiusSPr.getSelectedItemPosition()==0){
						Toast.makeText(getApplicationContext(), "Choose Geofence Radius",Toast.LENGTH_SHORT).show();
						// An incomplete choice throws away any spinner selections made in this
						// dialog.
						mRadius = previousRadius;
						mTransitionType = previousTransitionType;
						
					} else if(notifySPr.getSelectedItemPosition()==0){
						Toast.makeText(getApplicationContext(), "Choose Geofence Transition",Toast.LENGTH_SHORT).show();
						mRadius = previousRadius;
						mTransitionType = previousTransitionType;
						
					} else {
						// Builds one fence identified by mTaskId at the current coordinates, with
						// the chosen radius and transition type. The circle is drawn only once the
						// ADDED broadcast arrives.
						mCurrentGeofences = new ArrayList<Geofence>();
						mGeofenceRequester = new GeofenceRequester(NewAddressLocation.this);
						SimpleGeofence mUIGeofence1 = new SimpleGeofence(
								mTaskId, locationCoordinates[0],
								locationCoordinates[1], Float.valueOf(mRadius), -1L,
										mTransitionType);
						mCurrentGeofences.add(mUIGeofence1.toGeofence());
						try {
							/*
							 * Try to add geofences
							 */
							mGeofenceRequester.addGeofences(mCurrentGeofences);
						} catch (UnsupportedOperationException e) {
							// Notify user that previous request hasn't finished.
							Toast.makeText(
									NewAddressLocation.this,
									R.string.add_geofences_already_requested_error,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Removal happens only when Google Play services reports success. Otherwise
					// nothing is sent and the radius is left as it is.
					List<String> mGeofenceIdsToRemove = Collections.singletonList(mTaskId);
					if(servicesConnected()){
						
						mGeofenceRemover = new GeofenceRemover(NewAddressLocation.this);
						
						try {

							mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (UnsupportedOperationException e) {
						    // Notify user that previous request hasn't finished.
						    Toast.makeText(
						    		NewAddressLocation.this,
						            R.string.remove_geofences_already_requested_error,
						            Toast.LENGTH_LONG).show();
						}

					}
					
				}
				return;
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, final int arg1) {
						// Undoes any spinner selections so the returned result keeps the earlier
						// fence settings.
						mRadius = previousRadius;
						mTransitionType = previousTransitionType;
						arg0.dismiss();
						return;
					}
				});
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	 
	 /**
	  * Pairs with the registration in onResume, so the receiver is never left registered after the
	  * activity leaves the foreground.
	  */
	 @Override 
	 protected void onPause(){
		 super.onPause();
		 LocalBroadcastManager.getInstance(this).unregisterReceiver(geoFenceReceiver);
		 Log.d("Geofence Detection","UNREGISTER RECEIVER");

	 }
	 
	 /**
	  * Returns true only for ConnectionResult.SUCCESS. Any other availability code counts as not
	  * connected.
	  */
	 private boolean servicesConnected() {
		    // Check that Google Play services is available
		    int resultCode =
		            GooglePlayServicesUtil.
		                    isGooglePlayServicesAvailable(this);
		    // If Google Play services is available
		    if (ConnectionResult.SUCCESS == resultCode) {

		        return true;
		    } else {

		        return false;
		    }
		}

	/**
	 * Keeps the map and the fence fields in step with the outcome of a request. ADDED draws the
	 * marker with a circle of mRadius, ERROR resets the radius and type to 0 so that no fence is
	 * returned, and DELETED resets them and redraws the marker without a circle. Connection errors
	 * arrive here too but change nothing.
	 */
	class GeoFenceReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Geofence Detection","ON RECEIVE OF BROADCAST RECEIVER");
		    String action = intent.getAction();
		    if (action.equals("com.example.android.geofence.ACTION_GEOFENCES_ADDED")) {
		        // Redraw the marker together with the new fence
		        mMap.clear();
		        intent.getExtras().getString("com.example.android.geofence.EXTRA_GEOFENCE_STATUS");
		        
				Marker locationMarker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(locationCoordinates[0],
								locationCoordinates[1]))
						.title(mAddressLocation).draggable(true));
				locationMarker.showInfoWindow();
		        
		        
		        CircleOptions circleOptions = new CircleOptions()
		    	    .center(new LatLng(locationCoordinates[0],
					locationCoordinates[1]))   //set center
		    	    .radius(mRadius)   //set radius in meters
		    	    .fillColor(0x40FF0000)
		    	    .strokeColor(Color.TRANSPARENT)
		    	    .strokeWidth(2);
		    		mMap.addCircle(circleOptions);
		        
		        
		     }else if (action.equals("com.example.android.geofence.ACTION_GEOFENCES_ERROR")) {
		    	 Toast.makeText(getApplicationContext(), "Error Adding Geofence!", Toast.LENGTH_SHORT).show();
		    	 // With both values reset, the info window offers to add a fence again and
		    	 // onBackPressed reports no fence.
		    	 mRadius=0;
		    	 mTransitionType = 0;
		     }
		    else if (action.equals("com.example.android.geofence.ACTION_GEOFENCES_DELETED")) {
		    	// The map is cleared before the radius is reset, so the old circle disappears and
		    	// only the marker is drawn again.
		    	mMap.clear();
		        mRadius=0;
		    	 mTransitionType = 0;
		        
		       Marker locationMarker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(locationCoordinates[0],
							locationCoordinates[1]))
					.title(mAddressLocation).draggable(true));
			locationMarker.showInfoWindow();
		    }
		
		}
	}
	
}
