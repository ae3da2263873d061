package com.jalrelor.vending.billing;

/**
 * Billing constants, shared by the v2 billing (Billing) and the v3 helper (IabHelper), plus the
 * default location.
 */
public class Consts {

	/** The app's licence key from the store console, Base64; none is set in this build. */
	public static String base64EncodedPublicKey = "";

	/** Latitude, longitude. (0, 0) means unknown; LocationProvider writes the last fix into it. */
	public static double[] LOCATION_COORDINATES = { 0.0, 0.0 };

	public enum PurchaseState {
		PURCHASED, CANCELED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
