/*
 * Handles the server reply to an upload and reports to either an uploader callback or a Handler,
 * depending on the constructor used. Status 0 records any returned user id and picture in UserData
 * and then reports success. Statuses 1, 2 and 4 go to OnFailre, which gives the Handler the status
 * code or, without one, gives the uploader false.
 */
package DataHandler;

import DataHolder.UserData;

import IxveDor.RegistraionKeys;

import android.os.Handler;

import com.ralrilio.listeners.AttachmentUploaderInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploaderHandler extends BaseHandler {

	public DataUploaderHandler(String json, AttachmentUploaderInterface uploader) {
		super(json, uploader);
	}

	public DataUploaderHandler(String json, Handler handler) {
		super(json, handler);
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		switch (err_id) {
		case 0: {
			onSuccess(jsonObj);

		}
			break;
		case 1: {
			OnFailre(1);
		}
			break;
		case 2: {
			OnFailre(2);
		}
			break;

		case 4: {
			OnFailre(4);
		}
			break;

		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		String message = "";
		if (json.has(RegistraionKeys.USER_ID)) {
			UserData.userid = json.getString(RegistraionKeys.USER_ID);
		}

		if (json.has(RegistraionKeys.USER_PIC)) {
			UserData.userpic = json.getString(RegistraionKeys.USER_PIC);
		}

		if (json.has("filestoredname")) {
			message = json.getString("filestoredname");
		}

		// This is checked after filestoredname, so it wins when both are present. A reply with
		// filestoredname f.png and message done reports done. With neither key the text stays
		// empty.
		if (json.has(RegistraionKeys.MESSAGE)) {
			message = json.getString(RegistraionKeys.MESSAGE);
		}

		// The uploader is preferred here, while OnFailre prefers the Handler. Each instance has
		// only one of them set, so in practice both paths reach the same target.
		if (mUploader != null) {
			mUploader.uploadCallBack(true, message);
		} else {
			mHandler.sendEmptyMessage(0);
		}

	}

}
