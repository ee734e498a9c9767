/*
 * Keeps a single int user id in its own preference file, so UserPreference.clear() does not remove
 * it.
 */
package com.welvozo.workpulse.preference;

import android.content.Context;
import android.content.SharedPreferences;

/* The employee id of the previous login; kept when the session is cleared */

public class UserIdPreference {

    private static final String PREF_NAME = "UserIdPreference";
    private static final String KEY_USER_ID = "user_id";

    private SharedPreferences mPreferences;

    public UserIdPreference(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setUserId(int userId) {
        // Stored as an int, unlike the string user id kept in UserPreference.
        mPreferences.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public int getUserId() {
        // Returns -1 when no id has been stored.
        return mPreferences.getInt(KEY_USER_ID, -1);
    }
}
