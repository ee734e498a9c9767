/*
 * Lets the user pick actions for one complaint from an expandable list grouped by icon, and
 * returns the picks to the caller. onCreate reads the complaint id and the already-selected action
 * ids from the intent, wires the buttons and starts loadDataTask. That task reads actions from the
 * database off the UI thread, sorts them, and then calls prepareDataCollections before
 * initAdapter. prepareDataCollections rebuilds the grouped map and checks the preselected items.
 * The adapter reports selection changes back, so the Done label and the Clear button track the
 * count. Done returns the adapter's checked ids and selection text with RESULT_OK, while Clear
 * drops the preselection and reloads.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welvozo.workpulse.adapters.ActionExpandableListAdapter;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.ActionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ActionSelectionActivity extends Activity {
    private ActionExpandableListAdapter mActionExpandableListAdapter;
    private ArrayList<ActionItem> mActionItemList = new ArrayList<>();
    private double mComplaintId;
    private ExpandableListView mExpandableListView;
    /**
     * Maps an icon name to the actions sharing that icon id. As a LinkedHashMap, its groups follow
     * the order in which icon names first appear in the sorted list.
     */
    private Map<String, List<ActionItem>> mMapActions;
    /**
     * Ids passed in by the caller; they are used only to preset check marks when the map is built.
     */
    private ArrayList<String> mSelectedActionIdList = new ArrayList<>();
    private TextView mTvAdd;
    private TextView mTvClear;
    private TextView mTvTitle;
    /**
     * -1 means no group has been expanded yet.
     */
    private int mLastExpandedPosition = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_elv);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mComplaintId = bundle.getDouble("extra_complaint_id");
            // Callers that pass any extras must include extra_action_ids as a string list, since
            // addAll receives whatever getStringArrayList returns.
            mSelectedActionIdList.addAll(bundle.getStringArrayList("extra_action_ids"));
        }
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvAdd = (TextView) findViewById(R.id.tv_add);
        mTvClear = (TextView) findViewById(R.id.tv_clear_selection);
        mExpandableListView = (ExpandableListView) findViewById(R.id.elv);
        mTvTitle.setText(getResources().getString(R.string.add_actions_title));
        mMapActions = new LinkedHashMap<>();
        // Runs before loading so the label shows the incoming count at once; for example, three
        // preselected ids give the done text plus " (3)".
        updateDoneButtonCounter(mSelectedActionIdList.size());
        setListeners();
        new loadDataTask().execute("");
    }

    private void setListeners() {
        findViewById(R.id.iv_back_btn).setOnClickListener(new ViewClickListener());
        findViewById(R.id.cv_add).setOnClickListener(new ViewClickListener());
        mTvClear.setOnClickListener(new ViewClickListener());
    }

    private void prepareDataCollections() {
        mMapActions.clear();
        // group actions sharing an icon under that icon's name
        List< ActionItem> groupItems;
        // Each pass i collects every item with item i's icon id, and the set keeps only the first
        // group per icon name. Example: A(icon 1, "Tools"), B(icon 2, "Parts") and C(icon 1,
        // "Tools") give Tools→[A, C] and Parts→[B]. C's pass rebuilds [A, C], but "Tools" is
        // already in the set, so it is skipped. If two icon ids share one name, only the first
        // id's group is kept.
        Set<String> seenIconNames = new TreeSet<>();
        for (int i = 0; i < mActionItemList.size(); i++) {
            groupItems = new ArrayList<>();
            for (int j = 0; j < mActionItemList.size(); j++) {
                if (mActionItemList.get(i).getIconId() == mActionItemList.get(j).getIconId()) {
                    groupItems.add(mActionItemList.get(j));
                }
            }
            if (groupItems.size() > 0 && seenIconNames.add(mActionItemList.get(i).getIconName())) {
                mMapActions.put(mActionItemList.get(i).getIconName(), groupItems);
            }
        }
        // Only sets check marks and never clears them, and ids match case-insensitively.
        if (mSelectedActionIdList.size() > 0) {
            Iterator< Map.Entry<String, List<ActionItem>>> iterator = mMapActions.entrySet().iterator();
            Map.Entry<String, List<ActionItem>> entry;
            String key;
            List<ActionItem> value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                for (int i = 0; i < value.size(); i++) {
                    for (int j = 0; j < mSelectedActionIdList.size(); j++) {
                        if (value.get(i).getId().equalsIgnoreCase(mSelectedActionIdList.get(j))) {
                            value.get(i).setChecked(true);
                        }
                    }
                }
                // Putting an existing key replaces only its value, which is not a structural
                // change, so the entry-set iteration can continue.
                mMapActions.put(key, value);
            }
        }
    }

    private void initAdapter() {
        // With no items, no adapter is created, and Done then just finishes. After a Clear reload,
        // a new adapter replaces the old one.
        if (mActionItemList != null && mActionItemList.size() > 0) {
            mActionExpandableListAdapter = new ActionExpandableListAdapter(this, mMapActions);
            mExpandableListView.setAdapter(mActionExpandableListAdapter);
            mActionExpandableListAdapter.setOnItemClickListener(new ListViewsListeners());
            // keep only one group expanded at a time
            mExpandableListView.setOnGroupExpandListener(groupPosition -> {
                // Example: with group 0 open, expanding group 2 collapses group 0 and records 2.
                if (mLastExpandedPosition != -1 && groupPosition != mLastExpandedPosition) {
                    mExpandableListView.collapseGroup(mLastExpandedPosition);
                }
                mLastExpandedPosition = groupPosition;
            });
        }
    }

    /**
     * A count of 0 gives the bare done text and hides Clear; a count of 2 gives the done text plus
     * " (2)" and shows Clear. The null checks make it safe to call before the views exist.
     */
    private void updateDoneButtonCounter(int count) {
        if (mTvAdd != null) {
            StringBuilder doneText = new StringBuilder().append(getResources().getString(R.string.done));
            String countSuffix;
            if (count > 0) {
                countSuffix = String.format(" (%d)", count);
            } else {
                countSuffix = "";
            }
            mTvAdd.setText(doneText.append(countSuffix).toString());
        }
        if (mTvClear != null) {
            if (count > 0) {
                mTvClear.setVisibility(View.VISIBLE);
            } else {
                mTvClear.setVisibility(View.GONE);
            }
        }
    }

    private class ViewClickListener
            implements View.OnClickListener {
        private ViewClickListener() {
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    return;
                case R.id.iv_back_btn:
                    finish();
                    return;
                case R.id.cv_add:
                    // With no actions loaded (yet) nothing was changed, so the caller keeps its
                    // selection.
                    if (ActionSelectionActivity.this.mActionExpandableListAdapter == null) {
                        finish();
                        return;
                    }
                    Intent intent = new Intent();
                    // These keys match the extras read in onCreate, so the caller can hand the
                    // returned ids back in on the next launch.
                    intent.putExtra("extra_action_ids", ActionSelectionActivity.this.mActionExpandableListAdapter.getCheckedActionIds());
                    intent.putExtra("extra_action_selection_string", ActionSelectionActivity.this.mActionExpandableListAdapter.getSelectionString());
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                case R.id.tv_clear_selection:
                    // Empties only the preselection and reloads from the database, so the rebuilt
                    // map and adapter start with nothing checked from this list.
                    ActionSelectionActivity.this.mSelectedActionIdList.clear();
                    updateDoneButtonCounter(ActionSelectionActivity.this.mSelectedActionIdList.size());
                    new loadDataTask().execute("");
            }
        }
    }

    private class ListViewsListeners
            implements ActionExpandableListAdapter.FilterSelectionListener {
        private ListViewsListeners() {
        }

        @Override
        public void performAction(int groupPosition, int action) {
            // Only EXPAND expands the group. Other action codes are ignored.
            if (action == EXPAND) {
                mExpandableListView.expandGroup(groupPosition);
            }
        }

        @Override
        public void onItemSelected(List<ActionItem> selectedItems) {
            // The label follows the adapter's current selection, not the preselected id list.
            updateDoneButtonCounter(selectedItems.size());
        }
    }

    class loadDataTask extends AsyncTask<String, Void, ArrayList<ActionItem>> {
        loadDataTask() {
        }

        @Override
        protected ArrayList<ActionItem> doInBackground(String... params) {
            // Runs on a background thread, with a new DatabaseHandler created for each load.
            return new DatabaseHandler(ActionSelectionActivity.this).getActions(mComplaintId);
        }

        @Override
        protected void onPostExecute(ArrayList<ActionItem> actions) {
            super.onPostExecute(actions);
            // Runs on the UI thread. A null result leaves the list empty, so the map ends up empty
            // and initAdapter builds nothing. Sorting uses ActionItem's natural order, which sets
            // the group order.
            mActionItemList.clear();
            if (actions != null) {
                mActionItemList.addAll(actions);
                Collections.sort(mActionItemList);
            }
            prepareDataCollections();
            initAdapter();
        }
    }
}
