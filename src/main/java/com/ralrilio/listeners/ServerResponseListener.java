/*
 * Callback for a server call that receives parsed JSON on success or a response code on failure,
 * and either method may throw.
 */
package com.ralrilio.listeners;

import org.json.JSONObject;

public interface ServerResponseListener {

	public void onSuccess(JSONObject serverResponse) throws Exception;

	public void OnFailre(final int resCode) throws Exception;
}
