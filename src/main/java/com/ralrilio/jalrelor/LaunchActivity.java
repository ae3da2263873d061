package com.ralrilio.jalrelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Landing screen for signed-out users: existing user, new user and about rows.
 */
public class LaunchActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_activity);
		setTitle(R.string.launch_header);
		ListView listView = (ListView) findViewById(R.id.launcher_list_View);
		listView.setAdapter(new LaunchItemAdapter(this));
		listView.setOnItemClickListener(this);
	}

	/**
	 * Positions follow LaunchItemAdapter. Sign-in and sign-up replace this screen, because their
	 * back key starts it again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case 1:
			startActivity(new Intent(this, RegistrationOne.class));
			finish();
			break;
		case 2:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		}
	}
}
