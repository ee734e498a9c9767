/*
 * Reads the server base URL from a private preference file, falling back to the api_base_url
 * string resource when nothing is stored; the login and web-view getters return that same value.
 */
package com.welvozo.workpulse.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvozo.workpulse.R;

/* Where the server is: one base URL (ending with "/") for the API, the token call and the web views */

public class APIPreference {

    private static final String PREF_NAME = "APIPreference";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_ACCESS_ID = "access_id";

    private SharedPreferences mPreferences;
    /**
     * Kept only to resolve the string resource on each getAPIUrl call.
     */
    private Context mContext;

    public APIPreference(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setAccessId(String accessId) {
        // Each class uses its own preference file, so this "access_id" is separate from the same
        // key in RememberPreference and UserPreference.
        mPreferences.edit().putString(KEY_ACCESS_ID, accessId).apply();
    }

    public String getAPIUrl() {
        // The resource default is looked up on every call and returned whenever the base_url key
        // is absent.
        return mPreferences.getString(KEY_BASE_URL, mContext.getString(R.string.api_base_url));
    }

    public String getLoginAPIUrl() {
        return getAPIUrl();
    }

    public String getWebViewAPIUrl() {
        return getAPIUrl();
    }
}
