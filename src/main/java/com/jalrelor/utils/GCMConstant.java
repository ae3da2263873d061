package com.jalrelor.utils;

/**
 * Holds the GCM registration id of this device, set by the splash screens and the GCM service and
 * sent with registration and login.
 */
public class GCMConstant {
	public static String REGISTRATION_ID = "";
}
