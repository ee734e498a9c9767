/*
 * Fetches attachment data off the main thread. doInBackground sends a GET request through
 * ServerConnection using the first two string arguments, then parses the response body with Gson
 * into a GetAttachmentResponse. onPostExecute passes that result to the callback supplied at
 * construction. Any exception inside the try block is printed and turns into a null result, so the
 * callback must handle null.
 */
package com.welvozo.workpulse.handlers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvozo.workpulse.model.GetAttachmentResponse;
import com.welvozo.workpulse.util.ServerConnection;
import com.google.gson.Gson;

public class GetAttachmentHandler extends AsyncTask<String, Void, GetAttachmentResponse> {
    public final String LOG_TAG = GetAttachmentHandler.class.getCanonicalName();

    private Context mContext;

    private AttachmentCallback mAttachmentCallback;

    public GetAttachmentHandler(Context context, AttachmentCallback callback) {
        this.mContext = context;
        this.mAttachmentCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected GetAttachmentResponse doInBackground(String... urls) {
        // This log call reads urls[0] outside the try block, so execute must be given at least one
        // argument.
        Log.d(LOG_TAG, "Attachment URL: "+urls[0]);
        try {
            ServerConnection conn = new ServerConnection(mContext);
            // The second argument is also required; if it is missing, the index error is caught
            // below and the callback receives null.
            String response = conn.makeGetRequestWithoutRequestBody1(urls[0], urls[1]);
            Gson gson = new Gson();
            return gson.fromJson(response, GetAttachmentResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(GetAttachmentResponse result) {
        super.onPostExecute(result);
        mAttachmentCallback.onAttachmentReceived(result);
    }

    public interface AttachmentCallback {
        void onAttachmentReceived(GetAttachmentResponse result);
    }
}
