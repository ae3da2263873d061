/*
 * Copies upcoming events from the user's selected device calendars into the app's task store on a
 * background thread, then asks SyncManager to upload tasks. doInBackground runs two passes over
 * the same 90-day window: one reads each selected calendar's events by start time, the other reads
 * every event instance and keeps only recurring ones from selected calendars. Both turn a calendar
 * row into a T2TaskHolder, add its attendee names, zero its local event id unless T2TaskHolder
 * reports the calendar as synced, and insert it only if T2TaskHolder says it does not already
 * exist. A static flag keeps a second run from starting while one is in progress.
 */
package com.ralrilio.jalrelor;

import DataHolder.T2TaskHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class SyncCalendarsTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Shared by every instance, so a task started while another is syncing returns 1 from
	 * doInBackground without reading any calendar.
	 */
	private static boolean isSyncing=false;
	/**
	 * Local event ids of each row both passes handle; ids are added before the existence check, so
	 * they include rows that were not inserted.
	 */
	List<Long> eventIds;
	
	Context mContext;
	public SyncCalendarsTask(Context mContext) {
		super();
		
		this.eventIds=new ArrayList<Long>();
		this.mContext=mContext;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {

		if(!isSyncing){
			isSyncing=true;
		}else{
			Log.d("LOG", "********    Calendar ALREADY Syncing   **********");
			return 1;
		}

		// With no selected calendars the first pass loops zero times and the recurring pass
		// matches no row.
		int[] selectedCalIds = new int[UserData.localCalIds.size()];
		for(int i=0;i<UserData.localCalIds.size();i++){
			selectedCalIds[i] = UserData.localCalIds.get(i).intValue();
		}
		// The one-off pass runs before the recurring pass; both use a window from now to now plus
		// 7776000000 ms, which is 90 × 86,400,000 ms, or 90 days.
		syncCalendars14(selectedCalIds);
		syncCalendarsRecurringTasks14(selectedCalIds);

		isSyncing=false;
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {

		// Only a finished sync (0) triggers the task upload refresh; the already-syncing result of
		// 1 skips it.
		if(result.intValue()==0){
			SyncManager.getInstance(mContext).refresh("task_upload");
		}
	}

	/**
	 * For each selected calendar, reads events whose dtstart falls in the window, earliest first,
	 * and turns each row into a task owned and created by the current user.
	 */
	private void syncCalendars14(int[] calIds) {

		Log.d("LOG", "********   Syncing Calendar Now   **********");
		/*Tasks inserted from the calendars*/
		ArrayList<T2TaskHolder> calTasks = new ArrayList<T2TaskHolder>();
		/*
		 * Query the Calendar API in a loop for each id piggy backed from selected list
		 * */
		for(int index=0;index<calIds.length;index++){
			Cursor cur = null;
			// Below API 14 the access and account columns are named access_level and ownerAccount,
			// from 14 on accessLevel and account_name; the column order is the same, so indexes 0
			// to 8 mean the same field on both branches.
			if(Build.VERSION.SDK_INT
					< 14) {
				cur = this.mContext.getContentResolver().query(
						Uri.parse(T2Utils.getCalendarUriBase(mContext)
								+ "events"),
								new String[] { "_id", "title", "description",
										"dtstart", "dtend", "eventLocation",
										"access_level","calendar_id","ownerAccount" }, "dtstart BETWEEN "
												+ System.currentTimeMillis() + " AND "
												+ (System.currentTimeMillis() + 7776000000l)
												+ " AND calendar_id="
												+ calIds[index], null, "dtstart ASC");
			} else {
				cur = this.mContext.getContentResolver().query(
						Uri.parse(T2Utils.getCalendarUriBase(mContext)
								+ "events"),
								new String[] { "_id", "title", "description",
										"dtstart", "dtend", "eventLocation",
										"accessLevel","calendar_id","account_name" }, 
										"dtstart BETWEEN "
												+ System.currentTimeMillis() + " AND "
												+ (System.currentTimeMillis() + 7776000000l)
												+ " AND calendar_id="
												+ calIds[index], null, "dtstart ASC");
			}

			cur.getColumnNames();
			int count=cur.getCount();
			// Rows are read by position: moveToFirst here and one moveToNext at the end of each of
			// the count iterations.
			cur.moveToFirst();
			for(int i=0;i<count;i++){

				long localEventId = cur.getLong(0);

				this.eventIds.add(localEventId);

				T2TaskHolder task = new T2TaskHolder();
				// Each run makes a new id from the user id, an underscore and a random UUID, so an
				// event already imported is recognised only through isTaskAlreadyExists.
				task.setTask_id("" + UserData.userid + "_" + UUID.randomUUID());
				task.setTaskOwner_id(UserData.userid);
				task.setTaskCreator_id(UserData.userid);

				task.setTaskTitle(cur.getString(1));
				task.setTaskDescription(cur.getString(2));
				// dtstart is in milliseconds; dividing by 1000 stores seconds, so 1700000000123
				// becomes "1700000000".
				task.setTaskWhen(String.valueOf(cur
						.getLong(3) / 1000));
				task.setTaskWhrere(cur.getString(5));

				Cursor attendees = null;
				if(Build.VERSION.SDK_INT
						< 14) {
					attendees = this.mContext.getContentResolver().query(
							Uri.parse(T2Utils.getCalendarUriBase(mContext)
									+ "attendees"),
									new String[] { "attendeeName" }, "event_id="
											+ localEventId, null,
											"attendeeName ASC");
					attendees.getColumnNames();
				} else {
					attendees = this.mContext.getContentResolver().query(
							Uri.parse(T2Utils.getCalendarUriBase(mContext)
									+ "attendees"),
									new String[] { "attendeeName" }, "event_id="
											+ localEventId, null,
											"attendeeName ASC");
				}

				int attendeeCount = attendees.getCount();
				attendees.moveToFirst();
				StringBuilder attendeesString = new StringBuilder();
				// Joins names in name order with ", " between them: moveToNext returns false after
				// the last row, so attendees A and B give "A, B" with no trailing separator. A NUL
				// character is appended after the loop.
				for (int j = 0; j < attendeeCount; j++) {
					attendeesString.append(attendees.getString(0));
					if (attendees.moveToNext()) {
						attendeesString.append(", ");
					}
				}
				attendees.close();
				attendees = null;
				attendeesString.append("\0");
				task.setTaskWith(attendeesString.toString());
				task.setTaskCompleted(String.valueOf(0));
				int calendarId = cur.getInt(7);
				String calenderName = cur.getString(8);
				// When the calendar is not reported as synced, localEventId is set to 0, so the
				// task gets no event id here and no reference id below.
				if(T2TaskHolder.isCalendarSynced(calendarId,calenderName)) {
					task.setTaskEventId(localEventId);
				}else{
					localEventId = 0;
				}

				JSONArray sharedids = new JSONArray();
				sharedids.put(UserData.userid);
				task.setTaskShredIds(sharedids);
				String referenceId=null;
				if(localEventId!=0) {
					// Reference ids have the form "android;" + account name + ";" + event id, for
					// example event 42 gives a string ending in ";42".
					referenceId = "android;"+calenderName+";"+localEventId;
				}

				Log.d("LOGIC TEST","BEFORE COMPARE::"+task.getTaskTitle()+":"+task.getReferenceIds()+":"+calIds[index]+":"+calenderName);
				// Null title, description and due values become empty strings before the existence
				// check sees them.
				if(task.getTaskTitle() == null){
					task.setTaskTitle("");
				}
				if(task.getTaskDescription() == null) {
					task.setTaskDescription("");
				}
				if(task.getTaskWhen() == null) {
					task.setTaskWhen("");
				}
				// Origin and reference ids are set only on tasks about to be inserted, after the
				// check, so the check always sees a task without them.
				if(!(T2TaskHolder.isTaskAlreadyExists(task))) {
					task.setOriginId(String.valueOf(calenderName));
					task.setOriginType("androidCalender");
					if(referenceId !=null) {
						JSONArray tempJsonArray = new JSONArray();
						tempJsonArray.put(referenceId);
						task.setReferenceIds(tempJsonArray);
					}
					Log.d("LOGIC TEST","INSERTING CALANDER DATA INTO DB::"+task.getTaskTitle()+":"+task.getReferenceIds()+":"+calenderName);
					calTasks.add(task);
					T2TaskHolder.insertTask(task,false);
				} 
				// Advances once per iteration whether or not the row was inserted.
				cur.moveToNext();

			}
			cur.close();
			cur = null;
		}
	}


	/**
	 * Reads every event instance across all calendars in the 90-day window and keeps rows with a
	 * recurrence rule whose calendar is selected. Each occurrence is its own instance row, so one
	 * recurring event yields a candidate task per occurrence, each timed by that occurrence's
	 * begin.
	 */
	private void syncCalendarsRecurringTasks14(int[] calIds) {

		Log.d("LOG", "********   Syncing Calendar Now   **********");
		ArrayList<T2TaskHolder> calRecurringTasks = new ArrayList<T2TaskHolder>();
		
		/*Get Recurring events*/
		Cursor cur=null;
		if(Build.VERSION.SDK_INT < 14) {
			// Below API 14 the range is passed as two path segments after "when", start millis
			// then end millis.
			Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
			//content://com.android.calendar/instances/when/startmillis/endmillis
			long now = System.currentTimeMillis();
			ContentUris.appendId(builder, now);
			ContentUris.appendId(builder, now + 7776000000l);

			cur = mContext.getContentResolver().query(builder.build(), 
					new String[] { "event_id", "title", "description",
							"begin", "end", "eventLocation", 
							"calendar_id","rrule","ownerAccount"}, null, null, null);
			if(cur !=null) {
				int count = cur.getCount();
				Log.d("LOGIC TEST","COUNT IS "+count);
			}
		}else{
			// From API 14 CalendarContract.Instances.query builds the same range query from the
			// start and end millis.
			cur = android.provider.CalendarContract.Instances.query(mContext.getContentResolver(), new String[] { "event_id", "title", "description",
					"begin", "end", "eventLocation", 
					"calendar_id", "rrule","account_name"  }, System.currentTimeMillis(),
					System.currentTimeMillis() + 7776000000l);
		}
		cur.getColumnNames();
		int count=cur.getCount();
		cur.moveToFirst();
		for(int i=0;i<count;i++) {
			String rrule = cur.getString(7);
			int calId = cur.getInt(6);
			// Rows with a null rrule, or from a calendar not in calIds, are skipped without
			// creating a task.
			if(rrule != null && isCalIdSelected(calId,calIds)) {

				long localEventId = cur.getLong(0);

				this.eventIds.add(localEventId);

				T2TaskHolder task = new T2TaskHolder();
				task.setTask_id("" + UserData.userid + "_" + UUID.randomUUID());
				task.setTaskOwner_id(UserData.userid);
				task.setTaskCreator_id(UserData.userid);

				task.setTaskTitle(cur.getString(1));
				task.setTaskDescription(cur.getString(2));
				// begin is the occurrence's start in milliseconds, stored as seconds as in the
				// one-off pass.
				task.setTaskWhen(String.valueOf(cur
						.getLong(3) / 1000));
				task.setTaskWhrere(cur.getString(5));

				Cursor attendees = null;
				if(Build.VERSION.SDK_INT < 14) {
					attendees = this.mContext.getContentResolver().query(
							Uri.parse(T2Utils.getCalendarUriBase(mContext)
									+ "attendees"),
									new String[] { "attendeeName" }, "event_id="
											+ localEventId, null,
											"attendeeName ASC");
					attendees.getColumnNames();
				} else {
					attendees = this.mContext.getContentResolver().query(
							Uri.parse(T2Utils.getCalendarUriBase(mContext)
									+ "attendees"),
									new String[] { "attendeeName" }, "event_id="
											+ localEventId, null,
											"attendeeName ASC");
				}

				int attendeeCount = attendees.getCount();
				attendees.moveToFirst();
				StringBuilder attendeesString = new StringBuilder();
				for (int j = 0; j < attendeeCount; j++) {
					attendeesString.append(attendees.getString(0));
					if (attendees.moveToNext()) {
						attendeesString.append(", ");
					}
				}
				attendees.close();
				attendees = null;
				attendeesString.append("\0");
				task.setTaskWith(attendeesString.toString());
				task.setTaskCompleted(String.valueOf(0));
				// Column 8 is ownerAccount below API 14 and account_name otherwise, as in the one-off
				// pass. That value goes into the reference id and the origin id.
				String calenderName = cur.getString(8);
				if(T2TaskHolder.isCalendarSynced(calId,calenderName)) {
					task.setTaskEventId(localEventId);
				}else{
					localEventId = 0;
				}

				JSONArray sharedids = new JSONArray();
				sharedids.put(UserData.userid);
				task.setTaskShredIds(sharedids);
				String referenceId=null;
				if(localEventId!=0) {
					referenceId = "android;"+calenderName+";"+localEventId;
				}



				if(task.getTaskTitle() == null){
					task.setTaskTitle("");
				}
				if(task.getTaskDescription() == null) {
					task.setTaskDescription("");
				}
				if(task.getTaskWhen() == null) {
					task.setTaskWhen("");
				}
				if(!(T2TaskHolder.isTaskAlreadyExists(task))) {
					task.setOriginId(String.valueOf(calenderName));
					task.setOriginType("androidCalender");
					if(referenceId !=null) {
						JSONArray tempJsonArray = new JSONArray();
						tempJsonArray.put(referenceId);
						task.setReferenceIds(tempJsonArray);
					}
					Log.d("LOGIC TEST","INSERTING CALANDER DATA INTO DB::"+task.getTaskTitle()+":"+task.getReferenceIds()+":"+calenderName);
					T2TaskHolder.insertTask(task,false);
				} 
			}
			// Sits outside the filter so skipped rows still advance the cursor.
			cur.moveToNext();
		}

		cur.close();
		cur = null;
	}
	
	/**
	 * Linear scan of the selected ids; an empty array returns false.
	 */
	boolean isCalIdSelected(int calId,int [] calList) {
		
		for(int i=0;i<calList.length;i++) {
			if(calList[i] == calId) {
				return true;
			}
		
		}
		return false;
	}


	/**
	 * Inserts a one-hour event (3600 × 1000 ms) into calendar id 1 starting at from, in the
	 * default time zone, then adds a 10-minute alert reminder. Returns the id parsed from the
	 * inserted URI's last segment, or -1 if the event insert throws; if only the reminder insert
	 * throws, the event id is still returned.
	 */
	private long saveToCalendar14(long from, String title, String desc, String where) {
		long eventID = -1;

		long to = from + 3600*1000; //an hour ahead

		try{
			ContentValues cv = new ContentValues();
			cv.put(CalendarContract.Events.CALENDAR_ID, 1);
			cv.put(CalendarContract.Events.TITLE, title);
			cv.put(CalendarContract.Events.DESCRIPTION, desc);
			cv.put(CalendarContract.Events.DTSTART, from);
			cv.put(CalendarContract.Events.DTEND, to);
			cv.put(CalendarContract.Events.EVENT_LOCATION, where);
			cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

			ContentResolver cr = mContext.getContentResolver();
			Uri newevent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
			eventID = Long.parseLong(newevent.getLastPathSegment());
			Log.i("CAL", "eventID: " + eventID + " For task "+title);

			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.EVENT_ID,eventID);
			values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			values.put(CalendarContract.Reminders.MINUTES, 10);
			cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

		}catch(Exception e){
			e.printStackTrace();
		}
		return eventID;
	}


}
