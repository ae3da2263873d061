/*
 * Stores notifications in a SQLite table named notify and turns its rows into holder objects, each
 * labelled by a type string such as the three k…Notification constants. insertNotify writes a JSON
 * array under one type in a single transaction and replaces any row that has the same notifid.
 * readNodifyList, getNotifyFor and deleteNotify read or remove rows by type or by id. Every read
 * passes the category name and the title through T2Utils.decrypt. On insert, only the category
 * name goes through T2Utils.encrypt, and only when isServerData is false. getBadgeCount does not
 * use the table; it adds up three counters kept in shared preferences.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import IxveDor.T2Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class T2NotificationHolder extends T2BaseHolder 
{
	private String notifyId = "";
	private String notifySenderId = "";
	private String notifySender = "";
	private String notifyCategoryId = "";
	private String notifyCategoryname = "";
	private String notifyTitle = "";
	private String notifyData = "";
	private String notifyTime = "";
	private String notifyType = "";
	/**
	 * All callers share these fields. Each getBadgeCount call overwrites them with the raw
	 * preference strings, and they hold "" until the first call.
	 */
	public static String shareCount="";
	public static String discussCount="";
	public static String partnerCount="";
	
	public static String kDiscussionNotification = "kDiscussionNotification";
	public static String kPartnershipNotification = "kPartnershipNotification";
	public static String kSharingNotification = "kSharingNotification";

	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getNotifySenderId() {
		return notifySenderId;
	}
	public void setNotifySenderId(String notifySenderId) {
		this.notifySenderId = notifySenderId;
	}
	public String getNotifySender() {
		return notifySender;
	}
	public void setNotifySender(String notifySender) {
		this.notifySender = notifySender;
	}
	public String getNotifyCategoryId() {
		return notifyCategoryId;
	}
	public void setNotifyCategoryId(String notifyCategoryId) {
		this.notifyCategoryId = notifyCategoryId;
	}

	public String getNotifyCategoryname() {
		return notifyCategoryname;
	}
	public void setNotifyCategoryname(String notifyCategoryname) {
		this.notifyCategoryname = notifyCategoryname;
	}
	public String getNotifyTitle() {
		return notifyTitle;
	}
	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}
	public String getNotifyData() {
		return notifyData;
	}
	public void setNotifyData(String notifyData) {
		this.notifyData = notifyData;
	}
	public String getNotifyTime() {
		return notifyTime;
	}
	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}
	public String getNotifyType() {
		return notifyType;
	}
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	
	public static final String NOTIFY = "notify";
	/**
	 * notifid is the primary key, which lets the replace in insertNotify overwrite a stored
	 * notification instead of adding a second row. The same names are also the keys read from each
	 * JSON object.
	 */
	public static final String NOTIFY_ID = "notifid"; 
	public static final String NOTIFY_SENDER_ID = "senderid";
	public static final String NOTIFY_SENDER = "sender";
	public static final String NOTIFY_CATEGORY_ID = "categoryid";
	public static final String NOTIFY_CATEGORY_NAME = "categoryname";
	public static final String NOTIFY_TITLE = "title";
	public static final String NOTIFY_DATA = "data";
	public static final String NOTIFY_TIME = "notificationtime";
	public static final String NOTIFY_TYPE = "type";
	/* -------- DB table creation query ------*/
	public static final String CREATE_TABLE_NOTIFY = "create table notify(" + 
																"_id" + " integer, " + 
																NOTIFY_ID + " varchar primary key," + 
																NOTIFY_SENDER_ID + " varchar," +
																NOTIFY_SENDER + " varchar," + 
																NOTIFY_CATEGORY_ID + " varchar," +
																NOTIFY_CATEGORY_NAME + " varchar," + 
																NOTIFY_TITLE + " varchar," +
																NOTIFY_DATA + " varchar," + 
																NOTIFY_TIME + " varchar," +
																NOTIFY_TYPE + " varchar" + 
															" )"; 
	
	// ----- Queries----//
	public static final String NOTIFY_QUERY="SELECT * FROM " + NOTIFY ;
	public static final String DROP_TABLE_NOTIFY = " DROP TABLE IF EXISTS " + NOTIFY;
	public static final String DELETED_NOTIFY = " SELECT " + NOTIFY_ID + " FROM " + NOTIFY;
	
	/**
	 * Columns requested by getNotifyFor's query; _id is left out.
	 */
	public static final String[] kNOTIFY_COLUMNS = { NOTIFY_ID,NOTIFY_SENDER_ID,NOTIFY_SENDER,NOTIFY_CATEGORY_ID,NOTIFY_CATEGORY_NAME,NOTIFY_TITLE,NOTIFY_DATA,NOTIFY_TIME,NOTIFY_TYPE };
	
	/**
	 * Returns the notifications of one type, newest first by notificationtime. That column holds
	 * text, so rows are ordered by string comparison, not by number: with times "9" and "10",
	 * descending order puts "9" first.
	 */
	public static ArrayList<T2NotificationHolder> readNodifyList(String searchType){
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String  Query= NOTIFY_QUERY;
		Query += "  WHERE type= ?";
		Query += " ORDER BY notificationtime desc";
		ArrayList<T2NotificationHolder> notifyList = new ArrayList<T2NotificationHolder>();
		Cursor c = db.rawQuery(Query, new String[]{String.valueOf(searchType)});
		if (c != null && c.moveToFirst()) 
		{
			int id = c.getColumnIndex(NOTIFY_ID);
			int senderid = c.getColumnIndex(NOTIFY_SENDER_ID);
			int sender = c.getColumnIndex(NOTIFY_SENDER);
			int categoryid = c.getColumnIndex(NOTIFY_CATEGORY_ID);
			int categoryname = c.getColumnIndex(NOTIFY_CATEGORY_NAME);
			int title = c.getColumnIndex(NOTIFY_TITLE);
			int data = c.getColumnIndex(NOTIFY_DATA);
			int time = c.getColumnIndex(NOTIFY_TIME);
			int type = c.getColumnIndex(NOTIFY_TYPE);
			do
			{
				T2NotificationHolder data2 = new T2NotificationHolder();
				data2.setNotifyId(c.getString(id));
				data2.setNotifySenderId(c.getString(senderid));
				data2.setNotifySender(c.getString(sender));
				data2.setNotifyCategoryId(c.getString(categoryid));
				// Category name and title are decrypted on the way out; every other column is
				// returned as stored.
				data2.setNotifyCategoryname(T2Utils.decrypt(c.getString(categoryname)));
				data2.setNotifyTitle(T2Utils.decrypt(c.getString(title)));
				data2.setNotifyData(c.getString(data));
				data2.setNotifyTime(c.getString(time));
				data2.setNotifyType(c.getString(type));
				
			notifyList.add(data2);
			}while (c.moveToNext()); 
		}
		if (c != null)
			c.close();
		
		return notifyList;
	}
	
	/**
	 * Every array element needs notifid, sender and notificationtime. Types other than partnership
	 * also need senderid, categoryid, categoryname and title, and every type except sharing needs
	 * data. A missing key throws JSONException, which ends the transaction unsuccessfully, so no
	 * element of the batch is kept and the method returns -1. Otherwise it returns the row id of
	 * the last element, or -1 for an empty array.
	 */
	public static long insertNotify(JSONArray jsonValues, boolean isServerData,String NotificationType ){ 
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		long status = -1;
		DatabaseUtils.InsertHelper ih = null;
		try{
			// Column indexes are resolved once from the table, so each loop pass only binds
			// values.
			ih = new DatabaseUtils.InsertHelper(db, NOTIFY);
			int notifid = ih.getColumnIndex(NOTIFY_ID);
			int senderid = ih.getColumnIndex(NOTIFY_SENDER_ID);
			int sender = ih.getColumnIndex(NOTIFY_SENDER);
			int categoryid = ih.getColumnIndex(NOTIFY_CATEGORY_ID);
			int categoryname = ih.getColumnIndex(NOTIFY_CATEGORY_NAME);
			int title = ih.getColumnIndex(NOTIFY_TITLE);
			int data = ih.getColumnIndex(NOTIFY_DATA);
			int notificationtime = ih.getColumnIndex(NOTIFY_TIME);
			int type = ih.getColumnIndex(NOTIFY_TYPE);
			
			// One transaction covers the whole loop, so either every element is stored or, after
			// any exception, none is.
			db.beginTransaction();
			for(int i=0;i<jsonValues.length();i++)
			{
				JSONObject jsonData = jsonValues.getJSONObject(i);
				
				T2NotificationHolder notifyData = new T2NotificationHolder();
				notifyData.setNotifyId(jsonData.getString(NOTIFY_ID));
				notifyData.setNotifySender(jsonData.getString(NOTIFY_SENDER));
				notifyData.setNotifyTime(jsonData.getString(NOTIFY_TIME));
				notifyData.setNotifyType(NotificationType);
				
				if(NotificationType.equals(kPartnershipNotification))
				{
					notifyData.setNotifySenderId("");
					notifyData.setNotifyCategoryId("");
					notifyData.setNotifyCategoryname("");
					notifyData.setNotifyTitle("");
				}
				else
				{
					notifyData.setNotifySenderId(jsonData.getString(NOTIFY_SENDER_ID));
					notifyData.setNotifyCategoryId(jsonData.getString(NOTIFY_CATEGORY_ID));
					notifyData.setNotifyCategoryname(jsonData.getString(NOTIFY_CATEGORY_NAME));
					notifyData.setNotifyTitle(jsonData.getString(NOTIFY_TITLE));
				}
				
				if(NotificationType.equals(kSharingNotification))
				{
					notifyData.setNotifyData("");
				}
				else
				{
					notifyData.setNotifyData(jsonData.getString(NOTIFY_DATA));
				}
				
				// prepareForReplace must be called before the binds of each row. It makes execute
				// run an insert-or-replace, so a notifid already in the table has its row replaced
				// instead of rejected, and _id, which is never bound, becomes NULL in that row.
				ih.prepareForReplace();
				ih.bind(notifid, jsonData.getString(NOTIFY_ID));
				ih.bind(sender, jsonData.getString(NOTIFY_SENDER));
				ih.bind(notificationtime, jsonData.getString(NOTIFY_TIME));
				ih.bind(type, NotificationType);
				
				if(NotificationType.equals(kPartnershipNotification))
				{
					ih.bind(senderid, "");
					ih.bind(categoryid, "");
					ih.bind(title, "");
					ih.bind(categoryname, "");
				}
				else
				{
					ih.bind(senderid, jsonData.getString(NOTIFY_SENDER_ID));
					ih.bind(categoryid, jsonData.getString(NOTIFY_CATEGORY_ID));
					ih.bind(title, jsonData.getString(NOTIFY_TITLE));
					// Server data is stored as received, and other data is encrypted here first.
					// The title is bound without encryption in both cases.
					if(isServerData)
						ih.bind(categoryname, jsonData.getString(NOTIFY_CATEGORY_NAME));
					else
						ih.bind(categoryname, T2Utils.encrypt(jsonData.getString(NOTIFY_CATEGORY_NAME)));
				}
				if(NotificationType.equals(kSharingNotification))
				{
					ih.bind(data, "");
				}
				else
				{
					ih.bind(data, jsonData.getString(NOTIFY_DATA));
				}
				
				// execute returns the new row id or -1, and status keeps only the last element's
				// result.
				status = ih.execute();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			status = -1;
		}
		finally{
			if (db.inTransaction())
		    {
		         db.endTransaction();
		    }
			if (ih != null)
				ih.close();
		}
		return status;
	}

	/**
	 * Deletes inside its own transaction. Returns the number of rows removed, which is 0 or 1
	 * because notifid is the primary key, or -1 on an exception. String.valueOf sends a null id as
	 * the text "null".
	 */
	public static long deleteNotify( String notificationId ){ 
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try{
			db.beginTransaction();
			status =  db.delete(NOTIFY,NOTIFY_ID+"=?", new String[]{String.valueOf(notificationId)});
			db.setTransactionSuccessful();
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
	 * A null or empty id returns null without touching the database. Otherwise the holder's id
	 * comes from the argument, and the other fields come from the first matching row, or stay
	 * empty when no row matches.
	 */
	public static T2NotificationHolder getNotifyFor( String notifyId, Context inConext){
		
		T2NotificationHolder newNotify = null;

		if( null != notifyId && notifyId.length() > 0 ){
			
			newNotify = new T2NotificationHolder();

			SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			Cursor mCursor = db.query(NOTIFY, kNOTIFY_COLUMNS,
					NOTIFY_ID + "=?", new String[]{notifyId}, null, null,
					null);

			// Column indexes depend only on the query's columns, so they can be read before the
			// cursor is moved to a row.
			int senderid = mCursor.getColumnIndex(NOTIFY_SENDER_ID);
			int sender = mCursor.getColumnIndex(NOTIFY_SENDER);
			int categoryid = mCursor.getColumnIndex(NOTIFY_CATEGORY_ID);
			int categoryname = mCursor.getColumnIndex(NOTIFY_CATEGORY_NAME);
			int notifytitle = mCursor.getColumnIndex(NOTIFY_TITLE);
			int notifydata = mCursor.getColumnIndex(NOTIFY_DATA);
			int notifytime = mCursor.getColumnIndex(NOTIFY_TIME);
			int notifytype = mCursor.getColumnIndex(NOTIFY_TYPE);
			newNotify.setNotifyId(notifyId);
			if (mCursor.moveToFirst()) {
			newNotify.setNotifySenderId(mCursor.getString(senderid));
			newNotify.setNotifySender(mCursor.getString(sender));
			newNotify.setNotifyCategoryId(mCursor.getString(categoryid));
			// Category name and title are decrypted the same way as in readNodifyList.
			newNotify.setNotifyCategoryname(T2Utils.decrypt(mCursor.getString(categoryname)));
			newNotify.setNotifyTitle(T2Utils.decrypt(mCursor.getString(notifytitle)));
			newNotify.setNotifyData(mCursor.getString(notifydata));
			newNotify.setNotifyTime(mCursor.getString(notifytime));
			newNotify.setNotifyType(mCursor.getString(notifytype));
			}

			mCursor.close();
		}
			
		return newNotify;
	}
	
	
	
	/**
	 * Reads three string counters from the private preferences file "APP". Each key is a type
	 * constant plus "_COUNT", and a missing key reads as "0". The values are stored in the static
	 * count fields and their sum is returned: "3", "0" and "2" give 5. A stored value that is not
	 * an integer makes parseInt throw NumberFormatException.
	 */
	public static int getBadgeCount(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("APP",0);
		shareCount =prefs.getString(kSharingNotification + "_COUNT", "0");
		partnerCount =prefs.getString(kPartnershipNotification + "_COUNT", "0");
		discussCount =prefs.getString(kDiscussionNotification + "_COUNT", "0");	
		
		int totalCount=Integer.parseInt(shareCount)+Integer.parseInt(partnerCount)+Integer.parseInt(discussCount);
		return totalCount;
	}
	
}
