/*
 * Holds one discussion message and moves discussions between JSON and the database through
 * T2DBAdapter. getJsonData turns a node into the server's key names, and
 * getModifiedDiscussionsJson gathers the adapter's updated discussions into an {"updated": [...]}
 * object. The static save and read methods hand single nodes, record ids or a raw JSON string to
 * the adapter.
 */
package DataHolder;

import T2Database.T2DBAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionNode extends T2BaseHolder {
	/**
	 * Every field starts as an empty string, so an unset value is written as "" rather than left
	 * out.
	 */
	private String discId = "";
	private String discCategoryId= "";
	private String discCategoryName = "";
	private String discUserId = "";
	private String discUserName = "";
	private String discMessage = "";
	private String discDate = "";
	private String discCid = "";
	
	public String getDiscId() {
		return discId;
	}
	public void setDiscId(String discId) {
		this.discId = discId;
	}
	public String getDiscCategoryId() {
		return discCategoryId;
	}
	public void setDiscCategoryId(String discCategoryId) {
		this.discCategoryId = discCategoryId;
	}
	public String getDiscCategoryName() {
		return discCategoryName;
	}
	public void setDiscCategoryName(String discCategoryName) {
		this.discCategoryName = discCategoryName;
	}
	
	public String getDiscUserId() {
		return discUserId;
	}
	public void setDiscUserId(String discUserId) {
		this.discUserId = discUserId;
	}
	public String getDiscUserName() {
		return discUserName;
	}
	public void setDiscUserName(String discUserName) {
		this.discUserName = discUserName;
	}
	public String getDiscMessage() {
		return discMessage;
	}
	public void setDiscMessage(String discMessage) {
		this.discMessage = discMessage;
	}
	public String getDiscDate() {
		return discDate;
	}
	public void setDiscDate(String discDate) {
		this.discDate = discDate;
	}
	
	public String getDiscCid() {
		return discCid;
	}
	public void setDiscCid(String discCid) {
		this.discCid = discCid;
	}
	/**
	 * discCid is not written. If any put throws, the error is printed and null is returned instead
	 * of a partial object.
	 */
	public final JSONObject getJsonData(){
		JSONObject object = null;
		try{
			object = new JSONObject();
			object.put("discussionid", getDiscId());
			object.put("categoryid", getDiscCategoryId());
			object.put("categoryname", getDiscCategoryName());
			object.put("userid", getDiscUserId());
			object.put("name", getDiscUserName());
			object.put("message", getDiscMessage());
			object.put("date", getDiscDate());
		}catch(Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	public static JSONObject getModifiedDiscussionsJson(Context inContext) {
		Vector<DiscussionNode> modifiedDiscussions  = T2DBAdapter.getInstance().getUpdatedDiscussions();
		JSONObject updatedJSONObject = new JSONObject();
		JSONArray upadteJSONArray = new JSONArray();
		// An empty vector still yields {"updated": []}.
		for(DiscussionNode data : modifiedDiscussions){
			upadteJSONArray.put(data.getJsonData());
		}
		 
		try { 
			updatedJSONObject.put("updated", upadteJSONArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updatedJSONObject;
	}
	
	/*LISTs*/
	public static ArrayList<DiscussionNode> getCommentsFor(Context inContext, String recordID) {
		ArrayList<DiscussionNode> discussions = T2DBAdapter.getInstance().getDiscussions(recordID);
		return discussions;
	}
	
	public static void saveToDB(Context inContext, DiscussionNode node){
		ArrayList<DiscussionNode> list = new ArrayList<DiscussionNode>();
		list.add(node);
		// The single node is wrapped in a one-element list because the adapter's insert takes a
		// list.
		T2DBAdapter.getInstance().insertDiscussion(list, false);
	}

	public static DiscussionNode getMostRecentNode(Context inContext, String recordID) {
		return T2DBAdapter.getInstance().getMostRecentRecord(recordID);
	}
	public static void saveToDBFromJsonStirng(Context inContext, String json)
	{
		JSONObject obj = null;
		try {
			// Malformed JSON is printed, and the method returns without touching the database.
			obj = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		JSONArray array = null;
		try {
			// A response without a "discussion" array prints the error and leaves array null for
			// the adapter call below.
			array = obj.getJSONArray("discussion");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			T2DBAdapter.getInstance().insertDiscussionsFromJson(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
