// Stands in for the app's absent server (api.php, subscriptionapi.php, calenderapi.php, authenticateapi.php, message table): an in-memory HTTP server on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalrelor.utils.Utils;

/**
 * One synchronized handler serves every path: handle reads the body and query, call picks the
 * reply by the action parameter, and all users, sessions, items, files and notices live in this
 * object, so each start begins with none of them.
 */
public class ApiServer implements HttpHandler {

	/** Version of the message table; the table carries no texts. */
	static final String MESSAGE_VERSION = "1";

	/** Storage quota per user, in bytes. */
	static final long QUOTA = 1L << 30;

	/**
	 * Item categories: name, upload id key, download id key, creator key, owner key, renamed keys
	 * (upload>download) and the other keys every downloaded record must carry.
	 */
	static final String[][] CATS = {
		{"task", "taskid", "taskid", "taskcreatorid", "taskowner", "tasktitle>title taskdescription>description", "sharedids title description with where when completed modifiedtime"},
		{"vault", "vaultid", "vaultid", "vaultcreatorid", "vaultowner", "vaulttitle>title vaultdescription>description", "sharedids title description filestoredname completed modifiedtime"},
		{"list", "listid", "listid", "listcreatorid", "listowner", "", "sharedids title date remainingitems completeditems modifiedtime"},
		{"file", "fileid", "catid", "creatorid", "ownerid", "fileid>catid", "sharedids title filestoredname date modifiedtime"},
		{"money", "moneyid", "moneyid", "moneycreatorid", "moneyowner", "", "sharedids moneytitle moneydescription curreny filestoredname where moneydate modifiedtime"},
		{"diary", "diaryid", "diaryid", "diarycreatorid", "diaryowner", "", "sharedids title description when filestoredname modifiedtime"}};

	private static HttpServer http;
	private static ApiServer current;

	/* State */
	private final Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();
	/** "cat/id" -> {cat, id, rec, folder{uid:id}, tags{uid:[ids]}, gone{uid:seq}, seq, deleted} */
	private final Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
	/** "dir/name" -> {bytes, owner uid, "cat/id" or null} */
	private final Map<String, Object[]> files = new HashMap<String, Object[]>();
	/** "uid/folder" or "uid/tag" -> id -> name, in creation order */
	private final Map<String, Map<String, String>> names = new HashMap<String, Map<String, String>>();
	/** {inviter uid, invitee mail, date} */
	private final List<String[]> invitations = new ArrayList<String[]>();
	/** {uid, uid, date} */
	private final List<String[]> partners = new ArrayList<String[]>();
	/** {recipient uid, type share|partner|discussion, seq, sender uid, "cat/id" or "", data, time} */
	private final List<String[]> notifications = new ArrayList<String[]>();
	/** discussionid -> comment as uploaded, with its cid and "by" (the writer, under whose key it is) */
	private final Map<String, JSONObject> discussions = new LinkedHashMap<String, JSONObject>();
	/** Mails the server would send: {to, kind}. */
	public final List<String[]> outbox = new ArrayList<String[]>();
	/**
	 * One counter shared by item changes, deletions and notices; downloads compare it with the
	 * client's syn, so it only grows. Example: after three changes seq is 3, and a client sending
	 * syn 1 gets the changes stamped 2 and 3.
	 */
	private long seq;
	private boolean intStatusReply;

	/** Starts the server (port 0 = any free port) with empty state; returns its base URL. */
	public static synchronized String start(int port) {
		try {
			stop();
			current = new ApiServer();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.createContext("/", current);
			http.start();
			return "http://127.0.0.1:" + http.getAddress().getPort();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	public static void main(String[] args) {
		System.out.println(start(Integer.parseInt(args[0])));
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		InputStream in = x.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		Map<String, String> q = new HashMap<String, String>();
		String rq = x.getRequestURI().getRawQuery();
		if (rq != null)
			for (String p : rq.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), decode(p.substring(i + 1)));
			}
		String path = x.getRequestURI().getPath();
		// Any path other than /api.php gets intStatusCode replies, and a call that throws becomes
		// an error reply of that same shape rather than an HTTP error.
		intStatusReply = !path.equals("/api.php");
		Object r;
		try {
			r = call(path, q, buf.toByteArray(), x.getRequestHeaders().getFirst("Content-Type"));
		} catch (Exception e) {
			r = intStatusReply ? "{\"intStatusCode\":\"500\",\"strStatus\":\"Error\"}" : "{\"status\":\"1\"}";
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r == null ? new byte[0] : r.toString().getBytes(StandardCharsets.UTF_8);
		String type = r instanceof byte[] ? URLConnection.guessContentTypeFromName(q.get("file")) : "application/json; charset=utf-8";
		x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		// A null reply, for a file that is missing or not visible to the caller, goes out as 404;
		// an empty body is sent with length -1, which tells the HTTP server that no body follows.
		x.sendResponseHeaders(r == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Percent-decodes a query value; '+' stays a plus, since the app sends mails raw. */
	static String decode(String v) {
		try {
			// URLDecoder alone would read '+' as a space; escaping it first keeps it, so "a+b%40c"
			// decodes to "a+b@c".
			return URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	Object call(String path, Map<String, String> q, byte[] raw, String ctype) throws Exception {
		if (path.endsWith("/upload_message/message_json.php"))
			return new JSONObject().put("currentVersion", MESSAGE_VERSION);
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		Object body = text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : null;
		String act = String.valueOf(q.get("action"));
		String mail = q.get("loginMail");
		Map<String, String> user = byMail(mail);

		// Calls made without a session
		if (act.equals("checkmail"))
			return status("0", "200").put("exists", user != null ? "1" : "0");
		if (act.equals("registeruser")) {
			if (mail == null || mail.length() == 0 || user != null)
				return status("1", "417");
			user = new HashMap<String, String>();
			String uid = String.valueOf(users.size() + 1);
			user.put("userid", uid);
			user.put("mail", mail);
			user.put("firstname", q.get("firstname"));
			user.put("lastname", q.get("lastname"));
			user.put("accessKey", q.get("accessKey"));
			user.put("userpic", "");
			user.put("setmail", "on");
			user.put("setpush", "on");
			user.put("calenderSync", "off");
			user.put("subscribed", "0");
			users.put(uid, user);
			return status("0", "200").put("userid", uid).put("ssid", newSession(uid, q, false));
		}
		if (act.equals("login"))
			return login(user, q);
		if (act.equals("requestforgetpasscode")) {
			if (user == null)
				return status("1", "417");
			outbox.add(new String[] {user.get("mail"), "passcode reset"});
			return status("0", "200");
		}

		// Signed-in calls: uid + ssid must name a live session
		String u = q.get("uid");
		Map<String, String> s = sessions.get(q.get("ssid"));
		// A session that belongs to another uid is refused the same way as one that does not
		// exist.
		if (s == null || !s.get("uid").equals(u))
			return status("2", "401");
		// The first call on a session that login marked pending ends the user's other sessions and
		// keeps this one.
		if (s.remove("pending") != null)
			endSessions(u, null, s);
		user = users.get(u);
		s.put("last", String.valueOf(System.currentTimeMillis()));

		if (act.equals("logout")) {
			sessions.remove(q.get("ssid"));
			return status("0", "200");
		}
		if (act.equals("deactive")) {
			user.put("deactivated", "1");
			endSessions(u, null, null);
			return status("0", "200");
		}
		if (act.equals("updatename") || act.equals("setting")) {
			for (String k : new String[] {"firstname", "lastname", "setmail", "setpush"})
				if (q.containsKey(k))
					user.put(k, q.get(k));
			return status("0", "200");
		}
		if (act.equals("updatepasscode")) {
			if (!user.get("accessKey").equals(q.get("oldaccessKey")))
				return status("1", "417");
			reKey(u, q.get("oldaccessKey"), q.get("accessKey"));
			user.put("accessKey", q.get("accessKey"));
			return status("0", "200").put("ssid", q.get("ssid"));
		}
		if (act.equals("uploadprofilepic")) {
			String[] f = filePart(raw, ctype);
			String name = u + "_" + System.currentTimeMillis() + ext(f[0]);
			files.remove("profile_pic/" + user.get("userpic"));
			files.put("profile_pic/" + name, new Object[] {f[1].getBytes(StandardCharsets.ISO_8859_1), u, null});
			user.put("userpic", name);
			return status("0", "200").put("userpic", name);
		}
		if (act.equals("downloadFile")) {
			String name = q.get("file");
			Object[] f = files.get(name);
			if (f == null || !(name.startsWith("profile_pic/") || u.equals(f[1]) || visible(items.get(f[2]), u)))
				return null;
			return f[0];
		}
		if (act.equals("uploadcategoryfile")) {
			String cat = q.get("categoryname");
			String key = ("expense".equals(cat) ? "money" : cat) + "/" + q.get("catid");
			String[] f = filePart(raw, ctype);
			String name = q.get("catid") + ext(f[0]);
			removeFiles(key);
			files.put(dir(cat) + "/" + name, new Object[] {f[1].getBytes(StandardCharsets.ISO_8859_1), u, key});
			JSONObject it = items.get(key);
			String stored = it == null ? "" : it.getJSONObject("rec").optString("filestoredname");
			return status("0", "200").put("filestoredname", stored.length() > 0 ? stored : name);
		}
		if (act.equals("deleteattachment")) {
			String cat = q.get("categoryname");
			JSONArray ids = ((JSONObject) body).getJSONArray("deleted");
			for (int i = 0; i < ids.length(); i++) {
				String key = ("expense".equals(cat) ? "money" : cat) + "/" + ids.getString(i);
				JSONObject it = items.get(key);
				if (it != null && !visible(it, u))
					continue;
				removeFiles(key);
				if (it != null)
					it.put("seq", ++seq).getJSONObject("rec").put("filestoredname", "");
			}
			return status("0", "200");
		}
		if (act.equals("isSubscribedUser")) {
			JSONObject r = status("0", "200").put("intActiveSubscription", user.get("subscribed"));
			if (user.get("subscribed").equals("1"))
				r.put("strTransactionId", user.get("transaction_id")).put("strSubscriptionPlatform", user.get("subscription_platform"));
			return r;
		}
		if (act.equals("activateSubscription") || act.equals("deactivateSubscription")) {
			boolean on = act.startsWith("a");
			for (String k : new String[] {"subscription_type", "subscription_platform", "transaction_id"})
				if (q.containsKey(k))
					user.put(k, q.get(k));
			user.put("subscribed", on ? "1" : "0");
			return status("0", "200").put("strStatus", on ? "Subscription Activated" : "Subscription De-Activated");
		}
		if (act.equals("getUserStorageSpace"))
			return status("0", "200").put("intUserSpace", String.valueOf(quota(user)));
		if (act.equals("getAvailableStorageSpace")) {
			long used = 0;
			for (Object[] f : files.values())
				if (u.equals(f[1]))
					used += ((byte[]) f[0]).length;
			return status("0", "200").put("intAvilableSpace", String.valueOf(Math.max(0, quota(user) - used)));
		}
		if (act.equals("enableCalenderSync") || act.equals("disableCalenderSync")) {
			boolean on = act.startsWith("e");
			user.put("calenderSync", on ? "on" : "off");
			return status("0", "200").put("strStatus", on ? "Calender Sync Enabled" : "Calender Sync Disabled");
		}
		if (act.equals("signinhistory")) {
			JSONArray a = new JSONArray();
			for (Map<String, String> x : sessions.values())
				if (x.get("uid").equals(u))
					a.put(obj("device_type", x.get("type"), "last_activity_time",
							new SimpleDateFormat("MMM dd, yyyy hh:mm aa").format(new Date(Long.parseLong(x.get("last"))))));
			return status("0", "200").put("arrData", a);
		}
		if (act.equals("inappcount")) {
			JSONObject c = new JSONObject();
			for (String t : new String[] {"share", "partner", "discussion"}) {
				int n = 0;
				for (String[] no : notifications)
					if (no[0].equals(u) && no[1].equals(t) && Long.parseLong(no[2]) > Long.parseLong(user.getOrDefault(t + "read", "0")))
						n++;
				c.put(t + "count", String.valueOf(n));
			}
			return status("0", "200").put("count", c);
		}
		if (act.equals("partnerandinvitation"))
			return partnerAndInvitation(u);
		if (act.matches("inviteuser|cancelinviteuser|respondinvitation|break"))
			return partnerAction(act, u, q);
		if (act.matches("download(sharing|partnership|discussion)"))
			return downloadNotices(act.equals("downloadsharing") ? "share" : act.equals("downloadpartnership") ? "partner" : "discussion",
					u, Long.parseLong(q.get("syn")));
		if (act.equals("downloadDiscussions"))
			return downloadDiscussions(u, q);
		if (act.equals("uploadDiscussions"))
			return uploadDiscussions(u, (JSONObject) body);
		if (act.matches("(view|modify|delete)(folder|tag)"))
			return folderOrTag(act, u, (JSONArray) body);
		if (act.equals("sharebymail"))
			return shareByMail(u, (JSONObject) body);
		for (String[] c : CATS) {
			if (act.equals("sync" + c[0]))
				return sync(c, u, (JSONObject) body);
			if (act.equals("download" + c[0]))
				return download(c, u, Long.parseLong(q.get("syn")));
		}
		return status("1", "417");
	}

	/** Status reply of the calling script: key "status" for api.php, "intStatusCode" elsewhere. */
	JSONObject status(String apiStatus, String intStatusCode) throws JSONException {
		return intStatusReply ? new JSONObject().put("intStatusCode", intStatusCode).put("strStatus", intStatusCode.equals("200") ? "OK" : "Error")
				: new JSONObject().put("status", apiStatus);
	}

	static JSONObject obj(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put(kv[i], kv[i + 1]);
		return o;
	}

	/** The user's storage quota in bytes: QUOTA unless a test set another. */
	static long quota(Map<String, String> user) {
		return user.containsKey("quota") ? Long.parseLong(user.get("quota")) : QUOTA;
	}

	/** For tests: sets the storage quota of the user with this mail. */
	public static void setQuota(String mail, long bytes) {
		synchronized (current) {
			current.byMail(mail).put("quota", String.valueOf(bytes));
		}
	}

	Map<String, String> byMail(String mail) {
		for (Map<String, String> u : users.values())
			if (u.get("mail").equalsIgnoreCase(mail))
				return u;
		return null;
	}

	/**
	 * A free user may be signed in on one device: a login from another device is answered with
	 * boolAllowSignin false, and once the app goes on with the new session the older ones end.
	 */
	JSONObject login(Map<String, String> user, Map<String, String> q) throws JSONException {
		if (user == null || user.containsKey("deactivated"))
			return status("4", "417");
		if (!user.get("accessKey").equals(q.get("accessKey")))
			return status("1", "417");
		String uid = user.get("userid");
		// A login without deviceId passes null here and so ends every session of the user, not
		// just those on one device.
		endSessions(uid, q.get("deviceId"), null);
		boolean allow = true;
		for (Map<String, String> s : sessions.values())
			allow &= !s.get("uid").equals(uid);
		// Allowed only when no session of the user is left after those on this device ended, or
		// when the user is subscribed; a refused login still gets a session, marked pending.
		allow |= user.get("subscribed").equals("1");
		return status("0", "200").put("userid", uid).put("ssid", newSession(uid, q, !allow))
				.put("firstname", user.get("firstname")).put("lastname", user.get("lastname"))
				.put("userpic", user.get("userpic")).put("email", user.get("setmail")).put("push", user.get("setpush"))
				.put("calenderSync", user.get("calenderSync")).put("boolAllowSignin", String.valueOf(allow));
	}

	String newSession(String uid, Map<String, String> q, boolean pending) {
		Map<String, String> s = new HashMap<String, String>();
		s.put("uid", uid);
		s.put("device", String.valueOf(q.get("deviceId")));
		s.put("type", String.valueOf(q.get("deviceType")));
		s.put("last", String.valueOf(System.currentTimeMillis()));
		if (pending)
			s.put("pending", "1");
		String ssid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(ssid, s);
		return ssid;
	}

	/** Ends the user's sessions on device (all devices when null), except keep. */
	void endSessions(String uid, String device, Map<String, String> keep) {
		for (Iterator<Map<String, String>> i = sessions.values().iterator(); i.hasNext();) {
			Map<String, String> s = i.next();
			if (s != keep && s.get("uid").equals(uid) && (device == null || s.get("device").equals(device)))
				i.remove();
		}
	}

	JSONObject partnerAndInvitation(String u) throws JSONException {
		JSONArray received = new JSONArray(), sent = new JSONArray(), list = new JSONArray();
		for (String[] i : invitations) {
			if (i[1].equalsIgnoreCase(users.get(u).get("mail")))
				received.put(obj("userid", i[0], "email", users.get(i[0]).get("mail"), "date", i[2]));
			if (i[0].equals(u))
				sent.put(obj("email", i[1], "date", i[2]));
		}
		for (String[] p : partners) {
			String o = p[0].equals(u) ? p[1] : p[1].equals(u) ? p[0] : null;
			if (o != null) {
				Map<String, String> x = users.get(o);
				list.put(obj("userid", o, "name", x.get("firstname") + " " + x.get("lastname"), "email", x.get("mail"),
						"date", p[2], "profilpic", x.get("userpic")));
			}
		}
		return status("0", "200").put("invitationReceived", received).put("invitationSent", sent).put("partnerList", list);
	}

	/**
	 * inviteuser (again: a resend) to a mail not the user's own nor a partner's, cancelinviteuser,
	 * respondinvitation (cc 1 makes the inviter a partner, 0 drops the invitation) and break.
	 */
	JSONObject partnerAction(String act, String u, Map<String, String> q) throws JSONException {
		String mail = q.get("inviteeemailid"), now = String.valueOf(System.currentTimeMillis() / 1000);
		if (act.equals("inviteuser")) {
			Map<String, String> to = byMail(mail);
			if (mail.equalsIgnoreCase(users.get(u).get("mail")) || to != null && partnership(u, to.get("userid")) != null)
				return status("1", "417");
			dropInvitation(u, mail);
			invitations.add(new String[] {u, mail, now});
			outbox.add(new String[] {mail, "invitation"});
			if (to != null)
				notice(to.get("userid"), "partner", u, "", "invitation");
			return status("0", "200");
		}
		if (act.equals("cancelinviteuser"))
			return dropInvitation(u, mail) ? status("0", "200") : status("1", "417");
		String other = act.equals("break") ? q.get("pid") : q.get("iid");
		if (act.equals("break")) {
			if (!partners.remove(partnership(u, other)))
				return status("1", "417");
			notice(other, "partner", u, "", "break");
		} else {
			if (!dropInvitation(other, users.get(u).get("mail")))
				return status("1", "417");
			if ("1".equals(q.get("cc"))) {
				partners.add(new String[] {other, u, now});
				notice(other, "partner", u, "", "accepted");
			}
		}
		return status("0", "200");
	}

	boolean dropInvitation(String from, String mail) {
		for (Iterator<String[]> i = invitations.iterator(); i.hasNext();) {
			String[] x = i.next();
			if (x[0].equals(from) && x[1].equalsIgnoreCase(mail)) {
				i.remove();
				return true;
			}
		}
		return false;
	}

	String[] partnership(String a, String b) {
		for (String[] p : partners)
			if (p[0].equals(a) && p[1].equals(b) || p[0].equals(b) && p[1].equals(a))
				return p;
		return null;
	}

	void notice(String to, String type, String from, String item, String data) {
		notifications.add(new String[] {to, type, String.valueOf(++seq), from, item, data, String.valueOf(System.currentTimeMillis() / 1000)});
	}

	/**
	 * downloadsharing / downloadpartnership / downloaddiscussion: the user's notices of the type
	 * after syn, the item's title under the reader's key; inappcount counts only later ones.
	 */
	JSONObject downloadNotices(String type, String u, long syn) throws JSONException {
		JSONArray a = new JSONArray();
		for (String[] n : notifications) {
			if (!n[0].equals(u) || !n[1].equals(type) || Long.parseLong(n[2]) <= syn)
				continue;
			Map<String, String> from = users.get(n[3]);
			JSONObject it = items.get(n[4]);
			String cat = it == null ? "" : it.getString("cat"), title = "";
			if (it != null) {
				JSONObject rec = it.getJSONObject("rec");
				title = recrypt(rec.optString(SECRET[cat(cat)].split(" ")[0]), rec.optString(CATS[cat(cat)][4]), u);
			}
			a.put(obj("notifid", n[2], "sender", type.equals("partner") ? from.get("mail") : from.get("firstname") + " " + from.get("lastname"),
					"senderid", n[3], "categoryid", it == null ? "" : it.getString("id"),
					"categoryname", cat.equals("list") ? "checklist" : cat.equals("money") ? "expense" : cat,
					"title", title, "data", n[5], "notificationtime", n[6]));
		}
		users.get(u).put(type + "read", String.valueOf(seq));
		return status("0", "200").put("servertime", String.valueOf(seq)).put("notifications", a);
	}

	/** Server key of an item from the category name the app uses for comments. */
	static String itemKey(String categoryname, String id) {
		return ("expense".equals(categoryname) ? "money" : categoryname) + "/" + id;
	}

	/** downloadDiscussions: the item's comments after cid, under the reader's key. */
	JSONObject downloadDiscussions(String u, Map<String, String> q) throws JSONException {
		JSONObject it = items.get(itemKey(q.get("categoryname"), q.get("catid")));
		JSONArray a = new JSONArray();
		for (JSONObject d : discussions.values())
			if (d.getString("categoryid").equals(q.get("catid")) && d.getInt("cid") > Integer.parseInt(q.get("cid")) && (it == null || visible(it, u))) {
				JSONObject out = new JSONObject(d.toString());
				out.remove("by");
				a.put(out.put("name", recrypt(d.getString("name"), d.getString("by"), u)).put("message", recrypt(d.getString("message"), d.getString("by"), u)));
			}
		return status("0", "200").put("discussion", a);
	}

	/** uploadDiscussions: upserts comments; a new one gets the item's next cid and tells the item's other users. */
	JSONObject uploadDiscussions(String u, JSONObject body) throws JSONException {
		JSONArray up = body.getJSONArray("updated");
		for (int i = 0; i < up.length(); i++) {
			JSONObject d = (JSONObject) strings(up.getJSONObject(i)), old = discussions.get(d.getString("discussionid"));
			String key = itemKey(d.getString("categoryname"), d.getString("categoryid"));
			JSONObject it = items.get(key);
			if (it != null && !visible(it, u))
				continue;
			int cid = 1;
			for (JSONObject x : discussions.values())
				if (x.getString("categoryid").equals(d.getString("categoryid")))
					cid = Math.max(cid, x.getInt("cid") + 1);
			discussions.put(d.getString("discussionid"), d.put("cid", old != null ? old.getString("cid") : String.valueOf(cid)).put("by", u));
			for (String x : users.keySet())
				if (old == null && !x.equals(u) && visible(it, x))
					notice(x, "discussion", u, key, d.getString("discussionid"));
		}
		return status("0", "200");
	}

	static int cat(String name) {
		for (int c = 0; c < CATS.length; c++)
			if (CATS[c][0].equals(name))
				return c;
		return -1;
	}

	/** Re-encrypts a record's encrypted fields from one user's key to another's. */
	void recrypt(JSONObject rec, String cat, String from, String to) throws JSONException {
		for (String k : SECRET[cat(cat)].split(" "))
			if (rec.opt(k) instanceof String)
				rec.put(k, recrypt(rec.getString(k), from, to));
	}

	/**
	 * Text encrypted under one user's key (the accessKey, their passcode's MD5) encrypted under
	 * another's with the app's cipher; unchanged where it does not decrypt.
	 */
	String recrypt(String text, String from, String to) {
		Map<String, String> a = users.get(from), b = users.get(to);
		if (a == null || b == null || a.get("accessKey").equals(b.get("accessKey")))
			return text;
		try {
			return Utils.encrypt(b.get("accessKey"), Utils.decrypt(a.get("accessKey"), text));
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			return text;
		}
	}

	/** Encrypted fields of the records, as stored, in the order of CATS. */
	static final String[] SECRET = {"title description with where", "title description filestoredname",
		"title remainingitems completeditems", "title filestoredname", "moneytitle curreny where filestoredname",
		"title description filestoredname"};

	/**
	 * Re-encrypts the user's own records (kept under their owner's key) and comments from the old
	 * key (the old passcode MD5) to the new one with the app's cipher. A record that does not
	 * decrypt under the old key stays as it is.
	 */
	void reKey(String u, String oldKey, String newKey) throws JSONException {
		for (JSONObject it : items.values())
			for (int c = 0; c < CATS.length; c++) {
				JSONObject rec = it.getJSONObject("rec");
				if (!CATS[c][0].equals(it.getString("cat")) || !u.equals(rec.optString(CATS[c][4])))
					continue;
				try {
					JSONObject next = new JSONObject(rec.toString());
					for (String k : SECRET[c].split(" "))
						next.put(k, Utils.encrypt(newKey, Utils.decrypt(oldKey, rec.optString(k))));
					it.put("rec", next);
				} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
				}
			}
		for (JSONObject d : discussions.values())
			for (String k : new String[] {"name", "message"})
				if (u.equals(d.getString("by")))
					try {
						d.put(k, Utils.encrypt(newKey, Utils.decrypt(oldKey, d.getString(k))));
					} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
					}
	}

	/** viewfolder/viewtag list newest first; modify* upserts [{name,id}]; delete* removes [ids]. */
	JSONObject folderOrTag(String act, String u, JSONArray body) throws JSONException {
		String kind = act.endsWith("folder") ? "folder" : "tag";
		Map<String, String> m = names.get(u + "/" + kind);
		if (m == null)
			names.put(u + "/" + kind, m = new LinkedHashMap<String, String>());
		if (act.startsWith("view")) {
			List<String> ids = new ArrayList<String>(m.keySet());
			Collections.reverse(ids);
			JSONArray a = new JSONArray();
			for (String id : ids)
				a.put(obj(kind + "name", m.get(id), kind + "id", id));
			return status("0", "200").put(kind, a);
		}
		for (int i = 0; i < body.length(); i++) {
			if (act.startsWith("modify"))
				m.put(body.getJSONObject(i).getString(kind + "id"), body.getJSONObject(i).getString(kind + "name"));
			else
				m.remove(body.getString(i));
		}
		return status("0", "200");
	}

	/** Queues a mail to each address listing the ids of the category's items that U sees. */
	JSONObject shareByMail(String u, JSONObject body) throws JSONException {
		JSONObject cat = body.getJSONObject("category");
		String name = cat.keys().next();
		JSONArray ids = cat.getJSONArray(name), shown = new JSONArray(), to = body.getJSONArray("listofmail");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject it = items.get(("expense".equals(name) ? "money" : name) + "/" + ids.getString(i));
			if (visible(it, u) && !it.optBoolean("deleted"))
				shown.put(ids.getString(i));
		}
		for (int i = 0; i < to.length() && shown.length() > 0; i++)
			outbox.add(new String[] {to.getString(i), "shared " + name + " " + shown});
		return status(shown.length() > 0 ? "0" : "1", "200");
	}

	/** Mails recorded so far by the running server. */
	public static List<String[]> mails() {
		return current.outbox;
	}

	/** U sees an item it owns, created or is shared with. */
	static boolean visible(JSONObject it, String u) {
		if (it == null)
			return false;
		for (String[] c : CATS)
			if (c[0].equals(it.optString("cat"))) {
				JSONObject rec = it.optJSONObject("rec");
				return u.equals(rec.optString(c[3])) || u.equals(rec.optString(c[4])) || rec.optJSONArray("sharedids").toString().contains("\"" + u + "\"");
			}
		return false;
	}

	/** Stores uploaded records under their download keys and applies deletions. */
	JSONObject sync(String[] c, String u, JSONObject body) throws JSONException {
		JSONArray up = body.optJSONArray("updated"), del = body.optJSONArray("deleted");
		Map<String, String> renames = new HashMap<String, String>();
		for (String r : c[5].split(" "))
			if (r.length() > 0)
				renames.put(r.split(">")[0], r.split(">")[1]);
		for (int i = 0; up != null && i < up.length(); i++) {
			JSONObject in = up.getJSONObject(i);
			String id = in.getString(c[1]);
			JSONObject it = items.get(c[0] + "/" + id);
			// An upload for an item already deleted, or one the uploader does not see, is dropped
			// without an error.
			if (it != null && (it.optBoolean("deleted") || !visible(it, u)))
				continue;
			JSONObject rec = new JSONObject();
			for (Iterator<String> k = in.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("folder") && !key.equals("tagids"))
					rec.put(renames.containsKey(key) ? renames.get(key) : key, strings(in.get(key)));
			}
			for (String r : (c[2] + " " + c[3] + " " + c[4] + " " + c[6]).split(" "))
				if (!rec.has(r))
					rec.put(r, r.equals("sharedids") ? new JSONArray() : "");
			long n = ++seq;
			if (it == null) {
				it = new JSONObject().put("cat", c[0]).put("id", id).put("folder", new JSONObject()).put("tags", new JSONObject()).put("gone", new JSONObject());
				items.put(c[0] + "/" + id, it);
			} else {
				JSONObject old = it.getJSONObject("rec");
				// Creator and owner stay as first stored whatever the upload says; each id dropped
				// from sharedids is put in gone with this change's seq, so that user's next
				// download lists the item as deleted.
				rec.put(c[3], old.get(c[3])).put(c[4], old.get(c[4]));
				JSONArray was = old.getJSONArray("sharedids");
				for (int j = 0; j < was.length(); j++)
					if (!rec.getJSONArray("sharedids").toString().contains("\"" + was.getString(j) + "\""))
						it.getJSONObject("gone").put(was.getString(j), n);
			}
			JSONObject folder = in.optJSONObject("folder");
			if (folder != null && folder.has(u))
				it.getJSONObject("folder").put(u, folder.getString(u));
			if (in.has("tagids"))
				it.getJSONObject("tags").put(u, strings(in.get("tagids")));
			// Kept under the owner's key; partners newly in sharedids are told
			recrypt(rec, c[0], u, rec.getString(c[4]));
			String before = it.has("rec") ? it.getJSONObject("rec").getJSONArray("sharedids").toString() : "[]";
			for (int j = 0; j < rec.getJSONArray("sharedids").length(); j++) {
				String to = rec.getJSONArray("sharedids").getString(j);
				if (!to.equals(u) && users.containsKey(to) && !before.contains("\"" + to + "\""))
					notice(to, "share", u, c[0] + "/" + id, "");
			}
			it.put("rec", rec).put("seq", n);
		}
		for (int i = 0; del != null && i < del.length(); i++) {
			JSONObject it = items.get(c[0] + "/" + del.getString(i));
			if (it == null || it.optBoolean("deleted") || !visible(it, u))
				continue;
			long n = ++seq;
			JSONObject rec = it.getJSONObject("rec");
			if (u.equals(rec.getString(c[4]))) {
				it.put("deleted", true);
				removeFiles(c[0] + "/" + it.getString("id"));
			} else {
				// A partner deleting a shared item only leaves it.
				JSONArray was = rec.getJSONArray("sharedids"), now = new JSONArray();
				for (int j = 0; j < was.length(); j++)
					if (!was.getString(j).equals(u))
						now.put(was.getString(j));
				rec.put("sharedids", now);
				it.getJSONObject("gone").put(u, n);
			}
			it.put("seq", n);
		}
		return status("0", "200");
	}

	/** Records changed after syn that U sees, and ids U no longer sees. */
	JSONObject download(String[] c, String u, long syn) throws JSONException {
		JSONArray updated = new JSONArray(), deleted = new JSONArray();
		for (JSONObject it : items.values()) {
			if (!it.getString("cat").equals(c[0]))
				continue;
			boolean vis = visible(it, u), changed = it.getLong("seq") > syn;
			if (vis && !it.optBoolean("deleted")) {
				if (changed) {
					JSONObject rec = new JSONObject(it.getJSONObject("rec").toString()).put("folder", it.getJSONObject("folder"));
					recrypt(rec, c[0], rec.getString(c[4]), u);
					if (it.getJSONObject("tags").has(u))
						rec.put("tagids", it.getJSONObject("tags").get(u));
					updated.put(rec);
				}
			} else if ((vis && changed) || it.getJSONObject("gone").optLong(u, 0) > syn) {
				deleted.put(it.getString("id"));
			}
		}
		return status("0", "200").put("servertime", String.valueOf(seq)).put("updated", updated).put("deleted", deleted);
	}

	/** Copy of a JSON value with every scalar as a string. */
	static Object strings(Object v) throws JSONException {
		if (v instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				a.put(strings(((JSONArray) v).get(i)));
			return a;
		}
		if (v instanceof JSONObject) {
			JSONObject o = new JSONObject();
			for (Iterator<String> k = ((JSONObject) v).keys(); k.hasNext();) {
				String key = k.next();
				o.put(key, strings(((JSONObject) v).get(key)));
			}
			return o;
		}
		return v == JSONObject.NULL ? v : String.valueOf(v);
	}

	/** Storage folder of an attachment category. */
	static String dir(String categoryname) {
		return ("expense".equals(categoryname) ? "money" : categoryname) + "_file";
	}

	static String ext(String filename) {
		int i = filename.lastIndexOf('.');
		return i < 0 ? "" : filename.substring(i);
	}

	void removeFiles(String itemKey) {
		for (Iterator<Object[]> i = files.values().iterator(); i.hasNext();)
			if (itemKey.equals(i.next()[2]))
				i.remove();
	}

	/**
	 * The uploaded file of a multipart/form-data body (the part carrying a filename) as {filename,
	 * bytes as ISO-8859-1 text}; any other body is the file itself.
	 */
	static String[] filePart(byte[] raw, String ctype) {
		String s = new String(raw, StandardCharsets.ISO_8859_1);
		int b = ctype == null ? -1 : ctype.indexOf("boundary=");
		if (b < 0)
			return new String[] {"", s};
		String boundary = "--" + ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
		for (String part : s.split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				String name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				// The file runs from the blank line after the part headers up to the CRLF before
				// the next boundary; Math.max turns a part too short for that into an empty file
				// instead of a bad range.
				return new String[] {name, part.substring(h + 4, Math.max(h + 4, part.length() - 2))};
			}
		}
		return new String[] {"", ""};
	}
}
