/*
 * Opens the case and feedback insight screens with the intents the left drawer sends and checks
 * their tables. table waits for the TableLayout to fill and flattens each row to pipe-joined cell
 * text, and tap clicks one cell and returns the activity it started, or null if none. Tapped cells
 * either open one record, a filtered list, or nothing for a zero. The last test points the app's
 * base URL at a local HTTP server whose rows lack count fields and reads the alert each screen
 * shows.
 */
package com.welvozo.workpulse;

import static com.welvozo.workpulse.DashboardTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvozo.workpulse.constant.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The case insight (by location, by title) and feedback insight tables of the left drawer. */
public class InsightTest extends AppTestBase {

	/** Waits for the table and returns its rows, each as "cell|cell|...". */
	private String[] table(Activity insight, int rows) {
		// Both insight screens use the same table id, so one helper serves both.
		TableLayout table = insight.findViewById(R.id.tL_caseInsight);
		// The table is built after a network load, so its row count is polled; row 0 is the
		// header, hence three rows for two data rows.
		waitFor(() -> table.getChildCount() == rows);
		String[] lines = new String[rows];
		for (int i = 0; i < rows; i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++)
				line.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
			lines[i] = line.toString();
		}
		return lines;
	}

	private static Intent tap(Activity insight, int row, int column) {
		TableLayout table = insight.findViewById(R.id.tL_caseInsight);
		((TableRow) table.getChildAt(row)).getChildAt(column).performClick();
		// getNextStartedActivity consumes the intent, so each tap sees only what it started, or
		// null.
		return shadowOf(insight).getNextStartedActivity();
	}

	@Test
	public void caseInsightByLocation() {
		signIn();
		CaseInsightActivity insight = open(CaseInsightActivity.class,
				new Intent().putExtra(Constant.INSIGHT_TITLE, Constant.FROM_LOCATION));
		String[] rows = table(insight, 3);
		// Each location row holds its name, three counts and two time values.
		assertEquals("Harbor View Downtown|2|3|1|04:00|30:00", rows[1]);
		assertEquals("Harbor View Airport|2|0|1|03:00|28:00", rows[2]);

		// a count of one opens that case
		Intent details = tap(insight, 1, 3);
		assertEquals(ComplaintDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1004.0, details.getDoubleExtra("ID", 0), 0);
		// a larger count, a name or a status header opens the list
		Intent list = tap(insight, 1, 2);
		assertEquals(ShowComplaintsActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("In Progress", list.getStringExtra("STATUS"));
		assertEquals(11, list.getIntExtra("LOCATION_ID", 0));
		ListView cases = open(ShowComplaintsActivity.class, list).findViewById(R.id.listView);
		// The opened list loads the same 3 cases that the cell counted.
		waitFor(() -> cases.getAdapter() != null && cases.getAdapter().getCount() == 3);
		assertEquals(12, tap(insight, 2, 0).getIntExtra("LOCATION_ID", 0));
		// A header cell filters by status alone, with no location extra.
		Intent header = tap(insight, 0, 1);
		assertEquals("Open", header.getStringExtra("STATUS"));
		assertFalse(header.hasExtra("LOCATION_ID"));
		// a zero does nothing
		assertNull(tap(insight, 2, 2));
	}

	@Test
	public void caseInsightByTitle() {
		signIn();
		CaseInsightActivity insight = open(CaseInsightActivity.class,
				new Intent().putExtra(Constant.INSIGHT_TITLE, "General Manager").putExtra("TITLE_ID", 2.0));
		String[] rows = table(insight, 3);
		assertEquals("Daniel Moore|2|1|1|03:30|30:00", rows[1]);
		assertEquals("Ana Ruiz|0|0|0|00:00|00:00", rows[2]);

		// A count of 1 in an employee row opens that single case.
		assertEquals(1009.0, tap(insight, 1, 2).getDoubleExtra("ID", 0), 0);
		Intent list = tap(insight, 1, 0);
		assertEquals(ShowComplaintsActivity.class.getName(), list.getComponent().getClassName());
		// The name cell opens the list filtered by employee id.
		assertEquals(101, list.getIntExtra("EMPLOYEE_ID", 0));
	}

	@Test
	public void feedbackInsightByLocation() {
		signIn();
		FeedbackInsightActivity insight = open(FeedbackInsightActivity.class,
				new Intent().putExtra(Constant.INSIGHT_TITLE, "Location"));
		String[] rows = table(insight, 3);
		assertEquals("Harbor View Downtown|2|2|0", rows[1]);
		assertEquals("Harbor View Airport|1|0|1", rows[2]);

		// Cell (2,1) holds 1 and opens that feedback's details.
		Intent single = tap(insight, 2, 1);
		assertEquals(FeedbackDetailActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(5006.0, single.getDoubleExtra("ID", 0), 0);
		// Cell (1,2) holds 2 and opens the list filtered by its column's rating, 4, and the row's
		// location.
		Intent list = tap(insight, 1, 2);
		assertEquals(FeedbackListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(4, list.getIntExtra("RATING", 0));
		assertEquals(11, list.getIntExtra("LOCATION_ID", 0));
		ListView feedback = open(FeedbackListActivity.class, list).findViewById(R.id.listView);
		waitFor(() -> feedback.getAdapter() != null && feedback.getAdapter().getCount() == 2);
		// Cell (1,3) holds 0 and starts nothing.
		assertNull(tap(insight, 1, 3));
	}

	@Test
	public void aMissingKeyInTheAnswerShowsTheAlert() throws Exception {
		// a server whose matrices lack the counts
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "[{\"id\":11,\"name\":\"Harbor View Downtown\"}]".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The base URL lives in the APIPreference shared preferences; commit writes it
			// synchronously, before the screens are opened.
			context.getSharedPreferences("APIPreference", Context.MODE_PRIVATE).edit()
					.putString("base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
			assertEquals(Constant.UNEXP_MSG, alertOf(CaseInsightActivity.class, Constant.FROM_LOCATION));
			assertEquals(Constant.UNEXP_MSG, alertOf(FeedbackInsightActivity.class, "Location"));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Keeps the latest alert before opening, so the wait ends only on a new alert and not on one
	 * left by the previous call.
	 */
	private String alertOf(Class<? extends Activity> insight, String title) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		open(insight, new Intent().putExtra(Constant.INSIGHT_TITLE, title));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
