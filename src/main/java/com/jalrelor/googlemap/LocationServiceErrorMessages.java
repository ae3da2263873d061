package com.jalrelor.googlemap;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.ralrilio.jalrelor.R;

/**
 * Maps Google Play services connection error codes to readable messages.
 */
public class LocationServiceErrorMessages {

    // Private constructor to enforce noninstantiability
    private LocationServiceErrorMessages() {
    }

    /**
     * Returns the error string for a given error code.
     *
     * @param errorCode The error code returned when a connection request to
     * Google Play services fails.
     */
    public static String getErrorString(Context context, int errorCode) {

        // Get a handle to resources, to allow the method to retrieve
        // messages.
        Resources mResources = context.getResources();

        // Define a string to contain the error message
        String errorString = "";
         
        // Decide which error message to get, based on the error code.
        switch (errorCode) {
        
            // Each listed ConnectionResult code maps to one string resource; codes not listed
            // here, such as ConnectionResult.SUCCESS, fall through to the unknown-error message.
            case ConnectionResult.DEVELOPER_ERROR:
            	errorString = mResources.getString(R.string.connection_error_misconfigured);
            	break;
            	
            case ConnectionResult.INTERNAL_ERROR:
            	errorString = mResources.getString(R.string.connection_error_internal);
            	break;
            	
            case ConnectionResult.INVALID_ACCOUNT:
            	errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;

            case ConnectionResult.LICENSE_CHECK_FAILED:
            	errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;

            case ConnectionResult.NETWORK_ERROR:
            	errorString = mResources.getString(R.string.connection_error_network);
                break;
               
            // Only a message is produced for RESOLUTION_REQUIRED; this method starts no
            // resolution.
            case ConnectionResult.RESOLUTION_REQUIRED:
            	errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;
 
            case ConnectionResult.SERVICE_DISABLED:
            	errorString = mResources.getString(R.string.connection_error_disabled);
                break;
            case ConnectionResult.SERVICE_INVALID:
            	errorString = mResources.getString(R.string.connection_error_invalid);
                break;
            case ConnectionResult.SERVICE_MISSING:
            	errorString = mResources.getString(R.string.connection_error_missing);
                break;

            // Outdated Google Play services get their own message, separate from missing, disabled
            // or invalid installs.
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            	errorString = mResources.getString(R.string.connection_error_outdated);
                break;
                
            case ConnectionResult.SIGN_IN_REQUIRED:
            	errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;

            // Any other int, including negative or unrecognised values, ends here.
            default:
            	errorString = mResources.getString(R.string.connection_error_unknown);
                break;
        }
        
        // Every branch assigns a resource string, so the initial empty string is never returned.
        return errorString;
    }
}
