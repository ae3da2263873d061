/*
 * Handles the registration response. On status 0 it stores the new user id and session id in
 * UserData and sends mHandler message 0. Codes 1, 2 and 4 go to OnFailre, while 3, 5 and unknown
 * codes produce no callback.
 */
package DataHandler;

import DataHolder.UserData;

import IxveDor.RegistraionKeys;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHandler extends BaseHandler{
	String profPic = "";
	public RegistrationHandler(String json, Handler msg) {
		super(json, msg);
	}
	public RegistrationHandler(String json, Handler msg,String profPic) {
		super(json, msg);
		this.profPic = profPic; 
	}
	
	@Override
	public void parse() throws JSONException, Exception{
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		switch(err_id){
			case 0: onSuccess(jsonObj);
					break;
			case 1:OnFailre(1);
					break;
			case 2:OnFailre(2);
					break;
			case 3:
					break;
			case 4:OnFailre(4);
					break;
			case 5:
					break;
		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception{
		// Both keys must be present. If one is missing, getString throws and no message is sent.
		UserData.userid = json.getString(RegistraionKeys.USER_ID);
		UserData.ssid = json.getString(RegistraionKeys.SSID);
		
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);
	}

}
