package com.jalrelor.googlemap;

/**
 * Package, a location and an address.   
 *
 */
public class LocationPackage {
	private double latitude, longitude;
	/**
	 * One array is reused: each getLocationCoordinates call overwrites it and returns the same
	 * instance, with index 0 latitude and index 1 longitude.
	 */
	private double[] coordinates = new double[2];
	private String address;
	/**
	 * constructor for the Location package
	 * @param searchAddress addres to searched
	 * @param searchLatitude latitude of the location to be searched 
	 * @param searchLongitude longitude of the location to be searched
	 */
	public LocationPackage(String searchAddress , double searchLatitude , double searchLongitude) {
		latitude = searchLatitude;
		longitude = searchLongitude;
		address = searchAddress;
	}
	/**
	 * 
	 * @return returns coordinates of the searched address 
	 */
	public double[] getLocationCoordinates(){
		coordinates[0] = latitude;
		coordinates[1] = longitude;
		return coordinates;
	}
	/**
	 * 
	 * @return returns the address searched
	 */
	public String getAddress(){
		return address;
	}
}
