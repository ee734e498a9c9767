package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import java.util.ArrayList;

public class SyncTest extends AppTestBase {

	private JSONArray sync(String auth, double lastRowNum) throws Exception {
		JSONObject request = new JSONObject().put("lastRowNum", lastRowNum).put("locationId", 0).put("appVersion", "4.4.0");
		String response = new ServerConnection(context).makePostRequest(new APIPreference(context).getAPIUrl() + "api/Sync", auth, request);
		assertEquals(200, Constant.STATUS_CODE);
		new Parser().parseServerResponse(context, response);
		return new JSONArray(response);
	}

	@Test
	public void syncFillsTheDatabaseAndThenBringsOnlyNewChanges() throws Exception {
		JSONObject token = new JSONObject(new ServerConnection(context).makePostRequest1(
				new APIPreference(context).getLoginAPIUrl() + "core/connect/token", LoginUtil.getLoginRequest(USER, PASSWORD, ACCESS_ID)));
		String auth = token.getString("token_type") + " " + token.getString("access_token");
		DatabaseHandler db = new DatabaseHandler(context);
		db.createDataBase(context);

		sync(auth, 0);
		ArrayList<String> statuses = new ArrayList<>();
		for (MSTStatus status : db.getMSTStatusList()) statuses.add(status.getStatus());
		assertTrue(statuses.containsAll(java.util.Arrays.asList("Open", "In Progress", "Initial Resolution", "Closed")));
		Complaint complaint = db.getComplaint("1001");
		assertNotNull(complaint);
		assertEquals("Daniel", db.getEmployee(101).getFirstName());
		double lastRowNum = db.getLastSyncRowNumber();
		assertTrue(lastRowNum > 0);
		int notesBefore = db.getComplaintNoteCount(1001);

		JSONObject note = new JSONObject().put("noteActivityId", 1001).put("notes", "Guest called back")
				.put("iconId", Constant.TrnNoteTypeUserNote).put("noteId", db.getComplaintNoteId()).put("appVersion", "4.4.0");
		new ServerConnection(context).makePostAuthRequest(new APIPreference(context).getAPIUrl() + "api/Note", note, auth);
		assertEquals(200, Constant.STATUS_CODE);

		JSONArray changes = sync(auth, lastRowNum);
		int last = changes.length() - 1;
		assertEquals("LastSyncRecNumber", changes.getJSONObject(last).getString("tableName"));
		for (int i = 0; i < last; i++) {
			JSONObject change = changes.getJSONObject(i);
			String table = change.getString("tableName");
			assertEquals("1001", change.getString(table.equals("TrnNotes") ? "col3" : "col1"));
			assertTrue(table.equals("TrnNotes") || table.equals("TrnCase"));
		}
		assertEquals(notesBefore + 1, db.getComplaintNoteCount(1001));
		assertTrue(db.getLastSyncRowNumber() > lastRowNum);
	}
}
