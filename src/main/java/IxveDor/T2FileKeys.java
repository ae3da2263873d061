/*
 * JSON field names for stored files. FILE_CATEGORY_ID is "catid" and FILE_OWNER is "ownerid",
 * while FILE_CREATOR_ID uses the unprefixed "creatorid", the same value as T2Keys.T2_CREATOR_ID.
 */
package IxveDor;

public final class T2FileKeys {

	public static final String FILE_ID = "fileid";
	public static final String FILE_CATEGORY_ID = "catid";
	public static final String FILE_TITLE = "title";
	public static final String FILE_SHARED = "shared";
	public static final String FILE_SIZE = "filesize";	
	public static final String FILE_DATE = "date";
	public static final String FILE_STORED_NAME = "filestoredname";
	public static final String FILE_FOLDER = "folder";
	public static final String FILE_TAG_IDS = "tagids";
	public static final String FILE_SHARED_IDS = "sharedids";
	public static final String FILE_CREATOR_ID = "creatorid";
	public static final String FILE_OWNER = "ownerid";

}
