/*
 * Checks whether the GPS provider of a supplied LocationManager is enabled and, when it is not,
 * shows a dialog that cannot be cancelled, whose Settings and Cancel buttons both report to one
 * caller-supplied listener.
 */
package com.jalrelor.googlemap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.ralrilio.jalrelor.R;

public class LocationSettings {
	
	LocationManager locationManager = null;
	AlertDialog alert = null;
	public LocationSettings(LocationManager mngr) {
	locationManager = mngr;
	}

	public boolean isLocationEnabled()
	{
		 return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
		
	/**
	 * Returns true at once when GPS is on; otherwise it shows the dialog and returns false, so the
	 * user's choice reaches the caller only through the listener.
	 */
	public boolean isLocationEnabled(Context act,DialogInterface.OnClickListener listner) 
	{
	
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			return true;
		}
		else
		{
			showGPSDisabledAlertToUser(act,listner);
			return false;			
		}
	}
	
	
	
	/** 
	 * Shows Enable GPS Dialog. Since Context is required provide Activity as Context not
	 * Application's Context
	 * @param act
	 */
	private void showGPSDisabledAlertToUser(Context act, DialogInterface.OnClickListener listner){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
		alertDialogBuilder.setMessage(R.string.gps_message).setTitle(R.string.location_settings).setCancelable(false).setPositiveButton(R.string.Settings,listner);
		    alertDialogBuilder.setNegativeButton(R.string.dialog_cancel,listner);		
	    	
		// The dialog is built on the first call and then reused, so later calls show that first
		// dialog with its original context and listener.
		if(alert == null)
		{
	  	     alert = alertDialogBuilder.create();	  	     
		}
	  	     alert.show();
	}
}
