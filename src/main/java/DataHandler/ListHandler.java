/*
 * Turns a checklist download response into pending changes for SyncManager. On status 0, each
 * "updated" entry becomes a T2ListHolder appended to T2Vectors.updatedList, and each "deleted" id
 * is appended to T2Vectors.deletedList. SyncManager is then told that "list_download" finished at
 * the server's time.
 */
package DataHandler;

import DataHolder.T2ListHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListHandler extends BaseHandler {
	
	public ListHandler(Context mContext, String json){
		super(mContext, json);
	}

	@Override
	public void parse() throws Exception {
		
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		
		// Only 0 reaches onSuccess, and 1, 2 and 4 go to OnFailre. 3, 5 and any other code are
		// ignored.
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
		
		// Read first, so a response without servertime throws before any list is touched. The
		// value goes to SyncManager only at the end.
		long servertime = json.getLong("servertime");
        
        JSONArray updateArray 	= json.getJSONArray("updated");
        Log.d("LOGIC TEST ONE", "DOWNLOAD CHECKLIST:"+updateArray.length()+":"+servertime);
		for(int i=0; i<updateArray.length(); i++) {
			JSONObject jsonData = updateArray.getJSONObject(i);
			T2ListHolder listData = new T2ListHolder();
			
			listData.setLisiId(jsonData.getString("listid"));
			listData.setListCreatorId(jsonData.getString("listcreatorid"));
			listData.setListOwnerId(jsonData.getString("listowner"));
			listData.setSharedids(jsonData.getJSONArray("sharedids"));
			listData.setListTitle(jsonData.getString("title"));
			listData.setListDate(jsonData.getString("date"));
			listData.setListRemainigItems(jsonData.getString("remainingitems"));
			listData.setListCompeltedItems(jsonData.getString("completeditems"));
			listData.setModifiedTime(jsonData.getString("modifiedtime"));
			
			// Tag ids are joined in order with commas, so ["7","12"] becomes "7,12". An empty
			// array gives "", and a missing key leaves the tags unset.
			if(jsonData.has("tagids")){
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				String tags = "";
				for (int k = 0; k < jsonArr.length(); k++) {
					if(k > 0)
						tags += new String(",");
					tags += new String(jsonArr.getString(k));
				}
				listData.setListTags(tags);
			}

			//add folder id in object
			try{
				// "folder" maps user ids to folder ids, and only the current user's entry is used.
				// get throws when the key is absent, and the empty catch turns that into an unset
				// folder id.
				if(jsonData.get("folder") != null){
					JSONObject folderJSONArray = jsonData.getJSONObject("folder");
					if(folderJSONArray != null && folderJSONArray.has(UserData.userid)){
						listData.setListFolderId(folderJSONArray.getString(UserData.userid));
					}
				}
			}catch(Exception e ){}
			
			T2Vectors.updatedList.add(listData);
		}
        
        // A missing "deleted" array throws after the updated entries were already appended, and
        // SyncManager is then not told.
        JSONArray deletedArray 	= json.getJSONArray("deleted");
        for(int i=0; i<deletedArray.length(); i++)
			T2Vectors.deletedList.add(deletedArray.getString(i));
        
		SyncManager.getInstance(mContext).onDownloadSuccess("list_download", servertime);

	}

}
