/*
 * Lists the devices where the account is signed in, with each one's last sign-in time. onCreate
 * shows a progress dialog and starts a thread that fetches the sign-in JSON and passes it to a
 * parser. The parser reports back through the ActiveSignInHandler message handler. Code 200
 * carries the device and time-stamp lists, while codes 503, 401, 417 and 500 show a toast. The
 * adapter adds a bold header row above the device rows.
 */
package com.ralrilio.jalrelor;

import DataHandler.ActiveSignInHandler;

import IxveDor.T2Utils;
import IxveDor.WebAPIs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActiveSignInActivity extends Activity {

	ActiveSignInHandler mActiveSignInActivty = null;
	ListView mActiveSignInList = null;
	/**
	 * Both lists come from a 200 message, and the adapter reads them by the same index, so row i
	 * uses entry i-1 of each.
	 */
	ArrayList<String> mDeviceList = null;
	ArrayList<String> mTimeStamp = null;
	SignInListAdapter mSignInAdapter = null;
	ProgressDialog mProgressDialog = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_signin);
		mProgressDialog = new ProgressDialog(this);
		// Messages are handled on the main thread only after onCreate returns, so the list and
		// adapter assigned below are ready before any message arrives.
		getActiveSignIn();
		mActiveSignInList = (ListView)findViewById(R.id.active_signin_list);
		mSignInAdapter = new SignInListAdapter();
	}

	@SuppressLint("HandlerLeak")
	public Handler ActiveSignInHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String mStr = "";
			// Every message, success or error, dismisses the dialog first.
			if(mProgressDialog!=null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			
			case 200:
				if( msg!=null && msg.getData() != null)
				{	
					if(msg.getData().getStringArrayList("devices")!=null)
					{
						mDeviceList = msg.getData().getStringArrayList("devices");
					}
					if(msg.getData().getStringArrayList("time_stamp")!=null)
					{
						mTimeStamp = msg.getData().getStringArrayList("time_stamp");
						
					}
					// The adapter is attached only once a device list exists, because getCount
					// reads its size.
					if(mDeviceList != null)
					{
						mActiveSignInList.setAdapter(mSignInAdapter);
					}
				}
				break;
			
			// Each error code maps to a message key for T2Utils.getMessage; any other code only
			// dismisses the dialog.
			case 503:
				mStr = T2Utils.getMessage("A819");
				T2Utils.toast(getApplicationContext(),mStr);
				break;
			
			case 401:
				mStr = T2Utils.getMessage("A821");
				T2Utils.toast(getApplicationContext(),mStr);
				break;
			
			case 417:
				mStr = T2Utils.getMessage("A820");
				T2Utils.toast(getApplicationContext(),mStr);
				break;
			
			case 500:
				mStr = T2Utils.getMessage("A822");
				T2Utils.toast(getApplicationContext(),mStr);
				break;
			
			}
		}
	};

	void getActiveSignIn() 
	{
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog.show();
		new Thread() {

			public void run() {
				String url_activesignin = WebAPIs.activeSignInUserDetail(ActiveSignInActivity.this);

				try {

					// The parser posts its result to ActiveSignInHandler; errors are logged and
					// reported to the handler as code 500, which dismisses the dialog.
					mActiveSignInActivty  = new ActiveSignInHandler(T2Utils.getJSONResponseString(url_activesignin),ActiveSignInHandler);
					mActiveSignInActivty.parse();

				} catch (Exception e) {
					e.printStackTrace();
					ActiveSignInHandler.sendEmptyMessage(500);
				}

			};

		}.start();
	}
	
	class SignInListAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// one extra row for the header
			return mDeviceList.size()+1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {

			View view = convertview;
			if(view == null)
				view = LayoutInflater.from(ActiveSignInActivity.this).inflate(R.layout.activesignin_item_row, null);
			TextView device_name = (TextView)view.findViewById(R.id.device_name);
			TextView time_stamp = (TextView)view.findViewById(R.id.time_stamp);

			// Position 0 is the header, and position n shows entry n-1, so position 1 shows the
			// first device and its time stamp.
			if(position == 0)
			{
				device_name.setText("Device Type");
				time_stamp.setText("Last Logged-in Time");
				device_name.setTypeface(null, Typeface.BOLD);
				time_stamp.setTypeface(null, Typeface.BOLD);

			}
			else
			{
				device_name.setText(mDeviceList.get(position-1));
				time_stamp.setText(mTimeStamp.get(position-1));
			}
			return view;
		}


	}
}
