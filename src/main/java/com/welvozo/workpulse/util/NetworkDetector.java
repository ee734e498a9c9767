/*
 * Reports whether any network that the ConnectivityManager lists is connected, by checking each
 * one in turn. A connected network does not prove that a server can be reached.
 */
package com.welvozo.workpulse.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether any network is connected.
 */
public class NetworkDetector {

	private Context mContext;

	public NetworkDetector(Context context) {
		this.mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					if (networkInfo != null && networkInfo.isConnected()) {
						return true;
					}
				}
			}
		}
		// Also reached when the connectivity service or its network list is unavailable.
		return false;
	}
}
