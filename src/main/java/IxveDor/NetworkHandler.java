/*
 * Sends a JSON body to a URL on a background thread and reports the reply's numeric "status" to an
 * optional Handler. Starting the thread makes run() call connect(), which checks the network,
 * fetches the reply string through T2Utils and passes it to an inner NetworkDataHandler bound to
 * this instance. parse() reads the status and picks success or a failure path. On success it first
 * copies any returned user id into the shared static UserData.userid, then sends ERR_MSG_SUCCESS.
 */
package IxveDor;

import DataHandler.BaseHandler;

import DataHolder.UserData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request on its own thread. Nothing is sent when the network is unavailable. A reply that
 * can't be read reaches the handler as ERR_MSG_FAILURE_JSONEXCEPTION.
 */
public class NetworkHandler extends Thread {

	Context mContext;
	String url;
	JSONObject body;
	/**
	 * May be null; every send in this file checks for that first, so a null handler just drops the
	 * outcome.
	 */
	Handler mHAndler;

	public NetworkHandler(Context context, String url, JSONObject body,
			Handler mHandler) {

		this.mContext = context;
		this.url = url;
		this.body = body;
		this.mHAndler = mHandler;
	}

	@Override
	public void run() {
		connect();
	}

	/**
	 * Runs on the caller's thread if called directly instead of through start(). When the network
	 * is unavailable it returns at once and the handler receives no message.
	 */
	public void connect() {
		boolean bStatus = T2Utils.isNetworkAvailable(mContext);
		if (bStatus) {
			String json = T2Utils.getJSONResponseString(url, body);
			NetworkDataHandler parser = new NetworkDataHandler(json, mHAndler);
			try {
				parser.parse();
			} catch (JSONException e) {
				e.printStackTrace();
				if (mHAndler != null)
					mHAndler.sendEmptyMessage(T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION);
			} catch (Exception e) {
				e.printStackTrace();
				if (mHAndler != null)
					mHAndler.sendEmptyMessage(T2Constants.ERR_MSG_FAILURE_JSONEXCEPTION);
			}
		}
	}

	/**
	 * json and mHandler are not the outer fields: they come from BaseHandler, filled through the
	 * super constructor.
	 */
	public class NetworkDataHandler extends BaseHandler {

		public NetworkDataHandler(String response, Handler mHandler) {
			super(response, mHandler);
		}

		@Override
		public void parse() throws JSONException, Exception {
			JSONObject jsonObj = new JSONObject(json);
			String status = jsonObj.getString("status");
			// The status arrives as a string. A non-numeric value throws NumberFormatException,
			// which connect() catches and reports.
			int err_id = Integer.parseInt(status);
			// Codes 1, 2 and 4 go to OnFailre with that same code. For example, status "2" parses
			// to 2 and becomes OnFailre(2). Any other value, such as "3" or "200", falls to
			// default, and the handler gets no message.
			switch (err_id) {
			case T2Constants.ERR_MSG_SUCCESS:
				onSuccess(jsonObj);
				break;
			case T2Constants.ERR_MSG_FAILURE_1:
				OnFailre(T2Constants.ERR_MSG_FAILURE_1);
				break;
			case T2Constants.ERR_MSG_FAILURE_2:
				OnFailre(T2Constants.ERR_MSG_FAILURE_2);
				break;
			case T2Constants.ERR_MSG_FAILURE_4:
				OnFailre(T2Constants.ERR_MSG_FAILURE_4);
				break;

			default:
				break;
			}
		}

		@Override
		public void onSuccess(JSONObject json) throws Exception {
			// Without this key, UserData.userid keeps its previous value. It is set before the
			// message is sent, so the receiver already sees the new id.
			if (json.has(RegistraionKeys.USER_ID)) {
				UserData.userid = json.getString(RegistraionKeys.USER_ID);
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = T2Constants.ERR_MSG_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}
	}
}
