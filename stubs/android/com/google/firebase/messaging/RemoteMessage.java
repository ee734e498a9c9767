// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// a push message with its data payload. The cloud service that sends them can't be had here, so
// whoever plays its part builds one from the data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * The sender id, which only the cloud service sets: null here.
     */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return mData;
    }
}
