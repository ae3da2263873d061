/*
 * Records whether calendar sync is on after a toggle request. On intStatusCode 200, the enabled
 * text in strStatus sets UserData.isCalendarSync to true and the disabled text sets it to false.
 * Any other value leaves the flag unchanged. Message 200 is then sent in every 200 case, and codes
 * 401, 417, 500 and 503 go to OnFailre.
 */
package DataHandler;

import DataHolder.UserData;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class EnableDisableCalSyncHandler extends BaseHandler {

	public EnableDisableCalSyncHandler(String json,Handler mHandler) {
		super(json,mHandler);
	
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		if(json.has("strStatus")&&json.getString("strStatus").equals("Calender Sync Enabled"))
			UserData.isCalendarSync=true;
		if(json.has("strStatus")&&json.getString("strStatus").equals("Calender Sync Disabled"))
			UserData.isCalendarSync=false;
		
		Message msg = new Message();
	     msg.what =200;	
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
