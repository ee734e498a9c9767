package com.welvozo.workpulse.db;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Replaces the local database with a fresh copy of the asset database (run after an app
 * update). The fresh copy is needed because a later open of a missing database would create an
 * empty file that MainActivity no longer replaces.
 */
public class DeleteDatabaseTask extends AsyncTask<String, Void, Void> {

	private Context mContext;

	public DeleteDatabaseTask(Context context) {
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(String... params) {
		DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
		databaseHandler.deleteDatabase(mContext);
		databaseHandler.createDataBase(mContext);
		return null;
	}
}
