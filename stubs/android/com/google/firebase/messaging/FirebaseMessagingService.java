// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase:firebase-messaging): a Service to which the cloud messaging service hands
// each push message through onMessageReceived. That cloud service can't be had here; a caller
// (e.g. a test) plays its part by calling onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
