/*
 * Parses the partner and invitation download response into the shared T2Vectors.invitations
 * collection, and runs single partner actions against a server URL on a background thread. parse
 * reads the numeric status and calls onSuccess only for 0; onSuccess then appends received, sent
 * and partner entries and signals either the Handler or SyncManager. execute is used with the
 * four-argument constructor. It fetches mUrl, keeps the status in intStatus, changes the local
 * database according to mIdentifier, and reports back to ManagePartnersActivity on its UI thread.
 */
package DataHandler;

import DataHolder.UserPartnerAndInvitation;

import IxveDor.SyncManager;
import IxveDor.T2Utils;
import IxveDor.T2Vectors;
import IxveDor.WebAPIs;

import android.content.Context;
import android.os.Handler;

import com.ralrilio.jalrelor.ManagePartnersActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationHandler extends BaseHandler{
	String mUrl="";
	String mIdentifier ="";
	/**
	 * Stays -1 when the network is unavailable, the response is null or the status can't be read,
	 * and execute passes that -1 to onResponse.
	 */
	int intStatus = -1;
	UserPartnerAndInvitation mActionPartner;

	public InvitationHandler(Context mContext, String json) {
		super(mContext, json);
	}
	public InvitationHandler( String json, Handler mHandler) {
		super(json, mHandler);
	}
	
	/**
	 * Passes null as the JSON because execute reads its response from mUrl rather than from the
	 * inherited json field.
	 */
	public InvitationHandler(String mUrl, String mIdentifier, Context mContext,UserPartnerAndInvitation partner) {
		super(mContext, null);
		this.mUrl = mUrl;
		this.mIdentifier = mIdentifier;
		this.mActionPartner = partner;
	}

	@Override
	public void parse() throws JSONException, Exception{
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);

		// 0 goes to onSuccess and 1, 2 and 4 go to OnFailre with that code. 3, 5 and any other
		// value produce no callback at all.
		switch(err_id){
		case 0:
			onSuccess(jsonObj);
			break;
		case 1:
			OnFailre(1);
			break;
		case 2:
			OnFailre(2);
			break;
		case 3:
			break;
		case 4:
			OnFailre(4);
			break;
		case 5:
			break;
		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception{
		JSONArray invitationReceived  = json.getJSONArray("invitationReceived");
		
		for(int i=0;i<invitationReceived.length();i++){
			JSONObject data = invitationReceived.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setId(data.getString("userid"));
			obj.setMail(data.getString("email"));
			obj.setDate(data.getString("date"));
			// The type tells the entry kinds apart: 3 is a received invitation, 4 a sent one (no
			// user id) and 5 a partner that also has a name and picture.
			obj.setType(3);
			T2Vectors.invitations.add(obj);
		}

		JSONArray invitationSent  = json.getJSONArray("invitationSent");
		
		for(int i=0;i<invitationSent.length();i++){
			JSONObject data = invitationSent.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setMail(data.getString("email"));
			obj.setDate(data.getString("date"));
			obj.setType(4);
			T2Vectors.invitations.add(obj);
		}
		

		JSONArray patnerList  = json.getJSONArray("partnerList");
		
		for(int i=0;i<patnerList.length();i++){
			JSONObject data = patnerList.getJSONObject(i);
			UserPartnerAndInvitation obj = new UserPartnerAndInvitation();
			obj.setId(data.getString("userid"));
			obj.setName(data.getString("name"));
			obj.setMail(data.getString("email"));
			obj.setDate(data.getString("date"));
			obj.setPic(data.getString("profilpic"));
			obj.setType(5);
			T2Vectors.invitations.add(obj);
		}
		
		// The Handler gets message 0 when one was given; otherwise SyncManager is told, with 0
		// where the list and money handlers pass the server time.
		if(mHandler != null){
			mHandler.sendEmptyMessage(0);
		}else{
			SyncManager.getInstance(mContext).onDownloadSuccess("invitations_download", 0);
		}	
		
	}

	/**
	 * The network and database work run on a new thread, so execute returns at once.
	 */
	public void execute(){
		new Thread(){
			public void run(){
				if(T2Utils.isNetworkAvailable(mContext)){ 
					String json=T2Utils.getJSONResponseString(mUrl);
					JSONObject jsonObj = null;
					boolean status = false;
					// A JSON parse error leaves jsonObj null, so intStatus keeps its old value and
					// status stays false.
					if(json != null){
						try {
							jsonObj = new JSONObject(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if(jsonObj!= null)
								intStatus = Integer.parseInt(jsonObj.getString("status"));
							// Only status 0 counts as success. For example, "2" sets intStatus to
							// 2 with status false, so the branches below change nothing locally.
							if(intStatus == 0)
								status = true;
							else
								status = false;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// CANCEL_SENT, INORE_REQUEST and BREAK_PARTNER delete mActionPartner, while
					// ACCEPT_REQUEST and ADD_PARTNER download the list again. RESEND_SENT changes
					// nothing locally, and DOWNLOAD_PARTNER stores partners from this same
					// response.
					if(mIdentifier.equals("CANCEL_SENT")){//remove the cancelled invitation from the DB
						if(status){
							UserPartnerAndInvitation.deleteItemFromDB(mContext, mActionPartner);
						}
					}
					else if(mIdentifier.equals("RESEND_SENT")){
					}
					else if(mIdentifier.equals("ACCEPT_REQUEST")){
						if(status){
							//reload the partners list into the DB
							downloadPartnersList();
						}
					}
					else if(mIdentifier.equals("INORE_REQUEST")){
						if(status)
							UserPartnerAndInvitation.deleteItemFromDB(mContext, mActionPartner);
					}
					else if(mIdentifier.equals("BREAK_PARTNER")){
						if(status)
							UserPartnerAndInvitation.deleteItemFromDB(mContext, mActionPartner);
					}
					else if(mIdentifier.equals("ADD_PARTNER")){
						if(status){
							//reload the partners list into the DB
							downloadPartnersList();
						}
					}
					else if(mIdentifier.equals("DOWNLOAD_PARTNER")){//We have to add the partners to the DB.
						if(status && json != null){
							try {
								UserPartnerAndInvitation.addPartnersToDBFrom(jsonObj, mContext);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Matches only the exact class, not a subclass. It also runs when the network was
				// unavailable, so the activity then receives -1.
				if(mContext.getClass().equals(ManagePartnersActivity.class))
					((ManagePartnersActivity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							((ManagePartnersActivity)mContext).onResponse(intStatus,mIdentifier);
						}
					});
			}
		}.start();
	}
	
	/**
	 * Runs on the calling thread, which is execute's worker thread here. A null response returns
	 * quietly. A parse error hands null on to addPartnersToDBFrom, and any exception from that
	 * call is caught and printed.
	 */
	public void downloadPartnersList(){
		String partnesJSONString = T2Utils.getJSONResponseString(WebAPIs.getDownloadInvitationsURL());
		if(partnesJSONString == null)
			return;
		JSONObject partnesJSONObj = null;
		try {
			partnesJSONObj = new JSONObject(partnesJSONString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			UserPartnerAndInvitation.addPartnersToDBFrom(partnesJSONObj, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
