/*
 * Tests picking a task's location on the map and setting a geofence whose notification opens the
 * task, with Geocoder replaced by the Places shadow named in @Config. openMap sets the edit, map
 * and gm fields that doneAndSave and the tests read, so it must run first in each test. Every
 * marker title comes from Places: taps and drags reverse-geocode exact coordinates, and typed text
 * is matched as a substring of the address line. The geofence test then fires a transition for the
 * saved task's id, opens the resulting notification and deletes the task.
 */
package com.ralrilio.jalrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import DataHolder.T2TaskHolder;

/** A task's location picked on the map, and a geofence around it whose alert opens the task. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.Places.class)
public class LocationTest {

	/** The device's geocoder, knowing a few places: by exact position, and by a part of the name. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Filled once by the static block and shared by both lookups; its order is the order of
		 * results.
		 */
		static final List<Address> KNOWN = new ArrayList<Address>();

		static {
			place("2 Quay Street", 48.85, 2.35);
			place("9 Hill Road", 48.86, 2.34);
			place("4 Mill Lane", 48.87, 2.33);
			place("7 Market Square", 48.88, 2.32);
		}

		static void place(String line, double latitude, double longitude) {
			Address a = new Address(Locale.UK);
			a.setAddressLine(0, line);
			a.setLatitude(latitude);
			a.setLongitude(longitude);
			KNOWN.add(a);
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : KNOWN)
				if (a.getLatitude() == latitude && a.getLongitude() == longitude)
					found.add(a);
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			for (Address a : KNOWN)
				if (a.getAddressLine(0).toLowerCase(Locale.UK).contains(name.toLowerCase(Locale.UK)))
					found.add(a);
			return found;
		}
	}

	Activity edit;
	NewAddressLocation map;
	GoogleMap gm;

	/** Home's task list "new" → a titled task → its location row → the map, started at the device's location. */
	void openMap(String mail, String title) {
		Activity home = RegistrationTest.register(mail, "1234");
		shadowOf(home).clickMenuItem(R.id.task_menu_new_item);
		edit = AppDriver.follow(home, TaskEditActivity.class);
		AppDriver.type(edit, R.id.title_field, title);
		// The device's last GPS fix is set to Quay Street's exact coordinates before the map
		// opens, so the first marker reverse-geocodes to "2 Quay Street".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		shadowOf((LocationManager) edit.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AppDriver.click(edit, R.id.location_field);
		map = (NewAddressLocation) AppDriver.follow(edit, NewAddressLocation.class);
		gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The marker appears only after the map is ready, so the test polls for exactly one.
		AppDriver.waitFor("the marker", () -> gm.getMarkers().size() == 1);
		assertEquals("2 Quay Street", gm.getMarkers().get(0).getTitle());
	}

	/** Done on the map hands its result to the task, which is then saved. */
	String doneAndSave() {
		AppDriver.click(map, R.id.doneButton);
		// The map's result code and result intent are handed to the editor by hand, with the map's
		// own intent, so the editor shows the chosen address.
		shadowOf(edit).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		String shown = ((TextView) edit.findViewById(R.id.location_field)).getText().toString();
		AppDriver.click(edit, R.id.save_button);
		return shown;
	}

	@Test
	public void locationPickedOnTheMapIsSavedWithTheTask() {
		openMap("where@example.org", "Buy bread");
		// A long click and a drag both move the single marker, and each new position gets its
		// title from the exact-match reverse lookup.
		gm.performMapLongClick(new LatLng(48.86, 2.34));
		assertEquals("9 Hill Road", gm.getMarkers().get(0).getTitle());
		gm.dragMarker(gm.getMarkers().get(0), new LatLng(48.87, 2.33));
		assertEquals("4 Mill Lane", gm.getMarkers().get(0).getTitle());

		AppDriver.type(map, R.id.addressEditor, "ma");
		ListView found = (ListView) map.findViewById(R.id.LsitViewFormap);
		AppDriver.waitFor("the search result", () -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals("7 Market Square", gm.getMarkers().get(0).getTitle());

		assertEquals("7 Market Square", doneAndSave());
		// The task id is read from the "task_id" extra the map was started with.
		T2TaskHolder saved = T2TaskHolder.getTaskFor(map.getIntent().getStringExtra("task_id"), edit);
		// The location is stored as latitude and longitude joined by a slash, taken from the last
		// position chosen.
		assertEquals("48.88/2.32", saved.getLocation());
		assertEquals("7 Market Square", saved.getTaskWhrere());
	}

	@Test
	public void geofenceAlertOpensItsTask() throws Exception {
		openMap("fence@example.org", "Post the letter");
		Marker marker = gm.getMarkers().get(0);
		gm.performInfoWindowClick(marker);
		AlertDialog fence = AppDriver.dialog();
		fence.findViewById(R.id.toggle_popup).performClick();
		((Spinner) fence.findViewById(R.id.radius_popup)).setSelection(2);
		((Spinner) fence.findViewById(R.id.enter_exit_popup)).setSelection(1);
		// Radius spinner row 2 and enter/exit row 1 must set the map's mRadius to 100 and
		// mTransitionType to ENTER; the test waits until both fields change.
		AppDriver.waitFor("the choices", () -> map.mRadius == 100 && map.mTransitionType == Geofence.GEOFENCE_TRANSITION_ENTER);
		fence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the fence circle", () -> gm.getCircles().size() == 1);
		doneAndSave();

		String taskId = map.getIntent().getStringExtra("task_id");
		Context app = RuntimeEnvironment.getApplication();
		// fireTransition sends an ENTER for the task id, and the notification it leads to must
		// carry a content intent that opens this task's editor.
		LocationServices.fireTransition(app, taskId, Geofence.GEOFENCE_TRANSITION_ENTER);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitFor("the alert", () -> shadowOf(notices).size() == 1);
		shadowOf(notices).getAllNotifications().get(0).contentIntent.send();
		Activity task = AppDriver.follow(edit, TaskEditActivity.class);
		assertEquals("Post the letter", ((TextView) task.findViewById(R.id.title_field)).getText().toString());

		AppDriver.click(task, R.id.delete_button);
		AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the task deleted", task::isFinishing);
		// Once the task is deleted, firing the same transition must return false.
		assertFalse(LocationServices.fireTransition(app, taskId, Geofence.GEOFENCE_TRANSITION_ENTER));
	}
}
