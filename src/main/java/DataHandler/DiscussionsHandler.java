/*
 * Parses discussion messages from a JSON reply into the shared T2Vectors.discussions list.
 * Dispatch uses the status field. A status of 0 turns every entry under discussion into a
 * DiscussionNode and appends it, while 1, 2 and 4 go to OnFailre. Afterwards a Handler-built
 * instance sends empty message 0, and a Context-built one sends no message.
 */
package DataHandler;

import DataHolder.DiscussionNode;

import IxveDor.T2Vectors;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionsHandler extends BaseHandler {

	public DiscussionsHandler(String json,Handler mHandler) {
		super(json,mHandler);
	
	}

public DiscussionsHandler(Context context,String json) {
		super(context,json);
}
	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id=Integer.parseInt(status);
		switch(err_id)
		{
		case 0:
		{
			onSuccess(jsonObj);
		
		}
		break;
		case 1:
		{
			OnFailre(1);
		}
		break;
		case 2:
		{
			OnFailre(2);
		}
		break;
		
		case 4:
		{
			OnFailre(4);
		}
		break;
		
		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {
		
		JSONArray discussionsJSONArray = json.getJSONArray("discussion");
		// Entries are appended, not replaced. A missing field in any entry throws and stops the
		// loop, which leaves earlier entries in the list and sends no message.
		for(int i = 0; i < discussionsJSONArray.length(); i++){
			
			JSONObject data = discussionsJSONArray.getJSONObject(i);
			DiscussionNode discussionData = new DiscussionNode();
			
			discussionData.setDiscId(data.getString("discussionid"));
			discussionData.setDiscCategoryId(data.getString("categoryid"));
			discussionData.setDiscUserId(data.getString("userid"));
			discussionData.setDiscUserName(data.getString("name"));
			discussionData.setDiscMessage(data.getString("message"));
			discussionData.setDiscDate(data.getString("date"));
			discussionData.setDiscCid(data.getString("cid"));
			
			T2Vectors.discussions.add(discussionData);
		}
		
		if (mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
		
	}

}
