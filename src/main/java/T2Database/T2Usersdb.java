/*
 * Keeps signed-in user accounts in a local SQLite database through one shared instance. Each row
 * comes from the static fields of UserData and is keyed by UserData.userid. open must run before
 * any read or write; insertUserInfo is the only method that calls it itself. Each write runs in
 * its own transaction: a failure is printed and the method returns -1, while success returns the
 * row id or the count of rows affected. The nested helper creates the table, and on a version
 * change it drops and rebuilds it.
 */
package T2Database;

import DataHolder.UserData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class T2Usersdb {

	private SQLiteDatabase sqlitedb = null;
    private T2UserdbHelper dbhelper = null;
    private static final int DATABSE_VERSION = 2;
	private static final String DATABASE_NAME = "teamoftwousers.db";
	/**
	 * Lazily created by getInstance and then kept for the life of the process.
	 */
	private static T2Usersdb usersdb = null;

	private T2Usersdb( Context mContext ){

		dbhelper = new T2UserdbHelper(mContext, DATABASE_NAME, null, DATABSE_VERSION);
	}

	/**
	 * 
	 * Single Ton Method, only one instance will be create through out the app.
	 * 
	 */
	public static T2Usersdb getInstance(Context mContext) {

		// There is no synchronization here. The context given on the first call builds the helper,
		// and contexts passed on later calls are ignored.
		if (usersdb == null) {
			usersdb = new T2Usersdb(mContext);
		}
		return usersdb;
	}
	/**
	 * Autenticaton Table Info
	 */
	public static final String KEY_ID = "_id";
	public static final String USER_ID = "userid";
	public static final String USER = "user";
	public static final String USER_MAIL = "mail";
	public static final String LOGIN_STATUS = "status";
	public static final String USER_FIRST_NAME= "firstname";
	public static final String USER_LAST_NAME = "lastname";
	public static final String USER_PASSWORD = "password";
	public static final String USER_DATABASE_NAME = "database";
	public static final String USER_FOLDER_PATH = "path";
	public static final String USER_SSID = "ssid";
	public static final String USER_PIC_NAME = "profpic";

	/**
	 * userid is the primary key, while mail has no unique constraint, so several rows can share
	 * one address.
	 */
	private static final String CREATE_TABLE_USER = "create table " + USER + "(" + USER_ID + " varchar primary key," + USER_FIRST_NAME + " varchar," + USER_LAST_NAME + " varchar," + USER_MAIL + " varchar," + USER_PASSWORD + " varchar," + USER_SSID + " varchar," + USER_DATABASE_NAME + " varchar," + USER_FOLDER_PATH + " varchar," + USER_PIC_NAME + " varchar)" ;
	private static final String DROP_TABLE_USER = " DROP TABLE IF EXISTS " + USER;


	/**
	 * Reuses the current handle while it is open, and otherwise asks the helper for a writable
	 * database, which runs onCreate or onUpgrade on first use.
	 */
	public void open()throws SQLiteException {
		if(sqlitedb == null || !sqlitedb.isOpen())
			sqlitedb = dbhelper.getWritableDatabase();
	}

	public void close() {

		if(sqlitedb != null && sqlitedb.isOpen())
			sqlitedb.close();
	}

	public boolean isOpen() {
		return sqlitedb != null ? sqlitedb.isOpen() : false;
	}

	public boolean isUserExists(String usermail) {

		// Because mail is not unique, two rows with the same address give a count of 2, and the
		// method returns false.
		Cursor c = sqlitedb.query(USER, new String[]{USER_MAIL}, USER_MAIL+"=?", new String[]{String.valueOf(usermail)}, null, null, null);
		// User exist if and only if the count equals 1
		boolean exists = c.getCount() == 1;
		c.close();
		return exists;
	}

	/**
	 * The row must match both the mail and the password exactly. The caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor getUserInfoCursor(String userMail, String password) {

		Cursor c = sqlitedb.query(USER, null, USER_MAIL+"=?"+" AND "+USER_PASSWORD+"=?", new String[]{String.valueOf(userMail), String.valueOf(password)}, null, null, null);
		return c;
	}


	public long insertUserInfo() {
		long status = -1;
		open();
		try {
			sqlitedb.beginTransaction();
			ContentValues userData = new ContentValues();
			userData.put(USER_ID, UserData.userid);
			userData.put(USER_FIRST_NAME, UserData.fName);
			userData.put(USER_LAST_NAME, UserData.lName);
			userData.put(USER_MAIL, UserData.userMail);
			userData.put(USER_PASSWORD, UserData.password);
			userData.put(USER_SSID, UserData.ssid);
			userData.put(USER_FOLDER_PATH, UserData.folderPath);
			userData.put(USER_DATABASE_NAME, UserData.database);
			userData.put(USER_PIC_NAME, UserData.userpic);
			// Insert or replace the user info
			status = sqlitedb.replaceOrThrow(USER, null, userData);
			sqlitedb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ending a transaction that was never marked successful rolls it back. The
			// inTransaction check covers the case where beginTransaction itself threw.
			if(sqlitedb.inTransaction())
				sqlitedb.endTransaction();
		}
		return status;
	}

	/**
	 * Stores UserData.password for the current user.
	 * @return number of updated rows, greater than 0 on success, -1 on error
	 */
	public long updatePassCode() {
		long status = -1;
		try {
			sqlitedb.beginTransaction();
			ContentValues userData = new ContentValues();
			userData.put(USER_PASSWORD, UserData.password);
			// Returns 0 when no row has the current userid; -1 is returned only when an exception
			// occurs.
			status = sqlitedb.update(USER,userData, USER_ID+"=?", new String[]{String.valueOf(UserData.userid)});
			sqlitedb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(sqlitedb.inTransaction())
				sqlitedb.endTransaction();
		}
		return status;
	}
	/**
	 * Stores UserData.userpic for the current user.
	 * @return number of updated rows, greater than 0 on success, -1 on error
	 */
	public long updateProfilePic() {
		long status = -1;
		try {
			sqlitedb.beginTransaction();
			ContentValues userData = new ContentValues();
			userData.put(USER_PIC_NAME, UserData.userpic);
			status = sqlitedb.update(USER,userData, USER_ID+"=?", new String[]{String.valueOf(UserData.userid)});
			sqlitedb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(sqlitedb.inTransaction())
				sqlitedb.endTransaction();
		}
		return status;
	}


	public long deleteUserInfo() {

		long status = -1;
		try {
			sqlitedb.beginTransaction();
			// Returns how many rows were removed, 0 if the current userid has no row.
			status = sqlitedb.delete(USER, USER_ID+"=?", new String[]{String.valueOf(UserData.userid)});
			sqlitedb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(sqlitedb.inTransaction())
				sqlitedb.endTransaction();
		}
		return status;
	}


	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		// Passes straight through to SQLiteDatabase.query, so open must already have run, and the
		// caller closes the cursor.
		return sqlitedb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	private static class T2UserdbHelper extends SQLiteOpenHelper {

		public T2UserdbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {

			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(CREATE_TABLE_USER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Moving from any older version drops the table before recreating it, so every stored
			// user row is lost.
			db.execSQL(DROP_TABLE_USER);
			onCreate(db);
		}
	}
}
