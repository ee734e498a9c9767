/*
 * Shows the complaints dashboard. It has four header counts (open, in progress, initial
 * resolution, closed) and two average times fetched from the server, plus a sorted list of status
 * rows with unread counts read from the local database. initViews binds the views and click
 * handlers, each of which opens ShowComplaintsActivity with a STATUS extra. It also creates the
 * local database when checkDataBase reports it missing. On resume the activity calls syncData when
 * online, or only rebuilds the list offline. The refresh hooks call getHeaderData, whose
 * GetHeaderTask fills the header, and showList, which starts GetMSTStatusList; both tasks write to
 * the views on the UI thread.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Appendix;
import com.welvozo.workpulse.model.MSTStatus;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Tag used only by getHeaderData when logging a caught exception; the inner tasks declare
     * their own.
     */
    private String TAG = this.getClass().getName();
    /**
     * open, inProgress, initialRes, close, avgTime and closeTime are written only by
     * GetHeaderTask; escalatedCaseTitle and fyiCase are shown, hidden and labelled by showList.
     */
    private TextView open, avgTime, initialRes, close, closeTime, inProgress, escalatedCaseTitle, heading, fyiCase;
    /**
     * Replaced on every GetMSTStatusList run. ListAdapter reads rows from this field rather than
     * from its own list, and the row click handler indexes it by position, so displayed rows and
     * click targets always come from the same sorted list.
     */
    private ArrayList<MSTStatus> statusList;
    private ListView listView;
    private ImageView infoListButton;
    /**
     * Set from the FROM_FEEDBACK boolean extra only when the launching intent carries extras;
     * otherwise it stays false.
     */
    private boolean FROM_FEEDBACK;
    LinearLayout feedbackLayout, complaintLayout, reportLayout;
    ImageView feedbackIcon, complaintIcon, reportLayoutIcon;
    /**
     * unReadComplaintsCount is written in two places: GetMSTStatusList.onPostExecute and
     * ListAdapter.getView for the "all" row, so whichever runs last decides the badge.
     */
    TextView unReadComplaintsCount, unReadFeedbackCount, reportText, feedbackText, complaintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All view setup happens in initViews, which has to run after super.onCreate.
        super.onCreate(savedInstanceState);
        initViews();

    }

    /**
     * Override of the base activity's refresh hook. The header is refetched and the heading text
     * rebuilt only when isCFGHistory is true, but the status list is rebuilt from the database in
     * both cases.
     */
    @Override
    public void dataRefreshAccordingToTime(boolean isCFGHistory) {
        if (isCFGHistory) {
            getHeaderData();
            heading.setText(Html.fromHtml("Showing Complaints data for <br> last " + new RememberPreference(this).getComplaintHistoryTime()));
        }
        showList();
    }

    /**
     * Unconditional refresh: refetches header counts from the server (or shows a network error
     * dialog) and rebuilds the status list from the local database.
     */
    @Override
    public void dataRefresh() {
        getHeaderData();
        showList();
    }

    /**
     * Styles the three bottom tabs so complaints looks selected and feedback and reports look
     * unselected. Only the feedback and report tabs get click listeners, since the complaints tab
     * is this screen.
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

        // Selected styling inverts the badge: white rounded background with header-colour text,
        // while the unselected feedback badge below uses a red background with white text.
        complaintLayout.setBackgroundColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        complaintIcon.setImageResource(R.drawable.complaints_tab_selected_icon);
        unReadComplaintsCount.setBackgroundResource(R.drawable.rounded_corner_white_bg);
        unReadComplaintsCount.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        complaintText.setTextColor(Color.WHITE);

        feedbackLayout.setBackgroundColor(Color.WHITE);
        feedbackIcon.setImageResource(R.drawable.feedback_btn_icon);
        unReadFeedbackCount.setBackgroundResource(R.drawable.rouned_corner_red_bg);
        unReadFeedbackCount.setTextColor(Color.WHITE);
        feedbackText.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, FeedbackMainActivity.class);
                startActivity(intent);
                // finish() removes this screen from the back stack, so switching tabs swaps
                // screens instead of piling them up.
                finish();
            }
        });


        reportLayout.setBackgroundColor(Color.WHITE);
        reportLayoutIcon.setImageResource(R.drawable.dashboard_icon_unselected);
        reportText.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, ReportsActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Must run before showList, onResume or either task touches the view fields, because they
     * dereference views looked up here.
     */
    public void initViews() {

        setContent(R.layout.activity_main, true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FROM_FEEDBACK = bundle.getBoolean("FROM_FEEDBACK");
        }
        infoListButton = (ImageView) findViewById(R.id.infoList);
        infoListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the appendix list fresh from the database on every tap, with the same
                // query showList uses to decide whether this button is visible.
                ArrayList<Appendix> appendixList = new DatabaseHandler(MainActivity.this).getAppendixList(1);
                openAppendixListDialog(appendixList, "Select Option");
            }
        });

        heading = (TextView) findViewById(R.id.heading);
        // Built as HTML so the <br> splits the heading over two lines; the period text comes from
        // RememberPreference.
        heading.setText(Html.fromHtml("Showing Complaints data for <br> last " + new RememberPreference(this).getComplaintHistoryTime()));
        open = (TextView) findViewById(R.id.open);
        avgTime = (TextView) findViewById(R.id.avgTime);
        closeTime = (TextView) findViewById(R.id.closeTime);
        listView = (ListView) findViewById(R.id.listView);
        // Called after setContent because the tab views it looks up live in the inflated layout.
        tabSelection();
        escalatedCaseTitle = (TextView) findViewById(R.id.escalatedCase);
        escalatedCaseTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                // The escalated and FYI links pass only a STATUS constant and no STATUS_ID, unlike
                // the four header boxes below.
                intent.putExtra("STATUS", Constant.ESCALATED);
                startActivity(intent);
            }
        });


        fyiCase = (TextView) findViewById(R.id.fyiCase);
        fyiCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                intent.putExtra("STATUS", Constant.FYI);
                startActivity(intent);
            }
        });


        ((LinearLayout) findViewById(R.id.openL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                intent.putExtra("STATUS", "Open");
                // The status id is looked up by its display name in the database at tap time, so
                // the name here must match the stored status name.
                intent.putExtra("STATUS_ID", new DatabaseHandler(MainActivity.this).getStatusId("Open"));
                startActivity(intent);
            }
        });

        this.inProgress = (TextView) findViewById(R.id.inProgress);
        ((LinearLayout) findViewById(R.id.inProgressL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                intent.putExtra("STATUS", "In Progress");
                intent.putExtra("STATUS_ID", new DatabaseHandler(MainActivity.this).getStatusId("In Progress"));
                startActivity(intent);
            }
        });

        this.initialRes = (TextView) findViewById(R.id.initialRes);
        ((LinearLayout) findViewById(R.id.initialResL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                intent.putExtra("STATUS", "Initial Resolution");
                intent.putExtra("STATUS_ID", new DatabaseHandler(MainActivity.this).getStatusId("Initial Resolution"));
                startActivity(intent);
            }
        });
        this.close = (TextView) findViewById(R.id.close);
        ((LinearLayout) findViewById(R.id.closeL)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                intent.putExtra("STATUS", "Closed");
                intent.putExtra("STATUS_ID", new DatabaseHandler(MainActivity.this).getStatusId("Closed"));
                startActivity(intent);
            }
        });

        // Indexes statusList by the tapped position, which lines up with the rows because
        // ListAdapter renders from the same field. Navigation is skipped only when the row's shown
        // count text equals "0".
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView countTextView = (TextView) view.findViewById(R.id.count);
                String statusCount = countTextView.getText().toString();
                if (!statusCount.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(MainActivity.this, ShowComplaintsActivity.class);
                    intent.putExtra("STATUS", statusList.get(position).getStatus() + "");
                    intent.putExtra("STATUS_ID", statusList.get(position).getiID());
                    startActivity(intent);
                }
            }
        });

        // When checkDataBase reports no database, createDataBase builds it. Otherwise, if any sync
        // has been recorded (last sync row number not 0), the complaint note id is stored in
        // UserPreference, cast to float.
        if (!new DatabaseHandler(this).checkDataBase()) {
            copyDatabase();
        } else {
            if (new DatabaseHandler(this).getLastSyncRowNumber() != 0) {
                new UserPreference(this).setNoteId((float) new DatabaseHandler(MainActivity.this).getComplaintNoteId());
            }
        }
    }

    /**
     * Only delegates to DatabaseHandler.createDataBase, passing this activity as context.
     */
    private void copyDatabase() {
        new DatabaseHandler(this).createDataBase(this);
    }


    /**
     * The auth header is the token type and login auth joined by one space. The URL appends the
     * case-matrix path to the stored API base with matrixType=ByEmployee, syncDays from
     * RememberPreference, the device time zone and a fixed app version. Offline it shows a network
     * error dialog and fetches nothing. Any exception is only logged.
     */
    private void getHeaderData() {

        try {
            NetworkDetector networkDetector = new NetworkDetector(this);
            if (networkDetector.isConnectingToInternet() == true) {
                UserPreference userPreference = new UserPreference(this);
                String userAuth = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
                String URL = new APIPreference(this).getAPIUrl() + "api/complaint/casematrix?matrixType=ByEmployee&syncDays=" + new RememberPreference(this).getComplaintsDays() + "&timezone=" + DateService.getDeviceTimeZone() + "&appVersion=4.4.0";
                new GetHeaderTask(this, URL, userAuth).execute("");
            } else {
                DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Runs after onCreate and on every return to this screen. Online it hands over to the base
     * class's syncData. Offline it rebuilds only the list from local data, so the header keeps
     * whatever values it last showed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (new NetworkDetector(this).isConnectingToInternet()) {
            syncData(false, "", false);
        } else {
            showList();
        }
    }

    /**
     * Re-evaluates the appendix button and the FYI and escalated links from database counts, then
     * starts an async reload of the status rows.
     */
    private void showList() {
        if (new DatabaseHandler(this).getAppendixList(1).size() > 0) {
            this.infoListButton.setVisibility(View.VISIBLE);
        } else {
            this.infoListButton.setVisibility(View.GONE);
        }


        int fyiCount = new DatabaseHandler(this).getFYIComplaintsCounts();
        if (fyiCount > 0) {
            this.fyiCase.setVisibility(View.VISIBLE);
        } else {
            this.fyiCase.setVisibility(View.GONE);
        }

        int escalated = new DatabaseHandler(this).getEscalatedComplaintsCounts();
        if (escalated > 0) {
            this.escalatedCaseTitle.setVisibility(View.VISIBLE);
        } else {
            this.escalatedCaseTitle.setVisibility(View.GONE);
        }

        // The count prefix is dropped at zero: 3 escalated gives "3 Escalated Cases", 0 gives
        // "Escalated Cases", though the link is then hidden anyway.
        escalatedCaseTitle.setText((escalated > 0 ? escalated + " " : "") + "Escalated Cases");
        fyiCase.setText((fyiCount > 0 ? fyiCount + " " : "") + "FYI Cases");
        // A new task is created per call, so overlapping refreshes each show their own progress
        // indicator and the last to finish sets statusList.
        new GetMSTStatusList().execute("");
    }


    /**
     * Loads the status rows off the UI thread; the activity's statusList takes them on the UI
     * thread. If loading throws, statusList keeps its previous value, which is null before the
     * first successful load.
     */
    class GetMSTStatusList extends AsyncTask<String, Void, ArrayList<MSTStatus>> {
        private String TAG = GetMSTStatusList.class.getSimpleName();
        private CustomProgress customProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(MainActivity.this, "", false, false, null);
        }

        @Override
        protected ArrayList<MSTStatus> doInBackground(String... params) {
            try {
                // The database read runs on the background thread; the result is handed to
                // onPostExecute on the UI thread.
                return new DatabaseHandler(MainActivity.this).getMSTStatusList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusList;
        }

        @Override
        protected void onPostExecute(ArrayList<MSTStatus> list) {
            super.onPostExecute(list);
            // The progress indicator is dismissed before the null check, so it closes even when
            // nothing was loaded.
            customProgress.dismiss(MainActivity.this);
            statusList = list;

            if (statusList != null) {

                // Sorts in place, relying on MSTStatus's natural ordering. The adapter is created
                // only on the first load; later loads just notify it, which works because
                // ListAdapter reads the statusList field and sees the new list.
                Collections.sort(statusList);

                if (listView.getAdapter() == null) {
                    listView.setAdapter(new ListAdapter(MainActivity.this, statusList));
                } else {
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }


                // The badge appears only for a positive count; 0 or less hides it.
                int complaintUnreadCount = new DatabaseHandler(MainActivity.this).getTotalUnreadComplaintsCounts(0);
                if (complaintUnreadCount > 0) {
                    unReadComplaintsCount.setVisibility(View.VISIBLE);
                    unReadComplaintsCount.setText(complaintUnreadCount + "");
                } else
                    unReadComplaintsCount.setVisibility(View.GONE);

                // This local variable shadows the field of the same name, hence the
                // MainActivity.this qualifier on the view below.
                int unReadFeedbackCount = new DatabaseHandler(MainActivity.this).getTotalUnreadFeedbackCounts(0);
                if (unReadFeedbackCount > 0) {
                    MainActivity.this.unReadFeedbackCount.setVisibility(View.VISIBLE);
                    MainActivity.this.unReadFeedbackCount.setText(unReadFeedbackCount + "");
                } else
                    MainActivity.this.unReadFeedbackCount.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Tapping outside the dialog cancels it. Picking a row dismisses it and opens WebViewActivity
     * on the web base URL plus "/appendix/view/" and the rounded id (an id of 12.0 gives
     * ".../appendix/view/12"), titled with the appendix name.
     */
    private void openAppendixListDialog(ArrayList<Appendix> appendixList, String title) {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.ThemeDialogCustom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.spinner_list);
        final ListView view = (ListView) dialog.findViewById(R.id.list);
        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        titleText.setText("" + title);
        AppendixListAdapter adapter = new AppendixListAdapter(MainActivity.this, appendixList);
        view.setAdapter(adapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("URL", new APIPreference(MainActivity.this).getWebViewAPIUrl() + "/appendix/view/" + Math.round(appendixList.get(position).getiID()));
                intent.putExtra("TITLE", appendixList.get(position).getAppendixName());
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * getItem returns null and getItemId returns 0, so callers must read entries from the backing
     * list by position, as the dialog's click handler does.
     */
    private class AppendixListAdapter extends BaseAdapter {

        private final Context context;
        private ArrayList<Appendix> list;

        public AppendixListAdapter(Context context, ArrayList<Appendix> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Casts the context to Activity to get its inflater, so this adapter needs an
                // Activity context. Rows inflate without a parent.
                convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.spinner_frag, null);

                holder = new ViewHolder();
                holder.option = (TextView) convertView.findViewById(R.id.label);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null appendix name is shown as empty text rather than "null".
            holder.option.setText(list.get(position).getAppendixName() != null ? list.get(position).getAppendixName() : "");
            return convertView;
        }


        class ViewHolder {
            protected TextView option;
        }
    }

    /**
     * Fetches the case matrix with a GET request carrying the auth header and writes the counts
     * into the header views. Success requires Constant.GET_STATUS_CODE to be 200 and a non-null
     * response; anything else goes to DailogService.errorDialog with the response and that code.
     */
    class GetHeaderTask extends AsyncTask<String, Void, String> {
        private String TAG = GetHeaderTask.class.getSimpleName();
        private CustomProgress customProgress;
        private Context context;
        private String URL, auth;

        /**
         * The context must be an Activity, since the error branch casts it for the dialog.
         */
        public GetHeaderTask(Context context, String url, String userAuth) {
            this.context = context;
            this.URL = url;
            this.auth = userAuth;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, which sends onPostExecute to the error dialog
            // branch.
            String response = null;
            try {
                response = new

                        ServerConnection(context)
                        .makeGetRequestWithoutRequestBody1(URL,
                        auth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (customProgress != null) {
                customProgress.dismiss(context);
            }


            if (Constant.GET_STATUS_CODE == 200 && response != null) {
                try {
                    JSONArray array = new JSONArray(response);
                    // Every element writes the same views, so with several elements the last one
                    // wins; an empty array leaves the header unchanged.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        // getInt and getString throw JSONException on a missing or mistyped key.
                        // All reads come before the setText calls, so a failing element changes no
                        // views, though earlier elements have already been applied.
                        int open = object.getInt("openCase");
                        int inProgress = object.getInt("progressCase");
                        int close = object.getInt("closeCase");
                        int initialResolution = object.getInt("initialResolution");
                        String initialTime = object.getString("avgInitialTime");
                        String closeTime = object.getString("avgCloseTime");

                        MainActivity.this.open.setText(open + "");
                        MainActivity.this.inProgress.setText(inProgress + "");
                        MainActivity.this.initialRes.setText(initialResolution + "");
                        MainActivity.this.close.setText(close + "");

                        MainActivity.this.avgTime.setText(initialTime + "");
                        MainActivity.this.closeTime.setText(closeTime + "");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                DailogService.errorDialog((Activity) context, response, Constant.GET_STATUS_CODE);
            }

        }

    }


    /**
     * Keeps the list and activity passed in, but counts and renders rows from the activity's
     * statusList field, so it tracks each reload without being rebuilt. getItem and getItemId both
     * return the position.
     */
    class ListAdapter extends BaseAdapter {
        ArrayList<MSTStatus> list;

        private Activity activity;
        private LayoutInflater inflater = null;

        public ListAdapter(Activity activity, ArrayList<MSTStatus> list) {
            super();
            this.activity = activity;
            this.list = list;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return statusList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_screen_list_cell, null);
                holder = new Holder();
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Icons are chosen by case-insensitive status name; any other name, including "all",
            // gets the generic icon.
            if (statusList.get(position).getStatus().equalsIgnoreCase("open")) {
                holder.icon.setImageResource(R.drawable.status_open);
            } else if (statusList.get(position).getStatus().equalsIgnoreCase("closed")) {
                holder.icon.setImageResource(R.drawable.status_closed);
            } else if (statusList.get(position).getStatus().equalsIgnoreCase("In Progress")) {
                holder.icon.setImageResource(R.drawable.status_progress);
            } else if (statusList.get(position).getStatus().equalsIgnoreCase("Initial Resolution")) {
                holder.icon.setImageResource(R.drawable.icon_initial_resolution);
            } else {
                holder.icon.setImageResource(R.drawable.status_all);
            }

            holder.status.setText(statusList.get(position).getStatus() + "");
            // A count of 0 or less leaves the count text empty, so the row shows no number.
            int count = statusList.get(position).getUnReadMSGCount();

            if (count > 0) {
                holder.count.setText(count + "");
            } else {
                holder.count.setText("");
            }


            // The "all" row also drives the unread badge on the complaints tab
            if (statusList.get(position).getStatus().equalsIgnoreCase("all")) {
                if (count > 0) {
                    unReadComplaintsCount.setVisibility(View.VISIBLE);
                    unReadComplaintsCount.setText(count + "");
                } else {
                    unReadComplaintsCount.setVisibility(View.GONE);
                }
            }


            return convertView;
        }

        private class Holder {
            TextView status;
            TextView count;
            ImageView icon;
        }


    }
}
