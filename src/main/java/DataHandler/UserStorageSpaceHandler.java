/*
 * Reads the storage-space response. parse dispatches on intStatusCode, and on 200 onSuccess stores
 * intUserSpace as a double in UserData.userStorageSpace and sends message 200 to mHandler.
 */
package DataHandler;

import DataHolder.UserData;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStorageSpaceHandler extends BaseHandler {

	public UserStorageSpaceHandler(String json, Handler mHandler) {
		super(json, mHandler);
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {

		// The value is unused, but getString throws if strStatus is absent, so such a response
		// never updates the space or sends the message.
		json.getString("strStatus");
		String intUserSpace = json.getString("intUserSpace");

		// "1024.5" becomes 1024.5; a non-numeric string throws NumberFormatException.
		UserData.userStorageSpace = Double.valueOf(intUserSpace);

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
		case 200:
			onSuccess(jsonObj);
			break;
		case 401:
			OnFailre(401);
			// Session expired
			break;

		case 500:
			OnFailre(500);
			// Server Error
			break;
		case 503:
			OnFailre(503);
			// Server Not Available.
			break;
		case 417:
			OnFailre(417);
			// Invalid Request
			break;

		}

	}

}
