/*
 * Keeps diary entries in the local SQLite table "diary" and converts rows to and from
 * T2DiaryHolder objects, using the shared handle from T2DBAdapter.getSQLiteDB(). Local inserts
 * encrypt the title, description and stored file name with T2Utils.encrypt, and most readers run
 * T2Utils.decrypt on those columns before filtering or returning them. Two flag columns record
 * pending work: modified marks rows that getUpdatedDiary returns, and deleted marks soft-deleted
 * rows that getMarkedAsDeletedDiary returns. updateDiaryTable then clears the modified flags and
 * physically removes the soft-deleted rows in one transaction. updateDBAfterPasswordChange
 * re-encrypts the same three columns under a new password through Utils.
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
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance holds one diary row. Most static readers fill it with decrypted text, while
 * getUpdatedDiary fills it with the column values exactly as stored.
 */
public class T2DiaryHolder extends T2BaseHolder{
	
	/**
	 * Table name, passed as the table argument to every insert, update and delete below.
	 */
	public static final String DIARY = "diary";
	
	/*
	 * SQL to create the diary table
	 */
	public  static final  String CREATE_TABLE_DIARY = "create table " + DIARY + 
			"(_id integer, " +
			"diaryid varchar primary key," +
			"diarycreatorid varchar," +
			"diaryownerid varchar,"+
			"sharedids varchar,"+
			"diarytitle varchar,"+
			"diarydescription varchar,"+
			"diarydate varchar,"+
			"filename varchar,"+
			"filestoredname varchar," + 
			"deleted integer default 0," + 
			"modified integer default 1," +
			"modifiedtime varchar," + 
			"folder_id varchar," +
			"tags varchar)";
	
	public static final String DROP_TABLE_DIARY = " DROP TABLE IF EXISTS " + DIARY;
	
	public static final String DIARY_ID = "diaryid";
	/**
	 * Base query for all listing and counting methods. Filters are appended as " AND ..." before
	 * QUERY_ORDER_BY_DATE, so that order must be kept or the SQL becomes invalid.
	 */
	public static final String DIARY_QUERY = "SELECT * FROM diary  WHERE deleted=0";
	public static final String DIARY_CREATOR_ID = "diarycreatorid";
	public static final String DIARY_OWNER_ID = "diaryownerid";
	public static final String DIARY_SHARED_IDS = "sharedids";
	public static final String DIARY_TITLE = "diarytitle";
	public static final String DIARY_DESCRIPTION = "diarydescription";
	public static final String DIARY_DATE = "diarydate";
	public static final String DIARY_FILE_NAME = "filename";
	public static final String DIARY_FILE_STORED_NAME = "filestoredname";
	public static final String DIARY_COMPLETED = "completed";
	public static final String DIARY_FOLDER = "folder_id";
	public static final String DIARY_TAGS = "tags";
	
	/**
	 * New rows get modified=1 from the column default, so a locally inserted diary shows up here
	 * until updateDiaryTable resets the flag or a server insert binds 0.
	 */
	public static final String UPDATED_DIARY = "SELECT *  FROM "+DIARY+" WHERE modified=1 AND deleted=0";
	/**
	 * Returns only the ids of rows soft-deleted by markDiaryAsDeleted, and includes them whatever
	 * their modified flag is.
	 */
	public static final String DELETED_DIARY  = " SELECT "+DIARY_ID+" FROM "+DIARY +" WHERE deleted=1";
	
	/**
	 * diarydate is a varchar, so rows are compared as text: "9" sorts before "10" in descending
	 * order.
	 */
	public static final String QUERY_ORDER_BY_DATE = " ORDER BY "+DIARY_DATE + " desc";
	
	/**
	 * Projection used by getDiaryFor. It leaves out _id, deleted and modified, so that method
	 * cannot tell whether a row is soft-deleted.
	 */
	public static final String[] kDIARY_COLUMNS = new String[] {
		DIARY_ID,
		DIARY_CREATOR_ID,
		DIARY_OWNER_ID,
		DIARY_SHARED_IDS,
		DIARY_TITLE,
		DIARY_DESCRIPTION,
		DIARY_FILE_NAME,
		DIARY_FILE_STORED_NAME,
		DIARY_DATE,
		"modifiedtime",
		DIARY_FOLDER,
		DIARY_TAGS
	};
	
    /**
     * Text fields default to "", so getters on a fresh holder return "". A setter fed from
     * Cursor.getString can still store null when the column holds SQL NULL.
     */
    private String diaryId = "", diaryCreatorId = "", diaryOwner = "", diaryTitle = "";
    private String diaryDescription = "", diaryFilename = "", diaryFileStoredName = "", diaryWhen = "";
    private String diaryFolder = "";
    private String diaryTag = "";
    /**
     * Null until set. insertDiary calls toString() on it, so every holder passed there needs a
     * non-null array. Readers leave it null when the stored text fails JSON parsing.
     */
    private JSONArray diarySharedIds = null;
    
    /**
     * Integer mode codes for a normal listing and for folder, tag and partner filtering. This
     * class does not branch on them itself.
     */
    public static final int kDiaryNormal = 1;
    public static final int kDiaryFolderFilter = 3;
    public static final int kDiaryTagFilter = 4;
    public static final int kDiaryPartnerFilter = 5;
    
    
	public String getDiaryTag() {
		return diaryTag;
	}
	
	public void setDiaryTag(String diaryTag) {
		this.diaryTag = diaryTag;
	}
	
	public String getDiaryFolder() {
		return diaryFolder;
	}
	
	public void setDiaryFolder(String diaryFolder) {
		this.diaryFolder = diaryFolder;
	}
	
    public String getDiaryWhen() {
		return diaryWhen;
	}
    
	public void setDiaryWhen(String diaryWhen) {
		this.diaryWhen = diaryWhen;
	}
	
    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }
    
    public String getDiaryTitle() {
        return diaryTitle;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public String getDiaryDescription() {
        return diaryDescription;
    }

    public void setDiaryDescription(String description) {
        this.diaryDescription = description;
    }
	
    public String getDiaryCreatorId() {
        return diaryCreatorId;
    }

    public void setDiaryCreatorId(String diaryCreatorId) {
        this.diaryCreatorId = diaryCreatorId;
    }
    
    public String getDiaryOwner() {
        return diaryOwner;
    }

    public void setDiaryOwner(String diaryOwner) {
        this.diaryOwner = diaryOwner;
    }
    
    public String getDiaryFilename() {
        return diaryFilename;
    }

    public void setDiaryFilename(String diaryFilename) {
        this.diaryFilename = diaryFilename;
    }
    
    public String getDiaryFileStoredName() {
        return diaryFileStoredName;
    }

    public void setDiaryFileStoredName(String diaryFileStoredName) {
        this.diaryFileStoredName = diaryFileStoredName;
    }
    
	/**
	 * Function to get the Shared diary id's as a json array
	 * @return
	 */
	public JSONArray getDiarySharedIds() {
		return diarySharedIds;
	}
	
	/**
	 * Function to set the Shared diary id's as a json array
	 */
	public void setDiarySharedIds(JSONArray diarySharedIds) {
		this.diarySharedIds = diarySharedIds;
	}
	
	/**
	 * Function to get all the list of diaries in our local db
	 * @return
	 */
	public static ArrayList<T2DiaryHolder> getDiaryList(String search){

		// Builds the list of every non-deleted diary, newest diarydate first, optionally keeping
		// only titles that contain search. A whitespace-only search such as "  " becomes "" and
		// disables filtering, while a non-blank search is used untrimmed, so " a" still needs the
		// leading space. search must not be null because trim() is called on it.
		search = (search.trim().length() > 0)? search : "";
		boolean hasSearch = search.length() > 0;

		//Local variables for results
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		String Query = DIARY_QUERY;
		Query += QUERY_ORDER_BY_DATE;

		// The query has no placeholders, so no selection arguments are passed.
		Cursor c = db.rawQuery(Query, null);

		ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

		// An empty table makes moveToFirst false, and the method returns an empty list.
		if(c!=null && c.moveToFirst()){

			//Table diary Column indices
			final int id = c.getColumnIndex(DIARY_ID);
			// Column indices are resolved once per cursor and reused for every row.
			final int creatorid = c.getColumnIndex(DIARY_CREATOR_ID);
			final int ownerid = c.getColumnIndex(DIARY_OWNER_ID);
			final int title = c.getColumnIndex(DIARY_TITLE);
			final int description = c.getColumnIndex(DIARY_DESCRIPTION);
			final int date = c.getColumnIndex(DIARY_DATE);
			final int filestoredname = c.getColumnIndex(DIARY_FILE_STORED_NAME);
			final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
			final int modifytime = c.getColumnIndex("modifiedtime");
			final int folderIndex = c.getColumnIndex(DIARY_FOLDER);
			final int tagIndex = c.getColumnIndex(DIARY_TAGS);
			
			do{
				// The title is decrypted before matching because it is stored encrypted.
				// contains() is a case-sensitive substring test, so "Work" matches "Homework" but
				// not "work".
				String diaryTitle =  T2Utils.decrypt(c.getString(title));
				
				if(!hasSearch || diaryTitle.contains(search)){
					T2DiaryHolder data = new T2DiaryHolder();

					data.setDiaryId(c.getString(id));
					data.setDiaryCreatorId(c.getString(creatorid));
					data.setDiaryOwner(c.getString(ownerid));
					// The holder gets its own decrypted title. The filename column is not read
					// here, so diaryFilename stays "".
					data.setDiaryTitle(T2Utils.decrypt(c.getString(title)));
					data.setDiaryDescription(T2Utils.decrypt(c.getString(description)));
					data.setDiaryFileStoredName(T2Utils.decrypt(c.getString(filestoredname)));
					// Date and modifiedtime are stored unencrypted and are copied as they are.
					data.setDiaryWhen(c.getString(date));
					data.setModifiedTime(c.getString(modifytime));
					
					//Fetch the shared diary ids
					String sharedString = c.getString(sharedIdsIndex);
					try {
						// On a parse failure the stack trace is printed and shared ids stay null,
						// but the row is still added.
						data.setDiarySharedIds(new JSONArray(sharedString));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					data.setDiaryFolder(c.getString(folderIndex));
					data.setDiaryTag(c.getString(tagIndex));
					diaryList.add(data);
				}
			}while(c.moveToNext());
		}

		// The cursor is closed on every path that reaches here, including the empty result.
		if(c != null) c.close();
		return diaryList;
	}
	
/**
 * Function to get all the list of diaries in our local db for a partner
 * @return
 */
public static ArrayList<T2DiaryHolder> getDiaryListForPartner(String partnerId,String search){

	// Follows the same steps as getDiaryList, with an extra condition on the sharedids column. The
	// search still matches titles only.
	search = (search.trim().length() > 0)? search : "";
	boolean hasSearch = search.length() > 0;

	//Local variables for results
	SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

	String Query = DIARY_QUERY;
	//Filter a partner
	         Query += " AND "+DIARY_SHARED_IDS+" LIKE ?";
	Query += QUERY_ORDER_BY_DATE;

	// The bound pattern "%"+partnerId+"%" matches whenever the sharedids JSON text contains
	// partnerId anywhere. For example, partnerId "12" matches stored ["412","7"].
	Cursor c = db.rawQuery(Query, new String[]{"%"+partnerId+"%"});

	ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

	if(c!=null && c.moveToFirst()){

		//Table diary Column indices
		final int id = c.getColumnIndex(DIARY_ID);
		final int creatorid = c.getColumnIndex(DIARY_CREATOR_ID);
		final int ownerid = c.getColumnIndex(DIARY_OWNER_ID);
		final int title = c.getColumnIndex(DIARY_TITLE);
		final int description = c.getColumnIndex(DIARY_DESCRIPTION);
		final int date = c.getColumnIndex(DIARY_DATE);
		final int filestoredname = c.getColumnIndex(DIARY_FILE_STORED_NAME);
		final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
		final int modifytime = c.getColumnIndex("modifiedtime");
		final int folderIndex = c.getColumnIndex(DIARY_FOLDER);
		final int tagIndex = c.getColumnIndex(DIARY_TAGS);
		
		do{
			// Only retrieve the diaries which matches the given search parameter if any.
			String diaryTitle =  T2Utils.decrypt(c.getString(title));
			// Only the decrypted title is searched here, not the description.
			if(!hasSearch || diaryTitle.contains(search)){

				T2DiaryHolder data = new T2DiaryHolder();

				data.setDiaryId(c.getString(id));
				data.setDiaryCreatorId(c.getString(creatorid));
				data.setDiaryOwner(c.getString(ownerid));
				data.setDiaryTitle(T2Utils.decrypt(c.getString(title)));
				data.setDiaryDescription(T2Utils.decrypt(c.getString(description)));
				data.setDiaryFileStoredName(T2Utils.decrypt(c.getString(filestoredname)));
				data.setDiaryWhen(c.getString(date));
				data.setModifiedTime(c.getString(modifytime));
				
				//Fetch the shared diary ids
				String sharedString = c.getString(sharedIdsIndex);
				try {
					data.setDiarySharedIds(new JSONArray(sharedString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.setDiaryFolder(c.getString(folderIndex));
				data.setDiaryTag(c.getString(tagIndex));
				diaryList.add(data);
			}

		}while(c.moveToNext());
	}

	if(c != null) c.close();
	return diaryList;
}


/**
 * Function to get all the list of diaries in our local db for a tag
 * @return
 */
public static ArrayList<T2DiaryHolder> getDiaryListForTag(String tagId,String search){

	// Follows the same steps as getDiaryList, filtered by a LIKE match on the tags column. The
	// search applies to titles only.
	search = (search.trim().length() > 0)? search : "";
	boolean hasSearch = search.length() > 0;

	//Local variables for results
	SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

	String Query = DIARY_QUERY;
	//Filter a tag
	         Query += " AND "+DIARY_TAGS+" LIKE ?";
	Query += QUERY_ORDER_BY_DATE;

	// The tag id is matched as a substring of the stored tags text, bound as an argument rather
	// than concatenated into the SQL.
	Cursor c = db.rawQuery(Query, new String[]{"%"+tagId+"%"});

	ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

	if(c!=null && c.moveToFirst()){

		//Table diary Column indices
		final int id = c.getColumnIndex(DIARY_ID);
		final int creatorid = c.getColumnIndex(DIARY_CREATOR_ID);
		final int ownerid = c.getColumnIndex(DIARY_OWNER_ID);
		final int title = c.getColumnIndex(DIARY_TITLE);
		final int description = c.getColumnIndex(DIARY_DESCRIPTION);
		final int date = c.getColumnIndex(DIARY_DATE);
		final int filestoredname = c.getColumnIndex(DIARY_FILE_STORED_NAME);
		final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
		final int modifytime = c.getColumnIndex("modifiedtime");
		final int folderIndex = c.getColumnIndex(DIARY_FOLDER);
		final int tagIndex = c.getColumnIndex(DIARY_TAGS);
		
		do{
			// Only retrieve the diaries which matches the given search parameter if any.
			String diaryTitle =  T2Utils.decrypt(c.getString(title));
			if(!hasSearch || diaryTitle.contains(search) ){

				T2DiaryHolder data = new T2DiaryHolder();

				data.setDiaryId(c.getString(id));
				data.setDiaryCreatorId(c.getString(creatorid));
				data.setDiaryOwner(c.getString(ownerid));
				data.setDiaryTitle(T2Utils.decrypt(c.getString(title)));
				data.setDiaryDescription(T2Utils.decrypt(c.getString(description)));
				data.setDiaryFileStoredName(T2Utils.decrypt(c.getString(filestoredname)));
				data.setDiaryWhen(c.getString(date));
				data.setModifiedTime(c.getString(modifytime));
				
				//Fetch the shared diary ids
				String sharedString = c.getString(sharedIdsIndex);
				try {
					data.setDiarySharedIds(new JSONArray(sharedString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data.setDiaryFolder(c.getString(folderIndex));
				data.setDiaryTag(c.getString(tagIndex));
				diaryList.add(data);
			}

		}while(c.moveToNext());
	}

	if(c != null) c.close();
	return diaryList;

}

	/**
	 * Counts the rows that getDiaryListForPartner's SQL filter selects, but the search matches
	 * either the decrypted title or the decrypted description. A throwaway holder is built for
	 * each match, and only the size of the list is returned.
	 */
	public static int getDiaryCountForPartner(String partnerId, String search) {
		search = (search.trim().length() > 0) ? search : "";
		boolean hasSearch = search.length() > 0;
				
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		String Query = DIARY_QUERY;
		Query += " AND " + DIARY_SHARED_IDS + " LIKE ?";

		Query += QUERY_ORDER_BY_DATE;

		Cursor c = db.rawQuery(Query, new String[]{"%" + partnerId + "%"});

		// These indices depend only on the column names, so they can be read before the cursor is
		// positioned.
		final int title = c.getColumnIndex(DIARY_TITLE);
		final int descIndex = c.getColumnIndex(DIARY_DESCRIPTION);

		ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

		if (c != null && c.moveToFirst()) {

			// Table diary Column indices
			final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
			
			do {
				// Only retrieve the diaries which matches the given search
				// parameter if any.
				String diaryTitle =  T2Utils.decrypt(c.getString(title));
				String diaryDescription =  T2Utils.decrypt(c.getString(descIndex));
				// Because descriptions are searched too, a search term found only in a description
				// is counted here while getDiaryListForPartner leaves that row out for the same
				// arguments.
				if (!hasSearch || diaryTitle.contains(search) || diaryDescription.contains(search)) {
					T2DiaryHolder data = new T2DiaryHolder();
					// Fetch the shared diary ids
					String sharedString = c
							.getString(sharedIdsIndex);
					try {
						data.setDiarySharedIds(new JSONArray(sharedString));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					diaryList.add(data);
				}
			} while (c.moveToNext());
		}

		if (c != null) c.close();
		// The count is 0 when no row matches or the table is empty.
		return diaryList.size();
	}
	
	/**
	 * Tag counterpart of getDiaryCountForPartner. It uses a LIKE substring match on tags, and the
	 * search covers both title and description.
	 */
	public static int getDiaryCountForTag(String tagId, String search)
	{
		search = (search.trim().length() > 0) ? search : "";
		boolean hasSearch = search.length() > 0;
		
		//Local variables for results
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		String Query = DIARY_QUERY;
		         Query += " AND "+DIARY_TAGS+" LIKE ?";
		         
		Query += QUERY_ORDER_BY_DATE;

		Cursor c = db.rawQuery(Query, new String[]{"%"+tagId+"%"});
		
		final int title = c.getColumnIndex(DIARY_TITLE);
		final int descIndex = c.getColumnIndex(DIARY_DESCRIPTION);
		
		ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

		if(c!=null && c.moveToFirst()){

			//Table diary Column indices
			final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
			
			do{
				// Only retrieve the diaries which matches the given search parameter if any.
				String diaryTitle =  T2Utils.decrypt(c.getString(title));
				String diaryDescription =  T2Utils.decrypt(c.getString(descIndex));
				// A row counts if the search is blank or appears in either the decrypted title or
				// the decrypted description.
				if(!hasSearch || diaryTitle.contains(search) || diaryDescription.contains(search)){
					T2DiaryHolder data = new T2DiaryHolder();
                   //Fetch the shared diary ids
					String sharedString = c.getString(sharedIdsIndex);
				try {
					data.setDiarySharedIds(new JSONArray(sharedString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				diaryList.add(data);
			}

		}while(c.moveToNext());
	}
	if(c != null) c.close();
	// The return value is the number of holders collected, one per matching row.
	return diaryList.size();
}

	/**
	 * Counts non-deleted diaries for a folder choice. folderName selects the branch, and folderId
	 * is read only when the name is neither of the two special values. The search covers the title
	 * and description.
	 */
	public static int getDiaryCountForFolder(String folderName,
			String folderId, String search) {
		search = (search.trim().length() > 0) ? search : "";
		boolean hasSearch = search.length() > 0;
		
		//Local variables for results
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		String Query = DIARY_QUERY;
		String[] args = null;
		
		// "Default Folder" selects rows whose folder_id is blank or NULL, which is what
		// ModifyDiary leaves when it clears a folder. This branch binds no arguments.
		if(folderName.equals("Default Folder")){
			  Query += " AND (" + DIARY_FOLDER + " = "+'"'+'"'+ " OR " + DIARY_FOLDER + " IS NULL)";
		}
		else {
			// "All Folders" adds no condition and leaves args null, so every non-deleted row is
			// considered.
			if(!folderName.equals("All Folders")){
			  Query += " AND "+DIARY_FOLDER+" = ?";
			  args = new String[]{String.valueOf(folderId)};
			}
		}
		         
		Query += QUERY_ORDER_BY_DATE;

		// args may be null here, which rawQuery accepts when the SQL has no placeholders.
		Cursor c = db.rawQuery(Query, args);
		
		final int title = c.getColumnIndex(DIARY_TITLE);
		final int descIndex = c.getColumnIndex(DIARY_DESCRIPTION);
		
		// Matches are tallied directly instead of building holder objects.
		int filterCount = 0;
		
		if(c!=null && c.moveToFirst()){
			do{
				// Only count the diaries which matches the given search parameter if any.
				String diaryTitle =  T2Utils.decrypt(c.getString(title));
				String diaryDescription =  T2Utils.decrypt(c.getString(descIndex));
				// For example, with search "trip", a row titled "Notes" whose description contains
				// "trip" adds 1 to the count.
				if(!hasSearch || diaryTitle.contains(search) || diaryDescription.contains(search)){
					filterCount ++;
				}
			}while(c.moveToNext());
		}
	if(c != null) c.close();
	return filterCount;
      }
 
	/**
	 * Returns the holders for the same folder choice as getDiaryCountForFolder, using the same
	 * "Default Folder" and "All Folders" branches. The search here matches titles only.
	 */
	public static ArrayList<T2DiaryHolder> getDiaryListForFolder(String folderName, String folderId, String search) {
		search = (search.trim().length() > 0) ? search : "";
		boolean hasSearch = search.length() > 0;
		//Local variables for results
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		String Query = DIARY_QUERY;
		String[] args = null;
		
		if(folderName.equals("Default Folder")){
			  Query += " AND (" + DIARY_FOLDER + " = "+'"'+'"'+ " OR " + DIARY_FOLDER + " IS NULL)";
		}
		else {
			if(!folderName.equals("All Folders")){
			  Query += " AND "+DIARY_FOLDER+" = ?";
			  args = new String[]{String.valueOf(folderId)};
			}
		}
		         
		Query += QUERY_ORDER_BY_DATE;

		// args is null for the two special folder names and holds folderId otherwise, matching the
		// single placeholder.
		Cursor c = db.rawQuery(Query, args);
		
		ArrayList<T2DiaryHolder> diaryList = new ArrayList<T2DiaryHolder>();

		if(c!=null && c.moveToFirst()){

			//Table diary Column indices
			final int id = c.getColumnIndex(DIARY_ID);
			final int creatorid = c.getColumnIndex(DIARY_CREATOR_ID);
			final int ownerid = c.getColumnIndex(DIARY_OWNER_ID);
			final int title = c.getColumnIndex(DIARY_TITLE);
			final int description = c.getColumnIndex(DIARY_DESCRIPTION);
			final int date = c.getColumnIndex(DIARY_DATE);
			final int filestoredname = c.getColumnIndex(DIARY_FILE_STORED_NAME);
			final int sharedIdsIndex = c.getColumnIndex(DIARY_SHARED_IDS);
			final int modifytime = c.getColumnIndex("modifiedtime");
			final int folderIndex = c.getColumnIndex(DIARY_FOLDER);
			final int tagIndex = c.getColumnIndex(DIARY_TAGS);
			
			do{
				String diaryTitle =  T2Utils.decrypt(c.getString(title));
				
				if(!hasSearch || diaryTitle.contains(search)){
					T2DiaryHolder data = new T2DiaryHolder();

					data.setDiaryId(c.getString(id));
					data.setDiaryCreatorId(c.getString(creatorid));
					data.setDiaryOwner(c.getString(ownerid));
					data.setDiaryTitle(T2Utils.decrypt(c.getString(title)));
					data.setDiaryDescription(T2Utils.decrypt(c.getString(description)));
					data.setDiaryFileStoredName(T2Utils.decrypt(c.getString(filestoredname)));
					data.setDiaryWhen(c.getString(date));
					data.setModifiedTime(c.getString(modifytime));
					
					//Fetch the shared diary ids
					String sharedString = c.getString(sharedIdsIndex);
					try {
						data.setDiarySharedIds(new JSONArray(sharedString));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					data.setDiaryFolder(c.getString(folderIndex));
					data.setDiaryTag(c.getString(tagIndex));
					diaryList.add(data);
				}
			}while(c.moveToNext());
		}

		if(c != null) c.close();
		return diaryList;
	}

/**
 * Returns the total number of diaries
 * @return
 */

public static int getTotalCount(){
	// Counts non-deleted diaries with no search or folder, tag or partner filter. It returns 0 if
	// the cursor cannot be positioned.
	SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

	String diariesCountQuery = "SELECT COUNT(*) FROM diary" + " WHERE deleted= 0";
	Cursor c = db.rawQuery(diariesCountQuery, null);
	int diariesCount = 0;

	if(c!=null && c.moveToFirst()){
		// SQLite names the aggregate column after its expression, so it is looked up literally as
		// "COUNT(*)".
		diariesCount = c.getInt(c.getColumnIndex("COUNT(*)"));
	}		
	if(c != null) c.close();
	return diariesCount;			
}

	
	/**
	 * Function to add a new diary to local db
	 * @param values
	 * @return
	 */
	public static long insertDiary(ArrayList<T2DiaryHolder> values, boolean isServerData){
		//Get a reference of the database
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		//Locals
		long status = -1;

		// Writes every holder in values inside one transaction. An exception anywhere rolls the
		// whole batch back and sets the result to -1. isServerData decides whether the text fields
		// are encrypted here and how the modified flags are set.
		DatabaseUtils.InsertHelper ih = null;
		try {
			// InsertHelper compiles its statement for the diary table, and column positions are
			// resolved once before the loop.
			ih = new DatabaseUtils.InsertHelper(db, DIARY);

			//ALL THE INDICES FROM THE TABLE
			final int diaryid = ih.getColumnIndex(DIARY_ID); 
			final int diarycreatorid = ih.getColumnIndex(DIARY_CREATOR_ID);
			final int diaryownerid = ih.getColumnIndex(DIARY_OWNER_ID);
			final int diarysharedids = ih.getColumnIndex(DIARY_SHARED_IDS);
			final int diarytitle =  ih.getColumnIndex(DIARY_TITLE);
			final int diarydescription = ih.getColumnIndex(DIARY_DESCRIPTION);
			final int diaryfilename = ih.getColumnIndex(DIARY_FILE_NAME);
			final int diaryfilestoredname = ih.getColumnIndex(DIARY_FILE_STORED_NAME);
			final int diarydate = ih.getColumnIndex(DIARY_DATE);
			final int modifiedtime = ih.getColumnIndex("modifiedtime");
			final int modified = ih.getColumnIndex("modified");
			final int folderIndex = ih.getColumnIndex(DIARY_FOLDER);
			final int tagIndex = ih.getColumnIndex(DIARY_TAGS);

			// The transaction starts only after the lookups, so a failure in them needs no
			// rollback. The finally block ends it in either case.
			db.beginTransaction();

			for(T2DiaryHolder diaryObject : values){
				//Bind the diary
				ih.prepareForReplace();
				ih.bind(diaryid, diaryObject.getDiaryId());
				ih.bind(diarycreatorid, diaryObject.getDiaryCreatorId());
				ih.bind(diaryownerid, diaryObject.getDiaryOwner());
				// Throws when shared ids are null. The exception is caught below and rolls back
				// the batch.
				ih.bind(diarysharedids, diaryObject.getDiarySharedIds().toString());
				ih.bind(diarydate, diaryObject.getDiaryWhen());
				ih.bind(folderIndex, diaryObject.getDiaryFolder());
				ih.bind(tagIndex, diaryObject.getDiaryTag());
				ih.bind(diaryfilename, diaryObject.getDiaryFilename());
				// Server rows are bound as received, with no encryption step. modified is bound as
				// 0 so getUpdatedDiary does not return them.
				if(isServerData){
					ih.bind(diarytitle, diaryObject.getDiaryTitle());
					ih.bind(diarydescription, diaryObject.getDiaryDescription());
					ih.bind(diaryfilestoredname, diaryObject.getDiaryFileStoredName());
					ih.bind(modifiedtime, diaryObject.getModifiedTime());
					ih.bind(modified, 0);
				}else{
					ih.bind(diarytitle, T2Utils.encrypt(diaryObject.getDiaryTitle()));
					ih.bind(diarydescription, T2Utils.encrypt(diaryObject.getDiaryDescription()));
					ih.bind(diaryfilestoredname, T2Utils.encrypt(diaryObject.getDiaryFileStoredName()));
					ih.bind(modifiedtime, (Calendar.getInstance().getTimeInMillis()/1000));
				}
				
				
				// Each execute overwrites status with that row's id, or -1 if the insert failed.
				status = ih.execute();
			}

			// Only reached when every row was bound and executed without an exception.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}finally{
			// Ending the transaction commits only if setTransactionSuccessful ran. Otherwise every
			// row of this call is discarded.
			if(db.inTransaction()){
				db.endTransaction();
				}
			if(ih != null){
				ih.close();
			}
		}

		// Row id from the last execute only, or -1 when the list is empty or the batch fails.
		return status;
	}

	/**
	 * Function to remove a number of diaries from local db
	 * @param deletedList
	 * @return
	 */
	public static long DeleteDiary(ArrayList<String> deletedList){
		//Get a reference of the database
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		//Locals
		long status = -1;

		// Removes rows by diaryid immediately, whatever their deleted or modified flags. All
		// deletes share one transaction.
		try {

			db.beginTransaction();

			for(String diaryData : deletedList){
				// status keeps only the row count of the last delete. For ids ["a","b"] where only
				// "a" exists, the result is 0. An empty list leaves it -1.
				status = db.delete(DIARY, DIARY_ID + "=?", new String[]{String.valueOf(diaryData)});
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failure leaves the transaction unsuccessful
		}finally{
			// If an exception skipped setTransactionSuccessful, ending the transaction rolls back
			// all deletes of this call.
			if(db.inTransaction()){
				db.endTransaction();
			}
		}

		return status;
	}

	/**
	 * Updates the local DB to indicate that a particular diary entry is to be marked deleted.
	 * @param data
	 */
	public static long markDiaryAsDeleted(ArrayList<T2DiaryHolder> data){
		//Get a reference of the database
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		//Locals
		long status = -1;

		// Soft-deletes each holder's diary by id in one transaction. Only the id of each holder is
		// read.
		try {

			db.beginTransaction();

			for(T2DiaryHolder diaryData : data){
				ContentValues cv = new ContentValues();
				// Only the deleted flag changes. The row then drops out of DIARY_QUERY and
				// UPDATED_DIARY and appears in DELETED_DIARY until updateDiaryTable removes it.
				cv.put("deleted", 1);
				// status keeps the row count of the last update only, and stays -1 for an empty
				// list.
				status = db.update(DIARY, cv, DIARY_ID + "=?", new String[]{String.valueOf(diaryData.getDiaryId())});
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failure leaves the transaction unsuccessful
		}finally{
			if(db.inTransaction()){
				db.endTransaction();
			}
		}

		return status;
	}

	/**
	 * Returns the diaries which have been modified
	 * @return
	 */
	public static Vector<T2DiaryHolder> getUpdatedDiary(){

		// Collects rows with pending local changes (modified=1, deleted=0). Values are copied
		// exactly as stored, with no decryption, so title, description and stored file name keep
		// their stored form.
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Vector<T2DiaryHolder> updtedTask = new Vector<T2DiaryHolder>();
		Cursor mCursor = db.rawQuery(UPDATED_DIARY, null);

		if(mCursor != null && mCursor.moveToFirst()){
			//Fetch the column indices
			int id = mCursor.getColumnIndex(T2DiaryHolder.DIARY_ID);
			int creatorId = mCursor.getColumnIndex(T2DiaryHolder.DIARY_CREATOR_ID);
			int ownerid = mCursor.getColumnIndex(T2DiaryHolder.DIARY_OWNER_ID);
			int sharedids = mCursor.getColumnIndex(T2DiaryHolder.DIARY_SHARED_IDS);
			int title = mCursor.getColumnIndex(T2DiaryHolder.DIARY_TITLE);
			int desc = mCursor.getColumnIndex(T2DiaryHolder.DIARY_DESCRIPTION);
			int filename = mCursor.getColumnIndex(T2DiaryHolder.DIARY_FILE_NAME);
			int filestoredname = mCursor.getColumnIndex(T2DiaryHolder.DIARY_FILE_STORED_NAME);
			int date = mCursor.getColumnIndex(T2DiaryHolder.DIARY_DATE);
			int modifiedtime = mCursor.getColumnIndex("modifiedtime");
			final int folderIndex = mCursor.getColumnIndex(DIARY_FOLDER);
			final int tagIndex = mCursor.getColumnIndex(DIARY_TAGS);

			do{
				T2DiaryHolder diaryData = new T2DiaryHolder();
				diaryData.setDiaryId(mCursor.getString(id));
				diaryData.setDiaryCreatorId(mCursor.getString(creatorId));
				diaryData.setDiaryOwner(mCursor.getString(ownerid));
				try {
					// A parse failure leaves shared ids null on that holder, and it is still
					// added.
					diaryData.setDiarySharedIds(new JSONArray(mCursor.getString(sharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				diaryData.setDiaryTitle(mCursor.getString(title));
				diaryData.setDiaryDescription(mCursor.getString(desc));
				// Unlike the list readers above, this method also copies the original filename
				// column.
				diaryData.setDiaryFilename(mCursor.getString(filename));
				diaryData.setDiaryFileStoredName(mCursor.getString(filestoredname));
				diaryData.setDiaryWhen(mCursor.getString(date));
				diaryData.setModifiedTime(mCursor.getString(modifiedtime));
				diaryData.setDiaryFolder(mCursor.getString(folderIndex));
				diaryData.setDiaryTag(mCursor.getString(tagIndex));
				
				updtedTask.add(diaryData);
			}while(mCursor.moveToNext());
		}
		if(mCursor != null){
			mCursor.close();
		}
		return updtedTask;
	}

	/**
	 * Returns the ids of the diaries which are marked as deleted.
	 * @return
	 */
	public static Vector<String> getMarkedAsDeletedDiary(){
		//Get a reference of the database
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		// Gathers the ids of soft-deleted rows in query order. It returns an empty vector when
		// none exist.
		Vector<String> deletedTasks = new Vector<String>();
		Cursor mCursor = db.rawQuery(DELETED_DIARY, null);

		if(mCursor != null && mCursor.moveToFirst()){
			//Fetch the id column indices
			int id = mCursor.getColumnIndex(T2DiaryHolder.DIARY_ID);
			do{
				deletedTasks.add(mCursor.getString(id));
			}while(mCursor.moveToNext());
		}
		if(mCursor != null){
			mCursor.close();
		}	
		return deletedTasks;
	}
	
	/**
	 * Update the diary with the stored file name of attachment
	 * @param filename
	 * @param diaryId 
	 */
	public static boolean updateDiaryAttachment(String filename, String diaryId) {

		// Writes filename into the stored-name column for one diary, as passed, without encrypting
		// it. The list readers and getStoredFileName run T2Utils.decrypt on this column, and the
		// modified flag is not changed.
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		int updatestatus = -1;
		db.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			cv.put(T2DiaryHolder.DIARY_FILE_STORED_NAME, filename);
			// update returns the number of rows changed, which is 0 when no row has this diaryId.
			updatestatus = db.update(T2DiaryHolder.DIARY, cv, T2DiaryHolder.DIARY_ID+"=?", new String[]{String.valueOf(diaryId)});	
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if(db.inTransaction()){
				db.endTransaction();
			}
		}
		
		// True whenever update returned, even for 0 rows. False only when an exception skipped the
		// assignment.
		return updatestatus != -1;
	}

	/**
	 * Function to update the diary table
	 * @return
	 */
	public static boolean updateDiaryTable(){

		// Clears the modified flag on every pending row and then deletes every soft-deleted row.
		// Both steps share one transaction, so either all of it is kept or none of it is.
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		db.beginTransaction();
		int updatestatus = -1, deletestatus = -1;  
		
		try{
			// getUpdatedDiary reads through the same handle inside the open transaction.
			Vector<T2DiaryHolder> updateData = getUpdatedDiary();
			for(T2DiaryHolder data : updateData){
				ContentValues cv = new ContentValues();
				cv.put("modified", 0);
				updatestatus = db.update(DIARY, cv, DIARY_ID+"=?", new String[]{String.valueOf(data.getDiaryId())});
			}

			// Rows with deleted=1 never appear in UPDATED_DIARY, so the update list and the delete
			// list cannot overlap.
			Vector<String> deletedIdList = getMarkedAsDeletedDiary();
			for(String diaryId : deletedIdList){
				deletestatus = db.delete(DIARY, DIARY_ID+"=?", new String[]{String.valueOf(diaryId)});	
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db.inTransaction()){
				db.endTransaction();
			}
		}
		// True only when each loop ran at least once. For example, 3 modified rows and no deleted
		// rows leave deletestatus at -1, so the result is false even though the updates committed.
		return updatestatus != -1 && deletestatus != -1;
	}
	
	/**
	 * Returns a T2DiaryHolder object for the given diary id
	 * @param diaryId 
	 * @param inConext
	 * @return
	 */
	public static T2DiaryHolder getDiaryFor(String diaryId, Context inConext)
	{
	 //Output
	 T2DiaryHolder  newDiary = null;
		
     // Returns null when diaryId is null or empty, or when no row has that id. Soft-deleted rows
     // are not filtered out.
     if(diaryId != null && diaryId.length() > 0)
     {
    	    //Get local DB
			SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			// The kDIARY_COLUMNS projection leaves the deleted and modified columns out of this
			// cursor.
			Cursor mCursor = db.query(DIARY, kDIARY_COLUMNS, DIARY_ID + "=?", new String[]{diaryId}, null, null, null);
			
			//Get column indices
			final int creatorId = mCursor.getColumnIndex(DIARY_CREATOR_ID);
			final int ownerId = mCursor.getColumnIndex(DIARY_OWNER_ID);
			final int sharedId = mCursor.getColumnIndex(DIARY_SHARED_IDS);
			final int titleIndex = mCursor.getColumnIndex(DIARY_TITLE);
			final int descIndex = mCursor.getColumnIndex(DIARY_DESCRIPTION);
			final int fileName = mCursor.getColumnIndex(DIARY_FILE_NAME);
			final int fileStored = mCursor.getColumnIndex(DIARY_FILE_STORED_NAME);
			final int whenIndex = mCursor.getColumnIndex(DIARY_DATE);
			final int timeIndex = mCursor.getColumnIndex("modifiedtime");
			final int folderIndex = mCursor.getColumnIndex(DIARY_FOLDER);   
			final int tagIndex = mCursor.getColumnIndex(DIARY_TAGS);   
			
			String tempFile = "";
			
			if(mCursor != null && mCursor.moveToFirst())
			{
			newDiary = new T2DiaryHolder();
			newDiary.setDiaryId(diaryId);
			newDiary.setDiaryCreatorId(mCursor.getString(creatorId));
			newDiary.setDiaryOwner(mCursor.getString(ownerId));
			// The title and description are decrypted, while the original filename is copied
			// unencrypted.
			newDiary.setDiaryTitle(T2Utils.decrypt(mCursor.getString(titleIndex)));
			newDiary.setDiaryDescription(T2Utils.decrypt(mCursor.getString(descIndex)));
			newDiary.setDiaryFilename(mCursor.getString(fileName));
			
			tempFile = mCursor.getString(fileStored);
			// The stored name is decrypted only when present. An empty or NULL value keeps the
			// holder's default "".
			if(tempFile != null && tempFile.length() > 0){
				newDiary.setDiaryFileStoredName(T2Utils.decrypt(tempFile));	
			}	
			newDiary.setDiaryWhen(mCursor.getString(whenIndex));
			newDiary.setModifiedTime(mCursor.getString(timeIndex));
			try {
				newDiary.setDiarySharedIds(new JSONArray(mCursor.getString(sharedId)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			newDiary.setDiaryFolder(mCursor.getString(folderIndex));   
			newDiary.setDiaryTag(mCursor.getString(tagIndex));   
			
			}
			
			// Closed only inside the id check, which is the only branch that opened it.
			mCursor.close();
     }
		return newDiary;
	}
	
	/**
	 * 	Function to update the database after Changing the password
	 * @param oldPwd
	 * @param newPwd
	 * @throws UnsupportedEncodingException 
	 * @throws InvalidKeyException 
	 */
	public static void updateDBAfterPasswordChange(String oldPwd, String newPwd) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

		// Re-encrypts title, description and stored file name in every row, soft-deleted ones
		// included, from oldPwd to newPwd. It uses Utils rather than T2Utils, and crypto
		// exceptions propagate to the caller.
		T2DBAdapter db = T2DBAdapter.getInstance();
		SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();

		// The read goes through the adapter instance and selects all columns with no condition.
		Cursor mCursor =  db.query(T2DiaryHolder.DIARY, null, null, null, null, null, null);
		
		if(mCursor  != null && mCursor.moveToFirst()){
			// get the column indices
			final int id = mCursor.getColumnIndex(T2DiaryHolder.DIARY_ID);
			final int nameIndex = mCursor.getColumnIndex(T2DiaryHolder.DIARY_TITLE);	
			final int descIndex = mCursor.getColumnIndex(T2DiaryHolder.DIARY_DESCRIPTION);
			final int filename = mCursor.getColumnIndex(T2DiaryHolder.DIARY_FILE_STORED_NAME);

			try{
			do{
				ContentValues cv = new ContentValues();
				// Each value is decrypted with oldPwd and the plain text is encrypted again with
				// newPwd before being queued in the ContentValues.
				cv.put(T2DiaryHolder.DIARY_TITLE, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(nameIndex))));
				cv.put(T2DiaryHolder.DIARY_DESCRIPTION, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(descIndex))));
				cv.put(T2DiaryHolder.DIARY_FILE_STORED_NAME, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(filename))));


				// Each row is updated on its own, outside any transaction. An exception part-way
				// leaves earlier rows under newPwd and later rows still under oldPwd.
				sqlite.update(T2DiaryHolder.DIARY, cv, T2DiaryHolder.DIARY_ID+"=?", new String[]{String.valueOf(mCursor.getString(id))});

			}while(mCursor.moveToNext());

			}finally{
			// The cursor is closed even when a crypto exception escapes the loop.
			mCursor.close();
			}
		}
		
	}

	/**
	 * Returns the stored file name for the given diary id
	 * @param diaryId 
	 * @return
	 */
	public static String getStoredFileName(String diaryId) {
		//Get local DB
		String name = null;
		// Looks up one row by id without checking the deleted flag. It returns null when no such
		// row exists.
		String query = "SELECT * FROM "+DIARY+" WHERE "+DIARY_ID+"=?";

		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(diaryId)});

		if(c != null && c.moveToFirst()){
			//Fetch the Column indices
			int storedNameIndex = c.getColumnIndex(T2DiaryHolder.DIARY_FILE_STORED_NAME);
			// The stored name is kept encrypted in the table, so it is decrypted before being
			// returned.
			name = T2Utils.decrypt(c.getString(storedNameIndex));			
			Log.d("LOGIC TEST", "FILE NAME FETCHED");
		}
		if(c != null) c.close();
		
		return name;
	}
	
	/**
	 * Function to set the folder as empty if modifying
	 * @param folderId
	 * @param isServerData
	 * @return
	 */
	public static long ModifyDiary(String folderId,boolean isServerData){

		//Get a reference of the database
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		//Locals
		long status = -1;

		// Clears the folder on every diary whose folder_id equals folderId and flags those rows as
		// modified. Only folderId determines which rows change.
		try {
			
			ContentValues cv = new ContentValues();
			cv.put(DIARY_FOLDER, "");
			// The text "1" is stored as integer 1 because the column has INTEGER affinity, so
			// UPDATED_DIARY's modified=1 test matches these rows.
			cv.put("modified", "1");

			// status becomes the number of rows changed, 0 when no diary is in the folder. It
			// stays -1 only if update throws.
			status = db.update(DIARY, cv,DIARY_FOLDER+"=?", new String[]{folderId});
			Log.d("LOGIC TEST ONE", "MODIFY DIARY ROWS AFFECTED "+status);

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db.inTransaction()){
				db.endTransaction();
			}
		}

		return status;
	}
	
}
