// Stands in for the device's calendar provider (authority com.android.calendar), which Robolectric lacks: calendars, events, attendees and reminders in an in-memory SQLite database.
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Paths: calendars, events, events/ID, attendees, reminders and instances/when/BEGIN/END. Events
 * are read through a view that adds their calendar's account, display name and visibility. An
 * instance is each start of an event between BEGIN and END, repeated by its rule's FREQ.
 */
public class CalendarProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Data lives in memory only, so calendars and events are lost whenever the provider is
		// created again. The Android calendar provider keeps them in a database on the device.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT, account_name TEXT,"
				+ " ownerAccount TEXT, calendar_access_level INTEGER DEFAULT 700, visible INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE ev (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER,"
				+ " dtend INTEGER, eventLocation TEXT, eventTimezone TEXT, rrule TEXT, hasAlarm INTEGER, accessLevel INTEGER DEFAULT 0)");
		db.execSQL("CREATE VIEW events AS SELECT ev.*, c.account_name AS account_name, c.ownerAccount AS ownerAccount,"
				+ " c.calendar_displayName AS calendar_displayName, c.visible AS visible FROM ev LEFT JOIN calendars c ON c._id = ev.calendar_id");
		db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT)");
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
		return true;
	}

	/** The table a path writes to, or null for an unknown path. */
	static String table(Uri uri) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		return first.equals("events") ? "ev" : first.matches("calendars|attendees|reminders") ? first : null;
	}

	/** The selection, narrowed to the id at the end of a path such as events/ID. */
	static String byId(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2)
			return selection;
		String id = "_id = " + ContentUris.parseId(uri);
		return selection == null ? id : id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("instances"))
			return instances(Long.parseLong(path.get(2)), Long.parseLong(path.get(3)), projection, selection, selectionArgs);
		String from = path.get(0).equals("events") ? "events" : table(uri);
		return db.query(from, projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	Cursor instances(long begin, long end, String[] projection, String selection, String[] selectionArgs) {
		List<Object[]> rows = new ArrayList<Object[]>();
		Cursor ev = db.query("events", null, selection, selectionArgs, null, null, null);
		while (ev.moveToNext()) {
			long start = ev.getLong(ev.getColumnIndexOrThrow("dtstart"));
			long length = ev.getLong(ev.getColumnIndexOrThrow("dtend")) - start;
			String rule = ev.getString(ev.getColumnIndexOrThrow("rrule"));
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(start);
			while (at.getTimeInMillis() <= end) {
				if (at.getTimeInMillis() >= begin) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						String col = projection[i];
						row[i] = col.equals("event_id") ? ev.getLong(ev.getColumnIndexOrThrow("_id"))
								: col.equals("begin") ? at.getTimeInMillis()
								: col.equals("end") ? at.getTimeInMillis() + length
								: ev.getString(ev.getColumnIndexOrThrow(col));
					}
					rows.add(row);
				}
				if (rule == null || !step(at, rule))
					break;
			}
		}
		ev.close();
		final int b = Arrays.asList(projection).indexOf("begin");
		if (b >= 0)
			Collections.sort(rows, new Comparator<Object[]>() {
				public int compare(Object[] x, Object[] y) {
					return Long.compare((Long) x[b], (Long) y[b]);
				}
			});
		MatrixCursor out = new MatrixCursor(projection);
		for (Object[] row : rows)
			out.addRow(row);
		return out;
	}

	/** Moves to the next start of a FREQ=DAILY|WEEKLY|MONTHLY|YEARLY rule; false for another rule. */
	static boolean step(Calendar at, String rule) {
		// Only FREQ is read, and each step moves one unit. INTERVAL, COUNT, UNTIL and BYDAY are
		// ignored, so an event repeats until END, unlike the Android calendar provider, which
		// honours them.
		String freq = rule.replaceAll(".*FREQ=([A-Z]+).*", "$1");
		int field = freq.equals("DAILY") ? Calendar.DAY_OF_MONTH : freq.equals("WEEKLY") ? Calendar.WEEK_OF_YEAR
				: freq.equals("MONTHLY") ? Calendar.MONTH : freq.equals("YEARLY") ? Calendar.YEAR : -1;
		if (field < 0)
			return false;
		at.add(field, 1);
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, byId(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), byId(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
