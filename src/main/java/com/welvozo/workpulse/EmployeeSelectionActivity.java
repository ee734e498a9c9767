/*
 * Lets the user pick employees for one title from the local database and hands the checked IDs
 * back to the calling screen. onCreate reads the title ID and any preselected IDs, then
 * GetDataTask loads the employees off the main thread. Its onPostExecute marks the preselected
 * ones and fills resultList, the rows actually shown. search() rebuilds resultList from empList by
 * name. Both lists hold the same Employee objects, so checked state survives filtering.
 * ListAdapter.getCount also updates the Select All label and the Done visibility on every refresh,
 * and done() returns the checked IDs from the full list together with the title ID.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Employee;
import com.welvozo.workpulse.util.KeyboardUtil;

import java.util.ArrayList;

public class EmployeeSelectionActivity extends Activity implements View.OnClickListener{
    private String TAG = getClass().getName();


    private LinearLayout backButtonLayout, reportAll;
    private ListView listView;
    /**
     * Full query result; resultList is the filtered view over it and shares its Employee instances
     * rather than copies.
     */
    private ArrayList<Employee> empList;
    private ArrayList<Employee> resultList = new ArrayList<Employee>();
    private ListAdapter adapter;
    private TextView done;
    private EditText search;
    /**
     * Stays 1 when no extras arrive; it is sent back unchanged in done().
     */
    private double TITLE_ID = 1;

    private TextView selectEmp;
    /**
     * The toggle's own label doubles as its state, since selectAll compares the current text with
     * DESELECT_ALL to pick a direction.
     */
    private String SELECT_ALL = "Select All", DESELECT_ALL = "Deselect All";

    /**
     * IDs the caller already chose; onPostExecute matches them against getiID() by exact double
     * equality.
     */
    private double[] EMP_IDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_selection);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getDouble yields 0 when the key is absent, so an extras bundle without
            // TITLE_ID queries title 0, not 1.
            TITLE_ID = bundle.getDouble("TITLE_ID");
            EMP_IDs = bundle.getDoubleArray("EMP_ID_LIST");
        }

        TextView status = (TextView) findViewById(R.id.status);
        status.setText("Select Employees");

        TextView from = (TextView) findViewById(R.id.from);
        from.setText("Back");

        done = (TextView) findViewById(R.id.send);
        done.setText("Done");
        done.setOnClickListener(this);

        backButtonLayout = (LinearLayout) findViewById(R.id.backButtonLayout);
        backButtonLayout.setOnClickListener(this);
        // Toggles between selecting and deselecting every listed employee
        selectEmp = (TextView) findViewById(R.id.selectAll);
        selectEmp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll(selectEmp);
                getSelectedItems(resultList);
            }
        });

        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the field; an empty string is contained
                // in any name, so clearing restores every employee with a non-null first or last
                // name.
                search();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached only once the task finishes, so until then the list stays empty.
        new GetDataTask().execute("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                KeyboardUtil.hideKeyboard(EmployeeSelectionActivity.this);
                CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                // Toggles from the checkbox's displayed state; position indexes resultList because
                // that is what the adapter shows.
                if (checkBox.isChecked()) {
                    resultList.get(position).setIsChecked(false);
                } else {
                    resultList.get(position).setIsChecked(true);
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads resultList directly instead of holding its own copy, so callers must call
     * notifyDataSetChanged or set a new adapter after changing that list.
     */
    class ListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater = null;

        public ListAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Select All is offered only when nothing is filtered out and there are at least two
            // rows; for example, 5 employees filtered down to 2 hides it.
            if (resultList.size() > 1 && resultList.size() == empList.size()) {
                selectEmp.setVisibility(View.VISIBLE);
            } else {
                selectEmp.setVisibility(View.GONE);
            }
            // With an empty list, 0 equals 0 and the label becomes Deselect All, but the toggle is
            // hidden then anyway.
            if (getSelectedItems(resultList) == resultList.size()) {
                selectEmp.setText(DESELECT_ALL);
            } else {
                selectEmp.setText(SELECT_ALL);
            }
            // Counts only visible rows, so Done hides when the only checked employees are filtered
            // out of view.
            if (getSelectedItems(resultList) > 0) {
                done.setVisibility(View.VISIBLE);
            } else {
                done.setVisibility(View.GONE);
            }
            return resultList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            Holder holder;
            // Row views are recycled; the Holder saves repeated findViewById calls on reused rows.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.multiple_emp_selection_cell, null);
                holder = new Holder();
                holder.name = (TextView) vi.findViewById(R.id.name);
                holder.address = (TextView) vi.findViewById(R.id.address);
                holder.checkBox = (CheckBox) vi.findViewById(R.id.checkBox);
                vi.setTag(holder);
            } else {
                holder = (Holder) vi.getTag();
            }
            // A missing name part becomes empty, so a null first and last name shows as a single
            // space.
            holder.name.setText((resultList.get(position).getFirstName() != null ? resultList.get(position).getFirstName() : "") + " " + (resultList.get(position).getLastName() != null ? resultList.get(position).getLastName() : ""));
            holder.checkBox.setChecked(resultList.get(position).isChecked());
            // The listener is replaced on every bind, so a recycled row toggles the employee now
            // at this position, not the one it was first built for.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (resultList.get(position).isChecked()) {
                        resultList.get(position).setIsChecked(false);
                    } else {
                        resultList.get(position).setIsChecked(true);
                    }
                    notifyDataSetChanged();
                }
            });
            return vi;
        }

        private class Holder {
            TextView name, address;
            CheckBox checkBox;
        }
    }

    /**
     * Returns 0 for a null list.
     */
    private int getSelectedItems(ArrayList<Employee> employees) {
        int counter = 0;
        if (employees != null) {
            for (int i = 0; i < employees.size(); i++) {
                if (employees.get(i).isChecked()) {
                    counter++;
                }
            }
        }
        return counter;
    }

    private void selectAll(TextView toggleView) {

        // Case-insensitive match on the label decides whether this pass clears or sets every
        // visible row.
        if (toggleView.getText().toString().equalsIgnoreCase(DESELECT_ALL)) {
            for (int j = 0; j < resultList.size(); j++) {
                resultList.get(j).setIsChecked(false);
            }
            toggleView.setText(SELECT_ALL);
        } else {
            for (int i = 0; i < resultList.size(); i++) {
                resultList.get(i).setIsChecked(true);
            }
            toggleView.setText(DESELECT_ALL);
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Loads the employees for TITLE_ID; the query runs in doInBackground and all view updates
     * happen in onPostExecute on the main thread.
     */
    class GetDataTask extends AsyncTask<String, Void, ArrayList<Employee>> {
        private String TAG = "GetAsyncTask";
        private CustomProgress customProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(EmployeeSelectionActivity.this, "", false, false, null);
        }

        @Override
        protected ArrayList<Employee> doInBackground(String... params) {
            try {
                // If the query throws, empList keeps its previous value, which is null on the
                // first load, and onPostExecute then leaves the list unpopulated.
                DatabaseHandler mDBHandler = new DatabaseHandler(getApplicationContext());
                empList = mDBHandler.getEmployeesAgainstTitle(TITLE_ID);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return empList;
        }

        @Override
        protected void onPostExecute(ArrayList<Employee> result) {
            super.onPostExecute(result);
            if (customProgress != null) {
                customProgress.dismiss();
            }
            // Cleared before refilling so a repeated load does not duplicate rows.
            if (!resultList.isEmpty()) {
                resultList.clear();
            }
            if (result != null) {
                // An empty result hides both search and Done, as there is nothing to filter or
                // return.
                if (result.size() == 0) {
                    search.setVisibility(View.INVISIBLE);
                    done.setVisibility(View.INVISIBLE);
                } else {
                    if (EMP_IDs != null) {
                        // Checks every employee against every preselected ID; matches are only
                        // ever set, never cleared.
                        for (int i = 0; i < result.size(); i++) {
                            for (int j = 0; j < EMP_IDs.length; j++) {
                                if (result.get(i).getiID() == EMP_IDs[j]) {
                                    result.get(i).setIsChecked(true);
                                }
                            }
                        }
                    }
                    search.setVisibility(View.VISIBLE);
                    done.setVisibility(View.VISIBLE);
                }
                // result is the same list object as empList, so resultList starts out holding
                // every employee.
                resultList.addAll(result);
                adapter = new ListAdapter(EmployeeSelectionActivity.this);
                listView.setAdapter(adapter);
            }
        }
    }

    public void done() {
        Intent intent = new Intent();
        // getSelectedChild scans empList, so selections hidden by the current filter are still
        // returned.
        intent.putExtra("EMP_ID_LIST", getSelectedChild());
        intent.putExtra("TITLE_ID", TITLE_ID);
        setResult(RESULT_OK, intent);
        finish();
    }


    public void search() {
        if (!resultList.isEmpty()) {
            resultList.clear();
        }
        String searchString = search.getText().toString();

        for (int i = 0; i < empList.size(); i++) {
            // The else-if keeps an employee whose first and last names both match from being added
            // twice; searching "an" adds "Anna Tran" once.
            if (empList.get(i).getFirstName() != null && empList.get(i).getFirstName().toLowerCase().contains(searchString.toLowerCase())) {
                resultList.add(empList.get(i));
            }
            else if (empList.get(i).getLastName() != null && empList.get(i).getLastName().toLowerCase().contains(searchString.toLowerCase())) {
                resultList.add(empList.get(i));
            }
        }
        if (adapter != null) {
            adapter = null;
        }
        // A fresh adapter is set on each search, which rebinds the rows and reruns getCount's
        // button updates.
        adapter = new ListAdapter(EmployeeSelectionActivity.this);
        listView.setAdapter(adapter);
        listView.invalidate();
    }


    @Override
    public void onClick(View v) {
        // Shared handler for Done and Back; Back finishes without setting a result.
        if (v.getId() == R.id.send) {
            done();
        }
        else if (v.getId() == R.id.backButtonLayout) {
            finish();
        }
    }


    /**
     * All employees in empList are read, so checked employees hidden by a search filter are kept.
     * The array length equals the number of checked employees, and it is empty when none are
     * checked.
     */
    private double[] getSelectedChild() {
        ArrayList<Double> alist = new ArrayList<Double>();
        for (int i = 0; i < empList.size(); i++) {
            if (empList.get(i).isChecked()) {
                alist.add(empList.get(i).getiID());
            }
        }
        double[] idsArray = new double[alist.size()];
        for (int i = 0; i < alist.size(); i++) {
            idsArray[i] = alist.get(i);
        }
        return idsArray;
    }
}
