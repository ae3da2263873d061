/*
 * Acts as a pass-through screen: it hands either the "ids" string extra or, failing that, the
 * intent's data URI to an ActivityLauncher, then finishes without showing any layout.
 */
package com.ralrilio.jalrelor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalrelor.notification.ActivityLauncher;

public class NotifyingActivity extends Activity{

	private Uri mUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent == null)
			finish();
		else{
			// The "ids" extra takes priority; the URI is used only when there are no extras or
			// that key is absent, and a missing URI just closes the screen.
			if(intent.getExtras() == null || intent.getExtras().getString("ids") == null){
				mUri = intent.getData();
				if(mUri == null)
					finish();
				else{
					ActivityLauncher launcher = new ActivityLauncher(this, mUri);
					launcher.launch();
				}
			}else{
				
				String ids = intent.getExtras().getString("ids");
				ActivityLauncher launcher = new ActivityLauncher(this, ids);
				launcher.launchTask();
				
			}
			finish();
		}
			
	}
	
	

}
