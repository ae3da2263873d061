/*
 * Handles a general response. On status 0 it updates UserData's user id and picture when the
 * response carries them, then sends mHandler message 0 with a text in obj. Codes 1, 2 and 4 go to
 * OnFailre, and the rest are ignored.
 */
package DataHandler;

import DataHolder.UserData;

import IxveDor.RegistraionKeys;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class T2CommonHandler extends BaseHandler{
	
	public T2CommonHandler(String json, Handler msg) {
		super(json, msg);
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
		 // If the response has both keys, MESSAGE wins over "filestoredname". If it has neither,
		 // obj is the empty string.
		 String message ="";
		 if(json.has(RegistraionKeys.USER_ID))
			 UserData.userid = json.getString(RegistraionKeys.USER_ID);
		
		 if(json.has(RegistraionKeys.USER_PIC))
			 UserData.userpic = json.getString(RegistraionKeys.USER_PIC);
		 
		 if(json.has("filestoredname"))
			 message = json.getString("filestoredname");
		
		 if(json.has(RegistraionKeys.MESSAGE))
			 message = json.getString(RegistraionKeys.MESSAGE);
		 
		 Message msg = new Message();
		 msg.obj = message;
		 msg.what = 0;
		 mHandler.sendMessage(msg);
	}

}
