package com.welvozo.workpulse.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtil {

	/**
	 * Hides the keyboard from the focused view, or from the window if nothing has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard and keeps it hidden for the activity's window.
	 */
	public static void hideActivityKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		hideKeyboard(activity);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
