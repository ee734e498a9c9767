package com.welvozo.workpulse.util;

/**
 * Called by UserLoginTask after a successful re-login.
 */
public interface LoginInterface {

	void loginDone();
}
