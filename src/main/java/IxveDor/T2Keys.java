/*
 * Generic JSON field names not tied to one record type: version, update and deletion flags,
 * modification and server times, creator, title and description.
 */
package IxveDor;

public final class T2Keys {

	public static final String T2_VERSION_NO = "currentVersion";
	public static final String T2_UPDATED = "updated";
	public static final String T2_MODIFIED_TIME = "modifiedtime";
	public static final String T2_SERVER_TIME = "servertime";
	public static final String T2_CREATOR_ID = "creatorid";
	public static final String T2_TITLE = "title";
	public static final String T2_DELETED = "deleted";
	public static final String T2_DESCRIPTION = "description";

}
