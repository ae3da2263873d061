/*
 * Turns a task-sync server response into task holders. parse reads the numeric status, and only
 * status 0 reaches onSuccess. onSuccess builds one T2TaskHolder per entry of "updated" and appends
 * it to the shared T2Vectors.mtaskData list, then appends each "deleted" id to
 * T2Vectors.taskDeletedtedVector, and only then reports the server time to SyncManager under
 * "task_download". Statuses 1, 2 and 4 go to OnFailre with that code; any other value, such as 3,
 * matches no case and nothing happens.
 */
package DataHandler;

import DataHolder.T2TaskHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHandler extends BaseHandler {

	public TaskHandler(Context mContext, String json) {
		super(mContext, json);
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
		// A status that is not an integer string throws NumberFormatException out of parse.
		int err_id = Integer.parseInt(status);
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
		// Required keys are read with getString or getLong, which throw JSONException when absent.
		// The exception leaves onSuccess, so tasks already appended stay in the shared list and
		// SyncManager is not told of success.
		long servertime = json.getLong("servertime");
		JSONArray updateArray = json.getJSONArray("updated");
		Log.d("LOGIC TEST ONE", "DOWNLOAD TASK:" + updateArray.length() + ":"
				+ servertime);

		for (int i = 0; i < updateArray.length(); i++) {
			JSONObject jsonData = updateArray.getJSONObject(i);

			T2TaskHolder taskData = new T2TaskHolder();

			taskData.setTask_id(jsonData.getString("taskid"));
			taskData.setTaskCreator_id((jsonData
					.getString("taskcreatorid")));
			taskData.setTaskOwner_id(jsonData
					.getString("taskowner"));
			taskData.setTaskShredIds(jsonData
					.getJSONArray("sharedids"));
			taskData.setTaskTitle(jsonData.getString("title"));
			taskData.setTaskDescription(jsonData
					.getString("description"));
			taskData.setTaskWith(jsonData
					.getString("with"));
			taskData.setTaskWhrere(jsonData
					.getString("where"));
			taskData.setTaskWhen(jsonData
					.getString("when"));
			taskData.setTaskCompleted(jsonData
					.getString("completed"));
			taskData.setModifiedTime(jsonData
					.getString("modifiedtime"));
			if (jsonData.has("tagids")) {
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				Log.d("LOGIC TEST FOUR", "TAGS RETURNED FROM SERVER "
						+ jsonArr);

				// Joins the tag ids with commas and no spaces, e.g. ["7","12","30"] becomes
				// "7,12,30"; an empty array gives "".
				String tags = "";
				for (int k = 0; k < jsonArr.length(); k++) {
					if (k > 0) {
						tags += ",";
					}
					tags += jsonArr.getString(k);
				}
				taskData.setTagIds(tags);

			}

			if (jsonData.has("geo_radius")) {
				String radius = jsonData.getString("geo_radius");
				if (radius == null) {
					taskData.setGeofenceRadius(0L);
				} else {
					// A radius that is not a whole number, e.g. "12.5" or "abc", makes
					// Long.valueOf throw and is stored as 0; "150" becomes 150.
					try {
						taskData.setGeofenceRadius(Long.valueOf(radius));
					} catch (Exception e) {
						taskData.setGeofenceRadius(0L);
					}
				}
			}

			if (jsonData.has("geo_entry")) {
				String transitionType = jsonData.getString("geo_entry");

				if (transitionType == null) {
					taskData.setGeoTransition(0);
				} else {
					// A transition value that is not an integer falls back to 0 in the same way.
					try {
						taskData.setGeoTransition(Integer.parseInt(transitionType));
					} catch (Exception e) {
						taskData.setGeoTransition(0);
					}
				}
			}
			// The folder object maps user ids to folder ids, and only the entry for
			// UserData.userid is kept, e.g. {"u1":"f9"} gives f9 for user u1. A missing or
			// non-object folder throws inside the try and the folder is left unset.
			try {
				if (jsonData.get("folder") != null) {
					JSONObject folderJSONArray = jsonData
							.getJSONObject("folder");

					if (folderJSONArray != null) {
						if (folderJSONArray.has(UserData.userid)) {
							taskData.setFolderId(folderJSONArray
									.getString(UserData.userid));
						}
					}
				}
			} catch (Exception e) {

			}
			
			if(jsonData.has("origin_id")){
				taskData.setOriginId(jsonData
						.getString("origin_id"));
			}
			if(jsonData.has("origin_type")){
				taskData.setOriginType(jsonData
						.getString("origin_type"));
			}
			
			if (jsonData.has("location")) {
				taskData.setLocation(jsonData.getString("location"));
			}
			
			
			// Reference ids are stored only when the value is a non-null array whose first element
			// is a non-empty string, so ["","x"] is dropped.
			if(jsonData.has("reference_ids")  && !jsonData.isNull("reference_ids")){
				JSONArray jArray = jsonData.getJSONArray("reference_ids");
				if(jArray != null && jArray.length() > 0){
					String val = jArray.getString(0);
					if(val.length() > 0 )
					taskData.setReferenceIds(jArray);
				}
			}
			T2Vectors.mtaskData.add(taskData);

		}

		JSONArray deletedArray = json.getJSONArray("deleted");
		for (int i = 0; i < deletedArray.length(); i++) {
			T2Vectors.taskDeletedtedVector.add(deletedArray.getString(i));

		}

		SyncManager.getInstance(mContext).onDownloadSuccess(
				"task_download", servertime);

	}

}
