/*
 * Covers the dashboard's counts and its links to status lists, feedback, reports and appendix
 * pages. It also covers offline behaviour and the app's tracking of the current screen and
 * connection. The static helpers are shared: next checks that a screen started a given activity
 * and returns that intent, and settled waits for four open cases with no dialog showing. page
 * fetches the URL a web view was given, sending the view's extra headers, and setOnline sets every
 * mobile network's state. Most tests sign in, wait with settled, then tap and assert.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.managers.WelvozoAppManager;
import com.welvozo.workpulse.util.NetworkDetector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The complaints dashboard, the reports tab and the application's connectivity tracking. */
public class DashboardTest extends AppTestBase {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps row {@code position} of a list the way a user's tap reaches its listener. */
	static void tapRow(ListView list, int position) {
		// getView builds a fresh row for the position, which is passed as the clicked view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static Intent next(Activity screen, Class<? extends Activity> expected) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Fails unless the next started activity is of the expected class.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Loads the page the web view was asked for, with the headers it was given. */
	static String page(WebViewActivity web) throws Exception {
		ShadowWebView view = shadowOf((WebView) web.findViewById(R.id.webView));
		// The URL is fetched directly, with the additional headers copied onto the request, so the
		// page content can be checked.
		HttpURLConnection connection = (HttpURLConnection) new URL(view.getLastLoadedUrl()).openConnection();
		for (Map.Entry<String, String> header : view.getLastAdditionalHttpHeaders().entrySet())
			connection.setRequestProperty(header.getKey(), header.getValue());
		// Any status other than 200 fails before the body is read. The body is then decoded as
		// UTF-8.
		assertEquals(200, connection.getResponseCode());
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Waits until the dashboard's sync and the reloads it started are done. */
	static MainActivity settled(AppTestBase test, MainActivity main) {
		// Four open cases shows that the sync is done, and the latest dialog must also be
		// dismissed.
		test.waitFor(() -> "4".equals(text(main, R.id.open)) && !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	static void setOnline(Context context, boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only mobile entries are switched, and each one becomes connected or disconnected.
		for (NetworkInfo info : cm.getAllNetworkInfo())
			if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void dashboardShowsServerCountsAndOpensTheStatusLists() {
		MainActivity main = settled(this, signIn());
		// header counts of the last 30 days, counted by the server (4 open: settled)
		assertEquals("3", text(main, R.id.inProgress));
		assertEquals("1", text(main, R.id.initialRes));
		assertEquals("2", text(main, R.id.close));
		assertEquals("03:20", text(main, R.id.avgTime));
		assertEquals("29:00", text(main, R.id.closeTime));
		assertEquals("1 Escalated Cases", text(main, R.id.escalatedCase));
		assertEquals("1 FYI Cases", text(main, R.id.fyiCase));
		assertEquals("10", text(main, R.id.complaintsCount));
		assertEquals("8", text(main, R.id.feedbackCount));

		ListView rows = main.findViewById(R.id.listView);
		// Row 2 of the status list is In Progress with three cases. Tapping it opens that list
		// with status id 2.
		View inProgress = rows.getAdapter().getView(2, null, rows);
		assertEquals("In Progress", ((TextView) inProgress.findViewById(R.id.status)).getText().toString());
		assertEquals("3", ((TextView) inProgress.findViewById(R.id.count)).getText().toString());
		tapRow(rows, 2);
		Intent list = next(main, ShowComplaintsActivity.class);
		assertEquals("In Progress", list.getStringExtra("STATUS"));
		assertEquals(2.0, list.getDoubleExtra("STATUS_ID", 0), 0);

		main.findViewById(R.id.closeL).performClick();
		// The closed tile passes status id 4.
		assertEquals(4.0, next(main, ShowComplaintsActivity.class).getDoubleExtra("STATUS_ID", 0), 0);
		main.findViewById(R.id.escalatedCase).performClick();
		assertEquals("Escalated", next(main, ShowComplaintsActivity.class).getStringExtra("STATUS"));
		main.findViewById(R.id.fyiCase).performClick();
		assertEquals("FYI", next(main, ShowComplaintsActivity.class).getStringExtra("STATUS"));

		main.findViewById(R.id.feedbackLayout).performClick();
		next(main, FeedbackMainActivity.class);
		// Moving to feedback finishes the dashboard.
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineDashboardShowsLocalDataOnlyAndHidesEmptyEntries() {
		Intent dashboard = logIn(USER, PASSWORD, ACCESS_ID);
		// Going offline before the dashboard starts leaves the last sync row number at 0.
		setOnline(context, false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, dashboard).setup();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new DatabaseHandler(context).getLastSyncRowNumber(), 0);
		// Offline, the escalated and FYI tiles and the info button are hidden.
		assertEquals(View.GONE, main.findViewById(R.id.escalatedCase).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fyiCase).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.infoList).getVisibility());

		setOnline(context, true);
		// Back online, a pause and resume brings the hidden entries back once the data arrives.
		controller.pause().resume();
		waitFor(() -> main.findViewById(R.id.escalatedCase).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fyiCase).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.infoList).getVisibility());
	}

	@Test
	public void infoButtonOpensAnAppendixPage() throws Exception {
		MainActivity main = settled(this, signIn());
		main.findViewById(R.id.infoList).performClick();
		// The info button opens a dialog listing two appendices, the second of them the escalation
		// policy.
		ListView appendices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, appendices.getAdapter().getCount());
		tapRow(appendices, 1);
		Intent intent = next(main, WebViewActivity.class);
		assertEquals("Escalation Policy", intent.getStringExtra("TITLE"));
		assertTrue(page(open(WebViewActivity.class, intent)).contains("escalated to the Regional Manager"));
	}

	@Test
	public void reportsListOpensTheReportPages() throws Exception {
		MainActivity main = settled(this, signIn());
		main.findViewById(R.id.reportLayout).performClick();
		ReportsActivity reports = open(ReportsActivity.class, next(main, ReportsActivity.class));
		ListView list = reports.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, 0);
		Intent intent = next(reports, WebViewActivity.class);
		assertEquals("Case Summary", intent.getStringExtra("TITLE"));
		assertTrue(page(open(WebViewActivity.class, intent)).contains("<td>Open</td><td>4</td>"));
		// Offline, tapping the second report starts no activity and shows an alert instead.
		setOnline(context, false);
		tapRow(list, 1);
		// The main looper is idled so the alert is posted before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(reports).getNextStartedActivity());
		assertEquals("Internet Connection not available.", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(android.R.id.message)).getText().toString());

		reports.findViewById(R.id.complaintLayout).performClick();
		// The complaints tab goes back to the dashboard and finishes the reports screen.
		next(reports, MainActivity.class);
		assertTrue(reports.isFinishing());
	}

	@Test
	public void appTracksTheCurrentScreenAndTheConnection() {
		MainActivity main = settled(this, signIn());
		// The app manager holds the current screen and a connected flag.
		assertSame(main, WelvozoAppManager.getActivityInstance());
		assertTrue(WelvozoAppManager.sIsConnectedToInternet);

		setOnline(context, false);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each registered callback is told the network was lost, receiving null as the network.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
			callback.onLost(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(WelvozoAppManager.sIsConnectedToInternet);
		// NetworkDetector agrees with the cleared flag, and a toast reports that the connection is
		// gone.
		assertFalse(new NetworkDetector(main).isConnectingToInternet());
		assertEquals("Internet Connection not available.", ShadowToast.getTextOfLatestToast());
	}
}
