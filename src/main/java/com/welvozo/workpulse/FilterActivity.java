/*
 * Lets the user pick one complaint filter and a date sort, then returns the choice to the caller
 * as the activity result. The incoming extras seed shared fields (title, employee ids, region,
 * location ids and sort), and inflateFilter or sortFilter rebuilds mainLayout as one of two tabs
 * that read and write those fields. FILTER_TYPE keeps the filter kinds apart. Title and region
 * choices each run as a two-step chain of child activities, and their results land in
 * onActivityResult. Location choice happens in an inline list whose adapter resets FILTER_TYPE
 * whenever it counts rows. The send button copies the fields into the result intent, and reset
 * clears them and redraws the filter tab.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Location;
import com.welvozo.workpulse.util.ListService;

import java.util.ArrayList;

public class FilterActivity extends Activity{
	/**
	 * Selected title id, where 0 means no title; inflateFilter needs it non-zero before it
	 * restores the title filter.
	 */
	double TITLE_ID=0;
	double[] EMP_IDs;
	private String regionId;
	/**
	 * Location ids as strings. Every filter kind ends in this list, because title and region
	 * choices also fill it, from the database or from the location picker.
	 */
	ArrayList<String>locations;
	private LinearLayout mainLayout;
	private Button sortBtn,filterBtn;
	public static final int CREATION_DATE=1;
	public static final int MODIFICATION_DATE=2;
	public static final int DEFAULT=3;
	/**
	 * Used when no extras arrive; clearFilter restores it.
	 */
	private int sortBy=MODIFICATION_DATE;
	int[] sortByDateArray={0,1};
	/**
	 * Ascending flag for the date sort; it is false (descending) unless the caller passed
	 * SORT_TYPE.
	 */
	private boolean sortingType;
	
	private static final int BY_TITLE=1;
	private static final int BY_REGION=2;
	private static final int BY_LOCATION=3;
	private static final int NONE=5;
	/**
	 * Which exclusive filter is active. inflateFilter recomputes it from the fields,
	 * onActivityResult after each pick, and LocationListAdapter.getCount whenever the list
	 * redraws.
	 */
	private int FILTER_TYPE=NONE;
	
	private TextView areaManagerSelection,locationSelection,regionLocationSelection,selectedRegion,selectedTitle;
	private TextView locationAllSelectionBTN;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		init();
	}
	private void init() {
		// Extras are read only when a bundle exists. A bundle without SORT gives 0 from getInt,
		// which matches neither sort constant, so the sort tab then shows no date choice.
		Bundle b=this.getIntent().getExtras();
		if(b!=null){
			TITLE_ID=b.getDouble("TITLE_ID");
			EMP_IDs=b.getDoubleArray("EMP_ID_LIST");
			regionId=b.getString("REGION_ID");
			sortBy=b.getInt("SORT");
			//1 refers sorting by creation date, 2 refers sorting by modification date.
			sortingType=b.getBoolean("SORT_TYPE");
			//true refers ascending sort & false refers descending sort (for by date).
			locations=b.getStringArrayList("LOCATIONS");
		}
		
		LinearLayout backButtonLayout=(LinearLayout)findViewById(R.id.backButtonLayout);
		backButtonLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.status)).setText("Filter");
		((TextView)findViewById(R.id.from)).setText("Complaints");
		
		mainLayout=(LinearLayout)findViewById(R.id.mainLayout);
		
		TextView send=(TextView)findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the fields of the active filter survive; the others are wiped so the result
				// never carries two filters at once.
				if (FILTER_TYPE==BY_TITLE) {
					regionId=null;
					//Just empty RegionID.
				}else if(FILTER_TYPE==BY_REGION){
					EMP_IDs=null;
					TITLE_ID=0;
					//Just nullify AREA_MANAGER.
				}else if(FILTER_TYPE==BY_LOCATION){
					// Location mode drops region and employee data. Locations are rebuilt from the
					// rows checked in filterLocationList, and that list is only filled once the
					// location list has been opened; until then the given locations stay.
					regionId=null;
					EMP_IDs=null;
					TITLE_ID=0;
					if(locations==null){
						locations=new ArrayList<String>();
					}else if(filterLocationList!=null){
						locations.clear();
					}
					// Example: the given locations are 4 and 7, and the user unchecks 7 and checks
					// 9. The list is cleared and rebuilt as 4 and 9, in list order.
					if(filterLocationList!=null){
						for (int i = 0; i < filterLocationList.size(); i++) {
							if(filterLocationList.get(i).isChecked()){
								locations.add(""+filterLocationList.get(i).getId());
							}
						}
					}
				}
				
				Intent returnIntent=new Intent();
				// With no active filter only the sort extras are sent, so the caller finds no
				// filter keys at all.
				if (FILTER_TYPE!=NONE) {
					returnIntent.putExtra("LOCATIONS", locations);
					returnIntent.putExtra("REGION_ID", regionId);
					returnIntent.putExtra("EMP_ID_LIST", EMP_IDs);
					returnIntent.putExtra("TITLE_ID", TITLE_ID);
				}
				returnIntent.putExtra("SORT", sortBy);
				returnIntent.putExtra("SORT_TYPE", sortingType);
				// This handler always sets RESULT_OK; leaving through the back layout finishes
				// without setting a result.
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
		
		LinearLayout reset=(LinearLayout)findViewById(R.id.reset);
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearFilter must run first so that inflateFilter finds every field empty and
				// falls into the NONE branch.
				clearFilter();
				inflateFilter(mainLayout);
				//Only to reset UI.
			}
		});
		
		filterBtn=(Button)findViewById(R.id.filterBtn);
		sortBtn=(Button)findViewById(R.id.sortBtn);
		
		//Inflate filter first.
		inflateFilter(mainLayout);
		filterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Inflate filter tab.
				inflateFilter(mainLayout);
			}
		});
		sortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Inflate sort tab.
				sortFilter(mainLayout);
			}
		});
	}

	/**
	 * Swaps the tab styling, replaces mainLayout's content with a freshly inflated filter layout,
	 * rebinds the label fields to the new views, then derives FILTER_TYPE and the labels from the
	 * current fields. Because the labels are rebound on each call, onActivityResult and the
	 * adapter always write into the newest filter view.
	 */
	private void inflateFilter(LinearLayout mainLayout) {
		filterBtn.setBackgroundResource(R.drawable.selected_tb);
		filterBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
		sortBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_DESELECTED_COLOR));
		sortBtn.setBackgroundResource(R.drawable.unselected_tb);
		
		if (mainLayout!=null) {
			mainLayout.removeAllViews();
		}
		mainLayout.invalidate();
		
		final View filterView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter, null);
		final LinearLayout byAreaManager=(LinearLayout)filterView.findViewById(R.id.byAreaManager);
		LinearLayout byRegion=(LinearLayout)filterView.findViewById(R.id.byRegion);
		regionLocationSelection=(TextView)filterView.findViewById(R.id.regionLocationSelection);
		selectedRegion=(TextView)filterView.findViewById(R.id.selectedRegion);
		
		final LinearLayout byLocationList=(LinearLayout)filterView.findViewById(R.id.byLocationList);
		locationSelection=(TextView)filterView.findViewById(R.id.locationSelection);
		areaManagerSelection=(TextView)filterView.findViewById(R.id.areaManagerSelection);
		selectedTitle=(TextView)filterView.findViewById(R.id.selectedTitle);
		locationAllSelectionBTN=(TextView)filterView.findViewById(R.id.locationListChangeSelection);
		locationAllSelectionBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label is the state: its text decides whether this press clears
				// or sets every row, and getCount later rewrites it from the real counts.
				if (locationAllSelectionBTN.getText().toString().equalsIgnoreCase("Deselect All")) {
					for (int i = 0; i < filterLocationList.size(); i++) {
						filterLocationList.get(i).setIsChecked(false);
					}
					locationAllSelectionBTN.setText("Select All");
				}else{
					for (int i = 0; i < filterLocationList.size(); i++) {
						filterLocationList.get(i).setIsChecked(true);
					}
					locationAllSelectionBTN.setText("Deselect All");
				}
				((BaseAdapter)locationListView.getAdapter()).notifyDataSetChanged();
				if (filterLocationList!=null) {
					locationSelection.setText(getSelectedItems2(filterLocationList)>0?getSelectedItems2(filterLocationList)+" Selected":"");
				}
			}
		});
		//Area manager options are available only when no filter or the title filter is active.
		byAreaManager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Don't show area manager options when filtering by location or region.
				if(FILTER_TYPE==BY_LOCATION||FILTER_TYPE==BY_REGION){
					return;
				}
				// The inline location list is hidden before the picker opens, and the chain
				// continues in onActivityResult under TITLE_SELECTION.
				byLocationList.setVisibility(View.GONE);
				Intent intent=new Intent(FilterActivity.this, TitleSelectionActivity.class);
				intent.putExtra("TITLE_ID", TITLE_ID);
				startActivityForResult(intent, Constant.TITLE_SELECTION);
			}
		});
		//Region options are available only when no filter or the region filter is active.
		byRegion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Don't show region options when filtering by location or title.
				if(FILTER_TYPE==BY_LOCATION||FILTER_TYPE==BY_TITLE){
					return;
				}
				byLocationList.setVisibility(View.GONE);
				Intent intent=new Intent(FilterActivity.this, RegionSelectionActivity.class);
				// The region picked in the child activity reaches the field only after the
				// following location step returns.
				intent.putExtra("REGION_ID", regionId);
				startActivityForResult(intent, Constant.REGION_SELECTION);
			}
		});
		//Location options are available only when no filter or the location filter is active.
		LinearLayout byLocation=(LinearLayout)filterView.findViewById(R.id.byLocation);
		byLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//Don't show location options when filtering by region or title.
				if(FILTER_TYPE==BY_REGION||FILTER_TYPE==BY_TITLE){
					return;
				}
				// Opening the list reloads it from the database each time, so checks from an
				// earlier opening are replaced by marks derived from locations.
				byLocationList.setVisibility(View.VISIBLE);
				initLocationList(filterView);
			}
		});
		// The checks run in order title, region, location. Example: EMP_IDs {12}, TITLE_ID 3 and
		// locations {5} restore BY_TITLE, while a region id with those locations but no employees
		// restores BY_REGION.
		if(EMP_IDs!=null&&EMP_IDs.length>0&&TITLE_ID!=0&&locations!=null&&locations.size()>0){
			FILTER_TYPE=BY_TITLE;
			areaManagerSelection.setText(EMP_IDs.length>0?EMP_IDs.length+" Selected":"");
			selectedTitle.setText(""+new DatabaseHandler(this).getTitle(TITLE_ID));
			locationSelection.setText(locations.size()>0?locations.size()+" Selected":"");
			regionLocationSelection.setText("");
			selectedRegion.setText("");
		}else if(regionId!=null&&locations!=null&&locations.size()>0){
			FILTER_TYPE=BY_REGION;
			selectedRegion.setText(""+new DatabaseHandler(this).getRegionName(regionId));
			regionLocationSelection.setText(locations.size()>0?locations.size()+" Selected":"");
			locationSelection.setText(locations.size()>0?locations.size()+" Selected":"");
			areaManagerSelection.setText("");
			selectedTitle.setText("");
		}else if(locations!=null&&locations.size()>0){
			FILTER_TYPE=BY_LOCATION;
			locationSelection.setText(locations.size()>0?locations.size()+" Selected":"");
			areaManagerSelection.setText("");
			selectedTitle.setText("");
			regionLocationSelection.setText("");
			selectedRegion.setText("");
		}else{
			FILTER_TYPE=NONE;
			selectedRegion.setText("");
			locationSelection.setText("");
			areaManagerSelection.setText("");
			selectedTitle.setText("");
			regionLocationSelection.setText("");
			selectedRegion.setText("");
		}
		mainLayout.addView(filterView);
	}
	
	/**
	 * Resets the filter and the sort to the values used when no extras arrive. Dropping
	 * filterLocationList also makes send skip rebuilding locations.
	 */
	private void clearFilter() {
		TITLE_ID=0;
		EMP_IDs=null;
		regionId=null;
		FILTER_TYPE=NONE;
		locations=null;
		filterLocationList=null;
		sortBy=MODIFICATION_DATE;
		sortingType=false;
	}
	
	private ListView locationListView;
	/**
	 * Filled when the location list is opened. clearFilter sets it to null.
	 */
	ArrayList<Location>filterLocationList;
	
	/**
	 * Counts checked rows; a null list counts as 0.
	 */
	private int getSelectedItems2(ArrayList<Location> list){
		int count=0;
		if(list!=null){
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Loads every location from the database and checks each one whose id, as text, matches an
	 * entry in locations, ignoring case. It then attaches the adapter and updates the label.
	 */
	private void initLocationList(View filterView) {
		filterLocationList=new DatabaseHandler(getApplicationContext()).getLocationList();
		// Each location is compared with every stored id, so the work grows with the product of
		// both list sizes.
		for (int i = 0; i < filterLocationList.size(); i++) {
			if (locations!=null) {
				for (int j = 0; j < locations.size(); j++) {
					if(String.valueOf(filterLocationList.get(i).getId()).equalsIgnoreCase(locations.get(j))){
						filterLocationList.get(i).setIsChecked(true);
					}
				}
			}
		}
		locationListView=(ListView)filterView.findViewById(R.id.locationList);
		locationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checkbox as currently drawn decides the new state, and the model is set to
				// the opposite; the redraw then copies the model back onto the checkbox.
				CheckBox cb=(CheckBox)view.findViewById(R.id.checkBox);
				if (cb.isChecked()) {
					filterLocationList.get(position).setIsChecked(false);
				}else{
					filterLocationList.get(position).setIsChecked(true);
				}
				if(locationListView.getAdapter()!=null){
					((BaseAdapter)locationListView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		locationListView.setAdapter(new LocationListAdapter(this, filterLocationList));
		// Sizing the list to its rows must come after setAdapter, because the height is taken from
		// the adapter's items.
		ListService.setListViewHeightBasedOnItems(locationListView);
		int selected=getSelectedItems2(filterLocationList);
		locationSelection.setText(selected>0?selected+ " Selected":"");
	}
	/**
	 * Supplies the location rows and also keeps the activity's location label, select-all button
	 * and FILTER_TYPE in step with the checks.
	 */
	class LocationListAdapter extends BaseAdapter{
		private Activity activity;
		ArrayList<Location>list;
		private LayoutInflater inflater=null;
		public LocationListAdapter(Activity activity,ArrayList<Location>list){
			this.activity=activity;
			this.list=list;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Every count also recomputes state. With 3 of 5 checked it sets BY_LOCATION, "3
			// Selected" and "Select All"; with none checked FILTER_TYPE goes back to NONE and the
			// label is cleared.
			int selected=0;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).isChecked()){
					selected++;
				}
			}
			if(selected>0){
				FILTER_TYPE=BY_LOCATION;
			}
			else{
				FILTER_TYPE=NONE;
			}
			locationSelection.setText(selected>0?selected+ " Selected":"");
			// An empty list counts as fully selected here, because 0 equals its size.
			if(selected==list.size()){
				locationAllSelectionBTN.setText("Deselect All");
			}else{
				locationAllSelectionBTN.setText("Select All");
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; the rest of the activity reads the model
			// through filterLocationList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class Holder{
			TextView title;
			CheckBox checkBox;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled through the Holder tag, so the checkbox and title must be set on
			// every call, or a reused row would show another location's state.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.area_manager_list_cell, null);
				holder=new Holder();
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			holder.checkBox.setChecked(list.get(position).isChecked());
			holder.title.setText(""+list.get(position).getLocationName());
			return convertView;
		}
	}
	
	/**
	 * Reflects sortBy and sortingType on the two date checkboxes. Picking either order switches
	 * sortBy to CREATION_DATE, and only reset returns it to MODIFICATION_DATE.
	 */
	private void sortFilter(LinearLayout mainLayout) {
		sortBtn.setBackgroundResource(R.drawable.selected_tb);
		sortBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
		
		filterBtn.setBackgroundResource(R.drawable.unselected_tb);
		filterBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_DESELECTED_COLOR));
		
		if (mainLayout!=null) {
			mainLayout.removeAllViews();
		}
		mainLayout.invalidate();
		
		View sortView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.feedback_sort_layout, null);
		LinearLayout sortByDate=(LinearLayout)sortView.findViewById(R.id.byDate);
		final LinearLayout ascendingOrderLayout=(LinearLayout)sortView.findViewById(R.id.ascendingOrderLayout);
		
		final CheckBox check1=(CheckBox)sortView.findViewById(R.id.check1);
		final CheckBox check2=(CheckBox)sortView.findViewById(R.id.check2);
		final TextView dateOrder=(TextView)sortView.findViewById(R.id.dateOrder);
		
		final LinearLayout ascendingOrder=(LinearLayout)sortView.findViewById(R.id.ascendingOrder);
		final LinearLayout DescendingOrder=(LinearLayout)sortView.findViewById(R.id.DescendingOrder);
		
		ascendingOrderLayout.setVisibility(View.VISIBLE);
		
		//1 refers sorting by creation date, 2 refers sorting by modification date.
		if(sortBy==CREATION_DATE){
			// check1 stands for ascending and check2 for descending, matching the sortingType
			// flag.
			if (sortingType) {
				check1.setChecked(true);
				check2.setChecked(false);
				dateOrder.setText("Ascending");
			}else{
				dateOrder.setText("Descending");
				check1.setChecked(false);
				check2.setChecked(true);
			}
		}else{
			//If sorting by other technique(right now,sorting by modification date), then clear checks of sort by date.
			dateOrder.setText("");
			check1.setChecked(false);
			check2.setChecked(false);
		}
		ascendingOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the order that is already chosen changes nothing.
				if (check1.isChecked()) {
					
				}else{
					sortingType=true;
					dateOrder.setText("Ascending");
					check1.setChecked(true);
					check2.setChecked(false);
					sortByDateArray[0]=1;
					sortBy=CREATION_DATE;
				}
			}
		});
		DescendingOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox box=(CheckBox)v.findViewById(R.id.check2);
				if (check2.isChecked()) {
					
				}else{
					sortingType=false;
					dateOrder.setText("Descending");
					check2.setChecked(true);
					check1.setChecked(false);
					sortByDateArray[1]=1;
					sortBy=CREATION_DATE;
				}
			}
		});
		mainLayout.addView(sortView);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Ignore cancelled results.
		if (resultCode != RESULT_OK) {
			return;
		}else{
			Bundle b=null;
			if (data!=null) {
				b=data.getExtras();
			}
			if(requestCode==Constant.TITLE_SELECTION){
				//Enter only if title is selected.
				double titleId=b.getDouble("TITLE_ID");
				// The picked title is not stored yet; it only travels to the employee picker,
				// which returns it with the employees under EMP_SELECTION.
				Intent intent=new Intent(this, EmployeeSelectionActivity.class);
				intent.putExtra("TITLE_ID", titleId);
				intent.putExtra("EMP_ID_LIST",EMP_IDs);
				//To retain old selection list.
				startActivityForResult(intent, Constant.EMP_SELECTION);
			}else if(requestCode==Constant.EMP_SELECTION){
				//Enter only if employee(s) list is changed.
				TITLE_ID=b.getDouble("TITLE_ID");
				EMP_IDs=b.getDoubleArray("EMP_ID_LIST");
				if(EMP_IDs!=null){
					if(EMP_IDs.length>0){
						selectedTitle.setText(""+new DatabaseHandler(this).getTitle(TITLE_ID));
						areaManagerSelection.setText(EMP_IDs.length+ " Selected");
					}else{
						areaManagerSelection.setText("");
						selectedTitle.setText("");
					}
				}else{
					areaManagerSelection.setText("");
					selectedTitle.setText("");
				}
				// Locations come from the database as those under the chosen employees; with no
				// employees the earlier locations stay in the field.
				if(EMP_IDs!=null&&EMP_IDs.length>0){
					locations=new DatabaseHandler(this).getLocationIdsUnderEmp(EMP_IDs);
				}
				// The title filter applies only if the employees cover at least one location.
				// Otherwise the labels are cleared and FILTER_TYPE is NONE, while TITLE_ID and
				// EMP_IDs keep the returned values.
				if (EMP_IDs!=null&&EMP_IDs.length>0&&locations.size()>0) {
					FILTER_TYPE=BY_TITLE;
					selectedRegion.setText("");
					regionLocationSelection.setText("");
					regionId=null;
					//Employee selection discards any region selection.
					locationSelection.setText(locations.size()>0?locations.size()+ " Selected":"");
				}else{
					FILTER_TYPE=NONE;
					locationSelection.setText("");
					areaManagerSelection.setText("");
					selectedTitle.setText("");
				}
			}else if(requestCode==Constant.REGION_SELECTION){
				//Enter only if region is selected.
				String regionId=b.getString("REGION_ID");
				String regionName=b.getString("REGION_NAME");
				Intent intent=new Intent(this, LocationSelectionActivity.class);
				// The current location ids travel with the region, so the next step receives the
				// earlier choice.
				intent.putExtra("REGION_LOCATION_LIST",locations);
				intent.putExtra("REGION_ID", regionId);
				intent.putExtra("REGION_NAME", regionName);
				startActivityForResult(intent, Constant.REGION_LOCATION_SELECTION);
			}else if(requestCode==Constant.REGION_LOCATION_SELECTION){
				//Enter only if region having location list(one or multiple) is selected.
				locations=b.getStringArrayList("REGION_LOCATION_LIST");
				// A region counts only with at least one location; an empty or missing list drops
				// the region and sets FILTER_TYPE to NONE.
				if(locations!=null&&locations.size()>0){
					FILTER_TYPE=BY_REGION;
					regionId=b.getString("REGION_ID");
					selectedRegion.setText(""+new DatabaseHandler(this).getRegionName(regionId));
					regionLocationSelection.setText(locations.size()>0?locations.size()+ " Selected":"");
					areaManagerSelection.setText("");
					selectedTitle.setText("");
					TITLE_ID=0;
					//Region selection discards any employee selection.
					EMP_IDs=null;
				}else{
					FILTER_TYPE=NONE;
					regionId=null;
					selectedRegion.setText("");
					regionLocationSelection.setText("");
				}
				// The location label is updated after both branches, so it always mirrors the
				// returned list.
				locationSelection.setText(locations!=null&&locations.size()>0?locations.size()+ " Selected":"");
			}
		}
	}
}
