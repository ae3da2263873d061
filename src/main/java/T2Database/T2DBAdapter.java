/*
 * Keeps the app's local SQLite store for partners, invitations and discussion messages, and
 * rebuilds its schema for the other item tables. A single shared adapter owns the one open
 * SQLiteDatabase, opened through a private SQLiteOpenHelper that creates the tables on first open
 * and, on a version change, drops them, zeroes the stored download times and creates them again.
 * Partner rows carry a ptype code that marks invitations received, invitations sent, confirmed
 * partners and the user's own row. Discussion rows are written from server lists, JSON or local
 * edits, with a modified flag for local changes. They are read back through T2Utils.decrypt and
 * re-encrypted in place when the passcode changes. setDatabaseName must run before initialize, and
 * initialize must run before getInstance or any static helper that uses the database.
 */
package T2Database;

import DataHolder.DiscussionNode;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;
import DataHolder.UserPartnerAndInvitation;

import IxveDor.T2Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalrelor.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class T2DBAdapter {
	/**
	 * Read only when the constructor builds the helper; SQLiteOpenHelper treats a null name as an
	 * in-memory database, so a name set after initialize has no effect until the adapter is closed
	 * and initialized again.
	 */
	private static String DATABASE_NAME = null;
	/**
	 * The helper compares this with the version stored in the database file; raising it makes the
	 * next open run onUpgrade, which drops and recreates the tables.
	 */
	private static final int DATABSE_VERSION = 26;
	public static final String KEY_ID = "_id";
	public static final String intializer = "FOR navigating using shorcut";

	public static final String MODIFIED_TIME = "modifiedtime";
	public static final String DELETE_STATUS = "deleted";
	public static final String MODIFIED = "modified";
	// //////////Tables/////////////

	// partner
	public static final String partner = "FOR navigating using shorcut";
	public static final String PARTNER = "partner";
	public static final String PARTNER_NAME = "name";
	public static final String PARTNER_ID = "partnerid";
	public static final String PARTNER_MAIL = "mail";
	public static final String PARTNER_PIC = "pic";
	public static final String PARTNER_TYPE = "ptype";
	public static final String PARTNER_DATE = "pdate";
	// Discussion

	public static final String DISCUSSION = "discussion";
	public static final String DISCUSSION_ID = "discid";
	public static final String DISCUSSION_CATEGORY_ID = "disccategoryid";
	public static final String DISCUSSION_CATEGORY_NAME = "disccategoryname";
	public static final String DISCUSSION_USER_ID = "discuserid";
	public static final String DISCUSSION_USER_NAME = "discusername";
	public static final String DISCUSSION_MESSAGE = "discmessage";
	public static final String DISCUSSION_DATE = "discdate";
	public static final String DISCUSSION_CID = "cid";
	/**
	 * Starts with a space so it can be appended directly after a WHERE clause.
	 */
	public static final String QUERY_ORDER_BY = " ORDER BY " + MODIFIED_TIME
			+ " desc";

	// ////////Queries/////////////
	// For Partners
	private static final String DROP_TABLE_PARTNER = " DROP TABLE IF EXISTS "
			+ PARTNER;
	/**
	 * _id is an autoincrement key, so the same partnerid can appear in more than one row; deleted
	 * defaults to 0 when inserts leave it out.
	 */
	private static final String CREATE_TABLE_PARTNER = "create table "
			+ PARTNER + "("
			+ KEY_ID
			+ " integer"
			+ " primary key "
			+ "autoincrement, "
			+ PARTNER_ID
			+ " varchar,"
			+ PARTNER_NAME
			+ " varchar,"
			+ PARTNER_MAIL
			+ " varchar,"
			+ PARTNER_PIC
			+ " varchar," + PARTNER_TYPE + " varchar," + PARTNER_DATE
			+ " varchar," + DELETE_STATUS + " integer default 0" + ")";

	/**
	 * Rows with ptype 5, the value of TYPE_MY_PARTNER.
	 */
	private static final String MY_PARTNER__QUERY = "SELECT * FROM PARTNER"
			+ " WHERE " + PARTNER_TYPE + "=5";

	/**
	 * Rows with ptype 3 or 4, received and sent invitations together; pdate is varchar, so the
	 * DESC order is by text, not by time value.
	 */
	private static final String INVITATION_RECEIVED_SENT_QUERY = "SELECT * FROM "
			+ "PARTNER"
			+ " WHERE "
			+ PARTNER_TYPE
			+ "=3"
			+ " OR "
			+ PARTNER_TYPE
			+ "=4 ORDER BY "
			+ PARTNER_DATE
			+ " DESC";

	// ///////For Discussion-Task
	private static final String DROP_TABLE_DISCUSSION = " DROP TABLE IF EXISTS "
			+ DISCUSSION;
	/**
	 * discid is the primary key, so the replace inserts in insertDiscussion and
	 * insertDiscussionsFromJson overwrite an existing row with the same discid instead of adding a
	 * second one.
	 */
	private static final String CREATE_TABLE_DISCUSSION = "create table "
			+ DISCUSSION + "(" + KEY_ID + " integer, " + DISCUSSION_ID
			+ " varchar primary key,"

			+ DISCUSSION_CATEGORY_ID + " varchar," + DISCUSSION_CATEGORY_NAME
			+ " varchar," + DISCUSSION_USER_ID + " varchar,"
			+ DISCUSSION_USER_NAME + " varchar," + DISCUSSION_MESSAGE
			+ " varchar," + DISCUSSION_DATE + " varchar," + DISCUSSION_CID
			+ " integer," + MODIFIED + " integer default 1" + ")";

	// ---get all discussions for a category
	private static final String DISCUSSION_QUERY = "SELECT "
			+ KEY_ID
			+ ","
			+ DISCUSSION_USER_ID
			+ ","
			+ DISCUSSION_USER_NAME
			+ ","
			+ DISCUSSION_MESSAGE
			+ ","
			+ DISCUSSION_DATE
			+ " FROM "
			+ DISCUSSION
			+ " WHERE "
			+ DISCUSSION_CATEGORY_ID
			+ "=[DISCUSSION_CATEGORY_ID]"
			+ " ORDER BY "
			+ DISCUSSION_DATE + " DESC ";

	// ---get all locally modified discussions
	private static final String DISCUSSION_UPDATED = "SELECT * " + " FROM "
			+ DISCUSSION + " WHERE " + MODIFIED + "=1";

	/**
	 * Static, so the adapter and its open database are shared by the whole process; close sets
	 * both back to null.
	 */
	private static T2DBAdapter dbAdapter = null;
	private static SQLiteDatabase db = null;
	private Context mContext;
	private T2DbHelper dbHelper;

	// We declare only one INVITATION TABLE THAT STORES BOTH INVITATION SENT AND
	// RECEIVED
	public static final int TYPE_INVITATION_RECEIVED = 3;
	public static final int TYPE_INVITATION_SENT = 4;
	public static final int TYPE_MY_PARTNER = 5;
	public static final int TYPE_USER = 6;
	/**
	 * Same value as TYPE_USER: insertPartner keeps ptype 6 rows, while updateInvitationStatus
	 * treats 6 as a delete request.
	 */
	public static final int TYPE_DELETE_PARTNER = 6;
	public static final int TYPE_CONFIRM_PARTNER = 7;

	/**
	 * Each call builds a new helper and reassigns the shared db; the constructor opens the
	 * database, so schema creation or upgrade runs here, on the calling thread.
	 */
	public static void initialize(Context inContext) {
		dbAdapter = new T2DBAdapter(inContext);
		Log.d("DB","dbAdapter is initialized");
	}

	/**
	 * Returns null until initialize has run, and again after close; callers must check before use.
	 */
	public static T2DBAdapter getInstance() {
		if (dbAdapter == null) {
			Log.d("DB","dbAdapter is returning null");
		}
		return dbAdapter;
	}

	public static boolean isInitialized() {
		return (dbAdapter != null);
	}

	/**
	 * Gives the holder classes the same connection this adapter writes through, so their
	 * transactions and these share one database.
	 */
	public static SQLiteDatabase getSQLiteDB() {
		return db;
	}

	private T2DBAdapter(Context inContext) {
		mContext = inContext;
		dbHelper = new T2DbHelper(mContext, DATABASE_NAME, null,
				DATABSE_VERSION);
		// Opening for writing is what makes SQLiteOpenHelper run onCreate or onUpgrade.
		db = dbHelper.getWritableDatabase();
	}
	public static void setDatabaseName(String database)
	{
		DATABASE_NAME = database;
	}

	/**
	 * Resets the singleton only when an open database exists; after this isInitialized returns
	 * false and getInstance returns null.
	 */
	public static void close() {
		if (db != null && db.isOpen()) {
			db.close();
			Log.d("DB","dbAdapter is closed");
			db = null;
			dbAdapter = null;
		}
	}

	public boolean isOpen() {
		return (db == null) ? false : db.isOpen();
	}

	/**
	 * Keeps the context so onUpgrade can reset stored download times.
	 */
	private static class T2DbHelper extends SQLiteOpenHelper {
		Context context = null;

		public T2DbHelper(Context _context, String name, CursorFactory factory,
				int version) {
			super(_context, name, factory, version);
			context = _context;
		}

		/**
		 * Runs once, when the database file has no tables yet, and creates the partner, notify,
		 * task, vault, list, file, money, diary, discussion, tag, folder and attachments tables;
		 * the money definition comes from T2MoneyHolder.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("LOGIC TEST ONE", "TABLES RECREATED ONCE AGAIN");
			db.execSQL(CREATE_TABLE_PARTNER);
			db.execSQL("create table notify(_id integer, notifid varchar primary key,senderid varchar,sender varchar,categoryid varchar,categoryname varchar,title varchar,data varchar,notificationtime varchar,type varchar )");
			db.execSQL("create table task(_id integer, task_id varchar primary key,taskcreatorid varchar,taskownerid varchar,taskeventid integer default -1,tasktitle varchar,taskdescription varchar,taskwith varchar,taskwhere varchar,taskwhen varchar,sharedids varchar,taskdate varchar,taskcompleted integer default 0,deleted integer default 0,modified integer default 1,modifiedtime varchar,origintype varchar,originid varchar,referenceids varchar, tasklocation varchar, folderid varchar,geofencing_radius integer,transition_type integer,tag_ids varchar)");
			db.execSQL("create table vault(_id integer, vaultid varchar primary key,vaultcreatorid varchar,ownerid varchar,vaulttitle varchar,vaultdescription varchar,vaultfilestoredname varchar,sharedids varchar,modifiedtime varchar,modified integer default 1,deleted integer default 0,vault_folder varchar,vault_tag varchar)");
			db.execSQL("create table list(_id integer, listid varchar primary key,creatorid varchar,ownerid varchar,sharedid varchar,title varchar,description varchar,completed varchar,remaining varchar,listcount integer default 0,type varchar default \"active\" ,listdate varchar,modifiedtime varchar,modified integer default 1,deleted integer default 0, list_folder varchar,list_tags varchar)");
			db.execSQL("create table file(_id integer, file_id varchar primary key,filecreatorid varchar,fileownerid varchar,filename varchar,filestoredname varchar,filedate varchar,sharedids varchar,modifiedtime varchar,deleted integer default 0,modified integer default 1,folder_id varchar,tags varchar)");
			db.execSQL(T2MoneyHolder.CREATE_TABLE_MONEY);
			db.execSQL("create table diary(_id integer, diaryid varchar primary key,diarycreatorid varchar,diaryownerid varchar,sharedids varchar,diarytitle varchar,diarydescription varchar,diarydate varchar,filename varchar,filestoredname varchar,deleted integer default 0,modified integer default 1,modifiedtime varchar,folder_id varchar,tags varchar)");
			db.execSQL(CREATE_TABLE_DISCUSSION);
			db.execSQL("create table tag(_id integer, user_id varchar,tag_id varchar primary key,tag_name varchar);");
			db.execSQL("create table folder(_id integer, user_id varchar,folder_id varchar primary key,folder_name varchar);");
			db.execSQL("create table attachments(_id integer, category_type varchar,item_id varchar primary key,file_name varchar);");
		}

		/**
		 * Discards local rows instead of migrating them: it drops the listed tables, sets the
		 * stored download time to 0 for task, vault, list, file, expense and diary under
		 * UserData.userid, then rebuilds through onCreate. UserData.userid is read here, so its
		 * value at open time decides whose times are reset.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DROP_TABLE_PARTNER);
			db.execSQL(" DROP TABLE IF EXISTS notify");
			db.execSQL(" DROP TABLE IF EXISTS vault");
			db.execSQL(" DROP TABLE IF EXISTS task");
			db.execSQL(" DROP TABLE IF EXISTS list");
			db.execSQL(" DROP TABLE IF EXISTS file");
			db.execSQL(" DROP TABLE IF EXISTS money");
			db.execSQL(" DROP TABLE IF EXISTS diary");
			db.execSQL(DROP_TABLE_DISCUSSION);
			db.execSQL(" DROP TABLE IF EXISTS folder");
			db.execSQL(" DROP TABLE IF EXISTS attachments");
		
			
			// reset last download time for all
			// items(task,vault,list,file,expenses,diary)
			T2Utils.setLastDownloadedTime(context, UserData.userid, "task_download",
					0L);
			T2Utils.setLastDownloadedTime(context, UserData.userid,
					"vault_download", 0L);
			T2Utils.setLastDownloadedTime(context, UserData.userid,
					"list_download", 0L);
			T2Utils.setLastDownloadedTime(context, UserData.userid,
					"file_download", 0L);
			T2Utils.setLastDownloadedTime(context, UserData.userid,
					"expense_download", 0L);
			T2Utils.setLastDownloadedTime(context, UserData.userid,
					"diary_download", 0L);
			onCreate(db);
		}
	}

	/**
	 * Passes straight through to SQLiteDatabase.query on the shared connection; the caller must
	 * close the returned cursor.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		return db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}

	/**
	 * Returns both received (3) and sent (4) invitations, newest pdate first; an empty table gives
	 * an empty list, never null.
	 */
	public ArrayList<UserPartnerAndInvitation> getInvitationReceivedList() {
		Cursor c = db.rawQuery(INVITATION_RECEIVED_SENT_QUERY, null);
		ArrayList<UserPartnerAndInvitation> invitationReceivedList = new ArrayList<UserPartnerAndInvitation>();
		if (c != null && c.moveToFirst()) {

			// Column indexes are looked up once, before the loop, since they are the same for
			// every row of the cursor.
			int id = c.getColumnIndex(PARTNER_ID);
			int name = c.getColumnIndex(PARTNER_NAME);
			int mail = c.getColumnIndex(PARTNER_MAIL);
			int pic = c.getColumnIndex(PARTNER_PIC);
			int type = c.getColumnIndex(PARTNER_TYPE);
			int pdate = c.getColumnIndex(PARTNER_DATE);
			do {
				UserPartnerAndInvitation data = new UserPartnerAndInvitation();
				data.setId(c.getString(id));
				data.setName(c.getString(name));
				data.setMail(c.getString(mail));
				data.setPic(c.getString(pic));
				data.setType(c.getInt(type));

				data.setDate(c.getString(pdate));
				invitationReceivedList.add(data);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return invitationReceivedList;

	}

	/**
	 * Builds one UserPartnerAndInvitation per ptype 5 row, with the same field mapping as the
	 * invitation list, and logs the count.
	 */
	public ArrayList<UserPartnerAndInvitation> getMyPartnerList() {

		Cursor c = db.rawQuery(MY_PARTNER__QUERY, null);
		ArrayList<UserPartnerAndInvitation> partnerList = new ArrayList<UserPartnerAndInvitation>();
		if (c != null && c.moveToFirst()) {

			int id = c.getColumnIndex(PARTNER_ID);
			int name = c.getColumnIndex(PARTNER_NAME);
			int mail = c.getColumnIndex(PARTNER_MAIL);
			int pic = c.getColumnIndex(PARTNER_PIC);
			int type = c.getColumnIndex(PARTNER_TYPE);
			int pdate = c.getColumnIndex(PARTNER_DATE);
			do {
				UserPartnerAndInvitation data = new UserPartnerAndInvitation();
				data.setId(c.getString(id));
				data.setName(c.getString(name));
				data.setMail(c.getString(mail));
				data.setPic(c.getString(pic));
				data.setType(c.getInt(type));

				data.setDate(c.getString(pdate));
				partnerList.add(data);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		Log.d("LOGIC TEST ONE", "PARTNER LIST IN GETMYPARTNERLIST"
				+ partnerList.size());
		return partnerList;

	}

	/**
	 * Replaces the partner list: every row whose ptype is not 6 is removed, then each entry is
	 * inserted. The delete runs before the transaction begins, so it stays in effect even if an
	 * insert later fails and the inserts roll back. Returns the row id from the last insert, or -1
	 * when the list is empty or the first insert fails.
	 */
	public long insertPartner(ArrayList<UserPartnerAndInvitation> data) {
		db.delete(PARTNER, PARTNER_TYPE + "!=6", null);
		InsertHelper ih = null;
		long status = -1;
		try {
			ih = new InsertHelper(db, PARTNER);
			int id = ih.getColumnIndex(PARTNER_ID);
			int name = ih.getColumnIndex(PARTNER_NAME);
			int mail = ih.getColumnIndex(PARTNER_MAIL);
			int pic = ih.getColumnIndex(PARTNER_PIC);
			int type = ih.getColumnIndex(PARTNER_TYPE);
			int pdate = ih.getColumnIndex(PARTNER_DATE);

			// One transaction around the loop, so the inserted rows are committed together or not
			// at all.
			db.beginTransaction();

			for (UserPartnerAndInvitation partner : data) {
				ih.prepareForInsert();

				ih.bind(id, partner.getId());
				ih.bind(name, partner.getName());
				ih.bind(mail, partner.getMail());
				ih.bind(pic, partner.getPic());

				// ptype is bound as an int although the column is declared varchar; the type
				// queries compare it with numbers.
				ih.bind(type, partner.getType());

				ih.bind(pdate, partner.getDate());
				status = ih.execute();
				Log.d("LOGIC TEST ONE", "INSERTED INTO PARTNER TABLE : "
						+ partner.getName() + ":"
						+ partner.getType());

			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction without setTransactionSuccessful rolls back, which is what happens
			// when the catch block ran.
			if (db.inTransaction())
				db.endTransaction();
			if (ih != null)
				ih.close();
		}
		return status;

	}

	/**
	 * Type 7 turns the row into a confirmed partner by setting ptype to 5; type 6 deletes the row;
	 * any other type changes nothing and returns -1. Otherwise the result is the number of rows
	 * updated or deleted, 0 if no row has that partnerid.
	 */
	public int updateInvitationStatus(String userid, int type) {
		int status = -1;
		if (type == 7) {// Confirm request
			ContentValues cv = new ContentValues();
			cv.put(PARTNER_TYPE, TYPE_MY_PARTNER);
			status = db.update(PARTNER, cv, PARTNER_ID + "=?",
					new String[] { String.valueOf(userid) });
		} else if (type == 6) {
			status = db.delete(PARTNER, PARTNER_ID + "=?",
					new String[] { String.valueOf(userid) });
		}
		return status;
	}

	/**
	 * Matches on mail, not partnerid, and removes every row with that address.
	 */
	public void removePartner(String emailId) {
		Log.d("LOGIC TEST ONE", "REMOVE PARTNERS");
		db.delete(PARTNER, PARTNER_MAIL + "=?",
				new String[] { String.valueOf(emailId) });

	}

	public void removeAllPartners() {
		Log.d("LOGIC TEST ONE", "REMOVE ALL PARTNERS CALL");
		// An empty where clause makes SQLiteDatabase.delete remove every row, including the ptype
		// 6 row that insertPartner keeps.
		db.delete(PARTNER, "", null);

	}

	/**
	 * Looks up by partnerid and returns the pic of the first matching row, or null when none
	 * matches or the query throws.
	 */
	public String getPicName(String id) {
		Cursor c = null;
		String filName = null;
		try {
			c = db.rawQuery("SELECT " + PARTNER_PIC + " FROM " + PARTNER
					+ " WHERE " + PARTNER_ID + "=?",
					new String[] { String.valueOf(id) });
			if (c != null && c.moveToFirst()) {

				int index = c.getColumnIndex(PARTNER_PIC);
				filName = c.getString(index);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return filName;

	}

	/**
	 * Same lookup as getPicName, but the argument is matched against the mail column.
	 */
	public String getPicFile(String id) {
		Cursor c = null;
		String filName = null;
		try {
			c = db.rawQuery("SELECT " + PARTNER_PIC + " FROM " + PARTNER
					+ " WHERE " + PARTNER_MAIL + "=?",
					new String[] { String.valueOf(id) });
			if (c != null && c.moveToFirst()) {

				int index = c.getColumnIndex(PARTNER_PIC);
				filName = c.getString(index);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return filName;

	}

	/**
	 * Both the value and the target row come from UserData: userpic is written into the row whose
	 * partnerid equals UserData.userid. Returns the number of rows updated, or -1 if the update
	 * throws.
	 */
	public long updatePicName(String id) {

		long status = -1;
		try {

			db.beginTransaction();
			ContentValues userData = new ContentValues();
			userData.put(PARTNER_PIC, UserData.userpic);

			status = db.update(PARTNER, userData, PARTNER_ID + "=?",
					new String[] { String.valueOf(UserData.userid) });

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
	 * Returns the stored name of the first row with that partnerid, or null when none matches.
	 */
	public String getName(String id) {
		Cursor c = null;
		String name = null;
		try {
			c = db.rawQuery("SELECT " + PARTNER_NAME + " FROM " + PARTNER
					+ " WHERE " + PARTNER_ID + "=?",
					new String[] { String.valueOf(id) });
			if (c != null && c.moveToFirst()) {

				int index = c.getColumnIndex(PARTNER_NAME);
				name = c.getString(index);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}

		return name;

	}

	// ////////////////// DISCUSSION DATABASE OPERATIONS/////////////////
	public long insertDiscussion(ArrayList<DiscussionNode> discussionList,
			boolean isServerData) {
		long status = -1;
		InsertHelper ih = null;
		try {
			ih = new InsertHelper(db, DISCUSSION);
			int id = ih.getColumnIndex(DISCUSSION_ID);
			int categoryid = ih.getColumnIndex(DISCUSSION_CATEGORY_ID);
			int categoryname = ih.getColumnIndex(DISCUSSION_CATEGORY_NAME);
			int userid = ih.getColumnIndex(DISCUSSION_USER_ID);
			int username = ih.getColumnIndex(DISCUSSION_USER_NAME);
			int message = ih.getColumnIndex(DISCUSSION_MESSAGE);
			int date = ih.getColumnIndex(DISCUSSION_DATE);
			int cid = ih.getColumnIndex(DISCUSSION_CID);
			int modified = ih.getColumnIndex(MODIFIED);
			db.beginTransaction();
			for (DiscussionNode data : discussionList) {
				// Replace mode means a discid already present is overwritten instead of raising a
				// constraint error.
				ih.prepareForReplace();
				ih.bind(id, data.getDiscId());
				ih.bind(categoryid, data.getDiscCategoryId());
				ih.bind(categoryname, data.getDiscCategoryName());
				ih.bind(userid, data.getDiscUserId());
				ih.bind(date, data.getDiscDate());
				ih.bind(cid, data.getDiscCid());
				if (isServerData) {

					ih.bind(username, data.getDiscUserName());
					ih.bind(message, data.getDiscMessage());
					ih.bind(modified, 0);

				} else {
					// If changes made in local should store in encrypted format
					// in db.
					ih.bind(username, T2Utils.encrypt(data.getDiscUserName()));
					ih.bind(message, T2Utils.encrypt(data.getDiscMessage()));
				}
				status = ih.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
			if (ih != null)
				ih.close();
		}
		return status;
	}

	// Store json discussions in database
	public void insertDiscussionsFromJson(JSONArray array) throws JSONException {
		// A null or empty array does nothing and opens no transaction.
		if (array != null && array.length() > 0) {
			InsertHelper ih = null;
			try {
				ih = new InsertHelper(db, DISCUSSION);
				int id = ih.getColumnIndex(DISCUSSION_ID);
				int categoryid = ih.getColumnIndex(DISCUSSION_CATEGORY_ID);
				int userid = ih.getColumnIndex(DISCUSSION_USER_ID);
				int username = ih.getColumnIndex(DISCUSSION_USER_NAME);
				int message = ih.getColumnIndex(DISCUSSION_MESSAGE);
				int date = ih.getColumnIndex(DISCUSSION_DATE);
				int cid = ih.getColumnIndex(DISCUSSION_CID);
				int modified = ih.getColumnIndex(MODIFIED);
				db.beginTransaction();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ih.prepareForReplace();
					ih.bind(id, obj.getString("discussionid"));
					ih.bind(categoryid, obj.getString("categoryid"));
					ih.bind(userid, obj.getString("userid"));
					ih.bind(date, obj.getString("date"));
					ih.bind(cid, obj.getString("cid"));
					ih.bind(username, obj.getString("name"));
					ih.bind(message, obj.getString("message"));
					ih.bind(modified, 0);

					ih.execute();

				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction())
					db.endTransaction();
				if (ih != null)
					ih.close();
			}

		}

	}

	/**
	 * Returns the highest cid stored for the category. The aggregate always yields one row, and
	 * getInt reads its NULL as 0, so a category with no messages gives 0. For example, rows with
	 * cid 3 and 7 give 7.
	 */
	public int getCid(String recordId) {
		int cid = -1;
		String query = "SELECT MAX(" + DISCUSSION_CID + ") AS MAX_CID" + " FROM "
				+ DISCUSSION + " WHERE " + DISCUSSION_CATEGORY_ID + "=?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(recordId) });
		if (c != null && c.moveToFirst()) {
			cid = c.getInt(c.getColumnIndex("MAX_CID"));
		}
		if (c != null)
			c.close();

		return cid;
	}

	/**
	 * Messages of one category, newest date first by text order. Only user id, name, message and
	 * date are filled in, with name and message passed through T2Utils.decrypt.
	 */
	public ArrayList<DiscussionNode> getDiscussions(String categoryId) {
		// The bracketed token in DISCUSSION_QUERY is swapped for a bind parameter, so the category
		// id is passed as an argument rather than spliced into the SQL.
		String query = DISCUSSION_QUERY.replace("[DISCUSSION_CATEGORY_ID]",
				"?");
		Cursor mCursor = db.rawQuery(query,
				new String[] { String.valueOf(categoryId) });
		ArrayList<DiscussionNode> discussionList = new ArrayList<DiscussionNode>();
		if (mCursor != null && mCursor.moveToFirst()) {
			int userdid = mCursor.getColumnIndex(DISCUSSION_USER_ID);
			int username = mCursor.getColumnIndex(DISCUSSION_USER_NAME);
			int message = mCursor.getColumnIndex(DISCUSSION_MESSAGE);
			int date = mCursor.getColumnIndex(DISCUSSION_DATE);
			do {
				DiscussionNode data = new DiscussionNode();
				data.setDiscUserId(mCursor.getString(userdid));
				data.setDiscUserName(T2Utils.decrypt(mCursor.getString(username)));
				data.setDiscMessage(T2Utils.decrypt(mCursor.getString(message)));
				data.setDiscDate(mCursor.getString(date));
				discussionList.add(data);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return discussionList;

	}

	/**
	 * Same columns and decryption as getDiscussions, limited to the newest row; returns null when
	 * the category has no messages.
	 */
	public DiscussionNode getMostRecentRecord(String recordID) {
		String query = "SELECT " + DISCUSSION_USER_ID + ","
				+ DISCUSSION_USER_NAME + "," + DISCUSSION_MESSAGE + ","
				+ DISCUSSION_DATE + " FROM " + DISCUSSION + " WHERE "
				+ DISCUSSION_CATEGORY_ID + "=[DISCUSSION_CATEGORY_ID]"
				+ " ORDER BY " + DISCUSSION_DATE + " DESC LIMIT 1";
		query = query.replace("[DISCUSSION_CATEGORY_ID]", "?");
		Cursor mCursor = db.rawQuery(query,
				new String[] { String.valueOf(recordID) });
		DiscussionNode node = null;
		if (mCursor != null && mCursor.moveToFirst()) {
			node = new DiscussionNode();

			int userdid = mCursor.getColumnIndex(DISCUSSION_USER_ID);
			int username = mCursor.getColumnIndex(DISCUSSION_USER_NAME);
			int message = mCursor.getColumnIndex(DISCUSSION_MESSAGE);
			int date = mCursor.getColumnIndex(DISCUSSION_DATE);
			node.setDiscUserId(mCursor.getString(userdid));
			node.setDiscUserName(T2Utils.decrypt(mCursor.getString(username)));
			node.setDiscMessage(T2Utils.decrypt(mCursor.getString(message)));
			node.setDiscDate(mCursor.getString(date));
		}
		if (mCursor != null)
			mCursor.close();
		return node;
	}

	/**
	 * Rows still flagged modified=1, with every column copied as stored: name and message are not
	 * decrypted here, unlike getDiscussions.
	 */
	public Vector<DiscussionNode> getUpdatedDiscussions() {
		Cursor mCursor = db.rawQuery(DISCUSSION_UPDATED, null);
		Vector<DiscussionNode> discussionList = new Vector<DiscussionNode>();
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(DISCUSSION_ID);
			int categoryid = mCursor.getColumnIndex(DISCUSSION_CATEGORY_ID);
			int categoryname = mCursor.getColumnIndex(DISCUSSION_CATEGORY_NAME);
			int userdid = mCursor.getColumnIndex(DISCUSSION_USER_ID);
			int username = mCursor.getColumnIndex(DISCUSSION_USER_NAME);
			int message = mCursor.getColumnIndex(DISCUSSION_MESSAGE);
			int date = mCursor.getColumnIndex(DISCUSSION_DATE);
			do {
				DiscussionNode data = new DiscussionNode();
				data.setDiscId(mCursor.getString(id));
				data.setDiscCategoryId(mCursor.getString(categoryid));
				data.setDiscCategoryName(mCursor.getString(categoryname));
				data.setDiscUserId(mCursor.getString(userdid));
				data.setDiscUserName(mCursor.getString(username));
				data.setDiscMessage(mCursor.getString(message));
				data.setDiscDate(mCursor.getString(date));
				discussionList.add(data);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return discussionList;

	}

	/**
	 * Removes every message of the category and returns the number of rows deleted, 0 when there
	 * were none.
	 */
	public int deleteDiscussions(String categoryId) {

		String[] args = new String[] { String.valueOf(categoryId) };
		String Query = "SELECT COUNT(*) AS ROWS" + " FROM " + DISCUSSION
				+ " WHERE " + DISCUSSION_CATEGORY_ID + "=?";
		Cursor mcCursor = db.rawQuery(Query, args);
		if (mcCursor != null && mcCursor.moveToFirst()) {
			mcCursor.getInt(mcCursor.getColumnIndex("ROWS"));

			mcCursor.close();
		}

		int status = db.delete(DISCUSSION, DISCUSSION_CATEGORY_ID + "=?",
				args);

		mcCursor = db.rawQuery(Query, args);
		if (mcCursor != null && mcCursor.moveToFirst()) {
			mcCursor.getInt(mcCursor.getColumnIndex("ROWS"));
			mcCursor.close();
		}
		return status;
	}

	/**
	 * Sets modified to 0 for each row that getUpdatedDiscussions returns, all in one transaction.
	 * Returns the count from the last update, normally 1, or -1 when no row was flagged. Any
	 * exception is swallowed and the transaction rolls back, leaving all flags as they were.
	 */
	public int updateDiscussionTable() {

		int status = -1;
		try {
			db.beginTransaction();
			Vector<DiscussionNode> dataList = getUpdatedDiscussions();
			for (DiscussionNode data : dataList) {
				ContentValues cv = new ContentValues();
				cv.put(MODIFIED, 0);
				status = db.update(DISCUSSION, cv, DISCUSSION_ID + "=?",
						new String[] { String.valueOf(data.getDiscId()) });
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
		} finally {

			if (db.inTransaction())
				db.endTransaction();
		}

		return status;
	}
	/**
	 * Re-encrypts the name and message of every discussion row: each value is decrypted with
	 * oldPwd and encrypted with newPwd through Utils, then written back by discid. Updates are
	 * made one row at a time with no transaction, so an exception ends the loop with earlier rows
	 * already holding newPwd ciphertext and later ones still under oldPwd. The adapter must be
	 * initialized first.
	 */
	public static void updateDBAfterPasswordChange(String oldPwd, String newPwd)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException,
			BadPaddingException {
		T2DBAdapter db = T2DBAdapter.getInstance();
		SQLiteDatabase sqlite = T2DBAdapter.getSQLiteDB();
		// Reads through the adapter and writes through the raw database, both of which share the
		// same static connection.
		Cursor mCursor = db.query(T2DBAdapter.DISCUSSION, null, null, null, null,
				null, null);
		try {
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(T2DBAdapter.DISCUSSION_ID);
			int nameIndex = mCursor.getColumnIndex(DISCUSSION_USER_NAME);
			int message = mCursor.getColumnIndex(DISCUSSION_MESSAGE);
			do {
				ContentValues cv = new ContentValues();
				cv.put(T2DBAdapter.DISCUSSION_USER_NAME,
						Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(nameIndex))));
				cv.put(DISCUSSION_MESSAGE,
						Utils.encrypt(newPwd, Utils.decrypt(oldPwd, mCursor.getString(message))));
				sqlite.update(T2DBAdapter.DISCUSSION, cv, DISCUSSION_ID + "=?",
						new String[] { String.valueOf(mCursor.getString(id)) });
			} while (mCursor.moveToNext());
		}
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
	}

	/**
	 * Re-keys each store in a fixed order: task, vault, list, file, money, diary, then
	 * discussions. The first exception stops the sequence, so stores after it keep the old key.
	 * The exception is printed and not rethrown, so callers cannot tell that the change was
	 * incomplete.
	 */
	public static void updateDBWithNewPasscode(String oldPasscodeMD5,
			String newPasscodeMD5) {
		try {
			T2TaskHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2VaultHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2ListHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2FileHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2MoneyHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2DiaryHolder.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
			T2DBAdapter.updateDBAfterPasswordChange(oldPasscodeMD5,
					newPasscodeMD5);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
	}

}
