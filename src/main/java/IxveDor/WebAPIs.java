package IxveDor;

import DataHolder.DiscussionNode;
import DataHolder.T2DiaryHolder;
import DataHolder.T2FileHolder;
import DataHolder.T2FolderHolder;
import DataHolder.T2ListHolder;
import DataHolder.T2MoneyHolder;
import DataHolder.T2TagHolder;
import DataHolder.T2TaskHolder;
import DataHolder.T2VaultHolder;
import DataHolder.UserData;

import android.content.Context;

import com.jalrelor.utils.GCMConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebAPIs {

	/* Category types */
	public static final int CATEGORY_TASK = 0;
	public static final int CATEGORY_VAULT = 1;
	public static final int CATEGORY_DIARY = 2;
	public static final int CATEGORY_MONEY = 3;
	public static final int CATEGORY_FILE = 4;
	public static final int CATEGORY_LIST = 5;

	/**
	 * Specially to handle login url.
	 * */
	public static String escapedLoginURL(String originalURLString)
	{
		String escapedURLString;
		escapedURLString = originalURLString.replaceAll("<", "%3C");
		escapedURLString = escapedURLString.replaceAll(">", "%3E");
		escapedURLString = escapedURLString.replaceAll("\\[", "%5B");
		escapedURLString = escapedURLString.replaceAll("]", "%5D");
		escapedURLString = escapedURLString.replaceAll(" ", "%20");
		escapedURLString = escapedURLString.replaceAll("\"", "%22");
		return escapedURLString;
	}


	/**
	 * Server host; the system property jalrelor.server points it elsewhere.
	 * */
	private static final String HOST = System.getProperty("jalrelor.server", "https://api.planner.example");

	/**
	 * URL String for api.
	 * */
	private static final String BASE_URL = HOST + "/api.php?";

	/**
	 * URL String for subscription api.
	 * */
	private static final String SUBSCIPTION_BASE_URL = HOST + "/subscriptionapi.php?";

	/**
	 * URL String for calendar api.
	 * */
	private static final String CALENDAR_BASE_URL = HOST + "/calenderapi.php?";
	
	/**
	 * Base URL String for API of authentication Sub-system.
	 * */
	private static final String AUTHENTICATION_BASE_URL = HOST + "/authenticateapi.php?";

	/**
	 * Base URL String for Photo.
	 * */
	private static final String BASE_PHOTO_URL = HOST;

	/**
	 * URL String for message table.
	 * */
	private static final String MESSAGE_TABLE_URL = HOST + "/upload_message/message_json.php?action=android&version=";

	/**
	 * 
	 * @return base url to make request.
	 */
	private static final String generateBaseURL(String action)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=" + action + "&";
		mReturnString += "uid=" + UserData.userid + "&";
		mReturnString += "ssid=" + UserData.ssid;
		return mReturnString;
	}

	/**
	 * Used to  generate subscription url string.
	 * @return subscription base url to make request.
	 */
	private static final String generateSubscriptionBaseURL(String action,Context context)
	{
		String mReturnString = SUBSCIPTION_BASE_URL;
		mReturnString += "action=" + action + "&";
		mReturnString += "uid=" + UserData.userid + "&";
		mReturnString += "ssid=" + UserData.ssid + "&";
		mReturnString += "deviceId=" + T2Utils.getDeviceId(context);
		return mReturnString;
	}

	/**
	 * Used to  generate calendar url string.
	 * @return calendar base url to make request.
	 */
	private static final String generateCalendarBaseURL(String action)
	{
		String mReturnString = CALENDAR_BASE_URL;
		mReturnString += "action=" + action + "&";
		mReturnString += "uid=" + UserData.userid + "&";
		mReturnString += "ssid=" + UserData.ssid;
		return mReturnString;
	}
	
	/**
	 * Used to  generate authentication url string.
	 * @return authentication base url to make request.
	 */
	private static final String generateAuthenticationBaseURL(String action)
	{
		String mReturnString = AUTHENTICATION_BASE_URL;
		mReturnString += "action=" + action + "&";
		mReturnString += "uid=" + UserData.userid + "&";
		mReturnString += "ssid=" + UserData.ssid;
		return mReturnString;
	}

	/**
	 * To get file download url string.
	 * @param filename
	 * @return string download file url.
	 */
	public static String getFileURL(String filename){
		String mReturnString = generateBaseURL("downloadFile");
		mReturnString += "&file=" + filename;
		return mReturnString;
	}


	/**
	 * Used to get current time stamp in seconds.
	 * @return
	 */
	private final static String getTime()
	{
		java.util.Date date= new java.util.Date();
		long timeStamp = date.getTime()/1000;
		String timeStampStr = String.valueOf(timeStamp);
		return timeStampStr ;
	}


	/**
	 * 
	 * @param Value
	 * @return MD5 hex digest of value
	 */
	public  static String getMD5(String Value)
	{
		String s = "";
		try
		{
			MessageDigest m=MessageDigest.getInstance("MD5");
			m.update(Value.getBytes("iso-8859-1"),0,Value.length());
			s=  (convertToHex(m.digest()));

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return s;
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) { 
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte));
				else 
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	} 


	/**
	 * Used to create JSON POST request for deleted Array String.
	 * @param data
	 * @return JSONObject
	 */
	public static final JSONObject getJSON(ArrayList<String> data) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			JSONArray array = new JSONArray(data);
			json.put("deleted", array);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Used to create JSON POST request for deleted Vector<String>.
	 * @param data
	 * @return JSONObject
	 */
	public static final JSONObject getJSON(Vector<String> data) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			JSONArray array = new JSONArray(data);
			json.put("deleted", array);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * Mail Integration 
	 */
	/**
	 * Used to generate email data to sent to server
	 * */
	public static final JSONObject getEmailData(ArrayList<String> emailList,ArrayList<Object> ids, int catType) throws JSONException
	{
		JSONObject data = new JSONObject();
		JSONObject categoryOBJ = new JSONObject();

		JSONArray emailArray = new JSONArray(emailList);

		data.put("listofmail", emailArray);
		
		if(catType == CATEGORY_TASK){
			//For Task
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2TaskHolder){
					T2TaskHolder holder = (T2TaskHolder) object;
					String Ids = holder.getTask_id();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("task", idsArray);
		}		
		else if(catType == CATEGORY_VAULT){
			//For Vault
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2VaultHolder){
					T2VaultHolder holder = (T2VaultHolder) object;
					String Ids = holder.getVaultID();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("vault", idsArray);
		}
		else if(catType == CATEGORY_LIST){
			//For List
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2ListHolder){
					T2ListHolder holder = (T2ListHolder) object;
					String Ids = holder.getLisiId();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("list", idsArray);
		}
		else if(catType == CATEGORY_FILE){
			//For FIle
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2FileHolder){
					T2FileHolder holder = (T2FileHolder) object;
					String Ids = holder.getFileId();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("file", idsArray);
		}
		else if(catType == CATEGORY_MONEY){
			//For Money
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2MoneyHolder){
					T2MoneyHolder holder = (T2MoneyHolder) object;
					String Ids = holder.getMoneyId();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("expense", idsArray);
		}
		else if(catType == CATEGORY_DIARY){
			//For Diary
			JSONArray idsArray = new JSONArray();
			for(Object object: ids){
				if(object instanceof T2DiaryHolder){
					T2DiaryHolder holder = (T2DiaryHolder) object;
					String Ids = holder.getDiaryId();
					idsArray.put(Ids);
				}
				else{
					throw new ClassCastException();
				}
			}
			categoryOBJ.put("diary", idsArray);
		}
		else{
			// Unknown category: no category entry
			return data;
		}


		data.put("category", categoryOBJ);	

		return data;
	}

	/*
	 * Discussions 
	 */
	/**
	 *	Used to generate json request body for discussions.
	 * @param upadted
	 * @return
	 */
	public static final JSONObject getDiscussionData(Vector<DiscussionNode> upadted)
	{
		try {
			JSONObject object = new JSONObject();
			JSONArray upadteJSONArray = new JSONArray();

			for(DiscussionNode data : upadted)
			{
				JSONObject discJSON = new JSONObject();
				{
					discJSON.put("discussionid", data.getDiscId());
					discJSON.put("categoryid", data.getDiscCategoryId());
					discJSON.put("categoryname", data.getDiscCategoryName());
					discJSON.put("userid", data.getDiscUserId());
					discJSON.put("name",data.getDiscUserName());
					discJSON.put("message", data.getDiscMessage());
					discJSON.put("date", data.getDiscDate());
				}
				upadteJSONArray.put(discJSON);
			}
			object.put("updated", upadteJSONArray);
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}



	/*
	 * FILE 
	 */
	/**
	 *	Used to generate json request body for File Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static final JSONObject getFileData(Vector<T2FileHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray taskUpdated = new JSONArray();
			JSONArray taskDeleted = new JSONArray(deleted);
	
			for(T2FileHolder fileData: updated)
			{
				JSONObject taskUpDatedJsonObj = new JSONObject();

				{
					taskUpDatedJsonObj.put("fileid", fileData.getFileId());
					taskUpDatedJsonObj.put("creatorid", fileData.getFileCreatorId());
					taskUpDatedJsonObj.put("ownerid", fileData.getFileOwner());
					taskUpDatedJsonObj.put("sharedids", fileData.getFileSharedIds());
					taskUpDatedJsonObj.put("title", fileData.getFileName());
					taskUpDatedJsonObj.put("filestoredname", fileData.getFileNameStored());
					taskUpDatedJsonObj.put("date", fileData.getFileDate());
					taskUpDatedJsonObj.put("modifiedtime", fileData.getModifiedTime());
					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, fileData.getFileFolderId());
						taskUpDatedJsonObj.put("folder", jObj);
					}
					taskUpDatedJsonObj.put("tagids", getJsonArray(fileData.getFileTags()));

				}
				taskUpdated.put(taskUpDatedJsonObj);
			}

			JSONObject object = new JSONObject();

			if(taskUpdated.length()>0)
			{
				object.put("updated", taskUpdated);
			}
			if(taskDeleted.length()>0)
			{
				object.put("deleted", taskDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	/*
	 * Task Syn 
	 */
	/**
	 *	Used to generate json request body for Task Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static final JSONObject getTaskData(Vector<T2TaskHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray taskUpdated = new JSONArray();
			JSONArray taskDeleted = new JSONArray(deleted);
			for(T2TaskHolder taskData: updated)
			{
				JSONObject taskUpDatedJsonObj = new JSONObject();

				{
					taskUpDatedJsonObj.put("taskid", taskData.getTask_id());
					taskUpDatedJsonObj.put("taskcreatorid", taskData.getTaskCreator_id());
					taskUpDatedJsonObj.put("taskowner", taskData.getTaskOwner_id());
					taskUpDatedJsonObj.put("sharedids", taskData.getTaskShredIds());
					taskUpDatedJsonObj.put("tasktitle", taskData.getTaskTitle());
					taskUpDatedJsonObj.put("taskdescription", taskData.getTaskDescription());
					taskUpDatedJsonObj.put("with", taskData.getTaskWith());
					taskUpDatedJsonObj.put("where", taskData.getTaskWhrere());
					taskUpDatedJsonObj.put("when", taskData.getTaskWhen());
					taskUpDatedJsonObj.put("notify", taskData.getTaskNotify());
					taskUpDatedJsonObj.put("completed", taskData.getTaskCompleted());
					taskUpDatedJsonObj.put("modifiedtime", taskData.getModifiedTime());

					taskUpDatedJsonObj.put("origin_id", taskData.getOriginId());
					taskUpDatedJsonObj.put("origin_type", taskData.getOriginType());
					taskUpDatedJsonObj.put("reference_ids", taskData.getReferenceIds());
					taskUpDatedJsonObj.put("location", taskData.getLocation());

					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, taskData.getFolderId());
						taskUpDatedJsonObj.put("folder", jObj);
					}

					taskUpDatedJsonObj.put("geo_radius", String.valueOf(taskData.getGeofenceRadius()));
					taskUpDatedJsonObj.put("geo_entry", String.valueOf(taskData.getGeoTransition()));
					taskUpDatedJsonObj.put("tagids", getJsonArray(taskData.getTagIds()));

				}
				taskUpdated.put(taskUpDatedJsonObj);
			}

			JSONObject object = new JSONObject();

			if(taskUpdated.length()>0)
			{
				object.put("updated", taskUpdated);
			}
			if(taskDeleted.length()>0)
			{
				object.put("deleted", taskDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	static JSONArray getJsonArray(String tagIds){
		if(tagIds!=null){
			JSONArray array = new JSONArray();
			String arr[] = tagIds.split(",");
			for(int i=0;i<arr.length;i++){
				array.put(arr[i]);
			}
			return array;
		}
		return null;
	}

	/*
	 * Vault Syn 
	 */
	/**
	 *	Used to generate json request body for Vault Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static JSONObject getVaultData(Vector<T2VaultHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray vaultUpdated = new JSONArray();
			JSONArray vaultDeleted = new JSONArray(deleted);
			for(T2VaultHolder vaultData: updated)
			{
				JSONObject vaultUpDatedJsonObj = new JSONObject();
				{
					vaultUpDatedJsonObj.put("vaultid", vaultData.getVaultID());
					vaultUpDatedJsonObj.put("vaultcreatorid", vaultData.getVaultCreatorId());
					vaultUpDatedJsonObj.put("vaultowner", vaultData.getVaultOwnerId());
					vaultUpDatedJsonObj.put("vaulttitle", vaultData.getVaultTitle());
					vaultUpDatedJsonObj.put("vaultdescription", vaultData.getVaultDescription());
					vaultUpDatedJsonObj.put("notify", vaultData.getVaultNotify());
					vaultUpDatedJsonObj.put("sharedids", vaultData.getVaultSharedids());
					vaultUpDatedJsonObj.put("other", vaultData.getVaultOther());
					vaultUpDatedJsonObj.put("completed", vaultData.getVaultCompleted());
					vaultUpDatedJsonObj.put("filestoredname", vaultData.getVaultFileStoredName());
					vaultUpDatedJsonObj.put("modifiedtime", vaultData.getModifiedTime());
					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, vaultData.getVaultFolder());
						vaultUpDatedJsonObj.put("folder", jObj);
					}
					vaultUpDatedJsonObj.put("tagids", getJsonArray(vaultData.getVaultTag()));
				}
				vaultUpdated.put(vaultUpDatedJsonObj);
			}

			JSONObject object = new JSONObject();
			object.put("updated", vaultUpdated);
			object.put("deleted", vaultDeleted);
			if(vaultDeleted.length()>0)
			{
				object.put("deleted", vaultDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	/*
	 * Money Syn 
	 */
	/**
	 *	Used to generate json request body for Money Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static JSONObject getMoneyData(Vector<T2MoneyHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray moneyUpdated = new JSONArray();
			JSONArray moneyDeleted = new JSONArray(deleted);
			for(T2MoneyHolder moneyData: updated)
			{
				JSONObject moneyUpDatedJsonObj = new JSONObject();
				{
					moneyUpDatedJsonObj.put("moneyid", moneyData.getMoneyId());
					moneyUpDatedJsonObj.put("moneycreatorid", moneyData.getMoneyCreatorId());
					moneyUpDatedJsonObj.put("moneyowner", moneyData.getMoneyOwnerId());
					moneyUpDatedJsonObj.put("sharedids", moneyData.getMoneySharedIds());
					moneyUpDatedJsonObj.put("moneytitle", moneyData.getMoneyTitle());
					moneyUpDatedJsonObj.put("moneydescription", moneyData.getMoneyDescription());
					moneyUpDatedJsonObj.put("curreny", moneyData.getMoneyCurrency());
					moneyUpDatedJsonObj.put("filestoredname", moneyData.getFileStoredName());
					moneyUpDatedJsonObj.put("where", moneyData.getMoneyWhere());
					moneyUpDatedJsonObj.put("moneydate", moneyData.getMoneyDate());
					moneyUpDatedJsonObj.put("modifiedtime", moneyData.getModifiedTime());
					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, moneyData.getMoneyFolderId());
						moneyUpDatedJsonObj.put("folder", jObj);
					}
					moneyUpDatedJsonObj.put("tagids", getJsonArray(moneyData.getMoneyTags()));
				}
				moneyUpdated.put(moneyUpDatedJsonObj);
			}
			JSONObject object = new JSONObject();

			if(moneyUpdated.length()>0)
			{
				object.put("updated", moneyUpdated);
			}
			if(moneyDeleted.length()>0)
			{
				object.put("deleted", moneyDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	/*
	 * List Syn 
	 */
	/**
	 *	Used to generate json request body for List Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static JSONObject getListData(Vector<T2ListHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray moneyUpdated = new JSONArray();
			JSONArray moneyDeleted = new JSONArray(deleted);
			for(T2ListHolder moneyData: updated)
			{
				JSONObject moneyUpDatedJsonObj = new JSONObject();
				{
					moneyUpDatedJsonObj.put("listid", moneyData.getLisiId());
					moneyUpDatedJsonObj.put("listcreatorid", moneyData.getListCreatorId());
					moneyUpDatedJsonObj.put("listowner", moneyData.getListOwnerId());
					moneyUpDatedJsonObj.put("sharedids", moneyData.getSharedids());
					moneyUpDatedJsonObj.put("title", moneyData.getListTitle());
					moneyUpDatedJsonObj.put("remainingitems", moneyData.getListRemainigItems());
					moneyUpDatedJsonObj.put("completeditems", moneyData.getListCompeltedItems());
					moneyUpDatedJsonObj.put("date", moneyData.getListDate());
					moneyUpDatedJsonObj.put("modifiedtime", moneyData.getModifiedTime());
					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, moneyData.getListFolderId());
						moneyUpDatedJsonObj.put("folder", jObj);
					}
					moneyUpDatedJsonObj.put("tagids", getJsonArray(moneyData.getListTags()));
				}
				moneyUpdated.put(moneyUpDatedJsonObj);
			}

			JSONObject object = new JSONObject();
			{
				object.put("updated", moneyUpdated);
				object.put("deleted", moneyDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	/*
	 * Diary Syn 
	 */
	/**
	 *	Used to generate json request body for Diary Sysn request.
	 * @param updated
	 * @param deleted
	 * @return
	 */
	public static JSONObject getDiaryData(Vector<T2DiaryHolder> updated, Vector<String> deleted)
	{
		try {
			JSONArray diaryUpdated = new JSONArray();
			JSONArray diaryDeleted = new JSONArray(deleted);
			for(T2DiaryHolder diaryData: updated)
			{
				JSONObject diaryUpDatedJsonObj = new JSONObject();
				{
					diaryUpDatedJsonObj.put("diaryid", diaryData.getDiaryId());
					diaryUpDatedJsonObj.put("diarycreatorid", diaryData.getDiaryCreatorId());
					diaryUpDatedJsonObj.put("sharedids", diaryData.getDiarySharedIds());
					diaryUpDatedJsonObj.put("diaryowner", diaryData.getDiaryOwner());
					diaryUpDatedJsonObj.put("title", diaryData.getDiaryTitle());
					diaryUpDatedJsonObj.put("description", diaryData.getDiaryDescription());
					diaryUpDatedJsonObj.put("filename", diaryData.getDiaryFilename());
					diaryUpDatedJsonObj.put("filestoredname", diaryData.getDiaryFileStoredName());
					diaryUpDatedJsonObj.put("when", diaryData.getDiaryWhen());
					diaryUpDatedJsonObj.put("modifiedtime", diaryData.getModifiedTime());
					{
						JSONObject jObj = new JSONObject();
						jObj.put(UserData.userid, diaryData.getDiaryFolder());
						diaryUpDatedJsonObj.put("folder", jObj);
					}
					diaryUpDatedJsonObj.put("tagids", getJsonArray(diaryData.getDiaryTag()));
				}
				diaryUpdated.put(diaryUpDatedJsonObj);
			}

			JSONObject object = new JSONObject();

			if(diaryUpdated.length()>0)
			{
				object.put("updated", diaryUpdated);
			}
			if(diaryDeleted.length()>0)
			{
				object.put("deleted", diaryDeleted);
			}
			return object;
		} catch (Exception e)
		{
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1){
				return null;
			}
		}
	}

	/**
	 * 
	 * @param folders
	 * @return JSONArray from ArrayList<T2FolderHolder>.
	 */
	public static JSONArray getFolderData(ArrayList<T2FolderHolder> folders)
	{
		JSONArray jArray = new JSONArray();
		try{
			for (int i = 0; i < folders.size(); i++) {
				JSONObject jObject = new JSONObject();
				jObject.put("foldername", folders.get(i).getmFolderName());
				jObject.put("folderid", folders.get(i).getmFolderId());
				jArray.put(jObject);
			}
			return jArray;
		}catch (Exception e) {
			return jArray;
		}
	}

	/**
	 * 
	 * @param tags
	 * @return JSONArray from ArrayList<T2TagHolder>.
	 */
	public static JSONArray getTagData(ArrayList<T2TagHolder> tags)
	{
		JSONArray jArray = new JSONArray();
		try{
			for (int i = 0; i < tags.size(); i++) {
				JSONObject jObject = new JSONObject();
				jObject.put("tagname", tags.get(i).getmTagName());
				jObject.put("tagid", tags.get(i).getmTagId());
				jArray.put(jObject);
			}
			return jArray;
		}catch (Exception e) {
			return jArray;
		}
	}



	/*
	 *	Data Sections / APIs 
	 */

	/**
	 * 
	 * @return Messeging table url for the given version.
	 */
	public static final String getMessagesURL(int version)
	{
		String mReturnString = MESSAGE_TABLE_URL + version;
		return mReturnString;
	}

	/**
	 * To get url string for registering a new user.
	 * @return requetString Registration url string with all require parameter.
	 */
	public static final String getRegistrationURL(Context context, String loginmail, String firstname, String lastname, String password)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=registeruser";
		mReturnString += "&deviceType=android";
		mReturnString += "&deviceId=" + T2Utils.getDeviceId(context);
		mReturnString += "&deviceToken=" + GCMConstant.REGISTRATION_ID;
		mReturnString += "&loginMail=" + encodeParam(loginmail);
		mReturnString += "&firstname=" + encodeParam(firstname);
		mReturnString += "&lastname=" + encodeParam(lastname);
		mReturnString += "&accessKey=" + WebAPIs.getMD5(password);
		mReturnString += "&time=" + getTime();
		return mReturnString;
	}



	/***
	 * To get url string to open at Forgot password.
	 * @return requestString Forgot url string with all require parameter.
	 */
	public static final String getForgotPasswordURL(String mailid)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=requestforgetpasscode";
		mReturnString += "&loginMail="+mailid;
		return mReturnString;
	}


	/**
	 * To get url string to LOGIN.
	 * @return requetString LOGIN url string with all require parameter.
	 */
	public static final String getLoginURL(Context context, String loginmail, String password, boolean isPwdMD5)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=login";
		mReturnString += "&deviceId=" + T2Utils.getDeviceId(context);
		mReturnString += "&deviceType=android";
		mReturnString += "&deviceToken=" + GCMConstant.REGISTRATION_ID;
		mReturnString += "&loginMail="+encodeParam(loginmail);
		if(isPwdMD5){
			mReturnString += "&accessKey=" +password;
		}else{
			mReturnString += "&accessKey=" +WebAPIs.getMD5(password);	
		}
		mReturnString += "&time=" + getTime();
		return mReturnString;
	}

	/**
	 * To get url string to Update Device Token.
	 * @return requetString Device Token updation string with all require parameter.
	 */
	public static final String getupdateDeviceTokenURL(String token, Context context)
	{
		String mReturnString = generateBaseURL("tokenupdate");
		mReturnString += "&deviceType=android";
		mReturnString += "&deviceToken=" + token;
		mReturnString += "&deviceId=" + T2Utils.getDeviceId(context);
		return mReturnString;
	}

	/**
	 * To get url string to Log Out User.
	 * @return requetString Log out user url string with all require parameter.
	 */
	public static final String getLogOutURL(Context context)
	{
		String mReturnString = generateBaseURL("logout");
		mReturnString += "&deviceId=" + T2Utils.getDeviceId(context);
		return mReturnString;
	}


	/**
	 * To get url string to Delete User.
	 * @return requetString Delete user url string with all require parameter.
	 */
	public static final String getDeleteUserURL()
	{
		String mReturnString = generateBaseURL("deactive");
		return mReturnString;
	}
	
	/**
	 * To get url string to update the passcode.
	 * @return requestString Update passcode url string with all require parameter.
	 */
	public static final String getUpdatePasscodeURL(String password)
	{
		String mReturnString = generateBaseURL("updatepasscode");
		mReturnString += "&accessKey=" + password;
		mReturnString += "&oldaccessKey=" + UserData.password;
		return mReturnString;
	}

	/**
	 * To get url string to Download the user's profile picture.
	 * @return requetString Download the file url string with all require parameter.
	 */
	public static String getProfilePictureURL(){
		String mReturnString = generateBaseURL("downloadFile");
		mReturnString += "&file=profile_pic/"+UserData.userpic;
		return mReturnString;
	}

	/**
	 * To get url string to get updated profile picture url. 
	 * @return requestString Download the file url string with all require parameter.
	 */
	public static String getProfilePictureURL(String pic){
		String mReturnString = generateBaseURL("downloadFile");
		mReturnString += "&file=profile_pic/"+pic;
		return mReturnString;
	}

	/**
	 * To get url string to DOWNLOAD external DISC-USION.
	 * @return re quetString external Discussion url string with all require parameter.
	 */
	public static final String getDownloadDiscussionssURL(String categoryId, String categoryName, int cid) {
		String mReturnString = generateBaseURL("downloadDiscussions");
		mReturnString += "&";
		mReturnString += "catid=" + categoryId + "&";
		mReturnString += "categoryname=" + categoryName + "&";
		mReturnString += "cid=" + cid;
		return mReturnString;

	}


	/**
	 * To get url string to UPLOAD external DISC-USION.
	 * @return re quetString external Discussion url string with all require parameter.
	 */
	public static final String getUploadDiscussionssURL(){
		String mReturnString = generateBaseURL("uploadDiscussions");
		return mReturnString;
	}

	/*
	 * External INVITATIONS
	 */
	/**
	 * To get url string to DOWNLOAD partners and invitations.
	 */
	public static final String getDownloadInvitationsURL()
	{
		String mReturnString = generateBaseURL("partnerandinvitation");
		return mReturnString ;
	}

	/**
	 * To get url string to Invite User.
	 * @param inviteemailid
	 * @return
	 */
	public static final String getInviteUserURL(String inviteemailid)
	{
		String mReturnString = generateBaseURL("inviteuser");
		mReturnString += "&";
		mReturnString += "inviteeemailid=" + inviteemailid;
		return mReturnString ;
	}

	/**
	 * To get url string to Add Pending Invition.
	 * @return
	 */
	public static final String getPendingInvitationURL(String invitor, String invitee, String rand)
	{
		String mReturnString = generateBaseURL("addpendinginvitation");
		mReturnString += "&";
		mReturnString += "from=" + invitor + "&";
		mReturnString += "to=" + invitee + "&";
		mReturnString += "rand=" + rand;
		return mReturnString ;
	}

	/**
	 * To get url string to get invitations pending payment.
	 * @return
	 */
	public static final String getPaymentPendingInvitationURL()
	{
		String mReturnString = generateBaseURL("getpaymentpending");
		mReturnString += "&";
		return mReturnString ;
	}

	/**
	 * To get url string to Confirm Pending Invition.
	 * @return
	 */
	public static final String getConfirmPaymentURL(String invitor, String invitee, String rand)
	{
		String mReturnString = generateBaseURL("confirmpayment");
		mReturnString += "&";
		mReturnString += "from=" + invitor + "&";
		mReturnString += "to=" + invitee + "&";
		mReturnString += "rand=" + rand;
		return mReturnString ;
	}

	/**
	 * To get url string to Break Partnership.
	 * @param partnerid
	 * @return
	 */
	public static final String getBreakPartnershipURL(String partnerid)
	{
		String mReturnString = generateBaseURL("break");
		mReturnString += "&";
		mReturnString += "pid=" + partnerid;
		return mReturnString ;
	}

	/**
	 * To get url string to Cancel Invite User.
	 * @param inviteemailid
	 * @return
	 */
	public static final String getCancelInviteUserURL(String inviteemailid)
	{
		String mReturnString = generateBaseURL("cancelinviteuser");
		mReturnString += "&";
		mReturnString += "inviteeemailid=" + inviteemailid;
		return mReturnString ;
	}

	/**
	 * To get url string to Respond Invition.
	 * @param inviterid
	 * @param cc
	 * @return
	 */
	public static final String getRespondInvitionURL(String inviterid, String cc){

		String mReturnString = generateBaseURL("respondinvitation");
		mReturnString += "&";
		mReturnString += "iid=" + inviterid + "&";
		mReturnString += "cc=" + cc;

		return mReturnString ;
	}

	/**
	 * To get url string to DOWNLOAD external TASK.
	 * @param syn
	 * @return url string for fetch External task.
	 */
	public final static String getDownodTaskURL(String syn){
		String mReturnString =generateBaseURL("downloadtask");
		mReturnString += "&";
		mReturnString += "syn=" + syn;
		return mReturnString;
	}

	/**
	 * To get url string to DOWNLOAD vault.
	 * @param syn
	 * @return
	 */
	public final static String getDownloadVaultURL(String syn){
		String mReturnString =generateBaseURL("downloadvault");
		mReturnString += "&";
		mReturnString += "syn=" + syn;
		return mReturnString;
	}

	/**
	 * To get url string to DOWNLOAD list.
	 * @param syn
	 * @return
	 */
	public final static String getDownloadListURL(String syn){
		String mReturnString =generateBaseURL("downloadlist");
		mReturnString += "&";
		mReturnString +="syn=" + syn;
		return mReturnString;
	}

	/**
	 * To get url string to DOWNLOAD diary.
	 * @param syn
	 * @return
	 */
	public final static String getDownloadDiaryURL(String syn){
		String mReturnString =generateBaseURL("downloaddiary");
		mReturnString += "&";
		mReturnString += "syn=" + syn;
		return mReturnString;
	}


	/**
	 * To get url string to DOWNLOAD money.
	 * @param syn
	 * @return
	 */
	public final static String getDownloadMoneyURL(String syn){
		String mReturnString =generateBaseURL("downloadmoney");
		mReturnString += "&";
		mReturnString += "syn=" + syn;
		return mReturnString;
	}

	/**
	 * To get url string to check a login mail.
	 * @return requestString Check mail url string with all require parameter.
	 */
	public final static String getCheckMailURL(String loginmail)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=checkmail&";
		mReturnString += "loginMail=" + loginmail;
		return mReturnString;
	}


	/**
	 * To get url string to open at Resend mail.
	 * @return requetString Resend mail url string with all require parameter.
	 */
	public final static String getResendMailURL(String loginmail)
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=resendmail&";
		mReturnString += "loginMail=" + loginmail;
		return mReturnString;
	}


	/**
	 * Used to get profile pic upload url string.
	 * @return
	 */
	public final static String getUploadProfilePicURL()
	{
		String mReturnString = BASE_URL;
		mReturnString += "action=uploadprofilepic&";
		mReturnString += "uid=" + UserData.userid + "&";
		mReturnString += "ssid=" + UserData.ssid;
		return mReturnString ;
	}

	//****************UPLOAD **********************//
	/**
	 * To get url string to UPLOAD FILE string.
	 * @param fileData
	 * @return re quetString external to upload FILE.
	 */
	public final static String getUploadFileURL(T2FileHolder fileData){
		String mReturnString = generateBaseURL("uploadfile");
		mReturnString += "&fileid=" + fileData.getFileId() + "&";
		mReturnString += "date=" + fileData.getFileDate() + "&";
		mReturnString += "shared=" + fileData.getFileShared() + "&";
		mReturnString += "fileowner=" + fileData.getFileOwner();
		return mReturnString ;
	}

	/**
	 * To get url string to Upload File to a category.
	 * @param id
	 * @param shared
	 * @param type
	 * @return
	 */
	public final static String getUploadCategoryFileURL(String id, String shared, int type){
		String mReturnString = generateBaseURL("uploadcategoryfile");
		mReturnString += "&";
		mReturnString += "catid=" + id + "&";
		if(type == CATEGORY_VAULT)
		{
			mReturnString += "categoryname=vault";
		}
		else if(type == CATEGORY_DIARY)
		{
			mReturnString += "categoryname=diary";
		}
		else if(type == CATEGORY_FILE)
		{
			mReturnString += "categoryname=file";
		}
		else if(type == CATEGORY_MONEY)
		{
			mReturnString += "categoryname=expense";
		}
		return mReturnString ;
	}

	/**
	 * To get url string to DELETE Category Depent file; cattype is the numeric category type.
	 * @return  for delete catergory file
	 */
	public final static String getDeleteCategoryFileURL(ArrayList<String> fileId, int type){
		String mReturnString = generateBaseURL("deletecatidfile");
		mReturnString += "&";
		mReturnString += "cattype=" + type;
		return mReturnString;
	}


	/**
	 * Used to get File Download url string for given category.
	 * @param fileStoredName
	 * @param type
	 * @return
	 */
	public final static String getDownloadCategoryFileURL(String fileStoredName, int type){
		String mReturnString = BASE_PHOTO_URL +"/upload";
		if(type == CATEGORY_VAULT)
		{
			mReturnString += "/vault_file/";
		}
		else if(type == CATEGORY_DIARY)
		{
			mReturnString += "/diary_file/";
		}
		else if(type == CATEGORY_FILE)
		{
			mReturnString += "/file_file/";
		}
		else if(type == CATEGORY_MONEY)
		{
			mReturnString += "/money_file/";
		}
		mReturnString += fileStoredName;
		return mReturnString;
	}


	/**
	 * To get url string to DOWNLOAD files.
	 * @param syn
	 * @return
	 */
	public final static String getDownloadFileURL(String syn){
		String mReturnString =generateBaseURL("downloadfile");
		mReturnString += "&";
		mReturnString +="syn=" + syn;
		return mReturnString;
	}


	/**
	 * To get url string to SYNK Task.
	 * @return
	 */
	public  final static String getSynkTaskURL(Vector<T2TaskHolder> updated, Vector<String> deleted) {
		String mReturnString =generateBaseURL("synctask");
		return mReturnString;

	}

	/**
	 * To get url string to SYNK FILE.
	 * @return
	 */
	public  final static String getSynkFileURL(Vector<String> deleted) {
		String mReturnString =generateBaseURL("syncfile");
		return mReturnString;

	}


	/**
	 * To get url string to SYNK Vault.
	 * @return
	 */
	public final static String getSynkVaultURL(Vector<T2VaultHolder> updated, Vector<String> deleted){
		String mReturnString =generateBaseURL("syncvault");
		return mReturnString;
	}



	/**
	 * To get url string to SYNK Money.
	 */

	public final static String getSynkMoneyURL(){
		String mReturnString =generateBaseURL("syncmoney");
		return mReturnString;
	}

	/**
	 * To get url string to share a category by mail.
	 */

	public final static String getMailCategoryURL(){
		String mReturnString =generateBaseURL("sharebymail");
		return mReturnString;
	}


	/**
	 * To get url string to SYNK List.
	 */

	public final static String getSynkListURL(){
		String mReturnString =generateBaseURL("synclist");
		return mReturnString;
	}

	/**
	 * To get url string to SYNK Diary.
	 */

	public final static String getSynkDiaryURL(){
		String mReturnString =generateBaseURL("syncdiary");
		return mReturnString;
	}

	/**
	 * To get url string to UPDATE username.
	 */

	public final static String getUpdateUsernameURL(Context context, String fname, String lname){

		String mReturnString =generateBaseURL("updatename");
		mReturnString += "&firstname=" + encodeParam(fname);
		mReturnString += "&lastname=" + encodeParam(lname);
		return mReturnString;
	}

	/**
	 * 
	 * Url to check weather user is subscribed.
	 * @param context
	 * @return
	 */
	public final static String getUserSubscribedURL(Context context){
		String mReturnString = generateSubscriptionBaseURL("isSubscribedUser", context);
		return mReturnString;
	}

	/**
	 * 
	 * Url to activate Sincronization of Calendar.
	 * @param context
	 * @return
	 */
	public final static String getEnableCalSyncURL(Context context){
		String mReturnString = generateCalendarBaseURL("enableCalenderSync");
		return mReturnString;
	}

	/**
	 * 
	 * Url to deactivate Sincronization of Calendar.
	 * @param context
	 * @return
	 */
	public final static String getDisableCalSyncURL(Context context){
		String mReturnString = generateCalendarBaseURL("disableCalenderSync");
		return mReturnString;
	}

	/**
	 * 
	 * Url to update Sincronization of Calendar.
	 * @param context
	 * @return
	 */
	public final static String getCalSyncURL(Context context){
		String mReturnString = generateCalendarBaseURL("updateCalenderSyncData");
		return mReturnString;
	}




	/**
	 * 
	 * Url to activate subscription services to server.
	 * @param context
	 * @param subscriptionType
	 * @param platform
	 * @param token
	 */
	public final static String getActivateUserSubscribedURL(Context context, String subscriptionType, String platform,String token){
		String mReturnString = generateSubscriptionBaseURL("activateSubscription", context);
		mReturnString += "&subscription_type="+subscriptionType;
		mReturnString += "&subscription_platform="+platform;
		mReturnString += "&transaction_id="+token;
		return mReturnString;
	}

	/**
	 * 
	 * Deactivate Subscription, with subscription_platform=Android
	 * @param context
	 * @return
	 */
	public final static String getDeactivateUserSubscribedURL(Context context){
		String mReturnString = generateSubscriptionBaseURL("deactivateSubscription", context);
		mReturnString += "&subscription_platform=Android";
		return mReturnString;
	}


	/**
	 * 
	 * To get the user avaibale space
	 * @param context
	 * @return
	 */
	public final static String getUserAvailableStorage(Context context){
		String mReturnString = generateSubscriptionBaseURL("getAvailableStorageSpace", context);
		return mReturnString;
	}

	/**
	 * 
	 * To get the user user storage space
	 * @param context
	 * @return
	 */
	public final static String getUserStorageSpace(Context context){
		String mReturnString = generateSubscriptionBaseURL("getUserStorageSpace", context);
		return mReturnString;
	}

	/**
	 * 
	 * To get the sign in history of the user.
	 * @param context
	 * @return
	 */
	public final static String activeSignInUserDetail(Context context){
		String mReturnString = generateAuthenticationBaseURL("signinhistory");
		return mReturnString;
	}


	/**
	 * To get url for notification seetings.
	 * @param context
	 * @param email
	 * @param push
	 * @return url to update notifiation.
	 */
	public final static String getUpdateNotificationSettingsURL(Context context,Boolean email,Boolean push){
		String mReturnString = generateBaseURL("setting");
		mReturnString += "&deviceType=android";
		mReturnString += "&setpush="+ (push ? "on" : "off");
		mReturnString += "&setmail="+ (email ? "on" : "off");
		return mReturnString ;
	}


	/**
	 * 
	 * To get url string to delete an attachment of the given category.
	 * @return
	 */
	public final static String getDeleteAttachmentURL(String categoryname){
		String mReturnString = generateBaseURL("deleteattachment");
		mReturnString += "&categoryname=" + categoryname;
		return mReturnString ;
	}

	/**
	 * 
	 * Used to get the JSONOBJECT for deleting an attachment. 
	 */
	public static final JSONObject getJSONforDeleteAttachment(String vaultID) {

		JSONObject json = null;
		try {
			json = new JSONObject();
			JSONArray arry = new JSONArray();
			arry.put(vaultID);
			json.put("deleted", arry);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return json;
	}


	public static final String getNotificationDownloadURL(String api, String syn){
		String mReturnString = generateBaseURL(api);
		mReturnString += "&syn=" + syn;
		return mReturnString;
	}


	public static final String getNotificationCountDownloadURL(){
		String mReturnString = generateBaseURL("inappcount");
		return mReturnString;
	}

	public static final String getViewFolderURL(){
		String mReturnString = generateBaseURL("viewfolder");
		return mReturnString;
	}

	public static final String getModifyFolderURL(){
		String mReturnString = generateBaseURL("modifyfolder");
		return mReturnString;
	}

	public static final String getDeleteFolderURL(){
		String mReturnString = generateBaseURL("deletefolder");
		return mReturnString;
	}

	public static final String getViewTagURL(){
		String mReturnString = generateBaseURL("viewtag");
		return mReturnString;
	}

	public static final String getModifyTagURL(){
		String mReturnString = generateBaseURL("modifytag");
		return mReturnString;
	}

	public static final String getDeleteTagURL(){
		String mReturnString = generateBaseURL("deletetag");
		return mReturnString;
	}
}
