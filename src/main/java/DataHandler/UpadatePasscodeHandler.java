/*
 * Handles the passcode-update response. On status 0 it stores the returned SSID in UserData.ssid
 * and sends message 0 to mHandler. Statuses 1, 2 and 4 go to OnFailre, and other statuses do
 * nothing.
 */
package DataHandler;

import DataHolder.UserData;

import IxveDor.RegistraionKeys;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UpadatePasscodeHandler extends BaseHandler {

	public UpadatePasscodeHandler(String json, Handler mHandler) {
		super(json, mHandler);
	}

	@Override
	public void parse() throws JSONException, Exception {

		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		switch (err_id) {
		case 0:
			onSuccess(jsonObj);
			break;
		case 1:
			OnFailre(1);
			break;
		case 2:
			OnFailre(2);
			break;

		case 4:
			OnFailre(4);
			break;
		}

	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		// Updating User ssid.
		UserData.ssid = json.getString(RegistraionKeys.SSID);
		// The message is sent only after ssid is set, so the receiver already sees the new value.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);

	}

}
