/*
 * Turns an expense download response into pending changes for SyncManager. On status 0, each
 * "updated" entry becomes a T2MoneyHolder appended to T2Vectors.updatedMoney, and each "deleted"
 * id is appended to T2Vectors.deletedMoney. SyncManager is then told that "expense_download"
 * finished at the server's time.
 */
package DataHandler;

import DataHolder.T2MoneyHolder;
import DataHolder.UserData;

import IxveDor.SyncManager;
import IxveDor.T2Vectors;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyHandler extends BaseHandler{
	
	public MoneyHandler(Context mContext, String json){
		super(mContext, json);
	}

	@Override
	public void parse() throws JSONException, Exception {

		JSONObject jsonObj = new JSONObject(json);

		String status = jsonObj.getString("status");
		int err_id = Integer.parseInt(status);
		// Only 0 reaches onSuccess, and 1, 2 and 4 go to OnFailre. 3, 5 and other codes do
		// nothing.
		switch(err_id){
		case 0:onSuccess(jsonObj);
		break;
		case 1:OnFailre(1);
		break;
		case 2:OnFailre(2);
		break;
		case 4:OnFailre(4);
		break;
		case 5:
			break;
		}
	}

	@Override
	public void onSuccess(JSONObject json) throws Exception {

		// A response without servertime throws here, before any expense is appended.
		long servertime = json.getLong("servertime");

		JSONArray updateArray 	= json.getJSONArray("updated");
		Log.d("LOGIC TEST ONE", "DOWNLOAD MONEY:"+updateArray.length()+":"+servertime);
		for(int i=0; i<updateArray.length(); i++) {
			JSONObject jsonData = updateArray.getJSONObject(i);
			T2MoneyHolder vaultData = new T2MoneyHolder();

			vaultData.setMoneyId(jsonData.getString("moneyid"));
			vaultData.setMoneyCreatorId(jsonData.getString("moneycreatorid"));
			vaultData.setMoneyOwnerId(jsonData.getString("moneyowner"));
			vaultData.setMoneySharedIds(jsonData.getJSONArray("sharedids"));
			vaultData.setMoneyTitle(jsonData.getString("moneytitle"));
			vaultData.setMoneyDescription(jsonData.getString("moneydescription"));
			vaultData.setMoneyCurrency(jsonData.getString("curreny"));
			vaultData.setFileStoredName(jsonData.getString("filestoredname"));
			vaultData.setMoneyWhere(jsonData.getString("where"));
			vaultData.setMoneyDate(jsonData.getString("moneydate"));
			vaultData.setModifiedTime(jsonData.getString("modifiedtime"));

			// Tag ids are joined with commas in order, so ["3","9"] becomes "3,9". An empty array
			// gives "", and an absent key leaves the tags unset.
			if(jsonData.has("tagids")){
				JSONArray jsonArr = jsonData.getJSONArray("tagids");
				String tags = "";
				for (int k = 0; k < jsonArr.length(); k++) {
					if(k > 0)
						tags += new String(",");
					tags += new String(jsonArr.getString(k));
				}
				vaultData.setMoneyTags(tags);
			}
			
			//add folder id in object
			try{
				// Only the folder id stored under the current UserData.userid is kept. A missing
				// "folder" key throws inside the try and is swallowed, which leaves the folder id
				// unset.
				if(jsonData.get("folder") != null){
					JSONObject folderJSONArray = jsonData.getJSONObject("folder");
					if(folderJSONArray != null && folderJSONArray.has(UserData.userid)){
						vaultData.setMoneyFolderId(folderJSONArray.getString(UserData.userid));
					}
				}
			}catch(Exception e ){}

			T2Vectors.updatedMoney.add(vaultData);
		}

		// A missing "deleted" array throws after the updated expenses were appended, so
		// SyncManager is not notified.
		JSONArray deletedArray 	= json.getJSONArray("deleted");
		for(int i=0; i<deletedArray.length(); i++)
			T2Vectors.deletedMoney.add(deletedArray.getString(i));

		SyncManager.getInstance(mContext).onDownloadSuccess("expense_download", servertime);

	}

}
