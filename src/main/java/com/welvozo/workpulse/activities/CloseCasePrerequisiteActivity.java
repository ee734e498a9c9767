/*
 * Collects the details needed to close a complaint and hands them back to the calling screen as a
 * result intent. These are the resolution choice, how the guest was contacted, whether they were
 * satisfied, the actions taken and a comment. onCreate reads the caller's extras and picks the
 * resolution options, then binds views, adapters and click listeners in that order. Last, it
 * starts a background database query whose completion (refreshUI) sets the default contact method
 * and restores any values passed in earlier. Actions are chosen in ActionSelectionActivity and
 * come back through onActivityResult. The proceed button leads to prepareSubmission and then
 * returnData, which sets the result and closes.
 */
package com.welvozo.workpulse.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.welvozo.workpulse.ActionSelectionActivity;
import com.welvozo.workpulse.R;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;

import java.util.ArrayList;

public class CloseCasePrerequisiteActivity extends AppCompatActivity {

    public static final String RESOLUTION_YES = "Yes";
    public static final String RESOLUTION_NEED_ACTION = "No (Need further action)";
    public static final String RESOLUTION_INVALID = "No (Invalid complaint)";
    public static final String [] CONTACT_GUEST = { "Phone", "Email", "In-Person", "Phone & Email"};
    public static final String [] GUEST_SATISFIED = { "Yes", "No"};
    /**
     * Request code used when opening the action selection screen; onActivityResult only handles
     * results that carry this code.
     */
    public static int ACTIONS_TAKEN = 1;
    /**
     * Built in onCreate before setAdapters; the adapter is created from this same array, so a
     * dropdown position indexes it directly.
     */
    public String[] COMPLAINT_RESOLUTION;
    /**
     * Written on the background thread in checkActionsAvailability and read in refreshUI, which
     * runs only after that query finishes.
     */
    boolean emailActions, phoneActions;
    /**
     * Action ids sent to the selection screen and returned to the caller; updateActionsTakenBtn
     * appends to it, so callers clear it first when replacing.
     */
    ArrayList<String> mSelectedActionIdList = new ArrayList<>();
    /**
     * Stays 0 until the background query completes, so any visibility check made before then hides
     * the actions row.
     */
    int actionsCount = 0;

    private AutoCompleteTextView mDdContactedBy, mDdIssueResolved, mDdGuestSatisfied;
    private LinearLayout mllContactedBy, mllGuestSatisfied, mllActions, mllIssueResolved;
    private CardView mCvActions;
    private TextView mTvActionString;
    private EditText mEtComment;
    /**
     * Values returned by an earlier pass through this screen, used only to prefill the form in
     * refreshUI.
     */
    private Bundle mResolutionBundle;
    private String screenTitle;
    private boolean resendEmail;
    private double mComplaintId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_case_prerequisite);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // If there are no extras, these fields keep their defaults: complaint id 0, null
            // title, and resendEmail false, which gives the three-option resolution list.
            mResolutionBundle = bundle.getBundle("extra_actions_data");
            mComplaintId = bundle.getDouble("extra_complaint_id");
            screenTitle = bundle.getString("extra_screen_title");
            resendEmail = bundle.getBoolean("extra_resend_email");
        }

        // Setting resolutions on the basis of email status
        // When the email is being resent, the "need further action" option is left out

        if (resendEmail)
        {
            COMPLAINT_RESOLUTION = new String[]{
                    RESOLUTION_YES,
                    RESOLUTION_INVALID};
        }
        else {
            COMPLAINT_RESOLUTION = new String[]{
                    RESOLUTION_YES,
                    RESOLUTION_NEED_ACTION,
                    RESOLUTION_INVALID};
        }
        // Order matters: COMPLAINT_RESOLUTION must exist before setAdapters, and initParams must
        // bind the views that setAdapters and setListeners use.
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(screenTitle);
        initParams();
        setAdapters();
        setListeners();

        // Runs last because refreshUI, reached after the query, reads the adapters set up above.
        checkActionsAvailability();
    }

    private void initParams() {
        mllContactedBy = findViewById(R.id.ll_contacted_guest_by);
        mllGuestSatisfied = findViewById(R.id.ll_guest_satisfied);
        mllIssueResolved = findViewById(R.id.ll_issue_resolved);
        mllActions = findViewById(R.id.ll_actions);

        mDdContactedBy = findViewById(R.id.dd_contacted_guest_by);
        mDdGuestSatisfied = findViewById(R.id.dd_guest_satisfied);
        mDdIssueResolved = findViewById(R.id.dd_issue_resolved);
        mEtComment = findViewById(R.id.et_comment);

        mCvActions = findViewById(R.id.cv_actions_btn);
        mTvActionString = findViewById(R.id.tv_actions_text_string);
    }

    private void setAdapters() {
        mDdIssueResolved.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, COMPLAINT_RESOLUTION));
        mDdIssueResolved.setDropDownBackgroundResource(R.color.lighten_grey);
        // Shows the first option ("Yes") by default; the false argument stops filtering, and no
        // item-click event fires, so row visibility stays as the layout defines it.
        mDdIssueResolved.setText(mDdIssueResolved.getAdapter().getItem(0).toString(), false);

        // Only a user pick reaches this listener, so programmatic selections must call
        // showHideRelatedOptions themselves, as refreshUI does.
        mDdIssueResolved.setOnItemClickListener((parent, view, position, id) -> {
            showHideRelatedOptions(COMPLAINT_RESOLUTION[position]);
        });

        mDdContactedBy.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, CONTACT_GUEST));
        mDdContactedBy.setDropDownBackgroundResource(R.color.lighten_grey);
        // "Phone" is only a placeholder here; refreshUI replaces it once the action query
        // finishes.
        mDdContactedBy.setText(mDdContactedBy.getAdapter().getItem(0).toString(), false);

        mDdGuestSatisfied.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, GUEST_SATISFIED));
        mDdGuestSatisfied.setDropDownBackgroundResource(R.color.lighten_grey);
        mDdGuestSatisfied.setText(mDdGuestSatisfied.getAdapter().getItem(0).toString(), false);
    }

    private void setListeners() {
        mCvActions.setOnClickListener(new ViewClickListener());
        findViewById(R.id.iv_back_btn).setOnClickListener(new ViewClickListener());
        findViewById(R.id.cv_proceed).setOnClickListener(new ViewClickListener());
    }

    /**
     * One listener class serves all three clickable views and tells them apart by view id.
     */
    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cv_actions_btn: {
                    Intent actionSelectionIntent = new Intent(CloseCasePrerequisiteActivity.this, ActionSelectionActivity.class);
                    actionSelectionIntent.putExtra("extra_complaint_id", mComplaintId);
                    // Passes the current selection so the other screen can start from it; its
                    // answer comes back to onActivityResult under ACTIONS_TAKEN.
                    actionSelectionIntent.putExtra("extra_action_ids", mSelectedActionIdList);
                    startActivityForResult(actionSelectionIntent, ACTIONS_TAKEN);
                }
                break;

                case R.id.cv_proceed: {
                    prepareSubmission();
                }
                break;

                case R.id.iv_back_btn: {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Both "No" resolutions hide the contact, satisfaction and actions rows, and any other value
     * shows them. The actions row is then hidden again whenever no actions were found, even for
     * "Yes".
     */
    private void showHideRelatedOptions(String selectedItem) {
        if (RESOLUTION_INVALID.equalsIgnoreCase(selectedItem)) {
            mllContactedBy.setVisibility(View.GONE);
            mllGuestSatisfied.setVisibility(View.GONE);
            mllActions.setVisibility(View.GONE);
        } else if (RESOLUTION_NEED_ACTION.equalsIgnoreCase(selectedItem)) {
            mllContactedBy.setVisibility(View.GONE);
            mllGuestSatisfied.setVisibility(View.GONE);
            mllActions.setVisibility(View.GONE);
        } else {
            mllContactedBy.setVisibility(View.VISIBLE);
            mllGuestSatisfied.setVisibility(View.VISIBLE);
            mllActions.setVisibility(View.VISIBLE);
        }
        if (actionsCount == 0 && mCvActions != null)
            mllActions.setVisibility(View.GONE);
    }

    private void checkActionsAvailability()
    {
        // The three database reads run off the main thread, each on its own DatabaseHandler; the
        // returned value is always null and is ignored.
        new AsyncTask<String, Void, Integer>(){
            @Override
            protected Integer doInBackground(String... params)
            {
                emailActions= new DatabaseHandler(CloseCasePrerequisiteActivity.this).hasActionType("Reply", mComplaintId);
                phoneActions=new DatabaseHandler(CloseCasePrerequisiteActivity.this).hasActionType("Call", mComplaintId);
                actionsCount = new DatabaseHandler(CloseCasePrerequisiteActivity.this).actionsAvailable(mComplaintId);
                return null;
            }

            @Override
            protected void onPostExecute(Integer status)
            {
                super.onPostExecute(status);
                // onPostExecute runs on the main thread, so refreshUI can update the views.
                refreshUI();
            }
        }.execute("");
    }

    /**
     * Maps the two action flags to a CONTACT_GUEST index. Both flags give 3 ("Phone & Email"),
     * only a call gives 0 ("Phone"), only a reply gives 1 ("Email"), and neither gives 2
     * ("In-Person"). Saved bundle values then override this default.
     */
    private void refreshUI() {
        int selectedIndex;

        //Based on the email & phone actions taken the Contacted by selection will be updated

        if (phoneActions && emailActions){
            selectedIndex = 3;
        } else if (phoneActions) {
            selectedIndex = 0;
        } else if (emailActions){
            selectedIndex = 1;
        } else {
            selectedIndex = 2;
        }

        mDdContactedBy.setText(mDdContactedBy.getAdapter().getItem(selectedIndex).toString(), false);
        if (actionsCount == 0 && mCvActions != null)
            mllActions.setVisibility(View.GONE);

        if (mResolutionBundle != null) {
            String guestContactedBy = mResolutionBundle.getString("extra_guest_contacted_by");
            String issueResolved = mResolutionBundle.getString("extra_issue_resolved");
            String guestSatisfied = mResolutionBundle.getString("extra_guest_satisfied");
            String strComment = mResolutionBundle.getString("extra_comment");

            ArrayList<String> selectedActionIds = mResolutionBundle.getStringArrayList("extra_action_ids");
            String strActionString = mResolutionBundle.getString("extra_action_selection_string");

            if (issueResolved != null) {
                // Unknown values fall back to index 0. For example, a saved "No (Need further
                // action)" while resending email is not in the two-item list, so "Yes" is shown.
                int issue_resolved_index = getOptionsIndex(COMPLAINT_RESOLUTION, issueResolved);
                mDdIssueResolved.setText(mDdIssueResolved.getAdapter().getItem(issue_resolved_index).toString(), false);
                // Reapplies the row visibility the shown resolution calls for, since setText
                // with false does not fire the item-click listener.
                showHideRelatedOptions(COMPLAINT_RESOLUTION[issue_resolved_index]);
            }
            if (guestContactedBy != null) {
                int contacted_by_index = getOptionsIndex(CONTACT_GUEST, guestContactedBy);
                mDdContactedBy.setText(mDdContactedBy.getAdapter().getItem(contacted_by_index).toString(), false);
            }
            if (guestSatisfied != null) {
                int guest_satisfied_index = getOptionsIndex(GUEST_SATISFIED, guestSatisfied);
                mDdGuestSatisfied.setText(mDdGuestSatisfied.getAdapter().getItem(guest_satisfied_index).toString(), false);
            }
            mEtComment.setText(strComment == null ? null : strComment);
            // Restores the earlier action selection; this appends to mSelectedActionIdList, which
            // is empty at this point on a fresh screen.
            if (selectedActionIds != null && selectedActionIds.size() > 0) {
                updateActionsTakenBtn(selectedActionIds, strActionString);
            }
        }
    }

    private void prepareSubmission() {
        // Compares the displayed text, trimmed and case-insensitively, because the dropdown keeps
        // no selected index.
        if (RESOLUTION_NEED_ACTION.equalsIgnoreCase(mDdIssueResolved.getText().toString().trim())) {
            new AlertDialog.Builder(CloseCasePrerequisiteActivity.this)
                    .setMessage(String.format(getResources().getString(R.string.confirmation_close_to_initial_resolution_msg)))
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).setPositiveButton("Proceed", (dialog, which) -> {
                        returnData(true);
                        dialog.dismiss();
                    }).show();
        } else {
            returnData(false);
        }
    }

    /**
     * isInitialResolution switches the returned title to the initial resolution email title and
     * the reply type from REPLY_TYPE_CLOSED to REPLY_TYPE_BRAND.
     */
    private void returnData(boolean isInitialResolution) {
        Intent intent = new Intent();

        intent.putExtra("extra_action_ids", mSelectedActionIdList);
        intent.putExtra("extra_action_selection_string", mTvActionString.getText().toString());
        intent.putExtra("extra_issue_resolved", mDdIssueResolved.getText().toString());
        intent.putExtra("extra_from_close_case_input", true);
        intent.putExtra("extra_screen_title", isInitialResolution? getResources().getString(R.string.screen_initial_resolution_email_title): screenTitle);
        intent.putExtra("extra_reply_type", isInitialResolution ? Constant.REPLY_TYPE_BRAND:Constant.REPLY_TYPE_CLOSED);
        // Contact method and satisfaction are sent only while the contacted-by row is visible,
        // i.e. for "Yes"; otherwise both are null. showHideRelatedOptions toggles both rows
        // together, so one check covers both.
        intent.putExtra("extra_guest_contacted_by", mllContactedBy.getVisibility() == View.VISIBLE ? mDdContactedBy.getText().toString() : null);
        intent.putExtra("extra_guest_satisfied", mllContactedBy.getVisibility() == View.VISIBLE ? mDdGuestSatisfied.getText().toString() : null);
        intent.putExtra("extra_comment", mEtComment.getText().toString());

        // The result must be set before finish so the caller receives these extras with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results, missing data and other request codes, so the current action
        // selection is kept in those cases.
        if (data != null && requestCode == ACTIONS_TAKEN && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Cleared first because updateActionsTakenBtn appends; without this, ids from the
                // earlier selection would remain.
                mSelectedActionIdList.clear();
                updateActionsTakenBtn(bundle.getStringArrayList("extra_action_ids"), bundle.getString("extra_action_selection_string"));
            }
        }
    }

    /**
     * Appends the ids and shows the summary text. An empty list shows the add-actions hint, and a
     * null list changes nothing.
     */
    private void updateActionsTakenBtn(ArrayList<String> selectedIds, String actionSelectionString) {
        if (selectedIds != null) {
            mSelectedActionIdList.addAll(selectedIds);
            if (selectedIds.size() > 0) {
                mTvActionString.setText(actionSelectionString);
            } else {
                mTvActionString.setText(getResources().getString(R.string.add_actions_btn_hint));
            }
        }
    }

    /**
     * Linear, case-insensitive search; it returns 0 both for a null array and when nothing
     * matches, so the caller always gets a valid adapter position.
     */
    private int getOptionsIndex(String[] optionsList, String strSelected) {
        if (optionsList == null) {
            return 0;
        } else {
            for (int i = 0; i < optionsList.length; i++) {
                if (optionsList[i].equalsIgnoreCase(strSelected)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
