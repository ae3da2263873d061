/*
 * ServerCommunicator calls this on the UI thread with each parsed reply and its request
 * identifier.
 */
package IxveDor;

import org.json.JSONException;
import org.json.JSONObject;

public interface ServerCommunicatorDelegate {

	public void didReceiveServerResponse(JSONObject serverJson,
			int statusCode, String RequestIdentifier) throws JSONException;
}
