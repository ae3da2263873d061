/*
 * Sends one account request on a background thread and applies its result locally. Before calling
 * execute, the caller sets url and api, and also fname and lname for updatename or emailNotif and
 * pushNotif for setting. On a status of 0, the matching UserData fields are saved; for SIGNOFF and
 * DELETE_ACCOUNT, all local user data is wiped instead. The raw status is then passed to the
 * AccountSettingsActivity on the UI thread.
 */
package com.ralrilio.jalrelor;

import DataHolder.UserData;

import T2Database.T2Usersdb;

import IxveDor.FileCache;
import IxveDor.T2Utils;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

class AccountHandler {

	String url, api;
	Context mContext;
	T2Usersdb udb;
	/**
	 * Stays -1 when there is no network or the response has no parsable status, and
	 * onServerResponse then receives that -1.
	 */
	private int intStatus = -1;
	Bitmap bitmap;
	public String fname;
	public String lname;
	public boolean emailNotif;
	public boolean pushNotif;

	/**
	 * this is constructor
	 * @param context
	 * @param urlString api url
	 * @param api_name target api
	 * @param image 

	 */
	public AccountHandler(Context context, String urlString, String api_name, Bitmap image) {
		url = urlString;
		api = api_name;
		mContext = context;
		bitmap = image;
	}

	public void deleteUserData()
	{
		FileCache fileCache = new FileCache(mContext);
		fileCache.delete();
		mContext.deleteDatabase(UserData.database);
		UserData.clearSharedPreferenceData(mContext);
		UserData.clearUserData(mContext);
	}

	public void execute()
	{
		// The callback casts mContext to AccountSettingsActivity, so this handler must be built
		// with that activity as its context.
		new Thread(){
			public void run() {
				if(T2Utils.isNetworkAvailable(mContext)){
					String json = T2Utils.getJSONResponseString(url);
					JSONObject jo = null;
					try {
						jo = new JSONObject(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean status=false;
					try {
						if(jo != null)
						{
							intStatus = Integer.parseInt(jo.getString("status"));
							status = intStatus==0?true:false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(api.equals("updatename"))
					{
						if(status)
						{
							UserData.fName  = fname;
							UserData.lName  = lname;
							UserData.updateUserName(mContext);
						}
					}
					else if(api.equals("setting"))
					{
						if(status)
						{
							UserData.emailNotification = emailNotif;
							UserData.pushNotification= pushNotif;
							UserData.updateNotofications(mContext);
						}
					}
					else if(api.equals("SIGNOFF") || api.equals("DELETE_ACCOUNT"))
					{
						if(status)
						{
							deleteUserData();
						}
					}
				}
				
				((AccountSettingsActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							((AccountSettingsActivity) mContext).onServerResponse(intStatus, api);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.start();
	}
}
