/*
 * Shows the regions from the local database as a sorted list, shading the row whose id came in as
 * REGION_ID. Tapping a row returns that region's id and name to the caller as an OK result and
 * closes the screen. The back layout finishes without setting a result. regionList is filled once
 * in onCreate and read by both the click listener and the inner adapter, so a row's position is
 * its index in that list.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Region;

import java.util.ArrayList;
import java.util.Collections;

public class RegionSelectionActivity extends Activity {

    private ListView listView;
    private ArrayList<Region> regionList = new ArrayList<>();
    /**
     * Null when no extras were passed, in which case no row is shaded.
     */
    private String regionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selection);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            regionId = bundle.getString("REGION_ID");
        }

        LinearLayout backButtonLayout = findViewById(R.id.backButtonLayout);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Header texts are set in code on the layout's status, from and send views.
        TextView title = findViewById(R.id.status);
        title.setText("Filter By Region");

        TextView cancelButton = findViewById(R.id.from);
        cancelButton.setText("Filter");

        TextView addButton = findViewById(R.id.send);
        addButton.setText("Done");

        listView = findViewById(R.id.listView);

        if (!regionList.isEmpty()) {
            regionList.clear();
        }
        // A database or sort failure is only printed, which leaves the list empty or unsorted
        // while the screen still opens.
        try {
            DatabaseHandler databaseHandler = new DatabaseHandler(this);
            regionList.addAll(databaseHandler.getRegions());
            Collections.sort(regionList, Region.regionComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setAdapter(new RegionSelectionActivity.ListAdapter(this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain result intent with the region id and name, read by whichever activity
                // started this one for a result.
                Intent intent = new Intent();
                intent.putExtra("REGION_ID", regionList.get(position).getId());
                intent.putExtra("REGION_NAME", regionList.get(position).getRegionName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Inner class reading the outer regionList directly, so it needs no data of its own.
     */
    class ListAdapter extends BaseAdapter {

        private Activity activity;
        private LayoutInflater inflater = null;

        public ListAdapter(Activity context) {
            super();
            activity = context;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return regionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Region, so callers must index regionList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows keep their TextView in a tag, which avoids a findViewById call on
            // every bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.region_list_cell, null);
                holder = new Holder();
                holder.name = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // getId() must not be null here. A null regionId matches no row, because
            // equalsIgnoreCase returns false for null.
            if (regionList.get(position).getId().equalsIgnoreCase(regionId)) {
                convertView.setBackgroundColor(getResources().getColor(R.color.LIGHTEST_GRAY));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }

            // A region without a name shows as an empty row instead of failing.
            holder.name.setText(regionList.get(position).getRegionName() != null ? regionList.get(position).getRegionName() : "");
            return convertView;
        }

        private class Holder {
            TextView name;
        }
    }
}
