// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose push token comes from
// Google's cloud messaging service, which can't be had here. The token is made on the device (a
// random UUID) and kept in SharedPreferences, so it stays the same until the app data is cleared.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The push token, or null when no application is running in the process.
     */
    public synchronized String getToken() {
        Context context = currentApplication();
        if (context == null)
            return null;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    // The process's Application, from the framework's (hidden) ActivityThread.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
