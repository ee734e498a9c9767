/*
 * Shows a titled web page in a WebView, sending the stored token as an Authorization header.
 * onCreate reads TITLE and URL from the intent, builds the header value from UserPreference and
 * installs a WebViewClient that shows a progress indicator for each page load and reroutes every
 * link through loadUrl with extra headers. The first load happens only when NetworkDetector
 * reports a connection; otherwise the page stays empty.
 */
package com.welvozo.workpulse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.NetworkDetector;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends Activity {

	private Double ID;
	private String TITLE;
	private WebView webView;
	/**
	 * Token type and login value joined by one space, so a type "T" and value "X" give "T X";
	 * computed once in onCreate.
	 */
	private String authString;
	private String URL;
	private CustomProgress customProgress;
	private String TAG = getClass().getName();

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			TITLE = extras.getString("TITLE");
			URL = extras.getString("URL");
		}

		UserPreference userPreference = new UserPreference(this);
		authString = userPreference.getTokenType() + " "
				+ userPreference.getLoginAuth();

		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);
				if (customProgress != null) {
					customProgress.dismiss();
					customProgress = null;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap facIcon) {
				super.onPageStarted(view, url, facIcon);
				// customProgress is cleared when a page finishes, so each later page shows the
				// indicator again.
				if (customProgress == null) {
					customProgress = CustomProgress.show(WebViewActivity.this,
							"", false, true, null);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("x-wp-version", "2.0");
				// The Authorization header is attached only when the link has the same scheme,
				// host and port as the starting URL; every link still gets x-wp-version.
				if (isSameOrigin(URL, url)) {
					extraHeaders.put("Authorization", authString);
				}
				view.loadUrl(url, extraHeaders);
				// Returning true tells the WebView the load was handled here, so it does not load
				// the URL a second time itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(),
						"Error while loading page ! " + description,
						Toast.LENGTH_SHORT).show();
			}

		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setDomStorageEnabled(true);

		ImageView backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText("" + TITLE);
	
		NetworkDetector networkDetector = new NetworkDetector(this);
		if (networkDetector.isConnectingToInternet()) {
			// Clears whatever the WebView holds before the authorized request for URL starts.
			webView.loadUrl("about:blank");
			showHtmlData(URL);
		}
	}

	private void showHtmlData(String url) {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Authorization", authString);
		extraHeaders.put("x-wp-version", "2.0");
		webView.loadUrl(url, extraHeaders);

	}

	private static boolean isSameOrigin(String baseUrl, String url) {
		if (baseUrl == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(baseUrl);
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort();
	}
}
