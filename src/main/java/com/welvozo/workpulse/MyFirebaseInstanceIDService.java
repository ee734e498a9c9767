/*
 * Reports a refreshed push token to the server. onTokenRefresh reads the current Firebase
 * instance-ID token, and only when it is non-null and a login is recorded does
 * sendRegistrationToServer post it. The body holds device model, device id, token, OS and app
 * version, and goes to the api/device/register endpoint under the stored token-type-plus-auth
 * header. Failures are caught and printed with no retry, so a token refreshed while logged out is
 * not sent from here.
 */
package com.welvozo.workpulse;

import android.util.Log;

import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DeviceUtil;
import com.welvozo.workpulse.util.ServerConnection;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String LOG_TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "Refreshed token: " + refreshedToken);
        if (refreshedToken != null) {
            if (new UserPreference(this).isLoginDone())
                sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(String token) {
        try {

            JSONObject obj = new JSONObject();
            obj.put("deviceName", DeviceUtil.getDeviceModelName());
            obj.put("deviceID", DeviceUtil.getDeviceId(this));
            // Appending "" stores the token as a string value in the JSON body.
            obj.put("token", token + "");
            obj.put("deviceOS", "Android");
            obj.put("appVersion", "4.4.0");

            UserPreference userPreference = new UserPreference(MyFirebaseInstanceIDService.this);
            // Same header format as the dashboard requests: token type and login auth joined by a
            // single space.
            String userAuth = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
            new ServerConnection(this).makePostAuthRequest(new APIPreference(this).getAPIUrl() + "api/device/register", obj, userAuth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
