package com.welvozo.workpulse.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.welvozo.workpulse.managers.WelvozoAppManager;
import com.welvozo.workpulse.util.NetworkDetector;

/**
 * Re-checks connectivity whenever it is called (the Intent's contents are ignored), stores the
 * result in WelvozoAppManager.sIsConnectedToInternet and tells the user when the connection is
 * lost. May be called from a non-main thread.
 */
public class InternetConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    // Result of the previous check; the flag itself is also set by WelvozoAppManager's callbacks.
    private static boolean sLastConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        boolean connected = new NetworkDetector(context).isConnectingToInternet();
        WelvozoAppManager.sIsConnectedToInternet = connected;
        boolean wasConnected = sLastConnected;
        sLastConnected = connected;
        Log.d(TAG, "Connected to internet: " + connected);

        if (wasConnected && !connected) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = WelvozoAppManager.getActivityInstance();
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, "Internet Connection not available.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
