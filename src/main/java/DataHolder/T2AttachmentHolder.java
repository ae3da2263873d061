/*
 * Maps rows of the "attachments" SQLite table, one per item id with a category type and file name,
 * to holder objects. The static methods share the connection from T2DBAdapter.getSQLiteDB().
 * insertAttachementFile adds rows, ModifyFileName and deleteAttachment change rows matched by
 * item_id, getAttachementsList reads every row, and getFileName looks up one row. The write
 * methods catch and print exceptions rather than throwing them.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class T2AttachmentHolder {
	
	private String mCategoryType = "";	
	private String mItemId = "";
	private String mFileName = "";

	
	private static final String[] mFolderCols = {
		"category_type",
		"item_id",
		"file_name"
	};
	
		
	public String getmCategoryType(){
		return mCategoryType;
	}
	public void setmCategoryType(String mFolderId){
		mCategoryType = mFolderId;
	}
	
	public String getmItemId(){
		return mItemId;
	}
	public void setmItemId(String itemId){
		mItemId = itemId;
	}
	public String getmFileName(){
		return mFileName;
	}
	public void setmFileName(String mUserId){
		mFileName = mUserId;
	}
	private static final String ATTACHMENTS=		"attachments";
	private static final String CATEGORY_TYPE=		"category_type";
	private static final String ITEM_ID=		"item_id";
	private static final String KEY_ID=				"_id";
	private static final String FILE_NAME=			"file_name";
	/**
	 * item_id is the primary key, so a second row for the same item is rejected.
	 */
	public static final String CREATE_TABLE_FOLDER	= "create table "+ATTACHMENTS+"(_id integer, category_type varchar,item_id varchar primary key,file_name varchar);";
	public static final String DROP_TABLE_ATTACHEMENTS	= " DROP TABLE IF EXISTS "+ATTACHMENTS;
	public static final String QUERY				= "select * from "+ATTACHMENTS;
	/**
	 * Callers append the item id or a ? placeholder; getFileName appends ?.
	 */
	public static final String QUERYFORNAME				= "select * from "+ATTACHMENTS+" WHERE "+ITEM_ID+" = ";
	public static final String QUERYFORDELETE				= "delete * from "+ATTACHMENTS+" WHERE "+ITEM_ID+" = ";
	
	/**
	 * Returns the row id of the last row inserted successfully, or -1 for an empty list or a
	 * failure on the first row. insertOrThrow throws on a duplicate item_id, and the catch sits
	 * outside the loop, so the rest of the list is skipped. For example, items A, A, B insert only
	 * the first A and return its row id.
	 */
	public static long insertAttachementFile(ArrayList<T2AttachmentHolder> values) {
		long id = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			id = -1;
		try {
			for(T2AttachmentHolder attachment : values){	
				ContentValues cv = new ContentValues();
				cv.put(CATEGORY_TYPE, attachment.getmCategoryType());
				cv.put(ITEM_ID, attachment.getmItemId());
				cv.put(FILE_NAME, attachment.getmFileName());
				 id = db.insertOrThrow(ATTACHMENTS, null, cv);
				Log.d("LOGIC TEST ONE", "FOLDER INSERTION ROW ID:" + id + ":" +attachment.getmFileName()+":"+attachment.getmCategoryType());
	
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		} 
		
		}
		finally {
				if (db.inTransaction())
					db.endTransaction();
		}
	  return id;
	}
	
	public static long ModifyFileName(String id, String newFileName,boolean isServerData) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try { 
		
		try {
			
				 ContentValues cv = new ContentValues();
				 cv.put(FILE_NAME,newFileName);
				 // Returns the number of rows changed: 1 when the item exists, 0 when no row has
				 // that item_id, and -1 if the update throws.
				 int val = db.update(ATTACHMENTS, cv, ITEM_ID + "=?",
							new String[] { id });
				 status = val;
		
		} catch (Exception e) {
			e.printStackTrace();			
		}
		}
		finally {
				if (db.inTransaction())
					db.endTransaction();
		}
	  return status;
	}
	
	public static long deleteAttachment(String id,boolean isServerData) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
		try {
			// Returns the number of rows deleted, which is 1 or 0 since item_id is unique, or -1
			// on an exception.
			int val = db.delete(ATTACHMENTS, ITEM_ID +"=?",
							new String[] { String.valueOf(id) });
			status = val;
		} catch (Exception e) {
			e.printStackTrace();			
		}
		 
		} finally {
				if (db.inTransaction())
					db.endTransaction();
		}
	  return status;
	}
	
	public static ArrayList<T2AttachmentHolder> getAttachementsList() {
		ArrayList<T2AttachmentHolder>  attachmentList = new ArrayList<T2AttachmentHolder>();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String query = QUERY;
			Cursor cur = db.rawQuery(query, null);
		// An empty table makes moveToFirst false, which gives an empty list.
		if (cur != null && cur.moveToFirst()) {
			// Column indexes are looked up once, before the loop, because they are the same for
			// every row.
			int categoryTypeIndex = cur
					.getColumnIndex(T2AttachmentHolder.CATEGORY_TYPE);
			int itemIdIndex = cur
					.getColumnIndex(T2AttachmentHolder.ITEM_ID);
			int fileNameIndex = cur
					.getColumnIndex(T2AttachmentHolder.FILE_NAME);
			do {

				String categoryType = cur.getString(categoryTypeIndex);
				String itemId = cur.getString(itemIdIndex);
				String fileName = cur.getString(fileNameIndex);
				
				T2AttachmentHolder folder = new T2AttachmentHolder();
				
				folder.setmCategoryType(categoryType);
				folder.setmItemId(itemId);
				folder.setmFileName(fileName);
				attachmentList.add(folder);

			} while (cur.moveToNext());

		}
		if (cur != null)
			cur.close();

		return attachmentList;
	}
	
	public static String getFileName(String id)	{
		
		String query = T2AttachmentHolder.QUERYFORNAME + "?";
		String fileName = null;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		// The id is bound as a parameter. At most one row can match, and null is returned when
		// none does.
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(id) });
		
		if (cur != null && cur.moveToFirst()) {
			int fileNameIndex = cur.getColumnIndex(T2AttachmentHolder.FILE_NAME);
			fileName = cur.getString(fileNameIndex);
			Log.d("LOGIC TEST", "FILE NAME FETCHED IS ::"+fileName);
		}
		if (cur != null)
			cur.close();
		
		return fileName;
		
	}	
		
	
}
