package IxveDor;

import DataHolder.UserData;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.jalrelor.utils.Utils;
import com.ralrilio.jalrelor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: messages, network, local encryption, folders and attachments, sync stamps and
 * the pre-API-14 calendar calls.
 */
public final class T2Utils {

	private static final String MESSAGE_FILE = "message_table.json";

	// Loaded by initialiseMessageFile; a code with no text here is shown as the code itself.
	private static JSONObject sMessages = new JSONObject();

	private T2Utils() {
	}

	public static String getMessage(String key) {
		return sMessages.optString(key, key);
	}

	/**
	 * Loads R.raw.message_table, then lays the table stored by updateMessageFile over it.
	 */
	public static void initialiseMessageFile(Context context) {
		try {
			JSONObject table = new JSONObject(readStream(context.getResources().openRawResource(R.raw.message_table)));
			File stored = context.getFileStreamPath(MESSAGE_FILE);
			if (stored.exists()) {
				try {
					JSONObject server = new JSONObject(readStream(new FileInputStream(stored)));
					Iterator<String> keys = server.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						table.put(key, server.get(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			sMessages = table;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the int under key in the stored table, or 0 when there is no stored table.
	 */
	public static int getMessageFileVersionNo(Context context, String key) {
		File stored = context.getFileStreamPath(MESSAGE_FILE);
		if (!stored.exists())
			return 0;
		try {
			return new JSONObject(readStream(new FileInputStream(stored))).optInt(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Stores the server's message JSON with its version under T2Keys.T2_VERSION_NO.
	 */
	public static void updateMessageFile(Context context, JSONObject msgs, int version) {
		try {
			msgs.put(T2Keys.T2_VERSION_NO, version);
			FileOutputStream out = context.openFileOutput(MESSAGE_FILE, Context.MODE_PRIVATE);
			try {
				out.write(msgs.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetworkAvailability(Context context) {
		return isNetworkAvailable(context);
	}

	public static int deviceApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isMailValid(String mail) {
		return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	/**
	 * Utils.encrypt keyed by the signed-in user's passcode MD5.
	 */
	public static String encrypt(String s) throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		return Utils.encrypt(UserData.password, s);
	}

	/**
	 * Utils.decrypt keyed by the signed-in user's passcode MD5. Text that does not decrypt is
	 * returned unchanged.
	 */
	public static String decrypt(String s) {
		try {
			return Utils.decrypt(UserData.password, s);
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * HTTP GET. Returns the body, or null on any failure.
	 */
	public static String getJSONResponseString(String url) {
		return httpRequest(url, null, null);
	}

	/**
	 * POST of body as JSON, or a GET when body is null.
	 */
	public static String getJSONResponseString(String url, JSONObject body) {
		return body == null ? httpRequest(url, null, null) : postJSON(url, body.toString());
	}

	public static String getJSONResponse(String url, JSONArray body) {
		return postJSON(url, body.toString());
	}

	private static String postJSON(String url, String json) {
		try {
			return httpRequest(url, "application/json", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * GET when body is null, otherwise a POST of body. Returns the body of a 200 reply, else null.
	 * Also used by the uploaders.
	 */
	static String httpRequest(String url, String contentType, byte[] body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", contentType);
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readStream(con.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Saves the body of a 200 reply to f. A failed download leaves no file behind.
	 */
	static boolean download(String url, File f) {
		HttpURLConnection con = null;
		boolean done = false;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			OutputStream out = new FileOutputStream(f);
			try {
				copyStream(con.getInputStream(), out);
				done = true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
			if (!done)
				f.delete();
		}
		return done;
	}

	static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	private static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyStream(in, out);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * A random id made on first use and kept in this install's preferences, so it differs
	 * between installs.
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("DEVICE", 0);
		String id = prefs.getString("DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("DEVICE_ID", id).commit();
		}
		return id;
	}

	/**
	 * Kept in the preferences named after the user id, which sign-off clears.
	 */
	public static void setLastDownloadedTime(Context context, String userId, String key, long stamp) {
		context.getSharedPreferences(userId, 0).edit().putLong(key, stamp).commit();
	}

	public static long getLastDownloadedTime(Context context, String userId, String key) {
		return context.getSharedPreferences(userId, 0).getLong(key, 0);
	}

	public static String getCalendarUriBase(Context context) {
		return "content://com.android.calendar/";
	}

	/**
	 * Inserts a one-hour event and, with needReminder, a 10-minute alert. Returns the event id,
	 * or -1 when the insert fails.
	 */
	public static long addEventToCalender(Context context, String title, String desc, String where,
			long startMillis, boolean hasAlarm, boolean needReminder, int calendarId) {
		try {
			ContentValues cv = eventValues(title, desc, where, startMillis);
			cv.put("calendar_id", calendarId);
			cv.put("eventTimezone", TimeZone.getDefault().getID());
			cv.put("hasAlarm", hasAlarm ? 1 : 0);
			ContentResolver cr = context.getContentResolver();
			Uri event = cr.insert(Uri.parse(getCalendarUriBase(context) + "events"), cv);
			long eventId = Long.parseLong(event.getLastPathSegment());
			if (needReminder) {
				ContentValues reminder = new ContentValues();
				reminder.put("event_id", eventId);
				reminder.put("method", 1);
				reminder.put("minutes", 10);
				cr.insert(Uri.parse(getCalendarUriBase(context) + "reminders"), reminder);
			}
			return eventId;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static int updateEventInCalender(Context context, long eventId, String title, String desc,
			String where, long startMillis) {
		Uri uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventId);
		return context.getContentResolver().update(uri, eventValues(title, desc, where, startMillis), null, null);
	}

	public static int deleteEventInCalender(Context context, List<Long> eventIds) {
		int rows = 0;
		for (Long eventId : eventIds) {
			Uri uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventId);
			rows += context.getContentResolver().delete(uri, null, null);
		}
		return rows;
	}

	private static ContentValues eventValues(String title, String desc, String where, long startMillis) {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("description", desc);
		cv.put("eventLocation", where);
		cv.put("dtstart", startMillis);
		cv.put("dtend", startMillis + 60 * 60 * 1000);
		return cv;
	}

	public static String dateStringForWhenField(Calendar calendar) {
		return new SimpleDateFormat("E, MMM dd, yyyy").format(calendar.getTime());
	}

	public static String timeStringForWhenField(Calendar calendar) {
		return new SimpleDateFormat("hh:mm aa").format(calendar.getTime());
	}

	/**
	 * Reads the whole file, or returns null when it cannot be read.
	 */
	public static byte[] copyToByteArray(String path, Context context) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(path);
			try {
				copyStream(in, out);
			} finally {
				in.close();
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes data into the user's folder as storedName.
	 */
	public static void attachFile(String srcPath, Context context, byte[] data, String storedName) {
		try {
			File f = new File(getAttachmentFileLocation(storedName, context));
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAttachmentFileLocation(String storedName, Context context) {
		return new File(UserData.folderPath, storedName).getAbsolutePath();
	}

	/**
	 * Deletes the attachment given by its stored name, or by its item id (the stored name without
	 * the extension).
	 */
	public static void deleteAttachmentFile(String idOrName, Context context) {
		File[] files = new File(UserData.folderPath).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String name = f.getName();
			int dot = name.lastIndexOf('.');
			if (name.equals(idOrName) || (dot > 0 && name.substring(0, dot).equals(idOrName)))
				f.delete();
		}
	}

	private static File getAppFolder() {
		return new File(Environment.getExternalStorageDirectory(), T2Constants.APP_FOLDER);
	}

	public static void initAppFolder() {
		getAppFolder().mkdirs();
	}

	public static void initUserFolder(String folderPath) {
		new File(folderPath).mkdirs();
	}

	public static String getFolderPath() {
		return new File(getAppFolder(), UserData.userid).getAbsolutePath();
	}

	public static String getDatabaseName() {
		return UserData.userid + ".db";
	}

	public static void updateSubscriptionPref(Context context) {
		context.getSharedPreferences("APP", 0).edit()
				.putBoolean("IS_SUBSCRIBED", UserData.isUserSubscribed)
				.putString("SUBSCRIBED_PLATFORM", UserData.subscribedPlatform)
				.putString("TRANSACTION_ID", UserData.transactionId).commit();
	}

	public static void logTask(Context context, String tag) {
		Log.d(tag, "task screen opened by " + context.getClass().getSimpleName());
	}

	/** Whether one of the array's entries equals the id; an id inside a longer id does not count. */
	public static boolean containsId(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (id.equals(ids.optString(i)))
				return true;
		}
		return false;
	}
}
