/*
 * Stores and reads file records in a local SQLite table through T2DBAdapter's shared database.
 * Local writes encrypt the display and stored names with T2Utils, and reads decrypt them. Listing
 * and counting methods build a SELECT filtered by deleted=0 plus an optional tag, shared-id or
 * folder condition, then apply any search text in Java against the decrypted name. Two flag
 * columns track pending sync work: markFileAsDeleted sets deleted, ModifyFile sets modified, and
 * updateFileTable clears modified on pending rows and physically removes deleted ones.
 * updateDBAfterPasswordChange re-encrypts every row's names under a new password.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import IxveDor.T2Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.jalrelor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance mirrors one row of the file table. Each static method gets its database from
 * T2DBAdapter per call rather than holding one.
 */
public class T2FileHolder extends T2BaseHolder
{
	public static final String FILE = "file";
	public static final String FILE_ID = "file_id";
	public static final String FILE_CREATOR_ID = "filecreatorid";
	public static final String FILE_OWNER_ID = "fileownerid";
	public static final String FILE_NAME = "filename";
	public static final String FILE_DATE = "filedate";
	public static final String FILE_STORED_NAME = "filestoredname";
	public static final String FILE_SHARED_IDS = "sharedids";
	public static final String FILE_FOLDER = "folder_id";
	public static final String FILE_TAGS = "tags";
	/**
	 * Projection used by getFileFor; it leaves out _id, deleted and modified, so holders built
	 * from it never see the sync flags.
	 */
	public static final String[] kFILE_COLUMNS = { FILE_ID, FILE_CREATOR_ID , FILE_OWNER_ID , FILE_NAME,
		FILE_STORED_NAME , FILE_DATE , FILE_SHARED_IDS, "modifiedtime",FILE_FOLDER,FILE_TAGS};

	/**
	 * file_id is the primary key, which is what lets insertFile's replace mode overwrite an
	 * existing row with the same id; _id is a plain integer column with no key role. The deleted
	 * and modified columns default to 0 and 1 when an insert omits them.
	 */
	public static final String CREATE_TABLE_FILE = "create table "+FILE + "(" + BaseColumns._ID + " integer, "
			+ FILE_ID + " varchar primary key," + FILE_CREATOR_ID + " varchar," + FILE_OWNER_ID + " varchar,"
			+ FILE_NAME + " varchar," + FILE_STORED_NAME + " varchar," + FILE_DATE + " varchar,"
			+ FILE_SHARED_IDS + " varchar," + "modifiedtime varchar," + "deleted integer default 0," + "modified integer default 1,"+ FILE_FOLDER +" varchar,"+ FILE_TAGS +" varchar)";

	public static final String DROP_TABLE_FILE = " DROP TABLE IF EXISTS " + FILE;

	/**
	 * Selects rows edited locally and still live; getUpdatedFiles reads through it, and
	 * updateFileTable then clears the modified flag on those same rows.
	 */
	public static final String UPDATED_FILE = "SELECT * " + " FROM " + FILE + " WHERE modified=1 AND deleted=0";

	/**
	 * The string fields start empty, but the readers overwrite them with cursor values, and
	 * Cursor.getString yields null for a NULL column.
	 */
	private String fileOwner = "";
	private String fileId = "";
	private String fileCreatorId = "";
	private String fileShared = "";
	/**
	 * Stays null when no array was set or when a reader failed to parse a row's stored text as
	 * JSON; insertFile calls toString on it, so a null here makes that insert throw.
	 */
	private JSONArray fileSharedIds = null;
	private String fileName = "";
	private String fileNameStored = "";
	private String fileDate = "";
	private String fileFolderId = "";
	private String fileTags = "";

	public String getFileTags() {
		return fileTags;
	}
	public void setFileTags(String fileTags) {
		this.fileTags = fileTags;
	}
	public String getFileFolderId() {
		return fileFolderId;
	}
	public void setFileFolderId(String fileFolderId) {
		this.fileFolderId = fileFolderId;
	}

	public String getFileOwner() {

		return fileOwner;
	}

	public void setFileOwner(String fileOwner) {
		this.fileOwner = fileOwner;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileCreatorId() {
		return fileCreatorId;
	}

	public void setFileCreatorId(String fileCreatorId) {
		this.fileCreatorId = fileCreatorId;
	}

	public String getFileShared() {
		return fileShared;
	}

	public void setFileShared(String fileShared) {
		this.fileShared = fileShared;
	}

	public JSONArray getFileSharedIds() {
		return fileSharedIds;
	}

	public void setFileSharedIds(JSONArray fileSharedIds) {
		this.fileSharedIds = fileSharedIds;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileNameStored() {
		return fileNameStored;
	}

	public void setFileNameStored(String fileNameStored) {
		this.fileNameStored = fileNameStored;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public static final int kFilesNormal = 1;
	public static final int kFilesFolderFilter = 3;
	public static final int kFilesTagFilter = 4;
	public static final int kFilesPartner = 5;
	
	/**
	 * Base statement that each list and count method extends with its own WHERE and ORDER BY
	 * clauses.
	 */
	private static final String FILE_QUERY = "SELECT * " + " FROM " + FILE;

	/**
	 * Returns every non-deleted file, newest modifiedtime first, with names decrypted. A search
	 * that is blank after trimming disables filtering; otherwise the untrimmed text is matched
	 * case-sensitively as a substring of the decrypted name, so " ab" keeps its leading space when
	 * matching. A null search throws before any query runs.
	 */
	public static ArrayList<T2FileHolder> getFileList(String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;

		Query += " WHERE deleted=0";
		Query += " ORDER BY modifiedtime desc";
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, null);

		int id, creatorid, filename, filestoredname, date, sharedIdsIndex, modifiedtime;
		String sharedString, title;

		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();

		// Column indexes are looked up once, after the first row is reached, because every row of
		// the cursor shares the same layout.
		if (cursor != null && cursor.moveToFirst()){
			id = cursor.getColumnIndex(FILE_ID);
			creatorid = cursor.getColumnIndex(FILE_CREATOR_ID);
			
			filename = cursor.getColumnIndex(FILE_NAME);
			filestoredname = cursor.getColumnIndex(FILE_STORED_NAME);
			date = cursor.getColumnIndex(FILE_DATE);
			modifiedtime = cursor.getColumnIndex("modifiedtime");
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			int folderIndex = cursor.getColumnIndex(FILE_FOLDER);
			int tagIndex = cursor.getColumnIndex(FILE_TAGS);

			do {
				// The title is decrypted before the search check because the search is applied
				// here, on plaintext, not in SQL.
				title = T2Utils.decrypt(cursor.getString(filename));

				if(hasVaultSearch){
					// Inside a do-while, continue jumps to the moveToNext condition, so a skipped
					// row still advances the cursor and the loop ends normally after the last row.
					if(!title.contains(vaultSearchString))
						continue;
				}
				T2FileHolder object = new T2FileHolder();
				object.setFileId(cursor.getString(id));
				object.setFileCreatorId(cursor.getString(creatorid));
				object.setFileName(title);
				object.setFileNameStored(T2Utils.decrypt(cursor.getString(filestoredname)));
				object.setFileDate(cursor.getString(date));
				object.setModifiedTime(cursor.getString(modifiedtime));

				// The shared-ids column holds a JSON array as text. If it fails to parse, the
				// trace is printed and the holder is still added with a null array rather than
				// being dropped.
				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
				}
				
				object.setFileFolderId(cursor.getString(folderIndex));
				object.setFileTags(cursor.getString(tagIndex));

				list.add(object);

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		return list;
	}
	
	
	/**
	 * Same row mapping and search rule as getFileList, narrowed to rows whose tags text contains
	 * taggId anywhere, via LIKE with % on both sides. The id is passed as a bound argument, so
	 * quotes in it are not SQL syntax, but % or _ inside it still act as LIKE wildcards.
	 */
	public static ArrayList<T2FileHolder> getFileListForTags(String taggId, String search){
		
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;

		Query += " WHERE deleted=0";
		Query +=" AND " + FILE_TAGS + " LIKE ?";
		Query += " ORDER BY modifiedtime desc";
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		// For taggId "t1" the bound pattern is "%t1%", which matches any tags value containing
		// those two characters in a row.
		Cursor cursor = db.rawQuery(Query, new String[] { "%" + taggId + "%" });

		int id, creatorid, filename, filestoredname, date, sharedIdsIndex, modifiedtime;
		String sharedString, title;

		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();

		if (cursor != null && cursor.moveToFirst()){
			id = cursor.getColumnIndex(FILE_ID);
			creatorid = cursor.getColumnIndex(FILE_CREATOR_ID);
			
			filename = cursor.getColumnIndex(FILE_NAME);
			filestoredname = cursor.getColumnIndex(FILE_STORED_NAME);
			date = cursor.getColumnIndex(FILE_DATE);
			modifiedtime = cursor.getColumnIndex("modifiedtime");
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			int folderIndex = cursor.getColumnIndex(FILE_FOLDER);
			int tagIndex = cursor.getColumnIndex(FILE_TAGS);

			do {
				title = T2Utils.decrypt(cursor.getString(filename));

				if(hasVaultSearch){
					if(!title.contains(vaultSearchString))
						continue;
				}
				T2FileHolder object = new T2FileHolder();
				object.setFileId(cursor.getString(id));
				object.setFileCreatorId(cursor.getString(creatorid));
				object.setFileName(title);
				object.setFileNameStored(T2Utils.decrypt(cursor.getString(filestoredname)));
				object.setFileDate(cursor.getString(date));
				object.setModifiedTime(cursor.getString(modifiedtime));

				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
				}
				
				object.setFileFolderId(cursor.getString(folderIndex));
				object.setFileTags(cursor.getString(tagIndex));

				list.add(object);

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		return list;
	}
	
	/**
	 * Lists non-deleted files whose shared-ids JSON text contains partnerId as a substring, newest
	 * first. Rows are mapped and search-filtered exactly as getFileList does.
	 */
	public static ArrayList<T2FileHolder> getFileListForPartner(String partnerId, String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;

		Query += " WHERE deleted=0";
		Query +=" AND " + FILE_SHARED_IDS + " LIKE ?";
		Query += " ORDER BY modifiedtime desc";
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, new String[] { "%" + partnerId + "%" });

		int id, creatorid, filename, filestoredname, date, sharedIdsIndex, modifiedtime;
		String sharedString, title;

		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();

		if (cursor != null && cursor.moveToFirst()){
			id = cursor.getColumnIndex(FILE_ID);
			creatorid = cursor.getColumnIndex(FILE_CREATOR_ID);
			
			filename = cursor.getColumnIndex(FILE_NAME);
			filestoredname = cursor.getColumnIndex(FILE_STORED_NAME);
			date = cursor.getColumnIndex(FILE_DATE);
			modifiedtime = cursor.getColumnIndex("modifiedtime");
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			int folderIndex = cursor.getColumnIndex(FILE_FOLDER);
			int tagIndex = cursor.getColumnIndex(FILE_TAGS);

			do {
				title = T2Utils.decrypt(cursor.getString(filename));

				if(hasVaultSearch){
					if(!title.contains(vaultSearchString))
						continue;
				}
				T2FileHolder object = new T2FileHolder();
				object.setFileId(cursor.getString(id));
				object.setFileCreatorId(cursor.getString(creatorid));
				object.setFileName(title);
				object.setFileNameStored(T2Utils.decrypt(cursor.getString(filestoredname)));
				object.setFileDate(cursor.getString(date));
				object.setModifiedTime(cursor.getString(modifiedtime));

				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
				}
				
				object.setFileFolderId(cursor.getString(folderIndex));
				object.setFileTags(cursor.getString(tagIndex));

				list.add(object);

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		return list;
	}
	
	/**
	 * Counts the rows getFileListForPartner would return for the same arguments. It runs the same
	 * query and search filter but fills only the shared-ids array of each holder, then returns the
	 * list size.
	 */
	public static int getFileCountForPartner(String partnerId, String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;

		Query += " WHERE deleted=0";
		Query +=" AND " + FILE_SHARED_IDS + " LIKE ?";
		Query += " ORDER BY modifiedtime desc";
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, new String[] { "%" + partnerId + "%" });
		int filename = cursor.getColumnIndex(T2FileHolder.FILE_NAME);
		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();
		int sharedIdsIndex;
		String sharedString;

		if (cursor != null && cursor.moveToFirst()){
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			do {
				String title = T2Utils.decrypt(cursor.getString(filename));
				if(hasVaultSearch)
					if(!title.contains(vaultSearchString))
						continue;
					
				T2FileHolder object = new T2FileHolder();
				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
					}
				list.add(object);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		return list.size();
	}
	

	/**
	 * Tag counterpart of getFileCountForPartner, using the same query as getFileListForTags; the
	 * holders built in the loop serve only to be counted.
	 */
	public static int getFileCountForTag(String tagId, String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;

		Query += " WHERE deleted=0";
		Query +=" AND " + FILE_TAGS + " LIKE ?";
		Query += " ORDER BY modifiedtime desc";
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, new String[] { "%" + tagId + "%" });
		int filename = cursor.getColumnIndex(T2FileHolder.FILE_NAME);
		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();
		int sharedIdsIndex;
		String sharedString;

		if (cursor != null && cursor.moveToFirst()){
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			do {
				String title = T2Utils.decrypt(cursor.getString(filename));
				if(hasVaultSearch)
					if(!title.contains(vaultSearchString))
						continue;
					
				T2FileHolder object = new T2FileHolder();
				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
					}
				list.add(object);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		return list.size();
	}
	


	/**
	 * Counts the files getFileListForFolder would list, choosing the filter by folderTitle.
	 * "Default Folder" matches rows with an empty or NULL folder id, and "All Folders" applies no
	 * folder filter. Any other title matches folderId exactly and ignores the title itself. Titles
	 * are compared case-sensitively with equals, and a null title throws.
	 */
	public static int getFileCountForFolder(String folderTitle, String folderId, String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;
		String[] queryArgs = null;

		if(folderTitle.equals("Default Folder")){
			// The two char literals append a pair of double quotes, so the clause reads folder_id
			// = "" OR folder_id IS NULL. This covers the empty folder id that ModifyFile writes
			// when it clears a folder.
			Query += " WHERE (" + FILE_FOLDER + " = " + '"' +'"' + " OR "+FILE_FOLDER+ " IS NULL)";
			Query += " AND deleted=0";
			Query += " ORDER BY modifiedtime desc";
		}
		else if(!folderTitle.equals("All Folders")){
			Query += " WHERE " + FILE_FOLDER+ " = ?";
			// Only this branch uses a bound argument; the other two pass null, which rawQuery
			// accepts when the SQL has no placeholders.
			queryArgs = new String[] { String.valueOf(folderId) };
			Query += " AND deleted=0";
			Query += " ORDER BY modifiedtime desc";
		}
		else{
			Query += " WHERE deleted=0";
			Query += " ORDER BY modifiedtime desc";
		}
				
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, queryArgs);
		int title = cursor.getColumnIndex(T2FileHolder.FILE_NAME);
		int count = 0;
		String vaultTitle;
		
		if (cursor != null && cursor.moveToFirst()){
			do {
				
				vaultTitle = T2Utils.decrypt(cursor.getString(title));
				
				if(hasVaultSearch){
					if(!vaultTitle.contains(vaultSearchString))
						continue;
				}
				
				// Only the count is kept, so no holder is built here, unlike in the tag and
				// partner counters.
				count++;
				
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		return count;
		}
	
	/**
	 * Lists files for the folder choice described for getFileCountForFolder, newest first, with
	 * the same row mapping and search filter as getFileList. The branch logic must stay identical
	 * to the counter's for counts to match lists.
	 */
	public static ArrayList<T2FileHolder> getFileListForFolder(String folderTitle, String folderId, String search)
	{
		String vaultSearchString = "";
		if(search.trim().length() > 0)
			vaultSearchString = search;
		boolean hasVaultSearch = false;

		if(vaultSearchString.length() > 0)
			hasVaultSearch = true;

		String Query = FILE_QUERY;
		String[] queryArgs = null;

		if(folderTitle.equals("Default Folder")){
			Query += " WHERE (" + FILE_FOLDER + " = " + '"' +'"' + " OR "+FILE_FOLDER+ " IS NULL)";
			Query += " AND deleted=0";
			Query += " ORDER BY modifiedtime desc";
		}
		else if(!folderTitle.equals("All Folders")){
			Query += " WHERE " + FILE_FOLDER+ " = ?";
			queryArgs = new String[] { String.valueOf(folderId) };
			Query += " AND deleted=0";
			Query += " ORDER BY modifiedtime desc";
			
		}
		else{
			Query += " WHERE deleted=0";
			Query += " ORDER BY modifiedtime desc";
		}
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor = db.rawQuery(Query, queryArgs);

		int id, creatorid, filename, filestoredname, date, sharedIdsIndex, modifiedtime;
		String sharedString, title;

		ArrayList<T2FileHolder> list = new ArrayList<T2FileHolder>();

		if (cursor != null && cursor.moveToFirst()){
			id = cursor.getColumnIndex(FILE_ID);
			creatorid = cursor.getColumnIndex(FILE_CREATOR_ID);
			
			filename = cursor.getColumnIndex(FILE_NAME);
			filestoredname = cursor.getColumnIndex(FILE_STORED_NAME);
			date = cursor.getColumnIndex(FILE_DATE);
			modifiedtime = cursor.getColumnIndex("modifiedtime");
			sharedIdsIndex = cursor.getColumnIndex(FILE_SHARED_IDS);
			int folderIndex = cursor.getColumnIndex(FILE_FOLDER);
			int tagIndex = cursor.getColumnIndex(FILE_TAGS);

			do {
				title = T2Utils.decrypt(cursor.getString(filename));

				if(hasVaultSearch){
					if(!title.contains(vaultSearchString))
						continue;
				}
				T2FileHolder object = new T2FileHolder();
				object.setFileId(cursor.getString(id));
				object.setFileCreatorId(cursor.getString(creatorid));
				object.setFileName(title);
				object.setFileNameStored(T2Utils.decrypt(cursor.getString(filestoredname)));
				object.setFileDate(cursor.getString(date));
				object.setModifiedTime(cursor.getString(modifiedtime));

				sharedString = cursor.getString(sharedIdsIndex);// JSONFIELD
				try {
					JSONArray sharedIDsList = new JSONArray(sharedString);
					object.setFileSharedIds(sharedIDsList);
					} catch( JSONException e) {
						e.printStackTrace();
				}
				
				object.setFileFolderId(cursor.getString(folderIndex));
				object.setFileTags(cursor.getString(tagIndex));

				list.add(object);

			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Returns the number of non-deleted rows straight from SQL, with no search filter, and 0 when
	 * the cursor is null or empty.
	 */
	public static int getTotalCount(){
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor cursor;
		String selectQuery = "SELECT COUNT(*) FROM "+ FILE+ " WHERE deleted= 0";
		int filecount = 0;
		cursor = db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			// The result column is named by its expression text, so "COUNT(*)" must match the
			// select list exactly for getColumnIndex to find it.
			filecount = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
		}
		if (cursor != null)
			cursor.close();
		return filecount;
	}

	/**
	 * Writes each holder in one transaction with INSERT OR REPLACE, so a holder whose file_id
	 * already exists overwrites that row. Server data is bound as received, with modified set to
	 * 0. For local data, both names are encrypted with T2Utils and modifiedtime is set to the
	 * current time in seconds. Returns the value of the last execute, or -1 for an empty list.
	 * After an exception the batch is rolled back, but status keeps whatever the last successful
	 * execute returned.
	 */
	public static long insertFile(ArrayList<T2FileHolder> values, boolean isServerData)
	{
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try
		{
			// Column indexes come from the helper rather than from a cursor, because the binds
			// below address the helper's prepared statement.
			DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, FILE);
			int fileid = iHelper.getColumnIndex(FILE_ID);
			int filecreatorid = iHelper.getColumnIndex(FILE_CREATOR_ID);
			int fileownerid = iHelper.getColumnIndex(FILE_OWNER_ID);
			int filename = iHelper.getColumnIndex(FILE_NAME);
			int filestoredname = iHelper.getColumnIndex(FILE_STORED_NAME);
			int filedate = iHelper.getColumnIndex(FILE_DATE);
			int filesharedids = iHelper.getColumnIndex(FILE_SHARED_IDS);
			int modifiedtime = iHelper.getColumnIndex("modifiedtime");
			int modified = iHelper.getColumnIndex("modified");
			int folderIndex = iHelper.getColumnIndex(FILE_FOLDER);
			int tagIndex = iHelper.getColumnIndex(FILE_TAGS);

			// The transaction begins only after the helper is set up; the finally block checks
			// inTransaction, so an exception before this point does not reach an unmatched
			// endTransaction.
			db.beginTransaction();
			for(T2FileHolder fileObject : values)
			{
				// Called for every holder to put the statement back into replace mode with cleared
				// bindings, so values from the previous holder do not carry over.
				iHelper.prepareForReplace();
				iHelper.bind(fileid, fileObject.getFileId());
				iHelper.bind(filecreatorid, fileObject.getFileCreatorId());
				iHelper.bind(fileownerid, fileObject.getFileOwner());
				iHelper.bind(folderIndex,fileObject.getFileFolderId());
				iHelper.bind(tagIndex, fileObject.getFileTags());
				
				if(isServerData) {
					iHelper.bind(filename, fileObject.getFileName());
					iHelper.bind(filestoredname, fileObject.getFileNameStored());
					iHelper.bind(modifiedtime, fileObject.getModifiedTime());
					iHelper.bind(modified, 0);
				} else {
					iHelper.bind(filename, T2Utils.encrypt(fileObject.getFileName()));
					iHelper.bind(filestoredname, T2Utils.encrypt(fileObject.getFileNameStored()));
					// Division by 1000 converts milliseconds to whole seconds and drops the
					// remainder: 5,999 ms becomes 5.
					iHelper.bind(modifiedtime, Calendar.getInstance().getTimeInMillis() / 1000);
				}
				iHelper.bind(filedate, fileObject.getFileDate());
				// A holder with a null shared-ids array throws here. The catch then ends the
				// transaction without marking it successful, so none of this call's rows are kept.
				iHelper.bind(filesharedids, fileObject.getFileSharedIds().toString());

				status = iHelper.execute();
			}
			// Marking success after the loop makes the batch all-or-nothing, because
			// endTransaction in finally commits only if this line was reached.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(db.inTransaction())
				db.endTransaction();
		}
		return status;

	}
	
	/**
	 * Removes rows outright by file_id inside one transaction, bypassing the deleted flag. The
	 * returned value is the row count from the last delete only: 0 if that id was absent, and -1
	 * for an empty list.
	 */
	public static long DeleteFiles(ArrayList<T2FileHolder> values) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction();
			for (T2FileHolder folderObject : values) {
				status = db.delete(FILE, FILE_ID + "=?", new String[] { String.valueOf(folderObject.getFileId()) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	
	/**
	 * Same as DeleteFiles but takes bare ids; String.valueOf turns a null id into the text "null",
	 * not a SQL NULL.
	 */
	public static long DeleteFile(ArrayList<String> values) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction();
			for (String fileid : values) {
				status = db.delete(FILE, FILE_ID + "=?", new String[] { String.valueOf(fileid) });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	

	/**
	 * Collects rows with modified=1 and deleted=0, leaves names in their stored form without
	 * decrypting them, and includes the owner id. Unlike the list readers, a shared-ids value that
	 * is not valid JSON throws JSONException out of this method.
	 */
	public static Vector<T2FileHolder> getUpdatedFiles() throws JSONException
	{
		Vector<T2FileHolder> updtedFile = new Vector<T2FileHolder>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor mCursor = db.rawQuery(UPDATED_FILE, null);
		int fileid,filecreatorId,fileownerId,filename,filestoredname, filedate, modifiedtime, filesharedids, folderIndex, tagIndex;
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				// Indexes are looked up again on every row; the result is the same each time.
				fileid = mCursor.getColumnIndex(FILE_ID); ;
				filecreatorId = mCursor.getColumnIndex(FILE_CREATOR_ID); ;
				fileownerId = mCursor.getColumnIndex(FILE_OWNER_ID); ;
				filename = mCursor.getColumnIndex(FILE_NAME); ;
				filestoredname = mCursor.getColumnIndex(FILE_STORED_NAME); ;
				filedate = mCursor.getColumnIndex(FILE_DATE);
				filesharedids = mCursor.getColumnIndex(FILE_SHARED_IDS);
				modifiedtime = mCursor.getColumnIndex("modifiedtime");
				folderIndex = mCursor.getColumnIndex(FILE_FOLDER);
				tagIndex = mCursor.getColumnIndex(FILE_TAGS);
				T2FileHolder fileData = new T2FileHolder();

				fileData.setFileId(mCursor.getString(fileid));
				fileData.setFileCreatorId(mCursor.getString(filecreatorId));
				fileData.setFileOwner(mCursor.getString(fileownerId));
				fileData.setFileName(mCursor.getString(filename));
				fileData.setFileNameStored(mCursor.getString(filestoredname));
				fileData.setFileDate(mCursor.getString(filedate));
				fileData.setFileSharedIds(new JSONArray(mCursor.getString(filesharedids)));
				fileData.setModifiedTime(mCursor.getString(modifiedtime));
				fileData.setFileFolderId(mCursor.getString(folderIndex));
				fileData.setFileTags(mCursor.getString(tagIndex));
				updtedFile.add(fileData);

			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return updtedFile;
	
	}

	/**
	 * Clears the modified flag on every pending row, then hard-deletes every row flagged deleted,
	 * all in one transaction. Because update and delete return row counts rather than -1, the
	 * result is true only when both loops ran at least once. With nothing pending, or nothing
	 * flagged deleted, it returns false even though the transaction committed.
	 */
	public static boolean updateFileTable()
	{
		int updatestatus = -1;
		int deletestatus = -1;
		ContentValues cv;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		db.beginTransaction();
		try
		{
				// The pending set is read after beginTransaction, so these reads and the writes
				// below run within the same transaction.
				Vector<T2FileHolder> updtedFile = getUpdatedFiles();

				for(T2FileHolder data: updtedFile){
					cv = new ContentValues();
					cv.put("modified", 0);
					updatestatus = db.update(FILE, cv, FILE_ID + "=?", new String[] { String.valueOf(data.getFileId()) });
				}
				// Deleted rows are never in the pending set, because UPDATED_FILE requires
				// deleted=0, so the two loops touch disjoint rows.
				Vector<String> listDeletedFile = getMarkedAsDeletedFile();
				
				for(String fileid : listDeletedFile){
					deletestatus = db.delete(FILE, FILE_ID + "=?", new String[] { String.valueOf(fileid) });
				}
				
				db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db.inTransaction())
				db.endTransaction();
		}
		return (updatestatus != -1 && deletestatus != -1);
	}
	
	/**
	 * Selects the ids of soft-deleted rows, the ones markFileAsDeleted flags and updateFileTable
	 * removes.
	 */
	private static final String DELETED_FILE = "SELECT " + FILE_ID +" FROM " + FILE + " WHERE deleted=1";
	/**
	 * Returns the ids of rows flagged deleted in cursor order, or an empty vector when there are
	 * none.
	 */
	public static Vector<String> getMarkedAsDeletedFile()
	{
		Vector<String> deletedFiles = new Vector<String>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor mCursor = db.rawQuery(DELETED_FILE, null);
		int id;
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				id = mCursor.getColumnIndex(FILE_ID);
				deletedFiles.add(mCursor.getString(id));

			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return deletedFiles;
	}
	
	/**
	 * Soft-deletes by setting deleted=1 for each holder's file_id in one transaction. The rows
	 * stay in the table but drop out of every deleted=0 query until updateFileTable removes them.
	 * Returns the row count of the last update, or -1 for an empty list.
	 */
	public static long markFileAsDeleted(ArrayList<T2FileHolder> values)
	{
		long status = -1;
		ContentValues cv;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try
		{
			db.beginTransaction();
			for(T2FileHolder data: values){
				cv = new ContentValues();
				cv.put("deleted", 1);
				status = db.update(FILE, cv, FILE_ID + "=?", new String[] { String.valueOf(data.getFileId()) });
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}

	 public static final String file = "FOR navigating using shorcut";
		
	    /**
	     * Loads one file by id with names decrypted, returning null for a null or empty id or when
	     * no row matches. Unlike the list readers it also fills the owner id. It returns deleted
	     * rows as well, since the query does not check the flag.
	     */
	    public static T2FileHolder getFileFor(String fileId) 
	    {
	    	T2FileHolder newFile = null;
	    	if(fileId == null || fileId.length()<= 0) return newFile;
	    		
	        T2DBAdapter dbAdapter = T2DBAdapter.getInstance();
	        Cursor mCursor = dbAdapter.query(FILE, kFILE_COLUMNS, FILE_ID + "=?", new String[] { fileId }, null, null, null);
	        int filecreatorindex = mCursor.getColumnIndex(FILE_CREATOR_ID);
	        int fileownerindex = mCursor.getColumnIndex(FILE_OWNER_ID);
	        int filenameindex = mCursor.getColumnIndex(FILE_NAME);
	        int filestorednameindex = mCursor.getColumnIndex(FILE_STORED_NAME);
	        int filedateindex = mCursor.getColumnIndex(FILE_DATE);
	        int filesharedindex = mCursor.getColumnIndex(FILE_SHARED_IDS);
	        int timeindex = mCursor.getColumnIndex("modifiedtime");
	        int folderIndex = mCursor.getColumnIndex(FILE_FOLDER);
	        int tagIndex = mCursor.getColumnIndex(FILE_TAGS);
			if (mCursor != null && mCursor.moveToFirst()) {
	        	newFile = new T2FileHolder();
	        	// The id comes from the argument rather than the cursor, since the query matched
	        	// file_id on it exactly.
	        	newFile.setFileId(fileId);
	        	newFile.setFileCreatorId(mCursor.getString(filecreatorindex));
	        	newFile.setFileOwner(mCursor.getString(fileownerindex));
	        	newFile.setFileName(T2Utils.decrypt(mCursor.getString(filenameindex)));
	        	newFile.setFileNameStored(T2Utils.decrypt(mCursor.getString(filestorednameindex)));
	        	newFile.setFileDate(mCursor.getString(filedateindex));

	        	try {
					newFile.setFileSharedIds(new JSONArray(mCursor.getString(filesharedindex)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	        	newFile.setModifiedTime(mCursor.getString(timeindex));
	        	
	        	newFile.setFileFolderId(mCursor.getString(folderIndex));
	        	newFile.setFileTags(mCursor.getString(tagIndex));
			}
	        
	          mCursor.close();
	        return newFile;
	    }
	    
	    
	    /**
	     * Walks every row, deleted ones included, and decrypts both name columns with the old
	     * password before re-encrypting them with the new one through Utils. Updates run without
	     * an explicit transaction. If a decrypt or encrypt throws partway, earlier rows are
	     * already rewritten and later rows are not, and the exception propagates after the cursor
	     * is closed.
	     */
	    public static void updateDBAfterPasswordChange(String oldPwd, String newPwd) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	    {
			T2DBAdapter db = T2DBAdapter.getInstance();

			SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();

			Cursor mCursor = db.query(FILE, null, null, null, null,null, null);
			try {
			
			if (mCursor != null && mCursor.moveToFirst()) {
				int id = mCursor.getColumnIndex(FILE_ID);
				int nameIndex = mCursor.getColumnIndex(FILE_NAME);

				int filestored = mCursor.getColumnIndex(FILE_STORED_NAME);
				
				do {
						// re-encrypt the stored names with the new password
						ContentValues cv = new ContentValues();
						// Decrypting with the old password has to come before encrypting with the
						// new one; encrypting the stored text directly would wrap the existing
						// ciphertext in a second layer.
						cv.put(FILE_NAME, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(nameIndex))));
						cv.put(FILE_STORED_NAME, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(filestored))));
						sqlite.update(FILE, cv, FILE_ID + "=?", new String[] { String.valueOf(mCursor.getString(id)) });
				} while (mCursor.moveToNext());
			}
			} finally {
				if (mCursor != null)
					mCursor.close();
			}
	    	
	    }
	    
	    /**
	     * Replaces the stored-name column for one file_id with filename exactly as given. Since
	     * the readers pass this column through T2Utils.decrypt, callers must supply it in that
	     * stored form. Returns true whenever the update ran without an exception, including when
	     * no row matched, since update returns 0 then.
	     */
	    public static boolean updateFileAttachment(String filename, String fileId){
			int updatestatus = -1;
			ContentValues cv;

			SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			try
			{
				db.beginTransaction();
				cv = new ContentValues();
						cv.put(FILE_STORED_NAME, filename);
						updatestatus = db.update(FILE, cv, FILE_ID + "=?", new String[] { String.valueOf(fileId) });
						db.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db.inTransaction())
					db.endTransaction();
			}
			return (updatestatus != -1);
		
		}
	    
	    /**
	     * Returns the decrypted stored name for fileId, or null when no row matches. Deleted rows
	     * are found too, as the query does not filter on the flag.
	     */
	    public static String getStoredFileName(String fileId){

	    	String fileName = null;
	    	String query = "SELECT * FROM " + FILE + " WHERE "+ FILE_ID +"=?";
	    	SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
	    	Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(fileId) });
	    	int storedName = -1;
	    	if (cursor != null && cursor.moveToFirst())
	    	{
	    	
	    		storedName = cursor.getColumnIndex(FILE_STORED_NAME);;
	    		fileName = T2Utils.decrypt(cursor.getString(storedName));
	    		Log.d("LOGIC TEST","FILE NAME FETCHED");
	    	}
	    	if (cursor != null)
	    		cursor.close();
	    	
			return fileName;
	    	
	    }
	    
	    /**
	     * Moves every file in folderId back to the default folder by setting its folder id to an
	     * empty string. It also sets modified to 1 so that getUpdatedFiles picks those rows up.
	     * Returns the number of rows changed, 0 when the folder had no files, or -1 if the update
	     * throws.
	     */
	    public static long ModifyFile(String folderId, boolean isServerData) {
					SQLiteDatabase db = T2DBAdapter.getSQLiteDB();


					long status = -1;
					try {

						// Creating content values
						ContentValues values = new ContentValues();
						values.put(FILE_FOLDER, "");
						// The string "1" goes into an integer-affinity column, where SQLite
						// converts it to the integer 1, so the modified=1 test in UPDATED_FILE
						// still matches.
						values.put("modified", "1");
	
						status = db.update(FILE, values, FILE_FOLDER + "=?",
									new String[] { folderId });
	
						Log.d("LOGIC TEST ONE", "MODIFY FILE ROWS AFFECTED "+ status);
	
				
					} catch (Exception e) {
						e.printStackTrace();
					}

					finally {
						if (db.inTransaction())
							db.endTransaction();

					}
					return status;
				}
	    
	    

}
