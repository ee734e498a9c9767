/*
 * Application subclass that tracks the current activity and network connectivity for the whole
 * process. onCreate stores the application instance and creates one InternetConnectivityReceiver.
 * It then wires that receiver to connectivity changes and registers itself for activity and
 * process lifecycle events. Connectivity changes and every activity resume call the receiver's
 * onReceive directly with an empty Intent, so connectivity handling runs again whenever a screen
 * comes back. Within this class, the public static sIsConnectedToInternet flag is written only by
 * the network callback used above API level M.
 */
package com.welvozo.workpulse.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.welvozo.workpulse.receivers.InternetConnectivityReceiver;

public class WelvozoAppManager extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final String LOG_TAG = WelvozoAppManager.class.getCanonicalName();

    /**
     * Starts false. On the newer-API path it is set before the receiver runs, so the receiver sees
     * the updated value.
     */
    public static boolean sIsConnectedToInternet = false;

    private static Application sInstance;

    private static Activity sActivity;

    private InternetConnectivityReceiver mInternetConnectivityReceiver;

    /**
     * Falls back to this object if onCreate has not stored an instance yet; once onCreate has run,
     * it returns the instance stored there.
     */
    public Application getInstance() {
        if (sInstance == null) {
            sInstance = this;
        }

        return sInstance;
    }

    /**
     * Returns null before any activity is created, and after the tracked activity is destroyed.
     */
    public static Activity getActivityInstance() {
        return sActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Must be created before registration, because both the broadcast route and the network
        // callback invoke this field.
        mInternetConnectivityReceiver = new InternetConnectivityReceiver();
        registerInternetConnectivityChange();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /* Application callback methods */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Holds the most recently created or resumed activity until that activity is destroyed.
        sActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any activity resume makes that activity the tracked one and re-runs the receiver with an
        // empty Intent, without waiting for a system broadcast.
        sActivity = activity;
        mInternetConnectivityReceiver.onReceive(WelvozoAppManager.this, new Intent());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one. Destroying an
        // older activity that sits behind a newer one leaves the newer one tracked.
        if (sActivity == activity)
            sActivity = null;
    }

    /* Lifecycle listener */

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        Log.d(LOG_TAG, "In Foreground..");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Log.d(LOG_TAG, "In Background..");
    }

    /**
     * Runs on the process lifecycle's ON_DESTROY event, not on any single activity's destruction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        unregisterReceiver(mInternetConnectivityReceiver);
    }

    /* Internet connectivity detection */

    private void registerInternetConnectivityChange() {
        // On API 23 and lower, the receiver listens for the CONNECTIVITY_ACTION broadcast. On
        // newer versions, a default-network callback drives the same receiver instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mInternetConnectivityReceiver, intentFilter);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Tracks the system default network. Each callback updates sIsConnectedToInternet
            // first and then calls the receiver, so the receiver reads the new state.
            connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.d(LOG_TAG, "Network available.");
                    sIsConnectedToInternet = true;
                    mInternetConnectivityReceiver.onReceive(WelvozoAppManager.this, new Intent());
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Log.d(LOG_TAG, "Network lost.");
                    sIsConnectedToInternet = false;
                    mInternetConnectivityReceiver.onReceive(WelvozoAppManager.this, new Intent());
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Log.d(LOG_TAG, "Network unavailable.");
                    sIsConnectedToInternet = false;
                    mInternetConnectivityReceiver.onReceive(WelvozoAppManager.this, new Intent());
                }
            });
        }
    }

    /**
     * Returns true if any entry from getAllNetworkInfo reports connected. A null manager or a null
     * array gives false. The loop keeps scanning after a match, but the result stays true.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.isConnected()) {
                        connected = true;
                    }
                }
            }
        }
        return connected;
    }
}
