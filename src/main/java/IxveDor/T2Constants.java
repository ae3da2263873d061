/*
 * App-wide constants: storage paths and file names, session-state strings, preference keys,
 * activity request codes, reply and message status codes, result codes and menu item ids. Some
 * groups reuse the same numbers, so a value only means something within its own group.
 */
package IxveDor;

public class T2Constants {
	/**
	 * Not final, unlike most constants here, so it can be reassigned at run time.
	 */
	public static String T2_FOLDER = "sdcard/jalrelor";

	static public final boolean DEBUG = false;
	public static final String PLATFORM = "ANDROID";
	public static final String CAMERA_FILE_NAME = "profpic.jpg";
	public static final String TEMP_FILE_NAME = "temporary_attachment.jpg";
	public static final String TEMP_PROFILE_PIC_FILE_NAME = "temporary_holder.jpg";
	public static final String ALL_TAGS = "All Tags";
	public static final String ALL_FOLDERS = "All Folders";
	public static final String DEFAULT_FOLDER = "Default Folder";
	public static final String APP_FOLDER = "teamoftwo";
	public static final String APP_FOLDER_PATH = "/mnt/sdcard/teamoftwo";
	public static String kAppNoSession = "APP_NO_SESSION";
	public static String kAppLoggedIn = "APP_LOGGED_IN";
	public static String kAppExpired = "APP_EXPIRED";

	public static final String PREF_LOGIN = "login_status";
	public static final int CAMERA_REQUEST_CODE = 0;
	public static final int GALLERY_REQUEST_CODE = 1;

	/**
	 * Numbered and named after the matching HTTP status codes.
	 */
	public static final int ERR_MSG_SUCCESS_STATUS_OK = 200;

	public static final int ERR_MSG_FAILURE_UNAUTH = 401;
	public static final int ERR_MSG_FAILURE_SERVICE_UNAVAILABLE = 503;
	public static final int ERR_MSG_FAILURE_INTERNAL_SERVER_ERROR = 500;

	/**
	 * NetworkHandler sends this code when parsing or handling a reply throws.
	 */
	public static final int ERR_MSG_FAILURE_JSONEXCEPTION = 417;

	/**
	 * NetworkDataHandler.parse compares the reply's "status" against 1, 2 and 4. Codes 3, 6 and 7
	 * reach its default branch, which sends nothing.
	 */
	public static final int ERR_MSG_FAILURE_1 = 1;
	public static final int ERR_MSG_FAILURE_2 = 2;
	public static final int ERR_MSG_FAILURE_3 = 3;
	public static final int ERR_MSG_FAILURE_4 = 4;
	public static final int ERR_MSG_FAILURE_6 = 6;
	/**
	 * Sits in the middle of the failure codes. NetworkHandler itself sends no message when
	 * offline.
	 */
	public static final int ERR_NO_NETWORK = 5;
	public static final int ERR_MSG_FAILURE_7 = 7;

	/**
	 * PICK_FROM_CAM and CROP_FROM_CAM equal ERR_MSG_FAILURE_7 and ERR_MSG_FAILURE_6, so request
	 * codes and message codes must not share one dispatch.
	 */
	public static final int PICK_FROM_CAM = 7;
    public static final int PICK_FROM_GALLARY = 8;
    public static final int CROP_FROM_CAM = 6;
    /**
     * The reply status that parse treats as success, and the msg.what sent on success.
     */
    public static final int ERR_MSG_SUCCESS = 0;
    public static final int SELECT_CALENDARS = 9;
    public static final int SELECT_FOLDER = 10;
    public static final int SELECT_FOLDER_FILTER = 11;
    public static final int SELECT_TAGS = 13;
    /**
     * Equal to SELECT_FOLDER_FILTER (11), so the two can't be told apart in the same result
     * switch.
     */
    public static final int MOVE_LIST_ITEMS = 11;
    
    public static final String PREF_SYNC_CALENDARS = "sync_calendars";

    public static final boolean FREE_OFFER = true;
    
    public static final int RESULTCODE_DONE = 1;
    public static final int RESULTCODE_SKIP = 0;
	
    public static final int MENU_EDIT = 0;
	public static final int MENU_ITEM_DELETE = 1;
	public static final int MENU_TASK_COMPLETE = 2;
    /**
     * MENU_REFRESH and MENU_SHARE equal MENU_ITEM_DELETE and MENU_TASK_COMPLETE (1 and 2), so the
     * two sets must go in separate menus.
     */
    public static final int MENU_REFRESH = 1;
	public static final int MENU_SHARE = 2;
	public static final int MENU_MAIL = 3;
	public static final int MENU_DONE = 4;
	public static final int MENU_DISCUSS = 5;

}
