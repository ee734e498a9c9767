/*
 * Shows the feedback dashboard, one row per feedback type read from the local database. On each
 * resume it calls syncData when online; offline it reloads the list straight away. The overridden
 * refresh callbacks also reload the list. A reload runs GetFeedbackTypeList, which reads the types
 * and their per-type counts in the background. On the UI thread it then swaps them into
 * feedbackTypeList and the two count arrays, which ListAdapter reads by row position. A tap on a
 * row opens FeedbackListActivity for that type, and the complaint and report tabs replace this
 * screen with their own activity.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.FeedbackType;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.NetworkDetector;

import java.util.ArrayList;

/**
 * Feedback dashboard. Lists the feedback types from the local database with their unread counts;
 * a tap opens the feedback list of that type. The feedback tab is drawn as the selected tab.
 */
public class FeedbackMainActivity extends BaseActivity {
    /**
     * Replaced only in onPostExecute, together with totalCounts and unReadCounts, so index i in
     * all three refers to the same type. The click listener and ListAdapter both index it by row
     * position.
     */
    private ArrayList<FeedbackType> feedbackTypeList = new ArrayList<>();
    // Per-type totals and unread counts, by position in feedbackTypeList.
    private int[] totalCounts = new int[0], unReadCounts = new int[0];
    private ListView listView;
    private TextView heading;
    LinearLayout feedbackLayout, complaintLayout, reportLayout;
    ImageView feedbackIcon, complaintIcon, reportLayoutIcon;
    /**
     * Bound in tabSelection. The two unread badges are rewritten by setBadge after every list
     * reload.
     */
    TextView unReadComplaintsCount, unReadFeedbackCount, reportText, feedbackText, complaintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_feedback_main, true);

        heading = (TextView) findViewById(R.id.heading);
        // heading must be assigned first, because setHeading writes into it.
        setHeading();
        listView = (ListView) findViewById(R.id.listView);
        // Binds the tab views that onPostExecute later passes to setBadge, so it has to run before
        // any reload can finish.
        tabSelection();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedbackMainActivity.this, FeedbackListActivity.class);
                // position matches feedbackTypeList because the adapter's getCount is that list's
                // size. The id is passed as the double that getiID returns.
                intent.putExtra("FEEDBACK_NAME", feedbackTypeList.get(position).getFeedbackName());
                intent.putExtra("ID", feedbackTypeList.get(position).getiID());
                startActivity(intent);
            }
        });

        // As on the complaints home: the database file is created when missing, otherwise the
        // note id is seeded from it once a sync has stored rows.
        if (!new DatabaseHandler(this).checkDataBase()) {
            new DatabaseHandler(this).createDataBase(this);
        } else if (new DatabaseHandler(this).getLastSyncRowNumber() != 0) {
            new UserPreference(this).setNoteId((float) new DatabaseHandler(this).getComplaintNoteId());
        }
    }

    @Override
    public void dataRefreshAccordingToTime(boolean isCFGHistory) {
        // Only a changed feedback period changes the heading; the counts are reloaded either way.
        if (!isCFGHistory) {
            setHeading();
        }
        showList();
    }

    @Override
    public void dataRefresh() {
        showList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online, only syncData is called here and the list is not reloaded by this method.
        // Offline, the list comes from whatever the local database already holds.
        if (new NetworkDetector(this).isConnectingToInternet()) {
            syncData(false, "", false);
        } else {
            showList();
        }
    }

    /**
     * "Showing Feedback data for last 7 days": a stored "07 days" is shown without its leading
     * zero, as in the right drawer.
     */
    private void setHeading() {
        String time = new RememberPreference(this).getFeedbackHistoryTime();
        // With no stored period (null) the trim is skipped, and string concatenation then writes
        // it as "null".
        if (time != null && time.startsWith("0")) {
            time = time.substring(1);
        }
        // Html.fromHtml turns the <br> into a line break, so the heading takes two lines.
        heading.setText(Html.fromHtml("Showing Feedback data for <br> last " + time));
    }

    /**
     * Feedback is styled as the selected tab (header-colour background, white text) and the other
     * two as unselected, the inverse of MainActivity.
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

        // Selected styling uses a header-coloured background with a white icon tint and white
        // label. The badge is inverted to a white background with header-coloured digits.
        feedbackLayout.setBackgroundColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        feedbackIcon.setImageResource(R.drawable.feedback_btn_icon);
        feedbackIcon.setColorFilter(Color.WHITE);
        unReadFeedbackCount.setBackgroundResource(R.drawable.rounded_corner_white_bg);
        unReadFeedbackCount.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        feedbackText.setTextColor(Color.WHITE);

        // Unselected complaint tab: white background and a header-coloured label, with its badge
        // red and white digits so it still stands out.
        complaintLayout.setBackgroundColor(Color.WHITE);
        complaintIcon.setImageResource(R.drawable.complaints_tab_unselected_icon);
        unReadComplaintsCount.setBackgroundResource(R.drawable.rouned_corner_red_bg);
        unReadComplaintsCount.setTextColor(Color.WHITE);
        complaintText.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        complaintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent M = new Intent(FeedbackMainActivity.this, MainActivity.class);
                // Sets the FROM_FEEDBACK extra for MainActivity. finish then removes this screen,
                // so moving between tabs does not stack activities.
                M.putExtra("FROM_FEEDBACK", true);
                startActivity(M);
                finish();
            }
        });

        // The report tab has no badge, so only its background, icon and label are styled.
        reportLayout.setBackgroundColor(Color.WHITE);
        reportLayoutIcon.setImageResource(R.drawable.dashboard_icon_unselected);
        reportText.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent M = new Intent(FeedbackMainActivity.this, ReportsActivity.class);
                startActivity(M);
                finish();
            }
        });
    }

    /**
     * A fresh task on every call, because an AsyncTask instance can execute only once.
     */
    private void showList() {
        // The empty-string argument is never read by doInBackground.
        new GetFeedbackTypeList().execute("");
    }

    /**
     * A positive count is shown as text. Zero or less hides the badge with GONE, so it takes no
     * layout space.
     */
    private void setBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count + "");
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the feedback types off the UI thread, then refreshes the list and both tab badges.
     */
    class GetFeedbackTypeList extends AsyncTask<String, Void, ArrayList<FeedbackType>> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both of which run on the UI
         * thread.
         */
        private CustomProgress customProgress;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask orders so that the
         * writes are visible. They start empty so their lengths are 0 if loading fails before they
         * are allocated.
         */
        private int[] total = new int[0], unRead = new int[0];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(FeedbackMainActivity.this, "", false, false, null);
        }

        @Override
        protected ArrayList<FeedbackType> doInBackground(String... params) {
            // Any exception is printed and whatever was reached is returned. That is null if
            // reading the types failed; otherwise it is the list, with counts still 0 for types
            // after the one that failed.
            ArrayList<FeedbackType> result = null;
            try {
                DatabaseHandler databaseHandler = new DatabaseHandler(FeedbackMainActivity.this);
                result = databaseHandler.getFeedbackType();
                total = new int[result.size()];
                unRead = new int[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    // Two queries per type. The double id is narrowed to int for the count
                    // methods.
                    total[i] = databaseHandler.getTotalFeedbackCounts((int) result.get(i).getiID());
                    unRead[i] = databaseHandler.getTotalUnreadFeedbackCounts((int) result.get(i).getiID());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<FeedbackType> result) {
            super.onPostExecute(result);
            // Dismissed before anything else, so the dialog closes whether or not the load
            // succeeded.
            customProgress.dismiss(FeedbackMainActivity.this);

            feedbackTypeList.clear();
            // The length check keeps types and counts aligned, so getView can index both arrays by
            // row. When it fails, the list is emptied and the old arrays stay but are never read,
            // since getCount is then 0.
            if (result != null && result.size() == total.length) {
                feedbackTypeList.addAll(result);
                totalCounts = total;
                unReadCounts = unRead;
            }
            // The adapter is created once and afterwards only notified. It reads the activity's
            // fields directly instead of holding its own copy.
            if (listView.getAdapter() == null) {
                listView.setAdapter(new ListAdapter(FeedbackMainActivity.this));
            } else {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            DatabaseHandler databaseHandler = new DatabaseHandler(FeedbackMainActivity.this);
            // The tab badges come from the count methods called with 0 rather than a type id.
            // These two queries run on the UI thread.
            setBadge(unReadComplaintsCount, databaseHandler.getTotalUnreadComplaintsCounts(0));
            setBadge(unReadFeedbackCount, databaseHandler.getTotalUnreadFeedbackCounts(0));
        }
    }

    /**
     * One row per feedback type: its name, its total in the period, and its unread count (blank
     * when zero).
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count follows feedbackTypeList, which onPostExecute keeps the same length as
            // both count arrays.
            return feedbackTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. The click listener reads the type from feedbackTypeList
            // instead.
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
                // A new cell is inflated only when there is none to recycle, and its three views
                // are cached in a Holder on the tag so reused rows skip findViewById.
                convertView = inflater.inflate(R.layout.feedback_main_list_cell, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.feedbackName);
                holder.total = (TextView) convertView.findViewById(R.id.total);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            FeedbackType type = feedbackTypeList.get(position);
            // A null name is shown as blank rather than passed to setText.
            holder.name.setText(type.getFeedbackName() != null ? type.getFeedbackName() : "");
            // For example, a stored total of 12 is shown as "12 Total".
            holder.total.setText(totalCounts[position] + " Total");
            int count = unReadCounts[position];
            holder.count.setText(count > 0 ? count + "" : "");
            return convertView;
        }

        private class Holder {
            TextView name;
            TextView total;
            TextView count;
        }
    }
}
