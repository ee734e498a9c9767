/*
 * Exercises the actions on case list rows: adding a note, assigning a case to a colleague and
 * picking one up. Each test opens a dashboard tile's list through openList and keeps the started
 * controller in list, so later steps can reach the list screen again. reveal swipes a row open and
 * checks that its action panel is visible. shown reads the list's filtered cases by position. The
 * assertions expect the most recently changed case to move to the top of the list.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvozo.workpulse.model.Complaint;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ComplaintActionsTest extends ListScreens {

	private MainActivity main;
	private ActivityController<ShowComplaintsActivity> list;

	private ListView openList(int tile) {
		// A new test instance starts with main unset, so each test signs in once. A second
		// openList in the same test reuses that dashboard, while list is replaced on every call.
		if (main == null) main = signIn();
		main.findViewById(tile).performClick();
		list = start(ShowComplaintsActivity.class, next(main, ShowComplaintsActivity.class));
		return list.get().findViewById(R.id.listView);
	}

	/** Swipes the row left and returns it with its right-hand actions showing. */
	private View reveal(ListView rows, int position) {
		View row = row(rows, position);
		// Dragging by minus the row's full width moves it left.
		swipe(rows, row, -row.getWidth());
		assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_wrapper_2).getVisibility());
		return row;
	}

	private static Complaint shown(int position) {
		return ShowComplaintsActivity.FILTERED_LIST.get(position);
	}

	@Test
	public void noteFromASwipedRowIsRefusedWhenBlankAndShownOnceSent() {
		ListView rows = openList(R.id.openL);
		// Before any change, position 2 of the open list holds case 1007 and shows no note
		// counter.
		assertEquals(1007, (int) shown(2).getiID());
		assertEquals(View.GONE, row(rows, 2).findViewById(R.id.noteCount).getVisibility());
		reveal(rows, 2).findViewById(R.id.notes).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText note = dialog.findViewById(R.id.note);
		// Whitespace alone counts as blank, so the dialog must refuse it with a toast and stay
		// open for another try.
		note.setText("   ");
		dialog.findViewById(R.id.add).performClick();
		assertEquals("Please write note", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		note.setText("Shuttle company called, driver was delayed");
		dialog.findViewById(R.id.add).performClick();
		settle();
		assertEquals("Note added successfully", ShadowToast.getTextOfLatestToast());
		// The case was modified last, so it now leads the list, with its note counted
		assertEquals(1007, (int) shown(0).getiID());
		assertEquals("1", text(row(rows, 0), R.id.noteCount));
	}

	@Test
	public void assignFromASwipedRowHandsTheCaseToAColleague() {
		ListView rows = openList(R.id.openL);
		View row = reveal(rows, 0);
		assertEquals("Daniel Moore", text(row, R.id.name));
		// The row whose user name pick-up later sets (see the last test) offers assign but hides
		// pick-up.
		assertEquals(View.GONE, row.findViewById(R.id.pickUp).getVisibility());
		row.findViewById(R.id.assign).performClick();
		Intent assign = next(list.get(), AssignActivity.class);
		// The assign screen gets the case id as a double extra, so 1001 arrives as 1001.0.
		assertEquals(1001.0, assign.getDoubleExtra("ID", 0), 0);
		AssignActivity colleagues = start(AssignActivity.class, assign).get();
		ListView people = colleagues.findViewById(R.id.listView);
		assertEquals(2, people.getAdapter().getCount());
		assertEquals("Priya Shah", text(row(people, 1), R.id.name));
		click(people, 1);
		returnTo(list, assign, colleagues);

		// After coming back to the list, the assigned case 1001 is still first, now showing the
		// colleague's name and responsible user id 102.
		assertEquals(1001, (int) shown(0).getiID());
		assertEquals("Priya Shah", text(row(rows, 0), R.id.name));
		assertEquals(102.0, shown(0).getResUserID(), 0);
	}

	@Test
	public void pickUpTakesAColleaguesCaseAndClosedCasesOfferNeitherAction() {
		ListView rows = openList(R.id.openL);
		assertEquals(1005, (int) shown(1).getiID());
		View row = reveal(rows, 1);
		assertEquals("Priya Shah", text(row, R.id.name));
		row.findViewById(R.id.pickUp).performClick();
		// Pick-up asks for confirmation first, and the result is awaited only after it is
		// answered.
		yes();
		settle();
		assertEquals("Case picked up successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1005, (int) shown(0).getiID());
		row = row(rows, 0);
		assertEquals("Daniel Moore", text(row, R.id.name));
		assertEquals(View.GONE, row.findViewById(R.id.pickUp).getVisibility());

		// A second list opened from the same dashboard shows closed cases, which hide both assign
		// and pick-up.
		rows = openList(R.id.closeL);
		row = row(rows, 0);
		assertEquals("Closed", text(row, R.id.status));
		assertEquals(View.GONE, row.findViewById(R.id.assign).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.pickUp).getVisibility());
	}
}
