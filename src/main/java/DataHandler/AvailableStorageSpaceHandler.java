/*
 * Reads the user's free storage from a JSON reply into the shared UserData.availableUserSpace and
 * signals the caller's Handler. On intStatusCode 200 the value is stored first and then an empty
 * message 200 is sent. Codes 401, 417, 500 and 503 go to OnFailre.
 */
package DataHandler;

import DataHolder.UserData;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableStorageSpaceHandler extends BaseHandler {

	public AvailableStorageSpaceHandler(String json, Handler mHandler) {
		super(json, mHandler);

	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		// The value is discarded, but the call throws if strStatus is absent, so a 200 reply
		// without it sends nothing.
		json.getString("strStatus");
		String intUserSpace = json.getString("intAvilableSpace");
		// This is set before the message goes out, so the receiver reads the new value. A
		// non-numeric string throws NumberFormatException.
		UserData.availableUserSpace=Double.valueOf(intUserSpace);
		Message msg = new Message();
		msg.what = 200;
		mHandler.sendMessage(msg);

	}

	@Override
	public void parse() throws JSONException, Exception {

		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("intStatusCode");
		int err_id = Integer.parseInt(status);
		switch (err_id) {
		case 200: {
			onSuccess(jsonObj);
		}
			break;
			
		case 401:
			OnFailre(401);
			break;

		case 417: {
			OnFailre(417);
		}
			break;

		case 500: {
			OnFailre(500);
		}
			break;

		case 503: {
			OnFailre(503);
		}
			break;
		}
	}

}
