package com.ralrilio.jalrelor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an attachment, a server file URL or a local file:/// path, given in the extra "url". The
 * extra "SOURCE" (Expense, File, Diary, Vault) is the title.
 */
public class WebActivity extends Activity {

	WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviever);
		setTitle(getIntent().getStringExtra("SOURCE"));

		mWebView = (WebView) findViewById(R.id.webview);
		// Links stay in this view rather than opening a browser
		mWebView.setWebViewClient(new WebViewClient());
		// Local attachments are file:/// URLs
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}
}
