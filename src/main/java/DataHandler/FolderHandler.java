/*
 * Loads the folder list from a JSON reply into storage in one batch. Unlike the other reply
 * parsers, it does not extend BaseHandler and reports nothing back. parse turns each entry under
 * folder into a T2FolderHolder, passes the list to T2FolderHolder.insertFolders, and prints any
 * JSONException instead of throwing it.
 */
package DataHandler;

import DataHolder.T2FolderHolder;

import IxveDor.T2Vectors;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderHandler {

String mJsonStr=null;

	public FolderHandler(String json,Context context) {
		mJsonStr=json;
	}



	public void parse() {
		try {
			// A null or malformed string throws JSONException here, so nothing is inserted and the
			// shared list is cleared in the catch.
			JSONObject jsonObj = new JSONObject(mJsonStr);
			JSONArray jArray=jsonObj.getJSONArray("folder");
			for(int i=0;i<jArray.length();i++)
			{
				JSONObject jsonData = jArray.getJSONObject(i);    	
				T2FolderHolder folder=new T2FolderHolder();
				folder.setmFolderName(jsonData.getString("foldername"));
				folder.setmFolderId(jsonData.getString("folderid"));
				
				// T2Vectors.folders is a scratch buffer: filled, inserted, then cleared. A
				// JSONException mid-loop also clears it, dropping partial entries.
				T2Vectors.folders.add(folder);	
			}

			// An empty folder array skips the insert call entirely.
			if(T2Vectors.folders.size()>0)
			{
				T2FolderHolder.insertFolders(T2Vectors.folders, true);
			}
			
			T2Vectors.folders.clear();
		

		} catch (JSONException e) {
			T2Vectors.folders.clear();
			e.printStackTrace();
		}
	}
}
