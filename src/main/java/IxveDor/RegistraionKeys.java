/*
 * Holds the JSON field names for user, partner, session, mail-existence and calendar-sync data,
 * kept as static strings so every caller uses the same key text.
 */
package IxveDor;

public final class RegistraionKeys {

	/**
	 * NetworkDataHandler.onSuccess looks this key up in a success reply to fill UserData.userid.
	 */
	public static String USER_ID = "userid";
	public static String USER_FIRST_NAME = "firstname";
	public static String USER_LAST_NAME = "lastname";
	public static String USER_PIC = "userpic";
	public static String PARTNER_ID = "partnerid";
	public static String PARTNER_PIC = "partnerpic";
	public static String SSID = "ssid";
	public static String isMailExist = "exists";
	public static String MESSAGE = "message";
	
	public static String CAL_SYNC_ON = "calenderSync";
	public static String CAL_TO_SYN = "calenderToSync";
	
}
