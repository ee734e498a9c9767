/*
 * Builds a reply email for a case, filled in from intent extras and the local database, and hands
 * it back to the caller as JSON in the activity result instead of sending it. init reads the
 * extras, wires the views, fills To, CC, From and Subject by reply type, and lets Send work only
 * while the body has non-blank text. A template picked in TempateActivity returns through
 * onActivityResult, and addRealData fills its placeholders before appending it to the body. In
 * close-case mode the body is locked and an AsyncTask appends the close-case answers and the
 * selected actions' conversations. Cancel and back both finish with a cancel-style result code.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.ActionItem;
import com.welvozo.workpulse.model.Employee;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.EmailUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeEmailActivity extends Activity {
    private TextView ab_txt_title;
    private Button ab_btn_send;
    private EditText title;
    private EditText body, to, cc, from;
    private Button mBtnTemplate;
    /**
     * Request code for the template picker. It is static and 0, and onActivityResult compares
     * against it.
     */
    private static int TEMPLATE_SELECTION = 0;
    private String emailHint, TXT_SUBJECT;
    /**
     * Case id: it is sent as caseId and is used to load the case's actions.
     */
    private double ID;
    private double mLocationId;
    private String screenTitle, replyType, mCreateDate;
    private String txtEmailFrom, txtEmailTo;
    private TextView line, text_signature_line;
    private ArrayList<String> mSelectedActionsList;
    private TextView empN, empT;
    /**
     * Recipient list chosen in init from the reply type. It is empty until then.
     */
    String toString = "";
    /**
     * Set only for closed replies. Otherwise it stays null and the CC field is shown empty.
     */
    String ccString;
    String fromString = "";
    /**
     * Close-case answers from the nested bundle. Each stays null when that bundle is absent, and
     * onPostExecute skips null or blank ones.
     */
    private String mContactedBy, mIssueResolved, mGuestSatisfied, mComment;
    /**
     * True only when the nested bundle says so. It locks the body and starts
     * loadAttachedActionData.
     */
    private boolean mFromCloseCaseInput = false;
    String RES_USER, COMPLAINT_TITLE, COMPLAINT_DES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_email);
        init();
    }

    private void init() {
        // If there are no extras, every field here keeps its default, so the hint, title and
        // subject stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // This nested bundle only carries the close-case answers and the selected action ids.
            Bundle mCloseCaseExtras = extras.getBundle("extra_actions_data");
            if(mCloseCaseExtras  != null) {
                mContactedBy = mCloseCaseExtras.getString("extra_guest_contacted_by");
                mIssueResolved = mCloseCaseExtras.getString("extra_issue_resolved");
                mGuestSatisfied = mCloseCaseExtras.getString("extra_guest_satisfied");
                mComment = mCloseCaseExtras.getString("extra_comment");
                mSelectedActionsList = mCloseCaseExtras.getStringArrayList("extra_action_ids");
                mFromCloseCaseInput = mCloseCaseExtras.getBoolean("extra_from_close_case_input");
            }
            ID = extras.getDouble("ID");
            emailHint = extras.getString("HINT");
            screenTitle = extras.getString("TITLE");
            replyType = extras.getString("TO");
            txtEmailFrom = extras.getString("EMAIL_FROM");
            txtEmailTo = extras.getString("EMAIL_TO");
            TXT_SUBJECT = extras.getString("TXT_SUBJECT");
            RES_USER = extras.getString("RES_USER");
            mLocationId = extras.getDouble("LOCATION_ID");
            mCreateDate = extras.getString("CREATED_DATE");
            COMPLAINT_TITLE = extras.getString("COMPLAINT_TITLE");
            COMPLAINT_DES = extras.getString("COMPLAINT_DES");
        }
        ab_txt_title = (TextView) findViewById(R.id.tv_title);
        ab_btn_send = (Button) findViewById(R.id.btn_send);
        body = (EditText) findViewById(R.id.body);
        to = (EditText) findViewById(R.id.to);
        from = (EditText) findViewById(R.id.from);
        title = (EditText) findViewById(R.id.title);
        mBtnTemplate = (Button) findViewById(R.id.bt_templates);
        mBtnTemplate.setOnClickListener(v -> templateActivity());
        body.setHint(emailHint);
        ab_txt_title.setText(screenTitle);
        // Send starts dimmed and disabled. The TextWatcher below enables it once the body holds
        // non-blank text.
        ab_btn_send.setEnabled(false);
        ab_btn_send.setAlpha(0.5f);

        // In close-case mode the user cannot edit the body; its text comes only from the async
        // append.
        if (mFromCloseCaseInput) {
            body.setEnabled(false);
            body.setAlpha(0.6f);
        } else {
            body.setOnFocusChangeListener((v, hasFocus) -> {
                // Posting defers the keyboard request until after the focus change has been
                // handled by the view.
                body.post(() -> {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);
                });
            });
            body.requestFocus();
        }
        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "  \n" keeps Send disabled. Text
                // appended in code (templates, close-case data) also fires this watcher, which is
                // how a locked body still enables Send.
                if (s.toString().trim().length() == 0) {
                    body.setHint(emailHint);
                    ab_btn_send.setEnabled(false);
                    ab_btn_send.setAlpha(0.4f);
                } else {
                    ab_btn_send.setEnabled(true);
                    ab_btn_send.setAlpha(1f);
                }
            }
        });
        line = (TextView) findViewById(R.id.line);
        text_signature_line = (TextView) findViewById(R.id.signature);
        empN = (TextView) findViewById(R.id.empName);
        empT = (TextView) findViewById(R.id.empTitle);
        // Getting single Employee information
        DatabaseHandler dba = new DatabaseHandler(ComposeEmailActivity.this);
        UserPreference userPreferences = new UserPreference(ComposeEmailActivity.this);
        // The logged-in employee fills the signature name and title. String.valueOf turns a null
        // value into the text "null".
        Employee employee = dba.getEmployeeBasicInfo(userPreferences.getEmpId());
        empN.setText(String.valueOf(employee.getFullName()));
        empT.setText(String.valueOf(employee.getTitle()));
        if (Constant.REPLY_TYPE_CLOSED.equalsIgnoreCase(replyType)) {
            String bEmail = new DatabaseHandler(ComposeEmailActivity.this).getSecondEmail();
            if (bEmail != null && bEmail.length() > 5) {
                toString = txtEmailFrom + ", " + bEmail;
            } else {
                toString = txtEmailFrom;
            }
            ccString = txtEmailTo;

        } else if (Constant.REPLY_TYPE_BRAND.equalsIgnoreCase(replyType)) {
            toString = txtEmailFrom;
        } else {
            toString = txtEmailFrom;
        }
        // Templates are offered only for customer replies.
        if (Constant.REPLY_TYPE_CUSTOMER.equalsIgnoreCase(replyType)) {
            mBtnTemplate.setVisibility(View.VISIBLE);
        }
        fromString = new DatabaseHandler(ComposeEmailActivity.this).getFromEmail(new UserPreference(ComposeEmailActivity.this).getEmpId());
        cc = (EditText) findViewById(R.id.cc);
        to.setText(toString == null ? "" : toString);
        cc.setText(ccString == null ? "" : ccString);
        from.setText(fromString == null ? "" : fromString);
        title.setText(TXT_SUBJECT == null ? "" : TXT_SUBJECT);
        ImageView mIVClose = (ImageView) findViewById(R.id.iv_close);
        mIVClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelledOps();
            }
        });

        // Send validates the addresses, builds the JSON payload and returns it to the caller.
        ab_btn_send.setOnClickListener(v -> {
            String strBody = body.getText().toString();
            if (mFromCloseCaseInput) {
                strBody = body.getText().toString();
            }
            // The checks run in this order: To is required, then To must be well formed, then CC
            // is checked only when it is non-blank. The first failure shows a dialog and stops.
            if (to.getText().toString().trim().length() == 0) {
                DailogService.showDailog(ComposeEmailActivity.this, Constant.ALERT_TITLE, "To Email Required");
                return;
            } else if (to.getText().toString().trim().length() > 0 && !emailValidation(to.getText().toString().trim())) {
                DailogService.showDailog(ComposeEmailActivity.this, Constant.ALERT_TITLE, "Invalid To Email format");
                return;
            } else if (cc.getText().toString().trim().length() > 0 && !emailValidation(cc.getText().toString().trim())) {
                DailogService.showDailog(ComposeEmailActivity.this, Constant.ALERT_TITLE, "Invalid CC Email format");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                // The HTML message is the body, a blank line, then the signature lines joined with
                // <br>. Only "message" gets the newline conversion below; "notes" keeps the raw
                // body.
                String strEmailContent = strBody + "<br><br>" + line.getText().toString() + "<br>" + empN.getText().toString() + "<br>" + empT.getText().toString() + "<br>" + text_signature_line.getText().toString();
                jsonObject.put("caseId", ID);
                jsonObject.put("fromEmail", from.getText().toString());
                jsonObject.put("toEmail", to.getText().toString().trim());
                jsonObject.put("CcEmail", cc.getText().toString().trim());
                jsonObject.put("notes", strBody == null ? "" : strBody);
                jsonObject.put("iconId", Constant.TrnNoteTypeReply);
                jsonObject.put("noteId", new UserPreference(ComposeEmailActivity.this).getNoteId());
                jsonObject.put("replyType", replyType);
                jsonObject.put("message", strEmailContent.replaceAll("\n", "<br>"));
                jsonObject.put("subject", title.getText().toString() != null ? title.getText().toString() : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Disabling stops a second tap from running again before finish takes effect.
            ab_btn_send.setEnabled(false);
            Intent result = new Intent();
            result.putExtra("extra_reply_type", replyType);
            // The JSON goes out as a string. If a put throws JSONException, the partly filled
            // object is still returned.
            result.putExtra("result", jsonObject.toString());
            setResult(Activity.RESULT_OK, result);
            finish();
        });

        // If intent extra bundle not nulled, need to process other
        // input which matter the task to complete
        if(mFromCloseCaseInput) {
            // Action data is loaded only in close-case mode.
            new loadAttachedActionData().execute("");
        }
    }

    private boolean emailValidation(String string) {
        boolean isInputValid = false;
        if (string.contains(",")) {
            List<String> addressList= Arrays.asList(string.split("\\,"));
            int count=0;
            for(int i=0;i<addressList.size();i++){
                if (addressList != null && EmailUtil.checkEmail(addressList.get(i).trim())) {
                    count++;
                }
            }
            if(addressList.size()==count) {
                isInputValid = true;
            }else{
                return false;
            }

        } else {
            // The single-address path does not trim; both callers trim before calling.
            if (EmailUtil.checkEmail(string))
                isInputValid = true;
        }
        return isInputValid;
    }

    // Tempate
    private void templateActivity() {
        // REPLY_ID selects the guest-contact template set. The result comes back under
        // TEMPLATE_SELECTION.
        Intent mIntent = new Intent(ComposeEmailActivity.this, TempateActivity.class);
        mIntent.putExtra("REPLY_ID", Constant.TmpContactGuest);
        startActivityForResult(mIntent, TEMPLATE_SELECTION);
    }

    /**
     * Substitutes each placeholder token with employee, manager, organization, location, date and
     * customer values, then appends the text to the body between newlines. String.replace is
     * literal, case-sensitive and replaces every occurrence. If the employee row is missing, the
     * template is dropped.
     */
    private void addRealData(String messageString) {
        DatabaseHandler db = new DatabaseHandler(ComposeEmailActivity.this);
        Employee employee = db.getEmployee(new UserPreference(ComposeEmailActivity.this).getEmpId());
        Employee mManagerInfo = db.getManagerInfo(new UserPreference(ComposeEmailActivity.this).getEmpId());
        if (employee != null) {
            String location = db.getLocation(mLocationId);
            messageString = messageString.replace("{EmployeeName}", (employee.getFirstName() != null ? employee.getFirstName() : "") + " " + (employee.getLastName() != null ? employee.getLastName() : ""));
            messageString = messageString.replace("{EmployeeTitle}", (employee.getTitle() != null ? employee.getTitle() : ""));
            messageString = messageString.replace("{Organization}", db.getOrgName());
            messageString = messageString.replace("{ManagerName}", (mManagerInfo.getFirstName() != null ? mManagerInfo.getFirstName() : "") + " " + (mManagerInfo.getLastName() != null ? mManagerInfo.getLastName() : ""));
            messageString = messageString.replace("{ManagerTitle}", (mManagerInfo.getTitle() != null ? mManagerInfo.getTitle() : ""));
            messageString = messageString.replace("{Location}", location == null ? "" : location);
            // The case's received date, formatted from mCreateDate with a null context.
            messageString = messageString.replace("{ReceivedDate}", "" + DateService.convertGMTTODateTimeUserReadableFormat(null, mCreateDate));

            messageString = messageString.replace("{Date}", "" + DateService.getDate());
            messageString = messageString.replace("{Time}", "" + DateService.getTime());
            messageString = messageString.replace("{DateTime}", "" + DateService.getCurrentDate());
            messageString = messageString.replace("{CustomerName}", RES_USER == null ? "" : RES_USER);
            // Both {CustomerName} and {customer} map to the same customer value.
            messageString = messageString.replace("{customer}", RES_USER == null ? "" : RES_USER);
            body.append("\n");
            body.append(messageString);
            body.append("\n");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned data that carries REPLY_BODY gets inserted.
        if (null != data) {
            Bundle extras = data.getExtras();
            if (requestCode == TEMPLATE_SELECTION) {
                String body = extras.getString("REPLY_BODY");
                if (body != null) {
                    addRealData(body);
                }
            }
        }
    }
    /*Cancel button*/

    private void cancelledOps() {
        Intent result = new Intent();
        // Closed replies report RESULT_CANCELED. Every other type reports the distinct code -2.
        if (Constant.REPLY_TYPE_CLOSED.equalsIgnoreCase(replyType)) {
            setResult(Activity.RESULT_CANCELED, result);
        } else {
            setResult(-2, result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // cancelledOps sets the result and finishes first. super then handles the back press on
        // the already finishing activity.
        cancelledOps();
        super.onBackPressed();
    }

    /**
     * Loads the case's actions off the UI thread and keeps those whose ids were selected.
     * onPostExecute then appends the answers and conversations to the body on the UI thread.
     */
    class loadAttachedActionData extends AsyncTask<String, Void, ArrayList<ActionItem>> {

        @Override
        protected ArrayList<ActionItem> doInBackground(String... params) {
            ArrayList<ActionItem> tempActions = new ArrayList<>();
            DatabaseHandler database = new DatabaseHandler(ComposeEmailActivity.this);
            ArrayList<ActionItem> actions = database.getActions(ID);
            for (int i = 0; i < actions.size(); i++) {
                // A null selection yields an empty list. An id selected twice adds its action
                // twice, but the contains check in onPostExecute stops the same block being
                // appended again.
                for (int j = 0; (mSelectedActionsList != null) && j < mSelectedActionsList.size(); j++) {
                    if (actions.get(i).getId().equalsIgnoreCase(mSelectedActionsList.get(j))) {
                        tempActions.add(actions.get(i));
                    }
                }
            }
            // Comparing obj2 to obj1 sorts newest first. A pair in which either date is null
            // compares as equal.
            Collections.sort(tempActions, (obj1, obj2) -> {
                if (obj1.getNoteDate() != null && obj2.getNoteDate() != null) {
                    Date date1 = DateService.getDateFromString(obj2.getNoteDate());
                    Date date2 = DateService.getDateFromString(obj1.getNoteDate());
                    return date1.compareTo(date2);
                }
                return 0;
            });
            return tempActions;
        }

        @Override
        protected void onPostExecute(ArrayList<ActionItem> resultActionList) {
            super.onPostExecute(resultActionList);
            StringBuilder resultActionDetails = new StringBuilder();
            // Sections go in the order issue resolved, contacted by, satisfied, comments. Each
            // appears only when non-blank, and the resource strings are format patterns taking the
            // answer.
            if (mIssueResolved != null && mIssueResolved.trim().length() > 0) {
                resultActionDetails.append(String.format(getResources().getString(R.string.close_case_email_label_issue_resolved), mIssueResolved));
                resultActionDetails.append("\n\n");
            }
            if (mContactedBy != null && mContactedBy.trim().length() > 0) {
                resultActionDetails.append(String.format(getResources().getString(R.string.close_case_email_label_contacted_guest_by), mContactedBy));
                resultActionDetails.append("\n\n");
            }
            if (mGuestSatisfied != null && mGuestSatisfied.trim().length() > 0) {
                resultActionDetails.append(String.format(getResources().getString(R.string.close_case_email_label_guest_satisfied), mGuestSatisfied));
                resultActionDetails.append("\n");
            }
            if (mComment != null && mComment.trim().length() > 0) {
                resultActionDetails.append("\n");
                resultActionDetails.append(String.format(getResources().getString(R.string.close_case_email_label_comments), mComment));
                resultActionDetails.append("\n");
            }

            if (resultActionList != null) {
                // Re-sorted by ActionItem's own natural ordering, which sets the final order.
                // Collections.sort is stable, so elements it treats as equal keep the newest-first
                // order.
                Collections.sort(resultActionList);
                if (resultActionList.size() > 0) {
                    resultActionDetails.append("\n");
                    resultActionDetails.append(getResources().getString(R.string.close_case_email_label_actions_taken));
                    resultActionDetails.append("\n");
                }
                // The answers are appended even when no actions matched. In that case the "actions
                // taken" header is left out.
                body.append(resultActionDetails.toString());
                for (int i = 0; i < resultActionList.size(); i++) {
                    StringBuilder strBuilder = new StringBuilder();
                    strBuilder.append("\n");
                    strBuilder.append("************ " + resultActionList.get(i).getIconName() + " Conversation " + "************\n\n");
                    // Each block header holds the employee name and the note time, uppercased in
                    // the English locale.
                    strBuilder.append(resultActionList.get(i).getEmpName() + ": " + DateService.convertGMTTODateTimeNOTE(ComposeEmailActivity.this, resultActionList.get(i).getNotesDate()).toUpperCase(Locale.ENGLISH) + "\n");
                    String note = resultActionList.get(i).getNote();
                    // Pairs of "\r" become blank lines first, then any lone "\r" becomes a
                    // newline. For example, "a\rb" becomes "a\nb".
                    strBuilder.append(note.replaceAll("\r\r", "\n\n").replaceAll("\r", "\n") + "\n\n");
                    // Skip conversations already present in the body
                    if (!body.getText().toString().contains(strBuilder.toString())) {
                        body.append(strBuilder.toString());
                    }
                }
            }
        }
    }
}
