/*
 * Holds two custom permission name strings as constants, grouped under a nested permission class.
 */
package com.ralrilio.jalrelor;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralrilio.jalrelor.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.ralrilio.jalrelor.permission.MAPS_RECEIVE";
	}
}
