/*
 * Keeps tags in a local SQLite table named tag, with the same layout and methods as the folder
 * table, and turns rows into serializable holder objects. Writes go straight through the shared
 * database from T2DBAdapter and return a row id, a row count or -1. The read methods build new
 * holders from a cursor and close it. getTagName looks up a batch of ids by running one query per
 * id.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class T2TagHolder implements Serializable{
	
	private static final String KEY_ID = "_id";
	private static final String USER_ID = "user_id";
	private static final String TAG_ID = "tag_id";
	private static final String TAG_NAME = "tag_name";
	private static final String TAG = "tag";
	
	/**
	 * tag_id is the primary key, so inserting an existing id fails and insertTags records -1 for
	 * that row. These inserts never fill _id.
	 */
	public static final String CREATE_TABLE_TAG = "create table tag(" + 
									"_id" + " integer, " +
									"user_id" + " varchar," + 
									"tag_id" + " varchar primary key," + 
									"tag_name" + " varchar" + 
									");"; 
	public static final String DROP_TABLE_TAG = " DROP TABLE IF EXISTS " + TAG;
	public static final String QUERY="select * from tag";
	public static final String QUERYFORNAME="select * from tag WHERE tag_id = ";
	public static final String QUERYFORDELETE="delete * from tag WHERE tag_id = ";
	
	private static final String[] mTagCols = {USER_ID,TAG_ID,TAG_NAME};
	
	private String mTagId = "";
	private String mTagName = "";
	private String mUserId = "";
	/**
	 * No database method here reads or writes this field; it stays 0 unless a caller sets it.
	 */
	private int mCount = 0;
	
	public int getmCount() {
		return mCount;
	}
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	public String getmTagId() {
		return mTagId;
	}
	public void setmTagId(String mTagId) {
		this.mTagId = mTagId;
	}
	public String getmTagName() {
		return mTagName;
	}
	public void setmTagName(String mTagName) {
		this.mTagName = mTagName;
	}
	public String getmUserId() {
		return mUserId;
	}
	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}
	
	/**
	 * Inserts tags one by one. A duplicate tag_id is skipped. Returns the row id of the last insert,
	 * or -1 if it was a duplicate or the list was empty.
	 */
	public static long insertTags(ArrayList<T2TagHolder> values,boolean isServerData){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			for(T2TagHolder tag : values )
			{
				ContentValues cv = new ContentValues();
				cv.put(TAG_ID, tag.getmTagId() );
				cv.put(USER_ID, tag.getmUserId());
				cv.put(TAG_NAME, tag.getmTagName());
				status =  db.insert(TAG, null, cv);
				Log.d("LOGIC TEST", "TAG INSERTION ROW ID:"+status + ":" + tag.getmTagName() );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// No transaction is begun here, so this only ends one already open on the shared
			// database. That transaction is never marked successful, so its changes are rolled
			// back.
			if (db.inTransaction())
		    {
		         db.endTransaction();
		    }
		}
		return status;
	}
	
	/**
	 * Matches by name: every tag called oldTagName is renamed. The return value is the number of
	 * rows changed, 0 when no tag has that name, or -1 on an exception.
	 */
	public static long ModifyTags(String oldTagName,String newTagName,boolean isServerData){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			ContentValues cv = new ContentValues();
			cv.put(TAG_NAME, newTagName );
			status =  db.update(TAG,cv,"tag_name=?",new String[]{oldTagName});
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
	 * Returns 0 or 1 rows deleted, because tag_id is the primary key, or -1 on an exception. A
	 * null id is sent as the text "null".
	 */
	public static long deleteTag( String tagId,boolean isServerData ){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		try{
			status =  db.delete(TAG,TAG_ID+"=?", new String[]{String.valueOf(tagId)});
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
	public static ArrayList<T2TagHolder> getTagList(){
		ArrayList<T2TagHolder> tagList = new ArrayList<T2TagHolder>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = "select * from tag";
		// There is no ORDER BY, so the order is whatever SQLite returns. An empty table gives an
		// empty list.
		Cursor c = db.rawQuery(query, null);
		if (c!= null && c.moveToFirst()) {
			int tagId = c.getColumnIndex("tag_id");
			int userId = c.getColumnIndex("user_id");
			int tagName = c.getColumnIndex("tag_name");
            do {
            	String tTagId = c.getString(tagId);
            	String tTagName = c.getString(tagName);
            	String tuserId = c.getString(userId);
            	T2TagHolder tag = new T2TagHolder();
            	tag.setmTagId(tTagId);
            	tag.setmTagName(tTagName);
            	tag.setmUserId(tuserId);
				tagList.add(tag);
	        }while (c.moveToNext());
			
        }
		if (c != null) {
			c.close();
		}
		return tagList;
		
	}
	
	/**
	 * Runs one query per id and keeps only the ids found in the table, in input order. Each holder
	 * gets an id and a name, and its user id stays empty. For example, ids a, x, a where x is
	 * missing give two holders, both for a. A null array throws NullPointerException at
	 * TagIds.length.
	 */
	public static ArrayList<T2TagHolder> getTagName( String[] TagIds ){
		ArrayList<T2TagHolder> tagHolderList=new ArrayList<T2TagHolder>();
		for(int i=0;i<TagIds.length;i++)
		{
			String query = "select * from tag WHERE tag_id = ?";
			SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			Cursor c = db.rawQuery(query, new String[]{String.valueOf(TagIds[i])});
			if (c!= null && c.moveToFirst()) 
			{
				int tagName = c.getColumnIndex("tag_name");
				int tagId = c.getColumnIndex("tag_id");
          	String name = c.getString(tagName);
          	String id = c.getString(tagId);
          	T2TagHolder tagHolder = new T2TagHolder();
          	tagHolder.setmTagId(id);
          	tagHolder.setmTagName(name);
          	tagHolderList.add(tagHolder);
			}
			if (c != null) {
				c.close();
			}
		}
		
		return tagHolderList;
	}
}
