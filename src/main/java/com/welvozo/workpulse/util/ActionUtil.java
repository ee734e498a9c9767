package com.welvozo.workpulse.util;

/**
 * Display titles for note actions.
 */
public class ActionUtil {

	/**
	 * Maps an MstIcon name to the title used as the action group header. Unknown names are
	 * shown as they are; never returns null.
	 */
	public static String getActionTitle(String iconName) {
		if (iconName == null || iconName.trim().length() == 0) {
			return "Other";
		}
		if (iconName.equalsIgnoreCase("UserNote")) {
			return "Note";
		} else if (iconName.equalsIgnoreCase("Reply")) {
			return "Email";
		} else if (iconName.equalsIgnoreCase("Call")) {
			return "Call";
		}
		return iconName;
	}
}
