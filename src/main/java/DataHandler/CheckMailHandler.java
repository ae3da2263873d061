/*
 * Checks whether an e-mail is already registered and forwards the answer. It dispatches on the
 * status field rather than intStatusCode. A status of 0 sends message 0 whose obj is the string
 * under RegistraionKeys.isMailExist. Statuses 1, 2 and 4 go to OnFailre, where 2 also raises the
 * session-expired flag.
 */
package DataHandler;

import IxveDor.RegistraionKeys;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMailHandler extends BaseHandler {

	public CheckMailHandler(String json,Handler mHandler) {
		super(json,mHandler);
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id=Integer.parseInt(status);
		switch(err_id)
		{
		case 0:
		{
			onSuccess(jsonObj);
		
		}
		break;
		case 1:
		{
			OnFailre(1);
		}
		break;
		case 2:
		{
			OnFailre(2);
		}
		break;
		
		case 4:
		{
			OnFailre(4);
		}
		break;
		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {

		Message msg = new Message();
		msg.obj = json.getString(RegistraionKeys.isMailExist);
		msg.what =0;
		mHandler.sendMessage(msg);
	
		
	}

}
