/*
 * Covers the feedback role from login to details. home logs in with the role flag set to feedback
 * and starts FeedbackMainActivity, list taps its first type to reach FeedbackListActivity, and
 * tests go on to FeedbackDetailActivity by tapping a row, by a push intent or by a direct start.
 * Data comes from the sync at login and is read back on screen, through shownFeedback, or from
 * DatabaseHandler, which one test also writes to directly. defaultSort resets the list's static
 * sort choice before each test so row orders stay predictable.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Feedback;
import com.welvozo.workpulse.preference.RememberPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FeedbackTest extends ListScreens {

	@Before
	public void defaultSort() {
		// The list keeps its sort choice in statics, which outlive a test
		FeedbackListActivity.CREATION_DATE_SELECTION = FeedbackListActivity.OFF;
		FeedbackListActivity.RATING_SELECTION = FeedbackListActivity.OFF;
		// Modification date descending is the order the row assertions in these tests rely on.
		FeedbackListActivity.MODIFICATION_DATE_SELECTION = FeedbackListActivity.DESCENDING;
	}

	/** Logs in in the feedback role and returns its home screen once the first sync is in. */
	private FeedbackMainActivity home() {
		// The flag must be set before logIn so the returned intent names FeedbackMainActivity,
		// which the next check requires.
		new RememberPreference(context).updateComplaintRole(false);
		Intent intent = logIn(USER, PASSWORD, ACCESS_ID);
		assertEquals(FeedbackMainActivity.class.getName(), intent.getComponent().getClassName());
		return start(FeedbackMainActivity.class, intent).get();
	}

	/** The feedback list of the home screen's first type. */
	private ActivityController<FeedbackListActivity> list(FeedbackMainActivity home) {
		click(home.findViewById(R.id.listView), 0);
		// Row 0 is the only type in the data, as the home test shows.
		return start(FeedbackListActivity.class, next(home, FeedbackListActivity.class));
	}

	@Test
	public void homeCountsTheTypesFeedbackForTheDrawersDaysAndItsTabsSwitchScreens() {
		FeedbackMainActivity home = home();
		assertTrue(text(home.getWindow().getDecorView(), R.id.heading).endsWith("last 30 days"));
		ListView types = home.findViewById(R.id.listView);
		// One feedback type is listed; its total and unread count both read 8 under the default
		// 30-day window.
		assertEquals(1, types.getAdapter().getCount());
		View row = row(types, 0);
		assertEquals("Guest Survey", text(row, R.id.feedbackName));
		assertEquals("8 Total", text(row, R.id.total));
		assertEquals("8", text(row, R.id.count));

		home.findViewById(R.id.right).performClick();
		home.findViewById(R.id.feedbackSpinner).performClick();
		// Row 1 of the feedback-history dialog picks 15 days; after settling, the heading and both
		// counts of the row drop to 7.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.list), 1);
		settle();
		assertTrue(text(home.getWindow().getDecorView(), R.id.heading).endsWith("last 15 days"));
		assertEquals("7 Total", text(row(types, 0), R.id.total));
		assertEquals("7", text(row(types, 0), R.id.count));

		click(types, 0);
		Intent list = next(home, FeedbackListActivity.class);
		assertEquals("Guest Survey", list.getStringExtra("FEEDBACK_NAME"));
		// The list receives the type's name and its id as a double extra.
		assertEquals(1.0, list.getDoubleExtra("ID", 0), 0);
		home.findViewById(R.id.complaintLayout).performClick();
		next(home, MainActivity.class);
		home.findViewById(R.id.reportLayout).performClick();
		next(home, ReportsActivity.class);
		// Leaving for the reports screen finishes the home screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void listShowsEachRowSortsByModifiedDateAndTakesANoteFromASwipedRow() {
		FeedbackListActivity screen = list(home()).get();
		assertEquals("Guest Survey", text(screen.getWindow().getDecorView(), R.id.status));
		assertEquals("8 Total & 8 Unread", text(screen.getWindow().getDecorView(), R.id.baseline));
		// Ids 5001 to 5009, without 5008, in the default modification-date order.
		assertEquals(Arrays.asList(5001, 5002, 5003, 5004, 5005, 5006, 5007, 5009), shownFeedback());
		ListView rows = screen.findViewById(R.id.listView);
		// Row 3 has one note, shown by its count and the visible icon.
		View row = row(rows, 3);
		assertEquals("How would you rate your overall stay?", text(row, R.id.title));
		assertEquals("Shuttle was late and the room smelled of smoke.", text(row, R.id.address));
		assertEquals(2f, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0);
		assertEquals("5 Terminal Road, Manchester, NH", text(row, R.id.addressMain));
		assertEquals("PC#: PC-1202", text(row, R.id.pc));
		assertEquals("1", text(row, R.id.noteCount));
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());

		row = row(rows, 4);
		// Dragging the row left by its full width reveals the notes action behind it.
		swipe(rows, row, -row.getWidth());
		row.findViewById(R.id.notes).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.note)).setText("Housekeeping supervisor informed");
		dialog.findViewById(R.id.add).performClick();
		settle();
		assertEquals("Note added successfully", ShadowToast.getTextOfLatestToast());
		// Modified last, the feedback now leads the list, with its note counted
		assertEquals(5005, (int) shownFeedback().get(0));
		assertEquals("1", text(row(rows, 0), R.id.noteCount));

		// The top drawer's option turns the modified-date order off: newest created first again
		ViewGroup drawer = screen.findViewById(R.id.drawer);
		// The drawer's first child shows the sort options held in its second child; tapping
		// modifiedDateFilter then switches that order off.
		drawer.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, drawer.getChildAt(1).getVisibility());
		screen.findViewById(R.id.modifiedDateFilter).performClick();
		assertEquals(Arrays.asList(5001, 5002, 5003, 5004, 5005, 5006, 5007, 5009), shownFeedback());
	}

	@Test
	public void insightListShowsOneRatingAtOneLocation() {
		home();
		// The intent an insight cell sends: rating and location pre-filter the list, and
		// extra_filter_apply hides the filter icon.
		Intent insight = new Intent().putExtra("FEEDBACK_NAME", "Guest Feedback").putExtra("RATING", 5)
				.putExtra("extra_filter_apply", true).putExtra("LOCATION_ID", 11);
		FeedbackListActivity screen = start(FeedbackListActivity.class, insight).get();
		// Only two rows have rating 5 at location 11.
		assertEquals(Arrays.asList(5001, 5007), shownFeedback());
		assertEquals(View.GONE, screen.findViewById(R.id.filter).getVisibility());
	}

	@Test
	public void detailsFromTheListMoveUpAndDownAreMarkedReadAndTakeANote() {
		ActivityController<FeedbackListActivity> list = list(home());
		ListView rows = list.get().findViewById(R.id.listView);
		tap(rows, row(rows, 1));
		Intent intent = next(list.get(), FeedbackDetailActivity.class);
		// INDEX carries the tapped row's position, which lets the detail step to neighbouring rows
		// with up and down.
		assertEquals(1, intent.getIntExtra("INDEX", -1));
		FeedbackDetailActivity detail = start(FeedbackDetailActivity.class, intent).get();
		View screen = detail.getWindow().getDecorView();
		// The detail fills its views after start returns, so the title is polled.
		waitFor(() -> text(screen, R.id.title).equals("How clean was your room?"));
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0);
		assertEquals("12 Market Square, Portsmouth, NH", text(screen, R.id.addressMain));
		assertEquals("Clean room, but the bathroom fan was noisy.", shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		// Opening a detail marks that feedback read in the database; the flag is polled because it
		// is written after start returns.
		waitFor(() -> new DatabaseHandler(context).getFeedbackDetail("5002").isReadStatus());

		detail.findViewById(R.id.up).performClick();
		waitFor(() -> text(screen, R.id.title).equals("How would you rate your overall stay?"));
		// At row 0 the up button is disabled.
		assertFalse(detail.findViewById(R.id.up).isEnabled());
		detail.findViewById(R.id.down).performClick();
		// Two down presses from row 0 reach row 2, whose rating is 3.
		detail.findViewById(R.id.down).performClick();
		waitFor(() -> text(screen, R.id.pc).equals("PC#: PC-1202"));
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0);

		detail.findViewById(R.id.note).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText note = dialog.findViewById(R.id.note);
		// A blank note is refused with a toast and the dialog stays open for another try.
		note.setText(" ");
		dialog.findViewById(R.id.add).performClick();
		assertEquals("Please write note", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		note.setText("Front desk staffing reviewed for evenings");
		dialog.findViewById(R.id.add).performClick();
		settle();
		ViewGroup notes = detail.findViewById(R.id.noteLayout);
		waitFor(() -> notes.getChildCount() == 1);
		assertEquals("Front desk staffing reviewed for evenings", text(notes.getChildAt(0), R.id.note));
		// Each note row's author line begins with the user's name and a colon before its date.
		assertTrue(text(notes.getChildAt(0), R.id.nameDateTime).startsWith("Daniel Moore: "));
	}

	@Test
	public void pushOpensTheFeedbackAfterASyncAndBackLeadsToItsTypesList() {
		home();
		FeedbackDetailActivity detail = start(FeedbackDetailActivity.class,
				new Intent().putExtra("CASE", "5004").putExtra("GCM", true)).get();
		View screen = detail.getWindow().getDecorView();
		assertEquals("How would you rate your overall stay?", text(screen, R.id.title));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.up).getVisibility());
		ViewGroup notes = detail.findViewById(R.id.noteLayout);
		assertEquals(1, notes.getChildCount());
		assertEquals("Called the guest to apologise; offered a discount on the next stay.", text(notes.getChildAt(0), R.id.note));
		waitFor(() -> new DatabaseHandler(context).getFeedbackDetail("5004").isReadStatus());

		// Back from a push detail starts the list of that feedback's type.
		detail.findViewById(R.id.backButton).performClick();
		Intent list = next(detail, FeedbackListActivity.class);
		assertEquals("Guest Survey", list.getStringExtra("FEEDBACK_NAME"));
		assertEquals(1.0, list.getDoubleExtra("ID", 0), 0);
	}

	@Test
	public void detailsShowNoStarsForFeedbackWithoutARating() {
		ActivityController<FeedbackListActivity> list = list(home());
		ContentValues noRating = new ContentValues();
		// Clearing feedbackOSAT for 5002 in the table, then opening row 0 and stepping down to
		// 5002, shows how a missing rating renders: zero stars.
		noRating.putNull("feedbackOSAT");
		new DatabaseHandler(context).updateData(DatabaseHandler.TABLE_TRN_FEEDBACK, noRating, "id = ?", "5002");
		ListView rows = list.get().findViewById(R.id.listView);
		tap(rows, row(rows, 0));
		FeedbackDetailActivity detail = start(FeedbackDetailActivity.class, next(list.get(), FeedbackDetailActivity.class)).get();
		RatingBar stars = detail.findViewById(R.id.rating);
		// Row 0 is 5001 with five stars; waiting for that value proves the first detail has loaded
		// before moving down.
		waitFor(() -> stars.getRating() == 5f);
		detail.findViewById(R.id.down).performClick();
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.title).equals("How clean was your room?"));
		assertEquals(0f, stars.getRating(), 0);
	}

	@Test
	public void aPushWithoutAFeedbackIdOpensAnEmptyDetailScreen() {
		home();
		// With no CASE extra the title stays empty, and tapping the note button leaves the screen
		// open.
		FeedbackDetailActivity detail = start(FeedbackDetailActivity.class, new Intent().putExtra("GCM", true)).get();
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.title));
		detail.findViewById(R.id.note).performClick();
		assertFalse(detail.isFinishing());
	}

	@Test
	public void listOfAllTypesKeepsToTheDrawersDays() {
		home();
		// A list started without a type id lists feedback of every type, still limited to the
		// drawer's 30 days.
		start(FeedbackListActivity.class, new Intent().putExtra("FEEDBACK_NAME", "Guest Feedback"));
		// 5010, 40 days old, is past the 30 days
		assertEquals(Arrays.asList(5001, 5002, 5003, 5004, 5005, 5006, 5007, 5009), shownFeedback());
	}
}
