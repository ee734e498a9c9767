/*
 * onCreate reads the case id, holder and location from the extras and starts GetDataTask. The task
 * shows a progress dialog, queries the database off the UI thread, then refills resultList and
 * installs a fresh ListAdapter. resultList is shared by the task, the adapter and the click
 * listener, and is only changed on the UI thread in onPostExecute. Taps are read by list position
 * straight from that list.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Employee;

import java.util.ArrayList;

/**
 * Lists the colleagues at the case's location, without the current holder (EID). A tap returns
 * RESULT_OK with the case "ID", the old holder "EID" and the picked employee's id in "result", all
 * doubles. Back returns no data.
 */
public class AssignActivity extends Activity {

    /**
     * Kept as the doubles the extras carry; they stay 0.0 when the intent has no extras.
     */
    private double ID, EID, LOCATION_ID;
    ListView listView;
    ArrayList<Employee> resultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ID = extras.getDouble("ID");
            EID = extras.getDouble("EID");
            LOCATION_ID = extras.getDouble("LOCATION_ID");
        }

        ((LinearLayout) findViewById(R.id.backButtonLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.status)).setText("Assign To");
        ((TextView) findViewById(R.id.from)).setText("Back");

        listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty));
        // The string argument is not read by doInBackground.
        new GetDataTask().execute("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("ID", ID);
                intent.putExtra("EID", EID);
                // The position indexes resultList directly; it matches the rows because getCount
                // and getView read the same list.
                intent.putExtra("result", resultList.get(position).getiID());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public ListAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Employee, so callers must read resultList themselves.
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
                // With a null root, the layout_ attributes on the cell's root element are not
                // applied.
                convertView = inflater.inflate(R.layout.assign_list_cell, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Employee employee = resultList.get(position);
            // A missing first or last name becomes empty, so an employee with neither shows a
            // single space.
            holder.name.setText((employee.getFirstName() != null ? employee.getFirstName() : "") + " " + (employee.getLastName() != null ? employee.getLastName() : ""));
            holder.title.setText(employee.getTitle() != null ? employee.getTitle() : "");
            return convertView;
        }

        private class Holder {
            TextView name;
            TextView title;
        }
    }

    class GetDataTask extends AsyncTask<String, Void, ArrayList<Employee>> {
        private CustomProgress customProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background query starts, and dismissed in
            // onPostExecute.
            customProgress = CustomProgress.show(AssignActivity.this, "", false, false, null);
        }

        @Override
        protected ArrayList<Employee> doInBackground(String... params) {
            ArrayList<Employee> result = null;
            try {
                // EID is cast to int for the query, dropping any fraction, e.g. 12.0 becomes 12.
                // Any exception is printed and leaves result null.
                result = new DatabaseHandler(AssignActivity.this).getEmployeeList(LOCATION_ID, (int) EID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Employee> result) {
            super.onPostExecute(result);
            customProgress.dismiss();

            // A null result leaves the list empty, so the empty view shows instead of rows.
            resultList.clear();
            if (result != null) {
                resultList.addAll(result);
            }
            // A new adapter is set on every load instead of notifying the old one.
            listView.setAdapter(new ListAdapter(AssignActivity.this));
        }
    }
}
