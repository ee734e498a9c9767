/*
 * Steps through the intro titles and texts with the index page, which starts at 0. Next advances
 * it until the last page, where it finishes the activity instead, and Skip finishes at once.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Intro pages, one at a time, with Next and Skip. It opens on top of its caller (the sign-in
 * screen after a new version, or the settings drawer), so finishing returns there. fromSettings
 * only changes the last button's text.
 */
public class IntroScreenActivity extends Activity {

    private String[] titles, texts;
    private int page;
    private boolean fromSettings;
    private TextView title, text, pageNumber, next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, fromSettings stays false and the last page shows the intro_done
            // label.
            fromSettings = extras.getBoolean("fromSettings");
        }

        // The two arrays are indexed together, so intro_texts needs at least as many entries as
        // intro_titles, whose length sets the page count.
        titles = getResources().getStringArray(R.array.intro_titles);
        texts = getResources().getStringArray(R.array.intro_texts);

        title = (TextView) findViewById(R.id.introTitle);
        text = (TextView) findViewById(R.id.introText);
        pageNumber = (TextView) findViewById(R.id.pageNumber);
        next = (TextView) findViewById(R.id.next);

        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last index page is not incremented, so it never goes past titles.length -
                // 1.
                if (page < titles.length - 1) {
                    page++;
                    showPage();
                } else {
                    finish();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        title.setText(titles[page]);
        text.setText(texts[page]);
        // Shown counting from 1: with three titles, page 0 reads "1 / 3".
        pageNumber.setText((page + 1) + " / " + titles.length);
        if (page < titles.length - 1) {
            next.setText(R.string.intro_next);
        } else {
            next.setText(fromSettings ? R.string.intro_close : R.string.intro_done);
        }
    }
}
