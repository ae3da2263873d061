/*
 * Handles the login response. On status 0 it copies the user's id, session id, names, picture and
 * notification and calendar preferences into the static UserData fields, and sets the local folder
 * path and database name. It then sends mHandler message 0 with boolAllowSignin in its bundle.
 * parse passes the other codes to OnFailre, except 5, which it ignores.
 */
package DataHandler;

import DataHolder.UserData;

import IxveDor.RegistraionKeys;
import IxveDor.T2Utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler extends BaseHandler {

	public LoginHandler(String json, Handler msg) {
		super(json, msg);
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		
		UserData.userid = json.getString(RegistraionKeys.USER_ID);
		UserData.ssid = json.getString(RegistraionKeys.SSID);
		UserData.fName = json.getString(RegistraionKeys.USER_FIRST_NAME);
		UserData.lName = json.getString(RegistraionKeys.USER_LAST_NAME);
		UserData.userpic = json.getString(RegistraionKeys.USER_PIC);
		//folder path and database
		UserData.folderPath = T2Utils.getFolderPath();
		UserData.database = T2Utils.getDatabaseName();
		
		//notification preference
		UserData.emailNotification = json.getString("email").equals("on");
		UserData.pushNotification = json.getString("push").equals("on");
		
		//calendar sync preference
		UserData.isCalendarSync = json.getString(RegistraionKeys.CAL_SYNC_ON).equals("on");

		Log.d("LOGIC TEST", "VALUE::" +UserData.userid );
		Message msg = new Message();
		msg.what = 0;
		Bundle b = new Bundle();
		// When the response has no boolAllowSignin, the bundle carries false.
		boolean isAllowSingIn = false;
		if(json.has("boolAllowSignin"))
			isAllowSingIn = json.getBoolean("boolAllowSignin");
		b.putBoolean("boolAllowSignin", isAllowSingIn);
		msg.setData(b);
		// Every constructor of this class takes a Handler, and this line needs it to be non-null.
		mHandler.sendMessage(msg);
	}
	
	private JSONArray removeRedundantCalendars(JSONArray calArray){
		if(calArray != null){
			Set<String> calSet = new HashSet<String>();
			for(int i=0; i<calArray.length(); i++){
				try {
					calSet.add(calArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			JSONArray tempArray = new JSONArray();
			for(String string : calSet)
				tempArray.put(string);
			return tempArray;
		}
		return null;
	}

	@Override
	public void parse() throws JSONException, Exception{
		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		switch(err_id){
			case 0:onSuccess(jsonObj);
					break;
			case 1:OnFailre(1);
					break;
			case 2:OnFailre(2);
					break;
			// Status 3 is reported through the same failure code as 2.
			case 3:OnFailre(2);
					break;
			case 4:OnFailre(4);
					break;
			case 5:
					break;
			case 6:OnFailre(6);
					break;
			case 7:OnFailre(7);
					break;
		}
	}

}
