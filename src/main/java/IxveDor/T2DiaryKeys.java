/*
 * JSON field names for diary entries: id, title, time, description, attached and stored file
 * names, folder, tags, sharing, creator and owner. Several values, such as "title", "folder",
 * "tagids" and "sharedids", also appear in other key classes.
 */
package IxveDor;

public class T2DiaryKeys {

	public static final String DIARY_ID = "diaryid";
	public static final String DIARY_TITLE = "title";
	public static final String DIARY_SHARED = "shared";
	public static final String DIARY_WHEN = "when";
	public static final String DIARY_DESCRIPTION = "description";
	public static final String DIARY_FILE_NAME = "filename";
	public static final String DIARY_FILE_STORED_NAME = "filestoredname";
	public static final String DIARY_FOLDER = "folder";
	public static final String DIARY_TAG_IDS = "tagids";
	public static final String DIARY_SHARED_IDS = "sharedids";
	public static final String DIARY_CREATOR_ID = "diarycreatorid";
	public static final String DIARY_OWNER = "diaryowner";

}
