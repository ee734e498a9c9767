// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
// which can't be had here: only the result code the app checks.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
