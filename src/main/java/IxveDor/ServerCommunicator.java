/*
 * Fetches a JSON reply on a background thread and hands it, with its numeric "status" and the
 * caller's request identifier, to the Context on the UI thread. The Context must be both an
 * Activity, for runOnUiThread, and a ServerCommunicatorDelegate, because it is cast to each. There
 * is no callback at all when the network is down, the reply isn't valid JSON, the status isn't
 * numeric, or the Activity cast fails.
 */
package IxveDor;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunicator extends Thread {

	String mUrl;
	JSONObject mBody;
	Context mReceiver;
	String mRequestIdentifier;

	public ServerCommunicator(String url, JSONObject body,
			String requestIdentifier, Context context) {
		mUrl = url;
		mBody = body;
		mRequestIdentifier = requestIdentifier;
		mReceiver = context;
	}

	@Override
	public void run() {

		boolean bStatus = T2Utils.isNetworkAvailable(mReceiver);
		if (bStatus) {

			final String jsonString = T2Utils.getJSONResponseString(mUrl, mBody);
			try {
				// obj and status are final so the anonymous Runnable below can capture them.
				final JSONObject obj = new JSONObject(jsonString);

				final int status = Integer.parseInt(obj.getString("status"));

				((Activity) mReceiver).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							((ServerCommunicatorDelegate) mReceiver)
									.didReceiveServerResponse(obj, status,
											mRequestIdentifier);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The thread was built without a Runnable, so this call does nothing.
		super.run();
	}
}
