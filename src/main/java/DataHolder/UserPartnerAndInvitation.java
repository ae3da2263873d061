package DataHolder;

import IxveDor.T2InvitationKeys;
import IxveDor.T2PartnerKeys;

import T2Database.T2DBAdapter;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A partner, an invitation or the user himself, as stored in the partner table. The type is one
 * of T2DBAdapter.TYPE_*: 3 received, 4 sent, 5 confirmed partner, 6 the user.
 */
public class UserPartnerAndInvitation {
	private String id;
	private String name;
	private String mail;
	private String pic;
	private int type;
	private String date;
	private int count;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Unix seconds as text.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * Number of items shared with this partner, shown in the filter lists.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Confirmed partners (type 5).
	 */
	public static ArrayList<UserPartnerAndInvitation> getActivePartners(Context inContext) {
		return T2DBAdapter.getInstance().getMyPartnerList();
	}

	/**
	 * Invitations received (3) and sent (4).
	 */
	public static ArrayList<UserPartnerAndInvitation> getInvitationsAndRequests(Context inContext) {
		return T2DBAdapter.getInstance().getInvitationReceivedList();
	}

	/**
	 * The stored row for this partner id, or null when there is none.
	 */
	public static UserPartnerAndInvitation getPartnerForId(String userId, Context inContext) {
		UserPartnerAndInvitation partner = null;
		Cursor c = T2DBAdapter.getInstance().query(T2DBAdapter.PARTNER, null,
				T2DBAdapter.PARTNER_ID + "=?", new String[] { String.valueOf(userId) }, null, null, null);
		if (c.moveToFirst()) {
			partner = new UserPartnerAndInvitation();
			partner.setId(c.getString(c.getColumnIndex(T2DBAdapter.PARTNER_ID)));
			partner.setName(c.getString(c.getColumnIndex(T2DBAdapter.PARTNER_NAME)));
			partner.setMail(c.getString(c.getColumnIndex(T2DBAdapter.PARTNER_MAIL)));
			partner.setPic(c.getString(c.getColumnIndex(T2DBAdapter.PARTNER_PIC)));
			partner.setType(c.getInt(c.getColumnIndex(T2DBAdapter.PARTNER_TYPE)));
			partner.setDate(c.getString(c.getColumnIndex(T2DBAdapter.PARTNER_DATE)));
		}
		c.close();
		return partner;
	}

	/**
	 * Deletes by mail, the one field every type carries (sent invitations have no id).
	 */
	public static void deleteItemFromDB(Context inContext, UserPartnerAndInvitation partner) {
		T2DBAdapter.getInstance().removePartner(partner.getMail());
	}

	/**
	 * Replaces the stored invitations and partners with those of a downloaded invitations
	 * response; the user's own row (type 6) is kept.
	 */
	public static void addPartnersToDBFrom(JSONObject json, Context inContext) throws Exception {
		ArrayList<UserPartnerAndInvitation> list = new ArrayList<UserPartnerAndInvitation>();
		JSONArray received = json.getJSONArray(T2InvitationKeys.INVITATION_RECEIVED);
		for (int i = 0; i < received.length(); i++) {
			JSONObject data = received.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setId(data.getString(T2InvitationKeys.INVITATOR_ID));
			obj.setMail(data.getString(T2InvitationKeys.INVITATOR_MAIL));
			obj.setDate(data.getString(T2InvitationKeys.INVITATION_DATE));
			obj.setType(T2DBAdapter.TYPE_INVITATION_RECEIVED);
			list.add(obj);
		}
		JSONArray sent = json.getJSONArray(T2InvitationKeys.INVITATION_SENT);
		for (int i = 0; i < sent.length(); i++) {
			JSONObject data = sent.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setMail(data.getString(T2InvitationKeys.INVITEES_EMAIL));
			obj.setDate(data.getString(T2InvitationKeys.INVITATION_DATE));
			obj.setType(T2DBAdapter.TYPE_INVITATION_SENT);
			list.add(obj);
		}
		JSONArray partners = json.getJSONArray(T2PartnerKeys.PARTNER_LIST);
		for (int i = 0; i < partners.length(); i++) {
			JSONObject data = partners.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setId(data.getString(T2PartnerKeys.PARTNER_ID));
			obj.setName(data.getString(T2PartnerKeys.PARTNER_NAME));
			obj.setMail(data.getString(T2PartnerKeys.PARTNER_MAIL));
			obj.setDate(data.getString(T2PartnerKeys.PARTNER_DATE));
			obj.setPic(data.getString(T2PartnerKeys.PARTNER_PIC));
			obj.setType(T2DBAdapter.TYPE_MY_PARTNER);
			list.add(obj);
		}
		T2DBAdapter.getInstance().insertPartner(list);
	}
}
