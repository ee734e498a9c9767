package com.welvozo.workpulse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Static info page from the settings drawer. The "class" extra names the page, "What's New" or
 * "Help", and is also its title.
 */
public class AppInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        String page = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            page = extras.getString("class");
        }
        if (page == null) {
            page = "What's New";
        }

        ((LinearLayout) findViewById(R.id.backButtonLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.status)).setText(page);
        ((TextView) findViewById(R.id.infoText)).setText(page.equalsIgnoreCase("Help") ? R.string.help_text : R.string.whats_new_text);
    }
}
