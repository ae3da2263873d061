/*
 * Turns a vault-sync response into vault holders. On status 0 it builds one T2VaultHolder per
 * "updated" entry into T2Vectors.mVaultObjects and collects "deleted" ids in
 * T2Vectors.vaultDeletedVector. It then reports servertime to SyncManager as "vault_download".
 * Statuses 1, 2 and 4 go to OnFailre, and others are ignored.
 */
package DataHandler;

import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaultHandler extends BaseHandler {

	public VaultHandler(Context mContext, String json) {
		super(mContext, json);
	}

	@Override
	public void parse() throws JSONException, Exception {
		JSONObject jsonObj = new JSONObject(json);
		String status = jsonObj.getString("status");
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

		long servertime = json.getLong("servertime");

		JSONArray updateArray = json.getJSONArray("updated");
		Log.d("LOGIC TEST ONE", "DOWNLOAD VAULT:" + updateArray.length() + ":"
				+ servertime);

		for (int i = 0; i < updateArray.length(); i++) {

			JSONObject jsonData = updateArray.getJSONObject(i);
			T2VaultHolder vaultData = new T2VaultHolder();

			// Each of these keys is required. A missing one throws JSONException out of onSuccess
			// before SyncManager is notified, and entries already added stay in mVaultObjects.
			vaultData.setVaultID(jsonData
					.getString("vaultid"));

			vaultData.setVaultCreatorId(jsonData
					.getString("vaultcreatorid"));

			vaultData.setVaultOwnerId(jsonData
					.getString("vaultowner"));

			vaultData.setVaultTitle(jsonData
					.getString("title"));

			vaultData.setVaultSharedids(jsonData
					.getJSONArray("sharedids"));

			vaultData.setVaultDescription(jsonData
					.getString("description"));

			vaultData.setVaultFileStoredName(jsonData
					.getString("filestoredname"));

			vaultData.setVaultCompleted((jsonData
					.getString("completed")));

			vaultData.setModifiedTime(jsonData
					.getString("modifiedtime"));

			if (jsonData.has("tagids")) {
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				// Tags become one comma-separated string, e.g. ["a","b"] gives "a,b".
				String tags = "";
				for (int k = 0; k < jsonArr.length(); k++) {
					if (k > 0) {
						tags += ",";
					}
					tags += jsonArr.getString(k);
				}
				vaultData.setVaultTag(tags);

			}

			// Only the folder entry keyed by UserData.userid is stored. A missing or non-object
			// folder is swallowed, and the folder stays unset.
			try {
				if (jsonData.get("folder") != null) {

					JSONObject folderJSONArray = jsonData
							.getJSONObject("folder");

					if (folderJSONArray != null) {
						if (folderJSONArray.has(UserData.userid)) {
							vaultData.setVaultFolder(folderJSONArray
									.getString(UserData.userid));
						}
					}
				}
			} catch (Exception e) {

			}

			T2Vectors.mVaultObjects.add(vaultData);

		}

		JSONArray deletedArray = json.getJSONArray("deleted");
		for (int i = 0; i < deletedArray.length(); i++) {
			String jsonData = deletedArray.getString(i);
			T2Vectors.vaultDeletedVector.add(jsonData);

		}

		// This runs only after both vectors are filled for this response.
		SyncManager.getInstance(mContext).onDownloadSuccess(
				"vault_download", servertime);

	}

}
