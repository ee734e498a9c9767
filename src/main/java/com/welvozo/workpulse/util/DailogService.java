package com.welvozo.workpulse.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.welvozo.workpulse.SignInActivity;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.UserPreference;

import org.json.JSONObject;

/**
 * Shared alert dialogs and the logout action.
 */
public class DailogService {

	/**
	 * Shows a modal alert with an OK button that dismisses it. Runs on the UI thread.
	 */
	public static void showDailog(final Activity activity, final String title, final String msg) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity)
						.setTitle("" + title)
						.setMessage(Html.fromHtml("" + msg))
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		});
	}

	/**
	 * Shows the error text of a failed server response: "error_description" (or "error") of a
	 * token error, "message" of an API error, else a generic message.
	 */
	public static void errorDialog(Activity activity, String response, int status) {
		String msg = null;
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				msg = json.optString("error_description", null);
				if (isEmpty(msg)) {
					msg = json.optString("error", null);
				}
				if (isEmpty(msg)) {
					msg = json.optString("message", null);
				}
			} catch (Exception e) {
				msg = null;
			}
		}
		if (isEmpty(msg)) {
			showDailog(activity, Constant.UNEXP_TITLE, Constant.UNEXP_MSG);
		} else {
			showDailog(activity, Constant.ALERT_TITLE, msg);
		}
	}

	/**
	 * Ends the session and returns to the sign-in screen with the back stack cleared. Saved users
	 * and the local database are kept.
	 */
	public static void logoutTask(Activity activity) {
		new UserPreference(activity).clear();
		Intent intent = new Intent(activity, SignInActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}
}
