/*
 * Shows the reports tab of a three-tab screen: the tab bar, unread badges for complaints and
 * feedback, and a list of reports from the local database. tabSelection binds and styles the tab
 * views and must run before the badge counts are set. Picking a report while online opens
 * WebViewActivity with the web-view base URL plus that report's path and the report's name as the
 * title. Offline, it shows an error dialog instead.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Report;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.NetworkDetector;

import java.util.ArrayList;

public class ReportsActivity extends BaseActivity {

    LinearLayout complaintLayout;
    ImageView complaintIcon;
    TextView complaintText;
    TextView unReadComplaintsCount;
    LinearLayout feedbackLayout;
    ImageView feedbackIcon;
    TextView feedbackText;
    TextView unReadFeedbackCount;
    LinearLayout reportLayout;
    ImageView reportLayoutIcon;
    TextView reportText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.activity_reports, true);

        // The badge fields used just below are assigned only inside tabSelection, so it has to run
        // first.
        tabSelection();

        int unReadComplaints = new DatabaseHandler(this)
                .getTotalUnreadComplaintsCounts(0);

        // A positive count is shown as a badge. Zero or a negative count hides the badge.
        if (unReadComplaints > 0) {

            unReadComplaintsCount.setVisibility(View.VISIBLE);
            unReadComplaintsCount.setText(unReadComplaints + "");

        } else {

            unReadComplaintsCount.setVisibility(View.GONE);

        }

        int unReadFeedback = new DatabaseHandler(this)
                .getTotalUnreadFeedbackCounts(0);

        if (unReadFeedback > 0) {

            unReadFeedbackCount.setVisibility(View.VISIBLE);
            unReadFeedbackCount.setText(unReadFeedback + "");

        } else {

            unReadFeedbackCount.setVisibility(View.GONE);

        }


        TextView tvTitle = (TextView) findViewById(R.id.textView1);

        tvTitle .setText(getResources().getString(R.string.reports));

        ArrayList<Report> tList
                = new DatabaseHandler(getApplicationContext()).getMstAppDynaReports(3);


        // The adapter and click handler are set only for a non-empty list, so with no reports the
        // list stays empty and cannot be tapped.
        if (tList != null && tList.size() > 0) {


            ListView lTypes = (ListView) findViewById(R.id.list);

            ReportListAdapter adapterRole = new ReportListAdapter(ReportsActivity.this, tList);

            lTypes.setAdapter(adapterRole);

            lTypes.setOnItemClickListener((parent, view, position, id) -> {
            // Connectivity is checked at each tap, not when the list loads.
            if (new NetworkDetector(ReportsActivity.this)
                    .isConnectingToInternet()) {


                // The path is appended straight to the base URL with no separator added between
                // them.
                Intent webViewIntent = new Intent(this, WebViewActivity.class);
                webViewIntent.putExtra(
                        "URL",
                        new APIPreference(
                                this)
                                .getWebViewAPIUrl()
                                + tList
                                .get(position)
                                .getReportPath());

                webViewIntent.putExtra(
                        "TITLE",
                        tList
                                .get(position)
                                .getReportName());
                startActivity(webViewIntent);
            }
            else{
                    DailogService.showDailog(this,
                            "Network Error!!",
                            "Internet Connection not available.");
            }
            });
        }

    }



    /**
     * Binds the tab views and highlights this tab: the report tab gets the header color with white
     * text, and the complaint and feedback tabs get a white background with header-colored text
     * and red-backed badges.
     */
    private void tabSelection() {
        feedbackLayout = (LinearLayout) findViewById(R.id.feedbackLayout);
        feedbackIcon = (ImageView) findViewById(R.id.feedbackIcon);
        unReadFeedbackCount = (TextView) findViewById(R.id.feedbackCount);
        feedbackText = (TextView) findViewById(R.id.feedbackText);

        complaintLayout = (LinearLayout) findViewById(R.id.complaintLayout);
        complaintIcon = (ImageView) findViewById(R.id.complaintIcon);
        unReadComplaintsCount = (TextView) findViewById(R.id.complaintsCount);
        complaintText = (TextView) findViewById(R.id.complaintText);

        reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
        reportLayoutIcon = (ImageView) findViewById(R.id.reportLayoutIcon);
        reportText = (TextView) findViewById(R.id.reportText);

        complaintLayout.setBackgroundColor(Color.WHITE);
        complaintIcon
                .setImageResource(R.drawable.complaints_tab_unselected_icon);
        unReadComplaintsCount
                .setBackgroundResource(R.drawable.rouned_corner_red_bg);
        unReadComplaintsCount.setTextColor(Color.WHITE);

        complaintText.setTextColor(getResources().getColor(
                R.color.MAIN_HEADER_BG_COLOR));

        complaintLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReportsActivity.this,
                        MainActivity.class);
                startActivity(i);
                // The tab being switched to is started and this screen finishes, so tab screens do
                // not pile up on the back stack.
                finish();

            }
        });



        feedbackLayout.setBackgroundColor(Color.WHITE);
        feedbackIcon.setImageResource(R.drawable.feedback_btn_icon);
        unReadFeedbackCount
                .setBackgroundResource(R.drawable.rouned_corner_red_bg);
        unReadFeedbackCount.setTextColor(Color.WHITE);


        feedbackText.setTextColor(getResources().getColor(
                R.color.MAIN_HEADER_BG_COLOR));

        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReportsActivity.this,
                        FeedbackMainActivity.class);
                startActivity(i);
                finish();

            }
        });


        reportLayout.setBackgroundColor(getResources().getColor(
                R.color.MAIN_HEADER_BG_COLOR));
        reportLayoutIcon.setImageResource(R.drawable.dashboard_icon);

        reportText.setTextColor(Color.WHITE);

    }

    /**
     * One row per report, showing its name. getItem returns null and getItemId returns 0, so the
     * click handler reads the outer tList by position.
     */
    class ReportListAdapter extends BaseAdapter {
        private final Context context;
        ArrayList<Report> tList;

        public ReportListAdapter(Context context, ArrayList<Report> tList) {
            this.context = context;
            this.tList = tList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when there is no recycled view. The holder kept in the view's
            // tag avoids repeated findViewById calls.
            if (convertView == null) {

                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.report_cell, null);
                holder = new ViewHolder();
                holder.option = (TextView) convertView
                        .findViewById(R.id.label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The empty-string suffix converts the report name to text before it is set.
            holder.option
                    .setText(tList.get(position).getReportName() + "");

            return convertView;
        }

        class ViewHolder {
            protected TextView option;
        }

        @Override
        public int getCount() {
            return tList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }
}
