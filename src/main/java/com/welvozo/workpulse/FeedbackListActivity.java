/*
 * Shows a list of feedback rows read from the local database, lets the user filter them by
 * location and question, sort them by creation date, modification date or rating, and mark rows
 * read or unread one at a time or all at once. init wires the views and starts GetDataAsyncTask,
 * which loads feedback_list off the UI thread, copies it into FILTERED_LIST, creates or refreshes
 * the swipe adapter and then calls applyFilter to rebuild FILTERED_LIST and IDs in display order.
 * The adapter, the read-all heading and the detail screen all work from FILTERED_LIST, and the
 * list and sort selections are static fields, so they are shared across instances of this screen.
 * Notes, assignments and pickups are posted to the server through PickUpAsyncTask, which calls
 * syncData on success.
 */
package com.welvozo.workpulse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workplulse.listswipelibrary.Attributes;
import com.android.workplulse.listswipelibrary.BaseSwipeAdapter;
import com.android.workplulse.listswipelibrary.SwipeLayout;
import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.model.Location;
import com.welvozo.workpulse.model.Question;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.MultiDirectionSlidingDrawer;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that extends BaseActivity1; its dataRefresh override reloads rows from the database and
 * keeps the existing adapter.
 */
public class FeedbackListActivity extends BaseActivity1 {


    private String TAG = getClass().getName();
    /**
     * Unfiltered rows from the last database load, in Feedback's natural order. applyFilter and
     * clearFilter read it as their source and iterate it directly, so they expect a load to have
     * finished first.
     */
    public static ArrayList<Feedback> feedback_list;
    /**
     * Rows currently shown, in display order; a ListView position indexes straight into this list,
     * and its Feedback objects are the same ones held in feedback_list.
     */
    public static ArrayList<Feedback> FILTERED_LIST = new ArrayList<>();
    /**
     * Replaced by the FEEDBACK_NAME extra when extras are present; it is shown in statusText and
     * passed on to the detail screen as NAV_STATUS.
     */
    String status = "All";

    private ListView listView;

    MultiDirectionSlidingDrawer topDrawer;

    private TextView statusText, baseline;

    double ID;
    int feedbackTotalCount;
    /**
     * Values for the three static sort selections. applyFilter gives creation date priority over
     * rating and uses modification date only when both of those are OFF.
     */
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 0;
    public static final int OFF = 5;
    public static int CREATION_DATE_SELECTION = OFF;
    /**
     * Defaults to DESCENDING, so with the other two OFF the first display is ordered by
     * modification time.
     */
    public static int MODIFICATION_DATE_SELECTION = DESCENDING;
    public static int RATING_SELECTION = OFF;

    /**
     * EMP_IDs, regionId and TITLE_ID travel to the filter screen and come back in its result;
     * clearFilter resets them.
     */
    double[] EMP_IDs;
    private String regionId;
    /**
     * String forms of the displayed row ids, rebuilt in FILTERED_LIST order so the INDEX extra
     * sent with a click lines up with it.
     */
    private ArrayList<String> IDs = new ArrayList<>();
    ArrayList<Location> locations;
    ArrayList<Question> questionList;

    /**
     * When true, the filter button is hidden.
     */
    boolean mFilterApply;
    private CheckBox modifiedDateFilterCheckBox;
    /**
     * Set when a row opens the detail screen, so onResume knows to reload from the database on
     * return.
     */
    private boolean isFromDetail = false;
    /**
     * mRating and mLocationId select which query doInBackground runs.
     */
    int mRating = 0;
    private int mLocationId;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
        init();

    }

    /**
     * Calls the two-argument updateData, which takes no selection, unlike the per-row update in
     * fillValues, and returns its count; the confirmation dialog treats a count above zero as
     * success.
     */
    private long updateReadStatusForAll(int readStatus) {
        ContentValues cv = new ContentValues();
        cv.put("readStatus", readStatus);
        DatabaseHandler dbh = new DatabaseHandler(this);
        return dbh.updateData(DatabaseHandler.TABLE_TRN_FEEDBACK, cv);
    }

    TextView heading;

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Without extras, ID stays 0, the rating and location stay 0 and status stays "All", so
        // doInBackground runs getFeedbackList(0).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ID = bundle.getDouble("ID");
            mRating = bundle.getInt("RATING");
            status = bundle.getString("FEEDBACK_NAME");
            mLocationId = bundle.getInt("LOCATION_ID");
            mFilterApply = bundle.getBoolean("extra_filter_apply");
        }
        modifiedDateFilterCheckBox = findViewById(R.id.modifiedDateFilter);
        // If the modification sort is OFF, tapping turns it on, newest first, and switches the
        // other two off. Otherwise it turns creation and modification off and leaves rating
        // unchanged, so with rating also OFF applyFilter falls back to sortByDateDes and unchecks
        // the box.
        modifiedDateFilterCheckBox.setOnClickListener(view -> {
            if (MODIFICATION_DATE_SELECTION == OFF) {
                MODIFICATION_DATE_SELECTION = DESCENDING;
                CREATION_DATE_SELECTION = OFF;
                RATING_SELECTION = OFF;
            } else {
                CREATION_DATE_SELECTION = OFF;
                MODIFICATION_DATE_SELECTION = OFF;
            }
            applyFilter();

        });
        reset = findViewById(R.id.reset);
        reset.setOnClickListener(v -> clearFilter());

        baseline = findViewById(R.id.baseline);
        baseline.setVisibility(View.VISIBLE);
        heading = findViewById(R.id.heading);
        // The message depends on the heading text at tap time: a heading equal to READ_ALL offers
        // to mark everything read, anything else offers unread; the dialog's Yes handler reads the
        // heading again to decide.
        heading.setOnClickListener(view -> bookMarkConformationDialog(!heading.getText().toString().equalsIgnoreCase(Constant.READ_ALL) ? "Are you sure you want to mark all Feedback as Unread" : "Are you sure you want to mark all Feedback as Read"));
        DatabaseHandler dbh = new DatabaseHandler(this);
        feedbackTotalCount = dbh.getTotalFeedbackCounts();
        topDrawer = findViewById(R.id.drawer);

        statusText = findViewById(R.id.status);
        statusText.setText(status + "");
        findViewById(R.id.backButton).setOnClickListener(v -> finish());

        ImageView filterButton = findViewById(R.id.filter);

        if (mFilterApply) {
            filterButton.setVisibility(View.GONE);
        } else {
            filterButton.setVisibility(View.VISIBLE);
        }
        // Sends the current filter state so the filter screen can show it; the modification sort
        // is always sent as DESCENDING whatever its current value.
        filterButton.setOnClickListener(view -> {
            Intent intent = new Intent(FeedbackListActivity.this, FeedbackFilterActivity.class);
            intent.putExtra("TITLE_ID", TITLE_ID);
            intent.putExtra("EMP_ID_LIST", EMP_IDs);
            intent.putExtra("REGION_ID", regionId);
            intent.putExtra("CREATION_DATE_SELECTION", CREATION_DATE_SELECTION);
            intent.putExtra("RATING_SELECTION", RATING_SELECTION);
            intent.putExtra("MODIFICATION_DATE_SELECTION", DESCENDING);
            intent.putExtra("LOCATIONS", locations);
            if (questionList != null)
                intent.putExtra("QUESTIONS", questionList);
            startActivityForResult(intent, Constant.FILTER_SELECTION);
        });

        listView = findViewById(R.id.listView);

        // The first load passes false so onPostExecute builds and attaches a new adapter rather
        // than notifying one that does not exist yet.
        new GetDataAsyncTask(false).execute("");

        // Marks the row read only in memory before opening the detail screen; because isFromDetail
        // is set, onResume reloads from the database and that flag is replaced by whatever the
        // database holds.
        listView.setOnItemClickListener((arg0, v, position, id) -> {
            if (FILTERED_LIST != null) {
                SwipeLayout sw = v.findViewById(R.id.swipe);
                sw.close();
                isFromDetail = true;
                FILTERED_LIST.get(position).setReadStatus(true);
                Intent intent = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
                // FEEDBACK_NAME and ID both carry the row's id.
                intent.putExtra("FEEDBACK_NAME", FILTERED_LIST.get(position).getiID());
                intent.putExtra("NAV_STATUS", status);
                intent.putStringArrayListExtra("IDs", IDs);
                intent.putExtra("ID", FILTERED_LIST.get(position).getiID());
                intent.putExtra("INDEX", position);
                intent.putExtra("GCM", false);
                startActivity(intent);
            }
        });
        // Shows the heading when the list is pulled down while near its top, hides it otherwise
        listView.setOnTouchListener((view, event) -> {
            boolean scroll = false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A drag counts as a pull only if the finger has moved more than 150 raw pixels
                // down since ACTION_DOWN; for example, going down at 400 and moving to 560 gives
                // 160.
                if ((event.getRawY() - lastY) > 150)
                    scroll = true;
                else
                    scroll = false;

                if (listView.getChildCount() > 0) {
                    // A first child whose top lies strictly between 0 and 20 pixels means the list
                    // sits at its top with a small gap, the only case that shows the heading; any
                    // other move while rows exist hides it.
                    if (scroll && listView.getChildAt(0).getTop() < 20 && listView.getChildAt(0).getTop() > 0) {
                        if (heading.getVisibility() == View.GONE)
                            heading.setVisibility(View.VISIBLE);
                    } else {
                        if (heading.getVisibility() == View.VISIBLE)
                            heading.setVisibility(View.GONE);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                lastY = 0;
            }
            // Returning false leaves the event unconsumed, so the ListView still scrolls and
            // delivers item clicks.
            return false;
        });

    }

    /**
     * Raw Y of the last ACTION_DOWN, set back to 0 on ACTION_UP.
     */
    private double lastY;

    @Override
    public void dataRefresh() {
        new GetDataAsyncTask(true).execute("");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (heading != null)
            heading.setVisibility(View.GONE);
        if (isFromDetail) {
            isFromDetail = false;
            new GetDataAsyncTask(true).execute("");
        }
    }

    /**
     * Loads rows on a background thread and publishes them on the UI thread; refresh decides
     * whether the adapter is reused or created.
     */
    class GetDataAsyncTask extends AsyncTask<String, Void, String> {
        private String TAG = "GetDataAsyncTask";
        private CustomProgress customProgress;
        boolean refresh;

        public GetDataAsyncTask(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(FeedbackListActivity.this, "", false, false, null);
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                // A positive rating queries by rating and location; a zero rating with a nonzero
                // location uses the same query with rating 0; everything else, including a
                // negative rating, loads by ID. For example, rating 0 and location 0 give
                // getFeedbackList(ID).
                if (mRating > 0) {
                    DatabaseHandler dbh = new DatabaseHandler(FeedbackListActivity.this);
                    feedback_list = dbh.getFeedbackListByRating(mRating,mLocationId);
                } else if (mRating == 0 && mLocationId != 0) {
                    DatabaseHandler dbh = new DatabaseHandler(FeedbackListActivity.this);
                    feedback_list = dbh.getFeedbackListByRating(mRating,mLocationId);
                } else {
                    DatabaseHandler dbh = new DatabaseHandler(FeedbackListActivity.this);
                    feedback_list = dbh.getFeedbackList(ID);
                }

                // Sorts by Feedback's own compareTo; applyFilter re-sorts later with the chosen
                // comparator anyway.
                if (feedback_list != null)
                    Collections.sort(feedback_list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the list is touched, on both the null and
            // non-null paths.
            customProgress.dismiss();
            if (feedback_list != null) {
                if (!IDs.isEmpty()) {
                    IDs.clear();
                }
                // IDs is rebuilt here in load order, then rebuilt again by applyFilter in display
                // order.
                for (int i = 0; i < feedback_list.size(); i++) {
                    IDs.add("" + feedback_list.get(i).getiID());
                }
                // FILTERED_LIST is refilled here, on the UI thread that the adapter reads it on, so
                // the adapter has rows even before applyFilter narrows and sorts them.
                FILTERED_LIST.clear();
                FILTERED_LIST.addAll(feedback_list);

                // On refresh the adapter is only notified if one is already attached.
                if (refresh) {
                    if (listView != null && listView.getAdapter() != null)
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                } else {

                    ListAdapter adapter = new ListAdapter(FeedbackListActivity.this);
                    listView.setAdapter(adapter);
                    adapter.setMode(Attributes.Mode.Single);
                }
                // Re-applies the current location, question and sort selections to the freshly
                // loaded rows.
                applyFilter();
                // The heading offers READ_ALL while any displayed row is unread, otherwise
                // UNREAD_ALL; the dialog's Yes handler depends on this text.
                if (getUnReadMsgsCount() > 0) {
                    heading.setText("" + Constant.READ_ALL);
                } else {
                    heading.setText("" + Constant.UNREAD_ALL);
                }
            }
        }
    }

    /**
     * Swipeable row adapter that reads FILTERED_LIST by position; views are built in generateView
     * and bound in fillValues.
     */
    class ListAdapter extends BaseSwipeAdapter {
        private LayoutInflater inflater = null;
        private Activity activity;

        public ListAdapter(Activity context) {
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Also updates the summary line each time the list asks for its count, so it follows every
         * notifyDataSetChanged; for example, 12 rows with 3 unread show "12 Total & 3 Unread".
         */
        @Override
        public int getCount() {
            int unreadCount = 0;
            for (int i = 0; i < FILTERED_LIST.size(); i++) {
                if (!FILTERED_LIST.get(i).isReadStatus())
                    unreadCount++;

            }
            baseline.setText(FILTERED_LIST.size() + " Total & " + unreadCount + " Unread");
            return FILTERED_LIST.size();
        }


        @Override
        public Object getItem(int position) {
            // Both return the position itself; row data is always looked up by position in
            // FILTERED_LIST.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            View v = LayoutInflater.from(activity).inflate(R.layout.feedback_list_cell, null);
            Holder holder = new Holder();
            holder.swipeLayout = v.findViewById(getSwipeLayoutResourceId(position));
            holder.description = v.findViewById(R.id.address);
            holder.address = v.findViewById(R.id.addressMain);
            holder.title = v.findViewById(R.id.title);
            holder.rating = v.findViewById(R.id.rating);
            holder.pc = v.findViewById(R.id.pc);
            holder.time = v.findViewById(R.id.avgTime);
            holder.icon = v.findViewById(R.id.icon);
            holder.readMark = v.findViewById(R.id.readMark);

            holder.pickUp = v.findViewById(R.id.pickUp);
            holder.assign = v.findViewById(R.id.assign);
            holder.notes = v.findViewById(R.id.notes);
            holder.noteCount = v.findViewById(R.id.noteCount);
            holder.noteCountIcon = v.findViewById(R.id.noteCountIcon);

            v.setTag(holder);


            return v;
        }

        private class Holder {
            SwipeLayout swipeLayout;
            TextView description;
            TextView pc;
            TextView address, assign, notes;
            ImageView noteCountIcon;
            TextView title;
            RatingBar rating;
            TextView pickUp;
            TextView time;
            ImageView icon;
            TextView readMark;
            TextView noteCount;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            Holder tempHolder = null;
            if (convertView != null)
                tempHolder = (Holder) convertView.getTag();


            final Holder holder = tempHolder;
            // Swipe settings are reapplied on each bind because cells can be reused for other
            // rows.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left, SwipeLayout.DragEdge.Right);
            holder.swipeLayout.setBottomViewIds(R.id.bottom_wrapper, R.id.bottom_wrapper_2, -1, -1);
            holder.swipeLayout.addRevealListener(R.id.readMark, new SwipeLayout.OnRevealListener() {

                @Override
                public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {
                }

            });


            holder.pc.setText("PC#: " + FILTERED_LIST.get(position).getPc());
            // Address is shown as street, city and state joined by ", ".
            holder.address.setText(FILTERED_LIST.get(position).getAddress() + ", " + FILTERED_LIST.get(position).getCity() + ", " + FILTERED_LIST.get(position).getState());
            // The question title is looked up in the database on the UI thread for each bound row.
            holder.title.setText("" + new DatabaseHandler(FeedbackListActivity.this).getFeedbackQuestion(FILTERED_LIST.get(position).getFeedbackQuestionID()));
            holder.description.setText("" + FILTERED_LIST.get(position).getFeedback());
            // The stored feedback date is converted from GMT to the device's default time before
            // display.
            holder.time.setText("" + DateService.convertGMTTODeviceDefaultTime(FeedbackListActivity.this, FILTERED_LIST.get(position).getFeedbackDate()));
            String feedbackOSAT = FILTERED_LIST.get(position).getFeedbackOSAT();
            // A non-numeric OSAT string makes Float.parseFloat throw NumberFormatException. A
            // missing value or one outside 0 (inclusive) to 6 (exclusive) shows no stars.
            holder.rating.setRating(0);
            if (feedbackOSAT != null) {
                float rating1 = Float.parseFloat(feedbackOSAT);
                if (rating1 < 6 && rating1 >= 0)
                    holder.rating.setRating(rating1);
            }
            // An unread row shows the unread icon and offers "Mark As Read"; a read row hides it
            // and offers "Mark As Unread". The setReadStatus calls store the value the row already
            // has.
            if (FILTERED_LIST.get(position).isReadStatus() == false) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.readMark.setText("Mark As Read");
                FILTERED_LIST.get(position).setReadStatus(false);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.readMark.setText("Mark As Unread");
                FILTERED_LIST.get(position).setReadStatus(true);
            }
            // The heading is recomputed from the whole filtered list each time a row is bound.
            if (getUnReadMsgsCount() > 0) {
                heading.setText("" + Constant.READ_ALL);
            } else {
                heading.setText("" + Constant.UNREAD_ALL);
            }
            // A note count above zero shows the badge and its number; zero clears the text and
            // hides the icon.
            if (FILTERED_LIST.get(position).getNoteCount() > 0) {
                holder.noteCount.setText("" + FILTERED_LIST.get(position).getNoteCount());
                holder.noteCountIcon.setVisibility(View.VISIBLE);
            } else {
                holder.noteCount.setText("");
                holder.noteCountIcon.setVisibility(View.GONE);
            }


            // The action is picked from the button label, compared ignoring case, so "Mark As
            // Unread" matches "Mark as unread". The swipe closes first, and the row and screen
            // change only when the database update reports at least one row changed.
            holder.readMark.setOnClickListener(v -> {
                holder.swipeLayout.close();
                if (holder.readMark.getText().toString().equalsIgnoreCase("Mark as unread")) {
                    ContentValues cv = new ContentValues();
                    cv.put("readStatus", 0);
                    DatabaseHandler dbh = new DatabaseHandler(FeedbackListActivity.this);
                    long updateReadStatus = dbh.updateData(DatabaseHandler.TABLE_TRN_FEEDBACK, cv, "id = ?", "" + FILTERED_LIST.get(position).getiID());
                    if (updateReadStatus > 0) {
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.readMark.setText("Mark As Read");
                        FILTERED_LIST.get(position).setReadStatus(false);
                        // Notifying the adapter recomputes the Total and Unread counts in getCount
                        // and the heading in fillValues.
                        notifyDataSetChanged();
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("readStatus", 1);
                    DatabaseHandler dbh = new DatabaseHandler(FeedbackListActivity.this);
                    long result = dbh.updateData(DatabaseHandler.TABLE_TRN_FEEDBACK, cv, "id = ?", "" + FILTERED_LIST.get(position).getiID());
                    if (result > 0) {
                        FILTERED_LIST.get(position).setReadStatus(true);
                        holder.icon.setVisibility(View.INVISIBLE);
                        holder.readMark.setText("Mark As Unread");
                        notifyDataSetChanged();
                    }
                }


            });
            // Opens the note dialog for this row's id after closing the swipe.
            holder.notes.setOnClickListener(v -> {
                holder.swipeLayout.close();

                openNoteDialog(FILTERED_LIST.get(position).getiID());
            });
        }
    }

    /**
     * Builds a title-less note dialog that closes on an outside touch; a non-empty note is sent
     * through addNote.
     */
    private void openNoteDialog(double id) {
        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.note_dialog);

        final EditText text = dialog.findViewById(R.id.note);
        // The keyboard request is queued with post, so it runs after the current UI work, which
        // here includes dialog.show() at the end of this method.
        View.OnFocusChangeListener ofcl = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        };
        text.setOnFocusChangeListener(ofcl);
        text.requestFocus();
        final Button btn1 = dialog.findViewById(R.id.add);
        // Add is enabled for any non-empty text, even spaces; the click handler trims the text and
        // shows a toast for a blank note.
        text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    btn1.setEnabled(true);
                else
                    btn1.setEnabled(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (text.getText().toString().trim().length() > 0) {
                    dialog.dismiss();
                    // The untrimmed text is sent, so leading and trailing spaces reach the server.
                    addNote(text.getText().toString(), id);
                } else {
                    Toast.makeText(FeedbackListActivity.this, "Please write note", Toast.LENGTH_LONG).show();
                }
            }
        });

        final Button btn3 = dialog.findViewById(R.id.cancel);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A JSONException is only logged, so the request still goes out with whatever fields were
     * added. The auth header is the token type, a space and the token; for example, type Bearer
     * and token xyz give "Bearer xyz".
     */
    private void addNote(String note, double id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteActivityId", id);
            obj.put("notes", note);
            obj.put("iconId", Constant.TrnNoteTypeUserNote);
            DatabaseHandler dbh = new DatabaseHandler(this);
            obj.put("noteId", dbh.getFeedbackNoteId());
            obj.put("appVersion", "4.4.0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        UserPreference up = new UserPreference(this);
        String authString = up.getTokenType() + " " + up.getLoginAuth();
        NetworkDetector nd = new NetworkDetector(this);
        // Without a connection nothing is sent and a network error dialog is shown instead.
        if (nd.isConnectingToInternet()) {
            APIPreference ap = new APIPreference(this);
            new PickUpAsyncTask(this, ap.getAPIUrl() + "api/Note", authString, obj, Constant.ADD_NOTE_SUCCESS).execute("");
        } else
            DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
    }

    /**
     * Request codes matched in onActivityResult alongside Constant.FILTER_SELECTION.
     */
    private static final int ASSIGN_RESULT_CODE = 2;
    private static final int NOTE_RESULT_CODE = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras = null;
        if (data != null)
            extras = data.getExtras();
        // Builds an assignment request: the returned id serves as both noteActivityId and planId,
        // EID is the old responsible user and result is the new one.
        if (requestCode == ASSIGN_RESULT_CODE) {
            if (extras != null) {
                double id = extras.getDouble("ID");
                double eid = extras.getDouble("EID");
                double result = extras.getDouble("result");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("noteActivityId", id);
                    obj.put("planId", id);
                    obj.put("actionType", "Assign");
                    obj.put("oldResUser", eid);
                    obj.put("newResUser", result);
                    obj.put("iconId", Constant.TrnNoteTypeAssign);
                    obj.put("noteId", new UserPreference(this).getNoteId());
                    obj.put("appVersion", "4.4.0");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                UserPreference up = new UserPreference(this);
                String authString = up.getTokenType() + " " + up.getLoginAuth();
                NetworkDetector nd = new NetworkDetector(this);
                if (nd.isConnectingToInternet()) {
                    APIPreference ap = new APIPreference(this);
                    new PickUpAsyncTask(this, ap.getAPIUrl() + "api/complaint/assignpickup", authString, obj, Constant.ASSIGN_SUCCESS).execute("");
                } else
                    DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
            }

        } else if (requestCode == NOTE_RESULT_CODE) {

            if (extras != null) {
                extras.getString("result");
            }
        } else if (requestCode == Constant.FILTER_SELECTION) {
            // The filter result replaces the location and question lists, the carried ids and all
            // three static sort selections, then applyFilter rebuilds the display.
            if (extras != null) {
                // The lists are read from data directly; extras comes from the same intent.
                locations = (ArrayList<Location>) data.getSerializableExtra("LOCATIONS");
                questionList = (ArrayList<Question>) data.getSerializableExtra("QUESTIONS");

                TITLE_ID = extras.getDouble("TITLE_ID");
                EMP_IDs = extras.getDoubleArray("EMP_ID_LIST");
                regionId = extras.getString("REGION_ID");
                CREATION_DATE_SELECTION = extras.getInt("CREATION_DATE_SELECTION");
                RATING_SELECTION = extras.getInt("RATING_SELECTION");
                MODIFICATION_DATE_SELECTION = extras.getInt("MODIFICATION_DATE_SELECTION");


                applyFilter();
            }
        }
    }

    ImageView reset;
    double TITLE_ID = 0;

    /**
     * Resets to defaults: no location or question lists and modification date newest first.
     * applyFilter then finds no lists, falls back to all rows, sorts them by modification time and
     * hides the reset button.
     */
    private void clearFilter() {
        TITLE_ID = 0;
        EMP_IDs = null;
        regionId = null;
        locations = null;
        questionList = null;
        FILTERED_LIST.clear();
        CREATION_DATE_SELECTION = OFF;
        RATING_SELECTION = OFF;
        MODIFICATION_DATE_SELECTION = DESCENDING;
        // FILTERED_LIST and IDs are refilled here, but applyFilter clears and rebuilds both right
        // after.
        FILTERED_LIST.addAll(feedback_list);

        if (!IDs.isEmpty()) {
            IDs.clear();
        }
        for (int i = 0; i < feedback_list.size(); i++) {
            IDs.add("" + feedback_list.get(i).getiID());
        }
        applyFilter();
    }

    /**
     * Narrows feedback_list into FILTERED_LIST, sorts it, rebuilds IDs in the same order, toggles
     * the reset button and refreshes the list. A location or question list that is present counts
     * as a filter even with nothing checked; for example, a location list with no checked entries
     * and no question list leaves FILTERED_LIST empty.
     */
    private void applyFilter() {
        ArrayList<Location> selectedLocations = new ArrayList<>();
        boolean filterEmpty = true;
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).isChecked()) {
                    selectedLocations.add(locations.get(i));
                }
            }
            filterEmpty = false;
        }
        ArrayList<Question> selectedQuestion = new ArrayList<>();
        if (questionList != null) {
            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).isChecked()) {
                    selectedQuestion.add(questionList.get(i));
                }
            }
            filterEmpty = false;
        }

        FILTERED_LIST.clear();

        // A row is kept when its location matches any checked location and its question matches
        // any checked question; a checked list entry that appears twice adds the row twice.
        if (selectedLocations.size() > 0 && selectedQuestion.size() > 0) {
            for (int i = 0; i < selectedLocations.size(); i++) {
                for (int j = 0; j < feedback_list.size(); j++) {
                    if (selectedLocations.get(i).getId() == feedback_list.get(j).getLocationID()) {
                        for (int k = 0; k < selectedQuestion.size(); k++) {
                            if (feedback_list.get(j).getFeedbackQuestionID() == selectedQuestion.get(k).getiID()) {
                                FILTERED_LIST.add(feedback_list.get(j));
                            }
                        }
                    }
                }
            }
        } else if (selectedLocations.size() > 0) {
            // With only locations checked, ids are compared with Double.compare; any checked
            // location matching the row adds it.
            for (int i = 0; i < selectedLocations.size(); i++) {
                for (int j = 0; j < feedback_list.size(); j++) {
                    if (Double.compare(selectedLocations.get(i).getId(), feedback_list.get(j).getLocationID()) == 0) {
                        FILTERED_LIST.add(feedback_list.get(j));
                    }
                }
            }
        } else if (selectedQuestion.size() > 0) {
            for (int i = 0; i < selectedQuestion.size(); i++) {
                for (int j = 0; j < feedback_list.size(); j++) {
                    if (selectedQuestion.get(i).getiID() == feedback_list.get(j).getFeedbackQuestionID()) {
                        FILTERED_LIST.add(feedback_list.get(j));
                    }
                }
            }
        }

        // Every row is shown only when no location or question list exists at all.
        if (filterEmpty&&FILTERED_LIST.size()==0) {
            FILTERED_LIST.addAll(feedback_list);
        }
        // Creation date wins over rating. For example, creation ASCENDING with rating DESCENDING
        // uses sortByDate; creation OFF with rating ASCENDING uses sortByRate; rating OFF but not
        // ASCENDING means DESCENDING.
        if (OFF == RATING_SELECTION && OFF == CREATION_DATE_SELECTION) {
            if (OFF != MODIFICATION_DATE_SELECTION) {
                modifiedDateFilterCheckBox.setChecked(true);
                // Newest modification first
                Collections.sort(FILTERED_LIST, (obj1, obj2) -> {
                    // The modified times are compared as strings, with the arguments swapped to
                    // reverse the order.
                    String d1 = obj1.getLastModifiedTime();
                    return obj2.getLastModifiedTime().compareTo(d1);
                });
            } else {
                modifiedDateFilterCheckBox.setChecked(false);
                Collections.sort(FILTERED_LIST, Feedback.sortByDateDes);
                // Reaching this branch hides the reset button whatever location or question lists
                // are set.
                filterEmpty = true;
            }

        } else {
            modifiedDateFilterCheckBox.setChecked(false);
            if (OFF != CREATION_DATE_SELECTION) {
                if (ASCENDING == CREATION_DATE_SELECTION) {
                    Collections.sort(FILTERED_LIST, Feedback.sortByDate);
                } else {
                    Collections.sort(FILTERED_LIST, Feedback.sortByDateDes);
                }
            } else {
                if (ASCENDING == RATING_SELECTION) {
                    Collections.sort(FILTERED_LIST, Feedback.sortByRate);
                } else {
                    Collections.sort(FILTERED_LIST, Feedback.sortByRateDes);
                }
            }
            // Any creation or rating sort counts as a filter, so the reset button shows.
            filterEmpty = false;
        }
        // IDs is rebuilt after sorting so its order matches what the list shows.
        if (!IDs.isEmpty()) {
            IDs.clear();
        }
        for (int i = 0; i < FILTERED_LIST.size(); i++) {
            IDs.add("" + FILTERED_LIST.get(i).getiID());
        }

        if (filterEmpty) {
            reset.setVisibility(View.INVISIBLE);
        } else {
            reset.setVisibility(View.VISIBLE);
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Builds a pickup request that moves the complaint from its current employee to the logged-in
     * user. Preferences, the network check and the task use the given context, while the API URL
     * and the offline dialog use this activity.
     */
    public void pickUpAction(Complaint comp, Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("noteActivityId", comp.getiID());
            obj.put("planId", comp.getiID());
            obj.put("actionType", "Pickup");
            obj.put("oldResUser", comp.getEmpID());
            obj.put("newResUser", new UserPreference(context).getEmpId());
            obj.put("iconId", Constant.TrnNoteTypePickup);
            obj.put("noteId", new UserPreference(context).getNoteId());
            obj.put("appVersion", "4.4.0");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        UserPreference up = new UserPreference(context);
        String authString = up.getTokenType() + " " + up.getLoginAuth();
        NetworkDetector nd = new NetworkDetector(context);
        if (nd.isConnectingToInternet()) {
            APIPreference ap = new APIPreference(this);
            new PickUpAsyncTask(context, ap.getAPIUrl() + "api/complaint/assignpickup", authString, obj, Constant.PICKUP_SUCCESS).execute("");
        } else
            DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
    }

    /**
     * Posts one JSON body with the auth header and shows progress while it runs; msg selects the
     * analytics event and is passed to syncData.
     */
    class PickUpAsyncTask extends AsyncTask<String, Void, String> {
        private Context context;
        private String URL;
        private JSONObject jsonObject;
        private String TAG = "PickUpAsyncTask";
        private CustomProgress customProgress;
        String msg, authString;


        public PickUpAsyncTask(Context context, String URL, String authString, JSONObject jsonObject, String msg) {
            this.context = context;
            this.URL = URL;
            this.jsonObject = jsonObject;
            this.authString = authString;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null if the request throws, and the null then reaches onPostExecute as the
            // result.
            String responce = null;
            try {
                ServerConnection sc = new ServerConnection(context);
                responce = sc.makePostAuthRequest(URL, jsonObject, authString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customProgress.dismiss();
            // Success is decided by the shared Constant.STATUS_CODE rather than the response text;
            // 200 counts as success. Assignments and pickups log an analytics event, while a note
            // (ADD_NOTE_SUCCESS) only syncs.
            if (Constant.STATUS_CODE == 200) {
                if (Constant.ASSIGN_SUCCESS.equalsIgnoreCase(msg)) {
                    AnalyticsUtil.addEvent(context, Constant.EVENT_ASSIGN);
                } else if (Constant.PICKUP_SUCCESS.equalsIgnoreCase(msg)) {
                    AnalyticsUtil.addEvent(context, Constant.EVENT_PICKUP);
                }
                syncData(false, msg);
            } else
                DailogService.errorDialog((Activity) context, result, Constant.STATUS_CODE);

        }
    }

    /**
     * Returns 1 at the first unread row and 0 when every row is read, not a full count; callers
     * only test for a value above zero.
     */
    private int getUnReadMsgsCount() {
        int result = 0;
        for (int i = 0; i < FILTERED_LIST.size(); i++) {
            if (FILTERED_LIST.get(i).isReadStatus() == false) {
                result = 1;
                break;
            }
        }
        return result;
    }

    /**
     * Yes updates the database for all rows, then on success flips the in-memory flag on each
     * displayed row and swaps the heading text. Rows that applyFilter left out are the same
     * objects as in feedback_list, so they keep their old flag until the next load.
     */
    public void bookMarkConformationDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sure!!");
        builder.setMessage("" + message)
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                long readStatus = 0;
                                // Re-reads the heading rather than the message, so the heading
                                // text decides the action.
                                if (heading.getText().toString().equalsIgnoreCase(Constant.READ_ALL)) {
                                    readStatus = updateReadStatusForAll(1);
                                    if (readStatus > 0) {
                                        for (int i = 0; i < FILTERED_LIST.size(); i++) {
                                            FILTERED_LIST.get(i).setReadStatus(true);
                                        }
                                        heading.setText("" + Constant.UNREAD_ALL);
                                    }
                                } else {
                                    readStatus = updateReadStatusForAll(0);
                                    if (readStatus > 0) {
                                        for (int i = 0; i < FILTERED_LIST.size(); i++) {
                                            FILTERED_LIST.get(i).setReadStatus(false);
                                        }
                                        heading.setText("" + Constant.READ_ALL);
                                    }
                                }
                                if (listView != null && listView.getAdapter() != null)
                                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No closes the dialog with no changes.
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
