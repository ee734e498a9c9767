/*
 * Edit form for a guest's name, description, email and three phone numbers, handed back to the
 * caller as intent extras. onCreate copies the incoming extras into string fields, then init binds
 * the EditTexts and pre-fills them. updateInfo checks the name, then the email format, then
 * connectivity, and only when all pass finishes with RESULT_OK carrying the edited values under
 * the same keys it received.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.EmailUtil;
import com.welvozo.workpulse.util.NetworkDetector;

public class UpdateGuestInfoActivity extends Activity {

    private EditText email, PHONE2, PHONE3, phone, name, des;
    private TextView status;
    /**
     * Incoming values from the launching intent; each stays null when extras are absent or lack
     * that key.
     */
    private String emailString, PHONE2String, PHONE3String, phoneString, nameString, desString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_guest);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nameString = extras.getString("NAME");
            desString = extras.getString("DES");
            emailString = extras.getString("EMAIL");
            phoneString = extras.getString("PHONE");
            PHONE2String = extras.getString("PHONE2");
            PHONE3String = extras.getString("PHONE3");
        }
        init();
    }

    private void init() {
        status = (TextView) findViewById(R.id.status);
        status.setText("Update Guest");

        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name = (EditText) findViewById(R.id.name);
        des = (EditText) findViewById(R.id.des);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        PHONE2 = (EditText) findViewById(R.id.f1);
        PHONE3 = (EditText) findViewById(R.id.f2);

        // The literal text "null", in any letter case, is treated like a missing value and never
        // placed in the field; the phones and email below follow the same rule.
        if (nameString != null && !nameString.equalsIgnoreCase("null")) {
            name.setText("" + nameString);
        }
        // The description is only guarded against Java null, so a "null" string would be shown as
        // text.
        des.setText(desString == null ? "" : desString);
        if (phoneString != null && !phoneString.equalsIgnoreCase("null")) {
            phone.setText("" + phoneString);
        }
        if (PHONE2String != null && !PHONE2String.equalsIgnoreCase("null")) {
            PHONE2.setText("" + PHONE2String);
        }
        if (PHONE3String != null && !PHONE3String.equalsIgnoreCase("null")) {
            PHONE3.setText("" + PHONE3String);
        }
        if (emailString != null && !emailString.equalsIgnoreCase("null")) {
            email.setText("" + emailString);
        }
    }

    /**
     * Validation stops at the first failure and shows one dialog: an empty name is checked before
     * the email, and an empty email is accepted, so only a non-empty, badly formed address is
     * rejected.
     */
    public void updateInfo(View view) {
        if (name.getText().toString().isEmpty()) {
            DailogService.showDailog(UpdateGuestInfoActivity.this, Constant.ALERT_TITLE, Constant.GUEST_NAME_VALIDATION);
        } else if (!email.getText().toString().isEmpty() && !EmailUtil.checkEmail(email.getText().toString())) {
            DailogService.showDailog(UpdateGuestInfoActivity.this, Constant.ALERT_TITLE, "Valid Email Id required");
        } else {
            NetworkDetector networkDetector = new NetworkDetector(UpdateGuestInfoActivity.this);
            // Without a connection nothing is returned and the screen stays open, so the user can
            // retry after reconnecting.
            if (networkDetector.isConnectingToInternet()) {
                // All six fields are returned even when unchanged, so the caller receives full
                // values rather than only the edits.
                Intent intent = new Intent();
                intent.putExtra("NAME", name.getText().toString());
                intent.putExtra("DES", des.getText().toString());
                intent.putExtra("PHONE", phone.getText().toString());
                intent.putExtra("PHONE2", PHONE2.getText().toString());
                intent.putExtra("PHONE3", PHONE3.getText().toString());
                intent.putExtra("EMAIL", email.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                DailogService.showDailog(UpdateGuestInfoActivity.this, "Network Error!!", "Internet Connection not available.");
            }
        }
    }
}
