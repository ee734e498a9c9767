/*
 * Shows a swipeable list of complaints read from the local database, with an All/Unread toggle, a
 * location filter with sort options, and per-row actions to mark read, pick up, assign or add a
 * note. onResume sets the tab state, then either calls the inherited syncData or reloads locally
 * through GetDataAsyncTask, which stores its result in the static complaints_list. applyFilter
 * copies complaints_list into the static FILTERED_LIST, sorts it and rebuilds IDs, so the adapter
 * and the detail screen see the same order. Server actions go through PickUpAsyncTask, which on a
 * 200 status logs an analytics event and calls syncData again.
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
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workplulse.listswipelibrary.Attributes;
import com.android.workplulse.listswipelibrary.BaseSwipeAdapter;
import com.android.workplulse.listswipelibrary.SwipeLayout;
import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the All and Unread tabs; the other buttons and row actions
 * use their own listeners.
 */
public class ShowComplaintsActivity extends BaseActivity1 implements OnClickListener {
    private ImageView reset;
    private String TAG = getClass().getName();

    /**
     * Rows the adapter shows, in display order. It is static, so it outlives this activity
     * instance, and every rebuild clears and refills the same list object instead of assigning a
     * new one.
     */
    public static ArrayList<Complaint> FILTERED_LIST = new ArrayList<Complaint>();
    private TextView _allButton, _unReadButton;
    private TextView heading;
    private TextView baseline;

    private ListView listView;

    /**
     * Status filter passed to the database query; it is "All" unless the launching intent carries
     * extras.
     */
    private String status = "All";
    /**
     * Status id passed with status to getAllComplaints; Bundle.getDouble gives 0 when the
     * STATUS_ID key is absent.
     */
    double statusID;

    /**
     * Location and employee ids that narrow the database query; Bundle.getInt gives 0 for a
     * missing key.
     */
    private int mLocationId;
    private int mEmployeeId;


    /**
     * String forms of the iIDs in FILTERED_LIST, kept in the same order. The detail screen
     * receives this list together with the tapped INDEX, so it must be rebuilt whenever
     * FILTERED_LIST is reordered or shrinks.
     */
    private ArrayList<String> IDs = new ArrayList<String>();

    /**
     * Unfiltered result of the last database load, in Complaint's natural order; applyFilter and
     * clearFilter both rebuild FILTERED_LIST from it.
     */
    public static ArrayList<Complaint> complaints_list;


    /**
     * Set by a row tap so that the next onResume re-binds the rows and shows the read flag that
     * the tap set.
     */
    private boolean isFromDetail = false;
    /**
     * True while the Unread tab is active. It narrows the database query, hides the Total line and
     * the read-all heading, and removes rows from view once they are marked read.
     */
    private boolean isUnreadOnly = false;

    /**
     * Set when the filter screen returns. The next onResume then skips its sync or reload once, so
     * the list just filtered in onActivityResult is kept, and the flag is cleared.
     */
    public boolean OPEN_FILTER = false;

    private TextView appliedFilterDetailTx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_complaints);
        init();


    }

    /**
     * Writes readStatus (1 for read, 0 for unread) through the two-argument updateData and returns
     * its count. Callers change the in-memory flags only when the count is above zero.
     */
    private long updateReadStatusForAll(int readStatus) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("readStatus", readStatus);
        return new DatabaseHandler(this).updateData(DatabaseHandler.TABLE_TRN_PLANS, contentValues);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {

        // Coming from the insight screen hides the filter button on this screen.
        boolean isFromInsight = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Each value replaces its default only when the intent carries extras; a key missing
            // from a present bundle yields 0, false or null.
            statusID = extras.getDouble("STATUS_ID");
            status = extras.getString("STATUS");
            mLocationId = extras.getInt("LOCATION_ID");
            mEmployeeId = extras.getInt("EMPLOYEE_ID");
            isFromInsight = extras.getBoolean("IS_FROM_INSIGHT");
        }

        reset = (ImageView) findViewById(R.id.reset);
        // The reset icon clears every filter field and restores the default sort.
        reset.setOnClickListener(view -> clearFilter());

        ImageView _filterView = (ImageView) findViewById(R.id.filter);
        if (isFromInsight) {

            _filterView.setVisibility(View.GONE);
        } else {
            _filterView.setVisibility(View.VISIBLE);

        }

        // The current filter state goes out to FilterActivity and comes back in onActivityResult
        // under FILTER_SELECTION.
        _filterView.setOnClickListener(view -> {
            Intent intent = new Intent(ShowComplaintsActivity.this, FilterActivity.class);
            intent.putExtra("TITLE_ID", TITLE_ID);
            intent.putExtra("EMP_ID_LIST", EMP_IDs);
            intent.putExtra("REGION_ID", regionId);
            intent.putExtra("SORT", sortBy);
            intent.putExtra("SORT_TYPE", sortType);
            intent.putExtra("LOCATIONS", locations);
            startActivityForResult(intent, Constant.FILTER_SELECTION);
        });


        View _backButton = findViewById(R.id.backButton);
        _backButton.setOnClickListener(v -> finish());


        TextView _statusText = (TextView) findViewById(R.id.status);
        _statusText.setText(String.valueOf(status));

        baseline = (TextView) findViewById(R.id.baseline);
        heading = (TextView) findViewById(R.id.heading);
        _allButton = (TextView) findViewById(R.id.all);
        _allButton.setOnClickListener(this);
        _unReadButton = (TextView) findViewById(R.id.unRead);
        _unReadButton.setOnClickListener(this);
        appliedFilterDetailTx = (TextView) findViewById(R.id.appliedFilterDetail);

        baseline.setVisibility(View.VISIBLE);
        // Tapping the heading hides it and asks for confirmation. The heading's own text, READ_ALL
        // or otherwise, decides which way every complaint gets marked.
        heading.setOnClickListener(view -> {
            heading.setVisibility(View.GONE);
            String msg = "Are you sure you want to mark all Complaints as Unread";
            if (heading.getText().toString().equalsIgnoreCase(Constant.READ_ALL)) {
                msg = "Are you sure you want to mark all Complaints as Read";
            }
            bookMarkConformationDialog(msg);
        });

        listView = (ListView) findViewById(R.id.listView);
        ListAdapter listAdapter = new ListAdapter(ShowComplaintsActivity.this);
        listView.setAdapter(listAdapter);
        listAdapter.setMode(Attributes.Mode.Single);
        listView.setOnItemClickListener((parent, view, position, id) -> {

            if (FILTERED_LIST == null)
                return;
            ((SwipeLayout) view.findViewById(R.id.swipe)).close();
            // Marks the row read in memory before leaving; onResume re-binds it because
            // isFromDetail is set.
            isFromDetail = true;
            FILTERED_LIST.get(position).setReadFlag(true);

            Intent intent = new Intent(ShowComplaintsActivity.this, ComplaintDetailsActivity.class);
            intent.putExtra("STATUS", FILTERED_LIST.get(position).getStatus());
            intent.putExtra("NAV_STATUS", status);
            // IDs and INDEX together let the detail screen find the tapped row; both follow
            // FILTERED_LIST order.
            intent.putStringArrayListExtra("IDs", IDs);
            intent.putExtra("ID", FILTERED_LIST.get(position).getiID());
            intent.putExtra("INDEX", position);
            intent.putExtra("GCM", false);
            intent.putExtra("ATTACHMENT_COUNT", FILTERED_LIST.get(position).getAttachmentCount());

            // Request code 1 brings the complaint's new status back to onActivityResult.
            startActivityForResult(intent, 1);
        });
        listView.performClick();
        // A downward pull at the top of the list shows the read/unread-all heading; other moves hide it.
        listView.setOnTouchListener((v, event) -> {

            // The raw Y at touch-down is the reference point for measuring the pull distance.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastY = event.getRawY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                boolean swipeDown;
                // Raw coordinates are not affected by list scrolling. For example, a press at 300
                // followed by a move to 460 gives 160, which counts as a pull; a move to 440 gives
                // 140, which does not.
                swipeDown = event.getRawY() - lastY > 150;

                if (listView.getChildCount() > 0) {
                    // The first child's top must lie strictly between 0 and 20, so the list is at
                    // or near its top. The heading never shows while the Unread tab is active.
                    if (swipeDown && listView.getChildAt(0).getTop() < 20 && listView.getChildAt(0).getTop() > 0) {

                        if (heading.getVisibility() == View.GONE && !isUnreadOnly)
                            heading.setVisibility(View.VISIBLE);

                    } else {
                        if (heading.getVisibility() == View.VISIBLE) {
                            heading.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                lastY = 0;

            }
            // Returning false leaves the event to the list, so scrolling, swipes and item clicks
            // still work.
            return false;
        });
    }

    /**
     * Raw Y of the last touch-down, set back to 0 on release.
     */
    private float lastY;


    @Override
    public void dataRefresh() {
        // Reloads from the local database off the UI thread; doInBackground ignores the empty
        // string argument.
        new GetDataAsyncTask().execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (heading != null) {
            // Each resume starts with the read-all heading hidden; only a pull at the top of the
            // list shows it again.
            heading.setVisibility(View.GONE);
        }

        // Restores the tab styling from isUnreadOnly before any reload, because the query reads
        // that flag.
        if (isUnreadOnly) {
            unReadComplaints();
        } else {
            allComplaints();
        }

        // onActivityResult runs before onResume, so a filter result has already set OPEN_FILTER
        // here and the reload is skipped once.
        if (!OPEN_FILTER) {
            // Online, this calls the inherited syncData; offline, it reloads straight from the
            // local database.
            if (new NetworkDetector(this).isConnectingToInternet()) {
                syncData(false, "");
            } else {
                dataRefresh();
            }
        }
        OPEN_FILTER = false;
        // Re-binds rows after returning from the detail screen so the read flag set on the tap is
        // shown.
        if (isFromDetail) {
            isFromDetail = false;
            if (listView != null && listView.getAdapter() != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }


    /**
     * Filter state passed to FilterActivity and read back from its result. Of these fields,
     * applyFilter reads only locations, sortBy and sortType.
     */
    private String regionId;
    double TITLE_ID;
    private double[] EMP_IDs;
    boolean sortType;
    /**
     * Default sort, which clearFilter restores.
     */
    int sortBy = FilterActivity.MODIFICATION_DATE;
    ArrayList<String> locations;

    @Override
    public void onClick(View v) {
        // Only the All and Unread tabs are registered with this listener. Any click here also
        // reloads, because the database query depends on isUnreadOnly.
        switch (v.getId()) {
            case R.id.all:
                allComplaints();
                break;
            case R.id.unRead:
                unReadComplaints();
                break;
        }
        dataRefresh();
    }

    /**
     * Styles the All tab as selected and disables it so it cannot be tapped again, and clears
     * isUnreadOnly; the caller does the reload.
     */
    private void allComplaints() {

        heading.setVisibility(View.GONE);
        _allButton.setEnabled(false);
        _allButton.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        _unReadButton.setEnabled(true);
        _unReadButton.setTextColor(Color.WHITE);
        isUnreadOnly = false;
    }

    /**
     * Mirror of allComplaints for the Unread tab, setting isUnreadOnly.
     */
    private void unReadComplaints() {

        heading.setVisibility(View.GONE);
        _unReadButton.setEnabled(false);
        _unReadButton.setTextColor(getResources().getColor(R.color.MAIN_HEADER_BG_COLOR));
        _allButton.setEnabled(true);
        _allButton.setTextColor(Color.WHITE);
        isUnreadOnly = true;
    }

    /**
     * Returns 1 as soon as one unread row is found in FILTERED_LIST, otherwise 0. Callers only
     * compare the result against zero to choose the heading text.
     */
    private int getUnReadMsgsCount() {
        int countUnRead = 0;

        for (int i = 0; i < FILTERED_LIST.size(); i++) {
            if (!FILTERED_LIST.get(i).getReadFlag()) {
                countUnRead = 1;
                break;
            }
        }
        return countUnRead;
    }

    /**
     * Opens the note editor for the complaint with this iID; a note that is not blank is sent
     * through addNote.
     */
    private void openNoteDialog(final double id) {
        final Dialog dialog = new Dialog(ShowComplaintsActivity.this, R.style.ThemeDialogCustom);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.note_dialog);
        final EditText text = (EditText) dialog.findViewById(R.id.note);

        // Showing the keyboard is posted to the view's queue so it runs after the dialog window
        // exists. It runs on any focus change, and the requestFocus call below triggers it.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                text.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(ShowComplaintsActivity.this.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        text.requestFocus();

        final Button _addButton = (Button) dialog.findViewById(R.id.add);


        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Add button follows the raw length, so whitespace alone enables it; the click
                // handler below rejects a note that trims to empty.
                if (s.toString().length() > 0) {
                    _addButton.setEnabled(true);
                } else {
                    _addButton.setEnabled(false);
                }
            }
        });

        _addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses trimmed text, but the untrimmed text is what gets sent.
                if (text.getText().toString().trim().length() > 0) {
                    dialog.dismiss();
                    addNote(text.getText().toString(), id);
                } else {
                    Toast.makeText(ShowComplaintsActivity.this, "Please write note", Toast.LENGTH_LONG).show();
                }
            }
        });
        Button _cancelButton = (Button) dialog.findViewById(R.id.cancel);
        _cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts a user note for the complaint id to api/Note. The ADD_NOTE_SUCCESS constant passed as
     * msg selects the analytics event once the request succeeds.
     */
    private void addNote(String data, double id) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("noteActivityId", id);
            jsonObject.put("notes", data);
            jsonObject.put("iconId", Constant.TrnNoteTypeUserNote);
            jsonObject.put("noteId", new UserPreference(ShowComplaintsActivity.this).getNoteId());

            jsonObject.put("appVersion", "4.4.0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserPreference userPreference = new UserPreference(ShowComplaintsActivity.this);
        // The authorization value is the token type and the login auth joined by one space.
        String authString = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
        // Offline, nothing is sent and an error dialog is shown instead.
        if (new NetworkDetector(ShowComplaintsActivity.this).isConnectingToInternet()) {
            new PickUpAsyncTask(ShowComplaintsActivity.this, new APIPreference(ShowComplaintsActivity.this).getAPIUrl() + "api/Note", authString, jsonObject, Constant.ADD_NOTE_SUCCESS).execute("");
        } else {
            DailogService.showDailog(ShowComplaintsActivity.this, "Network Error!!", "Internet Connection not available.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        // Request code 2 is the AssignActivity result. EID is the current responsible user and
        // result is the chosen one; both are posted as an Assign action.
        if (requestCode == 2) {
            if (extras != null) {
                double id = extras.getDouble("ID");
                double oldResUserId = extras.getDouble("EID");

                double newResUserId = extras.getDouble("result");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("caseId", id);
                    jsonObject.put("actionType", "Assign");
                    jsonObject.put("oldResUser", oldResUserId);
                    jsonObject.put("newResUser", newResUserId);
                    jsonObject.put("iconId", Constant.TrnNoteTypeAssign);
                    jsonObject.put("noteId", new UserPreference(ShowComplaintsActivity.this).getNoteId());

                    jsonObject.put("appVersion", "4.4.0");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UserPreference userPreference = new UserPreference(ShowComplaintsActivity.this);
                String authString = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
                if (new NetworkDetector(ShowComplaintsActivity.this).isConnectingToInternet()) {
                    new PickUpAsyncTask(ShowComplaintsActivity.this, new APIPreference(ShowComplaintsActivity.this).getAPIUrl() + "api/complaint/assignpickup", authString, jsonObject, Constant.ASSIGN_SUCCESS).execute("");
                } else {
                    DailogService.showDailog(ShowComplaintsActivity.this, "Network Error!!", "Internet Connection not available.");
                }
            }
        } else if (requestCode == 4) {
            if (extras != null) {
                extras.getString("result");
            }
        } else if (requestCode == 1) {
            // This is the detail-screen result. The local status and statusID hide the fields of
            // the same names, so the screen's own query filter stays unchanged.
            if (extras != null) {
                double id = extras.getDouble("ID");
                double statusID = extras.getDouble("STATUS_ID");
                String status = extras.getString("STATUS");
                // Matches by iID rather than by position, so a reordered list still updates the
                // right row; the color is looked up from statusID in the local database.
                for (int i = 0; i < FILTERED_LIST.size(); i++) {
                    if (FILTERED_LIST.get(i).getiID() == id) {
                        if (status != null) {
                            FILTERED_LIST.get(i).setStatus(status);
                            String colorStatus = new DatabaseHandler(this).getStatusButtonColorCode(statusID);

                            FILTERED_LIST.get(i).setStatusColorCode(colorStatus);
                        }
                    }
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } else if (requestCode == Constant.FILTER_SELECTION) {

            // Set before the extras check, so the following onResume skips its reload even when
            // the filter screen returned no data.
            OPEN_FILTER = true;
            if (extras != null) {
                locations = extras.getStringArrayList("LOCATIONS");
                sortBy = extras.getInt("SORT");
                sortType = extras.getBoolean("SORT_TYPE");

                TITLE_ID = extras.getDouble("TITLE_ID");
                EMP_IDs = extras.getDoubleArray("EMP_ID_LIST");
                regionId = extras.getString("REGION_ID");
                // applyFilter recomputes FILTERED_LIST from complaints_list using the returned
                // locations and sort.
                applyFilterString();
                applyFilter();

            }
        }

    }

    /**
     * Keeps the applied-filter detail text hidden.
     */
    private void applyFilterString() {
        appliedFilterDetailTx.setVisibility(View.GONE);
    }


    /**
     * Resets every filter field, rebuilds FILTERED_LIST and IDs from complaints_list, then runs
     * applyFilter. With no filter set, applyFilter sorts by modification date and hides the reset
     * button.
     */
    private void clearFilter() {
        // These defaults must match the field initialisers, e.g. sortBy MODIFICATION_DATE.
        TITLE_ID = 0;
        EMP_IDs = null;
        regionId = null;
        sortBy = FilterActivity.MODIFICATION_DATE;
        sortType = false;
        locations = null;
        // addAll needs complaints_list to be non-null, so this depends on a load having completed.
        FILTERED_LIST.clear();
        FILTERED_LIST.addAll(complaints_list);
        if (!IDs.isEmpty()) {
            IDs.clear();
        }
        for (int i = 0; i < complaints_list.size(); i++) {
            IDs.add("" + complaints_list.get(i).getiID());

        }
        reset.setVisibility(View.INVISIBLE);
        appliedFilterDetailTx.setVisibility(View.GONE);
        applyFilter();
    }

    /**
     * Rebuilds FILTERED_LIST from complaints_list, sorts it, refreshes IDs in the new order and
     * notifies the adapter. The reset button is shown only when a location list is set or
     * creation-date sort is chosen.
     */
    private void applyFilter() {
        Boolean isFilterApplied = false;
        // A set location list keeps only complaints whose location ID, turned into a string with
        // String.valueOf, equals one of the strings ignoring case. Rows come out grouped by
        // location order before the sort. An empty list leaves FILTERED_LIST empty but still
        // counts as an applied filter.
        if (locations != null) {
            FILTERED_LIST.clear();
            if (locations.size() > 0) {
                for (int i = 0; i < locations.size(); i++) {
                    for (int j = 0; j < complaints_list.size(); j++) {
                        if (locations.get(i).equalsIgnoreCase(String.valueOf(complaints_list.get(j).getLocationID()))) {
                            FILTERED_LIST.add(complaints_list.get(j));
                        }
                    }
                }
            }
            isFilterApplied = true;
        } else {
            FILTERED_LIST.clear();
            FILTERED_LIST.addAll(complaints_list);
        }

        if (FILTERED_LIST.size() != 0) {
            // CREATION_DATE sorts by date, ascending when sortType is true. MODIFICATION_DATE is
            // the default. Any other value sorts by date descending.
            if (sortBy == FilterActivity.CREATION_DATE) {
                if (sortType) {
                    Collections.sort(FILTERED_LIST, Complaint.sortByDate);

                } else {
                    Collections.sort(FILTERED_LIST, Complaint.sortByDateDes);
                }
                isFilterApplied = true;
            } else if (sortBy == FilterActivity.MODIFICATION_DATE) {
                // Compares o2's last-modified string with o1's. If o1's string is less than o2's,
                // the result is positive and o2 is placed first, so larger strings come first.
                Collections.sort(FILTERED_LIST, new Comparator<Complaint>() {
                    @Override
                    public int compare(Complaint o1, Complaint o2) {
                        String o1Time = o1.getLastModifiedTime();
                        String o2Time = o2.getLastModifiedTime();
                        return o2Time.compareTo(o1Time);
                    }
                });
            } else {
                Collections.sort(FILTERED_LIST, Complaint.sortByDateDes);
            }
        }

        // IDs is rebuilt after sorting so its order matches the rows, because the detail screen
        // receives IDs with a row index.
        if (!IDs.isEmpty()) {
            IDs.clear();
        }
        for (int i = 0; i < FILTERED_LIST.size(); i++) {
            IDs.add("" + FILTERED_LIST.get(i).getiID());

        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        if (isFilterApplied) {
            prepareFilterDetail();
            reset.setVisibility(View.VISIBLE);
        } else {
            reset.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Asks before picking up. Yes forwards the case id and the current responsible user to
     * pickUpAction; No only closes the dialog.
     */
    public void pickUpConfirmationDailog(final Context context, String title, String msg, final double cId, final double resEmpID) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("" + title);
        builder1.setMessage("" + msg);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        pickUpAction(cId, resEmpID, context);

                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Posts a Pickup action that moves the case from oldResEmpID to the current employee taken
     * from UserPreference. It uses the same endpoint as assignment, and PICKUP_SUCCESS selects the
     * analytics event.
     */
    public void pickUpAction(final double cId, final double oldResEmpID, final Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("caseId", cId);
            jsonObject.put("actionType", "Pickup");
            jsonObject.put("oldResUser", oldResEmpID);
            jsonObject.put("newResUser", new UserPreference(context).getEmpId());
            jsonObject.put("iconId", Constant.TrnNoteTypePickup);
            jsonObject.put("noteId", new UserPreference(context).getNoteId());

            jsonObject.put("appVersion", "4.4.0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserPreference userPreference = new UserPreference(context);
        String authString = userPreference.getTokenType() + " " + userPreference.getLoginAuth();
        if (new NetworkDetector(context).isConnectingToInternet()) {
            new PickUpAsyncTask(context, new APIPreference(this).getAPIUrl() + "api/complaint/assignpickup", authString, jsonObject, Constant.PICKUP_SUCCESS).execute("");
        } else {
            DailogService.showDailog(this, "Network Error!!", "Internet Connection not available.");
        }
    }

    /**
     * Yes marks every complaint read when the heading says READ_ALL, and unread otherwise, then
     * flips the heading text. The in-memory flags change only if the database update touched at
     * least one row.
     */
    public void bookMarkConformationDialog(final String msg) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Sure!!");
        builder1.setMessage("" + msg);
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (heading.getText().toString().equalsIgnoreCase(Constant.READ_ALL)) {
                            long rowCount = updateReadStatusForAll(1);
                            if (rowCount > 0) {
                                for (int i = 0; i < FILTERED_LIST.size(); i++) {
                                    FILTERED_LIST.get(i).setReadFlag(true);
                                }
                                heading.setText("" + Constant.UNREAD_ALL);
                            }

                        } else {
                            long rowCount = updateReadStatusForAll(0);
                            if (rowCount > 0) {
                                for (int i = 0; i < FILTERED_LIST.size(); i++) {
                                    FILTERED_LIST.get(i).setReadFlag(false);
                                }
                                heading.setText("" + Constant.READ_ALL);
                            }
                        }
                        // Re-binding also recomputes the counts that getCount shows.
                        if (listView != null && listView.getAdapter() != null) {
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }

                    }

                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    /**
     * Swipe adapter over FILTERED_LIST; swiping a row reveals the mark-read, pick-up, assign and
     * note actions.
     */
    class ListAdapter extends BaseSwipeAdapter {
        private Activity activity;

        private LayoutInflater inflater = null;

        public ListAdapter(Activity a) {
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Besides returning the row count, this recounts unread rows and refreshes the Total line
         * and the Unread tab label on every call. For example, 5 rows with 2 unread show "5 Total
         * & 2 Unread" and "Unread : 2"; the Total line is hidden in the Unread tab.
         */
        public int getCount() {
            int unreadCount = 0;
            for (int i = 0; i < FILTERED_LIST.size(); i++) {
                if (!FILTERED_LIST.get(i).getReadFlag()) {
                    unreadCount++;
                }
            }
            if (isUnreadOnly) {
                baseline.setVisibility(View.GONE);
            } else {
                baseline.setVisibility(View.VISIBLE);
                baseline.setText("" + FILTERED_LIST.size() + " Total" + " & " + unreadCount + " Unread");
            }
            _unReadButton.setText("Unread : " + unreadCount);
            return FILTERED_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both just the position; rows are read from FILTERED_LIST directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe;
        }

        /**
         * Inflates a new row and caches its views in a Holder stored as the view's tag, which
         * fillValues reads back.
         */
        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            View v = LayoutInflater.from(activity).inflate(R.layout.complaint_list_cell, null);
            Holder holder = new Holder();
            holder.swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(i));
            holder.address = (TextView) v.findViewById(R.id.address);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.pcase = (TextView) v.findViewById(R.id.pcase);
            holder.pc = (TextView) v.findViewById(R.id.pc);
            holder.statusButton = (Button) v.findViewById(R.id.status);
            holder.time = (TextView) v.findViewById(R.id.avgTime);
            holder.icon = (ImageView) v.findViewById(R.id.icon);
            holder.readMark = (TextView) v.findViewById(R.id.readMark);
            holder.pickUp = (TextView) v.findViewById(R.id.pickUp);
            holder.assign = (TextView) v.findViewById(R.id.assign);

            holder.notes = (TextView) v.findViewById(R.id.notes);
            holder.escalatedIndicator = (ImageView) v.findViewById(R.id.escalatedIndicator);
            holder.fyiIndicator = (ImageView) v.findViewById(R.id.fyiIndicator);
            holder.noteCount = (TextView) v.findViewById(R.id.noteCount);
            holder.attachmentCount = (TextView) v.findViewById(R.id.attachmentCount);
            v.setTag(holder);

            return v;
        }

        /**
         * Binds the row at position from FILTERED_LIST and wires its swipe actions. The listeners
         * capture position, so they act on whatever row sits at that index when clicked.
         */
        @Override
        public void fillValues(final int position, View v) {
            Holder tempHolder = null;

            if (v != null) {
                tempHolder = (Holder) v.getTag();
            }

            tempHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            //add drag edges.
            tempHolder.swipeLayout.setDragEdges(SwipeLayout.DragEdge.Left, SwipeLayout.DragEdge.Right);

            tempHolder.swipeLayout.setBottomViewIds(R.id.bottom_wrapper, R.id.bottom_wrapper_2, -1, -1);

            tempHolder.swipeLayout.addRevealListener(R.id.readMark, new SwipeLayout.OnRevealListener() {
                @Override
                public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {

                }
            });

            String rowStatus = FILTERED_LIST.get(position).getStatus();
            tempHolder.pc.setText("PC#: " + FILTERED_LIST.get(position).getPc());
            tempHolder.pcase.setText("Case#: " + FILTERED_LIST.get(position).getTktCaseNumber());
            tempHolder.statusButton.setText("" + rowStatus);
            GradientDrawable bgShape = (GradientDrawable) tempHolder.statusButton.getBackground();
            // Color.parseColor throws for a string it cannot parse, so status color codes must be
            // values such as #RRGGBB. The background must be a GradientDrawable for the cast to
            // work.
            bgShape.setColor(Color.parseColor(FILTERED_LIST.get(position).getStatusColorCode()));

            // A stored literal "null" string is treated like a missing comment; any other comment
            // is rendered as HTML.
            if (FILTERED_LIST.get(position).getComments() != null && !"null".equalsIgnoreCase(FILTERED_LIST.get(position).getComments())) {
                tempHolder.address.setText(Html.fromHtml(FILTERED_LIST.get(position).getComments()));
            } else {
                tempHolder.address.setText("");
            }

            tempHolder.title.setText("" + FILTERED_LIST.get(position).getActionItem());
            tempHolder.name.setText("" + FILTERED_LIST.get(position).getTktAssignedTo());
            tempHolder.time.setText("" + DateService.convertGMTTODeviceDefaultTime(ShowComplaintsActivity.this, FILTERED_LIST.get(position).getCreatedDate()));

            // Unread rows show the icon and offer Mark As Read; read rows hide it and offer Mark
            // As Unread. The label set here is what the click handler below tests.
            if (FILTERED_LIST.get(position).getReadFlag() == false) {
                tempHolder.icon.setVisibility(View.VISIBLE);
                tempHolder.readMark.setText("Mark As Read");
                FILTERED_LIST.get(position).setReadFlag(false);
            } else {

                tempHolder.icon.setVisibility(View.INVISIBLE);
                tempHolder.readMark.setText("Mark As Unread");
                FILTERED_LIST.get(position).setReadFlag(true);
            }

            if (FILTERED_LIST.get(position).getNoteCount() > 0) {
                tempHolder.noteCount.setText("" + FILTERED_LIST.get(position).getNoteCount());
                tempHolder.noteCount.setVisibility(View.VISIBLE);
            } else {
                tempHolder.noteCount.setVisibility(View.GONE);
            }

            if (FILTERED_LIST.get(position).getAttachmentCount() > 0) {
                tempHolder.attachmentCount.setText("" + FILTERED_LIST.get(position).getAttachmentCount());
                tempHolder.attachmentCount.setVisibility(View.VISIBLE);
            } else {
                tempHolder.attachmentCount.setVisibility(View.GONE);
            }

            // The heading text reflects the whole list, not this row: it is READ_ALL while any row
            // is unread.
            if (getUnReadMsgsCount() > 0) {
                heading.setText("" + Constant.READ_ALL);
            } else {
                heading.setText("" + Constant.UNREAD_ALL);
            }

            final Holder finalHolder = tempHolder;
            tempHolder.readMark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeLayout.close();
                    // The current label, compared ignoring case, decides the direction. The
                    // database row is matched by iID.
                    if (finalHolder.readMark.getText().toString().equalsIgnoreCase("Mark as unread")) {
                        ContentValues contentValues = new ContentValues();

                        contentValues.put("readStatus", 0);

                        long rowCount = new DatabaseHandler(ShowComplaintsActivity.this).updateData(DatabaseHandler.TABLE_TRN_PLANS, contentValues, "iID = ?", FILTERED_LIST.get(position).getiID() + "");

                        if (rowCount > 0) {
                            finalHolder.icon.setVisibility(View.VISIBLE);
                            finalHolder.readMark.setText("Mark As Read");
                            FILTERED_LIST.get(position).setReadFlag(false);
                            notifyDataSetChanged();
                        }
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("readStatus", 1);
                        long rowCount = new DatabaseHandler(ShowComplaintsActivity.this).updateData(DatabaseHandler.TABLE_TRN_PLANS, contentValues, "iID = ?", FILTERED_LIST.get(position).getiID() + "");


                        if (rowCount > 0) {
                            FILTERED_LIST.get(position).setReadFlag(true);
                            finalHolder.icon.setVisibility(View.INVISIBLE);
                            finalHolder.readMark.setText("Mark As Unread");
                            // In the Unread tab, a row that becomes read leaves the list, and the
                            // same index is removed from IDs so the two stay aligned.
                            if (isUnreadOnly) {
                                FILTERED_LIST.remove(position);
                                IDs.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            // A checkForAssign value above zero is required for both pick-up and assign.
            int checkForAssign = FILTERED_LIST.get(position).getCheckForAssign();

            // Pick up is offered only when the current employee is not the responsible user, the
            // status is not "closed" in any case, and checkForAssign is positive.
            if (new UserPreference(ShowComplaintsActivity.this).getEmpId() != FILTERED_LIST.get(position).getResUserID()
                    && !rowStatus.equalsIgnoreCase("closed") && checkForAssign > 0) {
                tempHolder.pickUp.setVisibility(View.VISIBLE);
            } else {
                tempHolder.pickUp.setVisibility(View.GONE);
            }

            tempHolder.pickUp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeLayout.close();
                    // The responsible user is passed as the old owner in the Pickup request.
                    pickUpConfirmationDailog(ShowComplaintsActivity.this, Constant.PICKUP_ALERT_TITLE, "" + Constant.PICKUP_ALERT_MSG, FILTERED_LIST.get(position).getiID(), FILTERED_LIST.get(position).getResUserID());
                }
            });

            // Unlike pick-up, assign does not check the current employee.
            if (!rowStatus.equalsIgnoreCase("closed") && checkForAssign > 0) {
                tempHolder.assign.setVisibility(View.VISIBLE);
            } else {
                tempHolder.assign.setVisibility(View.GONE);
            }

            if (FILTERED_LIST.get(position).isEscalated()) {
                tempHolder.escalatedIndicator.setVisibility(View.VISIBLE);
            } else {
                tempHolder.escalatedIndicator.setVisibility(View.GONE);
            }

            // FYI rows hide both actions, overriding the rules above.
            if (FILTERED_LIST.get(position).isFyi()) {
                tempHolder.assign.setVisibility(View.GONE);
                tempHolder.pickUp.setVisibility(View.GONE);
                tempHolder.fyiIndicator.setVisibility(View.VISIBLE);
            } else {
                tempHolder.fyiIndicator.setVisibility(View.GONE);
            }

            tempHolder.assign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeLayout.close();
                    Intent intent = new Intent(ShowComplaintsActivity.this, AssignActivity.class);
                    intent.putExtra("ID", FILTERED_LIST.get(position).getiID());
                    intent.putExtra("EID", FILTERED_LIST.get(position).getResUserID());
                    intent.putExtra("LOCATION_ID", FILTERED_LIST.get(position).getLocationID());
                    // Request code 2 brings the chosen user back to onActivityResult, which posts
                    // the Assign request.
                    startActivityForResult(intent, 2);
                }
            });
            tempHolder.notes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.swipeLayout.close();

                    openNoteDialog(FILTERED_LIST.get(position).getiID());

                }
            });


        }

        /**
         * Views of one row, stored as that row's tag by generateView.
         */
        private class Holder {
            ImageView icon;
            ImageView escalatedIndicator;
            SwipeLayout swipeLayout;
            TextView title;
            TextView address;
            TextView time;
            TextView name, pc, pcase, notes, assign, pickUp, readMark;
            Button statusButton;
            ImageView fyiIndicator;
            TextView noteCount;
            TextView attachmentCount;
        }
    }


    /**
     * Loads complaints from the local database using the current status, unread, location and
     * employee criteria. It then rebuilds IDs and FILTERED_LIST and applies the filter again on
     * the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDataAsyncTask extends AsyncTask<String, Void, String> {
        private String TAG = "GetDataAsyncTask";
        private CustomProgress customProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(ShowComplaintsActivity.this, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... uri) {
            try {
                // If an exception is thrown, complaints_list keeps its previous value, because the
                // assignment never happens.
                complaints_list = new DatabaseHandler(ShowComplaintsActivity.this).getAllComplaints(status, statusID, isUnreadOnly, mLocationId, mEmployeeId);

                if (complaints_list != null) {
                    // Collections.sort uses Complaint's natural order; applyFilter then applies
                    // its own sort to FILTERED_LIST.
                    Collections.sort(complaints_list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customProgress.dismiss();
            // IDs and the adapter's FILTERED_LIST change here on the UI thread, so the list never
            // lays out a half-changed list.
            if (!IDs.isEmpty()) {
                IDs.clear();
            }

            if (complaints_list != null) {
                for (int i = 0; i < complaints_list.size(); i++) {
                    IDs.add("" + complaints_list.get(i).getiID());

                }
            }
            FILTERED_LIST.clear();
            FILTERED_LIST.addAll(complaints_list);
            // Whenever listView exists, applyFilter sets the reset visibility again, so its choice
            // is what the user sees.
            if (FILTERED_LIST != null) {
                if(FILTERED_LIST.size() == 0){
                    if(reset != null) {
                        reset.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(reset != null) {
                        reset.setVisibility(View.VISIBLE);
                    }
                }
                if (listView != null) {
                    applyFilter();

                }

                if (getUnReadMsgsCount() > 0) {
                    heading.setText("" + Constant.READ_ALL);
                } else {
                    heading.setText("" + Constant.UNREAD_ALL);
                }


            }

        }
    }

    /**
     * Posts one JSON action with the authorization value and shows a progress dialog while it
     * runs; msg names the action for analytics.
     */
    class PickUpAsyncTask extends AsyncTask<String, Void, String> {

        String authString;
        String msg;
        private String TAG = "PickUpAsyncTask";
        private Context context;
        private String URL;
        private JSONObject jsonObject;
        private CustomProgress customProgress;

        public PickUpAsyncTask(Context context, String url, String authString, JSONObject jsonObject, String msg) {
            this.context = context;
            URL = url;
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
        protected String doInBackground(String... uri) {
            String result = null;
            try {
                // Exceptions are caught here, leaving result null for the error dialog.
                result = new ServerConnection(context).makePostAuthRequest(URL, jsonObject, authString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customProgress.dismiss();
            // Success is read from the shared Constant.STATUS_CODE, not from result.
            if (Constant.STATUS_CODE == 200) {

                if (Constant.ASSIGN_SUCCESS.equalsIgnoreCase(msg)) {
                    AnalyticsUtil.addEvent(context, Constant.EVENT_ASSIGN);
                } else if (Constant.PICKUP_SUCCESS.equalsIgnoreCase(msg)) {
                    AnalyticsUtil.addEvent(context, Constant.EVENT_PICKUP);
                } else if (Constant.ADD_NOTE_SUCCESS.equalsIgnoreCase(msg)) {
                    AnalyticsUtil.addEvent(context, Constant.EVENT_ADD_NOTE);
                }
                // A successful action triggers the inherited syncData with the action's message.
                syncData(false, msg);
            } else {
                // context is cast to Activity, so this task must be created with an Activity.
                DailogService.errorDialog((Activity) context, result, Constant.STATUS_CODE);
            }
        }
    }

    private void prepareFilterDetail() {
        if (locations != null && locations.size() != 1) {
            String detail = locations.size() + " locations";
        }
        appliedFilterDetailTx.setVisibility(View.GONE);
    }
}
