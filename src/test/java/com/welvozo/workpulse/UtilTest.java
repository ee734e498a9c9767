/*
 * Checks helpers under a Robolectric runtime. These are token expiry against the current clock,
 * GMT server times shown in the device zone, the message an error dialog takes from a server
 * reply, and saving, listing and deleting stored logins.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DateService;
import com.welvozo.workpulse.util.LoginSharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.TimeZone;

/** The rules that the jobs rest on: token expiry, dates, error texts, saved users. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void tokenExpiresAtItsExpiryTime() {
		// The argument is an expiry time in epoch milliseconds. Zero and one second ago count as
		// expired; one minute ahead does not.
		assertTrue(DateService.isAuthTokenExpired(0));
		assertTrue(DateService.isAuthTokenExpired(System.currentTimeMillis() - 1000));
		assertFalse(DateService.isAuthTokenExpired(System.currentTimeMillis() + 60000));
	}

	@Test
	public void serverTimesAreGmtAndShownInTheDeviceZone() {
		// Kolkata is GMT+5:30, so the server time 09:30 shows as 15:00, written 03:00 PM in the
		// 12-hour formats below.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		assertEquals("Asia/Kolkata", DateService.getDeviceTimeZone());
		// The Context argument is passed as null, so these conversions must work without one.
		assertEquals("10 Dec 2026 03:00 PM", DateService.convertGMTTODateTimeNOTE(null, "2026-12-10T09:30:00"));
		assertEquals("Dec 10, 2026 03:00 PM", DateService.convertGMTTODateTimeUserReadableFormat(null, "2026-12-10T09:30:00"));
		assertEquals("10 Dec 2026", DateService.convertGMTTODeviceDefaultTime(null, "2026-12-10T09:30:00"));
		// The two GMT times are fifteen and a half hours apart, and getDateFromString must keep
		// their order.
		assertTrue(DateService.getDateFromString("2026-12-10T09:30:00").before(DateService.getDateFromString("2026-12-11T01:00:00")));
	}

	/**
	 * Shows the error dialog for a 400 reply with the given body on a fresh activity, then returns
	 * the dialog's message text. Idling the main looper lets a posted show run before the latest
	 * dialog is read.
	 */
	private String errorText(String body) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DailogService.errorDialog(activity, body, 400);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void errorDialogShowsTheServersText() {
		// error_description wins over error when both are present, and message is used when
		// neither is. A null or non-JSON body falls back to Constant.UNEXP_MSG.
		assertEquals("Wrong password", errorText("{\"error\":\"invalid_grant\",\"error_description\":\"Wrong password\"}"));
		assertEquals("invalid_grant", errorText("{\"error\":\"invalid_grant\"}"));
		assertEquals("Token expired", errorText("{\"message\":\"Token expired\"}"));
		assertEquals(Constant.UNEXP_MSG, errorText(null));
		assertEquals(Constant.UNEXP_MSG, errorText("<html>Bad gateway</html>"));
	}

	@Test
	public void savedUsersAreListedAndDeleted() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// No login is stored before the test saves any.
		assertTrue(LoginSharedPreferenceUtil.getSharedData(context).isEmpty());
		DatabaseHandler db = new DatabaseHandler(context);
		db.createDataBase(context);
		// Logins saved through the database handler's insertCred must be listed by getSharedData.
		db.insertCred("dmoore", "Harbor#101", "7001", "Daniel", "Moore");
		db.insertCred("pshah", "Harbor#102", "7001", "Priya", "Shah");
		ArrayList<LoggedUser> users = LoginSharedPreferenceUtil.getSharedData(context);
		assertEquals(2, users.size());
		// Deleting by user id removes only that login; the other one must remain and be the only
		// entry.
		LoginSharedPreferenceUtil.deleteCred(context, "dmoore");
		users = LoginSharedPreferenceUtil.getSharedData(context);
		assertEquals(1, users.size());
		assertEquals("pshah", users.get(0).getUserId());
	}
}
