/*
 * Turns a JSON reply to a subscription-activation request into a message for the caller's Handler.
 * parse reads intStatusCode. A code of 200 forwards the strStatus text in a bundle under
 * activation_message, and 401, 417, 500 and 503 go to the shared failure path. Any other code
 * sends nothing.
 */
package DataHandler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateUserSubscriptionHandler extends BaseHandler {

	public ActivateUserSubscriptionHandler(String json,Handler handler) {
		super(json,handler);
	
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		String activationMessage=json.getString("strStatus");
		 Message msg = new Message();
	     msg.what =200;	 
		 Bundle bundle = new Bundle();
		 bundle.putString("activation_message", activationMessage);
		 msg.setData(bundle);
		 mHandler.sendMessage(msg);
		
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		// getString also returns a numeric value as text, and parseInt then throws if that text is
		// not a whole number.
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
