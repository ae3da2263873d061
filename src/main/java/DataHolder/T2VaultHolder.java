/*
 * Maps vault records between the local SQLite vault table and holder objects that carry one
 * vault's fields, plus a modified time inherited from T2BaseHolder. Readers select non-deleted
 * rows, sometimes narrowed in SQL by a LIKE on shared ids or tag or by a folder match. They then
 * decrypt title and description through T2Utils and apply a substring search in Java before
 * building holders or counting. Writers insert or replace rows in one transaction, flag edits
 * through the modified column and soft-delete through the deleted column. A sync round reads
 * flagged rows with getUpdatedVault and getMarkedAsDeletedVault, then updateVaultTable clears the
 * flags and purges soft-deleted rows, all on the shared handle from T2DBAdapter.getSQLiteDB.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import IxveDor.T2Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalrelor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public final class T2VaultHolder extends T2BaseHolder {

    public static final String vault = "FOR navigating using shorcut";

    // vault table
    public static final String VAULT = "vault";
    /**
     * Column names of the vault table; the modified, deleted and modifiedtime columns have no
     * constants and are written as string literals in every query and update below.
     */
    public final static String VAULT_ID = "vaultid";
    public final static String VAULT_CREATOR_ID = "vaultcreatorid";
    public final static String VAULT_OWNERID = "ownerid";
    public final static String VAULT_TITLE = "vaulttitle";
    public final static String VAULT_DESCRIPTION = "vaultdescription";
    public final static String VAULT_FILE_STORED_NAME = "vaultfilestoredname";
    public final static String VAULT_SHARED_IDS = "sharedids";
    public final static String VAULT_FOLDER = "vault_folder";
    public final static String VAULT_TAG = "vault_tag";

    // query to be used for fetching all vaults
    private static final String VAULT_QUERY = "SELECT *  FROM " + VAULT;
    // comprises of all the attributes of the vault table
    public static final String[] kVAULT_COLUMNS = new String[]{VAULT_ID, VAULT_CREATOR_ID, VAULT_OWNERID,
            VAULT_SHARED_IDS, VAULT_TITLE, VAULT_DESCRIPTION, VAULT_FILE_STORED_NAME,
            "modifiedtime", VAULT_FOLDER, VAULT_TAG};

    // DB Instances for Vault Table
    public static final String DROP_TABLE_VAULT = " DROP TABLE IF EXISTS " + VAULT;
    // query to fetch modified vaults that are not marked as deleted
    private static final String UPDATED_VAULT = "SELECT *  FROM " + VAULT + " WHERE " + "modified" + "=1 AND "
            + "deleted" + "=0";
    // query to fetch marked as deleted vaults
    private static final String DELETED_VAUL = "SELECT " + VAULT_ID + " FROM " + VAULT + " WHERE " + "deleted" + "=1";
    // query to create vault table in sqlite
    public static final String CREATE_TABLE_VAULT = "create table " + VAULT + "(_id integer, " + VAULT_ID
            + " varchar primary key," + VAULT_CREATOR_ID + " varchar," + VAULT_OWNERID + " varchar," + VAULT_TITLE
            + " varchar," + VAULT_DESCRIPTION + " varchar," + VAULT_FILE_STORED_NAME + " varchar," + VAULT_SHARED_IDS
            + " varchar," + "modifiedtime" + " varchar," + "modified" + " integer default 1,"
            + "deleted" + " integer default 0," + VAULT_FOLDER + " varchar," + VAULT_TAG + " varchar)";

    /**
     * Instance state of one vault; string fields start empty so an unset field reads as "", while
     * vaultSharedids stays null until a JSON array is set, and insertVaults calls toString on it,
     * so holders passed there need it set.
     */
    private String vaultID = "";
    private String vaultCreatorId = "";
    private String vaultOwnerId = "";
    private String vaultTitle = "";
    private String vaultDescription = "";
    private String vaultNotify = "";
    private JSONArray vaultSharedids = null;
    private String vaultOther = "";
    private String vaultCompleted = "";
    private String vaultFileStoredName = "";
    private String vaultFolder = "";
    private String vaultTag = "";

    /**
     * Tag and folder are stored and returned as plain text, and the tag and folder queries match
     * against them as stored, without any decryption.
     */
    public String getVaultTag() { return vaultTag; }

    public void setVaultTag(String vaultTag) { this.vaultTag = vaultTag; }

    public String getVaultFolder() { return vaultFolder; }

    public void setVaultFolder(String vaultFolder) { this.vaultFolder = vaultFolder; }

    public String getVaultFileStoredName() { return vaultFileStoredName; }

    public void setVaultFileStoredName(String vaultFileStoredName) { this.vaultFileStoredName = vaultFileStoredName; }

    public String getVaultID() {
        return vaultID;
    }

    public void setVaultID(String vaultID) {
        this.vaultID = vaultID;
    }

    public String getVaultCreatorId() {
        return vaultCreatorId;
    }

    public void setVaultCreatorId(String vaultCreatorId) {
        this.vaultCreatorId = vaultCreatorId;
    }

    public String getVaultOwnerId() {
        return vaultOwnerId;
    }

    public void setVaultOwnerId(String vaultOwnerId) {
        this.vaultOwnerId = vaultOwnerId;
    }

    public String getVaultTitle() {
        return vaultTitle;
    }

    public void setVaultTitle(String vaultTitle) {
        this.vaultTitle = vaultTitle;
    }

    public String getVaultDescription() {
        return vaultDescription;
    }

    public void setVaultDescription(String vaultDescription) {
        this.vaultDescription = vaultDescription;
    }

    public String getVaultNotify() {
        return vaultNotify;
    }

    public void setVaultNotify(String vaultNotify) {
        this.vaultNotify = vaultNotify;
    }

    /**
     * Shared ids live in memory as a JSONArray and are persisted as its JSON text in the sharedids
     * column, which the partner queries match with a substring LIKE.
     */
    public JSONArray getVaultSharedids() {
        return vaultSharedids;
    }

    public void setVaultSharedids(JSONArray vaultSharedids) {
        this.vaultSharedids = vaultSharedids;
    }

    public String getVaultOther() {
        return vaultOther;
    }

    public void setVaultOther(String vaultOther) {
        this.vaultOther = vaultOther;
    }

    public String getVaultCompleted() {
        return vaultCompleted;
    }

    public void setVaultCompleted(String vaultCompleted) {
        this.vaultCompleted = vaultCompleted;
    }

    public final static int kVaultNormal = 1;
    public final static int kVaultFolderFilter = 3;
    public final static int kVaultTagFilter = 4;
    public final static int kVaultPartnerFilter = 5;

    /**
     * fetches list of all vaults stored in local SQLite DB
     *
     * @return list of VAult Holders
     */
    public static ArrayList<T2VaultHolder> getVaultList(String search) {
        // Rows come back newest first by modifiedtime with soft-deleted rows left out; the search
        // cannot run in SQL because title and description are stored encrypted, so it runs per row
        // after decryption.
        T2VaultHolder vaultData;

        // A blank or whitespace-only search becomes "" and turns filtering off, while a non-blank
        // search is kept untrimmed, so "  ab" must match with its leading spaces; search must be
        // non-null since trim is called on it.
        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get all vault feeds from sqlite DB
        String Query = VAULT_QUERY;// SELECT * FROM VAULT;
        // filter the fetched data for deleted feeds
        Query += " where " + "deleted" + "= 0";

        Query += " ORDER BY " + "modifiedtime" + " desc";

        // The query has no placeholders, so no selection arguments are passed.
        Cursor c = sqlite.rawQuery(Query, null);

        ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();

        if (c != null) {
            // An empty result skips everything and returns an empty list; column indexes are
            // looked up once, after the first row is reached, and reused for every row.
            if (c.moveToFirst()) {
                // column indexes for all vault attributes
                int id = c.getColumnIndex(VAULT_ID);
                int creatorid = c.getColumnIndex(VAULT_CREATOR_ID);
                int title = c.getColumnIndex(VAULT_TITLE);
                int filestoredname = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                int modifiedtime = c.getColumnIndex("modifiedtime");
                int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                int folderIndex = c.getColumnIndex(VAULT_FOLDER);
                int tagIndex = c.getColumnIndex(VAULT_TAG);

                do {

                    // Title and description are decrypted here only for the search test; a row is
                    // kept when either one contains the search text, compared case-sensitively.
                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // rejected row is skipped without ending the loop.
                            continue;
                        }
                    }

                    vaultData = new T2VaultHolder();
                    // sets all vault attributes fetched from DB
                    vaultData.setVaultID(c.getString(id));
                    vaultData.setVaultCreatorId(c.getString(creatorid));
                    // The title is decrypted a second time for the holder; the description
                    // decrypted above is not copied, so holders from this method keep an empty
                    // description.
                    vaultData.setVaultTitle(T2Utils.decrypt(
                            c.getString(title)));
                    // The stored file name is decrypted only when present; a null or empty value
                    // leaves the holder's field at its "" default.
                    String temp = c.getString(filestoredname);
                    if (temp != null && temp.length() > 0) {
                        String decryptedString = T2Utils.decrypt(
                                temp);
                        vaultData.setVaultFileStoredName(decryptedString);
                    }
                    // modifiedtime is copied as stored, with no decryption; setModifiedTime is
                    // inherited from T2BaseHolder.
                    vaultData.setModifiedTime(c.getString(modifiedtime));
                    String sharedString = c.getString(sharedIdsIndex);
                    // A sharedids value that is not a JSON array makes the constructor throw
                    // JSONException, which is printed, and the holder keeps a null shared-id array
                    // while still being added.
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Folder and tag are copied as plain text, matching how insertVaults binds
                    // them without encryption.
                    vaultData.setVaultFolder(c.getString(folderIndex));
                    vaultData.setVaultTag(c.getString(tagIndex));

                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }
        return vaultList;
    }



    /**
     * Same flow and result shape as getVaultList, but narrowed in SQL to rows whose sharedids JSON
     * text contains partnerId anywhere in it.
     */
    public static ArrayList<T2VaultHolder> getVaultListForPartner(String partnerId, String search) {
        T2VaultHolder vaultData;

        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get all vault feeds from sqlite DB
        String Query = VAULT_QUERY;// SELECT * FROM VAULT;

        Query += " where " + "deleted" + "= 0";

        // LIKE with a bound pattern is a substring match on the JSON text, so partnerId "12"
        // selects a row holding ["12"] and also one holding ["123"].
        Query += " AND " + VAULT_SHARED_IDS + " LIKE ?";
        Query += " ORDER BY " + "modifiedtime" + " desc";


        // The partner id is wrapped in % wildcards and bound as an argument; a % or _ inside
        // partnerId also acts as a wildcard.
        Cursor c = sqlite.rawQuery(Query, new String[]{"%" + partnerId + "%"});

        ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();

        if (c != null) {
            if (c.moveToFirst()) {
                // column indexes for all vault attributes
                int id = c.getColumnIndex(VAULT_ID);
                int creatorid = c.getColumnIndex(VAULT_CREATOR_ID);
                int title = c.getColumnIndex(VAULT_TITLE);
                int filestoredname = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                int modifiedtime = c.getColumnIndex("modifiedtime");
                int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                int folderIndex = c.getColumnIndex(VAULT_FOLDER);
                int tagIndex = c.getColumnIndex(VAULT_TAG);

                do {

                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    vaultData = new T2VaultHolder();
                    // sets all vault attributes fetched from DB
                    vaultData.setVaultID(c.getString(id));
                    vaultData.setVaultCreatorId(c.getString(creatorid));
                    vaultData.setVaultTitle(T2Utils.decrypt(
                            c.getString(title)));
                    String temp = c.getString(filestoredname);
                    if (temp != null && temp.length() > 0) {
                        String decryptedString = T2Utils.decrypt(
                                temp);
                        vaultData.setVaultFileStoredName(decryptedString);
                    }
                    vaultData.setModifiedTime(c.getString(modifiedtime));
                    String sharedString = c.getString(sharedIdsIndex);
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vaultData.setVaultFolder(c.getString(folderIndex));
                    vaultData.setVaultTag(c.getString(tagIndex));

                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }
        return vaultList;
    }

    /**
     * Same flow as getVaultListForPartner, except the substring match runs against the vault_tag
     * column, so tagId "5" also selects a row whose tag column holds "15".
     */
    public static ArrayList<T2VaultHolder> getVaultListForTag(String tagId, String search) {
        T2VaultHolder vaultData;

        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get all vault feeds from sqlite DB
        String Query = VAULT_QUERY;// SELECT * FROM VAULT;
        // filter the fetched data for deleted feeds
        Query += " where " + "deleted" + "= 0";

        Query += " AND " + VAULT_TAG + " LIKE ?";

        Query += " ORDER BY " + "modifiedtime" + " desc";

        // The tag id is bound with % on both sides, so the match is by substring of the stored tag
        // text, not equality.
        Cursor c = sqlite.rawQuery(Query, new String[]{"%" + tagId + "%"});

        ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();

        if (c != null) {
            if (c.moveToFirst()) {
                // column indexes for all vault attributes
                int id = c.getColumnIndex(VAULT_ID);
                int creatorid = c.getColumnIndex(VAULT_CREATOR_ID);
                int title = c.getColumnIndex(VAULT_TITLE);
                int filestoredname = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                int modifiedtime = c.getColumnIndex("modifiedtime");
                int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                int folderIndex = c.getColumnIndex(VAULT_FOLDER);
                int tagIndex = c.getColumnIndex(VAULT_TAG);

                do {

                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    vaultData = new T2VaultHolder();
                    // sets all vault attributes fetched from DB
                    vaultData.setVaultID(c.getString(id));
                    vaultData.setVaultCreatorId(c.getString(creatorid));
                    vaultData.setVaultTitle(T2Utils.decrypt(
                            c.getString(title)));
                    String temp = c.getString(filestoredname);
                    if (temp != null && temp.length() > 0) {
                        String decryptedString = T2Utils.decrypt(
                                temp);
                        vaultData.setVaultFileStoredName(decryptedString);
                    }
                    vaultData.setModifiedTime(c.getString(modifiedtime));
                    String sharedString = c.getString(sharedIdsIndex);
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vaultData.setVaultFolder(c.getString(folderIndex));
                    vaultData.setVaultTag(c.getString(tagIndex));

                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }
        return vaultList;
    }

    /**
     * Returns how many non-deleted rows matching partnerId pass the decrypted search test; it uses
     * the same query and filter as getVaultListForPartner, so the count equals that list's size.
     */
    public static int getVaultCountForPartner(final String partnerId, String search) {
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        String Query = VAULT_QUERY;// SELECT * FROM Vault;
        Query += " where " + "deleted" + "= 0";
        Query += " AND " + VAULT_SHARED_IDS + " LIKE ?";

        Query += " ORDER BY " + "modifiedtime" + " desc";

        Cursor c = sqlite.rawQuery(Query, new String[]{"%" + partnerId + "%"});

        // getColumnIndex works before moveToFirst because column names come from the query's
        // projection, not from any row.
        int title = c.getColumnIndex(VAULT_TITLE);
        int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);

        ArrayList<T2VaultHolder > vaultList = new ArrayList<T2VaultHolder >();
        T2VaultHolder  vaultData;

        if (c != null) {
            if (c.moveToFirst()) {
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                do {

                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    // Holders are built here only so the list size can serve as the count; only
                    // their shared ids are filled in.
                    vaultData = new T2VaultHolder();

                    String sharedString = c.getString(sharedIdsIndex);
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }

        return vaultList.size();
    }

    /**
     * Tag counterpart of getVaultCountForPartner; its result equals the size of getVaultListForTag
     * for the same tagId and search.
     */
    public static int getVaultCountForTag(final String tagId, String search) {
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        String Query = VAULT_QUERY;// SELECT * FROM Vault;
        // filter the fetched data for deleted feeds
        Query += " where " + "deleted" + "= 0";

        Query += " AND " + VAULT_TAG + " LIKE ?";

        Query += " ORDER BY " + "modifiedtime" + " desc";

        // The tag id is bound with surrounding % wildcards, giving the same substring semantics as
        // the tag list query.
        Cursor c = sqlite.rawQuery(Query, new String[]{"%" + tagId + "%"});

        int title = c.getColumnIndex(VAULT_TITLE);
        int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);

        ArrayList<T2VaultHolder > vaultList = new ArrayList<T2VaultHolder >();
        T2VaultHolder  vaultData;

        if (c != null) {
            if (c.moveToFirst()) {
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                do {

                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    vaultData = new T2VaultHolder();

                    String sharedString = c.getString(sharedIdsIndex);
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }

        return vaultList.size();
    }

    /**
     * Counts non-deleted rows in a folder that pass the search test; folderName picks one of three
     * cases, "Default Folder" for rows with an empty or NULL folder, "All Folders" for no folder
     * condition, and any other name for an exact match on folderId.
     */
    public static int getVaultCountForFolder(final String folderName, final String folderId, String search) {
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get all vault feeds from sqlite DB
        String Query = VAULT_QUERY;// SELECT * FROM VAULT;

        Query += " where " + "deleted" + "= 0";

        // Unlike the other readers, the search is normalised after the query text is started; the
        // effect is the same, since the search never enters the SQL.
        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        String[] args = null;
        if (folderName.equals("Default Folder")) {
            // The two double-quote chars append "" as an empty value, so this branch matches
            // folders written as empty text, as ModifyVault writes them, or left NULL, and binds
            // no arguments.
            Query += " AND (" + VAULT_FOLDER + " = " + '"' + '"' + " OR " + VAULT_FOLDER + " IS NULL)";
        } else if (!folderName.equals("All Folders")) {
            // Only this branch binds an argument, and it binds folderId, not folderName;
            // folderName only chooses which branch runs.
            Query += " AND " + VAULT_FOLDER + " = ?";
            args = new String[]{String.valueOf(folderId)};
        }

        Cursor c = sqlite.rawQuery(Query, args);
        int title = c.getColumnIndex(VAULT_TITLE);
        int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);

        // A plain counter is used here instead of building holders; each row that passes the
        // search adds one.
        int count = 0;

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    count += 1;
                } while (c.moveToNext());
            }
        }

        return count;
    }

    /**
     * Uses the same three-way folder filter as getVaultCountForFolder and builds holders like
     * getVaultList, but adds no ORDER BY, so rows come in whatever order SQLite returns.
     */
    public static ArrayList<T2VaultHolder> getVaultListForFolder(final String folderName, final String folderId, String search) {
        T2VaultHolder vaultData;

        search = search.trim().length() > 0 ? search : "";

        boolean hasSearch = (search.length() > 0);

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get all vault feeds from sqlite DB
        String Query = VAULT_QUERY;// SELECT * FROM VAULT;

        Query += " where " + "deleted" + "= 0";

        String[] args = null;
        if (folderName.equals("Default Folder")) {
            Query += " AND (" + VAULT_FOLDER + " = " + '"' + '"' + " OR " + VAULT_FOLDER + " IS NULL)";
        } else if (!folderName.equals("All Folders")) {
            Query += " AND " + VAULT_FOLDER + " = ?";
            // folderId is compared for equality against vault_folder, so the value must match the
            // stored folder text exactly.
            args = new String[]{String.valueOf(folderId)};
        }

        Cursor c = sqlite.rawQuery(Query, args);

        ArrayList<T2VaultHolder> vaultList = new ArrayList<T2VaultHolder>();

        if (c != null) {
            if (c.moveToFirst()) {
                // column indexes for all vault attributes
                int id = c.getColumnIndex(VAULT_ID);
                int creatorid = c.getColumnIndex(VAULT_CREATOR_ID);
                int title = c.getColumnIndex(VAULT_TITLE);
                int filestoredname = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                int modifiedtime = c.getColumnIndex("modifiedtime");
                int descIndex = c.getColumnIndex(VAULT_DESCRIPTION);
                int sharedIdsIndex = c.getColumnIndex(VAULT_SHARED_IDS);
                int folderIndex = c.getColumnIndex(VAULT_FOLDER);
                int tagIndex = c.getColumnIndex(VAULT_TAG);

                do {

                    String vaultTitle = T2Utils.decrypt(
                            c.getString(title));
                    String vaultDescription = T2Utils.decrypt(
                            c.getString(descIndex));

                    if (hasSearch){
                        if (!vaultTitle.contains(search) && !vaultDescription.contains(search)){
                            continue;
                        }
                    }

                    vaultData = new T2VaultHolder();
                    // sets all vault attributes fetched from DB
                    vaultData.setVaultID(c.getString(id));
                    vaultData.setVaultCreatorId(c.getString(creatorid));
                    vaultData.setVaultTitle(T2Utils.decrypt(
                            c.getString(title)));
                    String temp = c.getString(filestoredname);
                    if (temp != null && temp.length() > 0) {
                        String decryptedString = T2Utils.decrypt(
                                temp);
                        vaultData.setVaultFileStoredName(decryptedString);
                    }
                    vaultData.setModifiedTime(c.getString(modifiedtime));
                    String sharedString = c.getString(sharedIdsIndex);
                    try {
                        vaultData.setVaultSharedids(new JSONArray(sharedString));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vaultData.setVaultFolder(c.getString(folderIndex));
                    vaultData.setVaultTag(c.getString(tagIndex));

                    vaultList.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }
        return vaultList;
    }

    /**
     * fetches total no of active vaults from sqlite DB
     */
    public static int getTotalCount() {
        // Counts non-deleted rows directly in SQL, with no decryption or search, so it can exceed
        // the search-filtered counts above; it returns 0 when the cursor has no row.
        int vaultsCount = 0;

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // query to get count of all active vaults
        String vaultsCountQuery = "SELECT COUNT(*) FROM " + VAULT + " WHERE " + "deleted" + "= 0";
        Cursor c = sqlite.rawQuery(vaultsCountQuery, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // The column is looked up by the literal name COUNT(*), which is the name SQLite
                // gives an unaliased aggregate column.
                vaultsCount = c.getInt(c
                        .getColumnIndex("COUNT(*)"));
            }
        }
        return vaultsCount;
    }

    /**
     * insert list of vault into local sqlite DB
     */
    public static long insertVaults(ArrayList<T2VaultHolder> values, boolean isServerData) {
        // Each holder becomes an insert-or-replace keyed on the vaultid primary key, so a second
        // insert with the same id overwrites the first row instead of adding a duplicate.
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // Returns the value of the last execute call, the row id of the last row written; an empty
        // list leaves it at -1.
        long vaultStatus = -1;
        DatabaseUtils.InsertHelper ih = null;
        try {
            // Inserting Vaults
            ih = new DatabaseUtils.InsertHelper(sqlite, VAULT);
            // column indexes for vault schema
            final int vaultid = ih.getColumnIndex(VAULT_ID);
            final int ownerid = ih.getColumnIndex(VAULT_OWNERID);
            final int vaultcreatorid = ih.getColumnIndex(VAULT_CREATOR_ID);
            final int vaulttitle = ih.getColumnIndex(VAULT_TITLE);
            final int vaultdescription = ih.getColumnIndex(VAULT_DESCRIPTION);
            final int filestoredname = ih.getColumnIndex(VAULT_FILE_STORED_NAME);
            final int sharedids = ih.getColumnIndex(VAULT_SHARED_IDS);
            final int modified = ih.getColumnIndex("modified");
            final int modifiedtime = ih.getColumnIndex("modifiedtime");
            final int folderIndex = ih.getColumnIndex(VAULT_FOLDER);
            final int tagIndex = ih.getColumnIndex(VAULT_TAG);

            // All rows share one transaction; an exception on any row skips
            // setTransactionSuccessful, so endTransaction in finally rolls back the whole batch.
            sqlite.beginTransaction();
            for (T2VaultHolder vaultObject : values) {
                // prepareForReplace clears the previous row's bindings, so every column has to be
                // bound again for each holder.
                ih.prepareForReplace();
                ih.bind(vaultid, vaultObject.getVaultID());
                ih.bind(vaultcreatorid, vaultObject.getVaultCreatorId());
                ih.bind(ownerid, vaultObject.getVaultOwnerId());
                // Shared ids are stored as the array's JSON text, which the partner queries later
                // match with LIKE.
                ih.bind(sharedids, vaultObject.getVaultSharedids().toString());
                ih.bind(folderIndex, vaultObject.getVaultFolder());
                ih.bind(tagIndex, vaultObject.getVaultTag());

                // Server rows are stored as received, with title, description, file name and
                // modifiedtime written without encryption or restamping, and modified set to 0.
                if (isServerData) {
                    ih.bind(vaulttitle, vaultObject.getVaultTitle());
                    ih.bind(vaultdescription, vaultObject.getVaultDescription());
                    ih.bind(filestoredname,
                            vaultObject.getVaultFileStoredName());
                    ih.bind(modifiedtime, vaultObject.getModifiedTime());
                    // Setting modified to 0 keeps server rows out of getUpdatedVault, so they are
                    // not sent back during the next sync.
                    ih.bind(modified, 0);
                } else {
                    // Local rows are encrypted with T2Utils before storage; modified is left
                    // unbound in this branch, so the column default of 1 applies and
                    // getUpdatedVault picks the row up.
                    ih.bind(vaulttitle, T2Utils
                            .encrypt(vaultObject.getVaultTitle()));
                    ih.bind(vaultdescription, T2Utils
                            .encrypt(vaultObject.getVaultDescription()));
                    ih.bind(filestoredname, T2Utils.encrypt(vaultObject
                            .getVaultFileStoredName()));
                    // The timestamp is seconds since the epoch from integer division, for example
                    // 1700000000123 ms / 1000 gives 1700000000.
                    ih.bind(modifiedtime, Calendar.getInstance()
                            .getTimeInMillis() / 1000);
                }
                vaultStatus = ih.execute();
            }
            sqlite.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LOGIC TEST", "INSERTED VAULT EXCEPTION " + e.getMessage());
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }

        return vaultStatus;
    }

    /**
     * Overwrites the stored file name of one vault by id inside a transaction; the name is written
     * exactly as passed, while getStoredFileName and the list readers decrypt this column.
     */
    public static boolean updateVaultAttachment(String filename, String vaultId) {
        int updatestatus = -1;
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        // updates the stored file name of the given vault
        try {
            sqlite.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(VAULT_FILE_STORED_NAME, filename);
            updatestatus = sqlite.update(VAULT, cv, VAULT_ID + "=?",
                    new String[]{String.valueOf(vaultId)});
            sqlite.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LOGIC TEST",
                    "VAULT UPDATED FILE NAME EXCEPTION" + e.getMessage());
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }
        // Returns true unless an exception left updatestatus at -1; an id with no row updates 0
        // rows and still returns true.
        return (updatestatus != -1);
    }

    /**
     * Soft-deletes each holder by setting deleted to 1, so readers skip the row while it stays
     * visible to getMarkedAsDeletedVault until updateVaultTable or deleteVaults removes it.
     */
    public static long markVaultAsDeleted(
            ArrayList<T2VaultHolder> vaultList) {
        // Holds the affected-row count of the last update only, for example 1 if the last id
        // existed and 0 if not; an empty list leaves it at -1.
        long status = -1;
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();

        try {
            sqlite.beginTransaction();
            String conditionstr;
            T2VaultHolder data;

            for (Iterator<T2VaultHolder> iterator = vaultList.iterator(); iterator
                    .hasNext(); ) {
                data = iterator.next();

                ContentValues cv = new ContentValues();
                cv.put("deleted", 1);
                conditionstr = VAULT_ID + "=?";
                status = sqlite.update(VAULT, cv,
                        conditionstr, new String[]{String.valueOf(data.getVaultID())});
            }
            sqlite.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }
        return status;
    }

    public static Vector<T2VaultHolder> getUpdatedVault()
            throws JSONException {
        // Collects rows with modified 1 and deleted 0 for upload, copying title, description and
        // stored file name still encrypted, unlike the list readers.
        Vector<T2VaultHolder> uadtedVault = new Vector<T2VaultHolder>();

        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();

        Cursor c = sqlite.rawQuery(UPDATED_VAULT, null);

        int id, creatorid, ownerid, title, description,
                filestoredname, modifiedtime, sharedids, folderIndex, tagIndex;

        if (c != null) {
            if (c.moveToFirst()) {

                id = c.getColumnIndex(VAULT_ID);
                creatorid = c.getColumnIndex(VAULT_CREATOR_ID);
                ownerid = c.getColumnIndex(VAULT_OWNERID);
                title = c.getColumnIndex(VAULT_TITLE);
                description = c.getColumnIndex(VAULT_DESCRIPTION);
                filestoredname = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                modifiedtime = c.getColumnIndex("modifiedtime");
                sharedids = c.getColumnIndex(VAULT_SHARED_IDS);
                folderIndex = c.getColumnIndex(VAULT_FOLDER);
                tagIndex = c.getColumnIndex(VAULT_TAG);

                T2VaultHolder vaultData;

                do {
                    vaultData = new T2VaultHolder();
                    vaultData.setVaultID((c.getString(id)));
                    vaultData.setVaultCreatorId(c.getString(creatorid));
                    vaultData.setVaultOwnerId(c.getString(ownerid));
                    vaultData.setVaultTitle(c.getString(title));
                    vaultData.setVaultDescription(c.getString(description));
                    vaultData.setVaultFileStoredName(c
                            .getString(filestoredname));
                    // Here a sharedids value that is not a JSON array is not caught, so the
                    // JSONException leaves this method and reaches the caller.
                    vaultData.setVaultSharedids(new JSONArray(c.getString(sharedids)));
                    vaultData.setModifiedTime(c.getString(modifiedtime));
                    vaultData.setVaultFolder(c.getString(folderIndex));
                    vaultData.setVaultTag(c.getString(tagIndex));

                    uadtedVault.add(vaultData);
                } while (c.moveToNext());
                c.close();
            }
        }

        return uadtedVault;
    }

    public static Vector<String> getMarkedAsDeletedVault() {
        // Returns the ids of soft-deleted rows; when no row has deleted set to 1 the vector is
        // empty.
        Vector<String> deletedVaults = new Vector<String>();
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        Cursor mCursor = sqlite.rawQuery(DELETED_VAUL, null);
        int id;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {

                id = mCursor.getColumnIndex(VAULT_ID);
                do {
                    deletedVaults.add(mCursor.getString(id));
                } while (mCursor.moveToNext());
                mCursor.close();
            }
        }
        return deletedVaults;
    }

    public static long deleteVaults(ArrayList<String> vaultList) {
        // Hard-deletes rows by id in one transaction, whatever their flags; the result is the
        // count from the last delete, for example 1 if the last id existed and 0 if not, or -1 for
        // an empty list.
        long status = -1;
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();

        try {
            sqlite.beginTransaction();
            String conditionstr;

            for (String vaultId : vaultList) {
                conditionstr = VAULT_ID + "=?";
                status = sqlite.delete(VAULT, conditionstr, new String[]{String.valueOf(vaultId)});
            }
            sqlite.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }
        return status;
    }

    public static boolean updateVaultTable() {
        // Finishes a sync round by clearing modified on every row getUpdatedVault returns and then
        // physically deleting every soft-deleted row, all inside the transaction opened before the
        // try.
        int updatestatus = -1;
        int deletestatus = -1;
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        sqlite.beginTransaction();

        // clears the modified flag of modified vaults and removes the vaults
        // marked as deleted
        try {
            String conditionstr;
            T2VaultHolder data;

            // These reads run on the same handle inside the open transaction; a JSONException
            // thrown by getUpdatedVault is caught below and rolls back the flag changes.
            Vector<T2VaultHolder> updated = getUpdatedVault();
            for (Iterator<T2VaultHolder> iterator = updated.iterator(); iterator
                    .hasNext(); ) {
                data = iterator.next();

                ContentValues cv = new ContentValues();
                cv.put("modified", 0);
                conditionstr = VAULT_ID + "=?";
                updatestatus = sqlite.update(VAULT, cv,
                        conditionstr, new String[]{String.valueOf(data.getVaultID())});
            }

            Vector<String> deleted = getMarkedAsDeletedVault();

            for (String vaultid : deleted) {
                conditionstr = VAULT_ID + "=?";
                deletestatus = sqlite.delete(VAULT, conditionstr,
                        new String[]{String.valueOf(vaultid)});
            }
            sqlite.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }

        // True only if at least one update and at least one delete ran; for example three modified
        // rows and no deleted rows leave deletestatus at -1 and return false, even though the
        // cleared flags were committed.
        return (updatestatus != -1 && deletestatus != -1);
    }

    /**
     * fetches the vault with the given vault id
     *
     * @param pVaultId
     * @param inContext
     * @return the vault, or null if not found
     */
    public static T2VaultHolder getVaultFor(String pVaultId,
                                                Context inContext) {
        // Loads one vault by id using the kVAULT_COLUMNS projection; a null or empty id skips the
        // query and returns null, and an id with no row also returns null.
        T2VaultHolder newVault = null;
        if (pVaultId != null && pVaultId.length() > 0) {
            SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

            // The id is passed as a selection argument, so its text is matched literally against
            // the vaultid primary key.
            Cursor mCursor = db.query(VAULT, kVAULT_COLUMNS, VAULT_ID
                    + "=?", new String[]{pVaultId}, null, null, null);

            int nameIndex = mCursor.getColumnIndex(VAULT_TITLE);
            int descIndex = mCursor.getColumnIndex(VAULT_DESCRIPTION);
            int creatorid = mCursor.getColumnIndex(VAULT_CREATOR_ID);
            int ownerid = mCursor.getColumnIndex(VAULT_OWNERID);
            int shredids = mCursor.getColumnIndex(VAULT_SHARED_IDS);
            int fileStored = mCursor.getColumnIndex(VAULT_FILE_STORED_NAME);
            int timeIndex = mCursor.getColumnIndex("modifiedtime");
            int folderIndex = mCursor.getColumnIndex(VAULT_FOLDER);
            int tagIndex = mCursor.getColumnIndex(VAULT_TAG);

            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    newVault = new T2VaultHolder();

                    // The id is taken from the argument instead of the row; both are equal because
                    // the query selects on vaultid.
                    newVault.setVaultID(pVaultId);
                    newVault.setVaultTitle(T2Utils.decrypt(
                            mCursor.getString(nameIndex)));
                    // Unlike the list readers, this lookup also decrypts the description and fills
                    // the owner id.
                    newVault.setVaultDescription(T2Utils.decrypt(
                            mCursor.getString(descIndex)));
                    newVault.setVaultCreatorId(mCursor.getString(creatorid));
                    newVault.setVaultOwnerId(mCursor.getString(ownerid));
                    newVault.setModifiedTime(mCursor.getString(timeIndex));
                    newVault.setVaultFolder(mCursor.getString(folderIndex));
                    newVault.setVaultTag(mCursor.getString(tagIndex));

                    // As in the list readers, a null or empty stored file name leaves the holder's
                    // field at "".
                    String temp = mCursor.getString(fileStored);
                    if (temp != null && temp.length() > 0) {
                        String decryptedString = T2Utils
                                .decrypt(temp);
                        newVault.setVaultFileStoredName(decryptedString);
                    }

                    try {
                        newVault.setVaultSharedids(new JSONArray(mCursor.getString(shredids)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            mCursor.close();
        }
        return newVault;
    }

    /**
     * re-encrypts the title, description and stored file name of all vaults
     * from the old password to the new password
     *
     * @param oldPwd
     * @param newPwd
     */
    public static void updateDBAfterPasswordChange(String oldPwd, String newPwd) throws InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // Re-keys every row, soft-deleted ones included, by decrypting title, description and
        // stored file name with oldPwd through Utils and encrypting them with newPwd; the modified
        // flag is not touched.
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        Cursor mCursor = sqlite.query(VAULT, null, null, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                int id = mCursor.getColumnIndex(VAULT_ID);
                int nameIndex = mCursor.getColumnIndex(VAULT_TITLE);
                int descIndex = mCursor.getColumnIndex(VAULT_DESCRIPTION);
                int fileStored = mCursor
                        .getColumnIndex(VAULT_FILE_STORED_NAME);
                do {
                    ContentValues cv = new ContentValues();
                    // Each row is updated on its own, so an exception from the cipher calls stops
                    // the loop with earlier rows already written under newPwd and later rows still
                    // under oldPwd.
                    cv.put(VAULT_TITLE, Utils.encrypt(
                            newPwd,
                            Utils.decrypt(oldPwd,
                                    mCursor.getString(nameIndex))));
                    cv.put(VAULT_DESCRIPTION,
                            Utils.encrypt(newPwd, Utils.decrypt(oldPwd,
                                    mCursor.getString(descIndex))));
                    cv.put(VAULT_FILE_STORED_NAME, Utils.encrypt(newPwd,
                            Utils.decrypt(oldPwd,
                                    mCursor.getString(fileStored))));
                    // Each update selects only the current row's vaultid, so rows not yet reached
                    // by the open cursor are left as they were.
                    sqlite.update(VAULT, cv, VAULT_ID
                            + "=?", new String[]{String.valueOf(mCursor.getString(id))});
                } while (mCursor.moveToNext());
                mCursor.close();
            }
        }
    }

    /**
     * Get the File Name associated with the Vault
     *
     * @param vaultId
     * @return the decrypted stored file name, or null if not found
     */
    public static String getStoredFileName(String vaultId) {
        // Returns the decrypted stored file name of the row with the given id, or null when no row
        // matches.
        String name = null;
        String query = "SELECT * FROM " + VAULT + " WHERE " + VAULT_ID
                + "=?";
        SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(vaultId)});
        int folderName;
        if (c != null) {
            if (c.moveToFirst()) {
                folderName = c.getColumnIndex(VAULT_FILE_STORED_NAME);
                // The stored value is decrypted before it is returned, so callers receive plain
                // text.
                name = T2Utils.decrypt(c.getString(folderName));
                Log.d("LOGIC TEST", "FILE NAME FETCHED");
            }
            c.close();
        }
        return name;
    }

    public static long ModifyVault(String folderId,
                                       boolean isServerData) {
        // Moves every vault whose vault_folder equals folderId to the default folder by writing an
        // empty folder, which the Default Folder branch of the folder queries matches.
        SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
        long Vaultstatus = -1;
        try {
            ContentValues cv = new ContentValues();
            // moves the vaults of the given folder out of it and marks them
            // as modified
            cv.put(VAULT_FOLDER, "");
            // modified is put as the string "1"; the integer column's affinity stores it as the
            // integer 1, which the modified=1 test in getUpdatedVault matches.
            cv.put("modified", "1");

            Vaultstatus = sqlite.update(VAULT, cv,
                    VAULT_FOLDER + "=?", new String[]{folderId});
            // Vaultstatus holds the number of rows changed, 0 when no vault was in that folder,
            // and stays -1 if the update threw.
            Log.d("LOGIC TEST ONE", "MODIFY Vault ROWS AFFECTED "
                    + Vaultstatus);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqlite.inTransaction())
                sqlite.endTransaction();
        }

        return Vaultstatus;
    }
}
