/*
 * Shows a web page in a WebView with JavaScript and DOM storage enabled, loading one fixed
 * subscription page when the activity is created.
 */
package com.ralrilio.jalrelor;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PremiumWebView extends Activity {

	WebView premiumWebView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.premiumwebview);

		premiumWebView = (WebView) findViewById(R.id.premium_webview);
		premiumWebView.setWebViewClient(new MyWebViewClient());

		premiumWebView.getSettings().setJavaScriptEnabled(true);
		premiumWebView.getSettings().setDomStorageEnabled(true);

		premiumWebView
				.loadUrl("https://app.example/subscriptionplan.php?email=user@mail.example");
	}

	/**
	 * Keeps navigation inside this WebView and cancels any load whose SSL certificate check fails.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String urlNewString) {
			Log.d("LOGIC TEST", "URL OVERRIDING :: " + urlNewString);
			// Loading the URL here and returning true keeps every followed link inside this
			// WebView rather than passing it to another app; each URL is logged first.
			view.loadUrl(urlNewString);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Refuse pages with invalid certificates
			handler.cancel();
		}
	}

}
