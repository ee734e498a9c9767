/*
 * Lets the user pick a title from those stored in the local database and returns its id and name
 * to the caller. onCreate reads the currently selected TITLE_ID, sets the header texts and starts
 * GetDataTask, which loads the titles off the main thread behind a progress indicator, then fills
 * resultList and attaches a ListAdapter. The adapter shades the row whose id equals the current
 * TITLE_ID. Tapping a row finishes with RESULT_OK plus TITLE_ID and NAME; the back layout finishes
 * without a result, and both paths hide the soft keyboard first.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.welvozo.workpulse.model.Title;
import com.welvozo.workpulse.util.KeyboardUtil;

import java.util.ArrayList;

public class TitleSelectionActivity extends Activity {

    /**
     * Id of the title already chosen, compared with each row's id to shade it; it remains 0.0 when
     * no extras are passed.
     */
    private double titleId;
    ListView listView;
    private ListAdapter adapter;
    /**
     * Shared by the click listener, the adapter and GetDataTask; it starts empty and is refilled
     * in onPostExecute.
     */
    ArrayList<Title> resultList= new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_selection);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleId = extras.getDouble("TITLE_ID");
        }

        ((LinearLayout) findViewById(R.id.backButtonLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                finish();
            }
        });

        ((TextView)findViewById(R.id.status)).setText("Filter By Title");
        ((TextView)findViewById(R.id.from)).setText("Filter");
        ((TextView)findViewById(R.id.send)).setText("Done");

        listView = (ListView) findViewById(R.id.listView);
        new GetDataTask().execute("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                // resultList is the list the adapter displays, so the position selects the tapped
                // title; a null title is sent as an empty NAME.
                intent.putExtra("TITLE_ID", resultList.get(position).getId());
                intent.putExtra("NAME", resultList.get(position).getTitle() != null ? resultList.get(position).getTitle() : "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    protected void hideSoftKeyboard() {
        KeyboardUtil.hideKeyboard(this);
    }

    /**
     * getCount reads resultList while getView reads list; both refer to the same object because
     * GetDataTask passes resultList in.
     */
    class ListAdapter extends BaseAdapter {

        private Activity activity;
        ArrayList<Title> list;
        private LayoutInflater inflater = null;

        public ListAdapter(Activity activity, ArrayList<Title> list) {
            this.activity = activity;
            this.list = list;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.title_list_cell, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Exact double comparison: with TITLE_ID 5.0, only a row whose id is 5.0 is shaded,
            // and every other row is set to white, which also resets the color of recycled rows.
            if (list.get(position).getId() == titleId){
                convertView.setBackgroundColor(getResources().getColor(R.color.LIGHTEST_GRAY));
            }else{
                convertView.setBackgroundColor(Color.WHITE);
            }
            holder.name.setText(list.get(position).getTitle() != null ? list.get(position).getTitle() : "");
            return convertView;
        }

        private class Holder {
            TextView name;
        }
    }

    class GetDataTask extends AsyncTask<String, Void, ArrayList<Title>> {
        private CustomProgress customProgress;
        private String TAG="GetAsyncTask";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgress = CustomProgress.show(TitleSelectionActivity.this, "", false, false, null);
        }

        @Override
        protected ArrayList<Title> doInBackground(String... params) {
            // Stays null when the query throws, in which case onPostExecute leaves the list empty.
            ArrayList<Title> result = null;

            try {
                DatabaseHandler databaseHandler = new DatabaseHandler(TitleSelectionActivity.this);
                result = databaseHandler.getTitles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Title> result) {
            super.onPostExecute(result);
            customProgress.dismiss();

            // Clearing before adding means a further run of the task replaces the rows instead of
            // appending to them.
            if (!resultList.isEmpty()){
                resultList.clear();
            }

            if(result!=null){
                resultList.addAll(result);
            }
            // A fresh adapter is attached on each completion, which is also how the ListView gets
            // its first adapter.
            adapter = new ListAdapter(TitleSelectionActivity.this, resultList);
            listView.setAdapter(adapter);
        }
    }
}
