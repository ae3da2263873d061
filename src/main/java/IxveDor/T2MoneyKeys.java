/*
 * JSON field names for expense records. Id, title, date, description, creator and owner use
 * "money"-prefixed values, while MONEY_FILE_NAME, MONEY_FILE_STORED_NAME, MONEY_FOLDER,
 * MONEY_TAG_IDS and MONEY_SHARED_ID reuse the same values as the diary keys.
 */
package IxveDor;

public final class T2MoneyKeys {

	public static final String MONEY_ID = "moneyid";
	public static final String MONEY_TITLE = "moneytitle";
	public static final String MONEY_CURRENCY = "curreny";
	public static final String MONEY_WHERE = "where";
	public static final String MONEY_DATE = "moneydate";
	public static final String MONEY_DESCRIPTION = "moneydescription";
	public static final String MONEY_FILE_NAME = "filename";
	public static final String MONEY_FILE_STORED_NAME = "filestoredname";
	public static final String MONEY_FOLDER = "folder";
	public static final String MONEY_TAG_IDS = "tagids";
	public static final String MONEY_SHARED_ID = "sharedids";
	public static final String MONEY_CREATOR_ID = "moneycreatorid";
	public static final String MONEY_OWNER_ID = "moneyowner";

}
