package DataHandler;

import DataHolder.T2TagHolder;

import IxveDor.T2Vectors;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a tag list and writes it to the tag store through the shared T2Vectors.tags list.
 */
public class TagHandler{

	String mJsonStr = null;
	
	public TagHandler(String json, Context context){
		mJsonStr = json;
	}
	
	public void parse() {
		try {
			JSONArray jArray = new JSONObject(mJsonStr).getJSONArray("tag");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonData = jArray.getJSONObject(i);
				T2TagHolder holder = new T2TagHolder();
				holder.setmTagName(jsonData.getString("tagname"));
				holder.setmTagId(jsonData.getString("tagid"));
				T2Vectors.tags.add(holder);
			}
			
            // Inserts only when at least one tag was read. The shared list is cleared afterwards
            // so the next parse starts empty; a JSONException also clears it, dropping partial
            // tags.
            if(T2Vectors.tags.size() > 0){
            	T2TagHolder.insertTags(T2Vectors.tags, true);
            }
            
            T2Vectors.tags.clear();
		} catch (JSONException e) {
			T2Vectors.tags.clear();
			e.printStackTrace();
		}
	}
}
