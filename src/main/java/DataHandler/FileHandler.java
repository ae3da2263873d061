/*
 * Applies one page of file sync data to shared buffers and then tells SyncManager the download
 * finished. On status 0, each updated entry becomes a T2FileHolder added to T2Vectors.updatedFiles
 * and each deleted id goes to T2Vectors.deletedFiles. Only after that is onDownloadSuccess called
 * with the server time. The instance is built with a Context only, so failure codes 1 and 4 notify
 * no one, and code 2 broadcasts session expiry.
 */
package DataHandler;

import DataHolder.T2FileHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileHandler extends BaseHandler{

	public FileHandler(Context context,String json) {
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
		
		Log.d("LOGIC TEST ONE", "DOWNLOAD FILES:" + updateArray.length() +":" + servertime);
		for(int i =0;i<updateArray.length();i++){
			JSONObject jsonData = updateArray.getJSONObject(i);
			
			
			T2FileHolder fileData = new T2FileHolder();

			// The file id comes from catid and the owner from ownerid. Each required key throws if
			// missing, which stops the reply before onDownloadSuccess while earlier entries are
			// already in the buffer.
			fileData.setFileId(jsonData.getString("catid"));
			fileData.setFileCreatorId(jsonData.getString("creatorid"));
			fileData.setFileOwner(jsonData.getString("ownerid"));
			fileData.setFileDate(jsonData.getString("date"));
			fileData.setFileSharedIds(jsonData.getJSONArray("sharedids"));
			fileData.setFileName(jsonData.getString("title"));
			fileData.setFileNameStored(jsonData.getString("filestoredname"));
			fileData.setModifiedTime(jsonData.getString("modifiedtime"));
			
			if(jsonData.has("tagids"))
			{
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				
				String tags ="";
				// Joins tag ids with commas and no spaces, so ["3","7"] becomes "3,7". An empty
				// array gives an empty string.
				for(int k = 0; k< jsonArr.length(); k++){
					if(k > 0){
						tags += ",";
					}
					tags += jsonArr.getString(k);
				}
				
				fileData.setFileTags(tags);
			}
			
			try {
				// A missing folder key or a non-object value throws, and the catch keeps the file
				// anyway. The folder id is looked up by the current UserData.userid.
				if(jsonData.get("folder") != null){

					JSONObject folderJSONArray = jsonData.getJSONObject("folder");
					
					if(folderJSONArray != null && folderJSONArray.has(UserData.userid)) 
						fileData.setFileFolderId(folderJSONArray.getString(UserData.userid));
				}
			} catch (Exception e) {
				// entries without a folder object are kept without folder
			}
			
			T2Vectors.updatedFiles.add(fileData);


		}

		JSONArray deletedArray = json.getJSONArray("deleted");
		for(int i =0;i<deletedArray.length();i++)
		{
			T2Vectors.deletedFiles.add(deletedArray.getString(i));
			
		}
		
		// This runs only after both buffers are filled, so SyncManager is notified under
		// file_download once this page's updates and deletions are in place.
		SyncManager.getInstance(mContext).onDownloadSuccess("file_download", servertime);
	}
}
