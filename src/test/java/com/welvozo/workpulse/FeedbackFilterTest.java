/*
 * Tests the feedback list's filter screen through FilterScreens. openList reaches
 * FeedbackListActivity from the feedback home, openFilter and pick start the filter and its picker
 * screens, and apply returns the filter's result to the list. Each test reads rows through
 * shownFeedback or the static FILTERED_LIST, so assertions see whatever the list last filtered and
 * sorted. Since the sort choice lives in static fields, defaultSort restores it before every test.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.preference.RememberPreference;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackFilterTest extends FilterScreens {

	@Before
	public void defaultSort() {
		// The list keeps its sort choice in statics, which outlive a test
		FeedbackListActivity.CREATION_DATE_SELECTION = FeedbackListActivity.OFF;
		FeedbackListActivity.RATING_SELECTION = FeedbackListActivity.OFF;
		// Modification date descending is the order of the unfiltered list, which the reset test
		// expects to come back.
		FeedbackListActivity.MODIFICATION_DATE_SELECTION = FeedbackListActivity.DESCENDING;
	}

	/** Opens the feedback list from the feedback home, in the feedback role. */
	private void openList() {
		// The role flag is set to feedback before logging in, so the login intent leads to
		// FeedbackMainActivity.
		new RememberPreference(context).updateComplaintRole(false);
		FeedbackMainActivity home = start(FeedbackMainActivity.class, logIn(USER, PASSWORD, ACCESS_ID)).get();
		click(home.findViewById(R.id.listView), 0);
		// The controller goes into the inherited list field, which openFilter and apply later act
		// on.
		list = start(FeedbackListActivity.class, next(home, FeedbackListActivity.class));
	}

	private void tap(int id) {
		filter.get().findViewById(id).performClick();
	}

	private static List<Integer> ratings() {
		List<Integer> ratings = new ArrayList<>();
		// The rating is held as a string in the model and parsed here; a non-numeric rating would
		// throw NumberFormatException.
		for (Feedback f : FeedbackListActivity.FILTERED_LIST) ratings.add(Integer.parseInt(f.getFeedbackOSAT()));
		return ratings;
	}

	@Test
	public void questionsThenLocationsNarrowTheListUntilNothingMatchesAndResetClears() {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.byQuestion);
		click(filter.get().findViewById(R.id.questionList), 1);
		assertEquals("1 Selected", filterText(R.id.questionSelection));
		apply();
		// Question row 1 narrows the eight rows to two ids, and the list's reset icon appears
		// because a filter is active.
		assertEquals(Arrays.asList(5002, 5005), shownFeedback());
		View reset = list.get().findViewById(R.id.reset);
		assertEquals(View.VISIBLE, reset.getVisibility());

		// The airport has no feedback on that question
		openFilter(FeedbackFilterActivity.class);
		// Reopening the filter keeps the earlier question choice, so the location is added on top
		// of it.
		assertEquals("1 Selected", filterText(R.id.questionSelection));
		tap(R.id.byLocation);
		ListView places = filter.get().findViewById(R.id.locationList);
		assertEquals("HVA", ((TextView) row(places, 1).findViewById(R.id.title)).getText().toString());
		click(places, 1);
		apply();
		assertEquals(0, shownFeedback().size());
		// With both filters no row is left, and the baseline counts drop to zero as well.
		assertEquals("0 Total & 0 Unread", ((TextView) list.get().findViewById(R.id.baseline)).getText().toString());

		reset.performClick();
		// Reset on the list clears every filter at once, bringing back all eight rows and hiding
		// the icon.
		assertEquals(8, shownFeedback().size());
		assertEquals(View.INVISIBLE, reset.getVisibility());
	}

	@Test
	public void areaManagerFilterTakesATitleThenItsEmployeesLocations() {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.byAreaManager);
		// Title row 2 leads on to the employee picker; the filter then shows the title and counts
		// the employee's locations as one selection.
		pick(TitleSelectionActivity.class, titles -> click(titles.findViewById(R.id.listView), 2));
		pick(EmployeeSelectionActivity.class, employees -> {
			click(employees.findViewById(R.id.listView), 0);
			employees.findViewById(R.id.send).performClick();
		});
		assertEquals("Guest Relations Agent", filterText(R.id.selectedTitle));
		assertEquals("1 Selected", filterText(R.id.locationSelection));
		apply();
		assertEquals(Arrays.asList(5003, 5004, 5006), shownFeedback());
	}

	@Test
	public void regionFilterTakesTheRegionThenItsLocations() {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.byRegion);
		// Region row 1 leads on to the location picker, whose first location is checked before
		// sending.
		pick(RegionSelectionActivity.class, regions -> click(regions.findViewById(R.id.listView), 1));
		pick(LocationSelectionActivity.class, locations -> {
			click(locations.findViewById(R.id.listView), 0);
			locations.findViewById(R.id.send).performClick();
		});
		assertEquals("North Coast", filterText(R.id.selectedRegion));
		apply();
		assertEquals(Arrays.asList(5003, 5004, 5006), shownFeedback());
	}

	@Test
	public void sortsByRatingOrCreationDateAndTheFiltersResetRestoresTheDefault() {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.sortBtn);
		tap(R.id.byRate);
		tap(R.id.ratingAscendingOrder);
		apply();
		// Ascending rating order groups equal ratings together across the eight rows, from 1 up to
		// 5.
		assertEquals(Arrays.asList(1, 2, 3, 4, 4, 5, 5, 5), ratings());

		openFilter(FeedbackFilterActivity.class);
		tap(R.id.sortBtn);
		assertEquals("Ascending", filterText(R.id.rateOrder));
		tap(R.id.byDate);
		tap(R.id.ascendingOrder);
		apply();
		// Creation-date ascending gives the ids in reverse, and the reset icon shows because the
		// order differs from the default.
		assertEquals(Arrays.asList(5009, 5007, 5006, 5005, 5004, 5003, 5002, 5001), shownFeedback());
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.reset).getVisibility());

		openFilter(FeedbackFilterActivity.class);
		tap(R.id.reset);
		apply();
		// The filter screen's own reset restores modification-date descending, the order set in
		// defaultSort, and hides the list's icon.
		assertEquals(Arrays.asList(5001, 5002, 5003, 5004, 5005, 5006, 5007, 5009), shownFeedback());
		assertEquals(View.INVISIBLE, list.get().findViewById(R.id.reset).getVisibility());
	}

	@Test
	public void checkingNoLocationDoesNotBlockTheRegionFilter() {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.byLocation);
		tap(R.id.sortBtn);
		tap(R.id.filterBtn);
		tap(R.id.byRegion);
		// Moving from the location tab through sort back to the filter tab with no location
		// checked must still let the region button start its picker.
		next(filter.get(), RegionSelectionActivity.class);
	}

	@Test
	public void aReloadOnReturnFromDetailsChangesTheRowsOnlyWithTheListTold() throws Exception {
		openList();
		openFilter(FeedbackFilterActivity.class);
		tap(R.id.byQuestion);
		click(filter.get().findViewById(R.id.questionList), 1);
		apply();
		ListView rows = list.get().findViewById(R.id.listView);
		// Opening a detail and then pausing and resuming the list makes the list reload, seen as
		// feedback_list being replaced by a new object.
		tap(rows, row(rows, 0));
		ArrayList<Feedback> loaded = FeedbackListActivity.feedback_list;
		list.pause().resume();
		// Polls up to 500 times, 20 ms apart, about ten seconds in all, for the static reference
		// to change.
		for (int i = 0; i < 500 && FeedbackListActivity.feedback_list == loaded; i++) Thread.sleep(20);
		// The reload's background work is done; the main looper has not yet run its result
		Thread.sleep(200);
		// Until the main looper runs the reload's result, the ListView's count must still equal
		// its adapter's, so rows change only when the list is notified.
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		settle();
		// After settling, the question filter still holds over the reloaded data.
		assertEquals(Arrays.asList(5002, 5005), shownFeedback());
	}
}
