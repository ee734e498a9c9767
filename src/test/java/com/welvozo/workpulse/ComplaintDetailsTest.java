/*
 * Drives the case details screen against the local database and the server's answers. It opens the
 * screen from a list, from a push notification and from a bare intent, steps between cases, and
 * covers notes, status changes, calls, guest updates, escalation notes, and assigning then picking
 * up a case. Many steps use waitFor because their results appear only after background work
 * finishes. Closing the screen sends back a result intent with ID, STATUS and STATUS_ID.
 * readStatus reads the read flag straight from TrnCase to prove that opening a case stored it.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.preference.UserPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

public class ComplaintDetailsTest extends CaseTestBase {

	@Test
	public void openingFromTheListShowsTheCaseMarksItReadStepsAndReturnsItsStatus() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		assertEquals("Open", text(details, R.id.status));
		assertEquals("Parking charge disputed", text(details, R.id.title));
		assertEquals("Daniel Moore", text(details, R.id.name));
		assertEquals("Case#: HV-1011", text(details, R.id.pcase));
		assertEquals("PC#: PC-1101", text(details, R.id.pc));
		assertEquals("Open", text(details, R.id.statusButton));
		// The status button is expected in the same colour value that an Open row uses in the
		// list.
		assertEquals(0xFFE53935, ((GradientDrawable) details.findViewById(R.id.statusButton).getBackground()).getColor().getDefaultColor());
		// The description reaches the web view through loadDataWithBaseURL, so its text is checked
		// in the data passed there.
		assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("25 dollars"));
		// a case with no attachments: no gallery and no attachment button
		assertEquals(View.GONE, details.findViewById(R.id.gallery_view).getVisibility());
		assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_show_attachment).getVisibility());
		// Opening a case marks it read in TrnCase. readStatus returns 1 once that is written, and
		// -1 while no row matches.
		waitFor(() -> readStatus(1011) == 1);

		// the last case of the list: down is off; up steps to the case before it
		int index = ShowComplaintsActivity.FILTERED_LIST.size() - 1;
		assertFalse(details.findViewById(R.id.down).isEnabled());
		details.findViewById(R.id.up).performClick();
		// Case ids are doubles, so the previous case's id becomes text such as 1007.0. That text
		// is used to look up its case number and, parsed back, to check the result's ID.
		String before = Double.toString(ShowComplaintsActivity.FILTERED_LIST.get(index - 1).getiID());
		waitFor(() -> text(details, R.id.pcase).equals("Case#: " + new DatabaseHandler(context).getComplaint(before).getTktCaseNumber()));
		// Stepping to a case also marks it read in the list screen's complaints_list, not only in
		// the database.
		assertTrue(ShowComplaintsActivity.complaints_list.get(index - 1).getReadFlag());

		details.findViewById(R.id.backButton).performClick();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		Intent result = shadowOf(details).getResultIntent();
		// The result names the case that was stepped to, not 1011, which was opened first.
		assertEquals(Double.parseDouble(before), result.getDoubleExtra("ID", 0), 0);
		assertEquals("Open", result.getStringExtra("STATUS"));
		assertEquals(1.0, result.getDoubleExtra("STATUS_ID", 0), 0);
	}

	@Test
	public void aCaseWithoutPhoneNumbersOpensTheEmailAndTheSystemBackReturnsItsStatus() {
		signIn();
		// The home phone is cleared in TrnCase before the screen loads, so case 1011 has no number
		// to call and contacting the guest goes straight to the email screen.
		new DatabaseHandler(context).getWritableDatabase().execSQL("UPDATE TrnCase SET tktCustHomePhone = NULL WHERE iID = 1011");
		// The screen is opened with STATUS, INDEX and a one-element IDs list, but no ID extra.
		ComplaintDetailsActivity details = open(ComplaintDetailsActivity.class, new Intent().putExtra("STATUS", "Open").putExtra("INDEX", 0)
				.putStringArrayListExtra("IDs", new ArrayList<>(Collections.singletonList("1011.0"))));
		loaded(details).findViewById(R.id.contactGuest).performClick();
		child(details, ComposeEmailActivity.class);

		// The system back also finishes with RESULT_OK and the case id.
		details.onBackPressed();
		assertTrue(details.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals(1011.0, shadowOf(details).getResultIntent().getDoubleExtra("ID", 0), 0);
	}

	private int readStatus(int caseId) {
		// try-with-resources closes the cursor, and the id is bound as a string argument.
		try (android.database.Cursor c = new DatabaseHandler(context).getReadableDatabase()
				.rawQuery("SELECT readStatus FROM TrnCase WHERE iID = ?", new String[] {"" + caseId})) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	@Test
	public void aPushOpensItsCaseWithItsAttachmentsAndBackOpensTheCaseList() {
		signIn();
		// A message whose data holds only caseId is passed to the service directly. The content
		// intent of the notification it posts is then opened as a tap would open it.
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("caseId", "1009")));
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		ComplaintDetailsActivity details = loaded(open(ComplaintDetailsActivity.class, push));

		assertEquals("In Progress", text(details, R.id.status));
		assertEquals("Case#: HV-1009", text(details, R.id.pcase));
		// Opened from a push, the screen has no list to step through, so the up arrow is hidden.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.up).getVisibility());
		assertEquals("Picked up by Daniel Moore", newestNote(details));
		// The gallery becomes visible only after the case's attachments load, hence the wait.
		waitFor(() -> details.findViewById(R.id.gallery_view).getVisibility() == View.VISIBLE);

		details.findViewById(R.id.backButton).performClick();
		// From a push, back starts the status list for the case's current status (In Progress, id
		// 2) instead of only returning a result.
		Intent list = shadowOf(details).getNextStartedActivity();
		assertEquals(ShowComplaintsActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("In Progress", list.getStringExtra("STATUS"));
		assertEquals(2.0, list.getDoubleExtra("STATUS_ID", 0), 0);
	}

	@Test
	public void aNoteIsSentAndShownAfterTheSync() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		details.findViewById(R.id.note).performClick();
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.note)).setText("Refund of the parking fee approved");
		dialog.findViewById(R.id.add).performClick();
		waitFor(() -> newestNote(details).equals("Refund of the parking fee approved"));
		assertEquals(Constant.ADD_NOTE_SUCCESS, ShadowToast.getTextOfLatestToast());
		// The note header is the author's name, then day, upper-case month abbreviation,
		// four-digit year and 12-hour time. It is matched by pattern because it carries the time
		// of sending.
		assertTrue(newestNoteHeader(details, R.drawable.user_note).matches("Daniel Moore: \\d\\d [A-Z]{3} 20\\d\\d \\d\\d:\\d\\d [AP]M"));
	}

	@Test
	public void theCaseAdminChangesTheStatus() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		more(details, R.id.changeStatus);
		ChangeStatusActivity statuses = child(details, ChangeStatusActivity.class);
		ListView list = statuses.findViewById(R.id.listView);
		int inProgress = -1;
		// Status rows are searched by name so the test does not depend on their order.
		for (int i = 0; i < statuses.statusList.size(); i++) if (statuses.statusList.get(i).getStatus().equals("In Progress")) inProgress = i;
		list.performItemClick(null, inProgress, inProgress);
		handBack(details, statuses);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing a status asks for confirmation with a fixed message followed by the new status
		// name and a question mark.
		assertEquals(Constant.CHANGE_STATUS_ALERT_MSG + "In Progress?", shadowOf(confirm).getMessage().toString());
		yes();
		waitFor(() -> text(details, R.id.statusButton).equals("In Progress"));
		// The change leaves a note describing the move from the old status to the new one.
		assertTrue(newestNote(details).endsWith("from Open to In Progress"));
	}

	@Test
	public void changeStatusIsHiddenFromAUserWhoIsNotTheCaseAdmin() {
		// Signs in as a different user who is not case 1002's admin. The in-progress list has rows
		// only after the dashboard's sync has stored some.
		MainActivity main = open(MainActivity.class, logIn("pshah", "Harbor#102", ACCESS_ID));
		waitFor(() -> new DatabaseHandler(context).getLastSyncRowNumber() > 0);
		ComplaintDetailsActivity details = openCase(main, R.id.inProgressL, 1002);
		details.findViewById(R.id.more).performClick();
		assertEquals(View.GONE, latestDialog().findViewById(R.id.changeStatus).getVisibility());
		// Changing the status is hidden from this user, but the more menu still offers the guest
		// update.
		assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.updateGuest).getVisibility());
	}

	@Test
	public void aCallDialsTheGuestAndIsLoggedAndAFailedLogShowsTheServerError() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		details.findViewById(R.id.contactGuest).performClick();
		latestDialog().findViewById(R.id.call).performClick();
		Dialog call = latestDialog();
		assertEquals("Call Dana Walsh", ((TextView) call.findViewById(R.id.customerName)).getText().toString());
		assertEquals(View.GONE, call.findViewById(R.id.l2).getVisibility());
		// Hiding the caller id puts *67 in front of the dialled number, as the tel: URI shows. The
		// second number row is gone because only one phone number is offered.
		call.findViewById(R.id.lay_hide_caller_id).performClick();
		call.findViewById(R.id.l1).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:*67603-555-0220", dial.getData().toString());
		// The call is also logged to the server and then shows up as the newest note, with a
		// call-icon header.
		waitFor(() -> newestNote(details).equals("Called guest at 603-555-0220"));
		newestNoteHeader(details, R.drawable.call_icon);

		// the server refuses the log (here: the session is no longer valid) and says why
		new UserPreference(context).saveLoginAuth("revoked");
		details.findViewById(R.id.contactGuest).performClick();
		latestDialog().findViewById(R.id.call).performClick();
		latestDialog().findViewById(R.id.l1).performClick();
		// The refusal arrives asynchronously as an alert that carries the server's own message
		// text.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Authorization has been denied for this request.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theGuestsDetailsAreUpdated() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		more(details, R.id.updateGuest);
		UpdateGuestInfoActivity update = child(details, UpdateGuestInfoActivity.class);
		assertEquals("d.walsh@mail.example", text(update, R.id.email));
		((EditText) update.findViewById(R.id.f1)).setText("603-555-0299");
		// The form's last child acts as the submit control and is reached through f2's parent.
		ViewGroup form = (ViewGroup) update.findViewById(R.id.f2).getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		handBack(details, update);
		waitFor(() -> newestNote(details).startsWith("Guest details updated"));
		assertTrue(newestNote(details).contains("603-555-0299"));
		// The new cell phone is stored in the local case row, not only sent and written into the
		// note.
		assertEquals("603-555-0299", new DatabaseHandler(context).getComplaint("1011").getTktCustCellPhone());
	}

	@Test
	public void anEscalationNoteOpensItsText() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1005);
		LinearLayout notes = details.findViewById(R.id.noteLayout);
		// An escalation note shows a placeholder instead of its text, and tapping it opens the
		// full escalation.
		assertEquals("Tap to view", newestNote(details));
		assertTrue(newestNoteHeader(details, R.drawable.escalated).startsWith("Case Escalated : "));
		notes.getChildAt(0).findViewById(R.id.note).performClick();
		EscalationDetailActivity escalation = child(details, EscalationDetailActivity.class);
		WebView page = escalation.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("Escalated by Laura Bennett"));
		// A tapped link reloads the text as HTML, not as URL-encoded data.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/#top");
		// No plain loadData call was made, because the tapped link's reload went through
		// loadDataWithBaseURL.
		assertNull(shadowOf(page).getLastLoadData());
	}

	@Test
	public void aCaseIsAssignedToAColleagueAndPickedUpAgain() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		more(details, R.id.assign);
		AssignActivity assign = child(details, AssignActivity.class);
		ListView colleagues = assign.findViewById(R.id.listView);
		waitFor(() -> colleagues.getAdapter() != null && colleagues.getAdapter().getCount() > 0);
		int priya = -1;
		// The colleague is found by user id 102 in the screen's resultList, whatever the row
		// order.
		for (int i = 0; i < assign.resultList.size(); i++) if (assign.resultList.get(i).getiID() == 102) priya = i;
		colleagues.performItemClick(null, priya, priya);
		handBack(details, assign);
		waitFor(() -> text(details, R.id.name).equals("Priya Shah"));
		// Once a colleague holds the case, this user can no longer contact the guest.
		assertFalse(details.findViewById(R.id.contactGuest).isEnabled());

		// Picking the case back up needs a confirmation and leaves a pick-up note naming the user
		// who picked it up.
		more(details, R.id.pickUp);
		yes();
		waitFor(() -> text(details, R.id.name).equals("Daniel Moore"));
		assertEquals("Picked up by Daniel Moore", newestNote(details));
	}
}
