/*
 * Holds an Android Context given at construction and does nothing else with it.
 */
package com.welvozo.workpulse.db;

import android.content.Context;

public class DatabaseHelper {

    Context context = null;

    public DatabaseHelper(Context context) {
        this.context = context;
    }
}
