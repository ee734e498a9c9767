/*
 * Tests replying to a guest from a case's details screen: the contact-guest email with templates,
 * the compose screen's checks and cancel, and the initial-resolution email that changes the case
 * status. The CaseTestBase helpers do the screen handling: openCase opens a case from a dashboard
 * list, child returns the screen a parent started, and handBack returns a finished screen's result
 * to its parent. After each email is handed back, the details screen's newest note and status show
 * its effect.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvozo.workpulse.constant.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReplyTest extends CaseTestBase {

	/** Contact guest, then the email choice of its dialog. */
	private ComposeEmailActivity guestEmail(ComplaintDetailsActivity details) {
		// Contact guest opens a dialog of contact choices; the email choice starts the compose
		// screen.
		details.findViewById(R.id.contactGuest).performClick();
		latestDialog().findViewById(R.id.email).performClick();
		return child(details, ComposeEmailActivity.class);
	}

	private void pickTemplate(ComposeEmailActivity compose, int row) {
		compose.findViewById(R.id.bt_templates).performClick();
		TempateActivity templates = child(compose, TempateActivity.class);
		ListView list = templates.findViewById(R.id.list_template);
		// getView builds the row off-screen, with the position also passed as the item id. This is
		// enough for performItemClick without a laid-out list.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		handBack(compose, templates);
	}

	@Test
	public void theGuestIsEmailedWithTemplatesFilledFromTheCase() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		ComposeEmailActivity compose = guestEmail(details);
		// The compose screen opens prefilled from the case and the user: the guest's address in
		// To, the user's in From, and the case subject as title. Cc starts empty.
		assertEquals("d.walsh@mail.example", text(compose, R.id.to));
		assertEquals("daniel.moore@harborview.example", text(compose, R.id.from));
		assertEquals("Parking", text(compose, R.id.title));
		assertEquals("", text(compose, R.id.cc));

		pickTemplate(compose, 0);
		pickTemplate(compose, 1);
		String body = text(compose, R.id.body);
		// Two picked templates both end up in the body. No "{" is left, so every template field
		// was filled from the case.
		assertTrue(body, body.contains("Dear Dana Walsh,\n\nThank you for letting us know about your stay at HVD on "));
		assertTrue(body, body.contains("Daniel Moore\nGeneral Manager, Harbor View Hotels"));
		assertTrue(body, body.contains("Copy: Laura Bennett, "));
		assertFalse(body, body.contains("{"));

		compose.findViewById(R.id.btn_send).performClick();
		handBack(details, compose);
		// After sending, the newest note starts with the email text, and the case stays Open.
		waitFor(() -> newestNote(details).startsWith("\nDear Dana Walsh,"));
		assertEquals("Open", text(details, R.id.statusButton));
	}

	@Test
	public void anEmptyMessageCannotBeSentAddressesAreCheckedAndCancelLeavesTheCaseAsItIs() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		ComposeEmailActivity compose = guestEmail(details);
		View send = compose.findViewById(R.id.btn_send);
		// Send stays disabled while the body is empty or only spaces.
		assertFalse(send.isEnabled());
		((EditText) compose.findViewById(R.id.body)).setText("   ");
		assertFalse(send.isEnabled());

		((EditText) compose.findViewById(R.id.body)).setText("We are refunding the parking fee.");
		((EditText) compose.findViewById(R.id.to)).setText("");
		send.performClick();
		assertEquals("To Email Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) compose.findViewById(R.id.to)).setText("d.walsh@mail.example, nobody");
		send.performClick();
		assertEquals("Invalid To Email format", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(compose.isFinishing());

		compose.findViewById(R.id.iv_close).performClick();
		// Closing sets this result code. Once it is handed back, the details screen starts
		// nothing.
		assertEquals(-2, shadowOf(compose).getResultCode());
		handBack(details, compose);
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void theInitialResolutionEmailMarksTheCase() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1011);
		details.findViewById(R.id.initialResolution).performClick();
		ComposeEmailActivity compose = child(details, ComposeEmailActivity.class);
		// The initial resolution email goes to the brand reply type and hides the templates
		// button.
		assertEquals(Constant.REPLY_TYPE_BRAND, compose.getIntent().getStringExtra("TO"));
		assertEquals(View.GONE, compose.findViewById(R.id.bt_templates).getVisibility());
		((EditText) compose.findViewById(R.id.body)).setText("The parking fee is refunded.");
		compose.findViewById(R.id.btn_send).performClick();
		handBack(details, compose);
		// Sending it changes the status to Initial Resolution, stores the body as the newest note
		// and disables the button.
		waitFor(() -> text(details, R.id.statusButton).equals("Initial Resolution"));
		assertEquals("The parking fee is refunded.", newestNote(details));
		assertFalse(details.findViewById(R.id.initialResolution).isEnabled());
	}
}
