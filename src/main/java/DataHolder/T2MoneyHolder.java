/*
 * Stores expense records in the local SQLite table named money and reads them back as
 * T2MoneyHolder objects. Several text fields go through T2Utils.encrypt before being written and
 * T2Utils.decrypt when read for display, while the sync-side reads and server writes keep them in
 * stored form. Each row carries two integer flags: modified marks local edits still waiting for
 * sync, and deleted marks a soft delete. Rows are written through insertMoney, soft-deleted
 * through markMoneyAsDeleted, and later swept by updateMoneyTable, which clears modified flags and
 * physically removes soft-deleted rows. The list and count queries filter by period, folder, tag
 * or partner and then apply an optional text search in Java, after decryption.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import IxveDor.DateHelper;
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

/**
 * Holds one expense row in memory and gives static helpers that share one database handle from
 * T2DBAdapter for every read and write on the money table.
 */
public final class T2MoneyHolder extends T2BaseHolder{
	
	public static final String MONEY = "money";
	public static final String MONEY_ID = "moneyid";
	public static final String MONEY_CREATOR_ID = "creatorid";
	public static final String MONEY_OWNER_ID = "ownerid";
	public static final String MONEY_SHARED_IDS = "sharedids";
	public static String MONEY_TITLE = "moneytitle";
	public static String MONEY_DESCRIPTION = "moneydescription";
	public static final String MONEY_CURRENCY = "currency";
	public static final String MONEY_WHERE = "moneywhere";
	public static final String MONEY_DATE = "moneydate";
	public static final String MONEY_FILE_STORED_NAME = "filestoredname";
	public static final String MODIFIED_TIME = "modifiedtime";
	public static final String MONEY_FOLDER = "folder_id";
	public static final String MONEY_TAGS = "tags";
	
	/**
	 * Selects only the ids of soft-deleted rows; updateMoneyTable reads this list through
	 * getMarkedAsDeletedMoney and then deletes those rows for good.
	 */
	private static final String DELETED_MONEY = "SELECT "+MONEY_ID+" FROM " + MONEY + " WHERE deleted=1";
	/**
	 * Selects live rows that still carry unsynced local edits, meaning modified=1 and deleted=0.
	 */
	private static final String UPDATED_MONEY = "SELECT *  FROM " + MONEY + " WHERE modified=1 AND deleted=0";
	
	/**
	 * moneyid is the primary key, so a second insert with the same id replaces the existing row.
	 * New rows default to modified=1 and deleted=0. moneydate is varchar, so the ORDER BY used by
	 * the list queries sorts it as text.
	 */
	public static final String CREATE_TABLE_MONEY = "create table "
			+ MONEY + "(_id integer, moneyid varchar "
			+ "primary key,creatorid varchar,ownerid varchar,sharedids varchar,"+
			MONEY_TITLE+" varchar," +
			MONEY_DESCRIPTION+" varchar," +
			"currency varchar,moneywhere varchar,moneydate varchar,filestoredname varchar,modified integer default 1,modifiedtime varchar ,deleted integer default 0,folder_id varchar, tags varchar" +
				")";
	
	public static final String DROP_TABLE_MONEY = " DROP TABLE IF EXISTS "+MONEY;
	
	/**
	 * Base query that the list and count methods extend with their own WHERE and ORDER BY clauses.
	 */
	public static final String QUERY =  "select * from "+MONEY;  
	
	private String moneyId = "";
	private String moneyCreatorId = "";
	private String moneyOwnerId="";
	private String moneyTitle = "";
	private String moneyDescription = "";
	private String moneyDate = "";
	private String moneyCurrency = "";
	private String moneyWhere = "";
	/**
	 * Stays null until a JSON array is set. insertMoney calls toString on this value, so a holder
	 * written there needs a non-null array.
	 */
	private JSONArray moneySharedIds = null;
	private String fileStoredName = "";
	private String moneyFolderId = "";
	private String moneyTags = "";
	
	
	/**
	 * Projection used only by getExpenseFor. It includes moneywhere, which the list queries never
	 * load into their holders.
	 */
	private static String[] kMoneyColumns = {MONEY_ID,MONEY_CREATOR_ID,MONEY_OWNER_ID,MONEY_SHARED_IDS
		,MONEY_TITLE,MONEY_DESCRIPTION,MONEY_CURRENCY,MONEY_FILE_STORED_NAME,MONEY_DATE,MONEY_WHERE,MODIFIED_TIME,MONEY_FOLDER,MONEY_TAGS};
	

	public T2MoneyHolder()
	{
		
	}

	public String getMoneyTags() {
		return moneyTags;
	}

	public void setMoneyTags(String moneyTags) {
		this.moneyTags = moneyTags;
	}
	
	public String getMoneyFolderId() {
		return moneyFolderId;
	}

	public void setMoneyFolderId(String moneyFolderId) {
		this.moneyFolderId = moneyFolderId;
	}
	
	public String getMoneyTitle() {
		return moneyTitle;
	}

	public void setMoneyTitle(String moneyTitle) {
		this.moneyTitle = moneyTitle;
	}

	public String getMoneyDescription() {
		return moneyDescription;
	}

	public void setMoneyDescription(String moneyDescription) {
		this.moneyDescription = moneyDescription;
	}

	public String getMoneyId() {
		return moneyId;
	}

	public void setMoneyId(String moneyId) {
		this.moneyId = moneyId;
	}

	public String getMoneyCreatorId() {
		return moneyCreatorId;
	}

	public void setMoneyCreatorId(String moneyCreatorId) {
		this.moneyCreatorId = moneyCreatorId;
	}

	public String getMoneyOwnerId() {
		return moneyOwnerId;
	}

	public void setMoneyOwnerId(String moneyOwnerId) {
		this.moneyOwnerId = moneyOwnerId;
	}

	public String getMoneyDate() {
		return moneyDate;
	}

	public void setMoneyDate(String moneyDate) {
		this.moneyDate = moneyDate;
	}

	public String getMoneyCurrency() {
		return moneyCurrency;
	}

	public void setMoneyCurrency(String moneyCurrency) {
		this.moneyCurrency = moneyCurrency;
	}

	public String getMoneyWhere() {
		return moneyWhere;
	}

	public void setMoneyWhere(String moneyWhere) {
		this.moneyWhere = moneyWhere;
	}

	public JSONArray getMoneySharedIds() {
		return moneySharedIds;
	}

	public void setMoneySharedIds(JSONArray moneySharedIds) {
		this.moneySharedIds = moneySharedIds;
	}

	public String getFileStoredName() {
		return fileStoredName;
	}

	public void setFileStoredName(String fileStoredName) {
		this.fileStoredName = fileStoredName;
	}
	
	
	
	/**
	 * Returns null for a null or empty id, and also when no row matches. It does not filter on the
	 * deleted flag, so a soft-deleted row is still returned. Title, description, currency, file
	 * name and where are decrypted. Date, modifiedtime, folder and tags are copied as stored.
	 */
	public static T2MoneyHolder getExpenseFor( String mExpenseId,Context context)
	{
		if(mExpenseId==null || mExpenseId.length()<=0)
			return null;
		T2DBAdapter dbAdapter = T2DBAdapter.getInstance();
		// Binds the id as a parameter, so the id text is never spliced into the SQL.
		Cursor c= dbAdapter.query(MONEY, kMoneyColumns, MONEY_ID+"=?", new String[]{String.valueOf(mExpenseId)}, null, null, null);
		T2MoneyHolder money = null;
		if(c != null && c.moveToFirst())
		{
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneywhere = c.getColumnIndex(MONEY_WHERE);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);            
			int folderIndex=c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);

			money = new T2MoneyHolder();
			money.setMoneyId(c.getString(moneyId));
			money.setMoneyCreatorId(c.getString(moneycreatorid));
			money.setMoneyOwnerId(c.getString(moneyownerid));
			// If the stored sharedids text is not valid JSON, the exception is printed and
			// moneySharedIds stays null, while the other fields are still filled.
			try {
				money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			money.setMoneyTitle(T2Utils.decrypt(c.getString(moneytitle)));
			money.setMoneyDescription(T2Utils.decrypt(c.getString(moneydescription)));
			money.setMoneyCurrency(T2Utils.decrypt(c.getString(moneycurrency)));
			money.setFileStoredName(T2Utils.decrypt(c.getString(moneyFileStoredName)));
			money.setMoneyWhere(T2Utils.decrypt(c.getString(moneywhere)));
			money.setMoneyDate(c.getString(moneydate));
			money.setModifiedTime(c.getString(modifiedtime));
			money.setMoneyFolderId(c.getString(folderIndex));
			money.setMoneyTags(c.getString(tagIndex));

		}
		c.close();
		return money;
	}
	
	
	public static final int kMoneyAll = 1;
	public static final int kMoneyMonth = 2;
	public static final int kMoneyYear = 3;
	public static final int kExpenseFolderFilter = 5;
	public static final int kExpenseTagFilter = 6;
	public static final int kExpensePartnerFilter = 7;
	public static final String QUERY_ORDER_BY_DATE = " ORDER BY moneydate desc";
	
	/**
	 * Only kMoneyAll, kMoneyMonth and kMoneyYear add a WHERE clause. Any other type, including the
	 * folder, tag and partner constants below, runs the bare query ordered by date, so
	 * soft-deleted rows are returned too. A null search throws a NullPointerException at the trim
	 * call.
	 */
	public static ArrayList<T2MoneyHolder> getMoneyList(int type,String search)
	{		
		ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		// Whitespace-only input becomes "" and turns searching off, but any other input is kept
		// untrimmed. For example, "  " gives "", while " tax" stays " tax" and must match
		// including its leading space.
		search =search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;
		if(type == kMoneyAll)
		{
			query += " WHERE " + "deleted" + "=" + 0;
		}
		else if(type == kMoneyMonth)
		{
			// The period bounds from DateHelper are joined into the SQL text without quotes or
			// parameters. Both bounds are exclusive, so a row dated exactly at the start or end
			// value is left out.
			query += " WHERE "+MONEY_DATE + ">" + DateHelper.getCurrentMonthStart() + 
					" AND " + MONEY_DATE + "<" + DateHelper.getCurrentMonthEnd() + 
					" AND " + "deleted" + "=" + 0;
		}
		else if(type == kMoneyYear)
		{
			query += " WHERE "+MONEY_DATE + ">" + DateHelper.getCurrentYearStart() + 
					" AND " + MONEY_DATE + "<" + DateHelper.getCurrentYearEnd() + 
					" AND " + "deleted" + "=" + 0;
		}
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, null);
		
		if(c != null && c.moveToFirst())
		{
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);
			int folderIndex =c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);
			
			// In a do-while, continue jumps to the moveToNext test, so a skipped row still
			// advances the cursor instead of looping forever.
			do {
				String title = T2Utils.decrypt(c.getString(moneytitle));
				// The match is a case-sensitive substring test on the decrypted title only. For
				// example, "Rent" matches "Office Rent" but "rent" does not.
				if(hasSearch && !title.contains(search))
				{
					continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				money.setMoneyId(c.getString(moneyId));
				money.setMoneyCreatorId(c.getString(moneycreatorid));
				money.setMoneyOwnerId(c.getString(moneyownerid));
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money.setMoneyTitle(T2Utils.decrypt(c.getString(moneytitle)));
				money.setMoneyDescription(T2Utils.decrypt(c.getString(moneydescription)));
				money.setMoneyCurrency(T2Utils.decrypt(c.getString(moneycurrency)));
				// The file name is kept in stored form here, and moneyWhere is never set, so it
				// stays "". Only getExpenseFor decrypts both.
				money.setFileStoredName(c.getString(moneyFileStoredName));
				money.setMoneyDate(c.getString(moneydate));
				money.setModifiedTime(c.getString(modifiedtime));
				money.setMoneyFolderId(c.getString(folderIndex));
				money.setMoneyTags(c.getString(tagIndex));
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		c.close();
		return moneyList;
	}
	
	/**
	 * Matches partnerId as a substring of the raw sharedids JSON text, with no deleted filter. For
	 * example, partnerId "12" also matches a row whose array holds "123". A null search throws at
	 * the trim call.
	 */
	public static ArrayList<T2MoneyHolder> getMoneyListForPartner(String partnerId,String search)
	{		
		ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		search =search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;		
		query += " WHERE "+MONEY_SHARED_IDS+" LIKE ?";
		query += QUERY_ORDER_BY_DATE;
		// The % wildcards are added around the bound value, so any % or _ inside partnerId also
		// act as LIKE wildcards.
		Cursor c = db.rawQuery(query, new String[]{"%"+partnerId+"%"});
		
		if(c != null && c.moveToFirst())
		{
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);
			int folderIndex =c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);
			
			do {
				String title = T2Utils.decrypt(c.getString(moneytitle));
				if(hasSearch && !title.contains(search))
				{
					continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				money.setMoneyId(c.getString(moneyId));
				money.setMoneyCreatorId(c.getString(moneycreatorid));
				money.setMoneyOwnerId(c.getString(moneyownerid));
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money.setMoneyTitle(T2Utils.decrypt(c.getString(moneytitle)));
				money.setMoneyDescription(T2Utils.decrypt(c.getString(moneydescription)));
				money.setMoneyCurrency(T2Utils.decrypt(c.getString(moneycurrency)));
				money.setFileStoredName(c.getString(moneyFileStoredName));
				money.setMoneyDate(c.getString(moneydate));
				money.setModifiedTime(c.getString(modifiedtime));
				money.setMoneyFolderId(c.getString(folderIndex));
				money.setMoneyTags(c.getString(tagIndex));
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		c.close();
		return moneyList;
	}
	
	/**
	 * Works the same way as the partner lookup, but runs the substring LIKE against the tags
	 * column. A tagId of "5" therefore also matches tags text that contains "15". Soft-deleted
	 * rows are included.
	 */
	public static ArrayList<T2MoneyHolder> getMoneyListForTag(String tagId,String search)
	{		
		ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		search =search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;		
		query += " WHERE "+MONEY_TAGS+" LIKE ?";
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, new String[]{"%"+tagId+"%"});
		
		if(c != null && c.moveToFirst())
		{
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);
			int folderIndex =c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);
			
			do {
				String title = T2Utils.decrypt(c.getString(moneytitle));
				if(hasSearch && !title.contains(search))
				{
					continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				money.setMoneyId(c.getString(moneyId));
				money.setMoneyCreatorId(c.getString(moneycreatorid));
				money.setMoneyOwnerId(c.getString(moneyownerid));
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money.setMoneyTitle(T2Utils.decrypt(c.getString(moneytitle)));
				money.setMoneyDescription(T2Utils.decrypt(c.getString(moneydescription)));
				money.setMoneyCurrency(T2Utils.decrypt(c.getString(moneycurrency)));
				money.setFileStoredName(c.getString(moneyFileStoredName));
				money.setMoneyDate(c.getString(moneydate));
				money.setModifiedTime(c.getString(modifiedtime));
				money.setMoneyFolderId(c.getString(folderIndex));
				money.setMoneyTags(c.getString(tagIndex));
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		c.close();
		return moneyList;
	}
	
	/**
	 * Counts the rows the partner query returns. Its search is wider than the list method's: a row
	 * is kept when the decrypted title or the decrypted description contains the search text. The
	 * holders built here exist only so that size can be taken, and they carry nothing but shared
	 * ids.
	 */
	public static int getMoneyCountForPartner(String partnerId,String search)
	{
		search = search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;
		ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		query += " WHERE "+MONEY_SHARED_IDS+" LIKE ?";
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, new String[]{"%"+partnerId+"%"});
		// Column indexes are looked up before the cursor is moved. SELECT * always returns both
		// columns, so the indexes are valid once moveToFirst succeeds.
		int title = c.getColumnIndex(MONEY_TITLE);
		int descIndex = c.getColumnIndex(MONEY_DESCRIPTION);
		if(c != null && c.moveToFirst())
		{
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);		
			do {
				String taskTitle = T2Utils.decrypt(c.getString(title));
				String taskDescription = T2Utils.decrypt(c.getString(descIndex));

				// For example, with search "fuel", a row titled "Trip" whose description is "fuel
				// and tolls" is counted, while the list methods would skip it because they look at
				// the title only.
				if(hasSearch && !(taskTitle.contains(search) || taskDescription.contains(search)))
				{continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		c.close();
		return moneyList.size();
	}
	
	/**
	 * Counts by tag using the same substring LIKE as getMoneyListForTag, with the wider
	 * title-or-description search used by the partner count.
	 */
	public static int getMoneyCountForTag(String tagId,String search)
	{
		search = search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;
		ArrayList<T2MoneyHolder> moneyList = new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		query += " WHERE "+MONEY_TAGS+" LIKE ?";
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, new String[]{"%"+tagId+"%"});
		int title = c.getColumnIndex(MONEY_TITLE);
		int descIndex = c.getColumnIndex(MONEY_DESCRIPTION);
		if(c != null && c.moveToFirst())
		{
			
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);		
			do {
				String taskTitle = T2Utils.decrypt(c.getString(title));
				String taskDescription = T2Utils.decrypt(c.getString(descIndex));
				if(hasSearch && !(taskTitle.contains(search) || taskDescription.contains(search)))
				{
					continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		c.close();
		return moneyList.size();
	}
	
	/**
	 * folderName chooses the filter, and folderId is only bound in the third branch. "Default
	 * Folder" matches rows with an empty or NULL folder_id. "All Folders" adds no folder test. Any
	 * other name matches folder_id = folderId. Every branch keeps deleted=0, and a null folderName
	 * or search throws.
	 */
	public static int getMoneyCountForFolder(String folderName,String folderId,String search)
	{
		search = search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;
		ArrayList<T2MoneyHolder> moneylist= new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;		
		String[] selectionArgs = null;
		query += " where "+"deleted"+"= 0";
		if(folderName.equals("Default Folder"))
		{
			// The quote characters are added one by one, so the SQL reads folder_id = "" OR
			// folder_id IS NULL. This covers both the empty string that ModifyMoney writes and
			// rows that never had a folder.
			query += " AND ("+MONEY_FOLDER+" = "+'"'+'"'+" OR "+
			MONEY_FOLDER+" IS NULL)";
		}
		else if (folderName.equals("All Folders"))
		{
			
		}			
		else
		{
			query += " AND "+MONEY_FOLDER+" = ?";
			selectionArgs = new String[]{String.valueOf(folderId)};
		}
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, selectionArgs);
		int title = c.getColumnIndex(MONEY_TITLE);
		int descIndex = c.getColumnIndex(MONEY_DESCRIPTION);
		// Counts directly instead of building holders. A row passes when the search is off or when
		// its decrypted title or description contains the search.
		int count =0;
		if(c != null && c.moveToFirst())
		{
			do {
				
				String taskTitle = T2Utils.decrypt(c.getString(title));
				String taskDescription = T2Utils.decrypt(c.getString(descIndex));
				if(hasSearch && !(taskTitle.contains(search) || taskDescription.contains(search)))
				{
					continue;
				}				
				count++;
			} while (c.moveToNext());
			
		}
		c.close();
		return count;
	}
	
	/**
	 * Uses the same folderName branches as getMoneyCountForFolder. Unlike the count, the search
	 * here checks only the title, so for the same search the count can be higher than this list's
	 * size.
	 */
	public static ArrayList<T2MoneyHolder> getMoneyListForFolder(String folderName,String folderId,String search)
	{
		ArrayList<T2MoneyHolder> moneyList= new ArrayList<T2MoneyHolder>();		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
		String[] selectionArgs = null;
		search = search.trim().length()>0 ? search : "";
		boolean hasSearch = search.length()>0;	
		query += " where "+"deleted"+"= 0";
		if(folderName.equals("Default Folder"))
		{
			query += " AND ("+MONEY_FOLDER+" = "+'"'+'"'+" OR "+
			MONEY_FOLDER+" IS NULL)";
		}
		else if (folderName.equals("All Folders"))
		{
			
		}			
		else
		{
			query += " AND "+MONEY_FOLDER+" = ?";
			selectionArgs = new String[]{String.valueOf(folderId)};
		}
		query += QUERY_ORDER_BY_DATE;
		Cursor c = db.rawQuery(query, selectionArgs);
		if(c != null && c.moveToFirst())
		{
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);
			int folderIndex =c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);
			
			do {
				String title = T2Utils.decrypt(c.getString(moneytitle));
				if(hasSearch && !title.contains(search))
				{
					continue;
				}
				T2MoneyHolder money = new T2MoneyHolder();
				money.setMoneyId(c.getString(moneyId));
				money.setMoneyCreatorId(c.getString(moneycreatorid));
				money.setMoneyOwnerId(c.getString(moneyownerid));
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money.setMoneyTitle(T2Utils.decrypt(c.getString(moneytitle)));
				money.setMoneyDescription(T2Utils.decrypt(c.getString(moneydescription)));
				money.setMoneyCurrency(T2Utils.decrypt(c.getString(moneycurrency)));
				money.setFileStoredName(c.getString(moneyFileStoredName));
				money.setMoneyDate(c.getString(moneydate));
				money.setModifiedTime(c.getString(modifiedtime));
				money.setMoneyFolderId(c.getString(folderIndex));
				money.setMoneyTags(c.getString(tagIndex));
				moneyList.add(money);				
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return moneyList;
	}
	
	/**
	 * Counts live rows with deleted=0 in SQL, without decrypting anything and without any search.
	 * Returns 0 if the cursor is null or empty.
	 */
	public static int getTotalCount() {

		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String expensesCountQuery = "SELECT COUNT(*) FROM " + MONEY + " WHERE " + "deleted" + "= 0";
		int expensesCount = 0;
		Cursor c = db.rawQuery(expensesCountQuery, null);
		if (c != null && c.moveToFirst()) {
			// The column is looked up by the literal name COUNT(*), which is the name SQLite gives
			// an unaliased aggregate.
			expensesCount = c.getInt(c.getColumnIndex("COUNT(*)"));
		}
		if (c != null)
			c.close();
		return expensesCount;
	}
	
	/**
	 * Writes each holder with a replace, so a holder whose moneyId already exists overwrites that
	 * whole row. With isServerData the text fields and modifiedtime are bound exactly as given and
	 * modified is set to 0. Otherwise they are encrypted here, modifiedtime is set to now and
	 * modified is set to 1.
	 * Returns the row id from the last execute, or -1 for an empty list or when an exception
	 * occurs.
	 */
	public static long insertMoney(ArrayList<T2MoneyHolder> values, boolean isServerData) 
	{		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		T2MoneyHolder moneyObject = null;
		DatabaseUtils.InsertHelper ih = null;
		try {
			// InsertHelper reads the table's column list once, so each bind below only needs an
			// index and not a column name.
			ih = new DatabaseUtils.InsertHelper( db,MONEY);
			int moneyId = ih.getColumnIndex(MONEY_ID);
			int moneycreatorid = ih.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = ih.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = ih.getColumnIndex(MONEY_SHARED_IDS);
			int title = ih.getColumnIndex(MONEY_TITLE);
			int moneydescription = ih.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = ih.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = ih.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneywhere = ih.getColumnIndex(MONEY_WHERE);
			int moneydate = ih.getColumnIndex(MONEY_DATE);
			int modifiedtime = ih.getColumnIndex(MODIFIED_TIME);
			int modified = ih.getColumnIndex("modified");
			int folderIndex =ih.getColumnIndex(MONEY_FOLDER);
			int tagIndex=ih.getColumnIndex(MONEY_TAGS);
			
			// The whole batch is one transaction. If any row throws, setTransactionSuccessful is
			// never reached and endTransaction rolls back every row of the batch, not only the
			// failing one.
			db.beginTransaction();
			for (Iterator<T2MoneyHolder> it = values.iterator(); it.hasNext();) {
				moneyObject = it.next();

				// prepareForReplace makes execute behave as INSERT OR REPLACE, which is why an
				// existing moneyid is overwritten instead of failing on the primary key.
				ih.prepareForReplace();
				ih.bind(moneyId, moneyObject.getMoneyId());
				ih.bind(moneycreatorid, moneyObject.getMoneyCreatorId());
				ih.bind(moneyownerid,moneyObject.getMoneyOwnerId());
				// A holder whose shared ids are null throws here. The catch block then returns -1
				// and the batch is rolled back.
				ih.bind(moneysharedids, moneyObject.getMoneySharedIds().toString());
				ih.bind(moneydate, moneyObject.getMoneyDate());

				ih.bind(folderIndex, moneyObject.getMoneyFolderId());
				ih.bind(tagIndex, moneyObject.getMoneyTags());

				// Server rows are bound exactly as given, with modified=0, so the sweep in
				// updateMoneyTable does not treat them as pending local edits.
				if (isServerData) {				
					ih.bind(title, moneyObject.getMoneyTitle());
					ih.bind(moneydescription, moneyObject.getMoneyDescription());
					ih.bind(moneycurrency, moneyObject.getMoneyCurrency());
					ih.bind(moneywhere, moneyObject.getMoneyWhere());
					ih.bind(moneyFileStoredName, moneyObject.getFileStoredName());
					ih.bind(modifiedtime, moneyObject.getModifiedTime());
					ih.bind(modified, 0);
				} else {

					ih.bind(title,T2Utils.encrypt(moneyObject.getMoneyTitle()));
					ih.bind(moneydescription, T2Utils.encrypt(moneyObject.getMoneyDescription()));					
					ih.bind(moneycurrency, T2Utils.encrypt(moneyObject.getMoneyCurrency()));					
					ih.bind(moneywhere, T2Utils.encrypt(moneyObject.getMoneyWhere()));
					ih.bind(moneyFileStoredName, T2Utils.encrypt(moneyObject.getFileStoredName()));
					// modifiedtime is stored in whole seconds, because integer division drops the
					// milliseconds. For example, 123456 ms becomes 123.
					long timeinsec = Calendar.getInstance().getTimeInMillis()/1000;
					ih.bind(modifiedtime, timeinsec);
					ih.bind(modified, 1);
				}

				// status is overwritten by each execute, so only the last row's id is returned.
				status = ih.execute();
			}

			db.setTransactionSuccessful(); // commit your changes
		} catch (Exception e) {

			e.printStackTrace();
			status = -1;
		} finally {
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
			if (ih != null)
				ih.close();
		}
		return status;

	}
	
	/**
	 * Removes rows for good, matching on moneyid, inside one transaction. status holds the count
	 * from the last delete only, which is 0 or 1 because moneyid is the primary key. An empty list
	 * returns -1.
	 */
	public static long DeleteMoney(ArrayList<String> deletedMoney) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction(); // start transaction
			for (Iterator<String> it = deletedMoney.iterator(); it.hasNext();) {
				String str = it.next();
				status = db.delete(MONEY, MONEY_ID + "=?", new String[]{String.valueOf(str)});
			}
			db.setTransactionSuccessful(); // commit your changes
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
		}
		return status;
	}
	
	/**
	 * Runs in one transaction: first it clears modified on every pending row, then it deletes
	 * every soft-deleted row. Each status starts at -1 and is only replaced by a row count, so the
	 * method returns true only when both loops ran at least once. If either list is empty, it
	 * returns false even though the transaction commits.
	 */
	public static boolean updateMoneyTable() {
		int updatestatus = -1;
		int deletestatus = -1;
		boolean status = false;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		db.beginTransaction(); // start transaction
		try {
			// This read runs on the same database handle inside the open transaction, so it sees
			// the state at this point in the transaction.
			Vector<T2MoneyHolder> updatedMoney = getUpdatedMoney();
			T2MoneyHolder data = null;
			for (Iterator<T2MoneyHolder> it = updatedMoney.iterator(); it.hasNext();) {
				data = it.next();
				ContentValues cv = new ContentValues();
				// Only the modified flag is changed. The row's other columns and its deleted flag
				// stay as they are.
				cv.put("modified", 0);
				updatestatus = db.update(MONEY, cv, MONEY_ID + "=?", new String[]{String.valueOf(data.getMoneyId())});
			}
			Vector<String> moneyIds = getMarkedAsDeletedMoney();
			String moneyid = null;
			for (Iterator<String> it1 = moneyIds.iterator(); it1.hasNext();) {
				moneyid = it1.next();
				deletestatus = db.delete(MONEY, MONEY_ID + "=?", new String[]{String.valueOf(moneyid)});
			}
			db.setTransactionSuccessful(); // commit your changes
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
		}
		if (updatestatus != -1 && deletestatus != -1) {
			status = true;
		}
		return status;
	}
	/**
	 * 
	 * @return Vector<T2MoneyHolder> returns all the updated money
	 * present in the local DB.
	 */
	public static Vector<T2MoneyHolder> getUpdatedMoney() {
		Vector<T2MoneyHolder> moneyList = new Vector<T2MoneyHolder>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = UPDATED_MONEY;
		Cursor c = db.rawQuery(query, null);
		if (c != null && c.moveToFirst()) {
			int moneyId = c.getColumnIndex(MONEY_ID);
			int moneycreatorid = c.getColumnIndex(MONEY_CREATOR_ID);
			int moneyownerid = c.getColumnIndex(MONEY_OWNER_ID);
			int moneysharedids = c.getColumnIndex(MONEY_SHARED_IDS);
			int moneytitle = c.getColumnIndex(MONEY_TITLE);
			int moneydescription = c.getColumnIndex(MONEY_DESCRIPTION);
			int moneycurrency = c.getColumnIndex(MONEY_CURRENCY);
			int moneyFileStoredName = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			int moneywhere = c.getColumnIndex(MONEY_WHERE);
			int moneydate = c.getColumnIndex(MONEY_DATE);
			int modifiedtime = c.getColumnIndex(MODIFIED_TIME);
			int folderIndex =c.getColumnIndex(MONEY_FOLDER);
			int tagIndex=c.getColumnIndex(MONEY_TAGS);
			T2MoneyHolder money;
			do {
				money = new T2MoneyHolder();
				money.setMoneyId(c.getString(moneyId));
				money.setMoneyCreatorId(c.getString(moneycreatorid));
				money.setMoneyOwnerId(c.getString(moneyownerid));
				try {
					money.setMoneySharedIds(new JSONArray(c.getString(moneysharedids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				money.setMoneyTitle(c.getString(moneytitle));
				money.setMoneyDescription(c.getString(moneydescription));
				money.setMoneyCurrency(c.getString(moneycurrency));
				money.setFileStoredName(c.getString(moneyFileStoredName));
				money.setMoneyWhere(c.getString(moneywhere));
				money.setMoneyDate(c.getString(moneydate));
				money.setModifiedTime(c.getString(modifiedtime));
				money.setMoneyFolderId(c.getString(folderIndex));
				money.setMoneyTags(c.getString(tagIndex));
				moneyList.add(money);
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return moneyList;
	}
	
	/**
	 * 
	 * @return Vector<String> returns all the ids of the money 
	 * that are marked deleted
	 */
	public static Vector<String> getMarkedAsDeletedMoney() {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Vector<String> deletedTasks = new Vector<String>();
		String query = DELETED_MONEY;
		Cursor mCursor = db.rawQuery(query, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(MONEY_ID);
			do {
				deletedTasks.add(mCursor.getString(id));
			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return deletedTasks;
	}
	
	/**
	 * 
	 * @param deletedMoney money entries that need to be marked as deleted.
	 * @return rows affected by the last update, -1 if no update succeeded.
	 */
	public static long markMoneyAsDeleted(ArrayList<T2MoneyHolder> deletedMoney) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction(); // start transaction
			T2MoneyHolder data = null;
			for (Iterator<T2MoneyHolder> it = deletedMoney.iterator(); it.hasNext();) {
				data = it.next();
				ContentValues cv = new ContentValues();
				cv.put("deleted", 1);
				status = db.update(MONEY, cv, MONEY_ID + "=?", new String[]{String.valueOf(data.getMoneyId())});
			}
			db.setTransactionSuccessful(); // commit your changes
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
		}
		return status;
	}
	
	/**
	 * Writes filename into the filestoredname column exactly as passed, with no encryption step
	 * here. Returns true whenever the update did not throw, including when no row has that
	 * moneyId, because update then returns 0 and not -1.
	 */
	public static boolean updatExpenseAttachment(String filename,String moneyId)
	{
		int updatestatus = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction(); // start transaction
			
			ContentValues cv = new ContentValues();
			cv.put(MONEY_FILE_STORED_NAME, filename);
			updatestatus = db.update(MONEY, cv, MONEY_ID + "=?", new String[]{String.valueOf(moneyId)});
			
			db.setTransactionSuccessful(); // commit your changes
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
		}
		return updatestatus != -1;
	}
	
	/**
	 * Re-encrypts the five encrypted text columns of every row, live or soft-deleted, by
	 * decrypting with oldPwd and encrypting with newPwd through Utils. Any crypto exception is
	 * passed to the caller.
	 */
	public static void updateDBAfterPasswordChange(String oldPwd, String newPwd) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{

		T2DBAdapter db = T2DBAdapter.getInstance();
		SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
		// With a null projection, query returns all columns, so the id and the five text columns
		// are all available.
		Cursor mCursor = db.query(MONEY, null, null, null, null, null, null);
		try {
		if (mCursor != null && mCursor.moveToFirst()) 
		{
			int id = mCursor.getColumnIndex(MONEY_ID);
			int nameIndex = mCursor.getColumnIndex(MONEY_TITLE);
			int descIndex = mCursor.getColumnIndex(MONEY_DESCRIPTION);
			int currency = mCursor.getColumnIndex(MONEY_CURRENCY);
			int whereIndex = mCursor.getColumnIndex(MONEY_WHERE);
			int filename = mCursor.getColumnIndex(MONEY_FILE_STORED_NAME);

			// Each row is updated on its own with no enclosing transaction. If an exception is
			// thrown part way, earlier rows are already under newPwd while later rows are still
			// under oldPwd.
			do 
			{
				ContentValues cv = new ContentValues();
				cv.put(MONEY_TITLE, Utils.encrypt(newPwd, Utils.decrypt(oldPwd,mCursor.getString(nameIndex))));			
				cv.put(MONEY_DESCRIPTION, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(descIndex))));
				cv.put(MONEY_CURRENCY, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(currency))));
				cv.put(MONEY_WHERE, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(whereIndex))));				
				cv.put(MONEY_FILE_STORED_NAME, Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(filename))));				
				sqlite.update(MONEY, cv, MONEY_ID + "=?", new String[]{String.valueOf(mCursor.getString(id))});
			} 
			while (mCursor.moveToNext());
		}
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
	}

	/**
	 * Looks up the row by moneyid with no deleted filter and returns the decrypted file name.
	 * Returns null when no row matches.
	 */
	public static String getStoredFileName(String expenseId)
	{
		String name = null;
		String query = "select * from "+MONEY+" WHERE moneyid=?";
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(expenseId)});
		if(c != null && c.moveToFirst())
		{
			int fileNameIndex = c.getColumnIndex(MONEY_FILE_STORED_NAME);
			name =  T2Utils.decrypt(c.getString(fileNameIndex));
			Log.d("LOGIC TEST","FILE NAME FETCHED");
		}		
		if (c != null)
			c.close();
		return name;
	}
	
	/**
	 * @return number of money rows moved out of the given folder, -1 on failure
	 */
	public static long ModifyMoney(String folderId,boolean isServerData) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			ContentValues cv = new ContentValues();
			cv.put(MONEY_FOLDER, "");
			// The flag is given as the string "1". The column is declared integer, and SQLite
			// stores a text value that looks like an integer as an integer in such a column, so
			// the modified=1 query still matches.
			cv.put("modified", "1");
			status = db.update(MONEY, cv,MONEY_FOLDER+"=?", new String[]{folderId});
			Log.d("LOGIC TEST ONE","MODIFY TASK ROWS AFFECTED "+status);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This method never begins a transaction itself. The check only ends a transaction
			// that is already open on the shared handle.
			if (db.inTransaction())
				db.endTransaction(); // finish transaction
		}
		return status;
	}
	
}
