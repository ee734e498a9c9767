package com.welvozo.workpulse.util;

import android.content.Context;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.LoggedUser;

import java.util.ArrayList;

/**
 * Saved users for the sign-in picker. They live in the database's credential table, which
 * LoginActivity fills after each login.
 */
public class LoginSharedPreferenceUtil {

	/**
	 * The saved users; empty while the local database has not been created yet (opening it then
	 * would leave an empty file that MainActivity no longer replaces with the asset copy).
	 */
	public static ArrayList<LoggedUser> getSharedData(Context context) {
		DatabaseHandler databaseHandler = new DatabaseHandler(context);
		if (!databaseHandler.checkDataBase()) {
			return new ArrayList<LoggedUser>();
		}
		return databaseHandler.getCred();
	}

	/**
	 * Removes one saved user; returns the number of rows deleted.
	 */
	public static int deleteCred(Context context, String userId) {
		DatabaseHandler databaseHandler = new DatabaseHandler(context);
		if (!databaseHandler.checkDataBase()) {
			return 0;
		}
		return databaseHandler.deleteIndCred(userId);
	}
}
