/*
 * Holds the session state: the token and its type, the expiry, user and employee ids, names,
 * device details, an admin flag, a login-done flag and a note id. Each setter writes through
 * apply(), so the new value is readable at once and reaches disk later. clear() wipes all of it
 * together, while the remember and user-id files are kept.
 */
package com.welvozo.workpulse.preference;

import android.content.Context;
import android.content.SharedPreferences;

/* The logged-in session: token, user and note type; cleared on logout and failed logins */

public class UserPreference {

    private static final String PREF_NAME = "UserPreference";
    private static final String KEY_LOGIN_AUTH = "login_auth";
    private static final String KEY_TOKEN_TYPE = "token_type";
    private static final String KEY_EXPIRY_DATE = "expiry_date";
    private static final String KEY_ACCESS_ID = "access_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMP_ID = "emp_id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_ADMIN_LOGGED_IN = "admin_logged_in";
    private static final String KEY_LOGIN_DONE = "login_done";
    private static final String KEY_NOTE_ID = "note_id";

    private SharedPreferences mPreferences;

    public UserPreference(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveLoginAuth(String token) {
        mPreferences.edit().putString(KEY_LOGIN_AUTH, token).apply();
    }

    public String getLoginAuth() {
        // Returns "" when no token was saved.
        return mPreferences.getString(KEY_LOGIN_AUTH, "");
    }

    /**
     * The whole Authorization header value, e.g. "Bearer abc".
     */
    public String getAuthToken() {
        // Plain concatenation with a space: if the token type was never saved the result starts
        // with a space, e.g. " abc", and with neither value saved it is " ".
        return getTokenType() + " " + getLoginAuth();
    }

    public void setTokenType(String tokenType) {
        mPreferences.edit().putString(KEY_TOKEN_TYPE, tokenType).apply();
    }

    public String getTokenType() {
        return mPreferences.getString(KEY_TOKEN_TYPE, "");
    }

    public void setExpiryDate(long expiryMillis) {
        // Epoch milliseconds; DateService.isAuthTokenExpired treats the token as expired once the
        // current time reaches this value.
        mPreferences.edit().putLong(KEY_EXPIRY_DATE, expiryMillis).apply();
    }

    public long getExpiryDate() {
        // The default 0 lies in the past, so an unset or cleared expiry counts as expired under
        // isAuthTokenExpired.
        return mPreferences.getLong(KEY_EXPIRY_DATE, 0);
    }

    public void setAccessId(String accessId) {
        mPreferences.edit().putString(KEY_ACCESS_ID, accessId).apply();
    }

    public String getAccessId() {
        return mPreferences.getString(KEY_ACCESS_ID, "");
    }

    public void setUserId(String userId) {
        mPreferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    /**
     * Stored as a string, separate from the int id kept in UserIdPreference.
     */
    public String getUserId() {
        return mPreferences.getString(KEY_USER_ID, "");
    }

    public void setEmpId(int empId) {
        mPreferences.edit().putInt(KEY_EMP_ID, empId).apply();
    }

    public int getEmpId() {
        // Returns 0 when no employee id was set.
        return mPreferences.getInt(KEY_EMP_ID, 0);
    }

    public void setFirstName(String firstName) {
        mPreferences.edit().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public String getFirstName() {
        return mPreferences.getString(KEY_FIRST_NAME, "");
    }

    public void setLastName(String lastName) {
        mPreferences.edit().putString(KEY_LAST_NAME, lastName).apply();
    }

    public String getLastName() {
        return mPreferences.getString(KEY_LAST_NAME, "");
    }

    public void setDeviceName(String deviceName) {
        // The device name, id and token and the admin flag are set here but have no getters in
        // this class.
        mPreferences.edit().putString(KEY_DEVICE_NAME, deviceName).apply();
    }

    public void setDeviceID(String deviceId) {
        mPreferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public void setDeviceToken(String deviceToken) {
        mPreferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public void setAdminLoggedIn(boolean adminLoggedIn) {
        mPreferences.edit().putBoolean(KEY_ADMIN_LOGGED_IN, adminLoggedIn).apply();
    }

    public void updateLogin(boolean loginDone) {
        mPreferences.edit().putBoolean(KEY_LOGIN_DONE, loginDone).apply();
    }

    public boolean isLoginDone() {
        // Defaults to false, which is also the value after clear().
        return mPreferences.getBoolean(KEY_LOGIN_DONE, false);
    }

    public void setNoteId(float noteId) {
        // SharedPreferences has no double type, so the id is kept as a float, which holds whole
        // numbers exactly only up to 16,777,216.
        mPreferences.edit().putFloat(KEY_NOTE_ID, noteId).apply();
    }

    public float getNoteId() {
        // Returns 0 when no note id was set.
        return mPreferences.getFloat(KEY_NOTE_ID, 0);
    }

    public void clear() {
        // Removes every key in this file, so getters then return their defaults: "" for strings, 0
        // for the ids and expiry, and false for isLoginDone.
        mPreferences.edit().clear().apply();
    }
}
