// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (com.google.firebase:firebase-iid):
// a Service whose onTokenRefresh() the cloud messaging service calls when the push token changes.
// That service can't be had here, and the stand-in token (FirebaseInstanceId) never changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
