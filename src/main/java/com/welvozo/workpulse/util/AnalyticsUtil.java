package com.welvozo.workpulse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Records app events locally: a log line and a per-event count in SharedPreferences. No UI, so
 * it may be called from a background thread.
 */
public class AnalyticsUtil {

	private static final String TAG = "AnalyticsUtil";
	private static final String PREF_NAME = "AnalyticsUtil";

	public static synchronized void addEvent(Context context, String event) {
		Log.i(TAG, "Event " + event);
		if (context == null || event == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt(event, preferences.getInt(event, 0) + 1).apply();
	}
}
