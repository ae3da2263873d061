/*
 * Handles an upload response. On status 0 it tells SyncManager that the upload named by mUploadKey
 * succeeded. Codes 1, 2 and 4 go to OnFailre, and the rest are ignored.
 */
package DataHandler;

import IxveDor.SyncManager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncHandler extends BaseHandler {
	
	/**
	 * Passed unchanged to onUploadSuccess, so it must be the key SyncManager used for this upload.
	 */
	String mUploadKey;

	public SyncHandler(Context mContext, String json, String uploadKey){
		super(mContext, json);
		this.mUploadKey = uploadKey;
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		switch(err_id){
			case 0:onSuccess(jsonObj);
					break;
			case 1:OnFailre(1);
					break;
			case 2:OnFailre(2);
					break;
			case 3:
					break;
			case 4:OnFailre(4);
					break;
			case 5:
				break;
		}
	}
	
	@Override
	public void onSuccess(JSONObject json) throws Exception {
		SyncManager.getInstance(mContext).onUploadSuccess(mUploadKey);
	}
}
