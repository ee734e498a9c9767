/*
 * Screen that shows a case matrix: one row per location or per title, with open, in-progress and
 * closed counts and average initial and close times fetched from the server. Each onResume builds
 * the casematrix URL, fetches it on a background task, parses the JSON array into caseInsightList
 * and redraws the table. Every cell gets a click listener that calls back into onCellClick with
 * its row and column. Status headers, names and non-zero counts then open either one complaint's
 * details or a filtered complaint list. The insight type and title id arrive as intent extras and
 * decide both the query and the filter.
 */
package com.welvozo.workpulse;

import android.annotation.SuppressLint;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.CaseInsight;
import com.welvozo.workpulse.model.Complaint;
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

public class CaseInsightActivity extends Activity {

    //Insight type (by location or by title) and the title id passed by the caller
    private String TITLE;
    /**
     * Title id from the caller, 0 if the extra is missing; only the ByTitle query uses it, rounded
     * to a whole number.
     */
    private double TITLE_ID;

    private String TAG = CaseInsightActivity.class.getSimpleName();
    /**
     * Table container, cleared and refilled after each successful parse.
     */
    private TableLayout table_layout;

        //Create string array for Table head
    private String[] titles = {" ", "Open" , "In Progress" , "Closed", "Avg. Initial Time", "Avg. Close Time"};
    /**
     * Parsed rows of the last response; table row i (i ≥ 1) shows element i-1.
     */
    private List<CaseInsight> caseInsightList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_insight);

        table_layout =(TableLayout)findViewById(R.id.tL_caseInsight);
        TextView tvCaseInsight = (TextView) findViewById(R.id.tvCaseInsight);

        TITLE = getIntent().getStringExtra(Constant.INSIGHT_TITLE);
        TITLE_ID = getIntent().getDoubleExtra("TITLE_ID", 0);

        // The heading is the string resource filled in with the insight type.
        tvCaseInsight.setText(getResources().getString(R.string.case_insight_by, TITLE));

        findViewById(R.id.ivDismiss).setOnClickListener(view -> finish());

    }

    @Override
    protected void onResume() {
        super.onResume();

        //call server
        performCaseInsightAction();
    }

    private void performCaseInsightAction() {

        String URL;

        // The insight type picks the query. By location sends no title id; any other type sends
        // ByTitle with the rounded TITLE_ID, e.g. 12.0 becomes titleId=12.
        if(TITLE.equalsIgnoreCase(Constant.FROM_LOCATION)){
            URL =  new APIPreference(this).getAPIUrl() +   "api/complaint/casematrix?matrixType=" +
                    "ByLocation" + "&syncDays=" +
                    new RememberPreference(this).getComplaintsDays() + "&timezone=" +
                    DateService.getDeviceTimeZone() + "&appVersion=4.4.0";
        }else {
            URL =  new APIPreference(this).getAPIUrl() +   "api/complaint/casematrix?matrixType=" +
                    "ByTitle" + "&syncDays=" +
                    new RememberPreference(this).getComplaintsDays()  + "&titleId=" +
                    Math.round(TITLE_ID) + "&timezone=" +DateService.getDeviceTimeZone()+
                    "&appVersion=4.4.0";
        }

        NetworkDetector networkDetector = new NetworkDetector(this);

        // With no connection no request is made, and the table keeps whatever it showed before.
        if(networkDetector.isConnectingToInternet())
            new CaseInsightAsyncTask(CaseInsightActivity.this, URL, "true").execute("");

    }


    /**
     * Expects a JSON array of objects with id, name, openCase, progressCase, closeCase,
     * avgInitialTime and avgCloseTime. A missing or wrongly typed key throws JSONException.
     */
    private void parseServerResponse(String response)
    {
        Log.e(TAG, "Server response "+response);

        try {
            JSONArray jsonArray = new JSONArray(response);
            caseInsightList = new ArrayList<>();
            for(int index = 0; index< jsonArray.length(); index++){

                final JSONObject caseInsightObject = jsonArray.getJSONObject(index);
                CaseInsight caseInsight = new CaseInsight();

                caseInsight.setId(caseInsightObject.getInt("id"));
                caseInsight.setStrName(caseInsightObject.getString("name"));
                caseInsight.setOpenCaseCount(caseInsightObject.getInt("openCase"));
                caseInsight.setProgressCaseCount(caseInsightObject.getInt("progressCase"));
                caseInsight.setCloseCount(caseInsightObject.getInt("closeCase"));
                caseInsight.setStrAvgInitialTime(caseInsightObject.getString("avgInitialTime"));
                caseInsight.setStrAvgCloseTime(caseInsightObject.getString("avgCloseTime"));

                caseInsightList.add(caseInsight);

            }

            // The old table is cleared only after the whole array parsed, so a parse error leaves
            // the previous table on screen behind the dialog.
            table_layout.removeAllViews();
            // Five is the last column index, which gives six columns to match titles.
            BuildTable(jsonArray.length(), 5, caseInsightList);

        } catch (JSONException je) {
            DailogService.showDailog(this, Constant.ALERT_TITLE, Constant.UNEXP_MSG);
            Log.e(TAG, "JSONException while parsing response :"+je );
        }
    }

    private void BuildTable(int rows, int cols, List<CaseInsight> caseInsightList) {

        //Get Width of display so that around 6 columns fit on screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The screen width is split into six equal cells, e.g. 1080 px gives 180 px columns. The
        // same value is the minimum height, so cells are at least square.
        int colSize = width / 6;

        // outer for loop
        for (int i = 0; i <= rows; i++) {

            TableRow tableRow = new TableRow(this);

            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            params.weight = 10;
            tableRow.setLayoutParams(params);

            // inner for loop
            for (int j = 0; j <= cols; j++) {

                final TextView textView = new TextView(this);

                // Header cells get position -1, which onCellClick uses to tell them apart from
                // data rows.
                final int position = i - 1;
                final int clickedOn = j;

                // Every cell, including headers and time columns, gets a listener; onCellClick
                // decides which taps act.
                textView.setOnClickListener(new CaseInsightClickListener(this, position, textView, caseInsightList, clickedOn));


                textView.setTextSize(14);
                textView.setLayoutParams(new TableRow.LayoutParams(colSize, TableRow.LayoutParams.FILL_PARENT));
                textView.setMinimumHeight(colSize);
                textView.setMinimumWidth(colSize);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(5, 5, 5, 5);

                // first row
                if ((i == 0)) {

                    // Only the three status headers are underlined, marking them as tappable.
                    if(j > 0 && j< 4){
                        textView.setText(Html.fromHtml("<u>"+titles[j]+"</u>"));
                    }else {
                        textView.setText(titles[j]);
                    }
                    textView.setTextColor(Color.WHITE);
                    textView.setBackgroundResource(R.drawable.cell_shape_title);

                }else {
                    // position is i-1 here, and it stays in range because rows equals the number
                    // of parsed items.
                    final CaseInsight item = caseInsightList.get(position);

                    if(j == 0){
                        textView.setText(Html.fromHtml("<u>"+item.getStrName()+"</u>"));
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundResource(R.drawable.cell_shape_person_name);
                    }else {
                        textView.setBackgroundResource(R.drawable.cell_shape);
                        textView.setTextColor(Color.BLACK);
                        switch (j) {
                            case 5:
                                textView.setText(item.getStrAvgCloseTime());
                                break;
                            case 4:
                                textView.setText(item.getStrAvgInitialTime());
                                break;
                            case 3:
                                // A zero count is shown plain. A non-zero count is underlined and
                                // coloured, and onCellClick ignores cells whose text is "0"; the
                                // same rule holds for columns 2 and 1.
                                if (item.getCloseCount() == 0) {
                                    textView.setText(String.valueOf(item.getCloseCount()));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                    textView.setText(Html.fromHtml("<u>" + item.getCloseCount() + "</u>"));
                                }
                                break;
                            case 2:
                                if (item.getProgressCaseCount() == 0) {
                                    textView.setText(String.valueOf(item.getProgressCaseCount()));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                    textView.setText(Html.fromHtml("<u>" + item.getProgressCaseCount() + "</u>"));
                                }
                                break;
                            case 1:

                                if (item.getOpenCaseCount() == 0) {
                                    textView.setText(String.valueOf(item.getOpenCaseCount()));
                                } else {
                                    textView.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
                                    textView.setText(Html.fromHtml("<u>" + item.getOpenCaseCount() + "</u>"));
                                }

                                break;

                        }
                    }

                }
                tableRow.addView(textView);
            }
            table_layout.addView(tableRow);
        }
   }

    /**
     * A tap on a table cell, called by CaseInsightClickListener. position indexes caseInsightList
     * (-1 for the header row) and clickedOn is the column.
     */
    void onCellClick(int position, TextView textView, List<CaseInsight> caseInsightList, int clickedOn, View v) {

        // The column gives the status name: 1 is Open, 2 is In Progress and 3 is Closed. Other
        // columns leave it null.
        String status = null;

        if(clickedOn == 1){
            status = "Open";
        }else if(clickedOn == 2){
            status = "In Progress";
        }else if(clickedOn == 3){
            status = "Closed";
        }
        // The status id for the chosen name is looked up in the local database.
        double STATUS_ID = new DatabaseHandler(CaseInsightActivity.this).getStatusId(status);

        //A single case: open its details directly
        if(status != null && textView.getText().toString().equalsIgnoreCase("1")
                 ){

            // Exactly one of these filters is set from the row's id, depending on the insight
            // type; the other stays 0.
            int LocationId = 0, EmployeeId = 0;

            if(TITLE.equalsIgnoreCase(Constant.FROM_LOCATION))
                LocationId = caseInsightList.get(position).getId();
            else
                EmployeeId = caseInsightList.get(position).getId();

            // Local complaints with this status for that location or employee. If none are found
            // locally, nothing opens.
            ArrayList<Complaint> complaints = new DatabaseHandler(CaseInsightActivity.this).getAllComplaints(status, STATUS_ID, false, LocationId, EmployeeId);

            // All ids are passed so the details screen can page through them, starting at index 0
            // with the first complaint.
            ArrayList<String> iDlist = new ArrayList<>();
            if(!complaints.isEmpty()) {
                for (int index=0; index<complaints.size(); index++) {
                    iDlist.add(String.valueOf(complaints.get(index).getiID()));
                }

                Intent intent = new Intent(CaseInsightActivity.this, ComplaintDetailsActivity.class);

                intent.putExtra("STATUS", complaints.get(0).getStatus());

                intent.putExtra("NAV_STATUS", status);

                intent.putStringArrayListExtra("IDs", iDlist);
                intent.putExtra("ID", complaints.get(0).getiID());
                intent.putExtra("INDEX", 0);
                intent.putExtra("GCM", false);
                intent.putExtra("ATTACHMENT_COUNT", complaints.get(0).getAttachmentCount());

                startActivity(intent);
            }

        }

        //Status header, count or name cell: show the matching complaint list
        else if((status != null || (clickedOn == 0 && position >= 0)) && !textView.getText().toString().equalsIgnoreCase("0")){

            Intent intent = new Intent(CaseInsightActivity.this, ShowComplaintsActivity.class);

            if(status != null)
                intent.putExtra("STATUS", status);
            else
                intent.putExtra("STATUS", textView.getText().toString());

            intent.putExtra("STATUS_ID",  new DatabaseHandler(CaseInsightActivity.this).getStatusId(status));
            intent.putExtra("IS_FROM_INSIGHT",  true);

            // Header taps have position -1 and add no location or employee filter.
            if(position >= 0) {
                if (TITLE.equalsIgnoreCase(Constant.FROM_LOCATION))
                    intent.putExtra("LOCATION_ID", caseInsightList.get(position).getId());
                else
                    intent.putExtra("EMPLOYEE_ID", caseInsightList.get(position).getId());
            }

            startActivity(intent);

        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Get Case insight data from server
     */
    @SuppressLint("StaticFieldLeak")
    private class CaseInsightAsyncTask extends AsyncTask<String, Void, String> {
        private CustomProgress customProgress;
        private Context context;
        private String TAG = CaseInsightAsyncTask.class.getSimpleName();
        private String URL;
        private String jsonObject;

        private CaseInsightAsyncTask(Context context, String URL, String jsonObject) {
            this.context = context;
            this.URL = URL;
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, so onPostExecute can receive null.
            String strApiResponse = null;
            try {

                ServerConnection serverConnection = new ServerConnection(context);

                UserPreference userPreference = new UserPreference(context);
                // The Authorization value is the token type, a space and the stored token.
                String strAth = userPreference.getTokenType() + " " + new UserPreference(context).getLoginAuth();
                strApiResponse = serverConnection.makeGetRequestWithoutRequestBody(URL, strAth);

            } catch (Exception ioe) {
                ioe.printStackTrace();
            }

            return strApiResponse;
        }

        @Override
        protected void onPostExecute(String strApiResponse) {
            super.onPostExecute(strApiResponse);

            customProgress.dismiss();

            // A 200 with a null body draws nothing. Any other status shows the error dialog with
            // the response text.
            if(Constant.STATUS_CODE == 200){
                if(strApiResponse != null){
                    parseServerResponse(strApiResponse);
                }
            }else {
                DailogService.errorDialog(((Activity) context), strApiResponse, Constant.STATUS_CODE);
            }


        }
    }

}
