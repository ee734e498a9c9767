/*
 * Shows accounts whose credentials were saved on the device and lets the user log in again with
 * one, remove one, or go elsewhere. init loads the list from LoginSharedPreferenceUtil into
 * credList and attaches a swipe adapter. Tapping a row while online opens LoginActivity with that
 * row's user id, password and access id, then finishes this screen. Swiping a row from the right
 * reveals a delete action that removes the entry from storage and from credList. The back icon
 * goes to SignInActivity, and the other link opens LoginActivity with no extras.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.workplulse.listswipelibrary.BaseSwipeAdapter;
import com.android.workplulse.listswipelibrary.SwipeLayout;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.LoginSharedPreferenceUtil;
import com.welvozo.workpulse.util.NetworkDetector;

import java.util.ArrayList;

public class LoggedInUserActivity extends Activity {
	private ListView listView;
	private ArrayList<LoggedUser> credList;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logged_in_user);
		init();
	}
	private void init() {
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				if(new NetworkDetector(LoggedInUserActivity.this).isConnectingToInternet()) {
					Intent intent=new Intent(LoggedInUserActivity.this,LoginActivity.class);
					intent.putExtra("userId", credList.get(position).getUserId());
					intent.putExtra("password", credList.get(position).getPassword());
					intent.putExtra("accessId", credList.get(position).getAccessId());
					startActivity(intent);
					finish();
				}else{
					DailogService.showDailog(LoggedInUserActivity.this,"Network Error!!", "Internet Connection not available.");
				}
			}
		});	
		credList = LoginSharedPreferenceUtil.getSharedData(getApplicationContext());
		// With no saved data no adapter is set, so the list stays empty and the item listener
		// never fires.
		if(credList != null) {
			listView.setAdapter(new ListAdapter(LoggedInUserActivity.this));
		}
		((ImageView)findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),SignInActivity.class));
				finish();
			}
		});
		
		((TextView)findViewById(R.id.other)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),LoginActivity.class));
				finish();
			}
		});
	}
	/**
	 * Splits the work in two: generateView inflates a row and stores its views in a Holder tag,
	 * and fillValues binds the data for a position into that view.
	 */
	class ListAdapter  extends BaseSwipeAdapter {
		private Activity activity;
		private LayoutInflater inflater=null;
		public ListAdapter(Activity a) {
			activity = a;			
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return credList.size();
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
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View convertView = null;
			convertView = inflater.inflate(R.layout.logged_in_user_list_cell, null);	
			Holder viewHolder = new Holder();
			viewHolder.swipeLayout =  (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
			viewHolder.userId = (TextView) convertView.findViewById(R.id.userId);
			viewHolder.userFullName = (TextView) convertView.findViewById(R.id.userFullName);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
			viewHolder.abbr = (Button) convertView.findViewById(R.id.abbr);
			convertView.setTag(viewHolder);
			return convertView;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			Holder viewHolder = null;
			if (convertView != null) {
				viewHolder = (Holder) convertView.getTag();
			} 		
			final Holder  _viewHolder=viewHolder;
			// The row pulls out from the right edge only, revealing the bottom_wrapper_2 layout
			// that holds delete.
			_viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
			_viewHolder.swipeLayout.setDragEdges(SwipeLayout.DragEdge.Right);
			_viewHolder.swipeLayout.setBottomViewIds(-1, R.id.bottom_wrapper_2, -1, -1);
			_viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes the swipe, then removes the entry only if the captured position still
					// lies inside credList. For example, position 2 with two entries left is
					// skipped. Removal hits the stored credentials first, then the in-memory list,
					// and the refresh rebinds rows with fresh positions.
					_viewHolder.swipeLayout.close();
					if(credList.size()>position){
						LoginSharedPreferenceUtil.deleteCred(LoggedInUserActivity.this, credList.get(position).getUserId());
						credList.remove(position);
						notifyDataSetChanged();
					}

				}
			});
			_viewHolder.userId.setText("as "+credList.get(position).getUserId());
			// The full name joins first and last name with a space and leaves out null parts. For
			// example, first "ana" with last null gives "ana".
			_viewHolder.userFullName.setText((credList.get(position).getFirstName()!=null?credList.get(position).getFirstName():"")+(credList.get(position).getLastName()!=null?" "+credList.get(position).getLastName():""));
			// Initials take the first character of each non-empty name part and are upper-cased.
			// For example, "ana" and "lee" give "AL", and no usable names give an empty badge.
			StringBuffer buffer = new StringBuffer(); 
			if(credList.get(position).getFirstName() != null && !credList.get(position).getFirstName().isEmpty()) {
				String firstInitial = credList.get(position).getFirstName().substring(0,1);
				buffer.append(""+firstInitial);
			}
			if(credList.get(position).getLastName() != null && !credList.get(position).getLastName().isEmpty()) {
				String lastInitial = credList.get(position).getLastName().substring(0,1);
				buffer.append(""+lastInitial);
			}
			String abbr = buffer.toString();
			if(abbr!=null) _viewHolder.abbr.setText(""+abbr.toUpperCase());

		}	
		private class Holder {
			SwipeLayout swipeLayout;
			TextView userId;
			TextView userFullName;
			TextView delete;
			Button abbr;
		}
	}
}
