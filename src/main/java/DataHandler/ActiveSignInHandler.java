/*
 * Reads the list of signed-in devices from a JSON reply and hands it to the caller's Handler.
 * parse dispatches on intStatusCode. On 200, onSuccess copies each arrData entry's device_type and
 * last_activity_time into two string lists and sends them as message 200 under devices and
 * time_stamp. Codes 401, 417, 500 and 503 go to OnFailre.
 */
package DataHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSignInHandler extends BaseHandler {

	public ActiveSignInHandler(String json,Handler mHandler) {
		super(json,mHandler);
	
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		ArrayList<String> device_names=new ArrayList<String>();
		ArrayList<String> time_stamp=new ArrayList<String>();
		
		// Without arrData both lists stay empty, but message 200 is still sent.
		if(json.has("arrData"))
		{
			JSONArray jsonArray=json.getJSONArray("arrData");
			for(int i=0;i<jsonArray.length();i++)
			{
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				// Each key is checked on its own, so an entry missing one key shortens only that
				// list. For example, three entries where one lacks last_activity_time give 3
				// devices and 2 time stamps, and the positions no longer pair up.
				if(jsonObject.has("device_type"))
					device_names.add(jsonObject.getString("device_type"));
				if(jsonObject.has("last_activity_time"))
					time_stamp.add(jsonObject.getString("last_activity_time"));
					
				
			}
		}
		 Message msg = new Message();
	     msg.what =200;	 
		 Bundle bundle = new Bundle();
		 bundle.putStringArrayList("devices", device_names);
		 bundle.putStringArrayList("time_stamp", time_stamp);
		 msg.setData(bundle);
		 mHandler.sendMessage(msg);
		
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("intStatusCode");
		int err_id=Integer.parseInt(status);
		switch(err_id)
		{
			case 200:
			{
				onSuccess(jsonObj);
			
			}
			break;
			
	
	
			case 401:
			{
				OnFailre(401);
			}
			break;
			
			case 417:
			{
				OnFailre(417);
			}
			break;			
			
			case 500:
			{
				OnFailre(500);
			}
			break;
			
			case 503:
			{
				OnFailre(503);
			}
			break;
		}
	}

}
