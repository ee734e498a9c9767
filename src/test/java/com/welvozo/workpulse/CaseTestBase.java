package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Opens cases the way a user does (dashboard tile, list row) and follows screens and results. */
public abstract class CaseTestBase extends AppTestBase {

	@Before
	public void setUpPicasso() {
		// the host's part: Robolectric starts manifest providers only on request
		Robolectric.setupContentProvider(PicassoProvider.class, "com.welvozo.workpulse.com.squareup.picasso");
	}

	/** Taps a dashboard tile, then the list row of the case, and returns the loaded detail screen. */
	protected ComplaintDetailsActivity openCase(MainActivity main, int tile, double caseId) {
		main.findViewById(tile).performClick();
		ShowComplaintsActivity list = open(ShowComplaintsActivity.class, shadowOf(main).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.listView);
		// the list loads, syncs and reloads behind its progress dialog
		waitFor(() -> rows.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		int position = -1;
		for (int i = 0; i < ShowComplaintsActivity.FILTERED_LIST.size(); i++) {
			if (ShowComplaintsActivity.FILTERED_LIST.get(i).getiID() == caseId) position = i;
		}
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return loaded(open(ComplaintDetailsActivity.class, shadowOf(list).getNextStartedActivity()));
	}

	/** Waits until the detail screen shows its case. */
	protected ComplaintDetailsActivity loaded(ComplaintDetailsActivity details) {
		waitFor(() -> text(details, R.id.pcase).length() > 0);
		return details;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the newest note on the detail screen. */
	protected static String newestNote(ComplaintDetailsActivity details) {
		LinearLayout notes = details.findViewById(R.id.noteLayout);
		return notes.getChildCount() == 0 ? "" : ((TextView) notes.getChildAt(0).findViewById(R.id.note)).getText().toString();
	}

	/** The drawable resource and the "name: date" line of the newest note. */
	protected static String newestNoteHeader(ComplaintDetailsActivity details, int icon) {
		View note = ((LinearLayout) details.findViewById(R.id.noteLayout)).getChildAt(0);
		assertEquals(icon, shadowOf(((ImageView) note.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		return ((TextView) note.findViewById(R.id.nameDateTime)).getText().toString();
	}

	/** Taps an entry of the footer's more menu. */
	protected void more(ComplaintDetailsActivity details, int entry) {
		details.findViewById(R.id.more).performClick();
		View item = ShadowDialog.getLatestDialog().findViewById(entry);
		assertEquals(View.VISIBLE, item.getVisibility());
		item.performClick();
	}

	/** The screen that a parent started next, built and resumed. */
	protected <T extends Activity> T child(Activity parent, Class<T> screen) {
		Intent intent = shadowOf(parent).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** Hands a finished child's result back to the parent that started it for a result. */
	protected void handBack(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Answers Yes in the latest alert; the dialog hands the click on through the main looper. */
	protected static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
