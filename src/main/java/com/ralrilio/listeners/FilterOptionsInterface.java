/*
 * Constants naming which filter list to fetch: folders, tags or partners.
 */
package com.ralrilio.listeners;

public interface FilterOptionsInterface {

	public static final int FOLDER_FETCH = 0; 
	public static final int TAG_FETCH = 1; 
	public static final int PARTNER_FETCH = 2; 
}
