/*
 * String keys naming record types (task, vault, expense, diary, file, list) plus "listofmail".
 * EMAIL_EXPENSES and EMAIL_CHECK_LIST map to "expense" and "list".
 */
package IxveDor;

public class T2EmailKeys {

	public static final String EMAIL_TASK = "task";
	public static final String EMAIL_VAULT = "vault";
	public static final String EMAIL_EXPENSES = "expense";
	public static final String EMAIL_DIARY = "diary";
	public static final String EMAIL_LIST = "listofmail";
	public static final String EMAIL_FILES = "file";
	public static final String EMAIL_CHECK_LIST = "list";

}
