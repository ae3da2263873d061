/*
 * Applies one page of diary sync data to shared buffers and then tells SyncManager the download
 * finished. On status 0, each updated entry becomes a T2DiaryHolder added to
 * T2Vectors.updatedDiary and each deleted id goes to T2Vectors.deletedDiary. Only after that is
 * onDownloadSuccess called with the server time. The instance is built with a Context only, so
 * failure codes 1 and 4 notify no one, and code 2 broadcasts session expiry.
 */
package DataHandler;

import DataHolder.T2DiaryHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryHandler extends BaseHandler {

	public DiaryHandler(Context context,String json) {
		super(context, json);
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		
		switch(err_id){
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

		long servertime = json.getLong("servertime");
		JSONArray updateArray = json.getJSONArray("updated");
		
		Log.d("LOGIC TEST ONE", "DOWNLOAD DIARY:" + updateArray.length() +":" + servertime);
		for(int i =0;i<updateArray.length();i++){
			JSONObject jsonData = updateArray.getJSONObject(i);
			
			T2DiaryHolder data = new T2DiaryHolder();
			// Each getString and getJSONArray call throws if its key is missing. That aborts the
			// whole reply before onDownloadSuccess, and entries added earlier stay in the buffer.
			data.setDiaryId(jsonData.getString("diaryid"));
			data.setDiaryCreatorId(jsonData.getString("diarycreatorid"));
			data.setDiarySharedIds(jsonData.getJSONArray("sharedids"));
			data.setDiaryOwner(jsonData.getString("diaryowner"));
			data.setDiaryTitle(jsonData.getString("title"));
			data.setDiaryDescription(jsonData.getString("description"));
			data.setDiaryWhen(jsonData.getString("when"));
			data.setDiaryFileStoredName(jsonData.getString("filestoredname"));
			data.setModifiedTime(jsonData.getString("modifiedtime"));
			
			
			if(jsonData.has("tagids"))
			{
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				
				String tags ="";
				// Joins tag ids with commas and no spaces, so ["3","7","9"] becomes "3,7,9". An
				// empty array gives an empty string.
				for(int k = 0; k< jsonArr.length(); k++){
					if(k > 0){
						tags += ",";
					}
					tags += jsonArr.getString(k);
				}
				
				data.setDiaryTag(tags);
			}
			try {
				// get throws when folder is missing, and getJSONObject throws when it is not an
				// object. The catch keeps the entry in both cases. The folder id is looked up by
				// the current UserData.userid.
				if(jsonData.get("folder") != null){

					JSONObject folderJSONArray = jsonData.getJSONObject("folder");
					
					if(folderJSONArray != null && folderJSONArray.has(UserData.userid)) 
						data.setDiaryFolder(folderJSONArray.getString(UserData.userid));
				}
			} catch (Exception e) {
				// entries without a folder object are kept without folder
			}
			
			
			T2Vectors.updatedDiary.add(data);
		}
		
		JSONArray deletedArray = json.getJSONArray("deleted");
		for(int i =0;i<deletedArray.length();i++)
		{
			T2Vectors.deletedDiary.add(deletedArray.getString(i));
			
		}
		
		SyncManager.getInstance(mContext).onDownloadSuccess("diary_download", servertime);
		
	}

}
