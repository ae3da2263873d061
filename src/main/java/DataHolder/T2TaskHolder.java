/*
 * Holds one task's fields and, through static methods, reads and writes the SQLite "task" table
 * from T2DBAdapter.getSQLiteDB(). Local inserts pass title, description, with and where through
 * T2Utils.encrypt. The list and lookup readers decrypt them again, so text search runs in Java on
 * each row rather than in SQL. Sync state lives in two flags: edits set "modified" and deletions
 * set "deleted". getUpdatedTasks and getMarkedAsDeletedTasks collect those rows, and
 * updateTaskTable then clears the flags and removes the deleted rows. Other helpers link tasks to
 * calendar event ids and reference ids, re-encrypt the text after a password change and remove
 * geofences.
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
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalrelor.googlemap.GeofenceRemover;
import com.jalrelor.utils.Utils;
import com.ralrilio.jalrelor.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Instances are plain data carriers that the static readers fill and the insert methods consume.
 * The modified time comes from the base holder's setModifiedTime and getModifiedTime.
 */
public final class T2TaskHolder extends T2BaseHolder {
	
	// Number of filter options.
	public static final int kTasksEverything = 1;
	/**
	 * The list and count methods compare nDataType against these values. getTaskList treats any
	 * value it does not test, such as kTasksTagFilter, the same as kTasksEverything and returns
	 * open tasks.
	 */
	public static final int kTasksToday = 2;
	public static final int kTasksTomorrow = 3;
	public static final int kTasksThisWeek = 4;
	public static final int kTasksCompleted = 5;
	public static final int kTasksTagFilter = 6;
	public static final int kTasksFolderFilter = 7;
	public static final int kTasksPartnersFilter = 9;
	
	
	/**
	 * Column names used in every query below. They must stay equal to the names in
	 * CREATE_TABLE_TASK, because cursors look columns up by these strings, and getColumnIndex
	 * returns -1 for a name that is not present.
	 */
	public static final String KEY_ID = "_id";
	public static final String TASK_ID = "task_id";
	public static final String TASK_CREATOR_ID = "taskcreatorid";
	public static final String TASK_OWNER_ID = "taskownerid";
	public static final String TASK_TITLE = "tasktitle";
	public static final String TASK_DESCRIPTION = "taskdescription";
	public static final String TASK_WITH = "taskwith";
	public static final String TASK_WHERE = "taskwhere";
	public static final String TASK_WHEN = "taskwhen";
	public static final String TASK_SHARED_IDS = "sharedids";
	public static final String TASK_DATE = "taskdate";
	public static final String FORMATTED_DATE = "formatteddate";
	/**
	 * Stored as 0 or 1. The mark methods write 1 for completed and 0 for open, and the filters
	 * test for exactly these two values.
	 */
	public static final String TASK_COMPLETED = "taskcompleted";
	/**
	 * Soft-delete flag. markTaskAsDeleted sets it to 1 and the list readers require 0.
	 * getMarkedAsDeletedTasks picks the rows holding 1 so that updateTaskTable can remove them for
	 * good.
	 */
	public static final String DELETE_STATUS = "deleted";
	/**
	 * Sync flag: 1 means the row has local changes still to send. getUpdatedTasks selects rows
	 * holding 1. The mark methods, ModifyTasks, ModifyTaskTags and updateTaskIfDifferent set it,
	 * server inserts write 0, and updateTaskTable resets it to 0.
	 */
	public static final String MODIFIED = "modified";
	/**
	 * Local writes store whole seconds since the epoch, computed as milliseconds divided by 1000.
	 * Server inserts store whatever getModifiedTime returns.
	 */
	public static final String MODIFIED_TIME1 = "modifiedtime";
	/**
	 * Calendar event linked to the task. The column defaults to -1, the same value getEventIDFor
	 * returns when no row matches.
	 */
	public static final String TASK_EVENT_ID = "taskeventid";
	public static final String TASK_ORIGIN_TYPE = "origintype";
	public static final String TASK_ORIGIN_ID = "originid";
	/**
	 * Stored as the text of a JSON array. Readers rebuild it with new JSONArray, and eventExists
	 * compares its elements one by one.
	 */
	public static final String TASK_REFERENCEIDS = "referenceids";
	public static final String TASK_LOCATION = "tasklocation";
	public static final String TASK_FOLDER = "folderid";
	public static final String TASK_GEOFENCING_RADIUS = "geofencing_radius";
	public static final String TASK_TRANSITION_TYPE = "transition_type";
	public static final String TASK_TAG_IDS = "tag_ids";
	
	
	
	public static final String TASK = "task";
	public static final String task = "FOR navigating using shorcut";
	
	/**
	 * Projection used by getTaskFor. It leaves out _id, taskdate, deleted and modified, so a
	 * reader using it cannot see those columns.
	 */
	public static final String kTASK_COLUMNS[] =	{TASK_ID, 
													 TASK_CREATOR_ID, 
													 TASK_OWNER_ID, 
													 TASK_SHARED_IDS,
		                                             TASK_TITLE,
		                                             TASK_DESCRIPTION,
		                                             TASK_WITH,
		                                             TASK_WHERE,
		                                             TASK_WHEN,
		                                             TASK_COMPLETED,
		                                             MODIFIED_TIME1,
		                                             TASK_EVENT_ID,
		                                             TASK_ORIGIN_TYPE,
		                                             TASK_ORIGIN_ID,
		                                             TASK_REFERENCEIDS,
		                                             TASK_LOCATION,
		                                             TASK_FOLDER,
		                                             TASK_GEOFENCING_RADIUS,
		                                             TASK_TRANSITION_TYPE,
		                                             TASK_TAG_IDS,
		                                             };

	public static final String DROP_TABLE_TASK = " DROP TABLE IF EXISTS task";
	
	/**
	 * task_id is the primary key. That is what makes the InsertHelper replace in insertTasks and
	 * insertTask overwrite an existing row with the same id instead of adding a second one.
	 */
	public static final String CREATE_TABLE_TASK = "create table task(_id integer, task_id varchar primary key," +
            "taskcreatorid varchar," +
            "taskownerid varchar," +
            "taskeventid integer default -1," +
            "tasktitle varchar," +
            "taskdescription varchar," +
            "taskwith varchar," +
            "taskwhere varchar," +
            "taskwhen varchar," +
            "sharedids varchar," +
            "taskdate varchar," +
            "taskcompleted integer default 0," +
            "deleted integer default 0," +
            "modified integer default 1," +
            "modifiedtime varchar," +
            "origintype varchar," +
            "originid varchar," +
            "referenceids varchar, " +
            "tasklocation varchar, " +
            "folderid varchar," +
            "geofencing_radius integer," +
            "transition_type integer," +
            "tag_ids varchar)";
	
	/**
	 * Strings start empty, so inserting a holder whose field was never set stores an empty string
	 * rather than NULL. The readers may still overwrite these fields with NULL taken from the
	 * cursor.
	 */
	private String task_id = "";
	private String taskCreator_id = "";
	private String taskOwner_id = "";
	private String taskTitle = "";
	private String taskDescription = "";
	private String taskWith = "";
	private String taskWhrere = "";
	private String taskWhen = "";
	private String taskNotify = "";
	private String taskShared = "";
	/**
	 * Task ids the task is shared with, persisted as JSON text in sharedids and parsed back with
	 * new JSONArray. Both insert methods call toString on it, so it must be non-null before an
	 * insert.
	 */
	private JSONArray taskShredIds = null;
	private String taskOther = "";
	/**
	 * Holds the text of the 0 or 1 stored in taskcompleted.
	 */
	private String taskCompleted = "";
	private String folderId = "";
	private String tagIds = "";
	private String originId = "";
	private String originType = "";
	/**
	 * May stay null. The inserts skip binding the column when it is null, and the readers only
	 * parse a stored value that is non-null.
	 */
	private JSONArray referenceIds = null;
	private String location = "";
	/**
	 * Local inserts bind this value as it is. Server inserts ignore it and keep the event id
	 * already stored for the same task_id.
	 */
	private long taskEventId;
	/**
	 * Bound as a long on insert, but every reader loads it back with getInt.
	 */
	private long geofenceRadius;
	private int geoTransition;
	
	public String getTagIds() {
		return tagIds;
	}

	public void setTagIds(String tagIds) {
		this.tagIds = tagIds;
	}

	public int getGeoTransition() {
		return geoTransition;
	}

	public void setGeoTransition(int geoTransition) {
		this.geoTransition = geoTransition;
	}

	public long getGeofenceRadius() {
		return geofenceRadius;
	}

	public void setGeofenceRadius(long geofenceRadius) {
		this.geofenceRadius = geofenceRadius;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getOriginType() {
		return originType;
	}

	public void setOriginType(String originType) {
		this.originType = originType;
	}

	public JSONArray getReferenceIds() {
		return referenceIds;
	}

	public void setReferenceIds(JSONArray referenceIds) {
		this.referenceIds = referenceIds;
	}

	public long getTaskEventId() {
		return taskEventId;
	}

	public void setTaskEventId(long taskEventId) {
		this.taskEventId = taskEventId;
	}

	public JSONArray getTaskShredIds() {
		return taskShredIds;
	}

	public void setTaskShredIds(JSONArray taskShredIds) {
		this.taskShredIds = taskShredIds;
	}
	
	public String getTask_id() {
		return task_id;
	}

	public String getTaskWith() {
		return taskWith;
	}

	public void setTaskWith(String taskWith) {
		this.taskWith = taskWith;
	}

	public String getTaskWhrere() {
		return taskWhrere;
	}

	public void setTaskWhrere(String taskWhrere) {
		this.taskWhrere = taskWhrere;
	}

	public String getTaskWhen() {
		return taskWhen;
	}

	public void setTaskWhen(String taskWhen) {
		this.taskWhen = taskWhen;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTaskCreator_id() {
		return taskCreator_id;
	}

	public void setTaskCreator_id(String taskCreator_id) {
		this.taskCreator_id = taskCreator_id;
	}

	public String getTaskOwner_id() {
		return taskOwner_id;
	}

	public void setTaskOwner_id(String taskOwner_id) {
		this.taskOwner_id = taskOwner_id;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public void setTaskDescription(String taskDescription) {
		this.taskDescription = taskDescription;
	}

	public String getTaskNotify() {
		return taskNotify;
	}

	public void setTaskNotify(String taskNotify) {
		this.taskNotify = taskNotify;
	}

	public String getTaskShared() {
		return taskShared;
	}

	public void setTaskShared(String taskShared) {
		this.taskShared = taskShared;
	}

	public String getTaskOther() {
		return taskOther;
	}

	public void setTaskOther(String taskOther) {
		this.taskOther = taskOther;
	}

	public String getTaskCompleted() {
		return taskCompleted;
	}

	public void setTaskCompleted(String taskCompleted) {
		this.taskCompleted = taskCompleted;
	}
	
	///////////////////////////////TASK SPECIFIC CODES////////////////////////////////
	
	private static final String TASK_QUERY = "SELECT *  FROM task";
	
	/**
	 * Returns decrypted, non-deleted tasks for a date or completion filter, soonest TASK_WHEN
	 * first. nDataType picks the WHERE clause. strSearchString must not be null, because trim is
	 * called on it.
	 */
	public static ArrayList<T2TaskHolder> getTaskList(int nDataType, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query =TASK_QUERY;
		// A blank search string turns search off. A non-blank one is kept untrimmed, so "  milk "
		// only matches text that contains the spaces too. Matching uses String.contains and is
		// case-sensitive.
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter =null;
		
		if ( nDataType == kTasksEverything) { strFilter=TASK_COMPLETED + "=0"; }
		else if ( nDataType == kTasksThisWeek) {
			// Week, today and tomorrow share one pattern: open tasks whose TASK_WHEN lies strictly
			// between the two DateHelper bounds. A task sitting exactly on either bound is left
			// out.
			long lDate = DateHelper.getThisMondayMorning();
			long lEndDate = DateHelper.getNextSundayEvening();
			strFilter = TASK_COMPLETED + "=0 AND " + TASK_WHEN + ">" +
							lDate + " AND " + TASK_WHEN + "<" + lEndDate;
		}
		else if ( nDataType == kTasksToday) {
			long lDate = DateHelper.getTodayMorning();
			long lEndDate = DateHelper.getTodayEvening();
			strFilter = TASK_COMPLETED + "=0 AND " + TASK_WHEN + ">" +
					lDate + " AND " + TASK_WHEN + "<" + lEndDate;
		}
		else if ( nDataType == kTasksTomorrow) {
			long lDate = DateHelper.getTomorrowMorning();
			long lEndDate = DateHelper.getTomorrowEvening();
			strFilter = TASK_COMPLETED + "=0 AND " + TASK_WHEN + ">" +
					lDate + " AND " + TASK_WHEN + "<" + lEndDate;
		}
		else if ( nDataType == kTasksCompleted ) { strFilter = TASK_COMPLETED + "=1";  }
		else {strFilter = TASK_COMPLETED + "=0";}
		
		Query +=  " WHERE " + strFilter;
		// Soft-deleted rows are excluded whichever filter was chosen.
		Query += " AND " + DELETE_STATUS + "=" + 0;
		

		
		Query += " ORDER BY "+TASK_WHEN+" asc";
	        
		Cursor c = db.rawQuery(Query, null);
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		// Column indexes are looked up once per query rather than once per row.
		if (c != null && c.moveToFirst()) {
    		int nId = c.getColumnIndex(TASK_ID);
    		int nCreator = c.getColumnIndex(TASK_CREATOR_ID);
    		int nTitle = c.getColumnIndex(TASK_TITLE);
            int nWhere = c.getColumnIndex(TASK_WHERE);
            int nWhen = c.getColumnIndex(TASK_WHEN);
            int nModifiedtime = c.getColumnIndex(MODIFIED_TIME1);
            int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
            int sharedIdsIndex= c.getColumnIndex(TASK_SHARED_IDS);
            int completedIndex = c.getColumnIndex(TASK_COMPLETED);
            int originIdIndex = c.getColumnIndex(TASK_ORIGIN_ID);
            int originTypeIndex = c.getColumnIndex(TASK_ORIGIN_TYPE);
            int referenceIdsIndex = c.getColumnIndex(TASK_REFERENCEIDS);
            int locationIndex = c.getColumnIndex(TASK_LOCATION);
            int folderIndex = c.getColumnIndex(TASK_FOLDER);
            int radiusIndex = c.getColumnIndex(TASK_GEOFENCING_RADIUS);
            int transitionIndex = c.getColumnIndex(TASK_TRANSITION_TYPE);
            int tagIndex  = c.getColumnIndex(TASK_TAG_IDS);
            
        	do { 
        		// Title and description are decrypted before the search test, because the stored
        		// text is the encrypted form for locally inserted tasks.
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		// In a do-while, continue jumps to the moveToNext condition, so a row that fails
        		// the search is skipped and iteration still advances. With search off, every row
        		// passes this test.
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		T2TaskHolder task = new T2TaskHolder();
        		task.setTask_id(c.getString(nId));
        		task.setTaskCreator_id(c.getString(nCreator));
        		task.setTaskTitle(strEventTitle);
        		task.setTaskDescription(strEventDesc);
        		task.setTaskWhrere(c.getString(nWhere));
        		task.setTaskWhen(c.getString(nWhen));
        		task.setModifiedTime(c.getString(nModifiedtime));
        		task.setTaskCompleted(c.getString(completedIndex));
        		task.setOriginId(c.getString(originIdIndex));
        		task.setOriginType(c.getString(originTypeIndex));
        		task.setLocation(c.getString(locationIndex));
        		task.setFolderId(c.getString(folderIndex));
        		// The radius and transition columns are read as ints and stored into the long and
        		// int fields.
        		task.setGeofenceRadius(c.getInt(radiusIndex));
        		task.setGeoTransition(c.getInt(transitionIndex));
        		task.setTagIds(c.getString(tagIndex));
        		
        		String sharedIds = c.getString(sharedIdsIndex);
        		String references = c.getString(referenceIdsIndex);
        		// The shared ids and the references share one try block. If the shared ids fail to
        		// parse, the references are not set either, yet the task is still added with those
        		// fields left null.
        		try {
					task.setTaskShredIds( new JSONArray(sharedIds));
					if(references!=null)
					task.setReferenceIds(new JSONArray(references));
				} catch (JSONException e) {
					e.printStackTrace();
				}
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks;
		
	}
	/**
	 * Counts non-deleted tasks in one folder that pass the search: open tasks for type 1,
	 * completed tasks for type 5. It uses the same decrypt-then-contains test as the list methods.
	 * folderName selects the folder clause, and FolderId is bound only when folderName names a
	 * real folder.
	 */
	public static int getTaskCountForFolder(int nDataType, String folderName, String FolderId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query ="select * from task";
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) { strFilter=TASK_COMPLETED + "=0"; }
		else if ( nDataType == kTasksCompleted ) { strFilter = TASK_COMPLETED + "=1";  }
		
		// "Default Folder" means tasks whose folder id is empty or NULL. An empty folder id is
		// also what ModifyTasks leaves behind when it clears a folder.
		if(folderName.equals("Default Folder")){
			Query +=  " WHERE" + " ("+TASK_FOLDER+" = "+"\""+"\"" + " OR " +TASK_FOLDER+ " IS NULL)";
			Query += " AND " + strFilter ;
		}
		else if(!folderName.equals("All Folders")){
			Query +=  " WHERE" + " "+TASK_FOLDER+" = ?" ;
			args = new String[] {String.valueOf(FolderId)};
			Query += " AND " + strFilter ;
		}
		else{
			Query += " WHERE "+ strFilter ;
		}
		Query += " AND " + DELETE_STATUS + "=" + 0;
		
	    Cursor c = db.rawQuery(Query, args);
		int counttask = 0;
		 int nTitle = c.getColumnIndex(TASK_TITLE);
         int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
		if (c != null && c.moveToFirst()) {
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		// Only rows that pass the search add to the count. For example, five rows in the
        		// folder with two matching the search give 2.
        		counttask ++;
                
    		}while (c.moveToNext());
    		Log.d("LOGIC TEST ONE", "QUERY IS "+Query+":"+counttask);
        }
		if (c != null)
			c.close();
		return counttask;
		
	}
	/**
	 * Same selection as getTaskCountForFolder, but it builds full decrypted holders. Unlike
	 * getTaskList it adds no ORDER BY, so rows come back in whatever order SQLite returns them.
	 */
	public static ArrayList<T2TaskHolder> getTaskListForFolder(int nDataType, String folderName, String folderId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query =TASK_QUERY;
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) { strFilter=TASK_COMPLETED + "=0"; }
		else if ( nDataType == kTasksCompleted ) { strFilter = TASK_COMPLETED + "=1";  }
		
		if(folderName.equals("Default Folder")){
			Query +=  " WHERE" + " ("+TASK_FOLDER+" = "+"\""+"\"" + " OR " +TASK_FOLDER+ " IS NULL)";
			Query += " AND " + strFilter ;
		}
		else if(!folderName.equals("All Folders")){
			Query +=  " WHERE" + " "+TASK_FOLDER+" = ?" ;
			args = new String[] {String.valueOf(folderId)};
			Query += " AND " + strFilter ;
		}
		else{
			Query += " WHERE "+ strFilter ;
		}
	
		Query += " AND " + DELETE_STATUS + "=" + 0;
		
	    Cursor c = db.rawQuery(Query, args);
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		if (c != null && c.moveToFirst()) {
    		int nId = c.getColumnIndex(TASK_ID);
    		int nCreator = c.getColumnIndex(TASK_CREATOR_ID);
    		int nTitle = c.getColumnIndex(TASK_TITLE);
            int nWhere = c.getColumnIndex(TASK_WHERE);
            int nWhen = c.getColumnIndex(TASK_WHEN);
            int nModifiedtime = c.getColumnIndex(MODIFIED_TIME1);
            int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
            int sharedIdsIndex= c.getColumnIndex(TASK_SHARED_IDS);
            int completedIndex = c.getColumnIndex(TASK_COMPLETED);
            int originIdIndex = c.getColumnIndex(TASK_ORIGIN_ID);
            int orginationTypeIndex = c.getColumnIndex(TASK_ORIGIN_TYPE);
            int referenceIdsIndex = c.getColumnIndex(TASK_REFERENCEIDS);
            int locationIndex = c.getColumnIndex(TASK_LOCATION);
            int folderIndex = c.getColumnIndex(TASK_FOLDER);
            int radiusIndex = c.getColumnIndex(TASK_GEOFENCING_RADIUS);
            int transitionIndex = c.getColumnIndex(TASK_TRANSITION_TYPE);
            int tagIndex = c.getColumnIndex(TASK_TAG_IDS);
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		T2TaskHolder task = new T2TaskHolder();
        		task.setTask_id(c.getString(nId));
        		task.setTaskCreator_id(c.getString(nCreator));
        		task.setTaskTitle(strEventTitle);
        		task.setTaskDescription(strEventDesc);
        		task.setTaskWhrere(c.getString(nWhere));
        		task.setTaskWhen(c.getString(nWhen));
        		task.setModifiedTime(c.getString(nModifiedtime));
        		task.setTaskCompleted(c.getString(completedIndex));
        		
        		task.setOriginId(c.getString(originIdIndex));
        		task.setOriginType(c.getString(orginationTypeIndex));
        		task.setLocation(c.getString(locationIndex));
        		task.setFolderId(c.getString(folderIndex));
        		
        		task.setGeofenceRadius(c.getInt(radiusIndex));
        		task.setGeoTransition(c.getInt(transitionIndex));
        		task.setTagIds(c.getString(tagIndex));
        		
        		String sharedIds = c.getString(sharedIdsIndex);
        		String references = c.getString(referenceIdsIndex);
        		try {
					task.setTaskShredIds( new JSONArray(sharedIds));
					if(references!=null)
					task.setReferenceIds(new JSONArray(references));
				} catch (JSONException e) {
					e.printStackTrace();
				}
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks;
		
	}
	
	/**
	 * Counts non-deleted tasks whose sharedids text contains partnerId and that pass the search,
	 * for type 1 (open) or type 5 (completed).
	 */
	public static int getTaskCountForPartner(int nDataType, String partnerId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query ="select * from task";
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) {
			strFilter=TASK_COMPLETED + "=0";
			Query +=  " WHERE " + strFilter ;
			// LIKE with % on both sides is a substring test on the stored JSON text, so partnerId
			// 12 also matches a row whose shared ids contain 312. SQLite LIKE also ignores ASCII
			// case.
			Query += " AND " + TASK_SHARED_IDS +" LIKE ?";
			args = new String[] {"%"+partnerId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		else if ( nDataType == kTasksCompleted ) {
			strFilter = TASK_COMPLETED + "=1";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_SHARED_IDS +" LIKE ?";
			args = new String[] {"%"+partnerId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		
	    Cursor c = db.rawQuery(Query, args);
		// Empty holders are collected only so the count can be taken from the list size after the
		// search filter.
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		if (c != null && c.moveToFirst()) {
        		int sharedIdsIndex= c.getColumnIndex(TASK_SHARED_IDS);
        		int nTitle = c.getColumnIndex(TASK_TITLE);
        	
               int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
           
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		
        		String sharedIds = c.getString(sharedIdsIndex);
             
        		T2TaskHolder task = new T2TaskHolder();
               
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks.size();
		
	}
		
	/**
	 * Tag counterpart of getTaskCountForPartner: it matches tagId as a substring of tag_ids, with
	 * the same status filter and search test.
	 */
	public static int getTaskCountForTags(int nDataType, String tagId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query ="select * from task";
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) {
			strFilter=TASK_COMPLETED + "=0";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_TAG_IDS +" LIKE ?";
			args = new String[] {"%"+tagId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		else if ( nDataType == kTasksCompleted ) {
			strFilter = TASK_COMPLETED + "=1";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_TAG_IDS +" LIKE ?";
			args = new String[] {"%"+tagId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		
	    Cursor c = db.rawQuery(Query, args);
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		if (c != null && c.moveToFirst()) {
        		int tagIdsIndex= c.getColumnIndex(TASK_TAG_IDS);
        		int nTitle = c.getColumnIndex(TASK_TITLE);
               int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
           
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		
        		String tagIds = c.getString(tagIdsIndex);
             
        		T2TaskHolder task = new T2TaskHolder();
        		task.setTagIds(tagIds);
               
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks.size();
		
	}
	
	/**
	 * Returns full decrypted tasks shared with partnerId, open for type 1 or completed for type 5.
	 * Rows are matched with the same substring rule as getTaskCountForPartner.
	 */
	public static ArrayList<T2TaskHolder> getTaskListForPartner(int nDataType, String partnerId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query =TASK_QUERY;
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) {
			strFilter=TASK_COMPLETED + "=0";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_SHARED_IDS +" LIKE ?";
			args = new String[] {"%"+partnerId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		else if ( nDataType == kTasksCompleted ) {
			strFilter = TASK_COMPLETED + "=1";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_SHARED_IDS +" LIKE ?";
			args = new String[] {"%"+partnerId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		
	    Cursor c = db.rawQuery(Query, args);
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		if (c != null && c.moveToFirst()) {
    		int nId = c.getColumnIndex(TASK_ID);
    		int nCreator = c.getColumnIndex(TASK_CREATOR_ID);
    		int nTitle = c.getColumnIndex(TASK_TITLE);
            int nWhere = c.getColumnIndex(TASK_WHERE);
            int nWhen = c.getColumnIndex(TASK_WHEN);
            int nModifiedtime = c.getColumnIndex(MODIFIED_TIME1);
            int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
            int sharedIdsIndex= c.getColumnIndex(TASK_SHARED_IDS);
            int completedIndex = c.getColumnIndex(TASK_COMPLETED);
            int originIdIndex = c.getColumnIndex(TASK_ORIGIN_ID);
            int orginationTypeIndex = c.getColumnIndex(TASK_ORIGIN_TYPE);
            int referenceIdsIndex = c.getColumnIndex(TASK_REFERENCEIDS);
            int locationIndex = c.getColumnIndex(TASK_LOCATION);
            int folderIndex = c.getColumnIndex(TASK_FOLDER);
            int radiusIndex = c.getColumnIndex(TASK_GEOFENCING_RADIUS);
            int transitionIndex = c.getColumnIndex(TASK_TRANSITION_TYPE);
            int tagIndex =  c.getColumnIndex(TASK_TAG_IDS);
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		T2TaskHolder task = new T2TaskHolder();
        		task.setTask_id(c.getString(nId));
        		task.setTaskCreator_id(c.getString(nCreator));
        		task.setTaskTitle(strEventTitle);
        		task.setTaskDescription(strEventDesc);
        		task.setTaskWhrere(c.getString(nWhere));
        		task.setTaskWhen(c.getString(nWhen));
        		task.setModifiedTime(c.getString(nModifiedtime));
        		task.setTaskCompleted(c.getString(completedIndex));
        		
        		task.setOriginId(c.getString(originIdIndex));
        		task.setOriginType(c.getString(orginationTypeIndex));
        		task.setLocation(c.getString(locationIndex));
        		task.setFolderId(c.getString(folderIndex));
        		
        		task.setGeofenceRadius(c.getInt(radiusIndex));
        		task.setGeoTransition(c.getInt(transitionIndex));
        		task.setTagIds(c.getString(tagIndex));
        		
        		String sharedIds = c.getString(sharedIdsIndex);
        		Log.d("LOGIC TEST ONE","SHARED IDS :"+sharedIds);
        		String references = c.getString(referenceIdsIndex);
        		try {
					task.setTaskShredIds( new JSONArray(sharedIds));
					if(references!=null)
					task.setReferenceIds(new JSONArray(references));
				} catch (JSONException e) {
					e.printStackTrace();
				}
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks;
		
	}
	
	/**
	 * Tag counterpart of getTaskListForPartner: it returns tasks whose tag_ids text contains
	 * tagId, each built field by field in the same way.
	 */
	public static ArrayList<T2TaskHolder> getTaskListForTag(int nDataType, String tagId, String strSearchString) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String Query =TASK_QUERY;
		String searchText = (strSearchString.trim().length() > 0)?strSearchString:"";	
		boolean bAdvanceSearch = (searchText.length() > 0);
		String strFilter ="";
		String[] args = null;
		if ( nDataType == kTasksEverything) {
			strFilter=TASK_COMPLETED + "=0";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_TAG_IDS +" LIKE ?";
			args = new String[] {"%"+tagId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		else if ( nDataType == kTasksCompleted ) {
			strFilter = TASK_COMPLETED + "=1";
			Query +=  " WHERE " + strFilter ;
			Query += " AND " + TASK_TAG_IDS +" LIKE ?";
			args = new String[] {"%"+tagId+"%"};
			Query += " AND " + DELETE_STATUS + "=" + 0;
		}
		
	    Cursor c = db.rawQuery(Query, args);
		ArrayList<T2TaskHolder> listTasks = new ArrayList<T2TaskHolder>();
		if (c != null && c.moveToFirst()) {
    		int nId = c.getColumnIndex(TASK_ID);
    		int nCreator = c.getColumnIndex(TASK_CREATOR_ID);
    		int nTitle = c.getColumnIndex(TASK_TITLE);
            int nWhere = c.getColumnIndex(TASK_WHERE);
            int nWhen = c.getColumnIndex(TASK_WHEN);
            int nModifiedtime = c.getColumnIndex(MODIFIED_TIME1);
            int descriptionIndex = c.getColumnIndex(TASK_DESCRIPTION);
            int sharedIdsIndex= c.getColumnIndex(TASK_SHARED_IDS);
            int completedIndex = c.getColumnIndex(TASK_COMPLETED);
            int originIdIndex = c.getColumnIndex(TASK_ORIGIN_ID);
            int orginationTypeIndex = c.getColumnIndex(TASK_ORIGIN_TYPE);
            int referenceIdsIndex = c.getColumnIndex(TASK_REFERENCEIDS);
            int locationIndex = c.getColumnIndex(TASK_LOCATION);
            int folderIndex = c.getColumnIndex(TASK_FOLDER);
            int radiusIndex = c.getColumnIndex(TASK_GEOFENCING_RADIUS);
            int transitionIndex = c.getColumnIndex(TASK_TRANSITION_TYPE);
            int tagIndex =  c.getColumnIndex(TASK_TAG_IDS);
        	do { 
        		String strEventTitle = T2Utils.decrypt(c.getString(nTitle));
        		String strEventDesc = T2Utils.decrypt(c.getString(descriptionIndex));        		
        		
        		if (bAdvanceSearch && !strEventTitle.contains(searchText) && !strEventDesc.contains(searchText)) {
					continue;
        		}
        		
        		T2TaskHolder task = new T2TaskHolder();
        		task.setTask_id(c.getString(nId));
        		task.setTaskCreator_id(c.getString(nCreator));
        		task.setTaskTitle(strEventTitle);
        		task.setTaskDescription(strEventDesc);
        		task.setTaskWhrere(c.getString(nWhere));
        		task.setTaskWhen(c.getString(nWhen));
        		task.setModifiedTime(c.getString(nModifiedtime));
        		task.setTaskCompleted(c.getString(completedIndex));
        		
        		task.setOriginId(c.getString(originIdIndex));
        		task.setOriginType(c.getString(orginationTypeIndex));
        		task.setLocation(c.getString(locationIndex));
        		task.setFolderId(c.getString(folderIndex));
        		
        		task.setGeofenceRadius(c.getInt(radiusIndex));
        		task.setGeoTransition(c.getInt(transitionIndex));
        		task.setTagIds(c.getString(tagIndex));
        		
        		String sharedIds = c.getString(sharedIdsIndex);
        		Log.d("LOGIC TEST ONE","SHARED IDS :"+sharedIds);
        		String references = c.getString(referenceIdsIndex);
        		try {
					task.setTaskShredIds( new JSONArray(sharedIds));
					if(references!=null)
					task.setReferenceIds(new JSONArray(references));
				} catch (JSONException e) {
					e.printStackTrace();
				}
                listTasks.add(task);            
    		}while (c.moveToNext()); 
        }
		if (c != null)
			c.close();
		
		return listTasks;
		
	}
	

	/**
	 * Counts open, non-deleted tasks directly in SQL without any search, so no row has to be
	 * decrypted.
	 */
	public static int getTotalCount() {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		String tasksCountquery = "SELECT COUNT(*) FROM task WHERE "+DELETE_STATUS+"= 0" + " AND "+TASK_COMPLETED + " = 0";
		Cursor c = db.rawQuery(tasksCountquery, null);
		int count = 0;
		if (c != null && c.moveToFirst()) {
			// The result column is found by the literal name COUNT(*), which matches the text of
			// the SELECT expression. Changing that expression means changing this lookup as well.
			count = c.getInt(c.getColumnIndex("COUNT(*)"));
		}
		if (c != null)
			c.close();
		return count;
	}
	
	/**
	 * Soft-deletes each task by task_id inside one transaction. The rows stay in the table until
	 * updateTaskTable removes them. The result is the row count of the last update that ran, or -1
	 * for an empty list. An exception rolls back every update in the batch, because
	 * setTransactionSuccessful is never reached.
	 */
	public static long markTaskAsDeleted(ArrayList<T2TaskHolder> paramArrayList) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction();
			for (T2TaskHolder data : paramArrayList) {
				
				ContentValues cv = new ContentValues();
				cv.put(DELETE_STATUS, 1);
				// Only the holder's task_id is used, so callers can pass holders that carry
				// nothing else.
				status = db.update("task", cv, "task_id=?", new String[] {String.valueOf(data.getTask_id())});
				
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	
	//should contain the update of the modified, modified time columns
	public static long markTasksAsCompleted(ArrayList<T2TaskHolder> paramArrayList) {
		// Both completion and its undo set MODIFIED so that getUpdatedTasks picks up the change.
		// They also stamp MODIFIED_TIME1 in whole seconds; for example, 5,250 ms since the epoch
		// is stored as 5. The return value is the row count of the last update, or -1 for an empty
		// list.
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction();
			for (T2TaskHolder data : paramArrayList) {
				
				ContentValues cv = new ContentValues();
				cv.put(TASK_COMPLETED, 1);
				cv.put(MODIFIED, 1);
				
				cv.put(MODIFIED_TIME1, Calendar.getInstance().getTimeInMillis()/1000);
				status = db.update("task", cv, "task_id=?", new String[] {String.valueOf(data.getTask_id())});
				
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	//should contain the update of the modified, modified time columns
	public static long markTasksAsUnCompleted(ArrayList<T2TaskHolder> paramArrayList) {
		// Mirror of markTasksAsCompleted that writes 0 into taskcompleted inside one transaction.
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		try {
			db.beginTransaction();
			for (T2TaskHolder data : paramArrayList) {
				
				ContentValues cv = new ContentValues();
				cv.put(TASK_COMPLETED, 0);
				cv.put(MODIFIED, 1);
				
				cv.put(MODIFIED_TIME1, Calendar.getInstance().getTimeInMillis()/1000);
				status = db.update("task", cv, "task_id=?", new String[] {String.valueOf(data.getTask_id())});
				
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	
	/**
	 * Removes rows outright by task_id in one transaction, whereas markTaskAsDeleted only flags
	 * them. Returns the last delete's row count, or -1 for an empty list.
	 */
	public static long DeleteTasks(ArrayList<String> deletedList) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		try {
			db.beginTransaction();
			for (String id : deletedList) {
				
				status = db.delete("task", "task_id=?", new String[] {String.valueOf(id)});
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	
	/**
	 * Writes each holder as an insert-or-replace keyed on task_id within one transaction and
	 * returns the rowid from the last execute. isServerData chooses between storing the text
	 * fields as given with MODIFIED set to 0, and encrypting them with a fresh modified time. Any
	 * exception resets the result to -1 and rolls back the whole batch, because
	 * setTransactionSuccessful is skipped.
	 */
	public static long insertTasks(ArrayList<T2TaskHolder> paramArrayList1, boolean isServerData) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		DatabaseUtils.InsertHelper ih = null;
		if (isServerData) {
			Log.d("LOGIC TEST", "Inserting server task,, count=" + paramArrayList1.size());
		}

		try {
			ih = new DatabaseUtils.InsertHelper(db, "task");
			// Column indexes for InsertHelper are resolved once, before the loop, and reused for
			// every row.
			final int taskid = ih.getColumnIndex(TASK_ID);
			final int taskcreatorid = ih.getColumnIndex(TASK_CREATOR_ID);
			final int taskownerid = ih.getColumnIndex(TASK_OWNER_ID);
			final int tasktitle = ih.getColumnIndex(TASK_TITLE);
			final int taskdescription = ih.getColumnIndex(TASK_DESCRIPTION);
			final int taskwith = ih.getColumnIndex(TASK_WITH);
			final int taskwhere = ih.getColumnIndex(TASK_WHERE);
			final int taskwhen = ih.getColumnIndex(TASK_WHEN);
			final int tasksharedids = ih.getColumnIndex(TASK_SHARED_IDS);
			final int taskcompleted = ih.getColumnIndex(TASK_COMPLETED);
			final int modifiedtime = ih.getColumnIndex(MODIFIED_TIME1);
			final int modified = ih.getColumnIndex(MODIFIED);
			final int taskeventid = ih.getColumnIndex(TASK_EVENT_ID);
			final int originid = ih.getColumnIndex(TASK_ORIGIN_ID);
			final int originType = ih.getColumnIndex(TASK_ORIGIN_TYPE);
			final int location = ih.getColumnIndex(TASK_LOCATION);
			final int referenceIds = ih.getColumnIndex(TASK_REFERENCEIDS);
			final int folderId = ih.getColumnIndex(TASK_FOLDER);
			final int radiusIndex = ih.getColumnIndex(TASK_GEOFENCING_RADIUS);
			final int trasitionIndex = ih.getColumnIndex(TASK_TRANSITION_TYPE);
			final int tagIndex = ih.getColumnIndex(TASK_TAG_IDS);

			db.beginTransaction();
			for (T2TaskHolder vaultObject : paramArrayList1) {
				long eventid =  -1;
				// The stored event id must be read before the replace runs, because the replace
				// removes the old row. Server rows are then bound with that id, so the calendar
				// link made on this device survives a server refresh.
				eventid = getEventIDFor(vaultObject.getTask_id());

				// Starting a replace row clears the previous holder's bindings. A column left
				// unbound here, such as referenceids for a null array, therefore does not inherit
				// the previous task's value.
				ih.prepareForReplace();

				ih.bind(taskid, vaultObject.getTask_id());
				ih.bind(taskcreatorid, vaultObject.getTaskCreator_id());
				ih.bind(taskownerid, vaultObject.getTaskOwner_id());
				
				// Server data is stored without any encryption call and with MODIFIED set to 0, so
				// it is not sent back as a local change. Local data is encrypted, stamped in
				// seconds, and keeps the holder's own event id.
				if (isServerData) {
					ih.bind(tasktitle, vaultObject.getTaskTitle());
					ih.bind(taskdescription, vaultObject.getTaskDescription());
					ih.bind(taskwith, vaultObject.getTaskWith());
					ih.bind(taskwhere, vaultObject.getTaskWhrere());
					ih.bind(modifiedtime, vaultObject.getModifiedTime());
					ih.bind(taskeventid, eventid);
					ih.bind(modified, 0);
				} else {
					ih.bind(tasktitle,T2Utils.encrypt(vaultObject.getTaskTitle()));
					ih.bind(taskdescription, T2Utils.encrypt(vaultObject.getTaskDescription()));
					ih.bind(taskwith, T2Utils.encrypt(vaultObject.getTaskWith()));
					ih.bind(taskwhere, T2Utils.encrypt(vaultObject.getTaskWhrere()));
					ih.bind(modifiedtime, Calendar.getInstance().getTimeInMillis()/1000);
					ih.bind(taskeventid, vaultObject.taskEventId);
				}
				
				ih.bind(folderId, vaultObject.getFolderId());
				ih.bind(radiusIndex, vaultObject.getGeofenceRadius());
				ih.bind(trasitionIndex, vaultObject.getGeoTransition());
				ih.bind(tagIndex, vaultObject.getTagIds());
				
				ih.bind(originid,vaultObject.getOriginId());		
				ih.bind(originType,vaultObject.getOriginType());
				ih.bind(location, vaultObject.getLocation());
				if (vaultObject.getReferenceIds() != null)
					ih.bind(referenceIds, (vaultObject.getReferenceIds()).toString());
				ih.bind(taskwhen, vaultObject.getTaskWhen());
				// toString throws when the shared ids array is null. The catch below turns that
				// into -1 and rolls back the whole batch.
				ih.bind(tasksharedids, vaultObject.getTaskShredIds().toString());
				ih.bind(taskcompleted, vaultObject.getTaskCompleted());
					
				status = ih.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			status = -1;
		} finally {
			db.endTransaction();
			if (ih != null)
				ih.close();
        }
		return status;
	}
	
	/**
	 * Single-task version of insertTasks, with the same server and local branches and the same
	 * replace-by-task_id behaviour. Returns the new rowid, or -1 if execute is never reached.
	 */
	public static long insertTask(T2TaskHolder task, boolean isServerData) {
		long status = -1;
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		DatabaseUtils.InsertHelper ih = null;
		if (isServerData) {
			Log.d("LOGIC TEST", "Inserting server task into db");
		}

		try {
			ih = new DatabaseUtils.InsertHelper(db, "task");
			final int taskid = ih.getColumnIndex(TASK_ID);
			final int taskcreatorid = ih.getColumnIndex(TASK_CREATOR_ID);
			final int taskownerid = ih.getColumnIndex(TASK_OWNER_ID);
			final int tasktitle = ih.getColumnIndex(TASK_TITLE);
			final int taskdescription = ih.getColumnIndex(TASK_DESCRIPTION);
			final int taskwith = ih.getColumnIndex(TASK_WITH);
			final int taskwhere = ih.getColumnIndex(TASK_WHERE);
			final int taskwhen = ih.getColumnIndex(TASK_WHEN);
			final int tasksharedids = ih.getColumnIndex(TASK_SHARED_IDS);
			final int taskcompleted = ih.getColumnIndex(TASK_COMPLETED);
			final int modifiedtime = ih.getColumnIndex(MODIFIED_TIME1);
			final int modified = ih.getColumnIndex(MODIFIED);
			final int taskeventid = ih.getColumnIndex(TASK_EVENT_ID);
			final int originid = ih.getColumnIndex(TASK_ORIGIN_ID);
			final int originType = ih.getColumnIndex(TASK_ORIGIN_TYPE);
			final int location = ih.getColumnIndex(TASK_LOCATION);
			final int referenceIds = ih.getColumnIndex(TASK_REFERENCEIDS);
			final int folderid = ih.getColumnIndex(TASK_FOLDER);
			final int radisuIndex = ih.getColumnIndex(TASK_GEOFENCING_RADIUS);
			final int transitionIndex = ih.getColumnIndex(TASK_TRANSITION_TYPE);
			final int tagIndex = ih.getColumnIndex(TASK_TAG_IDS);

			db.beginTransaction();
				long eventid =  -1;
				// Read before the replace for the same reason as in insertTasks: the stored event
				// id would otherwise be lost for server rows.
				eventid = getEventIDFor(task.getTask_id());

				ih.prepareForReplace();

				ih.bind(taskid, task.getTask_id());
				ih.bind(taskcreatorid, task.getTaskCreator_id());
				ih.bind(taskownerid, task.getTaskOwner_id());
				
				if (isServerData) {
					ih.bind(tasktitle, task.getTaskTitle());
					ih.bind(taskdescription, task.getTaskDescription());
					ih.bind(taskwith, task.getTaskWith());
					ih.bind(taskwhere, task.getTaskWhrere());
					ih.bind(modifiedtime, task.getModifiedTime());
					ih.bind(taskeventid, eventid);
					ih.bind(modified, 0);
				} else {
					ih.bind(tasktitle,T2Utils.encrypt(task.getTaskTitle()));
					ih.bind(taskdescription, T2Utils.encrypt(task.getTaskDescription()));
					ih.bind(taskwith, T2Utils.encrypt(task.getTaskWith()));
					ih.bind(taskwhere, T2Utils.encrypt(task.getTaskWhrere()));
					ih.bind(modifiedtime, Calendar.getInstance().getTimeInMillis()/1000);
					ih.bind(taskeventid, task.taskEventId);
				}
				ih.bind(folderid,task.getFolderId());
				ih.bind(originid,task.getOriginId());		
				ih.bind(originType,task.getOriginType());
				ih.bind(location, task.getLocation());
				
				ih.bind(originid,task.getOriginId());
				
				ih.bind(radisuIndex,task.getGeofenceRadius());
				ih.bind(transitionIndex, task.getGeoTransition());
				ih.bind(tagIndex, task.getTagIds());
				
				if (task.getReferenceIds() != null)
					ih.bind(referenceIds, (task.getReferenceIds()).toString());
				ih.bind(taskwhen, task.getTaskWhen());
				ih.bind(tasksharedids, task.getTaskShredIds().toString());
				ih.bind(taskcompleted, task.getTaskCompleted());
					
				status = ih.execute();
			
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			if (ih != null)
				ih.close();
        }
		return status;
	}
	
	/**
	 * Collects non-deleted rows with MODIFIED set to 1, for upload, exactly as stored. Title,
	 * description, with and where are not decrypted here, though the title is trimmed. A malformed
	 * sharedids or referenceids value makes the whole call throw JSONException instead of skipping
	 * that row.
	 */
	public static Vector<T2TaskHolder> getUpdatedTasks() throws JSONException{
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		Vector<T2TaskHolder> updtedTask = new Vector<T2TaskHolder>();
		
		Cursor mCursor = db.rawQuery("SELECT *  FROM task WHERE "+MODIFIED+"=1 AND "+DELETE_STATUS+"=0", null);
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(TASK_ID);
			int sharedids = mCursor.getColumnIndex(TASK_SHARED_IDS);
			int creatorId = mCursor.getColumnIndex(TASK_CREATOR_ID);
			int ownerId = mCursor.getColumnIndex(TASK_OWNER_ID);
			int title = mCursor.getColumnIndex(TASK_TITLE);
			int desc = mCursor.getColumnIndex(TASK_DESCRIPTION);
			int with = mCursor.getColumnIndex(TASK_WITH);
			int where = mCursor.getColumnIndex(TASK_WHERE);
			int when = mCursor.getColumnIndex(TASK_WHEN);
			int taskCompleted = mCursor.getColumnIndex(TASK_COMPLETED);
			int modifiedtime = mCursor.getColumnIndex(MODIFIED_TIME1);
			int eventId = mCursor.getColumnIndex(TASK_EVENT_ID);
			int taskOriginId = mCursor.getColumnIndex(TASK_ORIGIN_ID);
			int taskOriginType = mCursor.getColumnIndex(TASK_ORIGIN_TYPE);
			int taskReferenceIds = mCursor.getColumnIndex(TASK_REFERENCEIDS);
			int taskLocation = mCursor.getColumnIndex(TASK_LOCATION);
			int fId = mCursor.getColumnIndex(TASK_FOLDER);
			int radiusIndex = mCursor.getColumnIndex(TASK_GEOFENCING_RADIUS);
			int tranIndex = mCursor.getColumnIndex(TASK_TRANSITION_TYPE);
			int tIdsIndex = mCursor.getColumnIndex(TASK_TAG_IDS);
			
					
			do {
				T2TaskHolder taskData = new T2TaskHolder();
				taskData.setTask_id(mCursor.getString(id));
				taskData.setTaskCreator_id(mCursor.getString(creatorId));
				taskData.setTaskOwner_id(mCursor.getString(ownerId));
				taskData.setTaskShredIds(new JSONArray(mCursor.getString(sharedids)));
				taskData.setTaskTitle(mCursor.getString(title).trim());
				taskData.setTaskDescription(mCursor.getString(desc));
				taskData.setTaskWith(mCursor.getString(with));
				taskData.setTaskWhrere(mCursor.getString(where));
				taskData.setTaskWhen(mCursor.getString(when));
				taskData.setTaskCompleted(mCursor.getString(taskCompleted));
				
				taskData.setModifiedTime(mCursor.getString(modifiedtime));
				// The event id is carried along so that updated tasks keep their calendar link.
				taskData.setTaskEventId(mCursor.getLong(eventId));
				
				String tempOriginId = mCursor.getString(taskOriginId);
				String tempOriginType = mCursor.getString(taskOriginType);
				String tempRefIds = mCursor.getString(taskReferenceIds);
				String tempLocation = mCursor.getString(taskLocation);
				
				taskData.setFolderId(mCursor.getString(fId));
				
				taskData.setGeofenceRadius(mCursor.getInt(radiusIndex));
				taskData.setGeoTransition(mCursor.getInt(tranIndex));
				taskData.setTagIds(mCursor.getString(tIdsIndex));
				
				Log.d("LOGIC TEST", "UPDATED TASKS::"+taskData.getTask_id()+":"+taskData.getTaskTitle()+":"+tempOriginId+":"+tempOriginType+":"+tempRefIds+":"+taskData.getModifiedTime());
				taskData.setOriginId(tempOriginId);
				taskData.setOriginType(tempOriginType);
				taskData.setLocation(tempLocation);
				if (tempRefIds != null) 
					taskData.setReferenceIds(new JSONArray(tempRefIds));
						
				updtedTask.add(taskData);					
				
			} while (mCursor.moveToNext());
		}
		if (mCursor != null)
			mCursor.close();
		return updtedTask;
		
	}
	
	/**
	 * Returns every task whose TASK_WHEN lies in the inclusive range ending at date, completed and
	 * soft-deleted ones included, earliest first. Text fields are returned as stored, not
	 * decrypted.
	 */
	public static T2TaskHolder[] getTasksForWeek(Calendar date) {
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();		
		// Tasks of the seven days (in milliseconds) up to the given date
		Cursor mCursor = db.query("task", null,TASK_WHEN+" BETWEEN "+(date.getTimeInMillis()-604800000L)+" AND "+date.getTimeInMillis(), null,null,null,TASK_WHEN+" ASC");
		
		// The array is sized by the row count and filled by index while the cursor is moved by
		// hand. Calling moveToNext after the last row only leaves the cursor past the end.
		int nTaskCount = mCursor.getCount(); 
		T2TaskHolder taskDatas[] = new T2TaskHolder[nTaskCount];
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(TASK_ID);
			int sharedids = mCursor.getColumnIndex(TASK_SHARED_IDS);
			int creatorId = mCursor.getColumnIndex(TASK_CREATOR_ID);
			int ownerId = mCursor.getColumnIndex(TASK_OWNER_ID);
			int title = mCursor.getColumnIndex(TASK_TITLE);
			int desc = mCursor.getColumnIndex(TASK_DESCRIPTION);
			int with = mCursor.getColumnIndex(TASK_WITH);
			int where = mCursor.getColumnIndex(TASK_WHERE);
			int when = mCursor.getColumnIndex(TASK_WHEN);
			int taskCompleted = mCursor.getColumnIndex(TASK_COMPLETED);
			int modifiedtime = mCursor.getColumnIndex(MODIFIED_TIME1);
							
			try {
				for(int i=0; i<nTaskCount;i++){
					T2TaskHolder taskData = new T2TaskHolder();
					taskData.setTask_id(mCursor.getString(id));
					taskData.setTaskCreator_id(mCursor.getString(creatorId));
					taskData.setTaskOwner_id(mCursor.getString(ownerId));
					taskData.setTaskShredIds(new JSONArray(mCursor.getString(sharedids)));
					taskData.setTaskTitle(mCursor.getString(title).trim());
					taskData.setTaskDescription(mCursor.getString(desc));
					taskData.setTaskWith(mCursor.getString(with));
					taskData.setTaskWhrere(mCursor.getString(where));
					taskData.setTaskWhen(mCursor.getString(when));
					taskData.setTaskCompleted(mCursor.getString(taskCompleted));
					taskData.setModifiedTime(mCursor.getString(modifiedtime));
					
					taskDatas[i] = taskData;
					
					mCursor.moveToNext();
				}
			}catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure the caller gets an empty array, not the rows read so far.
				taskDatas = new T2TaskHolder[0];
			}
		}
		
		if (mCursor != null)
			mCursor.close();
		return taskDatas;
	}
	
	private static final String DELETED_TASK = "SELECT task_id FROM task WHERE "+DELETE_STATUS+"=1";
	
	/**
	 * Lists the task_id of every soft-deleted row. updateTaskTable uses this list to decide which
	 * rows to remove.
	 */
	public static Vector<String> getMarkedAsDeletedTasks(){
		
			SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			
			Vector<String> deletedTasks = new Vector<String>();
			
			Cursor mCursor = db.rawQuery(DELETED_TASK, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				int id = mCursor.getColumnIndex(TASK_ID);
				do{
					deletedTasks.add(mCursor.getString(id));
				}while(mCursor.moveToNext());
				
			}
			if (mCursor != null)
				mCursor.close();
			
			return deletedTasks;
		}
	
	/**
	 * Runs after a sync round. It clears MODIFIED on every row getUpdatedTasks returns and
	 * hard-deletes every row getMarkedAsDeletedTasks returns. Both steps run in one transaction,
	 * so a failure leaves both sets of rows untouched.
	 */
	public static boolean updateTaskTable(){

		int updatestatus = -1, deletestatus = -1;
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		db.beginTransaction();
		try {
			Log.d("LOGIC TEST", "CALLING UPDATED TASK FROM UPDATE TASK TABLE");
			// getUpdatedTasks runs on the same connection inside the open transaction. A
			// JSONException from it aborts the loop, and everything rolls back.
			for (T2TaskHolder data : T2TaskHolder.getUpdatedTasks()) {
				ContentValues cv = new ContentValues();
				cv.put("modified", 0);
				updatestatus = db.update("task", cv, "task_id=?", new String[] {String.valueOf(data.getTask_id())});

			}
			// Deleted rows are removed only after the flag reset above, and both changes commit
			// together.
			for (String taskid : T2TaskHolder.getMarkedAsDeletedTasks()) {
				deletestatus = db.delete("task", "task_id=?", new String[] {String.valueOf(taskid)});
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		
		// Returns true only when both loops ran at least once, since update and delete return
		// counts of 0 or more. For example, three modified rows and no deleted rows still commit
		// the flag reset but return false.
		if(updatestatus != -1 && deletestatus!=-1)
			return true;
		return false;
	}
		
	/**
	 * Loads one task by id with title, description, with and where decrypted. Returns null for a
	 * null or empty id, or when no row matches. Unlike the list readers, it also fills in the
	 * owner id, the with field and the event id.
	 */
	public static T2TaskHolder getTaskFor(String aTaskId, Context inContext) {
		T2TaskHolder curTask = null;
		if(aTaskId!=null && aTaskId.length() > 0){
			T2DBAdapter oHelper = T2DBAdapter.getInstance();
			Cursor mCursor = oHelper.query("task", kTASK_COLUMNS, TASK_ID+"=?", new String[] {aTaskId},null,null,null);
			if (mCursor != null && mCursor.moveToFirst()) {
				int nameIndex = mCursor.getColumnIndex(TASK_TITLE);
				int descIndex = mCursor.getColumnIndex(TASK_DESCRIPTION);
				int whereIndex = mCursor.getColumnIndex(TASK_WHERE);
				int whenIndex = mCursor.getColumnIndex(TASK_WHEN);
				int withIndex = mCursor.getColumnIndex(TASK_WITH);
				int completed = mCursor.getColumnIndex(TASK_COMPLETED);
				int creatorid = mCursor.getColumnIndex(TASK_CREATOR_ID);
				int ownerid = mCursor.getColumnIndex(TASK_OWNER_ID);
				int shredids = mCursor.getColumnIndex(TASK_SHARED_IDS);
				int modifiedtime = mCursor.getColumnIndex(MODIFIED_TIME1);
				int eventid = mCursor.getColumnIndex(TASK_EVENT_ID);
				int originId = mCursor.getColumnIndex(TASK_ORIGIN_ID);
				int originType = mCursor.getColumnIndex(TASK_ORIGIN_TYPE);
				int referenceId = mCursor.getColumnIndex(TASK_REFERENCEIDS);
				int location = mCursor.getColumnIndex(TASK_LOCATION);
				int fId = mCursor.getColumnIndex(TASK_FOLDER);
				
				int radiusIndex = mCursor.getColumnIndex(TASK_GEOFENCING_RADIUS);
				int transitionIndex = mCursor.getColumnIndex(TASK_TRANSITION_TYPE);
				int tagIndex = mCursor.getColumnIndex(TASK_TAG_IDS);
				
				curTask = new T2TaskHolder();
				
				curTask.setTask_id(aTaskId);
				curTask.setTaskTitle(T2Utils.decrypt(mCursor.getString(nameIndex)));
				curTask.setTaskDescription(T2Utils.decrypt(mCursor.getString(descIndex)));
				curTask.setTaskWith(T2Utils.decrypt(mCursor.getString(withIndex)));
				curTask.setTaskWhrere(T2Utils.decrypt(mCursor.getString(whereIndex)));
				curTask.setTaskWhen(mCursor.getString(whenIndex));
				curTask.setTaskCompleted(mCursor.getString(completed));
				curTask.setTaskCreator_id(mCursor.getString(creatorid));
				curTask.setTaskOwner_id(mCursor.getString(ownerid));				
				curTask.setModifiedTime(mCursor.getString(modifiedtime));
				curTask.setTaskEventId(mCursor.getLong(eventid));
				curTask.setOriginId(mCursor.getString(originId));
				curTask.setOriginType(mCursor.getString(originType));
				curTask.setLocation(mCursor.getString(location));
				curTask.setFolderId(mCursor.getString(fId));
				curTask.setGeofenceRadius(mCursor.getInt(radiusIndex));
				curTask.setGeoTransition(mCursor.getInt(transitionIndex));
				curTask.setTagIds(mCursor.getString(tagIndex));
				
				// If referenceids fails to parse, the shared ids are left null as well, because
				// both parses sit in one try block.
				try {
					if(mCursor.getString(referenceId)!=null)
					curTask.setReferenceIds(new JSONArray(mCursor.getString(referenceId)));
					curTask.setTaskShredIds(new JSONArray(mCursor.getString(shredids)));
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
			}		
			if (mCursor != null)
				mCursor.close();
		}
		
		return curTask;
	}
	
	/**
	 * Re-encrypts title, description, with and where of every row, soft-deleted ones included, by
	 * decrypting with currentPasswordStr and encrypting with newPassword through Utils. Rows are
	 * updated one at a time without a transaction, so an exception partway through leaves earlier
	 * rows converted and later ones not. MODIFIED is not touched, so this alone does not mark
	 * tasks for sync.
	 */
	public static void updateDBAfterPasswordChange(String currentPasswordStr,
			String newPassword) throws InvalidKeyException,
			UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		
		T2DBAdapter oHelper = T2DBAdapter.getInstance();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();

		Cursor mCursor = oHelper.query("task", null, null,null,null,null,null);
		try {
		if (mCursor != null && mCursor.moveToFirst()) {
			int id = mCursor.getColumnIndex(TASK_ID);
			int nameIndex = mCursor.getColumnIndex(TASK_TITLE);
			int descIndex = mCursor.getColumnIndex(TASK_DESCRIPTION);
			int withIndex = mCursor.getColumnIndex(TASK_WITH);
			int whereIndex = mCursor.getColumnIndex(TASK_WHERE);
			
			do {
				ContentValues cv = new ContentValues();
				String title = Utils.decrypt(currentPasswordStr, mCursor.getString(nameIndex));
				cv.put(TASK_TITLE, Utils.encrypt(newPassword, title));
				cv.put(TASK_DESCRIPTION,
						Utils.encrypt(newPassword, Utils.decrypt(
								currentPasswordStr,
								mCursor.getString(descIndex))));
				cv.put(TASK_WITH, Utils.encrypt(newPassword,
						Utils.decrypt(currentPasswordStr,
								mCursor.getString(withIndex))));
				cv.put(TASK_WHERE, Utils.encrypt(newPassword,
						Utils.decrypt(currentPasswordStr,
								mCursor.getString(whereIndex))));
				
				

				// Each row is written back by its task_id while the cursor that read it is still
				// open.
				db.update("task", cv,
						"task_id=?",
						new String[] {String.valueOf(mCursor.getString(id))});
			} while (mCursor.moveToNext());
		}
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		
	}
	
	/**
	 * Returns the stored taskeventid for a task, or -1 when the id is null or empty or no row has
	 * it.
	 */
	public static long getEventIDFor(String aTaskId) {
		final String eventidcol[] = {TASK_EVENT_ID};
		long eventID = -1;
		
		if(aTaskId == null || aTaskId.length() <= 0){			
			return eventID;
		}
					
		SQLiteDatabase aDb = T2DBAdapter.getSQLiteDB();
		Cursor mCursor = aDb.query("task", eventidcol, TASK_ID+"=?", new String[] {aTaskId},null,null,null);
		if (mCursor != null && mCursor.moveToFirst()) {
			final int nIndex = mCursor.getColumnIndex(TASK_EVENT_ID);
			eventID = mCursor.getLong(nIndex);			
		}
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		
		return eventID;
	
	}
	
	/**
	 * Sets only taskeventid. Returns the number of rows updated (0 when the id is unknown), or -1
	 * for a null or empty id. MODIFIED is left unchanged.
	 */
	public static int addEventIdFor(String aTaskId,long aEventId) {
		int updatestatus = -1;
		if(aTaskId == null || aTaskId.length() <= 0){
			return updatestatus;
		}
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		ContentValues cv = new ContentValues();
		cv.put(TASK_EVENT_ID, aEventId);
		
		updatestatus = db.update("task", cv, "task_id=?", new String[] {aTaskId});
		
			
		return updatestatus;
	}
	
	/**
	 * Same as addEventIdFor, but it also writes origin type, origin id and reference ids.
	 * aReferenceIds should be JSON array text, since readers parse it with new JSONArray and drop
	 * it when parsing fails.
	 */
	public static int addEventIdAndReferenceFor(String aTaskId,long aEventId,String aOriginType,String aOriginId,String aReferenceIds) {
		int updatestatus = -1;
		if(aTaskId == null || aTaskId.length() <= 0){
			return updatestatus;
		}
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		ContentValues cv = new ContentValues();
		cv.put(TASK_EVENT_ID, aEventId);
		cv.put(TASK_ORIGIN_TYPE, aOriginType);
		cv.put(TASK_ORIGIN_ID, aOriginId);
		cv.put(TASK_REFERENCEIDS, aReferenceIds);
		
		updatestatus = db.update("task", cv, "task_id=?", new String[] {aTaskId});
		
			
		return updatestatus;
	}
	
	/**
	 * Scans referenceids in all rows, deleted ones included, and returns true when any array holds
	 * an element equal to aRefId. Elements are compared with equals, so a numeric element 42 does
	 * not match the string "42". Rows whose text is not a JSON array are skipped after the
	 * exception is printed.
	 */
	public static boolean eventExists(String aRefId){
		boolean exists = false;
		SQLiteDatabase aDb = T2DBAdapter.getSQLiteDB();

		Cursor cursor = aDb.rawQuery("SELECT "+TASK_REFERENCEIDS+" FROM task", null);
		if(cursor!=null && cursor.moveToFirst()){
			int colIndex = cursor.getColumnIndex(TASK_REFERENCEIDS);
			
			do{
				String tempRefId = cursor.getString(colIndex);
				Log.d("LOGIC TEST", "QUERY CHECK:"+tempRefId+":"+aRefId);
				if(tempRefId!=null){
					try{
						JSONArray refJsonArray = new JSONArray(tempRefId);
						for(int i=0;i<refJsonArray.length();i++){
							if(refJsonArray.get(i).equals(aRefId)){
								exists = true;
								// The cursor is closed here because the early return bypasses the
								// close at the end of the method.
								cursor.close();
								return exists;
							}
						}
						
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return exists;
	}
	
	/**
	 * Full-table scan that reports a duplicate when decrypted title, decrypted description and raw
	 * taskwhen all equal the given task's fields, with null counting as equal to null. For
	 * example, a stored row ("Call", null, "1700") matches a task holding the same three values.
	 * Soft-deleted rows are included in the scan.
	 */
	public static boolean isTaskAlreadyExists(T2TaskHolder aTask){
		boolean exists = false;
		SQLiteDatabase aDb = T2DBAdapter.getSQLiteDB();
		
		Cursor cursor = aDb.rawQuery("SELECT * FROM task", null);
		if(cursor!=null && cursor.moveToFirst()){
			int titleCol = cursor.getColumnIndex(TASK_TITLE);
			int descriptionCol = cursor.getColumnIndex(TASK_DESCRIPTION);
			int dateCol = cursor.getColumnIndex(TASK_WHEN);
			
			do{
				String title = T2Utils.decrypt(cursor.getString(titleCol));
				String description = T2Utils.decrypt(cursor.getString(descriptionCol));
				String date = cursor.getString(dateCol);
				
				Log.d("LOGIC TEST", "QUERY CHECK:"+date);
				try{
					if(((title!=null && title.equals(aTask.taskTitle)) || (title==null && aTask.taskTitle==null)) && 
							((description!=null && description.equals(aTask.taskDescription)) || (description==null && aTask.taskDescription==null)) &&
							((date!=null && date.equals(aTask.taskWhen)) || (date==null && aTask.taskWhen==null)) ){
						exists = true;
						cursor.close();
						return exists;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return exists;
	}
		
	/**
	 * Takes the first row whose referenceids text contains aRefId and compares its five columns
	 * with the new task, writing only the ones that differ. The four text fields are compared
	 * against T2Utils.encrypt of the new value, because that is the form local inserts store.
	 * taskwhen is compared as it is.
	 */
	public static void updateTaskIfDifferent(T2TaskHolder aTask,String aRefId) {
		
		// The getString(0) to getString(4) calls below rely on this order, so reordering the array
		// changes which column each comparison reads.
		final String eventCols[] = {	TASK_TITLE,TASK_DESCRIPTION,TASK_WITH,TASK_WHERE,TASK_WHEN};			
			
		boolean modified = false;
		T2DBAdapter oHelper = T2DBAdapter.getInstance();
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
			
		Cursor mCursor = oHelper.query("task", eventCols, TASK_REFERENCEIDS+" LIKE ?", new String[] {"%"+aRefId+"%"},null,null,null);
		if (mCursor != null && mCursor.moveToFirst()) {			
			ContentValues cv = new ContentValues();
			try{
				if(!mCursor.getString(0).equals(T2Utils.encrypt(aTask.getTaskTitle()))){
					cv.put(TASK_TITLE,T2Utils.encrypt(aTask.getTaskTitle()));
					modified = true;
				}
				if(!mCursor.getString(1).equals(T2Utils.encrypt(aTask.getTaskDescription()))){
					cv.put(TASK_DESCRIPTION,T2Utils.encrypt(aTask.getTaskDescription()));
					modified = true;
				}
				if(!mCursor.getString(2).equals(T2Utils.encrypt(aTask.getTaskWith()))){
					cv.put(TASK_WITH, T2Utils.encrypt(aTask.getTaskWith()));
					modified = true;
				}
				if(!mCursor.getString(3).equals(T2Utils.encrypt(aTask.getTaskWhrere()))){
					cv.put(TASK_WHERE,T2Utils.encrypt(aTask.getTaskWhrere()));
					modified = true;
				}
				if(!mCursor.getString(4).equals(aTask.getTaskWhen())){
					cv.put(TASK_WHEN,aTask.getTaskWhen());
					modified = true;
				}
				// Any change also sets MODIFIED and a timestamp in seconds, so the next sync
				// uploads the task. The update is keyed by aTask's taskeventid, not by the
				// reference match, so every row with that event id receives the new values.
				if(modified){
					cv.put(MODIFIED,1);
					long modifedtime = System.currentTimeMillis()/1000;
					cv.put(MODIFIED_TIME1, modifedtime);
					int status = db.update("task", cv, TASK_EVENT_ID+"="+aTask.getTaskEventId(), null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (mCursor != null)
			mCursor.close();

	}

	
	/**
	 * Returns true when the copy of UserData.ExpCalList holds an entry with the same calId whose
	 * calName contains aCalOwnerAccount.
	 */
	public static boolean isCalendarSynced(int aCalId, String aCalOwnerAccount) {
		
		// Iterating a copy leaves the shared list untouched; the finally block clears only the
		// copy.
		ArrayList<CalendarInfo> calInfos = new ArrayList<CalendarInfo>(UserData.ExpCalList);
		try{
			Iterator<CalendarInfo> iterator = calInfos.iterator();
			while(iterator.hasNext()){
				CalendarInfo calInfo = iterator.next();
				if((calInfo.calId == aCalId)&& calInfo.calName.contains(aCalOwnerAccount)){
					return true;
				}
	
			}			
			return false;
		}finally{
		
			if(calInfos !=null)
				calInfos.clear();
		}		
	}
	
	/**
	 * Detaches every task from folderId by writing an empty folder id, which the "Default Folder"
	 * queries then match. The same update flags those rows MODIFIED, but their modified time is
	 * not changed. Returns the updated row count, or -1 on exception.
	 */
	public static long ModifyTasks(String folderId, boolean isServerData) {
		long status = -1;
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		try {
				ContentValues cv = new ContentValues();
				cv.put(TASK_FOLDER, "");
				cv.put(MODIFIED,"1");
				status = db.update(TASK, cv, TASK_FOLDER+"=?", new String[] {folderId});
				Log.d("LOGIC TEST ONE", "MODIFY TASK ROWS AFFECTED "+status);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	/**
	 * Clears tag_ids only on rows whose whole tag_ids value equals tagId, an exact match unlike
	 * the LIKE used by the tag queries. Matching rows get an empty string and are flagged
	 * MODIFIED. Returns the updated row count, or -1 on exception.
	 */
	public static long ModifyTaskTags(String tagId, boolean isServerData) {
		long status = -1;
		
		SQLiteDatabase db = T2DBAdapter.getSQLiteDB();
		
		try {
				ContentValues cv = new ContentValues();
				cv.put(TASK_TAG_IDS, "");
				cv.put(MODIFIED,"1");
				status = db.update(TASK, cv, TASK_TAG_IDS+"=?", new String[] {tagId});
				Log.d("LOGIC TEST ONE", "MODIFY TASK ROWS AFFECTED "+status);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
		return status;
	}
	
	/**
	 * Removes the geofence registered under the task id, and does nothing when Google Play
	 * services is unavailable.
	 */
	public static void deleteGeoFencing(String mTaskId, Context mContext){
		
		// The geofence id is the task id itself, wrapped in a one-element list.
		List<String> mGeofenceIdsToRemove = Collections.singletonList(mTaskId);
		
		if (servicesConnected(mContext)) {
            
            GeofenceRemover mGeofenceRemover = new GeofenceRemover(mContext);
        	try {
                mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);
            } catch (IllegalArgumentException iae) {
            	iae.printStackTrace();
            } catch (UnsupportedOperationException uoe) {
                // Notify the user that previous request hasn't finished
                Toast.makeText(mContext, R.string.remove_geofences_already_requested_error, Toast.LENGTH_LONG).show();
            }
            
		}
	}
	
	/**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private static boolean servicesConnected(Context mContext) {

        // Check that Google Play services is available
        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

        // Any status other than SUCCESS, such as a required update, counts as unavailable.
        return ConnectionResult.SUCCESS == resultCode;
    }
	
}
