/*
 * Keeps folder records in a local SQLite table named folder and turns its rows into holder
 * objects. Each static method gets the shared database from T2DBAdapter and runs one statement or
 * query. The insert, rename and delete methods return a row id, a row count or -1, and none of
 * them opens its own transaction. The read methods build new holders from a cursor and close the
 * cursor before they return.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class T2FolderHolder
{
	private static final String KEY_ID = "_id";
	private static final String USER_ID = "user_id";
	private static final String FOLDER_ID = "folder_id";
	private static final String FOLDER_NAME = "folder_name";
	private static final String FOLDER = "folder";
	
	/**
	 * folder_id is the primary key, so inserting an id that already exists fails, and
	 * insertFolders records -1 for that row. The inserts here never fill _id, a plain integer
	 * column, so it stays NULL.
	 */
	public static final String CREATE_TABLE_FOLDER = "create table folder(" + 
									"_id" + " integer, " +
									"user_id" + " varchar," + 
									"folder_id" + " varchar primary key," + 
									"folder_name" + " varchar" + 
									");"; 
	public static final String DROP_TABLE_FOLDER = " DROP TABLE IF EXISTS " + FOLDER;
	public static final String QUERY="select * from folder";
	public static final String QUERYFORNAME="select * from folder WHERE folder_id = ";
	public static final String QUERYFORDELETE="delete * from folder WHERE folder_id = ";
	
	private static final String[] mFolderCols = {USER_ID,FOLDER_ID,FOLDER_NAME};
	
	private String mFolderId = "";
	private String mFolderName = "";
	private String mUserId = "";
	/**
	 * No database method in this class reads or writes this field, so it stays 0 unless a caller
	 * sets it.
	 */
	private int mCount = 0;
	
	public int getmCount() {
		return mCount;
	}
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	public String getmFolderId() {
		return mFolderId;
	}
	public void setmFolderId(String mFolderId) {
		this.mFolderId = mFolderId;
	}
	public String getmFolderName() {
		return mFolderName;
	}
	public void setmFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}
	public String getmUserId() {
		return mUserId;
	}
	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}
	
	/**
	 * Inserts each holder in turn. A duplicate folder_id is skipped. Returns the row id of the last
	 * insert, or -1 if it was a duplicate or the list was empty.
	 */
	public static long insertFolders(ArrayList<T2FolderHolder> values,boolean isServerData){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			for(T2FolderHolder folder : values )
			{
				ContentValues cv = new ContentValues();
				cv.put(FOLDER_ID, folder.getmFolderId() );
				cv.put(USER_ID, folder.getmUserId());
				cv.put(FOLDER_NAME, folder.getmFolderName());
				status =  db.insert(FOLDER, null, cv);
				Log.d("LOGIC TEST", "FOLDER INSERTION ROW ID:"+status + ":" + folder.getmFolderName() );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// This method never begins a transaction, so this only ends one that is already open
			// on the shared database. That transaction was never marked successful here, so its
			// changes are rolled back.
			if (db.inTransaction())
		    {
		         db.endTransaction();
		    }
		}
		return status;
	}
	
	/**
	 * Renames by name, not by id: every row whose folder_name equals oldFolderName gets
	 * newFolderName. update returns the number of rows changed, so renaming two folders called
	 * "Work" gives 2. No match gives 0, and an exception leaves -1.
	 */
	public static long ModifyFolders(String oldFolderName,String newFolderName,boolean isServerData){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			ContentValues cv = new ContentValues();
			cv.put(FOLDER_NAME, newFolderName );
			status =  db.update(FOLDER,cv,"folder_name=?",new String[]{oldFolderName});
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (db.inTransaction())
		    {
		         db.endTransaction();
		    }
		}
		return status;
	}

	/**
	 * Returns the number of rows deleted, which is at most 1 because folder_id is the primary key,
	 * or -1 on an exception. String.valueOf turns a null id into the text "null", so a null
	 * argument matches only a folder whose id is literally that text.
	 */
	public static long deleteFolders( String folderId,boolean isServerData ){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			status =  db.delete(FOLDER,"folder_id=?", new String[]{String.valueOf(folderId)});
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (db.inTransaction())
		    {
		         db.endTransaction();
		    }
		}
		return status;
	}
	public static ArrayList<T2FolderHolder> getFolderList(){
		ArrayList<T2FolderHolder> folderList = new ArrayList<T2FolderHolder>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = "select * from folder";
		// There is no ORDER BY, so the list follows whatever order SQLite returns. An empty table
		// gives an empty list, not null.
		Cursor c = db.rawQuery(query, null);
		if (c!= null && c.moveToFirst()) {
			// Column indexes are looked up once, before the loop, because they are the same for
			// every row.
			int folderId = c.getColumnIndex("folder_id");
			int userId = c.getColumnIndex("user_id");
			int folderName = c.getColumnIndex("folder_name");
            do {
            	String tFolderId = c.getString(folderId);
            	String tFolderName = c.getString(folderName);
            	String tuserId = c.getString(userId);
            	T2FolderHolder folder = new T2FolderHolder();
            	folder.setmFolderId(tFolderId);
            	folder.setmFolderName(tFolderName);
            	folder.setmUserId(tuserId);
				folderList.add(folder);
	        }while (c.moveToNext());
			
        }
		if (c != null) {
			c.close();
		}
		return folderList;
		
	}	
	/**
	 * Returns the folder_name of the row with this id, or null when no row matches. folder_id is
	 * unique, so at most one row can match.
	 */
	public static String getFolderName( String folderId ){
		String name = null;
		String query = "select * from folder WHERE folder_id = ?";
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(folderId)});
		if (c!= null && c.moveToFirst()) {
			int folderName = c.getColumnIndex("folder_name");
          	name = c.getString(folderName);
          	Log.d("LOGIC TEST", "FOLDER NAME FETCHED IS ::" + name);
		}
		if (c != null) {
			c.close();
		}
		return name;
	}
}
