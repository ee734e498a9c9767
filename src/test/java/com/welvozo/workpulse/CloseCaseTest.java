/*
 * Drives the closing of a case through the prerequisites, action-selection and email screens, and
 * checks the resend path for a closed case. Because each screen is built on its own, every result
 * is passed back by hand with handBack before the next child is taken from the parent. The proceed
 * helper chains the prerequisites' result into the email screen and waits until its body is ready.
 * The last three tests open single screens with crafted intents. They cover the Done button with
 * no actions loaded, the sorting of notes, and the fallback for a stored resolution that is not
 * offered.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.welvozo.workpulse.activities.CloseCasePrerequisiteActivity;
import com.welvozo.workpulse.adapters.ActionExpandableListAdapter;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.model.ActionItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CloseCaseTest extends CaseTestBase {

	/** Proceeds from the prerequisites and returns the closing email once its body is filled in. */
	private ComposeEmailActivity proceed(ComplaintDetailsActivity details, CloseCasePrerequisiteActivity prerequisites) {
		// The prerequisites finish with a result, and the detail screen that started them reacts
		// by opening the email screen.
		prerequisites.findViewById(R.id.cv_proceed).performClick();
		handBack(details, prerequisites);
		ComposeEmailActivity compose = child(details, ComposeEmailActivity.class);
		// The send button is enabled only once the body has been filled in, so waiting on it means
		// the email is complete.
		waitFor(() -> compose.findViewById(R.id.btn_send).isEnabled());
		return compose;
	}

	@Test
	public void theCaseIsClosedWithTheActionsTakenAndCancelFromTheEmailReturnsToThePrerequisites() {
		ComplaintDetailsActivity details = openCase(signIn(), R.id.openL, 1001);
		// The final-resolution button starts the prerequisites as a child of the detail screen.
		details.findViewById(R.id.finalResolution).performClick();
		CloseCasePrerequisiteActivity prerequisites = child(details, CloseCasePrerequisiteActivity.class);
		// no call or email logged yet: in person
		waitFor(() -> text(prerequisites, R.id.dd_contacted_guest_by).equals("In-Person"));
		assertEquals(View.VISIBLE, prerequisites.findViewById(R.id.ll_actions).getVisibility());

		prerequisites.findViewById(R.id.cv_actions_btn).performClick();
		ActionSelectionActivity actions = child(prerequisites, ActionSelectionActivity.class);
		ExpandableListView groups = actions.findViewById(R.id.elv);
		waitFor(() -> groups.getExpandableListAdapter() != null);
		// Ticking group 0's checkbox selects its one action, hence "Done (1)" here and "Note (1)"
		// on the prerequisites later.
		groups.getExpandableListAdapter().getGroupView(0, false, null, groups).findViewById(R.id.cb_item_filter_grp).performClick();
		assertEquals("Done (1)", text(actions, R.id.tv_add));
		actions.findViewById(R.id.cv_add).performClick();
		// Without this hand-back the prerequisites would never see the selected actions.
		handBack(prerequisites, actions);
		assertEquals("Note (1)", text(prerequisites, R.id.tv_actions_text_string));
		((EditText) prerequisites.findViewById(R.id.et_comment)).setText("Guest accepted a free night");

		ComposeEmailActivity compose = proceed(details, prerequisites);
		assertEquals("margaret.olsen@mail.example, guestrelations@harborview.example", text(compose, R.id.to));
		// The body is built from the answers and cannot be edited.
		assertFalse(compose.findViewById(R.id.body).isEnabled());
		String body = text(compose, R.id.body);
		// Each answer becomes a line; the contact mode reads In-Person because no call or email
		// has been logged on this case.
		assertTrue(body, body.startsWith("Issue Resolved: Yes\n\nContacted Guest By: In-Person\n\nGuest Satisfied: Yes\n\nComments: Guest accepted a free night\n"));
		assertTrue(body, body.contains("Actions Taken:\n\n************ Note Conversation ************\n\nPriya Shah: "));

		// cancel: back to the prerequisites with the answers given
		compose.findViewById(R.id.iv_close).performClick();
		// Cancelling hands a result to the detail screen, which reopens the prerequisites with the
		// earlier answers filled in, as the next assertions show.
		handBack(details, compose);
		CloseCasePrerequisiteActivity again = child(details, CloseCasePrerequisiteActivity.class);
		waitFor(() -> text(again, R.id.tv_actions_text_string).equals("Note (1)"));
		assertEquals("Guest accepted a free night", text(again, R.id.et_comment));

		compose = proceed(details, again);
		compose.findViewById(R.id.btn_send).performClick();
		handBack(details, compose);
		// Sending closes the case: the status reads closed, the email body becomes the newest note
		// and final resolution is disabled.
		waitFor(() -> text(details, R.id.statusButton).equals(Constant.STATUS_CLOSE));
		assertTrue(newestNote(details).startsWith("Issue Resolved: Yes"));
		assertFalse(details.findViewById(R.id.finalResolution).isEnabled());
	}

	@Test
	public void theClosingEmailIsResentForAClosedCase() {
		// Case 1004 comes from the closed-cases tile; the resend entry asks for confirmation
		// first, answered by yes().
		ComplaintDetailsActivity details = openCase(signIn(), R.id.closeL, 1004);
		more(details, R.id.resendEmail);
		yes();
		CloseCasePrerequisiteActivity prerequisites = child(details, CloseCasePrerequisiteActivity.class);
		// The same two screens serve the resend, told apart by their title.
		assertEquals("Resend Email", text(prerequisites, R.id.tv_title));
		// a call and an email were logged on this case
		waitFor(() -> text(prerequisites, R.id.dd_contacted_guest_by).equals("Phone & Email"));

		ComposeEmailActivity compose = proceed(details, prerequisites);
		assertEquals("Resend Email", text(compose, R.id.tv_title));
		compose.findViewById(R.id.btn_send).performClick();
		handBack(details, compose);
		// The newest note records the resent email, whose contact mode reflects the call and the
		// email logged on this case.
		waitFor(() -> newestNote(details).startsWith("Issue Resolved: Yes\n\nContacted Guest By: Phone & Email"));
		assertEquals(Constant.STATUS_CLOSE, text(details, R.id.statusButton));
	}

	@Test
	public void doneBeforeAnyActionIsLoadedLeavesTheSelectionAsItWas() {
		// a case with no actions: no list is ever built
		ActionSelectionActivity actions = open(ActionSelectionActivity.class, new Intent()
				.putExtra("extra_complaint_id", 1011.0).putExtra("extra_action_ids", new ArrayList<String>()));
		// With no list ever built, Done must finish the screen with RESULT_CANCELED, so the caller
		// keeps its earlier selection.
		actions.findViewById(R.id.cv_add).performClick();
		assertTrue(actions.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(actions).getResultCode());
	}

	@Test
	public void notesWithoutADateGoLastAndTheOthersStayNewestFirst() {
		List<ActionItem> notes = new ArrayList<>();
		// Each note's id is its date string, and "" + null gives "null", so the resulting order
		// can be read back as text.
		for (String date : new String[] {"2024-01-05T10:00:00", null, "2024-03-05T10:00:00"}) {
			ActionItem note = new ActionItem();
			note.setId("" + date);
			note.setNotesDate(date);
			notes.add(note);
		}
		// The adapter sorts the very list it is given, so the test only builds it and reads the
		// same list afterwards.
		new ActionExpandableListAdapter(context, Collections.singletonMap("Note", notes));
		List<String> order = new ArrayList<>();
		for (ActionItem note : notes) order.add(note.getId());
		// Newest first (March before January), and the undated note last.
		assertEquals(Arrays.asList("2024-03-05T10:00:00", "2024-01-05T10:00:00", "null"), order);
	}

	@Test
	public void aStoredResolutionThatIsNotOfferedShowsYesWithItsRows() {
		// resending offers no "need further action"
		Bundle stored = new Bundle();
		// A stored "need further action" answer together with the resend flag, a combination the
		// dropdown does not offer.
		stored.putString("extra_issue_resolved", CloseCasePrerequisiteActivity.RESOLUTION_NEED_ACTION);
		CloseCasePrerequisiteActivity prerequisites = open(CloseCasePrerequisiteActivity.class, new Intent()
				.putExtra("extra_complaint_id", 1004.0).putExtra("extra_resend_email", true).putExtra("extra_actions_data", stored));
		waitFor(() -> text(prerequisites, R.id.dd_contacted_guest_by).equals("In-Person"));
		// The dropdown falls back to Yes instead of showing the stored value.
		assertEquals(CloseCasePrerequisiteActivity.RESOLUTION_YES, text(prerequisites, R.id.dd_issue_resolved));
		prerequisites.findViewById(R.id.cv_proceed).performClick();
		// Proceeding puts the answers into the result intent; a Yes resolution brings the rows
		// that go with it, such as guest satisfied.
		Intent result = shadowOf(prerequisites).getResultIntent();
		assertEquals("In-Person", result.getStringExtra("extra_guest_contacted_by"));
		assertEquals("Yes", result.getStringExtra("extra_guest_satisfied"));
	}
}
