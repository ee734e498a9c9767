/*
 * Shows a table of feedback counts per location, split into 5, 4 and 3 star columns, fetched from
 * the server each time the activity resumes. onResume builds the request URL and, when a network
 * is present, starts CaseInsightAsyncTask, which runs the GET off the main thread and hands the
 * body to parseServerResponse. That method reads the JSON array into feedbackInsightList and calls
 * BuildTable to redraw the rows. Each cell gets a FeedbackInsightClickListener that calls back
 * into onCellClick with the cell's list index and column, which opens either a single feedback
 * detail or a filtered feedback list.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.model.FeedbackInsight;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackInsightActivity extends Activity {

    /**
     * Rebuilt on every successful parse; entry i is drawn in table row i + 1 because row 0 is the
     * header.
     */
    private List<FeedbackInsight> feedbackInsightList;

    TableLayout table_layout;

    /**
     * Header labels indexed by column; index 0 is blank and sits above the location name column,
     * so its four entries match the four cells BuildTable puts in each row.
     */
    String titles[] = { " ", "5 Stars", "4 Stars", "3 Stars"};
    String TITLE;
    private double TITLE_ID;

    private String TAG = "FeedbackInsightActivity";
    int h=0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_insight);
        table_layout = (TableLayout)findViewById(R.id.tL_caseInsight);

        TextView      txtView=(TextView)findViewById(R.id.tvCaseInsight);
        // The title from the launching intent is put into the heading text through a formatted
        // string resource.
        TITLE=getIntent().getStringExtra(Constant.INSIGHT_TITLE);
        TITLE_ID=getIntent().getDoubleExtra("TITLE_ID", 0.0);
        txtView.setText(getResources().getString(R.string.feedback_insight_by, TITLE));
        findViewById(R.id.ivDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the table whenever the activity comes
        // back to the foreground, such as after returning from a list or detail screen.
        performFeedbackInsightAction();
    }

    private void performFeedbackInsightAction() {
        String encodedURL;
        String URL = new APIPreference(FeedbackInsightActivity.this).getAPIUrl()+"api/feedback/feedbackmatrix";
        // Asks for the matrix grouped by location, limited to the remembered number of feedback
        // days and interpreted in the device's time zone.
        String queryString ="?matrixType=ByLocation&syncDays="+new RememberPreference(FeedbackInsightActivity.this).getFeedbackDays()+"&timezone="+DateService.getDeviceTimeZone()+"&appVersion=4.4.0";
        encodedURL = URL + queryString;

        NetworkDetector networkDetector = new NetworkDetector(FeedbackInsightActivity.this);
        // When offline no request is made and no message is shown, so the table keeps its previous
        // rows, or stays empty on first display.
        Boolean isInternetPresent = networkDetector.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            new CaseInsightAsyncTask(FeedbackInsightActivity.this, encodedURL, "true").execute("");
        }
    }

    private void parseServerResponse(String response) {
        Log.e(TAG, "Server response " + response);
        if (response != null) {
            try {
                // Success is judged from the status code held in Constant, not from the response
                // itself; any other code hands the raw response to the error dialog.
                if (Constant.STATUS_CODE == 200) {
                    JSONArray jArray = new JSONArray(response);
                    feedbackInsightList = new ArrayList<>();// Initializing the list

                    // Parsing Json array into key value pairs
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);

                        FeedbackInsight jFeedbackInsight = new FeedbackInsight();
                        // getInt and getString throw JSONException on a missing or mistyped key,
                        // so one bad entry abandons the whole parse before the table is cleared,
                        // leaving the old rows on screen.
                        jFeedbackInsight.setId(jObject.getInt("id"));
                        jFeedbackInsight.setName(jObject.getString("name"));
                        jFeedbackInsight.setFiveStars(jObject.getInt("fiveStar"));
                        jFeedbackInsight.setFourStars(jObject.getInt("fourStar"));
                        jFeedbackInsight.setThreeStars(jObject.getInt("threeStar"));

                        feedbackInsightList.add(jFeedbackInsight);
                    }
                    // Clearing first keeps repeated resumes from appending a second copy of every
                    // row.
                    table_layout.removeAllViews();
                    // One data row per array entry plus the three star columns; an empty array
                    // yields a table with just the header row.
                    BuildTable(jArray.length(), 3, feedbackInsightList);
                }else{
                    DailogService.errorDialog(FeedbackInsightActivity.this, response, Constant.STATUS_CODE);
                }
            } catch (JSONException e) {
                DailogService.showDailog(FeedbackInsightActivity.this, Constant.ALERT_TITLE,
                        Constant.UNEXP_MSG);
                Log.e(TAG, "JSONException while parsing response :" + e);
            }
        }
    }

    private void BuildTable(int numRows, int numColumns, final List<FeedbackInsight> feedbackInsightList) {

        int col, row;
        int cellSize;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Four columns share the screen width, so a 1080 pixel wide screen gives 270 pixel cells,
        // and the minimum height set below makes them square.
        cellSize = displaymetrics.widthPixels / 4;

        // The bound is inclusive because row 0 is the header, so numRows entries produce numRows +
        // 1 rows; the column loop likewise gives numColumns + 1 cells per row.
        for (row = 0; row <= numRows; row++){
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 10));
            for (col = 0; col <= numColumns; col++){
                final TextView tv = new TextView(this);
                tv.setTextSize(14);
                final int column = col;
                // Index into feedbackInsightList for this cell's row. It is -1 for the header row.
                final int position = row -1;
                // Every cell, including header and zero cells, gets a listener; onCellClick
                // decides which taps do anything.
                tv.setOnClickListener(new FeedbackInsightClickListener(this, position, tv, feedbackInsightList, column));
                TableRow.LayoutParams lp = new TableRow.LayoutParams(cellSize, ViewGroup.LayoutParams.MATCH_PARENT);

                tv.setLayoutParams(lp);
                tv.setMinimumHeight(cellSize);
                tv.setMinimumWidth(cellSize);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(5, 5, 5, 5);

                if (row == 0) {
                    // Star headers are underlined to look tappable, since tapping one opens the
                    // list for that rating without a location filter.
                    if(col > 0 && col <= 3) {
                        tv.setText(Html.fromHtml("<u>" + titles[col] + "</u>"));
                    }else{
                        tv.setText(titles[col]);
                    }
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundResource(R.drawable.cell_shape_title);
                } else {
                    // Row 0 is the header, so data row r reads list entry r - 1.
                    FeedbackInsight feedbackInsight = feedbackInsightList.get(row - 1);

                    if (col == 0) {
                        tv.setText(Html.fromHtml("<u>"+feedbackInsight.getName()+"</u>"));
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundResource(R.drawable.cell_shape_person_name);
                    } else {
                        tv.setBackgroundResource(R.drawable.cell_shape);
                        tv.setTextColor(Color.BLACK);

                        switch (col){
                            // Zero counts stay plain black; nonzero counts are underlined and
                            // coloured, and onCellClick also ignores cells whose text is "0".
                            case 1: if(feedbackInsight.getFiveStars() == 0){
                                        tv.setText(String.valueOf(feedbackInsight.getFiveStars()));
                                    } else{
                                        tv.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                        tv.setText(Html.fromHtml("<u>"+feedbackInsight.getFiveStars()+"</u>"));
                                    }
                                    break;

                            case 2: if(feedbackInsight.getFourStars() == 0){
                                        tv.setText(String.valueOf(feedbackInsight.getFourStars()));
                                    }else{
                                        tv.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                        tv.setText(Html.fromHtml("<u>"+feedbackInsight.getFourStars()+"</u>"));
                                    }
                                    break;

                            case 3: if(feedbackInsight.getThreeStars() == 0){
                                        tv.setText(String.valueOf(feedbackInsight.getThreeStars()));
                                    }else{
                                        tv.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                        tv.setText(Html.fromHtml("<u>"+feedbackInsight.getThreeStars()+"</u>"));
                                    }
                                    break;
                        }
                    }
                }
                tr.addView(tv);
            }
            table_layout.addView(tr);
        }
    }

    /**
     * A tap on a table cell, called by FeedbackInsightClickListener. position indexes
     * feedbackInsightList (-1 for the header row) and column is the column.
     */
    void onCellClick(int position, TextView tv, List<FeedbackInsight> feedbackInsightList, int column, View view) {
        // Columns 1..3 stand for 5, 4 and 3 star ratings
        int rating = 0;
        if(column ==1 ){
            rating = 5;
        }else if(column==2){
            rating = 4;
        }else if(column == 3){
            rating = 3;
        }
        // A single feedback opens its detail directly, otherwise the filtered list is shown
        if(!(rating == 0) && tv.getText().toString().equalsIgnoreCase("1") ){
            DatabaseHandler dh = new DatabaseHandler(FeedbackInsightActivity.this);
            // Looks up the matching feedback in the local database rather than on the server; if
            // nothing matches locally the tap does nothing.
            ArrayList<Feedback> feedbackList = dh.getFeedbackListByRating(rating, feedbackInsightList.get(position).getId());
            ArrayList<String> fbIDs = new ArrayList<String>();
            // The detail screen receives every matched ID and starts at index 0, the first one
            // returned by the database.
            if(!feedbackList.isEmpty()){
                for (int i = 0; i < feedbackList.size(); i++) {
                    fbIDs.add(String.valueOf(feedbackList.get(i).getiID()));
                }
                Intent intent = new Intent(FeedbackInsightActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("FEEDBACK_NAME", feedbackList.get(0).getiID());
                intent.putExtra("NAV_STATUS", "Guest Feedback");
                intent.putStringArrayListExtra("IDs", fbIDs);
                intent.putExtra("ID",feedbackList.get(0).getiID());
                intent.putExtra("INDEX", 0);
                intent.putExtra("GCM", false);
                startActivity(intent);
            }
        }else if(!(rating == 0) || (column == 0 && position >= 0)) {
            // A zero count opens nothing; a name cell passes this check unless the location is
            // literally named "0".
            if(!(tv.getText().toString().equalsIgnoreCase("0"))) {
                Intent intent = new Intent(FeedbackInsightActivity.this, FeedbackListActivity.class);
                intent.putExtra("FEEDBACK_NAME", "Guest Feedback");
                // Name cells have rating 0, so they send RATING 0 along with their location.
                if (rating != 0) {
                    intent.putExtra("RATING", rating);
                } else {
                    intent.putExtra("RATING", 0);
                }
                intent.putExtra("extra_filter_apply", true);
                // Header cells have position -1, so they open the list filtered only by rating,
                // across all locations.
                if (position >= 0) {
                    intent.putExtra("LOCATION_ID", feedbackInsightList.get(position).getId());
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The settings item is consumed without any action; other items go to the default
        // handling.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the insight GET request on a background thread and shows a progress dialog from before
     * the request until the result is delivered on the main thread.
     */
    class CaseInsightAsyncTask extends AsyncTask<String, Void, String> {
        private String TAG = "CaseInsightAsyncTask";
        private Context context;
        private String URL;
        private String jsonObject;
        private CustomProgress customProgress;

        public CaseInsightAsyncTask(Context context, String encodedURL, String serializedObject) {
            this.context = context;
            URL = encodedURL;
            jsonObject = serializedObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed in onPostExecute whether or not a
            // response arrived.
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... data) {
            String responseStr = null;

            try {
                // The authorization value is the stored token type and login token joined by a
                // space, for example a type of "Bearer" followed by the token.
                responseStr = new ServerConnection(context).makeGetRequestWithoutRequestBody(URL, new UserPreference(context).getTokenType()
                        + " " + new UserPreference(context).getLoginAuth());
            } catch (Exception e) {
                // Any failure is only logged, leaving responseStr null, which onPostExecute turns
                // into the unexpected-error dialog.
                e.printStackTrace();
            }

            return responseStr;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            customProgress.dismiss();

            if (response != null) {
                parseServerResponse(response);
            } else {
                // The cast holds because the activity passes itself as the context when creating
                // this task.
                DailogService.showDailog((Activity) context, Constant.UNEXP_TITLE, Constant.UNEXP_MSG);
            }
        }
    }
}
