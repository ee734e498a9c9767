/*
 * Logs a user in off the main thread in three network steps: it posts the prepared credentials
 * form to the token endpoint, then, once a token is stored, fetches the employee profile, and then
 * registers the device's push token. onPreExecute shows a progress dialog. doInBackground makes
 * the requests and writes the results into UserPreference and RememberPreference. onPostExecute
 * dismisses the dialog and either calls back into the host or wipes the user preferences and shows
 * an error dialog. The host Context must be an Activity that implements LoginInterface, because
 * both casts depend on it.
 */
package com.welvozo.workpulse.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.util.Calendar;

import org.json.JSONObject;

public class UserLoginTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    String accessId, userId;
    private CustomProgress customProgress;
    private String loginRequestBody;
    private String TAG="UserLoginTask";
    int loginStatusCode=200;
     private boolean fromMain;

    public UserLoginTask(Context context, boolean fromMain,String userId, String password, String accessId) {
        this.context = context;
        this.userId=userId;
        this.accessId=accessId;
        // The form body is built once here, so the password itself is never kept in a field.
        loginRequestBody = LoginUtil.getLoginRequest(userId,password, accessId);
        this.fromMain=fromMain;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

         // Kept in a field so that onPostExecute can dismiss it.
         customProgress = CustomProgress.show(context, "", false, false, null);


    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean status=false;

        try {
            UserPreference userPreference = new UserPreference(context);
            String loginResponse = new ServerConnection(context).makeFormPostRequest(new APIPreference(context).getLoginAPIUrl() + "core/connect/token", loginRequestBody);
            loginStatusCode=Constant.STATUS_CODE;

            // Each request's HTTP status is read from the shared Constant.STATUS_CODE right after
            // the call, not from the call's return value. Any status other than 200 leaves status
            // false and skips the later steps.
            if(Constant.STATUS_CODE==HttpURLConnection.HTTP_OK) {

                AnalyticsUtil.addEvent(context, Constant.EVENT_LOGIN);

                try {
                    if(loginResponse!=null){
                        JSONObject jsonObject = new JSONObject(loginResponse);
                        String accessToken = jsonObject.getString("access_token");
                        String tokenType = jsonObject.getString("token_type");
                        long expireDate = jsonObject.getLong("expires_in");
                        userPreference.updateLogin(true);
                        userPreference.saveLoginAuth(accessToken + "");
                        userPreference.setTokenType(tokenType + "");
                        // expires_in is in seconds, so the expiry is stored as an absolute time in
                        // milliseconds: a value of 3600 at time T gives T + 3,600,000.
                        userPreference.setExpiryDate(Calendar.getInstance().getTimeInMillis() + expireDate * 1000);
                        userPreference.setAccessId(accessId);
                        userPreference.setUserId(userId);
                        status=true;
                    }
                }catch (Exception e){
                    // an unreadable token response counts as a failed login
                }

            }

            // The profile request runs only after the token fields above are saved, because its
            // Authorization value is rebuilt from them as token type, a space, then the access
            // token.
            if(status){
                APIPreference apiPreference = new APIPreference(context);
                String infoRes = new ServerConnection(context).makeGetRequestWithoutRequestBody(apiPreference.getAPIUrl() + "api/employee/info?appVersion=4.4.0",
                        new UserPreference(context).getTokenType() + " " + new UserPreference(context).getLoginAuth());

                if (Constant.STATUS_CODE == HttpURLConnection.HTTP_OK) {
                    if (infoRes != null) {
                        // A failed profile parse is only logged, and the login still counts as
                        // successful.
                        try {
                            JSONObject jsonObject = new JSONObject(infoRes);
                            String deviceName = jsonObject.getString("deviceName");
                            RememberPreference rememberPreference = new RememberPreference(context);
                            rememberPreference.setUserName(jsonObject.getString("userName"));
                            userPreference.setFirstName(jsonObject.getString("firstName"));
                            userPreference.setLastName(jsonObject.getString("lastName"));
                            userPreference.setDeviceName(deviceName);
                            userPreference.setDeviceID(jsonObject.getString("deviceID"));
                            userPreference.setDeviceToken(jsonObject.getString("deviceToken"));
                        } catch (Exception e) {
                            Log.e(TAG, "Employee data parse fail " + e.getMessage());
                        }
                    }

                }

            }

            if(status) {
                String token_fcm = FirebaseInstanceId.getInstance().getToken();
                // without a push token the login is reported as failed
                if (token_fcm == null || token_fcm.length() <= 0) {
                    return false;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceName", DeviceUtil.getDeviceModelName());
                jsonObject.put("deviceID", DeviceUtil.getDeviceId((Activity) context));
                jsonObject.put("token", token_fcm);
                jsonObject.put("deviceOS", "Android");
                jsonObject.put("appVersion", "4.4.0");
                String authStr = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
                // The registration response is not checked, so status stays true whatever this
                // request returns.
                new ServerConnection(context).makePostAuthRequest(new APIPreference(context).getAPIUrl() + "api/device/register", jsonObject, authStr);
                }
        }catch (Exception e){
            // Any exception in these steps, for example from building the registration JSON, lands
            // here and returns the current status, which may already be true.
            e.printStackTrace();
        }

        return status;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (customProgress != null)
            customProgress.dismiss();

        // On failure the whole UserPreference store is cleared, which also removes a token saved
        // earlier in doInBackground, for example when the push token was missing.
        if (aBoolean) {
            ((LoginInterface)context).loginDone();
        } else {
            UserPreference userPreference= new UserPreference(context);
            userPreference.clear();
            DailogService.showDailog((Activity)context, Constant.UNEXP_TITLE,Constant.UNEXP_MSG);
        }


    }
}
