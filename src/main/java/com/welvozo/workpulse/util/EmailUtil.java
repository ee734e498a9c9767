package com.welvozo.workpulse.util;

import android.util.Patterns;

/**
 * E-mail address check.
 */
public class EmailUtil {

	/**
	 * True if the text (trimmed) is one valid e-mail address.
	 */
	public static boolean checkEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
