/*
 * Lets the user pick locations of one region from a searchable, checkable list and hands the
 * choice back to the caller. The region id, the region name and the ids chosen earlier arrive as
 * extras. loadData reads the region's locations from DatabaseHandler, sorts them and pre-checks
 * those whose ids were passed in. locationList holds every location and resultList holds the rows
 * shown after filtering. Both lists hold the same Location objects, so checked flags survive a
 * search. Done returns the chosen ids and Location objects with RESULT_OK, while Back closes
 * without a result.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Location;
import com.welvozo.workpulse.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;

public class LocationSelectionActivity extends Activity implements View.OnClickListener{
	private ListAdapter adapter;
	private ListView listView;
	private ArrayList<String> locationIdList=null;//just for checing any change in selection group
	private ArrayList<Location> locationList=new ArrayList<Location>();//fill with all region loction
	/**
	 * Rows currently shown. Adapter and click positions index into this list, not into
	 * locationList.
	 */
	ArrayList<Location> resultList=new ArrayList<Location>();
	private LinearLayout backButtonLayout;
	private EditText search;
	private TextView done;
	private String regionId,regionName;
	private TextView selectAll;
	/**
	 * These labels also act as state: selectAll compares the button text to DESELECT_ALL to decide
	 * which way to toggle.
	 */
	private String SELECT_ALL="Select All",DESELECT_ALL="Deselect All";
	private String TAG = getClass().getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_selection);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			locationIdList=bundle.getStringArrayList("REGION_LOCATION_LIST");
			regionId=bundle.getString("REGION_ID");
			regionName=bundle.getString("REGION_NAME");
		}
		((TextView)findViewById(R.id.status)).setText("Select Region Location");
		((TextView)findViewById(R.id.from)).setText("Back");
		
		done = (TextView)findViewById(R.id.send);
		done.setText("Done");
		done.setOnClickListener(this);
		backButtonLayout = (LinearLayout)findViewById(R.id.backButtonLayout);
		backButtonLayout.setOnClickListener(this);
		selectAll=(TextView)findViewById(R.id.selectAll);
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectAll((TextView)view);
			}
		});
		search=(EditText)findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the list, including the programmatic clear in done().
				search();
			}
		});

		listView = (ListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long arg3) {
				// The position indexes resultList, so with a filter active it toggles the filtered
				// row's Location. The checkbox and the model are flipped together. The refresh
				// reruns getCount, which updates the Select All and Done controls.
				KeyboardUtil.hideKeyboard(LocationSelectionActivity.this);
				CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox);
				if(checkBox.isChecked()){
					resultList.get(position).setIsChecked(false);
					checkBox.setChecked(false);
				}else{
					resultList.get(position).setIsChecked(true);
					checkBox.setChecked(true);
				}
				if (listView.getAdapter() != null) {
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});

		// Without a region id nothing is loaded and the list stays empty.
		if(regionId != null){
			loadData();
		}

	}
	private void loadData(){
		try {
			DatabaseHandler db=new DatabaseHandler(LocationSelectionActivity.this);
			// If the query throws, locationList keeps its earlier value, which is the empty list
			// it starts with.
			locationList=db.getRegionLocations(regionId);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!resultList.isEmpty())
			resultList.clear();
		if(locationList!=null){
			// An empty region hides search and Done. A null list skips the whole block and leaves
			// no adapter set.
			if(locationList.size() == 0) {
				search.setVisibility(View.INVISIBLE);
				done.setVisibility(View.INVISIBLE);
			} else {
				Collections.sort(locationList,Location.locationAlphabeticallySort);
				search.setVisibility(View.VISIBLE);
				done.setVisibility(View.VISIBLE);

			}
			resultList.addAll(locationList);
			// Pre-checks rows by comparing each id as a string, ignoring case, against every
			// passed id. For example, 3 locations and 2 saved ids take 6 comparisons.
			if(locationIdList!=null){
				for(int i=0;i<resultList.size();i++){
					for(int j=0;j<locationIdList.size();j++){
						if((resultList.get(i).getId()+"").equalsIgnoreCase(locationIdList.get(j))){
							resultList.get(i).setIsChecked(true);
						}
					}
				}
			}
			adapter = new ListAdapter(LocationSelectionActivity.this);
			listView.setAdapter(adapter);
		}
	}
	/**
	 * Counts checked entries. A null list gives 0.
	 */
	private int getSelectedItems(ArrayList<Location> selectedLocations) {
		int count=0;
		if(selectedLocations!=null){
			for(int i=0;i<selectedLocations.size();i++){
				if(selectedLocations.get(i).isChecked()){
					count++;
				}
			}
		}
		return count;
	}
	/**
	 * Acts only on resultList, that is, the visible rows. The label then flips to show the next
	 * action.
	 */
	private void selectAll(TextView view){
		if(view.getText().toString().equalsIgnoreCase(DESELECT_ALL)){
			for(int k=0;k<resultList.size();k++){
				resultList.get(k).setIsChecked(false);	
			}
			view.setText(SELECT_ALL);
		}else{
			for(int k=0;k<resultList.size();k++){
				resultList.get(k).setIsChecked(true);	
			}
			view.setText(DESELECT_ALL);
		}	
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}
	public void done(){
		// Clearing the search first fires the watcher, which rebuilds resultList from all
		// locations. So the ids and objects returned below cover every checked location, not only
		// those matching the filter.
		search.setText("");
		Intent intent=new Intent();
		intent.putExtra("REGION_ID", regionId);
		intent.putExtra("REGION_NAME", regionName);
		// REGION_LOCATION_LIST carries ids as strings, the same key and form that onCreate reads.
		// REGION_LOC_LIST carries the Location objects themselves.
		intent.putExtra("REGION_LOCATION_LIST", getSelectedChild());
		intent.putExtra("REGION_LOC_LIST", getSelectedLocationList());
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Matches location names by substring, ignoring case, and an empty query keeps every named
	 * location. Entries with a null name are dropped even for an empty query. A fresh adapter is
	 * set each time rather than notifying the old one.
	 */
	public void search(){
		if(!resultList.isEmpty()){
			resultList.clear();
		}
		String searchStr=search.getText().toString();
		for(int i=0;i<locationList.size();i++){
			if(locationList.get(i).getLocationName()!=null && locationList.get(i).getLocationName().toLowerCase().contains(searchStr.toLowerCase())){
				resultList.add(locationList.get(i));
			}
		}
		if(adapter!=null){
			adapter=null;
		}
		adapter = new ListAdapter(LocationSelectionActivity.this);
		listView.setAdapter(adapter);
		listView.invalidate();
	}
	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.send){
			done();
		}else if(view.getId()==R.id.backButtonLayout){
			finish();
		}
	}
	private ArrayList<String> getSelectedChild(){
		ArrayList<String> selectedChilds=new ArrayList<String>();
		for(int i=0;i<resultList.size();i++){
			if(resultList.get(i).isChecked()){
				selectedChilds.add(resultList.get(i).getId()+"");
			}
		}
		return selectedChilds;		
	}
	private ArrayList<Location> getSelectedLocationList(){
		ArrayList<Location> selectedLocationList=new ArrayList<Location>();
		for(int i=0;i<resultList.size();i++){
			if(resultList.get(i).isChecked()){
				selectedLocationList.add(resultList.get(i));
			}
		}
		return selectedLocationList;
	}
	private boolean listSelectionEdited(){
		boolean editPerformed=false;
		// When no ids were passed in, any checked row counts as an edit.
		if(locationIdList==null){
			for(int v=0;v<resultList.size();v++){
				if(resultList.get(v).isChecked()){
					return true;
				}

			}

			return false;
		}
		for(int i=0;i<resultList.size();i++){
			for(int j=0;j<locationIdList.size();j++){

				if((resultList.get(i).getId()+"").equalsIgnoreCase(locationIdList.get(j))){
					if(!resultList.get(i).isChecked()){
						editPerformed=true;
						break;
					}

				}else{
					if(resultList.get(i).isChecked()){
						editPerformed=true;
						break;
					}
				}
			}
		}
		return editPerformed;
	}
	/**
	 * Binds resultList rows to multi_selection_cell views using the holder pattern.
	 */
	class ListAdapter  extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater=null;
		public ListAdapter(Activity a) {
			activity = a;			
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * getCount also updates the controls on each refresh. It shows Select All only when more
		 * than one row is listed and no filter hides any, labels it Deselect All when every shown
		 * row is checked, and shows Done only while at least one row is checked. Example: 4 of 4
		 * rows shown with 2 checked gives Select All visible and labelled Select All, and Done
		 * visible.
		 */
		@Override
		public int getCount() {
			if(resultList.size()>1){
				if(resultList.size()==locationList.size()){
					selectAll.setVisibility(View.VISIBLE);
				}else{
					selectAll.setVisibility(View.GONE);
				}
			}else{
				selectAll.setVisibility(View.GONE);
			}
			if(getSelectedItems(resultList)==resultList.size())
				selectAll.setText(DESELECT_ALL);
			else
				selectAll.setText(SELECT_ALL);
			if(getSelectedItems(resultList)>0){
				done.setVisibility(View.VISIBLE);
			}else{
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

			Holder viewHolder = null;
			// Recycled rows reuse their Holder. Text and checked state are rebound every time, so
			// values from another position never linger.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.multi_selection_cell, null);		
				viewHolder = new Holder();
				viewHolder.locationName = (TextView) convertView.findViewById(R.id.txt);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Holder) convertView.getTag();
			} 
			viewHolder.locationName.setText(resultList.get(position).getLocationName()!=null ? resultList.get(position).getLocationName():"");
			viewHolder.checkBox.setChecked(resultList.get(position).isChecked());
			// A new listener is attached on every bind so that it captures the current position of
			// a recycled row. It flips only the model and redraws through notifyDataSetChanged.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(resultList.get(position).isChecked()){
						resultList.get(position).setIsChecked(false);
					}else{
						resultList.get(position).setIsChecked(true);
					}
					notifyDataSetChanged();

				}
			});		
			return convertView;
		}
		private class Holder{
			TextView locationName;
			CheckBox checkBox;
		}		
	}
}
