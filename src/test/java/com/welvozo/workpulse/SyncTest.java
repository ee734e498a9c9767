/*
 * Runs the app's sync path end to end. The first two tests use the backend at the configured API
 * URL; the last uses a bare local HTTP server. The sync helper posts a row-number bookmark to
 * api/Sync and requires HTTP 200, read from the static Constant.STATUS_CODE that the request
 * leaves behind. It then feeds the reply to Parser, which updates the local database, and returns
 * the raw change records so a test can inspect them. The tests check that a full sync fills the
 * database and a later sync brings only changed rows, that a response is stored whole or not at
 * all, and that a failed request goes out as UTF-8 and is reported.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.MSTStatus;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.util.LoginUtil;
import com.welvozo.workpulse.util.Parser;
import com.welvozo.workpulse.util.ServerConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncTest extends AppTestBase {

	/**
	 * Passing 0 as lastRowNum asks for every row; passing the bookmark of an earlier sync asks
	 * only for rows changed after it. Parsing runs before the array is built, so the database is
	 * already updated when the caller looks at the records.
	 */
	private JSONArray sync(String auth, double lastRowNum) throws Exception {
		JSONObject request = new JSONObject().put("lastRowNum", lastRowNum).put("locationId", 0).put("appVersion", "4.4.0");
		String response = new ServerConnection(context).makePostRequest(new APIPreference(context).getAPIUrl() + "api/Sync", auth, request);
		assertEquals(200, Constant.STATUS_CODE);
		new Parser().parseServerResponse(context, response);
		return new JSONArray(response);
	}

	@Test
	public void syncFillsTheDatabaseAndThenBringsOnlyNewChanges() throws Exception {
		// Logs in with the form-encoded token request; the token_type and access_token of the
		// reply are joined with a space into the Authorization value, such as Bearer followed by
		// the token.
		JSONObject token = new JSONObject(new ServerConnection(context).makeFormPostRequest(
				new APIPreference(context).getLoginAPIUrl() + "core/connect/token", LoginUtil.getLoginRequest(USER, PASSWORD, ACCESS_ID)));
		String auth = token.getString("token_type") + " " + token.getString("access_token");
		DatabaseHandler db = new DatabaseHandler(context);
		// The local database must exist before the first sync writes into it.
		db.createDataBase(context);

		sync(auth, 0);
		ArrayList<String> statuses = new ArrayList<>();
		for (MSTStatus status : db.getMSTStatusList()) statuses.add(status.getStatus());
		assertTrue(statuses.containsAll(java.util.Arrays.asList("Open", "In Progress", "Initial Resolution", "Closed")));
		Complaint complaint = db.getComplaint("1001");
		assertNotNull(complaint);
		assertEquals("Daniel", db.getEmployee(101).getFirstName());
		// The bookmark stored by the full sync; the second sync starts after it, so only rows
		// changed since then should come back.
		double lastRowNum = db.getLastSyncRowNumber();
		assertTrue(lastRowNum > 0);
		// Counted before the note is posted, so the final assertion sees exactly the one note that
		// the second sync brings.
		int notesBefore = db.getComplaintNoteCount(1001);

		// noteActivityId names case 1001, the same case whose change records the second sync
		// checks.
		JSONObject note = new JSONObject().put("noteActivityId", 1001).put("notes", "Guest called back")
				.put("iconId", Constant.TrnNoteTypeUserNote).put("noteId", db.getComplaintNoteId()).put("appVersion", "4.4.0");
		new ServerConnection(context).makePostAuthRequest(new APIPreference(context).getAPIUrl() + "api/Note", note, auth);
		assertEquals(200, Constant.STATUS_CODE);

		JSONArray changes = sync(auth, lastRowNum);
		// The last record must be the LastSyncRecNumber bookmark; only the records before it are
		// data changes.
		int last = changes.length() - 1;
		assertEquals("LastSyncRecNumber", changes.getJSONObject(last).getString("tableName"));
		for (int i = 0; i < last; i++) {
			JSONObject change = changes.getJSONObject(i);
			String table = change.getString("tableName");
			// A TrnNotes record carries the case id in col3 and a TrnCase record carries it in
			// col1. Adding the note must change nothing but the note and its case.
			assertEquals("1001", change.getString(table.equals("TrnNotes") ? "col3" : "col1"));
			assertTrue(table.equals("TrnNotes") || table.equals("TrnCase"));
		}
		assertEquals(notesBefore + 1, db.getComplaintNoteCount(1001));
		// The stored bookmark must move past the old one, or the next sync would bring the same
		// note again.
		assertTrue(db.getLastSyncRowNumber() > lastRowNum);
	}

	/**
	 * Builds one MstCaseStatus Insert record in the shape that api/Sync returns: col1 and col3
	 * both hold the id, col2 the name and col4 a colour.
	 */
	private static JSONObject status(int id, String name) throws Exception {
		return new JSONObject().put("tableName", "MstCaseStatus").put("action", "Insert")
				.put("col1", id).put("col2", name).put("col3", id).put("col4", "#1e88e5");
	}

	@Test
	public void aResponseIsAppliedWholeOrNotAtAllAndANullOneLeavesTheDatabaseFree() throws Exception {
		DatabaseHandler db = new DatabaseHandler(context);
		db.createDataBase(context);
		// Without col4 the Closed record lacks a column, so the response that holds it must be
		// rejected.
		JSONObject noColour = status(2, "Closed");
		noColour.remove("col4");
		// The valid Open record comes first in the array, so a count of one shows it was dropped
		// together with the bad record rather than kept.
		new Parser().parseServerResponse(context, new JSONArray().put(status(1, "Open")).put(noColour).toString());
		assertEquals(1, db.getMSTStatusList().size()); // "All" alone

		// A null response must not throw or leave the database unusable: the parse after it still
		// has to insert Open, which brings the count to two.
		new Parser().parseServerResponse(context, null);
		new Parser().parseServerResponse(context, new JSONArray().put(status(1, "Open")).toString());
		assertEquals(2, db.getMSTStatusList().size());
	}

	@Test
	public void requestsGoAsUtf8AndAnErrorWithoutBodyKeepsItsStatusAndIsReported() throws Exception {
		// a server that answers 401 with no body to every request and keeps each path and body
		List<String> received = Collections.synchronizedList(new ArrayList<>());
		// Port 0 takes any free port. The handler runs on the server's own thread, so it records
		// into the synchronized list.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", ex -> {
			received.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A response length of -1 tells HttpServer to send no body.
			ex.sendResponseHeaders(401, -1);
			ex.close();
		});
		bare.start();
		// Points the app's base URL at the local server; commit writes synchronously, so
		// APIPreference reads the new value on the next line.
		context.getSharedPreferences("APIPreference", Context.MODE_PRIVATE).edit()
				.putString("base_url", "http://127.0.0.1:" + bare.getAddress().getPort() + "/").commit();
		String url = new APIPreference(context).getAPIUrl();

		new ServerConnection(context).makePostRequest(url + "api/Sync", "Bearer x", new JSONObject().put("note", "Zoë Müller"));
		assertEquals(401, Constant.STATUS_CODE);
		// The exact body, decoded as UTF-8, shows that the accented letters were sent in UTF-8.
		assertEquals("/api/Sync {\"note\":\"Zoë Müller\"}", received.get(0));
		// The second request is the report of the failure, sent to api/support/email and carrying
		// the failed request's body.
		assertTrue(received.get(1), received.get(1).startsWith("/api/support/email ") && received.get(1).contains("Zoë Müller"));

		// A 401 with no body gives null from the login request, yet its status is still set.
		assertNull(new ServerConnection(context).makeFormPostRequest(url + "core/connect/token", LoginUtil.getLoginRequest(USER, PASSWORD, ACCESS_ID)));
		assertEquals(401, Constant.STATUS_CODE);
		// Each failing call makes two requests, the call itself and its support report, so two
		// calls give four.
		assertEquals(4, received.size()); // the login's support report too
		bare.stop(0);
	}
}
