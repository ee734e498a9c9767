/*
 * Shows the reply templates stored for one reply id and returns the chosen template's body to the
 * caller. init reads the id from the launching intent, loads the templates through DatabaseHandler
 * and hands that same list to TemplateAdapter, so a tapped row position indexes the list the
 * adapter drew from. Choosing a row finishes with RESULT_OK and a REPLY_BODY extra, while the back
 * image finishes without setting a result.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.ReplyTemplates;

import java.util.ArrayList;

public class TempateActivity extends Activity {

    ImageView ivDismiss;
    private TemplateAdapter templateAdapter;
    public ArrayList<ReplyTemplates> replyTemplatesArrayList;
    private ListView templatesList;
    /**
     * Reply id whose templates are loaded; it stays 0 when the intent carries no extras or no
     * REPLY_ID.
     */
    private int replyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempate);
        init();
    }

    private void init() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            replyId = getIntent().getIntExtra("REPLY_ID",0);
        }

        templatesList = (ListView)findViewById(R.id.list_template);

        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        // The query runs on the main thread during onCreate, before the list has an adapter.
        replyTemplatesArrayList = databaseHandler.getTemplates(replyId);
        templateAdapter = new TemplateAdapter(this,replyTemplatesArrayList);

        ivDismiss=(ImageView)findViewById(R.id.backButton_template);
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        templatesList.setAdapter(templateAdapter);
        templatesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into replyTemplatesArrayList because the adapter was
                // built on this same list object.
                ReplyTemplates replyTemplates = replyTemplatesArrayList.get(position);
                Intent intent = new Intent();
                intent.putExtra("REPLY_BODY", replyTemplates.getReplyBody());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Binds each ReplyTemplates entry to a reply_template_cell row showing its name and body; item
     * ids are just the positions.
     */
    class TemplateAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<ReplyTemplates> replyTemplatesArrayList;
        private LayoutInflater inflater = null;

        public TemplateAdapter(Activity activity, ArrayList<ReplyTemplates> replyTemplatesArrayList) {
            this.activity = activity;
            this.replyTemplatesArrayList = replyTemplatesArrayList;
        }

        @Override
        public int getCount() {
            return replyTemplatesArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return replyTemplatesArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated and its two TextViews cached in a ViewHolder tag only when the
            // ListView offers no recycled view; recycled rows reuse the tag and only get new text.
            if (convertView == null) {
                inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = inflater.inflate(R.layout.reply_template_cell, parent, false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name_template_cell);
                holder.replyBody = (TextView) convertView.findViewById(R.id.replyBody_template_cell);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReplyTemplates replyTemplates = replyTemplatesArrayList.get(position);
            holder.name.setText(replyTemplates.getName());
            holder.replyBody.setText(replyTemplates.getReplyBody());
            return convertView;
        }

        class ViewHolder {
            protected TextView name;
            protected TextView replyBody;
        }
    }
}
