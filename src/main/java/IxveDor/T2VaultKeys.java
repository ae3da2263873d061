/*
 * JSON field names for vault items, using vault-prefixed id, title, description, creator and owner
 * values. VAULT_FILE_STROED_NAME maps to "filestoredname", the same stored-file key the diary,
 * file and money keys use.
 */
package IxveDor;

public final class T2VaultKeys {

	public static final String VAULT_ID = "vaultid";
	public static final String VAULT_TITLE = "vaulttitle";
	public static final String VAULT_DESCRIPTION = "vaultdescription";
	public static final String VAULT_DATE = "date";
	public static final String VAULT_OTHER = "other";
	public static final String VAULT_NOTIFY = "notify";	
	public static final String VAULT_COMPLETED = "completed";
	public static final String VAULT_FOLDER = "folder";
	public static final String VAULT_TAG_IDS = "tagids";
	public static final String VAULT_SHARED_IDS = "sharedids";
	public static final String VAULT_CREATOR_ID = "vaultcreatorid";
	public static final String VAULT_OWNER_ID = "vaultowner";
	public static final String VAULT_FILE_STROED_NAME = "filestoredname";

}
