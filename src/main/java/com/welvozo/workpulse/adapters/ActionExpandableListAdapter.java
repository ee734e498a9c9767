/*
 * Feeds an expandable list with groups of action notes keyed by header text, lets the user tick
 * notes one at a time or a whole group at once, and filters notes by text. The constructor sorts
 * each group once and fixes the header order in mHeaderList; the view methods then look up each
 * group's list in mMapActions by that header. Checkbox clicks flip the checked flag on the shared
 * ActionItem objects, redraw the list, and report the new selection and the expand or collapse
 * choice to FilterSelectionListener. The filter replaces mMapActions with a narrowed copy built
 * from mAllMapActions, keeping every header key so the fixed header list still finds a list for
 * each group.
 */
package com.welvozo.workpulse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvozo.workpulse.R;
import com.welvozo.workpulse.model.ActionItem;
import com.welvozo.workpulse.util.DateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActionExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {
    private static final String LOG_TAG = "ActionExpandableListAdapter";
    private Context mContext;
    /**
     * Map currently shown; the filter replaces it, so it may hold only part of each group's items.
     */
    private Map<String, List<ActionItem>> mMapActions;
    private LayoutInflater mLayoutInflater;
    /**
     * Header keys in the map's iteration order, built once in sortList; group positions index this
     * list and it is not rebuilt after filtering.
     */
    private List<String> mHeaderList;
    /**
     * Must be set with setOnItemClickListener before any checkbox is clicked, because onClick
     * calls it without a null check.
     */
    private FilterSelectionListener mFilterSelectionListener;

    private ValueFilter mValueFilter;
    private Map<String, List<ActionItem>> mAllMapActions;

    public ActionExpandableListAdapter(Context context, Map<String, List<ActionItem>> actionItemsList) {
        this.mContext = context;
        this.mMapActions = actionItemsList;
        // Both fields start as the same map. mAllMapActions is never reassigned, so every
        // filter query runs against the full set, not the previous result.
        this.mAllMapActions = mMapActions;
        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sortList();
    }

    /**
     * Builds the header list and sorts each group's list in place, so the lists inside the
     * caller's map are reordered too.
     */
    private void sortList() {
        this.mHeaderList = new ArrayList<>();
        for (Map.Entry<String, List<ActionItem>> entry : mMapActions.entrySet()) {
            mHeaderList.add(entry.getKey());
            List<ActionItem> actionItems = entry.getValue();
            // Newest note date first. Notes without a date go last.
            Collections.sort(actionItems, (lhs, rhs) -> {
                if (lhs.getNoteDate() != null && rhs.getNoteDate() != null) {
                    Date date1 = DateService.getDateFromString(rhs.getNoteDate());
                    Date date2 = DateService.getDateFromString(lhs.getNoteDate());
                    return date1.compareTo(date2);//descending
                }
                return Boolean.compare(lhs.getNoteDate() == null, rhs.getNoteDate() == null);
            });

            // A second pass moves checked items ahead of unchecked ones. Collections.sort is
            // stable, so each block keeps the date order from the first pass: unchecked new,
            // checked mid, unchecked old becomes checked mid, unchecked new, unchecked old.
            Collections.sort(actionItems, (lhs, rhs) -> Boolean.compare(rhs.isChecked(), lhs.isChecked()));
        }
    }

    public void setOnItemClickListener(FilterSelectionListener listener) {
        mFilterSelectionListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMapActions.get(mHeaderList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeaderList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMapActions.get(mHeaderList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so the holder only
        // bundles the views found in this row.
        View itemView = mLayoutInflater.inflate(R.layout.layout_expandable_list_grp_item, null);
        String headerTitle = (String) getGroup(groupPosition);
        HeaderViewHolder holder = new HeaderViewHolder(itemView);
        // The count comes from the current, possibly filtered, map, for example "Site (4)".
        holder.tvItemHeader.setText(headerTitle + " (" + getChildrenCount(groupPosition) + ")");
        int count = getCheckedChildCount(groupPosition);
        // A count of 0 gives "No action selected", 1 gives "1 action selected" and 3 gives "3
        // actions selected"; the plural s is added only above one.
        holder.tvItemSubHeader.setText(String.format((count > 0 ? count : "No") + " action%s selected", count > 1 ? "s" : ""));
        if (count > 0) {
            holder.tvItemSubHeader.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.tvItemSubHeader.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
        }
        // The group box is ticked only when every shown child is ticked; an empty group (0 of 0)
        // counts as fully ticked.
        if (getCheckedChildCount(groupPosition) == getChildrenCount(groupPosition)) {
            holder.cbItemFilterGrp.setChecked(true);
        } else {
            holder.cbItemFilterGrp.setChecked(false);
        }
        // The listener captures the box state at bind time, and a click sets every child to the
        // opposite state, so the header must be rebound through notifyDataSetChanged after each
        // change.
        holder.cbItemFilterGrp.setOnClickListener(new ListViewsListener(groupPosition, holder.cbItemFilterGrp.isChecked()));
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = mLayoutInflater.inflate(R.layout.layout_expandable_list_item, null);
        final ActionItem actionItem = ((ActionItem) getChild(groupPosition, childPosition));

        String rawNote = actionItem.getNote();
        // Turns carriage returns, alone or before a newline, into newlines for the TextView.
        String note = rawNote != null ? rawNote.replace("\r\n", "\n").replaceAll("\r\r", "\n\n").replaceAll("\r", "\n") : "";

        ChildViewHolder holder = new ChildViewHolder(itemView);
        // Row backgrounds alternate by position within the group: even rows get one grey and odd
        // rows the other.
        if (childPosition % 2 == 0) {
            holder.flNoteLayout.setBackgroundColor(mContext.getResources().getColor(R.color.even_cell_grey));
        } else {
            holder.flNoteLayout.setBackgroundColor(mContext.getResources().getColor(R.color.odd_cell_grey));
        }
        // The top line is the employee name, a colon, then the note time formatted by DateService
        // and upper-cased with the English locale.
        holder.tvNameDateTime.setText(actionItem.getEmpName() + ": " + DateService.convertGMTTODateTimeNOTE(mContext, actionItem.getNotesDate()).toUpperCase(Locale.ENGLISH));
        holder.tvNoteText.setText(note);
        // The child listener carries the group and child positions so onClick can find the same
        // item in mMapActions.
        holder.cbItemFilter.setOnClickListener(new ListViewsListener(groupPosition, childPosition));
        holder.cbItemFilter.setChecked(actionItem.isChecked());
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * One click listener serves both checkbox kinds, and onClick picks the action from the clicked
     * view's id. The group constructor leaves childPosition at 0 and the child constructor leaves
     * isChecked false; neither branch reads the other's field.
     */
    private class ListViewsListener implements View.OnClickListener {
        int grpPosition;
        int childPosition;
        boolean isChecked;
        List<ActionItem> actionItems;

        ListViewsListener(int grpPosition, boolean isChecked) {
            this.grpPosition = grpPosition;
            this.isChecked = isChecked;
        }

        ListViewsListener(int grpPosition, int childPosition) {
            this.grpPosition = grpPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Sets every item in the group to the inverse of the bound state, asks the
                // listener to expand the group when ticking and collapse it when unticking, then
                // reports the full selection.
                case R.id.cb_item_filter_grp:
                    actionItems = mMapActions.get(getGroup(grpPosition));
                    for (int i = 0; i < actionItems.size(); i++) {
                        actionItems.get(i).setChecked(!isChecked);
                    }
                    mMapActions.put((String) getGroup(grpPosition), actionItems);
                    notifyDataSetChanged();
                    mFilterSelectionListener.performAction(grpPosition, !isChecked ? FilterSelectionListener.EXPAND : FilterSelectionListener.COLLAPSE);
                    mFilterSelectionListener.onItemSelected(getCheckedActions());
                    break;
                case R.id.cb_item_filter:
                    actionItems = mMapActions.get(getGroup(grpPosition));
                    // Toggles only this item. Filtered lists hold the same ActionItem objects as
                    // the full map, so the change is kept after the filter is cleared.
                    actionItems.get(childPosition).setChecked(!actionItems.get(childPosition).isChecked());
                    mMapActions.put((String) getGroup(grpPosition), actionItems);
                    notifyDataSetChanged();
                    mFilterSelectionListener.onItemSelected(getCheckedActions());
                    break;
            }
        }
    }

    /**
     * Collects checked items from mMapActions group by group, in map order; while a filter is
     * active, checked items the filter hides are left out.
     */
    public List<ActionItem> getCheckedActions() {
        List<ActionItem> checkedItemList = new ArrayList<>();
        for (Map.Entry<String, List<ActionItem>> entry : mMapActions.entrySet()) {
            List<ActionItem> actionItems = entry.getValue();
            for (int i = 0; i < actionItems.size(); i++) {
                if (actionItems.get(i).isChecked()) {
                    checkedItemList.add(actionItems.get(i));
                }
            }
        }
        return checkedItemList;
    }

    /**
     * Summarises the groups that have at least one ticked item: groups A with 2, B with 0 and C
     * with 1 give "A (2), C (1)". Order follows the map's iteration, and with no ticks the result
     * is empty.
     */
    public String getSelectionString() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean firstEntryAdded = true;
        for (Map.Entry<String, List<ActionItem>> entry : mMapActions.entrySet()) {
            int selectionCount = 0;
            List<ActionItem> actionItems = entry.getValue();
            for (int i = 0; i < actionItems.size(); i++) {
                if (actionItems.get(i).isChecked()) {
                    selectionCount++;
                }
            }
            if (selectionCount > 0) {
                stringBuilder.append((firstEntryAdded ? "" : ", ") + entry.getKey() + " (" + selectionCount + ")");
                firstEntryAdded = false;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Walks the groups the same way as getCheckedActions but collects item ids instead of items.
     */
    public ArrayList<String> getCheckedActionIds() {
        ArrayList<String> actionIdList = new ArrayList<>();
        for (Map.Entry<String, List<ActionItem>> entry : mMapActions.entrySet()) {
            List<ActionItem> actionItems = entry.getValue();
            for (int i = 0; i < actionItems.size(); i++) {
                if (actionItems.get(i).isChecked()) {
                    actionIdList.add(actionItems.get(i).getId());
                }
            }
        }
        return actionIdList;
    }

    /**
     * Counts ticked items in one group of the shown map; getGroupView uses it for both the
     * sub-header text and the group box state.
     */
    private int getCheckedChildCount(int groupPosition) {
        int count = 0;
        List<ActionItem> actionItems = mMapActions.get(getGroup(groupPosition));
        for (int i = 0; i < actionItems.size(); i++) {
            if (actionItems.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused for every later query.
        if (mValueFilter == null) {
            mValueFilter = new ValueFilter();
        }
        return mValueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                Map<String, List<ActionItem>> filteredMap = new HashMap<>();
                for (Map.Entry<String, List<ActionItem>> entry : mAllMapActions.entrySet()) {
                    List<ActionItem> actionItems = entry.getValue();
                    List<ActionItem> filteredActionItems = new ArrayList<>();
                    for (int i = 0; i < actionItems.size(); i++) {
                        String note = actionItems.get(i).getNote();
                        if (note != null && note.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filteredActionItems.add(actionItems.get(i));
                        }
                    }
                    filteredMap.put(entry.getKey(), filteredActionItems);
                }
                // The count is the number of groups, not the number of matching items.
                results.count = filteredMap.size();
                results.values = filteredMap;
            } else {
                // A null or empty constraint brings back the full map.
                results.count = mAllMapActions.size();
                results.values = mAllMapActions;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; swaps in the map the adapter reads and redraws the list.
            mMapActions = (Map<String, List<ActionItem>>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks to the host: performAction gets a group position with EXPAND or COLLAPSE, and
     * onItemSelected gets the full checked list after each change.
     */
    public interface FilterSelectionListener {
        void performAction(int groupPosition, int status);

        void onItemSelected(List<ActionItem> selectedItems);

        int COLLAPSE = 0;
        int EXPAND = 1;
    }

    private static class HeaderViewHolder {
        private TextView tvItemHeader;
        private TextView tvItemSubHeader;
        private CheckBox cbItemFilterGrp;

        public HeaderViewHolder(View view) {
            cbItemFilterGrp = view.findViewById(R.id.cb_item_filter_grp);
            tvItemHeader = view.findViewById(R.id.tv_item_header);
            tvItemSubHeader = view.findViewById(R.id.tv_item_sub_header);
        }
    }

    private static class ChildViewHolder {
        private FrameLayout flNoteLayout;
        private TextView tvNameDateTime;
        private TextView tvNoteText;
        private CheckBox cbItemFilter;

        public ChildViewHolder(View itemView) {
            flNoteLayout = itemView.findViewById(R.id.fl_note);
            cbItemFilter = itemView.findViewById(R.id.cb_item_filter);
            tvNameDateTime = itemView.findViewById(R.id.nameDateTime);
            tvNoteText = itemView.findViewById(R.id.note);
        }
    }
}
