/*
 * Uses the splash layout as an about screen. It fills the version label with a prefix string plus
 * the installed package's versionName, then makes that label and the second text view visible.
 */
package com.ralrilio.jalrelor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutUsActivity extends Activity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		TextView aboutVersion = (TextView) findViewById(R.id.tv_aboutus_version);
		// If the package lookup fails, the label keeps its layout text but is still made visible
		// below.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			aboutVersion.setText(getString(R.string.about_us_version_name) + " " +pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aboutVersion.setVisibility(View.VISIBLE);
		TextView aboutCopyright = (TextView) findViewById(R.id.textView2);
		aboutCopyright.setVisibility(View.VISIBLE);
	}
	

}
