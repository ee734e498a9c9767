/*
 * Drives the dashboard's two side drawers on a signed-in MainActivity, using DashboardTest and
 * AppTestBase helpers to settle the screen, tap rows and read the next started intent. The left
 * drawer is checked by the insight intents its entries start. The right drawer is checked by its
 * profile labels, its two history spinners (which persist to RememberPreference and change the
 * shown counts) and the screens its links open. The last test moves between MainActivity and
 * FeedbackMainActivity through the role rows and then logs out, checking the preference each step
 * writes.
 */
package com.welvozo.workpulse;

import static com.welvozo.workpulse.DashboardTest.next;
import static com.welvozo.workpulse.DashboardTest.page;
import static com.welvozo.workpulse.DashboardTest.settled;
import static com.welvozo.workpulse.DashboardTest.tapRow;
import static com.welvozo.workpulse.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.workplulse.libdrawermenu.MenuDrawer;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The left (insights) and right (settings) drawers of the dashboard. */
public class DrawerTest extends AppTestBase {

	/**
	 * Runs the main-looper tasks due in the next 300 ms of simulated time, long enough for a
	 * drawer's open or close animation to end before its state is read.
	 */
	private static void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Returns the list of whichever dialog was shown last; spinners and the area-manager entry
	 * show their choices in such a dialog, so this must follow the tap that opened it.
	 */
	private static ListView dialogList() {
		return ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	@Test
	public void leftDrawerOpensTheInsights() {
		MainActivity main = settled(this, signIn());
		main.findViewById(R.id.left).performClick();
		animate();
		assertEquals(MenuDrawer.STATE_OPEN, main.leftDrawer.getDrawerState());

		main.findViewById(R.id.areaManager).performClick();
		ListView titles = dialogList();
		// The label of row 1 is read before the tap so the extras checked below can be matched
		// with what the user saw.
		assertEquals("General Manager", ((android.widget.TextView) titles.getAdapter().getView(1, null, titles)
				.findViewById(R.id.label)).getText().toString());
		tapRow(titles, 1);
		Intent byTitle = next(main, CaseInsightActivity.class);
		assertEquals("General Manager", byTitle.getStringExtra(Constant.INSIGHT_TITLE));
		// The title id travels as a double extra; 0 is only the absent default, and a delta of 0
		// demands exactly 2.0.
		assertEquals(2.0, byTitle.getDoubleExtra("TITLE_ID", 0), 0);
		animate();
		// Starting an insight screen from the drawer also closes the drawer, seen once the
		// animation time has passed.
		assertEquals(MenuDrawer.STATE_CLOSED, main.leftDrawer.getDrawerState());

		main.findViewById(R.id.location).performClick();
		// The by-location case entry sends the FROM_LOCATION constant as its title, while the
		// feedback entry sends the plain text "Location" to a different activity.
		assertEquals(Constant.FROM_LOCATION, next(main, CaseInsightActivity.class).getStringExtra(Constant.INSIGHT_TITLE));
		main.findViewById(R.id.ll_by_location).performClick();
		assertEquals("Location", next(main, FeedbackInsightActivity.class).getStringExtra(Constant.INSIGHT_TITLE));
	}

	@Test
	public void rightDrawerSettingsAndBackClosesItFirst() throws Exception {
		MainActivity main = settled(this, signIn());
		main.findViewById(R.id.right).performClick();
		animate();
		assertEquals(MenuDrawer.STATE_OPEN, main.rightDrawer.getDrawerState());
		assertEquals("Daniel Moore", text(main, R.id.name));
		assertEquals("(General Manager)", text(main, R.id.title));
		// Back while a drawer is open closes the drawer instead of the activity, so isFinishing
		// stays false.
		main.onBackPressed();
		animate();
		assertEquals(MenuDrawer.STATE_CLOSED, main.rightDrawer.getDrawerState());
		assertFalse(main.isFinishing());

		// 15 days leaves out the open case of 16 days ago from the server's counts
		main.findViewById(R.id.casesSpinner).performClick();
		// Row 0 of the case-history dialog is the 15-day choice; it is stored in
		// RememberPreference and echoed on the spinner label.
		tapRow(dialogList(), 0);
		assertEquals("15 days", new RememberPreference(context).getComplaintHistoryTime());
		assertEquals("15 days", text(main, R.id.cases));
		// The open count changes only after the counts reload, so the test polls for 3 rather than
		// asserting at once.
		waitFor(() -> "3".equals(text(main, R.id.open)));
		assertTrue(text(main, R.id.heading).endsWith("last 15 days"));
		main.findViewById(R.id.feedbackSpinner).performClick();
		tapRow(dialogList(), 0);
		// The stored feedback value is zero-padded while the label shows it unpadded, so both
		// forms are checked.
		assertEquals("07 days", new RememberPreference(context).getFeedbackHistoryTime());
		assertEquals("7 days", text(main, R.id.feedback));

		main.findViewById(R.id.lay_notification_setting).performClick();
		Intent notification = next(main, WebViewActivity.class);
		// The notification intent is run as a real WebViewActivity and its page text must name the
		// signed-in user.
		assertTrue(page(open(WebViewActivity.class, notification)).contains("Notifications for Daniel Moore"));
		main.findViewById(R.id.ll_whats_new).performClick();
		assertEquals("What's New", next(main, AppInfoActivity.class).getStringExtra("class"));
		main.findViewById(R.id.ll_help).performClick();
		assertEquals("Help", next(main, AppInfoActivity.class).getStringExtra("class"));
		main.findViewById(R.id.introScreenLayout).performClick();
		assertTrue(next(main, IntroScreenActivity.class).getBooleanExtra("fromSettings", false));
	}

	@Test
	public void roleRowsSwitchScreensAndLogoutSignsOut() {
		MainActivity main = settled(this, signIn());
		main.findViewById(R.id.feedbackCheckboxLayout).performClick();
		// Switching to the feedback role finishes MainActivity and records in RememberPreference
		// that the main screen is no longer current; the complaints row sets it back.
		FeedbackMainActivity feedback = open(FeedbackMainActivity.class, next(main, FeedbackMainActivity.class));
		assertTrue(main.isFinishing());
		assertFalse(new RememberPreference(context).getIsOnMainScreen());
		feedback.findViewById(R.id.complaintsCheckboxLayout).performClick();
		next(feedback, MainActivity.class);
		assertTrue(new RememberPreference(context).getIsOnMainScreen());

		feedback.findViewById(R.id.Logout).performClick();
		next(feedback, SignInActivity.class);
		// Logging out starts SignInActivity and leaves the stored login auth empty.
		assertEquals("", new UserPreference(context).getLoginAuth());
	}
}
