/*
 * Stores the remember-me flag, user name, access id, the two history periods and two display
 * choices in their own preference file. Every setter uses apply(), so the in-memory value changes
 * at once and a following getter sees it, while the disk write happens later.
 */
package com.welvozo.workpulse.preference;

import android.content.Context;
import android.content.SharedPreferences;

/* Login prefill and user choices; kept on logout and failed logins */

public class RememberPreference {

    private static final String PREF_NAME = "RememberPreference";
    private static final String KEY_REMEMBER_ME = "remember_me";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_ACCESS_ID = "access_id";
    private static final String KEY_COMPLAINT_HISTORY = "complaint_history_time";
    private static final String KEY_FEEDBACK_HISTORY = "feedback_history_time";
    private static final String KEY_COMPLAINT_ROLE = "complaint_role";
    private static final String KEY_HIDE_CALLER_ID = "hide_caller_id";
    // "<two digits> days": the first two characters are the number of days
    private static final String DEFAULT_HISTORY_TIME = "30 days";

    private SharedPreferences mPreferences;

    public RememberPreference(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setRememberMe(boolean rememberMe) {
        mPreferences.edit().putBoolean(KEY_REMEMBER_ME, rememberMe).apply();
    }

    public boolean isRemembered() {
        // Defaults to false, so the login form is not prefilled until setRememberMe(true) has been
        // called.
        return mPreferences.getBoolean(KEY_REMEMBER_ME, false);
    }

    public void setUserName(String userName) {
        mPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public String getUserName() {
        // Returns "" rather than null when no user name was saved.
        return mPreferences.getString(KEY_USER_NAME, "");
    }

    public void setAccessId(String accessId) {
        mPreferences.edit().putString(KEY_ACCESS_ID, accessId).apply();
    }

    public String getAccessId() {
        return mPreferences.getString(KEY_ACCESS_ID, "");
    }

    public void updateComplaintHistoryTime(String time) {
        mPreferences.edit().putString(KEY_COMPLAINT_HISTORY, time).apply();
    }

    public String getComplaintHistoryTime() {
        // Returns DEFAULT_HISTORY_TIME until updateComplaintHistoryTime stores another text.
        return mPreferences.getString(KEY_COMPLAINT_HISTORY, DEFAULT_HISTORY_TIME);
    }

    public int getComplaintsDays() {
        // The stored text must begin with two digits: "30 days" gives "30" and then 30, while "7
        // days" gives "7 ", which Integer.parseInt rejects with NumberFormatException, and text
        // shorter than two characters makes substring throw.
        return Integer.parseInt(getComplaintHistoryTime().substring(0, 2));
    }

    public void updateFeedbackHistoryTime(String time) {
        mPreferences.edit().putString(KEY_FEEDBACK_HISTORY, time).apply();
    }

    public String getFeedbackHistoryTime() {
        return mPreferences.getString(KEY_FEEDBACK_HISTORY, DEFAULT_HISTORY_TIME);
    }

    public int getFeedbackDays() {
        // Applies the same two-digit rule as getComplaintsDays, to the feedback period.
        return Integer.parseInt(getFeedbackHistoryTime().substring(0, 2));
    }

    public void updateComplaintRole(boolean isComplaintRole) {
        mPreferences.edit().putBoolean(KEY_COMPLAINT_ROLE, isComplaintRole).apply();
    }

    public boolean getIsOnMainScreen() {
        // Reads the complaint_role key written by updateComplaintRole; when the key was never
        // written the result is true.
        return mPreferences.getBoolean(KEY_COMPLAINT_ROLE, true);
    }

    public void hideCallerId(boolean hide) {
        mPreferences.edit().putBoolean(KEY_HIDE_CALLER_ID, hide).apply();
    }

    public boolean shouldHideCallerId() {
        // Defaults to false, so the caller id is shown until hideCallerId(true) is stored.
        return mPreferences.getBoolean(KEY_HIDE_CALLER_ID, false);
    }
}
