/*
 * Reads the subscription response. On intStatusCode 200 it sets UserData.isServerUserSubscribed
 * and, for a subscribed user, the transaction id and platform, then sends message 200 to mHandler.
 * Codes 401, 500, 503 and 417 go to OnFailre.
 */
package DataHandler;

import DataHolder.UserData;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionHandler extends BaseHandler {

	public UserSubscriptionHandler(String json, Handler mHandler) {
		super(json, mHandler);
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {

		// A missing intActiveSubscription means not subscribed. "1" gives true, and any other
		// integer, e.g. "0" or "2", gives false.
		if (!json.has("intActiveSubscription")) {
			UserData.isServerUserSubscribed = false;
		} else {
			UserData.isServerUserSubscribed = Integer.parseInt(json
					.getString("intActiveSubscription")) == 1;
			// The transaction id and platform change only for a subscribed user whose response has
			// strTransactionId, and otherwise earlier values stay. strSubscriptionPlatform must
			// then be present, or getString throws.
			if (UserData.isServerUserSubscribed
					&& json.has("strTransactionId")) {
				UserData.transactionId = json.getString("strTransactionId");
				UserData.subscribedPlatform = json
						.getString("strSubscriptionPlatform");
			}
		}
		 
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
