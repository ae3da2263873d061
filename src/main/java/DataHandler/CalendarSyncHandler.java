/*
 * Confirms a calendar sync from a JSON reply. On intStatusCode 200, message 200 goes to the
 * Handler only when strStatus equals the exact success text. A 200 reply with any other strStatus,
 * or none, sends nothing. Codes 401, 417, 500 and 503 go to OnFailre.
 */
package DataHandler;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarSyncHandler extends BaseHandler {

	public CalendarSyncHandler(String json,Handler mHandler) {
		super(json,mHandler);
	
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		if(json.has("strStatus")&&json.getString("strStatus").equals("Calender Sync Data Success"))
		{
			Message msg = new Message();
		     msg.what =200;	
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		// Codes outside the listed cases fall through the switch with no message at all.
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
