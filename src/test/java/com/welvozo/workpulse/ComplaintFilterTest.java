/*
 * Checks the filter screen that a dashboard list opens: sorting, filtering by area manager, by
 * region or by location, and resetting. openFilter taps a tile, starts that list and then opens
 * its filter screen. Each test drives the selection screens through pick, with a lambda acting on
 * each screen, then applies the filter. It then compares the case ids shown, in order, with an
 * expected list.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class ComplaintFilterTest extends FilterScreens {

	/** Opens the dashboard list behind a tile, then its filter screen. */
	private void openFilter(int tile) {
		MainActivity main = signIn();
		main.findViewById(tile).performClick();
		// The started list goes into the inherited list field, which the later steps and
		// assertions read.
		list = start(ShowComplaintsActivity.class, next(main, ShowComplaintsActivity.class));
		openFilter(FilterActivity.class);
	}

	@Test
	public void sortByCreationDateAscendingAndResetRestoresTheDefaultOrder() {
		openFilter(R.id.openL);
		filter.get().findViewById(R.id.sortBtn).performClick();
		filter.get().findViewById(R.id.ascendingOrder).performClick();
		assertEquals("Ascending", filterText(R.id.dateOrder));
		apply();
		// Sorting ascending by creation date reverses the default order here, so 1011 comes first.
		assertEquals(Arrays.asList(1011, 1007, 1005, 1001), shownCases());
		View reset = list.get().findViewById(R.id.reset);
		assertEquals(View.VISIBLE, reset.getVisibility());

		reset.performClick();
		assertEquals(Arrays.asList(1001, 1005, 1007, 1011), shownCases());
		// The reset control shows only while a filter is applied, and hides again once reset.
		assertEquals(View.INVISIBLE, reset.getVisibility());
	}

	@Test
	public void areaManagerFilterTakesATitleThenItsEmployees() {
		openFilter(R.id.openL);
		filter.get().findViewById(R.id.byAreaManager).performClick();
		pick(TitleSelectionActivity.class, titles -> click(titles.findViewById(R.id.listView), 2));
		pick(EmployeeSelectionActivity.class, employees -> {
			ListView people = employees.findViewById(R.id.listView);
			assertEquals("Tom Keller", ((TextView) row(people, 0).findViewById(R.id.name)).getText().toString().trim());
			click(people, 0);
			employees.findViewById(R.id.send).performClick();
		});
		assertEquals("Guest Relations Agent", filterText(R.id.selectedTitle));
		// Picking one employee is reported as one selected area manager and also as one selected
		// location.
		assertEquals("1 Selected", filterText(R.id.areaManagerSelection));
		assertEquals("1 Selected", filterText(R.id.locationSelection));
		apply();
		// Only that employee's cases, 1005 and 1007, remain.
		assertEquals(Arrays.asList(1005, 1007), shownCases());
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.reset).getVisibility());
	}

	@Test
	public void regionFilterTakesTheRegionThenItsLocations() {
		openFilter(R.id.openL);
		filter.get().findViewById(R.id.byRegion).performClick();
		// Region row 1 holds the region named below, and it has two locations.
		pick(RegionSelectionActivity.class, regions -> click(regions.findViewById(R.id.listView), 1));
		pick(LocationSelectionActivity.class, locations -> {
			ListView places = locations.findViewById(R.id.listView);
			assertEquals(2, places.getAdapter().getCount());
			click(places, 1);
			locations.findViewById(R.id.send).performClick();
		});
		assertEquals("North Coast", filterText(R.id.selectedRegion));
		assertEquals("1 Selected", filterText(R.id.regionLocationSelection));
		apply();
		assertEquals(Arrays.asList(1001, 1011), shownCases());
	}

	@Test
	public void locationFilterThatMatchesNothingEmptiesTheListUntilReset() {
		// The initial response list holds only case 1003. The first listed location, HVD, matches
		// none of its cases.
		openFilter(R.id.initialResL);
		assertEquals(Arrays.asList(1003), shownCases());
		filter.get().findViewById(R.id.byLocation).performClick();
		ListView places = filter.get().findViewById(R.id.locationList);
		assertEquals("HVD", ((TextView) row(places, 0).findViewById(R.id.title)).getText().toString());
		click(places, 0);
		assertEquals("1 Selected", filterText(R.id.locationSelection));
		apply();
		assertEquals(0, shownCases().size());
		// The baseline follows the empty filtered list and counts zero total and zero unread.
		assertEquals("0 Total & 0 Unread", ((TextView) list.get().findViewById(R.id.baseline)).getText().toString());

		list.get().findViewById(R.id.reset).performClick();
		// Reset brings the unfiltered case back.
		assertEquals(Arrays.asList(1003), shownCases());
	}

	@Test
	public void employeesCheckedAndThenHiddenBySearchStaySelected() {
		openFilter(R.id.openL);
		filter.get().findViewById(R.id.byAreaManager).performClick();
		pick(TitleSelectionActivity.class, titles -> click(titles.findViewById(R.id.listView), 1));
		pick(EmployeeSelectionActivity.class, employees -> {
			ListView people = employees.findViewById(R.id.listView);
			// Two employees are checked before a search hides one of them.
			click(people, 0);
			click(people, 1);
			((EditText) employees.findViewById(R.id.search)).setText("Ana");
			employees.findViewById(R.id.send).performClick();
		});
		// Both checks survive the search that hid a row, so two are reported selected.
		assertEquals("2 Selected", filterText(R.id.areaManagerSelection));
	}

	@Test
	public void aLocationFilterSentAgainWithoutOpeningItsListKeepsItsLocations() {
		openFilter(R.id.openL);
		filter.get().findViewById(R.id.byLocation).performClick();
		click(filter.get().findViewById(R.id.locationList), 0);
		apply();
		assertEquals(Arrays.asList(1001, 1011), shownCases());
		// A second look adds a location, but is left with back.
		openFilter(FilterActivity.class);
		filter.get().findViewById(R.id.byLocation).performClick();
		click(filter.get().findViewById(R.id.locationList), 1);
		// Leaving with back must discard the added second location.
		filter.get().findViewById(R.id.backButtonLayout).performClick();
		openFilter(FilterActivity.class);
		apply();
		// Applying again without reopening the location list keeps only the first location's
		// cases.
		assertEquals(Arrays.asList(1001, 1011), shownCases());
	}

	@Test
	public void regionLocationsOpenedWithoutARegionCanBeSearched() {
		// Started with an empty intent, so no region is set. A search must still run and match
		// nothing.
		LocationSelectionActivity locations = start(LocationSelectionActivity.class, new Intent()).get();
		((EditText) locations.findViewById(R.id.search)).setText("Harbor");
		assertEquals(0, ((ListView) locations.findViewById(R.id.listView)).getCount());
	}
}
