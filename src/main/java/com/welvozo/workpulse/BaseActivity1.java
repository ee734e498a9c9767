/*
 * Base activity that pushes the device's sync state to the server and logs in again first when
 * needed. syncData checks the stored token: if it has expired or is blank, it reads saved
 * credentials from the local database and starts a login whose loginDone callback then runs the
 * sync; otherwise it syncs directly. The sync posts the last synced row number to the Sync
 * endpoint on a background task while a progress view is shown. On success it stores the latest
 * complaint note id and calls the dataRefresh hook. The shared static Constant.STATUS_CODE carries
 * the request outcome from the background step to the result step.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.LoginInterface;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.Parser;
import com.welvozo.workpulse.util.ServerConnection;
import com.welvozo.workpulse.util.UserLoginTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity1 extends Activity implements LoginInterface{

    //Initialise Variables
    private String TAG = BaseActivity1.class.getSimpleName();
    /**
     * Handle to the latest sync task. A new sync starts only when there is no earlier task or the
     * earlier one is no longer RUNNING, so a request made during a sync is dropped without notice.
     */
    private AsyncTask<String, Void, String> threadRunning;
    /**
     * Kept from syncData so that loginDone, which takes no arguments, can pass the same flag on to
     * the sync after a re-login.
     */
    private boolean fromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Syncs data with the server when the auth token is still valid,
     * otherwise logs in again with the stored credentials first.
     * @param isFromMain
     *             true - called from the main screen
     * @param msg
     *             message shown after a successful sync
     */
    public void syncData(boolean isFromMain, String msg) {

        fromMain = isFromMain;
        UserPreference userPreference = new UserPreference(BaseActivity1.this);

        // A login is needed when the expiry date has passed or the stored token is empty or only
        // whitespace; either case sends control through loginAction instead of syncing straight
        // away.
        if (DateService.isAuthTokenExpired(userPreference.getExpiryDate()) || (userPreference.getLoginAuth()).trim().length() == 0) {

            DatabaseHandler databaseHandler = new DatabaseHandler(this);
            // Saved credentials are looked up by the trimmed user id and access id from
            // preferences. With no match the app cannot log in without the user, so the user is
            // logged out.
            LoggedUser loggedUser = databaseHandler.getUserCred(userPreference.getUserId().trim(), userPreference.getAccessId().trim());

            if(loggedUser != null){
               loginAction(loggedUser.getUserId(),loggedUser.getPassword(),loggedUser.getAccessId());
            }else {
                DailogService.logoutTask(BaseActivity1.this);
            }
        } else {
            syncToMaster(isFromMain, msg);
        }

    }


    /**
     * Method will communication with the server
     */
    private void syncToMaster(boolean isFromMain, String msg) {

        DatabaseHandler dbhandler = new DatabaseHandler(this);
        // lastRowNum tells the server which rows the device already has; it is read from the local
        // database on each call.
        double lastRowNum = dbhandler.getLastSyncRowNumber();

        try {
            JSONObject jsonBody = new JSONObject();

            jsonBody.put("lastRowNum", lastRowNum);
            jsonBody.put("locationId", 0);
            jsonBody.put("appVersion", "4.4.0");

            UserPreference preference = new UserPreference(BaseActivity1.this);
            // The Authorization value is the token type, a space, then the token, e.g. type "T"
            // and token "abc" give "T abc".
            String auth = preference.getTokenType() + " " + preference.getLoginAuth();

            NetworkDetector networkDetector = new NetworkDetector(this);

            // With no connection nothing is sent and no message is shown.
            if (networkDetector.isConnectingToInternet()) {
                if (threadRunning != null) {

                    if (threadRunning.getStatus() != AsyncTask.Status.RUNNING) {
                        threadRunning = new SyncDataAsyncTask(BaseActivity1.this, (new APIPreference(BaseActivity1.this).getAPIUrl() + "api/Sync"), auth, jsonBody, isFromMain, msg).execute("");
                    }

                } else {
                    threadRunning = new SyncDataAsyncTask(BaseActivity1.this, (new APIPreference(BaseActivity1.this).getAPIUrl() + "api/Sync"), auth, jsonBody,isFromMain, msg).execute("");
                }
            }

        } catch (JSONException je) {
            Log.e(TAG, je.getMessage());
        }

    }


    /**
     * Perform login process , In Response it will call loginDone()
     * @param userId
     *          UserName of user
     * @param password
     *          Password of user
     * @param accessId
     *          AccessId of the org
     */
    private void loginAction(String userId, String password, String accessId){
        // The access id is saved before the login so the API preference holds the organisation
        // this login is for.
        new APIPreference(BaseActivity1.this).setAccessId(accessId);
        NetworkDetector networkDetector = new NetworkDetector(BaseActivity1.this);

        if (networkDetector.isConnectingToInternet()) {
            // This activity is passed as the LoginInterface callback, which is how loginDone is
            // reached after the login task.
            new UserLoginTask(BaseActivity1.this, fromMain, userId, password, accessId).execute("");
        }
    }

    /**
     * After successfully completed login it will call and communicating with server
     */
    public void loginDone(){
        // An empty message means onPostExecute shows no toast after a sync that followed a
        // re-login, even when the original syncData call had a message.
        syncToMaster(fromMain, "");
    }
    /**
     * Empty hook called after a successful sync; a subclass can override it to reload its own
     * views.
     */
    public void dataRefresh(){}


    /**
     * This is a Async task class will communicate with server
     */
    class SyncDataAsyncTask extends AsyncTask<String, Void, String> {

        //Initialise Variable
        private String TAG = SyncDataAsyncTask.class.getSimpleName();
        private CustomProgress customProgress;
        private Context context;
        private String URL, auth, msg;
        private JSONObject jsonObject;
        boolean fromMain;

        public SyncDataAsyncTask(Context ctx, String url, String auth, JSONObject jsonObject, boolean fromMain, String msg) {
            this.context = ctx;
            this.URL = url;
            this.auth = auth;
            this.jsonObject = jsonObject;
            this.fromMain = fromMain;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress view stays up for the whole request and is dismissed first thing in
            // onPostExecute.
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                ServerConnection serverConnection = new ServerConnection(context);

                String response = serverConnection.makePostRequest(URL, auth, jsonObject);

                // Constant.STATUS_CODE is read right after the request as that request's status.
                // On any other status the raw response is returned so onPostExecute can hand it to
                // the error dialog.
                if(Constant.STATUS_CODE == 200) {
                    if (response != null) {
                        Parser parser = new Parser();
                        // "1" is a response that could not be read; nothing of it was applied.
                        if ("1".equals(parser.parseServerResponse(context, response))) {
                            Constant.STATUS_CODE = 500;
                        }
                    }
                }else {
                    return response;
                }

            } catch (Exception e) {
                // An exception here leaves the result null and marks the sync failed.
                e.printStackTrace();
                Constant.STATUS_CODE = 500;
            }
            // A successful sync yields null, so the result only carries text on the failure path.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customProgress.dismiss(context);

            if(Constant.STATUS_CODE == 200)
            {
                // A toast appears only when a message was given; calls from the main screen show a
                // fixed text instead of msg.
                if(msg.length()>0) {
                    if (fromMain){
                        Toast.makeText(BaseActivity1.this, "Data sync successfully", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(BaseActivity1.this, "" + msg, Toast.LENGTH_LONG).show();
                    }
                }
                UserPreference preference = new UserPreference(BaseActivity1.this);
                DatabaseHandler databaseHandler = new DatabaseHandler(BaseActivity1.this);
                // The latest complaint note id from the database is cached in preferences as a
                // float.
                preference.setNoteId((float) databaseHandler.getComplaintNoteId());
                dataRefresh();
            }else {
                // Failures end here with the status code and the returned response text. The text
                // is null when the parser result or an exception set the status to 500.
                DailogService.errorDialog((Activity) context, result, Constant.STATUS_CODE);
            }
        }

    }

}
