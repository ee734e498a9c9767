/*
 * Lets the user build a feedback filter and a sort order, then hands both back to the calling
 * activity as result extras. onCreate reads the incoming extras into fields, and inflateFilter
 * renders the filter tab from them; the sort tab is rendered by sortFilter and writes the static
 * sort fields. Title, employee and region choices come from child activities through
 * onActivityResult, which chains them: a title result launches employee selection, and a region
 * result launches location selection. FILTER_TYPE records which of title, region or location is
 * active, and each of these three blocks the other two rows from opening. Apply sends every field
 * back with RESULT_OK; reset clears the fields and re-renders the filter tab.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Location;
import com.welvozo.workpulse.model.Question;
import com.welvozo.workpulse.util.ListService;

import java.util.ArrayList;

/**
 * The working filter lives in this activity's fields plus the static sort fields. For questions
 * and locations, the selection itself is each object's checked flag, and the list adapters hold
 * the same list objects by reference.
 */
public class FeedbackFilterActivity extends Activity {

	private LinearLayout mainLayout;
	private LinearLayout backButtonLayout;
	private LinearLayout resetFilterLayout;
	private TextView headerText;
	private TextView fromText;
	/**
	 * A TextView bound to R.id.send; clicking it calls applyFilter, which returns the result and
	 * closes the screen.
	 */
	private TextView btnApplyFilter;

	/**
	 * These row and label references point into the view built by the latest inflateFilter call,
	 * and each rebuild reassigns them.
	 */
	private LinearLayout byAreaManager;
	private LinearLayout byLocation;
	private LinearLayout byQuestion;
	private TextView locationSelection;
	private TextView areaManagerSelection;
	private TextView questionSelection;
	private TextView questionAllSelectionBTN;

	// Constants for Filter Types
	private static final int NONE = 5;
	/**
	 * Filter kinds stored in FILTER_TYPE.
	 */
	private static final int BY_TITLE = 1;
	/**
	 * FILTER_TYPE values are only compared for equality, never ordered, so they only need to
	 * differ from each other and from NONE.
	 */
	private static final int BY_LOCATION = 3;
	private static final int BY_REGION = 2;

	// Constants for Sorting Order
	public static final int OFF = 5;
	/**
	 * Each sort field holds OFF, DESCENDING or ASCENDING and is passed to the caller as a plain
	 * int.
	 */
	public static final int DESCENDING = 0;
	public static final int ASCENDING = 1;
	/**
	 * These are static, so the last chosen sort outlives this screen for the rest of the process.
	 * Their defaults match what clearFilter restores: no creation-date sort, descending
	 * modification date, and no rating sort.
	 */
	public static int CREATION_DATE_SELECTION = OFF;
	public static int MODIFICATION_DATE_SELECTION = DESCENDING;
	public static int RATING_SELECTION = OFF;

	private LinearLayout byQuestionList;
	private LinearLayout byLocationList;
	private ListView questionList;
	private ListView locationList;

	private LinearLayout byRegion;
	private TextView regionLocationSelection;
	private TextView selectedRegion;
	private TextView locationAllSelectionBTN;
	private TextView selectedTitle;
	// Currently applied filter: by title, by region, by location or none
	private int FILTER_TYPE = NONE;

	// Filter Parameters
	private double TITLE_ID = 0;
	/**
	 * Holds the candidate locations, and a location counts as chosen when its checked flag is set.
	 * Under a title or region filter, the list is replaced by the locations derived from that
	 * choice.
	 */
	private ArrayList<Location> locations;

	private Button filterBtn;
	private Button sortBtn;

	/**
	 * Null until loaded. initQuestionList fills it from the database the first time the question
	 * row is opened.
	 */
	private ArrayList<Question> questionsList;
	/**
	 * Null when no region filter is in effect; set only when a region location result returns a
	 * non-empty list.
	 */
	private String regionId;

	// sort order parameters
	private Boolean sortOrderValue = false;

	int sortByDateArray[] = { 0, 1 };
	int sortByRateArray[] = { 0, 1 };

	/**
	 * isManagerCheck is set when the title picker opens and isLocationCheck when the location list
	 * is shown; clearFilter resets both.
	 */
	boolean isManagerCheck = false;
	boolean isLocationCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		// Views must be found before listeners are attached to them. Extras must be read before
		// inflateFilter, because inflateFilter derives FILTER_TYPE and the labels from those
		// fields.
		initViews();
		setViewsListeners();
		fetchIntentData(getIntent().getExtras());

		// Display
		inflateFilter(mainLayout);

	}

	/**
	 * Initiate the ViewInstances
	 * 
	 * 
	 */
	private void initViews() {
		// findViewById only finds these views because setContentView has already run in onCreate.
		backButtonLayout = (LinearLayout) findViewById(R.id.backButtonLayout);
		headerText = (TextView) findViewById(R.id.status);
		fromText = (TextView) findViewById(R.id.from);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		btnApplyFilter = (TextView) findViewById(R.id.send);
		resetFilterLayout = (LinearLayout) findViewById(R.id.reset);

		filterBtn = (Button) findViewById(R.id.filterBtn);
		sortBtn = (Button) findViewById(R.id.sortBtn);

		headerText.setText("Filter");
		fromText.setText("Feedback");

	}

	/**
	 * Set Listeners to layouts
	 * 
	 * 
	 */
	private void setViewsListeners() {

		// Every view gets its own no-argument ViewClickListener; onClick tells them apart by view
		// id.
		btnApplyFilter.setOnClickListener(new ViewClickListener());
		backButtonLayout.setOnClickListener(new ViewClickListener());
		resetFilterLayout.setOnClickListener(new ViewClickListener());
		filterBtn.setOnClickListener(new ViewClickListener());
		sortBtn.setOnClickListener(new ViewClickListener());
	}

	/**
	 * Fetch data from Intents
	 * 
	 * @param bundle
	 */
	private void fetchIntentData(Bundle bundle) {

		// Without extras, the fields keep their defaults and the static sort fields keep whatever
		// values they already had.
		if (bundle != null) {
			TITLE_ID = bundle.getDouble("TITLE_ID");
			// EMP_IDs is declared further down the class, which is legal because a method body may
			// use any field of its class.
			EMP_IDs = bundle.getDoubleArray("EMP_ID_LIST");
			regionId = bundle.getString("REGION_ID");
			questionsList = (ArrayList<Question>) bundle.getSerializable("QUESTIONS");
			locations = (ArrayList<Location>) bundle.getSerializable("LOCATIONS");
			// Bundle.getInt returns 0 for a missing key, and 0 is DESCENDING rather than OFF. So a
			// bundle that lacks a sort key turns that sort on.
			CREATION_DATE_SELECTION = bundle.getInt("CREATION_DATE_SELECTION");
			RATING_SELECTION = bundle.getInt("RATING_SELECTION");
			MODIFICATION_DATE_SELECTION = bundle.getInt("MODIFICATION_DATE_SELECTION");

		}
	}

	/**
	 * Employee ids picked under TITLE_ID. A non-empty array together with a nonzero TITLE_ID makes
	 * inflateFilter choose the title filter.
	 */
	private double[] EMP_IDs;

	/**
	 * Inflate the View as per the conditions applied
	 * 
	 * @param layout
	 */
	private void inflateFilter(LinearLayout layout) {

		// Rebuilds the filter tab from the current fields. Precedence is title first (needs a
		// non-empty EMP_IDs and a nonzero TITLE_ID), then region (needs regionId and a non-empty
		// locations), then a location list with a checked entry, then none.
		filterBtn.setBackgroundResource(R.drawable.selected_tb);
		// Marks the filter tab as selected and the sort tab as not selected; sortFilter does the
		// reverse.
		filterBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
		sortBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_DESELECTED_COLOR));
		sortBtn.setBackgroundResource(R.drawable.unselected_tb);

		if (layout != null) {
			layout.removeAllViews();
		}
		layout.invalidate();

		LayoutInflater li = LayoutInflater.from(getApplicationContext());
		// A fresh feedback_filter view is inflated on every call. The question and location
		// ListViews in it stay empty until their rows are tapped again, because initQuestionList
		// and initLocationList run only from clicks.
		View v = li.inflate(R.layout.feedback_filter, null);
		byAreaManager = (LinearLayout) v.findViewById(R.id.byAreaManager);
		byRegion = (LinearLayout) v.findViewById(R.id.byRegion);
		regionLocationSelection = (TextView) v.findViewById(R.id.regionLocationSelection);
		selectedRegion = (TextView) v.findViewById(R.id.selectedRegion);
		byLocation = (LinearLayout) v.findViewById(R.id.byLocation);
		byQuestion = (LinearLayout) v.findViewById(R.id.byQuestion);
		byQuestionList = (LinearLayout) v.findViewById(R.id.byQuestionList);
		byLocationList = (LinearLayout) v.findViewById(R.id.byLocationList);
		locationSelection = (TextView) v.findViewById(R.id.locationSelection);
		areaManagerSelection = (TextView) v.findViewById(R.id.areaManagerSelection);
		questionSelection = (TextView) v.findViewById(R.id.questionSelection);
		selectedTitle = (TextView) v.findViewById(R.id.selectedTitle);
		questionAllSelectionBTN = (TextView) v.findViewById(R.id.questionChangeSelection);
		locationAllSelectionBTN = (TextView) v.findViewById(R.id.locationListChangeSelection);

		// Set Listeners
		byAreaManager.setOnClickListener(new ViewClickListener(v));
		// byRegion and the select-all buttons get no view because their handlers only launch an
		// activity or toggle lists already bound. byQuestion and byLocation get v so their init
		// methods can find the ListView inside it.
		byRegion.setOnClickListener(new ViewClickListener());
		byLocation.setOnClickListener(new ViewClickListener(v));
		byQuestion.setOnClickListener(new ViewClickListener(v));
		questionAllSelectionBTN.setOnClickListener(new ViewClickListener());
		locationAllSelectionBTN.setOnClickListener(new ViewClickListener());

		// Display the values to views
		if (EMP_IDs != null && EMP_IDs.length > 0 && TITLE_ID != 0) {
			// Title Id available
			FILTER_TYPE = BY_TITLE;
			// Get the locations from EMP IDs
			locations = new DatabaseHandler(FeedbackFilterActivity.this).getLocationUnderEmp(EMP_IDs);

			// For example, with 4 employee ids this shows "4 Selected".
			areaManagerSelection.setText(EMP_IDs.length > 0 ? EMP_IDs.length + " Selected" : "");
			selectedTitle.setText(""
					+ new DatabaseHandler(FeedbackFilterActivity.this).getTitle(TITLE_ID));
			// Unlike the location-only branch below, this counts every location in the derived
			// list, checked or not.
			locationSelection.setText(locations.size() > 0 ? locations.size() + " Selected" : "");
			regionLocationSelection.setText("");
			selectedRegion.setText("");

		} else if (regionId != null && locations != null && locations.size() > 0) {
			// Region Id selected
			FILTER_TYPE = BY_REGION;
			// Reached only with a non-empty location list. A regionId with an empty or null list
			// falls through to the last branch, where zero checked locations gives NONE.
			selectedRegion.setText(""
					+ new DatabaseHandler(FeedbackFilterActivity.this).getRegionName(regionId));
			// Counts the whole region list, so 6 region locations shows "6 Selected" on both the
			// region and location labels.
			regionLocationSelection.setText(locations.size() > 0 ? locations.size()
					+ " Selected" : "");
			locationSelection.setText(locations.size() > 0 ? locations.size() + " Selected"
					: "");
			areaManagerSelection.setText("");
			selectedTitle.setText("");

		} else {
			// Location selection available
			if (getSelectedItems2(locations) > 0) {
				// The count shows only the checked entries. For example, 3 of 8 locations checked
				// shows "3 Selected"; none checked is no location filter.
				FILTER_TYPE = BY_LOCATION;
				// set Location Selection
				locationSelection.setText(getSelectedLocationIdList(locations).size() > 0 ? getSelectedLocationIdList(
						locations).size() + " Selected"
						: "");
				// A location-only filter clears the labels of the title and region rows.
				areaManagerSelection.setText("");
				selectedTitle.setText("");
				regionLocationSelection.setText("");
				selectedRegion.setText("");
			} else {
				// No Location or Title was selected
				FILTER_TYPE = NONE;
				// Every selection label is blanked when no filter kind applies.
				selectedRegion.setText("");
				locationSelection.setText("");
				areaManagerSelection.setText("");
				selectedTitle.setText("");
				regionLocationSelection.setText("");
				selectedRegion.setText("");
			}
		}

		// Setting Question selection
		if (questionsList != null && questionsList.size() > 0) {
			// Get selection Items count
			int questionSelectionCount = getSelectedItems3(questionsList);
			// Only checked questions count; for example, 2 checked out of 10 shows "2 Selected",
			// and none checked shows an empty label.
			questionSelection.setText(questionSelectionCount > 0 ? questionSelectionCount
					+ " Selected" : "");
		} else {
			questionSelection.setText("");
		}

		// Display
		layout.addView(v);

	}

	/**
	 * Return the selected filter to the calling activity
	 * 
	 * 
	 */
	private void applyFilter() {

		// Every field is sent whatever FILTER_TYPE is, and FILTER_TYPE itself is not sent. The
		// caller tells the filter kind apart by which extras are set and by the checked flags
		// inside the lists.
		Intent intent = new Intent();

		intent.putExtra("LOCATIONS", locations);
		intent.putExtra("QUESTIONS", questionsList);
		intent.putExtra("EMP_ID_LIST", EMP_IDs);
		intent.putExtra("TITLE_ID", TITLE_ID);
		intent.putExtra("REGION_ID", regionId);
		intent.putExtra("CREATION_DATE_SELECTION", CREATION_DATE_SELECTION);
		intent.putExtra("RATING_SELECTION", RATING_SELECTION);
		intent.putExtra("MODIFICATION_DATE_SELECTION", MODIFICATION_DATE_SELECTION);

		// The back button calls finish without setResult, so the caller then gets RESULT_CANCELED
		// and none of these extras.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Get count for value selected
	 * 
	 * @param questionsList
	 * @return
	 */
	private int getSelectedItems3(ArrayList<Question> questionsList) {

		// A null list counts as zero checked questions.
		int count = 0;

		if (questionsList != null) {
			for (int i = 0; i < questionsList.size(); i++) {
				if (questionsList.get(i).isChecked()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Initialize the Question List
	 * 
	 * 
	 */
	private void initQuestionList(View v) {

		// After a reset questionsList is null, so the next open reloads it from the database.
		if (questionsList == null || questionsList.size() == 0) {
			questionsList = new DatabaseHandler(FeedbackFilterActivity.this).getQuestionList();
		}

		// v is the inflated filter view passed in by ViewClickListener; the ListView is looked up
		// inside it.
		questionList = (ListView) v.findViewById(R.id.questionList);
		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row's checkbox shows the model flag set in getView, so reading it and
				// writing the opposite flips that question's flag.
				if (((CheckBox) view.findViewById(R.id.checkBox)).isChecked()) {
					questionsList.get(position).setIsChecked(false);
				} else {
					questionsList.get(position).setIsChecked(true);
				}

				// Notify Data Set Adapter
				if (questionList.getAdapter() != null) {
					((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();
				}

				// Get selection Items count
				int questionSelectionCount = getSelectedItems3(questionsList);
				// Recounts after every tap so the label tracks the checked flags.
				questionSelection.setText(questionSelectionCount > 0 ? questionSelectionCount
						+ " Selected" : "");
			}
		});

		// The adapter shares this very list object, so flags changed in the click handler appear
		// on the next redraw.
		questionList.setAdapter(new QuestionListAdapter(FeedbackFilterActivity.this, questionsList));
		ListService.setListViewHeightBasedOnItems(questionList);

		// Get selection Items count
		int questionSelectionCount = getSelectedItems3(questionsList);
		// Sets the label right away, before any tap, from flags that may have come in with the
		// intent.
		questionSelection.setText(questionSelectionCount > 0 ? questionSelectionCount + " Selected"
				: "");
	}

	/**
	 * Select all questions from list
	 * 
	 * 
	 * @param questionAllSelectionBTN2
	 */
	private void selectAll3(TextView questionAllSelectionBTN2) {

		// The button's own text acts as the toggle state. QuestionListAdapter.getCount rewrites
		// that text on each redraw to match whether all questions are checked. Needs questionsList
		// loaded and the adapter set by initQuestionList.
		if (questionAllSelectionBTN2.getText().toString().equalsIgnoreCase("Deselect All")) {
			// Deselect All
			for (int i = 0; i < questionsList.size(); i++) {
				questionsList.get(i).setIsChecked(false);
			}
			questionAllSelectionBTN2.setText("Select All");

		} else {
			// Select All
			for (int i = 0; i < questionsList.size(); i++) {
				questionsList.get(i).setIsChecked(true);
			}
			questionAllSelectionBTN2.setText("Deselect All");
		}
		((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * clear the filter options
	 * 
	 * 
	 */
	private void clearFilter() {

		// Only fields change here; the caller re-renders with inflateFilter so the labels show the
		// cleared state.
		TITLE_ID = 0;
		EMP_IDs = null;
		regionId = null;
		if (locations != null) {
			// The list object is emptied before the reference is dropped, so an adapter still
			// holding it sees no items.
			locations.clear();
			locations = null;
		}
		questionsList = null;
		FILTER_TYPE = NONE;

		isManagerCheck = false;
		isLocationCheck = false;

		sortOrderValue = false;
		// These are the same defaults the static fields start with.
		CREATION_DATE_SELECTION = OFF;
		RATING_SELECTION = OFF;
		MODIFICATION_DATE_SELECTION = DESCENDING;

	}

	/**
	 * Get count for value selected
	 * 
	 * @param locations
	 * @return
	 */
	private int getSelectedItems2(ArrayList<Location> locations) {

		// Same counting rule as getSelectedItems3: a null list gives 0.
		int count = 0;

		if (locations != null) {
			for (int i = 0; i < locations.size(); i++) {
				if (locations.get(i).isChecked()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Open the title selection to pick area managers
	 * 
	 * 
	 * @param v
	 */
	private void initAreaManagerList(View v) {

		isManagerCheck = true;
		Intent i = new Intent(FeedbackFilterActivity.this, TitleSelectionActivity.class);
		// Passes the current title so the picker can start from it. Its result comes back as
		// TITLE_SELECTION in onActivityResult, which then opens employee selection.
		i.putExtra("TITLE_ID", TITLE_ID);
		startActivityForResult(i, Constant.TITLE_SELECTION);
	}

	/**
	 * Display the Location list to select
	 * 
	 * 
	 * @param v
	 */
	private void initLocationList(View v) {

		isLocationCheck = true;

		if (locations == null || locations.size() == 0) {
			// Passing null to getLocationUnderEmp is how the full location list is loaded when
			// nothing is held yet.
			locations = new DatabaseHandler(getApplicationContext()).getLocationUnderEmp(null);
		}

		locationList = (ListView) v.findViewById(R.id.locationList);
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Flips the tapped location's flag by reading the checkbox that getView set from
				// that same flag.
				if (((CheckBox) view.findViewById(R.id.checkBox)).isChecked()) {
					locations.get(position).setIsChecked(false);
				} else {
					locations.get(position).setIsChecked(true);
				}

				// Notify Data Set Adapter
				if (locationList.getAdapter() != null) {
					((BaseAdapter) locationList.getAdapter()).notifyDataSetChanged();
				}

				// Get selection Items count
				int locationSelectionCount = getSelectedItems2(locations);
				// Recounts checked locations after each tap; for example, 3 of 8 checked shows "3
				// Selected".
				locationSelection.setText(locationSelectionCount > 0 ? locationSelectionCount
						+ " Selected" : "");

			}
		});

		// LocationListAdapter.getCount also sets FILTER_TYPE from the checked flags, so binding
		// the list can switch the filter kind.
		locationList
				.setAdapter(new LocationListAdapter(FeedbackFilterActivity.this, locations));
		ListService.setListViewHeightBasedOnItems(locationList);

		// Get selection Items count
		int locationSelectionCount = getSelectedItems2(locations);
		locationSelection.setText(locationSelectionCount > 0 ? locationSelectionCount + " Selected"
				: "");
	}

	/**
	 * Shows the sort tab. The date and rating panels are exclusive: opening one sets the other's
	 * sort field to OFF. The modification-date field is never changed here; only fetchIntentData
	 * and clearFilter set it.
	 */
	private void sortFilter(LinearLayout layout) {

		sortBtn.setBackgroundResource(R.drawable.selected_tb);
		sortBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_SELECTED_COLOR));
		filterBtn.setBackgroundResource(R.drawable.unselected_tb);
		filterBtn.setTextColor(getResources().getColor(R.color.FILTER_TAB_DESELECTED_COLOR));

		if (layout != null) {
			layout.removeAllViews();
		}
		layout.invalidate();

		LayoutInflater li = LayoutInflater.from(FeedbackFilterActivity.this);
		View v = li.inflate(R.layout.sorter_layout, null);
		LinearLayout byDate = (LinearLayout) v.findViewById(R.id.byDate);
		LinearLayout ascendingOrderLayout = (LinearLayout) v.findViewById(R.id.ascendingOrderLayout);
		LinearLayout byRate = (LinearLayout) v.findViewById(R.id.byRate);
		LinearLayout ratingOrderLayout = (LinearLayout) v.findViewById(R.id.ratingOrderLayout);
		CheckBox check1 = (CheckBox) v.findViewById(R.id.check1);
		CheckBox check2 = (CheckBox) v.findViewById(R.id.check2);
		CheckBox check11 = (CheckBox) v.findViewById(R.id.check11);
		CheckBox check22 = (CheckBox) v.findViewById(R.id.check22);
		TextView dateOrder = (TextView) v.findViewById(R.id.dateOrder);
		TextView rateOrder = (TextView) v.findViewById(R.id.rateOrder);

		// Declared final so the anonymous listeners below can capture them.
		final LinearLayout ascendingOrder = (LinearLayout) v.findViewById(R.id.ascendingOrder);
		final LinearLayout DescendingOrder = (LinearLayout) v.findViewById(R.id.DescendingOrder);
		final LinearLayout ratingAscendingOrder = (LinearLayout) v
				.findViewById(R.id.ratingAscendingOrder);
		final LinearLayout ratingDescendingOrder = (LinearLayout) v
				.findViewById(R.id.ratingDescendingOrder);

		// Rating takes precedence when choosing what to show. For example, RATING_SELECTION of
		// ASCENDING (1) shows the rating panel with check11 ticked, even if a creation-date sort
		// is also set.
		if (RATING_SELECTION != OFF) {
			ascendingOrderLayout.setVisibility(View.GONE);
			ratingOrderLayout.setVisibility(View.VISIBLE);
			if (RATING_SELECTION == ASCENDING) {
				rateOrder.setText("Ascending");
				check11.setChecked(true);
				check22.setChecked(false);

			} else {
				rateOrder.setText("Descending");
				check11.setChecked(false);
				check22.setChecked(true);

			}
		} else if (CREATION_DATE_SELECTION != OFF) {
			// Shows the creation-date panel and ticks the box that matches its order.
			ascendingOrderLayout.setVisibility(View.VISIBLE);
			ratingOrderLayout.setVisibility(View.GONE);
			if (CREATION_DATE_SELECTION == ASCENDING) {
				check1.setChecked(true);
				check2.setChecked(false);
				dateOrder.setText("Ascending");

			} else {
				dateOrder.setText("Descending");
				check1.setChecked(false);
				check2.setChecked(true);
			}
		} else if (MODIFICATION_DATE_SELECTION != OFF) {
			// With both rating and creation date OFF, only the labels and checkboxes are cleared;
			// panel visibility stays as the layout defines it.
			dateOrder.setText("");
			rateOrder.setText("");
			check1.setChecked(false);
			check2.setChecked(false);
			check11.setChecked(false);
			check22.setChecked(false);
		}

		byDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only acts when the date panel is hidden, so a second tap on byDate changes
				// nothing.
				if (ascendingOrderLayout.getVisibility() != View.VISIBLE) {
					ascendingOrderLayout.setVisibility(View.VISIBLE);
					ratingOrderLayout.setVisibility(View.GONE);
					// Opening the date panel turns rating sort off. No creation-date order is set
					// until ascending or descending is tapped.
					RATING_SELECTION = OFF;
					check11.setChecked(false);
					check22.setChecked(false);
					rateOrder.setText("");
				}

			}
		});

		ascendingOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard makes a tap on the order already chosen do nothing.
				if (!check1.isChecked()) {
					CREATION_DATE_SELECTION = ASCENDING;
					sortOrderValue = true;
					dateOrder.setText("Ascending");
					check1.setChecked(true);
					check2.setChecked(false);

					sortByDateArray[0] = 1;
				}

			}
		});

		DescendingOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox box = (CheckBox) v.findViewById(R.id.check2);
				// Choosing descending unticks ascending, so at most one creation-date box is
				// ticked.
				if (!check2.isChecked()) {
					CREATION_DATE_SELECTION = DESCENDING;
					sortOrderValue = false;
					dateOrder.setText("Descending");
					check2.setChecked(true);
					check1.setChecked(false);
					sortByDateArray[1] = 1;
				}
			}
		});

		byRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ratingOrderLayout.getVisibility() != View.VISIBLE) {
					ratingOrderLayout.setVisibility(View.VISIBLE);
					ascendingOrderLayout.setVisibility(View.GONE);
					// Opening the rating panel turns the creation-date sort off, mirroring byDate.
					CREATION_DATE_SELECTION = OFF;
					check1.setChecked(false);
					check2.setChecked(false);
					dateOrder.setText("");
				}

			}
		});

		ratingAscendingOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the date order: re-tapping the current rating order does nothing.
				if (!check11.isChecked()) {
					RATING_SELECTION = ASCENDING;
					sortOrderValue = true;
					rateOrder.setText("Ascending");
					check11.setChecked(true);
					check22.setChecked(false);
					sortByRateArray[0] = 1;
				}

			}
		});

		ratingDescendingOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ticking descending unticks ascending, so at most one rating box is ticked.
				if (!check22.isChecked()) {
					RATING_SELECTION = DESCENDING;
					sortOrderValue = false;
					rateOrder.setText("Descending");
					check22.setChecked(true);
					check11.setChecked(false);
					sortByRateArray[1] = 1;

				}

			}
		});

		// Display
		layout.addView(v);

	}

	/**
	 * Get Selected Items Count For Employee Selection
	 * 
	 * 
	 * @param emp_IDs
	 * @return
	 */
	private int getSelectedItems1(double[] emp_IDs) {

		// Every id in the array counts as selected, so the count is just its length, or 0 for
		// null.
		return emp_IDs != null ? emp_IDs.length : 0;
	}

	/**
	 * Check all the locations or clear them
	 * 
	 */
	private void selectAll2(TextView locationAllSelectionBTN2) {

		// Mirrors selectAll3 for locations, with LocationListAdapter.getCount keeping the label in
		// sync. Needs locations loaded and locationList's adapter set by initLocationList.
		if (locationAllSelectionBTN2.getText().toString().equalsIgnoreCase("Deselect All")) {
			// Deselect All
			for (int i = 0; i < locations.size(); i++) {
				locations.get(i).setIsChecked(false);
			}
			locationAllSelectionBTN2.setText("Select All");

		} else {
			// Select All
			for (int i = 0; i < locations.size(); i++) {
				locations.get(i).setIsChecked(true);
			}
			locationAllSelectionBTN2.setText("Deselect All");
		}
		((BaseAdapter) locationList.getAdapter()).notifyDataSetChanged();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any other result code leaves every field and label as it was.
		if (resultCode == RESULT_OK) {

			// Get the data from the intent
			Bundle bundle = null;
			// The branches below read bundle directly, so each child activity is expected to
			// return extras along with RESULT_OK.
			if (data != null) {
				bundle = data.getExtras();
			}

			if (requestCode == Constant.TITLE_SELECTION) {

				// The title pick is only the first step. The title filter takes effect when
				// employee selection returns as EMP_SELECTION.
				TITLE_ID = bundle.getDouble("TITLE_ID");

				Intent i = new Intent(FeedbackFilterActivity.this,
						EmployeeSelectionActivity.class);
				i.putExtra("TITLE_ID", TITLE_ID);
				startActivityForResult(i, Constant.EMP_SELECTION);
			} else if (requestCode == Constant.EMP_SELECTION) {

				TITLE_ID = bundle.getDouble("TITLE_ID");
				// TITLE_ID is read again from the employee result, so that screen's value wins.
				EMP_IDs = bundle.getDoubleArray("EMP_ID_LIST");

				if (EMP_IDs != null) {
					if (EMP_IDs.length > 0) {
						selectedTitle.setText(""
								+ new DatabaseHandler(FeedbackFilterActivity.this)
										.getTitle(TITLE_ID));
						// Get Selection items
						int areaManagerSelectionCount = getSelectedItems1(EMP_IDs);
						areaManagerSelection
								.setText(areaManagerSelectionCount > 0 ? areaManagerSelectionCount
										+ " Selected"
										: "");
					} else {
						areaManagerSelection.setText("");
						selectedTitle.setText("");
					}
				} else {
					areaManagerSelection.setText("");
					selectedTitle.setText("");
				}

				// Any non-null array, even an empty one, sets BY_TITLE, drops the region and
				// replaces locations with those under the employees. Null resets to NONE and
				// reloads every location.
				if (EMP_IDs != null) {
					FILTER_TYPE = BY_TITLE;
					selectedRegion.setText("");
					regionLocationSelection.setText("");
					regionId = null;
					locations = new DatabaseHandler(FeedbackFilterActivity.this)
							.getLocationUnderEmp(EMP_IDs);
				} else {
					FILTER_TYPE = NONE;
					locationSelection.setText("");
					areaManagerSelection.setText("");
					selectedTitle.setText("");
					locations = new DatabaseHandler(FeedbackFilterActivity.this)
							.getLocationUnderEmp(null);
				}
				// For example, 3 employees covering 5 locations shows "3 Selected" for managers
				// and "5 Selected" for locations. With no employees the location label is blank.
				locationSelection.setText(EMP_IDs != null && locations.size() > 0 ? locations.size() + " Selected"
						: "");

			} else if (requestCode == Constant.REGION_SELECTION) {

				// The chosen region is not applied yet; it is passed on to location selection
				// together with the ids of the currently checked locations.
				String selectedRegionId = bundle.getString("REGION_ID");
				String selectedRegionName = bundle.getString("REGION_NAME");

				Intent i = new Intent(FeedbackFilterActivity.this,
						LocationSelectionActivity.class);
				// This is null when no locations are held, and an empty list when some are held
				// but none is checked.
				i.putExtra("REGION_LOCATION_LIST", getSelectedLocationIdList(locations));
				i.putExtra("REGION_ID", selectedRegionId);
				i.putExtra("REGION_NAME", selectedRegionName);
				startActivityForResult(i, Constant.REGION_LOCATION_SELECTION);

			} else if (requestCode == Constant.REGION_LOCATION_SELECTION) {

				// Region List
				locations = (ArrayList<Location>) bundle.getSerializable("REGION_LOC_LIST");

				// A non-empty list makes this a region filter and clears title and employees,
				// since the three filter kinds exclude each other.
				if (locations != null && locations.size() > 0) {
					FILTER_TYPE = BY_REGION;
					regionId = bundle.getString("REGION_ID");
					// Set Region selection
					selectedRegion.setText(""
							+ new DatabaseHandler(FeedbackFilterActivity.this)
									.getRegionName(regionId));
					regionLocationSelection.setText(locations.size() > 0 ? locations.size()
							+ " Selected" : "");
					areaManagerSelection.setText("");
					selectedTitle.setText("");
					TITLE_ID = 0;
					EMP_IDs = null;
				} else {
					// An empty or null list ends the region filter; locations keeps whatever the
					// bundle returned.
					FILTER_TYPE = NONE;
					regionId = null;
					selectedRegion.setText("");
					regionLocationSelection.setText("");
				}
				locationSelection.setText(locations != null && locations.size() > 0 ? locations
						.size() + " Selected" : "");

			}
		}

	}

	/**
	 * Get the selected locations' Id from List
	 * 
	 * @param locations
	 * @return
	 */
	private ArrayList<String> getSelectedLocationIdList(ArrayList<Location> locations) {

		// Returns null, not an empty list, for a null or empty input. For example, 5 locations
		// with 2 checked give a list of those 2 ids as strings.
		if (locations != null && locations.size() > 0) {

			ArrayList<String> list = new ArrayList<String>();

			for (int i = 0; i < locations.size(); i++) {
				if (locations.get(i).isChecked()) {
					list.add(locations.get(i).getId() + "");
				}
			}

			return list;
		} else {
			return null;
		}
	}

	/**
	 * Click Listeners for the Layout
	 * 
	 */
	private class ViewClickListener implements View.OnClickListener {

		/**
		 * The inflated filter view, or null when the no-argument constructor is used. onClick's
		 * parameter shadows it, so handlers that need it read this.v.
		 */
		private View v;

		ViewClickListener(View v) {
			this.v = v;
		}

		ViewClickListener() {
		}

		@Override
		public void onClick(View v) {

			// One listener class serves every clickable view, dispatching on the id of the clicked
			// view.
			switch (v.getId()) {
			case R.id.send:
				// Apply Filter
				applyFilter();
				break;
			case R.id.backButtonLayout:
				finish();
				break;
			// clearFilter only resets fields, so the tab is re-rendered to show the cleared state.
			case R.id.reset:
				clearFilter();
				inflateFilter(mainLayout);
				break;
			case R.id.byQuestion:

				// Opens the question list only when it is hidden and hides the location list. Each
				// opening rebinds the adapter through initQuestionList.
				if (byQuestionList.getVisibility() != View.VISIBLE) {
					byQuestionList.setVisibility(View.VISIBLE);
					byLocationList.setVisibility(View.GONE);
					initQuestionList(this.v);
				}
				break;
			case R.id.byRegion:
				// Check Current Filter Applied
				if (FILTER_TYPE != BY_LOCATION && FILTER_TYPE != BY_TITLE) {
					byLocationList.setVisibility(View.GONE);
					// Render Region Selection
					Intent i = new Intent(FeedbackFilterActivity.this,
							RegionSelectionActivity.class);
					i.putExtra("REGION_ID", regionId);
					startActivityForResult(i, Constant.REGION_SELECTION);
				}
				break;
			case R.id.byLocation:
				// Check Current Filter Applied
				if (FILTER_TYPE != BY_REGION && FILTER_TYPE != BY_TITLE) {
					byLocationList.setVisibility(View.VISIBLE);
					byQuestionList.setVisibility(View.GONE);
					// Render Location Selection
					initLocationList(this.v);
				}
				break;
			case R.id.byAreaManager:
				// Check Current Filter Applied
				if (FILTER_TYPE != BY_LOCATION && FILTER_TYPE != BY_REGION) {
					byLocationList.setVisibility(View.GONE);
					byQuestionList.setVisibility(View.GONE);
					// Render Area Manager Selection
					initAreaManagerList(this.v);
				}
				break;
			case R.id.questionChangeSelection:
				// Toggles all questions, then refreshes the count label.
				selectAll3(questionAllSelectionBTN);
				// Get selection Items count
				int questionSelectionCount = getSelectedItems3(questionsList);
				questionSelection.setText(questionSelectionCount > 0 ? questionSelectionCount
						+ " Selected" : "");
				break;
			case R.id.locationListChangeSelection:
				// Toggles all locations; the adapter's getCount then updates FILTER_TYPE to match.
				selectAll2(locationAllSelectionBTN);
				// Get selection Items count
				int locationSelectionCount = getSelectedItems2(locations);
				locationSelection.setText(locationSelectionCount > 0 ? locationSelectionCount
						+ " Selected" : "");
				break;
			case R.id.filterBtn:
				inflateFilter(mainLayout);
				break;
			case R.id.sortBtn:
				sortFilter(mainLayout);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Adapter Class for the Question List
	 * 
	 */
	class QuestionListAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		ArrayList<Question> list;

		/**
		 * Holds the activity's questionsList by reference, so both see the same checked flags.
		 */
		public QuestionListAdapter(Activity activity, ArrayList<Question> questionsList) {
			this.activity = activity;
			this.list = questionsList;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Runs whenever the ListView asks for the count, and rewrites the select-all label each
		 * time. An empty list gives 0 == 0 and shows "Deselect All".
		 */
		@Override
		public int getCount() {

			// Get the Count of Items checked
			int selectCount = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					selectCount++;
				}
			}
			if (selectCount == list.size()) {
				questionAllSelectionBTN.setText("Deselect All");
			} else {
				questionAllSelectionBTN.setText("Select All");
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Question. The click handler indexes questionsList by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			// Rows are recycled: a new cell is inflated only when none is offered, and its views
			// are cached in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.area_manager_list_cell, null);
				holder = new Holder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A recycled row still shows the previous row's tick, so the checkbox is always reset
			// from the model flag.
			holder.checkBox.setChecked(list.get(position).isChecked());

			holder.title.setText("" + list.get(position).getQuestion());

			// Get the Count of Items checked
			int questionSelectionCount = getSelectedItems3(questionsList);
			// Reads the outer questionsList, which is the same object as list for this adapter.
			questionSelection.setText(questionSelectionCount > 0 ? questionSelectionCount
					+ " Selected" : "");
			return convertView;
		}

		private class Holder {
			TextView title;
			CheckBox checkBox;
		}
	}

	/**
	 * Adapter Class for the Location List
	 * 
	 */
	class LocationListAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		ArrayList<Location> list;

		/**
		 * Holds the activity's locations list by reference, so flag changes in either place are
		 * shared.
		 */
		public LocationListAdapter(Activity activity, ArrayList<Location> locations) {
			this.activity = activity;
			this.list = locations;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Pre-set Filter Type
			// Get the Count of Items checked
			int selectCount = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChecked()) {
					selectCount++;
				}
			}
			if (selectCount > 0) {
				// Binding the list decides the filter kind: any checked location gives
				// BY_LOCATION, and none gives NONE. Opening the list with nothing checked
				// therefore clears the location filter kind.
				FILTER_TYPE = BY_LOCATION;
			} else {
				FILTER_TYPE = NONE;
			}

			locationSelection.setText(selectCount > 0 ? selectCount + " Selected" : "");
			// An empty list gives 0 == 0 and shows "Deselect All", the same as the question
			// adapter.
			if (selectCount == list.size()) {
				locationAllSelectionBTN.setText("Deselect All");
			} else {
				locationAllSelectionBTN.setText("Select All");
			}
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Location; the click handler indexes locations by
			// position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.area_manager_list_cell, null);
				holder = new Holder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The tick is reset from the model flag because recycled cells keep the state of the
			// row they last showed.
			holder.checkBox.setChecked(list.get(position).isChecked());

			holder.title.setText("" + list.get(position).getLocationName());
			return convertView;
		}

		private class Holder {
			TextView title;
			CheckBox checkBox;
		}
	}

}
