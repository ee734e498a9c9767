/*
 * Tests the case list screen: which cases each dashboard tile or insight entry shows, what a row
 * binds, the unread and all tabs, opening the details and coming back, and marking all as read.
 * listFrom taps a tile on the dashboard and starts the list from the intent that tap produced.
 * shownCases gives the filtered case ids in order. The expected orders and counts follow the
 * seeded cases, four of them open.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

public class ComplaintListTest extends ListScreens {

	private ShowComplaintsActivity listFrom(MainActivity main, int tile) {
		main.findViewById(tile).performClick();
		return start(ShowComplaintsActivity.class, next(main, ShowComplaintsActivity.class)).get();
	}

	@Test
	public void dashboardListsShowTheirCasesWithWhatEachRowBinds() {
		MainActivity main = signIn();

		ShowComplaintsActivity open = listFrom(main, R.id.openL);
		assertEquals("Open", text(open.getWindow().getDecorView(), R.id.status));
		assertEquals(Arrays.asList(1001, 1005, 1007, 1011), shownCases());
		// All four open cases start unread.
		assertEquals("4 Total & 4 Unread", text(open.getWindow().getDecorView(), R.id.baseline));
		ListView list = open.findViewById(R.id.listView);
		View row = row(list, 0);
		assertEquals("Room not cleaned on arrival", text(row, R.id.title));
		assertEquals("Daniel Moore", text(row, R.id.name));
		assertEquals("Room 1108 not serviced before check-in", text(row, R.id.address));
		assertEquals("PC#: PC-1101", text(row, R.id.pc));
		assertEquals("Case#: HV-1001", text(row, R.id.pcase));
		assertEquals("Open", text(row, R.id.status));
		// Open rows use the same status colour value as the details screen's status button.
		assertEquals(0xFFE53935, ((GradientDrawable) row.findViewById(R.id.status).getBackground()).getColor().getDefaultColor());
		assertEquals("1", text(row, R.id.noteCount));
		assertEquals("2", text(row, R.id.attachmentCount));
		// The icon marks an unread case and turns invisible once the case is read.
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.escalatedIndicator).getVisibility());
		// Only the second row, case 1005, shows the escalated marker, and the escalated tile lists
		// just that case.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.escalatedIndicator).getVisibility());

		listFrom(main, R.id.escalatedCase);
		assertEquals(Arrays.asList(1005), shownCases());

		// An FYI case is marked and offers neither assign nor pick up
		ShowComplaintsActivity fyi = listFrom(main, R.id.fyiCase);
		assertEquals(Arrays.asList(1006), shownCases());
		row = row(fyi.findViewById(R.id.listView), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fyiIndicator).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.assign).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.pickUp).getVisibility());
	}

	@Test
	public void insightListsNarrowByLocationOrEmployeeAndHideTheFilter() {
		signIn();
		Intent byLocation = new Intent().putExtra("STATUS", "Open").putExtra("STATUS_ID", 1.0)
				.putExtra("IS_FROM_INSIGHT", true).putExtra("LOCATION_ID", 12);
		// An insight list takes a location or employee id and hides the filter button. Location 12
		// holds 1005 and 1007.
		ShowComplaintsActivity list = start(ShowComplaintsActivity.class, byLocation).get();
		assertEquals(Arrays.asList(1005, 1007), shownCases());
		assertEquals(View.GONE, list.findViewById(R.id.filter).getVisibility());

		Intent byEmployee = new Intent().putExtra("STATUS", "Open").putExtra("STATUS_ID", 1.0)
				.putExtra("IS_FROM_INSIGHT", true).putExtra("EMPLOYEE_ID", 101);
		// Employee 101 holds 1001 and 1011.
		start(ShowComplaintsActivity.class, byEmployee);
		assertEquals(Arrays.asList(1001, 1011), shownCases());
	}

	@Test
	public void unreadToggleMarkAllReadAndReturnFromDetails() {
		MainActivity main = signIn();
		main.findViewById(R.id.openL).performClick();
		ActivityController<ShowComplaintsActivity> controller = start(ShowComplaintsActivity.class, next(main, ShowComplaintsActivity.class));
		ShowComplaintsActivity screen = controller.get();
		ListView list = screen.findViewById(R.id.listView);

		// A tap opens the details with the list's ids; coming back shows the case as read
		tap(list, row(list, 1));
		Intent details = next(screen, ComplaintDetailsActivity.class);
		assertEquals(1005.0, details.getDoubleExtra("ID", 0), 0);
		// The details screen gets the tapped case's id, its index, and every id in list order as
		// text, so it can step between cases.
		assertEquals(1, details.getIntExtra("INDEX", -1));
		assertEquals(Arrays.asList("1001.0", "1005.0", "1007.0", "1011.0"), details.getStringArrayListExtra("IDs"));
		ComplaintDetailsActivity detail = start(ComplaintDetailsActivity.class, details).get();
		detail.findViewById(R.id.backButton).performClick();
		returnTo(controller, details, detail);
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.icon).getVisibility());
		// Reading one case lowers the unread count from 4 to 3.
		assertEquals("Unread : 3", text(screen.getWindow().getDecorView(), R.id.unRead));

		// the tab's reload reads in the background (here at once); the rows change only with its result
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen.findViewById(R.id.unRead).performClick();
		// Before settling, the list view and its adapter must still agree on the item count.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// The executor override is undone before settling.
		ShadowPausedAsyncTask.reset();
		settle();
		// The unread tab leaves out 1005, the case read above, and hides the baseline.
		assertEquals(Arrays.asList(1001, 1007, 1011), shownCases());
		assertEquals(View.GONE, screen.findViewById(R.id.baseline).getVisibility());
		screen.findViewById(R.id.all).performClick();
		settle();
		// The all tab brings back all four cases.
		assertEquals(4, shownCases().size());

		// Pulling the list down at its top shows the heading that marks all read
		pull(list);
		TextView heading = screen.findViewById(R.id.heading);
		assertEquals(View.VISIBLE, heading.getVisibility());
		assertEquals("Mark all as read", heading.getText().toString());
		heading.performClick();
		yes();
		// Confirming marks every case read at once.
		assertEquals("Unread : 0", text(screen.getWindow().getDecorView(), R.id.unRead));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.icon).getVisibility());
		// Pausing and resuming reloads the list, after which the baseline shows four cases with
		// none unread.
		controller.pause().resume();
		settle();
		assertEquals("4 Total & 0 Unread", text(screen.getWindow().getDecorView(), R.id.baseline));
	}
}
