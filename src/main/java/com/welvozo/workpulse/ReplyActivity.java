/*
 * Composes a reply email for a case and hands it back to the caller as an activity result rather
 * than sending it. init reads the case details from the launching intent's extras, prefills the
 * To, CC, From and subject fields, and wires the buttons. Send validates the addresses with
 * emailValidation and packs the body, a four-part signature block and the address fields into a
 * JSON string. Template text arrives through onActivityResult or onNewIntent and goes through
 * addRealData, which fills placeholder tokens from the database and the extras. Note types
 * returned under COMM_NOTES are stored in selected_note_type_list, and addDataTOEditView appends
 * the matching stored notes to the body.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welvozo.workpulse.model.Employee;
import com.welvozo.workpulse.model.Notes;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.EmailUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends Activity {

    String ccString;
    /**
     * Case identifier from the "ID" extra; it is sent as caseId and used to look up this case's
     * notes.
     */
    private double ID;
    String fromString = "";
    private TextView text_signature_line;
    private EditText body, title, to, cc, from;
    String toString = "";
    private TextView line;
    private Button btn_templates;
    /**
     * Request code for the template picker; it differs from COMM_NOTES so onActivityResult can
     * tell the two results apart.
     */
    private int TEMPLATE = 1;
    private Button ab_btn_send, btn_notes;
    /**
     * True in close-case mode. Send then stays disabled while the body is blank, and the notes
     * button is shown.
     */
    private Boolean closeCase = false;
    private double LOCATION_ID;
    private String TXT_SUBJECT;
    private int replyId;
    String RES_USER, COMPLAINT_TITLE, COMPLAINT_DES;
    private String CREATED_DATE;
    private TextView empN;
    private TextView ab_txt_title;
    private TextView empT;
    private int COMM_NOTES = 2;
    /**
     * Replaced by the "STATUS" extra whenever extras exist, so it is null if that key is absent.
     */
    private String status = "open";

    /**
     * A set, so a note type chosen twice is queried once. Each non-null notes result replaces its
     * whole content.
     */
    private HashSet<Integer> selected_note_type_list = new HashSet<>();
    /**
     * Addresses of the message being answered: the reply goes to txtEmailFrom, and for closed
     * replies the CC is txtEmailTo.
     */
    private String txtEmailTo, txtEmailFrom;
    /**
     * Reply type compared against Constant.REPLY_TYPE_* to choose recipients; it is also sent as
     * replyType.
     */
    private String reply_to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        init();
    }


    /**
     * Extras must be read before the views are set up, because closeCase sets the send button's
     * state and reply_to chooses the prefilled addresses.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its default: closeCase is false, and reply_to is null,
        // so To starts empty.
        if (bundle != null) {
            closeCase = bundle.getBoolean("closeCase");
            ID = bundle.getDouble("ID");
            reply_to = bundle.getString("TO");
            status = bundle.getString("STATUS");
            txtEmailFrom = bundle.getString("EMAIL_FROM");
            txtEmailTo = bundle.getString("EMAIL_TO");
            LOCATION_ID = bundle.getDouble("LOCATION_ID");
            TXT_SUBJECT = bundle.getString("TXT_SUBJECT");
            replyId = bundle.getInt("REPLY_ID");
            RES_USER = bundle.getString("RES_USER");
            COMPLAINT_TITLE = bundle.getString("COMPLAINT_TITLE");
            COMPLAINT_DES = bundle.getString("COMPLAINT_DES");
            CREATED_DATE = bundle.getString("CREATED_DATE");
        }

        ab_txt_title = (TextView) findViewById(R.id.status);
        ab_btn_send = (Button) findViewById(R.id.send);
        body = (EditText) findViewById(R.id.body);

        body.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Posting delays the keyboard request until after the focus change. The boolean is
                // not checked, so this runs when focus is gained and also when it is lost.
                body.post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });

        // Focusing the body fires the listener above, so the keyboard opens with the screen.
        body.requestFocus();

        // The body is empty at this point, so in close-case mode send starts disabled until the
        // TextWatcher sees non-blank text.
        if (closeCase) {
            ab_txt_title.setText("Close Case");
            ab_btn_send.setEnabled(false);
            ab_btn_send.setAlpha(0.5f);
        }

        body.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Only close-case mode blocks a blank body. For example, "   " trims to length 0
                // and disables send, but outside close-case mode any edit enables it.
                if (s.toString().trim().length() == 0 && closeCase) {
                    ab_btn_send.setEnabled(false);
                    ab_btn_send.setAlpha(0.4f);
                } else {
                    ab_btn_send.setEnabled(true);
                    ab_btn_send.setAlpha(1f);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        line = (TextView) findViewById(R.id.line);
        text_signature_line = (TextView) findViewById(R.id.signature);
        empN = (TextView) findViewById(R.id.empName);
        empN.setText(new UserPreference(this).getFirstName() + " "
                + new UserPreference(this).getLastName());
        empT = (TextView) findViewById(R.id.empTitle);
        // The empty-string prefix turns whatever the lookup returns into text for the title line
        // of the signature.
        empT.setText("" + new DatabaseHandler(ReplyActivity.this).getEmployeeBasicInfo(new UserPreference(this).getEmpId()));

        // Closed replies go to the original sender, plus the second email when it is longer than
        // five characters, and CC the original recipients. Brand and every other type go to the
        // sender only, with no CC.
        if (reply_to != null) {

            if (reply_to.equalsIgnoreCase(Constant.REPLY_TYPE_CLOSED)) {
                String second_email = new DatabaseHandler(this).getSecondEmail();

                if (second_email != null && second_email.length() > 5) {
                    toString = txtEmailFrom + ", " + second_email;
                } else
                    toString = txtEmailFrom;

                ccString = txtEmailTo;

            } else if (reply_to.equalsIgnoreCase(Constant.REPLY_TYPE_BRAND)) {
                toString = txtEmailFrom;
            } else {
                toString = txtEmailFrom;
            }
        }
        fromString = new DatabaseHandler(this).getFromEmail(new UserPreference(this).getEmpId());

        to = (EditText) findViewById(R.id.to);
        from = (EditText) findViewById(R.id.from);
        title = (EditText) findViewById(R.id.title);
        cc = (EditText) findViewById(R.id.cc);

        // txtEmailFrom, txtEmailTo or the subject extra can be missing, so a null value is shown
        // as an empty field.
        to.setText(toString == null ? "" : toString);
        cc.setText(ccString == null ? "" : ccString);
        from.setText(fromString == null ? "" : fromString);
        title.setText(TXT_SUBJECT == null ? "" : TXT_SUBJECT);

        ImageView imgBack = (ImageView) findViewById(R.id.backButton);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        ab_btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String message = body.getText().toString();
                if (closeCase) {

                    message = body.getText().toString();
                }
                // Checks run in this order: empty To, then the To format, then CC only when it is
                // non-empty, so a blank CC is allowed.
                if (to.getText().toString().length() == 0) {

                    DailogService.showDailog(ReplyActivity.this, Constant.ALERT_TITLE, "To Email Required");

                } else if (to.getText().toString().length() > 0 && !emailValidation(to.getText().toString())) {
                    DailogService.showDailog(ReplyActivity.this, Constant.ALERT_TITLE, "Invalid To Email format");

                } else if (cc.getText().toString().length() > 0 && !emailValidation(cc.getText().toString())) {
                    DailogService.showDailog(ReplyActivity.this, Constant.ALERT_TITLE, "Invalid CC Email format");

                } else {
                    JSONObject json = new JSONObject();
                    try {

                        // The signature follows the body in a fixed order (divider line, name,
                        // title, signature line), joined with HTML breaks. At 227, newlines in the
                        // whole text become <br>, while "notes" keeps the raw body.
                        String stripedMessage = message
                                + "<br><br>"
                                + line.getText().toString()
                                + "<br>"
                                + empN.getText().toString()
                                + "<br>"
                                + empT.getText().toString()
                                + "<br>"
                                + text_signature_line.getText().toString();

                        json.put("caseId", ID);
                        json.put("fromEmail", from.getText().toString());
                        json.put("toEmail", to.getText().toString());
                        json.put("CcEmail", cc.getText().toString() != null ? cc.getText().toString() : "");
                        json.put("notes", message == null ? "" : message);
                        json.put("iconId", Constant.TrnNoteTypeReply);
                        json.put("noteId", new UserPreference(ReplyActivity.this).getNoteId());
                        json.put("replyType", reply_to);
                        json.put("message", stripedMessage.replaceAll("\n", "<br>"));
                        json.put("subject", title.getText().toString() != null ? title.getText().toString() : "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Disabling send before finish() stops a quick second tap from setting the
                    // result again.
                    ab_btn_send.setEnabled(false);
                    Intent returnIntent = new Intent();
                    // The caller receives the close-case flag and the JSON as a string under
                    // "result".
                    returnIntent.putExtra("closed", closeCase);
                    returnIntent.putExtra("result", json
                            .toString());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        // The picked template comes back in onActivityResult under TEMPLATE as the "REPLY_BODY"
        // extra.
        btn_templates = (Button) findViewById(R.id.btTemplate);
        btn_templates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                templateActivity();
            }

        });

        btn_notes = (Button) findViewById(R.id.notesList);

        // The notes button is shown only in close-case mode.
        if (closeCase) {
            btn_notes.setVisibility(View.VISIBLE);
        } else {
            btn_notes.setVisibility(View.GONE);
        }

        btn_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

        });


    }

    private boolean emailValidation(String emailStr) {
        if (emailStr.contains(",")) {
            List<String> items = Arrays.asList(emailStr.split("\\,"));
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items != null && EmailUtil.checkEmail(items.get(i).trim())) {
                    count++;
                }
            }

            if (count != items.size()) {
                return false;
            }
            return true;
        }


        if (EmailUtil.checkEmail(emailStr)) {
            return true;
        } else {
            return false;
        }

    }

    private void templateActivity() {
        Intent iReply = new Intent(this, TempateActivity.class);
        iReply.putExtra("REPLY_ID", replyId);
        startActivityForResult(iReply, TEMPLATE);
    }

    /**
     * Passes the reply id and case ID. The chosen note types return under COMM_NOTES as an integer
     * list keyed "result".
     */
    private void notesActivity() {
        Intent iNote = new Intent(this, ActionSelectionActivity.class);
        iNote.putExtra("REPLY_ID", replyId);
        iNote.putExtra("ID", ID);
        startActivityForResult(iNote, COMM_NOTES);
    }

    /**
     * Fills placeholders with String.replace, which is literal and case-sensitive and replaces
     * every occurrence. For example, "Dear {CustomerName}" with RES_USER "Pat" becomes "Dear Pat".
     * When no employee record is found, nothing is appended.
     */
    private void addRealData(String body_str) {
        DatabaseHandler db = new DatabaseHandler(this);
        Employee empInfo
                = db.getEmployee(new UserPreference(this).getEmpId());
        Employee manInfo
                = db.getManagerInfo(new UserPreference(this).getEmpId());


        if (empInfo != null) {
            String locationName = db.getLocation(LOCATION_ID);

            String real_body = body_str.replace("{EmployeeName}", ""
                    + (empInfo.getFirstName() != null ? empInfo.getFirstName() : "")
                    + " "
                    + (empInfo.getLastName() != null ? empInfo
                    .getLastName() : ""));
            real_body = real_body.replace("{EmployeeTitle}", ""
                    + (empInfo.getTitle() != null ? empInfo.getTitle() : ""));
            real_body = real_body.replace("{Organization}", db.getOrgName());
            // A missing manager first name or title is written as "(null)", while a missing last
            // name becomes empty.
            real_body = real_body.replace("{ManagerName}", ""
                    + (manInfo.getFirstName() != null ? manInfo.getFirstName()
                    : "(null)") + " "
                    + (manInfo.getLastName() != null ? manInfo.getLastName()
                    : ""));
            real_body = real_body.replace("{ManagerTitle}", ""
                    + (manInfo.getTitle() != null ? manInfo.getTitle()
                    : "(null)"));

            real_body = real_body.replace("{Location}", ""
                    + (locationName == null ? "" : locationName));
            // {ReceivedDate} comes from the CREATED_DATE extra. {Date}, {Time} and {DateTime} use
            // the current moment, and since "{DateTime}" never contains "{Date}", replacement
            // order does not matter.
            real_body = real_body.replace("{ReceivedDate}", ""
                    + DateService.convertGMTTODateTimeUserReadableFormat(null, CREATED_DATE));
            real_body = real_body.replace("{Date}", "" + DateService.getDate());
            real_body = real_body.replace("{Time}", "" + DateService.getTime());
            real_body = real_body.replace("{DateTime}", "" + DateService.getCurrentDate());
            // {CustomerName} and {customer} both take the RES_USER extra, or an empty string.
            real_body = real_body.replace("{CustomerName}", ""
                    + (RES_USER == null ? "" : RES_USER));
            real_body = real_body.replace("{customer}", ""
                    + (RES_USER == null ? "" : RES_USER));

            // The filled template is appended between newlines after any existing body text; it
            // does not replace it.
            body.append("\n");
            body.append(real_body);
            body.append("\n");
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as when the picker is left with Back, is ignored. resultCode is
        // not checked.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (requestCode == TEMPLATE) {
                String body_str = bundle.getString("REPLY_BODY");
                if (body_str != null) {
                    addRealData(body_str);
                }
            } else if (requestCode == COMM_NOTES) {
                // The list can be null. setValueInEditText then keeps the earlier selection but
                // still re-appends notes.
                ArrayList<Integer> noteList = bundle.getIntegerArrayList("result");
                setValueInEditText(noteList);

            }

        }
    }

    private void setValueInEditText(ArrayList<Integer> noteList) {
        if (noteList != null) {
            selected_note_type_list.clear();
            selected_note_type_list.addAll(noteList);
        }
        addDataTOEditView();
    }


    /**
     * Collects this case's notes for each selected type and sorts them by the Notes natural order.
     * It appends from the last sorted item to the first, so the body shows them in reverse of that
     * order.
     */
    private void addDataTOEditView() {

        ArrayList<Notes> noteslist = new ArrayList<>();

        DatabaseHandler dbHandler = new DatabaseHandler(ReplyActivity.this);

        for (Integer i : selected_note_type_list) {
            ArrayList<Notes> list = dbHandler.getReplyNotes(i, ID);
            for (int j = 0; j < list.size(); j++) {
                noteslist.add(list.get(j));
            }
        }

        // The handler is closed only after all per-type queries have run.
        dbHandler.close();

        Collections.sort(noteslist);

        for (int j = noteslist.size() - 1; j >= 0; j--) {
            StringBuilder sb = new StringBuilder();

            sb.append("\n");
            sb.append("************ " + noteslist.get(j).getNoteType() + " Conversation ************\n\n");
            sb.append(noteslist.get(j).getEmpName() + ": " + DateService.convertGMTTODateTimeNOTE(this, noteslist.get(j).getNotesDate()).toUpperCase(Locale.ENGLISH) + "\n");

            // Carriage returns become line breaks: "\r\r" turns into a blank line first, then any
            // lone "\r" becomes "\n". For example, "a\rb" becomes "a\nb".
            sb.append(noteslist.get(j).getNotes()
                    .replaceAll("\r\r", "\n\n").replaceAll("\r", "\n") + "\n\n");

            // A block whose exact text is already in the body is skipped, so reselecting the same
            // note types adds no duplicates.
            if (!body.getText().toString().contains(sb.toString()))
                body.append(sb.toString());
        }

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() in processExtraData return this new intent instead of the
        // one that created the activity.
        setIntent(intent);
        processExtraData();
    }

    private void processExtraData() {

        // Template text delivered through a new intent is filled and appended the same way as a
        // template picker result.
        String reply_body = getIntent().getStringExtra("REPLY_BODY");
        if (reply_body != null) {
            addRealData(reply_body);
        }

    }
}
