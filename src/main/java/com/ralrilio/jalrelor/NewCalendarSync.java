/*
 * Lets the user switch calendar sync on or off, pick one device calendar to export to from a
 * spinner whose first entry is None, and tick device calendars to import from in a list. When
 * UserData already has sync on, the lists are copied from UserData; otherwise FetchLocalCalendars
 * queries the calendar provider, restores the saved picks from the sync_calendars preferences
 * keyed by user id, and refreshes UserData. Done stores the picks in UserData and those
 * preferences, then starts a background request to enable or disable sync whose outcome comes back
 * as status codes to a UI handler; Skip leaves without saving.
 */
package com.ralrilio.jalrelor;

import DataHandler.CalendarSyncHandler;
import DataHandler.EnableDisableCalSyncHandler;

import DataHolder.CalendarInfo;
import DataHolder.LocalCalendarInfo;
import DataHolder.UserData;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NewCalendarSync extends Activity implements View.OnClickListener {

	CalendarSyncHandler mCalSynchandler;
	
	private ListView mCalsListview;
	CalendarAdapter calAdapter;
	
	private EnableDisableCalSyncHandler mEnableDisbleSyncHandler;
	private boolean mbFirstLaunch = false;
	String[] calNames = null;
	
	private ProgressDialog mProgressDialog = null;
	ArrayList<Integer> positionToCheck = new ArrayList<Integer>();
	
	/**
	 * Raw rows read from the calendar provider: every calendar goes to the import list, only
	 * exportable ones to the export list.
	 */
	ArrayList<LocalCalendarInfo> mCalExportList = new ArrayList<LocalCalendarInfo>();
	ArrayList<LocalCalendarInfo> mCalImportList = new ArrayList<LocalCalendarInfo>();
	/**
	 * Display entries: the import ones back the checkbox list row by row, the export ones back the
	 * spinner shifted by one because position 0 is None.
	 */
	ArrayList<CalendarInfo> mImpCalToDisplay = new ArrayList<CalendarInfo>();
	ArrayList<CalendarInfo> mExpCalToDisplay = new ArrayList<CalendarInfo>();
	
	Spinner calSpinner;
	List<String> mExpCalList;
	/**
	 * Export calendar id chosen in the spinner, -1 for None; seeded from UserData when the
	 * activity object is built and written back only on Done.
	 */
	int mCurrentlySelectedCal = UserData.ExpSelectedCalId;
	/**
	 * Ids of ticked import calendars; each row's checkbox is drawn from membership in this list
	 * and clicking it toggles that membership.
	 */
	ArrayList<Integer> mImpSelectedCal = new ArrayList<Integer>();
	ArrayList<String> tempCalToSync = new ArrayList<String>();
	/**
	 * Indices into mImpCalToDisplay whose synced flag Skip flips.
	 */
	ArrayList<Integer> checkPos;
	private ArrayList<CalendarInfo> mAdded;
	private ArrayList<CalendarInfo> mDeleted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_calendars);
		
		mAdded = new ArrayList<CalendarInfo>();
		mDeleted = new ArrayList<CalendarInfo>();
		checkPos = new ArrayList<Integer>();
		
		mProgressDialog = new ProgressDialog(this);
		
		mExpCalList = new ArrayList<String>();
		// The layout's CheckBox is taken first; createCalSyncSwitch may replace this reference
		// with a new Switch, so the checked state and listener below must be set after it runs.
		mCalendarSyncSwitch = (CheckBox)findViewById(R.id.calendar_toggle);
		createCalSyncSwitch();
		calSpinner = (Spinner) findViewById(R.id.cal_spinner);
		
		calSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the None entry, stored as -1; any other position p maps to export
				// entry p-1, e.g. position 2 picks mExpCalToDisplay index 1.
				if(position == 0){
					mCurrentlySelectedCal = -1;
				}else{
					mCurrentlySelectedCal = mExpCalToDisplay.get(position-1).getCalId();
					
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		//set the result for back press
		setResult(RESULT_CANCELED);
		//retrieve first launch boolean from intent
		mbFirstLaunch = getIntent().getBooleanExtra("first_launch", false);
		
		//if first launch change text on skip button
		if(mbFirstLaunch){
			((Button)findViewById(R.id.btn_skip)).setText(R.string.skip);
		}
				
		mCalsListview = (ListView) findViewById(R.id.lv_calendars);
		
		((CompoundButton)mCalendarSyncSwitch).setChecked(UserData.isCalendarSync);
		

		
		
		((CompoundButton)mCalendarSyncSwitch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Toggling only shows or hides the export and import sections; nothing is saved
				// until Done.
				if(isChecked){
					findViewById(R.id.export_cal_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.import_cal_layout).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.export_cal_layout).setVisibility(View.INVISIBLE);
					findViewById(R.id.import_cal_layout).setVisibility(View.INVISIBLE);
				}
			
			}
			
		});
		
		// With sync already on, the lists cached in UserData are reused instead of querying the
		// provider; otherwise the provider is read and the sections start hidden.
		if(UserData.isCalendarSync){
			findViewById(R.id.export_cal_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.import_cal_layout).setVisibility(View.VISIBLE);
			mImpCalToDisplay.addAll(UserData.ImpCalList);
			mExpCalToDisplay.addAll(UserData.ExpCalList);
			if(mImpSelectedCal!=null){
				mImpSelectedCal.addAll(UserData.ImpSelectedCalId);
			}else{
				mImpSelectedCal = new ArrayList<Integer>();
				mImpSelectedCal.addAll(UserData.ImpSelectedCalId);
			}
		}else{
			findViewById(R.id.export_cal_layout).setVisibility(View.INVISIBLE);
			findViewById(R.id.import_cal_layout).setVisibility(View.INVISIBLE);
			FetchLocalCalendars();
		}
		
		// The adapter reads mImpCalToDisplay directly, so it must be created after one of the
		// branches above has filled that list.
		calAdapter = new CalendarAdapter(NewCalendarSync.this);
		mCalsListview.setAdapter(calAdapter);
		
		//calendar spinner
		int position = 0;
		
		// None is added first so export index i appears at spinner position i+1; position stays 0
		// when no id matches, e.g. ids [5, 9] with 9 selected give position 2, while -1 gives 0.
		mExpCalList.add("None");
		for(int i=0;i<mExpCalToDisplay.size();i++){
			mExpCalList.add(mExpCalToDisplay.get(i).getCalName());
			if(mExpCalToDisplay.get(i).getCalId() == mCurrentlySelectedCal){
				position = i+1;
			}
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(NewCalendarSync.this, android.R.layout.simple_spinner_item, mExpCalList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calSpinner.setAdapter(dataAdapter);
		calSpinner.setSelection(position);
		
		//set on Click listener
		findViewById(R.id.btn_skip).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		

		
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * sync worker thread are handled on the UI thread where toasts can be shown. Codes 401, 503,
	 * 417 and 500 each show a message looked up by its key; 200 only logs and any other code is
	 * ignored.
	 */
	public Handler DisableEnableCalSyncHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			//process outcome of the request
			switch(msg.what){
				//enable disable calendar sync success response
				case 200:
					Log.d("LOGIC TEST","ENABLE/DISABLE RESPONSE SUCCEEDED!!");
					break;
					
				//Unauthorized
				case 401:
					T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A821"));
					break;
					
				//service unavailable
				case 503:
					T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A819"));
					break;
					
				case 417:
					T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A820"));
					break;
					
				//failed/error
				case 500:
					T2Utils.toast(getApplicationContext(),T2Utils.getMessage("A822"));
					break;
			}
		}
		
		
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			// Each stored index flips the synced flag of that import entry; nothing is written to
			// UserData or preferences on this path.
			if(checkPos != null && checkPos.size()>0){
				for(int i=0;i<checkPos.size();i++){
					mImpCalToDisplay.get(checkPos.get(i)).setSynced(!mImpCalToDisplay.get(checkPos.get(i)).isSynced());
				}
			}
			// On first launch the home screen is started before finishing; otherwise the caller
			// gets the RESULT_CANCELED set in onCreate.
			if (mbFirstLaunch) {
				showMainScreen();
			}
			finish();
			break;

		case R.id.btn_done:
			// The switch state, not UserData, decides the branch, so the flag, the saved
			// selections and the server request all follow what the user left it at.
			if(((CompoundButton)mCalendarSyncSwitch).isChecked()) {
				UserData.isCalendarSync = true;
				enableOrDisableSync(true);
				mCalsListview.setVisibility(View.VISIBLE);
				UserData.ExpSelectedCalId  = mCurrentlySelectedCal;
				SharedPreferences sharedprefs = getSharedPreferences("sync_calendars",0);
				SharedPreferences.Editor editor = sharedprefs.edit();
			
				editor.commit();
				// Keys end with the user id so each user keeps separate selections;
				// FetchLocalCalendars reads the same keys.
				editor.putInt("exp_cal_id"+UserData.userid, UserData.ExpSelectedCalId);
			
				// Joins the ticked ids with commas, e.g. [3, 7] becomes "3,7", the format
				// FetchLocalCalendars splits; an empty list leaves null.
				String impSelCal = null;
				for(int i=0;i<mImpSelectedCal.size();i++){
					if(impSelCal==null){
						impSelCal = String.valueOf(mImpSelectedCal.get(i));
					}else{
						impSelCal = impSelCal+","+(mImpSelectedCal.get(i));
					}
				}
			
				// Both UserData fields now refer to this activity's list object itself, not a
				// copy.
				UserData.ImpSelectedCalId=mImpSelectedCal;
				UserData.localCalIds = mImpSelectedCal;
				editor.putString("imp_cal_id"+UserData.userid, impSelCal);
			
				editor.putBoolean("cal_sync"+UserData.userid, true);
				editor.commit();
			
			} else {
				// -1 marks no export calendar, the same value the spinner's None entry and the
				// preference default use.
				UserData.isCalendarSync = false;
				UserData.ImpSelectedCalId=null;
				UserData.ExpSelectedCalId  = -1;
				UserData.localCalIds = null;
				enableOrDisableSync(false);
				mCalsListview.setVisibility(View.GONE);
				SharedPreferences sharedprefs = getSharedPreferences("sync_calendars",0);
				SharedPreferences.Editor editor = sharedprefs.edit();
				editor.putBoolean("cal_sync"+UserData.userid, false);
				
				// Storing a null string removes the key in SharedPreferences, so a later read gets
				// its null default.
				editor.putString("imp_cal_id"+UserData.userid, null);
				editor.putInt("exp_cal_id"+UserData.userid, -1);
				editor.commit();
			}

			if (mbFirstLaunch) {
				showMainScreen();
			}else{
				// RESULT_FIRST_USER replaces the RESULT_CANCELED set in onCreate, letting the
				// caller tell Done apart from Skip or back.
				setResult(RESULT_FIRST_USER);
			}
			
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Backs the import list with one row per mImpCalToDisplay entry; getItem returns null, so rows
	 * are looked up by position.
	 */
	class CalendarAdapter extends BaseAdapter {
		
		Context context = null;
		public CalendarAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount(){
			return mImpCalToDisplay.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			View view;
			if(convertView == null){
				view = LayoutInflater.from(context).inflate(R.layout.calendar_list_item, null);
			}else{
				view = convertView;
			}
			
			TextView calendarName = (TextView)view.findViewById(R.id.cal_name);
			TextView calendarPlatform = (TextView)view.findViewById(R.id.cal_platform);
			CheckBox calCheck = (CheckBox)view.findViewById(R.id.calendar_check);
			
			// Views are recycled, so the row's position is kept in the checkbox tag and the click
			// listener reads it back from there.
			calCheck.setTag(position);
			
			calCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					// A click toggles the calendar id's membership: added if absent, removed if
					// present.
					if (!mImpSelectedCal.contains(mImpCalToDisplay.get(position).getCalId())){
						mImpSelectedCal.add(mImpCalToDisplay.get(position).getCalId());
					}else if(mImpSelectedCal.contains(mImpCalToDisplay.get(position).getCalId())){
						// Boxing with Integer.valueOf makes remove delete the id by value;
						// remove(int) would treat it as an index.
						mImpSelectedCal.remove(Integer.valueOf(mImpCalToDisplay.get(position).getCalId()));
					}
				}
			});
			
			// Checked state is reset from mImpSelectedCal on every bind so a recycled view never
			// keeps another row's tick.
			if (mImpSelectedCal.contains(mImpCalToDisplay.get(position).getCalId())){
				calCheck.setChecked(true);
			}else{
				calCheck.setChecked(false);
			}
			calendarName.setText(mImpCalToDisplay.get(position).getCalName());
			calendarPlatform.setText(mImpCalToDisplay.get(position).getPlatform());
					
			// Entries with a non-empty platform are greyed, show the platform and cannot be
			// ticked; FetchLocalCalendars always sets an empty platform, so its rows stay
			// editable.
			if (!mImpCalToDisplay.get(position).getPlatform().equals("")) {
				calendarName.setTextColor(Color.GRAY);
				calendarPlatform.setTextColor(Color.GRAY);
				calendarPlatform.setVisibility(View.VISIBLE);
				calCheck.setEnabled(false);
				calCheck.setClickable(false);
			}else{
				calendarName.setTextColor(Color.BLACK);
				calendarPlatform.setTextColor(Color.BLACK);
				calendarPlatform.setVisibility(View.GONE);
				calCheck.setEnabled(true);
				calCheck.setClickable(true);
			}
			
			return view;
		}
	}
	
	/**
	 * Returns false as soon as an import entry with this exact name is marked synced, and true
	 * otherwise, including for an empty list.
	 */
	boolean isDeleted(String calName) {
		for(int i=0;i<mImpCalToDisplay.size();i++){
			if(mImpCalToDisplay.get(i).getCalName().equals(calName) && mImpCalToDisplay.get(i).isSynced() ){
				return false;
			}
		}
		
		return true;
	}

	
	
	private void showMainScreen(){
		Intent intent = new Intent(NewCalendarSync.this, HomeActivity.class);
		// CLEAR_TASK with NEW_TASK starts the home screen as the root of a fresh task, removing
		// this activity and those beneath it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	private void FetchLocalCalendars(){
		
		// Collects the saved import ids parsed below; it reaches UserData.localCalIds only when a
		// saved list exists.
		ArrayList<Integer> localCalIds = new ArrayList<Integer>();
		ContentResolver cr = getContentResolver();
		Uri mCalendarUri = null;
		Cursor cursor;
		
		// Both branches query the same calendars URI, but older APIs use different column names
		// and have no access level; the reads below rely on this column order: id, name, account,
		// then access level.
		if(Build.VERSION.SDK_INT < 14){
			mCalendarUri = Uri.parse(T2Utils.getCalendarUriBase(this)+"calendars");  
			cursor = cr.query(mCalendarUri, new String[] { "_id", "displayname", "name"}, null, null, null); 
		}else{
			mCalendarUri = Uri.parse(T2Utils.getCalendarUriBase(this)+"calendars");
			cursor = cr.query(mCalendarUri, new String[] { "_id", "calendar_displayName", "account_name", "calendar_access_level" }, null, null, null);
		}
		
		cursor.moveToFirst();
		final int len = cursor.getCount();
		for(int i=0; i<len; i++){
			LocalCalendarInfo CalendarInfo = new LocalCalendarInfo();
			CalendarInfo.calID = cursor.getInt(0);
			CalendarInfo.calendarName = cursor.getString(1);
			CalendarInfo.accountName = cursor.getString(2);
			// A calendar without an account name uses its own name, so the comparisons and labels
			// below get a value here.
			if(CalendarInfo.accountName==null)
				CalendarInfo.accountName = CalendarInfo.calendarName;
			
			// Below API 14 a calendar counts as exportable when its name contains its account
			// name.
			if(Build.VERSION.SDK_INT < 14){
				if( CalendarInfo.accountName != null && CalendarInfo.calendarName.contains(CalendarInfo.accountName))
					mCalExportList.add(CalendarInfo);
			}else{
				// only calendars with owner access level can be exported to
				if( cursor.getInt(3) == 700)
					mCalExportList.add(CalendarInfo);
			}
			
			// Every calendar is importable, whether or not it was also listed for export.
			mCalImportList.add(CalendarInfo);
			cursor.moveToNext();
			
		}
		cursor.close(); 
		int expLen = mCalExportList.size();
		String  [] eds = new String[expLen];
		
		// Labels are the account name alone when it equals the calendar name, else account-name,
		// e.g. Work and Holidays give Work-Holidays.
		for( int i=0 ;i < expLen; i++){
			if(mCalExportList.get(i).accountName.equals(mCalExportList.get(i).calendarName)){
				eds[i] = mCalExportList.get(i).accountName;
			}else{
				eds[i] = (mCalExportList.get(i).accountName+"-"+mCalExportList.get(i).calendarName);
			}
		}
		
		for(int i=0;i<eds.length;i++){
			// Each label keeps the provider id so spinner and list choices map back to it; the
			// empty platform keeps the row editable in the adapter.
			CalendarInfo calInfo = new CalendarInfo();
			calInfo.setCalName(eds[i]);
			calInfo.setCalId(mCalExportList.get(i).calID);
			calInfo.setPlatform("");
			mExpCalToDisplay.add(calInfo);
		}     
		
        int impLen = mCalImportList.size();
		eds = new String[impLen];
		
		for( int i=0 ;i < impLen; i++){
			if(mCalImportList.get(i).accountName.equals(mCalImportList.get(i).calendarName)){
				eds[i] = mCalImportList.get(i).accountName;
			}else{
				eds[i] = (mCalImportList.get(i).accountName+"-"+mCalImportList.get(i).calendarName);
			}
		}
		
		for(int i=0;i<eds.length;i++){
			CalendarInfo calInfo = new CalendarInfo();
			calInfo.setCalName(eds[i]);
			calInfo.setCalId(mCalImportList.get(i).calID);
			calInfo.setPlatform("");
			mImpCalToDisplay.add(calInfo);
		}     
	
        SharedPreferences sharedprefs = getSharedPreferences("sync_calendars",0);
        // -1, the default, means no export calendar was saved; otherwise the matching export entry
        // is marked synced.
        int selectedCalId = sharedprefs.getInt("exp_cal_id"+UserData.userid, -1);
        
        
        if(selectedCalId != -1){
	        for(int i=0;i<mExpCalToDisplay.size();i++){
	        	if(mExpCalToDisplay.get(i).getCalId() == selectedCalId){
	        		mExpCalToDisplay.get(i).setSynced(true);
	        	}
	        }
        }
        
        sharedprefs = getSharedPreferences("sync_calendars",0);
        // The saved import ids are the comma list written on Done, e.g. "3,7" gives [3, 7]; each
        // matching import entry is marked synced.
        String impCalSelected = sharedprefs.getString("imp_cal_id"+UserData.userid, null);
        
        ArrayList<Integer> selCalIds = new ArrayList<Integer>();
        if(impCalSelected != null){
        	String[] calIds = impCalSelected.split(",");
        	for(int i=0;i<calIds.length;i++){
        		selCalIds.add(Integer.parseInt(calIds[i]));
        		localCalIds.add(Integer.parseInt(calIds[i]));
        	}
        	UserData.localCalIds = localCalIds;
        	for(int i=0;i<mImpCalToDisplay.size();i++){
	        	if(selCalIds.contains(mImpCalToDisplay.get(i).getCalId())){
	        		mImpCalToDisplay.get(i).setSynced(true);
	        	}
        	}
        }
        
        // Publishes the results to UserData; the lists are cleared first so repeated fetches do
        // not duplicate entries, and onCreate reuses them once sync is on.
        UserData.ExpSelectedCalId = selectedCalId;
        UserData.ImpSelectedCalId = selCalIds;
        UserData.ImpCalList.clear();
        UserData.ImpCalList.addAll(mImpCalToDisplay);
        UserData.ExpCalList.clear();
        UserData.ExpCalList.addAll(mExpCalToDisplay);
        
        
	}
	
	/**
	 * Runs the request on a new thread and does not wait, so onClick can finish at once; results
	 * reach the UI only through the handler, and exceptions are printed and reported as code 500.
	 */
	private void enableOrDisableSync(final boolean isEnable){
		new Thread(){
			
			public void run() {
				
				//get the URI of calendar sync
				String url;
				if(isEnable){
					url = WebAPIs.getEnableCalSyncURL(NewCalendarSync.this);
				}else{
					url = WebAPIs.getDisableCalSyncURL(NewCalendarSync.this);
				}

				try {
					//get response string of url
					Log.d("LOGIC TEST","ENABLE/DISABLE REQUEST CALLED!!"+isEnable);
					// The request runs synchronously on this worker thread; the parser is given
					// DisableEnableCalSyncHandler, the same handler the catch block posts code 500
					// to.
					mEnableDisbleSyncHandler = new EnableDisableCalSyncHandler(T2Utils.getJSONResponseString(url),DisableEnableCalSyncHandler);
					//parse the response
					mEnableDisbleSyncHandler.parse();
				
				} catch (Exception e) {
	
					e.printStackTrace();
					DisableEnableCalSyncHandler.sendEmptyMessage(500);
				}
			};
		}.start();
	}

	/**
	 * Typed as View because it holds either the layout's CheckBox or a created Switch; callers
	 * cast it to CompoundButton, which both extend.
	 */
	View mCalendarSyncSwitch = null;
	
	@SuppressLint("NewApi")
	void createCalSyncSwitch()
	{
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// From API level 11 the CheckBox is hidden and a Switch taking its id is added to
		// cal_sync_layout, right-aligned and vertically centred; the rules are added after
		// setLayoutParams but still apply because lay is the same object.
		if(T2Utils.deviceApiLevel() >= 11)
		{
			findViewById(R.id.calendar_toggle).setVisibility(View.INVISIBLE);
			RelativeLayout rl_email = (RelativeLayout) findViewById(R.id.cal_sync_layout);
			
			mCalendarSyncSwitch = new Switch(this);
			mCalendarSyncSwitch.setLayoutParams(lay);
			mCalendarSyncSwitch.setId(R.id.calendar_toggle);
			lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,R.id.calendar_toggle);
			lay.addRule(RelativeLayout.CENTER_VERTICAL,R.id.calendar_toggle);
			rl_email.addView(mCalendarSyncSwitch);
			
		}else{
			mCalendarSyncSwitch = (CheckBox)findViewById(R.id.calendar_toggle);
		}
	}
	
}
