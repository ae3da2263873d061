/*
 * JSON field names for checklists and their items. List-level keys cover id, remaining and
 * completed items, date, title, folder, tags, creator and owner. The LIST_ITEM_* keys name
 * per-item fields, and LIST_ITEM_ITEM_NAME maps to "items".
 */
package IxveDor;

public final class T2ListKeys {

	public static final String LIST_ID = "listid";
	public static final String LIST_REMAINING_ITEMS = "remainingitems";
	public static final String LIST_COMPLETED_ITEMS = "completeditems";
	public static final String LIST_DATE = "date";
	public static final String LIST_ITEM_TIME = "time";
	public static final String LIST_TITLE = "title";
	public static final String LIST_ITEM_ITEM_NAME = "items";
	public static final String LIST_ITEM_COMPLETED = "completed";
	public static final String LIST_ITEM_NOTE = "note";
	public static final String LIST_FOLDER = "folder";
	public static final String LIST_TAG_IDS = "tagids";
	public static final String LIST_ITEM_SHARED_IDS = "sharedids";
	public static final String LIST_CREATOR_ID = "listcreatorid";
	public static final String LIST_OWNER_ID = "listowner";
}
