/*
 * Wraps every screen that extends it in two slide-out drawers and runs the data sync with the
 * server. onCreate attaches a left and a right drawer, and a subclass must then call setContent so
 * their panels get wired: the left panel opens case or feedback insight screens, and the right
 * panel shows the user, the sync-day pickers kept in RememberPreference, the complaints/feedback
 * role switch, resync, logout and info links. syncData posts to api/Sync through SyncDataAsyncTask
 * when the token is still valid; otherwise it logs in again with stored credentials, and loginDone
 * resumes the sync using the fromMain and syncAll fields. SyncDataAsyncTask and its callers share
 * the static Constant.STATUS_CODE, and dataRefresh and dataRefreshAccordingToTime are empty hooks
 * called after a sync or a sync-day change.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.workplulse.libdrawermenu.MenuDrawer;
import com.android.workplulse.libdrawermenu.Position;
import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Employee;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.model.Title;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.LoginInterface;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.Parser;
import com.welvozo.workpulse.util.ServerConnection;
import com.welvozo.workpulse.util.UserLoginTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements LoginInterface {

    // Define a key for saving the active view id
    private static final String STATE_ACTIVE_VIEW_ID = "com.welvozo.workpulse.BaseActivity.activeViewId";
    /**
     * Holds the same key string as STATE_ACTIVE_VIEW_ID, so both puts in onSaveInstanceState write
     * one Bundle entry.
     */
    private static final String STATE_ACTIVE_VIEW_ID1 = "com.welvozo.workpulse.BaseActivity.activeViewId";

    /**
     * Keys under which each drawer's saveState parcelable is kept across recreation.
     */
    private static final String STATE_RIGHT_DRAWER = "com.welvozo.workpulse.BaseActivity.menuDrawer";
    private static final String STATE_LEFT_DRAWER = "com.welvozo.workpulse.BaseActivity.leftDrawer";
    // Set menu drawer for right side
    public MenuDrawer rightDrawer;
    public MenuDrawer leftDrawer;
    UserPreference userPreference;
    /**
     * Only read from and written back to the saved Bundle by the code here.
     */
    private int mActiveViewId;
    private String TAG = "BaseActivity";
    /**
     * Kept in fields because the re-login path loses the call's arguments; loginDone reads these
     * to resume the sync with the same flags.
     */
    private boolean fromMain;
    /**
     * Assigned in initRightPanelList; the sync-day dialogs write to cases and feedback, so those
     * dialogs only work after the right panel was initialised.
     */
    TextView feedback,cases,title;
    /**
     * Last sync task started; syncToMaster checks its status so a second sync is not launched
     * while one is running.
     */
    private AsyncTask<String, Void, String> threadRunning;
    private boolean syncAll;

    /**
     * Must be called after onCreate. Both drawers get the same layout, and the header's left and
     * right image buttons are wired to open them.
     */
    public void setContent(int layoutId, boolean isForOpenRightMenu) {


        // The panel layouts were set as menu views in onCreate, so findViewById here finds the
        // panel rows.
        initLeftList();
        initRightPanelList();

        leftDrawer.setContentView(layoutId);
        rightDrawer.setContentView(layoutId);


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftDrawer.openMenu();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the right panel on each open so the name, sync days and role checkboxes
                // show current preferences.
                initRightPanelList();
                rightDrawer.openMenu();
            }
        });



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the view id comes from this Bundle; drawer states are restored in
        // onRestoreInstanceState.
        if (savedInstanceState != null) {
            mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
        }
        leftDrawer = MenuDrawer.attach(this, 1, Position.LEFT);
        leftDrawer.setMenuView(R.layout.activity_left_panel);

        rightDrawer = MenuDrawer.attach(this, 1, Position.RIGHT);
        rightDrawer.setMenuView(R.layout.activity_right_panel);


    }

    /**
     * Lists job titles; type 1 opens CaseInsightActivity, any other value opens
     * FeedbackInsightActivity. Both get the picked title (empty string when null) and its id under
     * TITLE_ID.
     */
    private void openTitleDialog(ArrayList<Title> list, int type) {

        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside only dismisses the dialog, leaving the drawer open and nothing started.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.spinner_list);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("Select Title");
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        TitleListAdapter adapter = new TitleListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                dialog.dismiss();
                // Closes the drawers before leaving so they are not open when the user comes back.
                closeDrawer();
                if(type == 1) {
                    Intent intent = new Intent(BaseActivity.this, CaseInsightActivity.class);
                    intent.putExtra(Constant.INSIGHT_TITLE,list.get(pos).getTitle()!=null?list.get(pos).getTitle():"");
                    intent.putExtra("TITLE_ID", list.get(pos).getId());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(BaseActivity.this, FeedbackInsightActivity.class);
                    intent.putExtra(Constant.INSIGHT_TITLE,list.get(pos).getTitle()!=null?list.get(pos).getTitle():"");
                    intent.putExtra("TITLE_ID", list.get(pos).getId());
                    startActivity(intent);
                }
            }


        });
        dialog.show();

    }

    /**
     * The picked label is stored unchanged, for example "45 days", and then
     * dataRefreshAccordingToTime(true) lets the subclass reload complaint data.
     */
    private void openComplaintDialog(ArrayList<String> list) {

        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.spinner_list);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("Sync days for Complaint");
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        OptionListAdapter adapter = new OptionListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                dialog.dismiss();
                closeDrawer();
                cases.setText(""+list.get(pos));
                new RememberPreference(BaseActivity.this).updateComplaintHistoryTime(list.get(pos));
                dataRefreshAccordingToTime(true);
            }

        });
        dialog.show();

    }

    /**
     * Display strips one leading zero while storage keeps the label as listed: picking "07 days"
     * shows "7 days" but stores "07 days".
     */
    private void openFeedbackDialog(ArrayList<String> list) {

        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.spinner_list);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText("Sync days for Feedback");
        ListView listView = (ListView) dialog.findViewById(R.id.list);
        OptionListAdapter adapter = new OptionListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                dialog.dismiss();
                closeDrawer();
                String text = list.get(pos);
                if(text!=null){
                    if(text.startsWith("0")){
                        feedback.setText(""+list.get(pos).substring(1));
                    }else feedback.setText(""+list.get(pos));
                }
                    // The stored value keeps its zero; initRightPanelList strips it again when it
                    // shows the saved choice.
                    new RememberPreference(BaseActivity.this).updateFeedbackHistoryTime(list.get(pos));
                    dataRefreshAccordingToTime(false);

            }

        });
        dialog.show();

    }


    /**
     * Runs again on every right-drawer open, so each call replaces the previous click listeners
     * instead of adding to them.
     */
    private void initRightPanelList(){
        userPreference = new UserPreference(this);
        TextView name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);

        Employee employee = null;
        // Queries the employee only if the local database exists; otherwise the name comes from
        // the first and last names in UserPreference.
        if (new DatabaseHandler(this).checkDataBase()) {
            employee = new DatabaseHandler(this).getEmployeeBasicInfo(userPreference.getEmpId());
            title.setText("(" + employee.getTitle() + ")");
        }
        if (employee != null) {
            name.setText(employee.getFullName());
        } else {
            name.setText(userPreference.getFirstName() + " " + userPreference.getLastName());
        }

        // Complaint choices have no zero-padded entries, so they are shown exactly as stored.
        ArrayList<String>complaintList=new ArrayList<>();
        complaintList.add("15 days");
        complaintList.add("30 days");
        complaintList.add("45 days");
        complaintList.add("60 days");


       // "07 days" is the only padded entry; the panel and OptionListAdapter both show it as "7
       // days".
       final ArrayList<String>feedbackList=new ArrayList<>();
        feedbackList.add("07 days");
        feedbackList.add("15 days");
        feedbackList.add("30 days");
        feedbackList.add("45 days");
        feedbackList.add("60 days");

        TextView appversion=(TextView)findViewById(R.id.app_version);
        appversion.setText("4.4.0");
        LinearLayout caseSpinner = (LinearLayout) findViewById(R.id.casesSpinner);
        cases=(TextView)findViewById(R.id.cases);
        String complaintTime=new RememberPreference(this).getComplaintHistoryTime();
        cases.setText(""+complaintTime);
        caseSpinner.setOnClickListener(v -> {
            openComplaintDialog(complaintList);
        });
        feedback=(TextView)findViewById(R.id.feedback);
        String feedBackTime=new RememberPreference(this).getFeedbackHistoryTime();
        // With nothing stored, the feedback label keeps the text from the layout.
        if(feedBackTime!=null){
            if(feedBackTime.startsWith("0")){
                feedback.setText(""+feedBackTime.substring(1));
            }else feedback.setText(""+feedBackTime);
        }

        LinearLayout feedBackSpinner = (LinearLayout) findViewById(R.id.feedbackSpinner);

        feedBackSpinner.setOnClickListener(v -> {
            openFeedbackDialog(feedbackList);
        });

        CheckBox checkBox = findViewById(R.id.feedbackCheckbox);
        CheckBox checkBox1 = findViewById(R.id.complaintsCheckbox);

        // A true value from getIsOnMainScreen ticks the complaints box and a false one ticks
        // feedback; exactly one box starts checked.
        boolean isComplaintRoleEnabled = new RememberPreference(this).getIsOnMainScreen();
        if (isComplaintRoleEnabled) {
            checkBox.setChecked(false);
            checkBox1.setChecked(true);
        } else {
            checkBox.setChecked(true);
            checkBox1.setChecked(false);
        }


        LinearLayout feedBackLayout = findViewById(R.id.feedbackCheckboxLayout);
        LinearLayout complaintsLayout = findViewById(R.id.complaintsCheckboxLayout);

        // Tapping the role already chosen does nothing. Otherwise the role is saved, the other
        // main screen starts, and this one finishes so Back does not return to it.
        feedBackLayout.setOnClickListener(v -> {
            if (!checkBox.isChecked()) {
                checkBox.setChecked(true);
                checkBox1.setChecked(false);
                new RememberPreference(this).updateComplaintRole(false);
                startActivity(new Intent(this, FeedbackMainActivity.class));
                finish();
            }
        });

        complaintsLayout.setOnClickListener(v -> {
            if (!checkBox1.isChecked()) {
                checkBox1.setChecked(true);
                checkBox.setChecked(false);
                new RememberPreference(this).updateComplaintRole(true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        });




        // Full resync: fromMain is true, the empty message suppresses the success toast, and
        // syncAll sends lastRowNum 0 and clears local tables once the server answers 200.
        LinearLayout reSync = (LinearLayout) findViewById(R.id.reSync);
        reSync.setOnClickListener(v -> {
                syncData(true, "",true);
        });

        LinearLayout logout = (LinearLayout) findViewById(R.id.Logout);
        logout.setOnClickListener(v -> {
            DailogService.logoutTask(BaseActivity.this);
        });
        View introLayout = findViewById(R.id.introScreenLayout);
        introLayout.setOnClickListener(v -> {
            closeDrawer();
            Intent introIntent = new Intent(BaseActivity.this,IntroScreenActivity.class);
            introIntent.putExtra("fromSettings",true);
            startActivity(introIntent);
        });
        View notificationSettingView = findViewById(R.id.lay_notification_setting);
        notificationSettingView.setOnClickListener(v -> {
            closeDrawer();
            Intent webViewIntent = new Intent(BaseActivity.this,WebViewActivity.class);
            // The page URL is the web-view base URL with employee/notification appended.
            webViewIntent.putExtra("URL",new APIPreference(BaseActivity.this).getWebViewAPIUrl()+"employee/notification");
            webViewIntent.putExtra("TITLE","Notification Settings");
            startActivity(webViewIntent);
        });
        View whatsNewView = findViewById(R.id.ll_whats_new);
        whatsNewView.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, AppInfoActivity.class).putExtra("class","What's New"));
        });
        View helpView = findViewById(R.id.ll_help);
        helpView.setOnClickListener(v -> {
            closeDrawer();
            startActivity(new Intent(this, AppInfoActivity.class).putExtra("class","Help"));
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 11 dips at density 1.5 gives
     * 16.5 + 0.5 = 17.0, so 17 pixels.
     */
    public int getPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * The area manager row reads titles from the database on each tap and opens the title dialog
     * in case mode (type 1); the drawer closes only after a title is picked.
     */
    private void initLeftList() {

        LinearLayout areaManager = (LinearLayout) findViewById(R.id.areaManager);
        areaManager.setOnClickListener(v -> {
            DatabaseHandler dbHandler = new DatabaseHandler(this);

            ArrayList<Title> titles = dbHandler.getTitles();
            openTitleDialog(titles, 1);
        });
        View locationLayout=findViewById(R.id.location);
        locationLayout.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(BaseActivity.this, CaseInsightActivity.class);
           // The case screen receives Constant.FROM_LOCATION while the feedback screen below
           // receives the literal "Location".
           intent.putExtra(Constant.INSIGHT_TITLE,Constant.FROM_LOCATION);
            startActivity(intent);
        });
        View location=findViewById(R.id.ll_by_location);
        location.setOnClickListener(v -> {
            closeDrawer();
            Intent intent = new Intent(BaseActivity.this, FeedbackInsightActivity.class);
            intent.putExtra(Constant.INSIGHT_TITLE,"Location");
            startActivity(intent);
        });

    }

    /**
     * Null checks let listeners call this even if a drawer was never attached.
     */
    private void closeDrawer() {
        if (leftDrawer != null)
            leftDrawer.closeMenu();
        if (rightDrawer != null)
            rightDrawer.closeMenu();

    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // Restores each drawer from the parcelable written in onSaveInstanceState under the
        // matching key.
        rightDrawer.restoreState(inState.getParcelable(STATE_RIGHT_DRAWER));
        leftDrawer.restoreState(inState.getParcelable(STATE_LEFT_DRAWER));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_RIGHT_DRAWER, rightDrawer.saveState());
        outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);

        outState.putParcelable(STATE_LEFT_DRAWER, leftDrawer.saveState());
        outState.putInt(STATE_ACTIVE_VIEW_ID1, mActiveViewId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The home button toggles both drawers in one press.
                rightDrawer.toggleMenu();
                leftDrawer.toggleMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open drawer instead of leaving. Only drawer states STATE_OPEN and STATE_OPENING
     * count as needing a close. The right drawer is checked first, and the left one is checked
     * only when rightDrawer is non-null.
     */
    @Override
    public void onBackPressed() {
        if (rightDrawer != null) {
            final int rightDrawerState = rightDrawer.getDrawerState();
            if (rightDrawerState == MenuDrawer.STATE_OPEN
                    || rightDrawerState == MenuDrawer.STATE_OPENING) {
                rightDrawer.closeMenu();
                return;
            }
            final int leftDrawerState = leftDrawer.getDrawerState();
            if (leftDrawerState == MenuDrawer.STATE_OPEN
                    || leftDrawerState == MenuDrawer.STATE_OPENING) {
                leftDrawer.closeMenu();
                return;
            }


        }

        super.onBackPressed();
    }

    /**
     * Token still valid and auth non-empty: sync at once. Otherwise the stored credentials for
     * this user id and access id are used to log in again, and with none stored the user is logged
     * out.
     */
    public void syncData(boolean fromMain, String msg,boolean syncAll) {
        this.syncAll=syncAll;
        this.fromMain=fromMain;
        closeDrawer();
        UserPreference userPreference = new UserPreference(BaseActivity.this);
        // getLoginAuth is trimmed before its length is checked, so a blank token counts as missing
        // and takes the re-login path.
        if (!(DateService.isAuthTokenExpired(userPreference.getExpiryDate())) && userPreference.getLoginAuth().trim().length() != 0) {
            syncToMaster(fromMain, msg,syncAll);
        } else {

            LoggedUser loggedUser = new DatabaseHandler(BaseActivity.this).getUserCred(userPreference.getUserId().trim(), userPreference.getAccessId().trim());
            if (loggedUser != null) {
                loginAction(loggedUser.getUserId(), loggedUser.getPassword(), loggedUser.getAccessId());
            } else DailogService.logoutTask(BaseActivity.this);


        }
    }

    /**
     * Builds the sync body: lastRowNum is 0 for a full sync and otherwise the last synced row from
     * the database, so only newer rows come back; locationId is always 0.
     */
    private void syncToMaster(boolean fromMain, String msg,boolean syncAll) {
        double lastSyncRowNumber = new DatabaseHandler(BaseActivity.this).getLastSyncRowNumber();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("lastRowNum", syncAll ? 0 : lastSyncRowNumber);
            jsonObject.put("locationId", 0);
            jsonObject.put("appVersion", "4.4.0");
            UserPreference userPreference = new UserPreference(BaseActivity.this);
            // Authorization value is the token type and the token joined by a single space.
            String auth = userPreference.getTokenType() + " " + userPreference.getLoginAuth();

            // When offline, nothing is sent and no message is shown.
            if (new NetworkDetector(this).isConnectingToInternet()) {
                // A sync requested while the previous task is still RUNNING is dropped; a finished
                // or pending task is replaced by a new one.
                if (threadRunning != null) {
                    if (threadRunning.getStatus() != AsyncTask.Status.RUNNING) {
                        threadRunning = new SyncDataAsyncTask(BaseActivity.this, syncAll, new APIPreference(BaseActivity.this).getAPIUrl() + "api/Sync", auth, jsonObject, fromMain, msg).execute("");
                    }
                } else
                    threadRunning = new SyncDataAsyncTask(BaseActivity.this, syncAll, new APIPreference(BaseActivity.this).getAPIUrl() + "api/Sync", auth, jsonObject, fromMain, msg).execute("");

            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Stores the access id in APIPreference before logging in; when offline, no login runs and the
     * sync does not resume.
     */
    private void loginAction(String login, final String pwd, final String accessId) {

        new APIPreference(BaseActivity.this).setAccessId(accessId);
        if (new NetworkDetector(BaseActivity.this).isConnectingToInternet()) {
            new UserLoginTask(BaseActivity.this, fromMain, login, pwd, accessId).execute("");

        }

    }

    @Override
    public void loginDone() {
        syncToMaster(fromMain, "",syncAll);

    }



    /**
     * Does nothing here; called after a sync-day pick with true for complaints and false for
     * feedback, for subclasses to reload data.
     */
    public void dataRefreshAccordingToTime(boolean isComplaint) {

    }

    /**
     * Does nothing here; called after each successful sync for subclasses to reload their views.
     */
    public void dataRefresh() {

    }


    /**
     * Shows each Title's text in the title dialog; getItem and getItemId return placeholders
     * because the click handler indexes the list directly.
     */
    class TitleListAdapter extends BaseAdapter {
        private final Context context;
        private ArrayList<Title> list;

        class ViewHolder {
            protected TextView option;

        }

        public TitleListAdapter(Context context, ArrayList<Title> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // Inflates a row only when no recycled view is given, caching its label in the tag so
            // recycled rows skip findViewById.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.spinner_frag, null);
                // configure view holder
                holder = new ViewHolder();
                holder.option = (TextView) view.findViewById(R.id.label);
                view.setTag(holder);
            }

            // The tag is read for both new and recycled rows, so every row view must carry a
            // ViewHolder.
            final ViewHolder holder1 = (ViewHolder) view.getTag();

            holder1.option.setText("" + list.get(position).getTitle());

            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
    /**
     * Row adapter for the sync-day dialogs; like the right panel, it hides one leading zero, so
     * "07 days" appears as "7 days".
     */
    class OptionListAdapter extends BaseAdapter {
        private final Context context;
        private ArrayList<String> list;

        class ViewHolder {
            protected TextView option;

        }

        public OptionListAdapter(Context context, ArrayList<String> list) {
            super();
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.spinner_frag, null);
                // configure view holder
                holder = new ViewHolder();
                holder.option = (TextView) view.findViewById(R.id.label);
                view.setTag(holder);
            }

            final ViewHolder holder1 = (ViewHolder) view.getTag();
            String text=list.get(position);
            if(text!=null){
                if(text.startsWith("0")){
                    holder1.option.setText(""+list.get(position).substring(1));
                }else
                holder1.option.setText(""+list.get(position));
            }

            return view;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }


    /**
     * Shows a progress dialog, posts the sync body in the background, then either confirms success
     * and refreshes, or shows an error dialog. The outcome is read from the static
     * Constant.STATUS_CODE after the request, not from the return value.
     */
    class SyncDataAsyncTask extends AsyncTask<String, Void, String> {
        private String TAG = "SyncDataAsyncTask";
        private Context context;
        private CustomProgress customProgress;
        private JSONObject jsonObject;
        private String URL, auth;
        private String msg;
        boolean fromMain;
        boolean syncAll;

        public SyncDataAsyncTask(Context context,boolean syncAll, String URL, String auth, JSONObject jsonObject, boolean fromMain, String msg) {
            this.context = context;
            this.syncAll = syncAll;
            this.URL = URL;
            this.auth = auth;
            this.jsonObject = jsonObject;
            this.fromMain = fromMain;
            this.msg = msg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts and dismissed first in
            // onPostExecute.
            customProgress = CustomProgress.show(context, "", false, false, null);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                String syncResponse = new ServerConnection(context).makePostRequest(URL, auth, jsonObject);
                // A status other than 200 returns the raw response as the error text for
                // onPostExecute.
                if (Constant.STATUS_CODE == 200) {
                    // A 200 with a null body applies nothing, keeps the status at 200, and
                    // onPostExecute takes the success path.
                    if (syncResponse != null) {
                        // Local tables are cleared only after a 200 answer with a body, just
                        // before the parser loads the full data set.
                        if (syncAll) {
                            AnalyticsUtil.addEvent(context, Constant.EVENT_RESYNC);
                            new DatabaseHandler(BaseActivity.this).deleteTableData();
                        }
                        // "1" is a response that could not be read; nothing of it was applied.
                        if ("1".equals(new Parser().parseServerResponse(BaseActivity.this, syncResponse))) {
                            Constant.STATUS_CODE = 500;
                        }
                    }
                } else {
                    return syncResponse;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Constant.STATUS_CODE = 500;
            }
            // Also reached after an exception, which sets STATUS_CODE to 500, so onPostExecute
            // gets null and shows the error.
            return null;
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            // Dismissed before any toast or dialog so the result is not hidden behind the progress
            // view.
            customProgress.dismiss();
            {
                if (Constant.STATUS_CODE == 200) {
                    // An empty msg shows no toast. Otherwise fromMain shows a fixed success text,
                    // and any other caller sees its own msg.
                    if (msg.length() > 0) {
                        if (fromMain) {
                            Toast.makeText(BaseActivity.this, "Data sync successfully", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(BaseActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Saves the current complaint note id from the database as a float in
                    // UserPreference before subclasses refresh.
                    new UserPreference(BaseActivity.this).setNoteId((float) new DatabaseHandler(BaseActivity.this).getComplaintNoteId());
                    dataRefresh();
                } else {
                    // The error text is null when the failure came from an unreadable response or
                    // an exception, so the dialog has only the status code, set to 500 in those
                    // cases.
                    DailogService.errorDialog((Activity) context, errorMessage, Constant.STATUS_CODE);
                }
            }
        }
    }


}
