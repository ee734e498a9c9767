/*
 * Shows an HTML string received in the "TEXT" extra inside a WebView with JavaScript, file and
 * content access turned off. A progress indicator appears when the page starts loading and closes
 * when it finishes or the activity is destroyed. Link taps are intercepted and reload the same
 * HTML, so the view never leaves that content, and the back image closes the screen.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.workpulse.libprogressbar.CustomProgress;

public class EscalationDetailActivity extends Activity {
    private String TAG = getClass().getName();
    private WebView webView;
    private CustomProgress customProgress;
    private String TEXT;
    private ImageView ivDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escalated_view);
        init();
    }

    @Override
    protected void onDestroy() {
        // Closes the indicator if the activity goes away before onPageFinished has run.
        if (customProgress != null) {
            customProgress.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        if (getIntent().getExtras() != null) {
            TEXT = getIntent().getStringExtra("TEXT");
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.WHITE);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);
                if (customProgress != null) {
                    customProgress.dismiss();
                }
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Created only once; after it is dismissed the field stays non-null, so later
                // loads show no indicator.
                if (customProgress == null)
                    customProgress = CustomProgress.show(EscalationDetailActivity.this, "", false, true, null);
            }
            // Every link tap reloads the same TEXT and returns true, so the WebView never loads
            // the tapped URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadDataWithBaseURL(null, TEXT, "text/html", "UTF-8", null);
                return true;
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "" + description);
            }
        });
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        // The literal text "null", in any letter case, is treated like a missing extra and shows a
        // blank page.
        if (TEXT != null && !"null".equalsIgnoreCase(TEXT)){
            webView.loadDataWithBaseURL(null, TEXT, "text/html", "UTF-8", null);
        }else{
            webView.loadData("", "text/html",  "UTF-8");
        }
        ivDismiss = (ImageView) findViewById(R.id.backButton_template);
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
