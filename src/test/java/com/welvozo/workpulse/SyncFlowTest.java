/*
 * Tests the base screens' sync: resume brings only changes after the last synced row, re-sync
 * replaces local data, an expired token triggers a silent re-login or a logout, and a failed sync
 * shows the server's error. dashboard logs in, waits for the first sync and sets db, so each test
 * calls it first. colleagueAddsANote changes the server under another login, giving the next sync
 * something new to fetch. Tests then pause and resume the controller to start a sync and poll the
 * database for the change.
 */
package com.welvozo.workpulse;

import static com.welvozo.workpulse.DashboardTest.next;
import static com.welvozo.workpulse.DashboardTest.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.LoginUtil;
import com.welvozo.workpulse.util.ServerConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's and BaseActivity1's sync: on resume, re-sync, silent re-login, logout, errors. */
public class SyncFlowTest extends AppTestBase {

	/**
	 * Assigned only in dashboard, so it is null until that has run.
	 */
	private DatabaseHandler db;

	/** Logs in and waits until the dashboard's first sync and its header load are done. */
	private ActivityController<MainActivity> dashboard() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				logIn(USER, PASSWORD, ACCESS_ID)).setup();
		settled(this, controller.get());
		db = new DatabaseHandler(context);
		return controller;
	}

	/** Another user adds a note to case 1001 on the server. */
	private void colleagueAddsANote() throws Exception {
		// Logs in as a second user directly at the token endpoint. The app's stored auth stays the
		// first user's.
		JSONObject token = new JSONObject(new ServerConnection(context).makeFormPostRequest(
				new APIPreference(context).getLoginAPIUrl() + "core/connect/token", LoginUtil.getLoginRequest("pshah", "Harbor#102", ACCESS_ID)));
		JSONObject note = new JSONObject().put("noteActivityId", 1001).put("notes", "Guest moved to 1204")
				.put("iconId", Constant.TrnNoteTypeUserNote).put("noteId", 1);
		new ServerConnection(context).makePostAuthRequest(new APIPreference(context).getAPIUrl() + "api/Note", note,
				"Bearer " + token.getString("access_token"));
		// STATUS_CODE is a static set by the connection; 200 confirms the server accepted the
		// note.
		assertEquals(200, Constant.STATUS_CODE);
	}

	/** Waits for the change, then until the sync and the reloads it started are done. */
	private void settle(java.util.function.BooleanSupplier change) {
		// Waits for both the change and the latest dialog to be closed. getLatestDialog is assumed
		// non-null here, so a dialog must have been shown before.
		waitFor(() -> change.getAsBoolean() && !ShadowDialog.getLatestDialog().isShowing());
	}

	private int unread() {
		return db.getTotalUnreadComplaintsCounts(0);
	}

	@Test
	public void resumeBringsOnlyNewChangesAndResyncReplacesEverything() throws Exception {
		ActivityController<MainActivity> controller = dashboard();
		ContentValues read = new ContentValues();
		read.put("readStatus", 1);
		// Marks case 1002 read only locally, so the two syncs can be told apart by what happens to
		// that flag.
		db.updateData(DatabaseHandler.TABLE_TRN_PLANS, read, "iID = ?", "1002");
		int notes = db.getComplaintNoteCount(1001);
		double lastRowNum = db.getLastSyncRowNumber();
		colleagueAddsANote();

		controller.pause().resume();
		settle(() -> db.getComplaintNoteCount(1001) == notes + 1);
		// The row marker moves forward, so resume fetched only rows newer than the last sync.
		assertTrue(db.getLastSyncRowNumber() > lastRowNum);
		assertEquals(9, unread()); // case 1002 stays read

		controller.get().findViewById(R.id.reSync).performClick();
		// Re-sync replaces local data with the server's. That drops the local read flag, so unread
		// goes from 9 to 10, while the colleague's note is kept.
		waitFor(() -> unread() == 10);
		assertEquals(notes + 1, db.getComplaintNoteCount(1001));
		assertEquals(4, db.getMSTStatusList().size() - 1);
	}

	@Test
	public void expiredTokenLogsInAgainSilentlyAndSyncs() throws Exception {
		ActivityController<MainActivity> controller = dashboard();
		UserPreference user = new UserPreference(context);
		String oldToken = user.getLoginAuth();
		// Setting the expiry one second in the past makes the next resume treat the token as
		// expired.
		user.setExpiryDate(System.currentTimeMillis() - 1000);
		int notes = db.getComplaintNoteCount(1001);
		colleagueAddsANote();

		controller.pause().resume();
		waitFor(() -> db.getComplaintNoteCount(1001) == notes + 1);
		// A changed token and an expiry in the future show that a fresh login took place before
		// the sync.
		assertNotEquals(oldToken, user.getLoginAuth());
		assertTrue(user.getExpiryDate() > System.currentTimeMillis());
	}

	@Test
	public void expiredTokenWithoutStoredCredentialsLogsOut() {
		ActivityController<MainActivity> controller = dashboard();
		// With the stored credential deleted there is nothing to log in again with, so the expired
		// token leads to logout and the sign-in screen.
		db.deleteIndCred(USER);
		new UserPreference(context).setExpiryDate(System.currentTimeMillis() - 1000);

		controller.pause().resume();
		next(controller.get(), SignInActivity.class);
		assertTrue(controller.get().isFinishing());
		assertEquals("", new UserPreference(context).getLoginAuth());
	}

	@Test
	public void failedSyncShowsTheServersError() {
		dashboard();
		// An auth value the server rejects makes the next sync fail. The test waits for the alert
		// and reads its message view.
		new UserPreference(context).saveLoginAuth("revoked");
		// a BaseActivity1 screen syncs on resume as well
		open(ShowComplaintsActivity.class, new android.content.Intent().putExtra("STATUS", "Open").putExtra("STATUS_ID", 1.0));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Authorization has been denied for this request.",
				((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}
}
