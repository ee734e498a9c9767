/*
 * Status picker that lists statuses from the local database minus the first one after sorting and
 * minus the current status. When the current status is In Progress, the open status is removed
 * too. Picking a row or tapping its radio button returns the chosen status name as "result" and
 * its id as "NEW_ID" with RESULT_OK, then closes the screen. A row tap only returns while the
 * device reports a connection; the radio button path has no such check.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.MSTStatus;
import com.welvozo.workpulse.util.NetworkDetector;

import java.util.ArrayList;
import java.util.Collections;

public class ChangeStatusActivity extends Activity {

    //Initialise View
    ListView listView;
    ArrayList<MSTStatus> statusList;
    /**
     * Current status of the caller, taken from the STATUS extra.
     */
    private String previousStatus;

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_status);

        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
          previousStatus=extras.getString("STATUS");

        }

        status = (TextView) findViewById(R.id.status);
        status.setText("Change Status");

        ImageView backButton=(ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView=(ListView)findViewById(R.id.listView);

        DatabaseHandler databaseHandler =new DatabaseHandler(this);
        statusList = databaseHandler.getMSTStatusList();

        if(statusList!=null)
        Collections.sort(statusList);

        // After sorting, the first entry is dropped from the choices.
        statusList.remove(0);

        int previousStatusPosition=-1;

        // Position of the current status, -1 when it is not listed. If several names match, the
        // last one wins.
        for (int i=0;i<statusList.size();i++)
        {
            // The comparison ignores case, so "open" and "Open" match.
            if(statusList.get(i).getStatus().equalsIgnoreCase(previousStatus))
            {
                previousStatusPosition=i;

            }
        }


        // Index of the open status, looked up only when the current status is In Progress.
        int openPosition=0;

        if(previousStatus.equalsIgnoreCase("In Progress"))
        {
            for (int i=0;i<statusList.size();i++)
            {
                // When several entries match, the last one wins.
                if(statusList.get(i).getStatus().equalsIgnoreCase("open"))
                {
                    openPosition=i;

                }
            }
        }

        // Index 0 also means not found here, so an "open" at index 0 is never removed.
        if(openPosition>0)
        {
            statusList.remove(openPosition);

        }

        if (previousStatusPosition>=0)
        {
            statusList.remove(previousStatusPosition);

        }

        // The adapter gets the same list object, so a row's position indexes statusList directly.
        listView.setAdapter(new ListAdapter(ChangeStatusActivity.this,statusList,previousStatus));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NetworkDetector networkDetector= new NetworkDetector(ChangeStatusActivity.this);
                // Taps while offline are ignored and the screen stays open.
                if(networkDetector.isConnectingToInternet())
                {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",statusList.get(position).getStatus());
                    returnIntent.putExtra("NEW_ID",statusList.get(position).getiID());
                    setResult(RESULT_OK,returnIntent);
                    finish();

                }



            }
        });


    }


    class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        //Initialise variables
        private Activity activity;
        ArrayList<MSTStatus> list;
        private String selectedStatus;

        public ListAdapter(Activity activity, ArrayList<MSTStatus> list, String selectedStatus) {
            this.activity = activity;
            this.list = list;
            this.selectedStatus = selectedStatus;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the status; the click handlers read statusList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.change_status_list_cell, null);
                holder = new Holder();

                //-----------Initialise view -------------------//

                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);

                convertView.setTag(holder);
            } else {

                holder = (Holder) convertView.getTag();
            }

            //set value to view
            holder.status.setText(""+list.get(position).getStatus());

            // Checks the row whose name matches the current status, ignoring case.
            if (selectedStatus.equalsIgnoreCase(list.get(position).getStatus())) {
                holder.radioButton.setChecked(true);

            } else {
                holder.radioButton.setChecked(false);

            }

            // Cleared on each bind, so a later check change counts as a user action only after a
            // touch sets the flag again.
            touchedByUser = false;

            holder.radioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedByUser = true;
                    // Returning false lets the touch go on to the radio button, so it still
                    // toggles and fires the check listener.
                    return false;
                }
            });

            holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change that follows a touch returns a result; checks set by code do
                    // not.
                    if (touchedByUser) {

                        Intent returnIntent = new Intent();
                        // Same extras as the row tap, read from statusList at this row's position.
                        returnIntent.putExtra("result",statusList.get(position).getStatus());
                        returnIntent.putExtra("NEW_ID",statusList.get(position).getiID());
                        setResult(RESULT_OK,returnIntent);
                        finish();

                    }

                }
            });

            return convertView;
        }


        /**
         * Caches the row's views in the convertView tag, so recycled rows skip findViewById.
         */
        private class Holder {

            TextView status;
            RadioButton radioButton;

        }

        /**
         * One flag shared by all rows of this adapter, set by whichever button was touched last.
         */
        boolean touchedByUser;

    }
}
