package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.model.Complaint;
import com.welvozo.workpulse.model.Feedback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers for driving the list screens: waiting for their tasks, laying out rows, swipes and taps. */
abstract class ListScreens extends AppTestBase {

	/** Ids of the cases the complaint list shows, in its order. */
	protected static List<Integer> shownCases() {
		List<Integer> ids = new ArrayList<>();
		for (Complaint c : ShowComplaintsActivity.FILTERED_LIST) ids.add((int) c.getiID());
		return ids;
	}

	/** Ids of the feedback the feedback list shows, in its order. */
	protected static List<Integer> shownFeedback() {
		List<Integer> ids = new ArrayList<>();
		for (Feedback f : FeedbackListActivity.FILTERED_LIST) ids.add((int) f.getiID());
		return ids;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until no progress dialog shows, i.e. the screens' syncs and loads have ended. */
	protected void settle() {
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomProgress && d.isShowing()) return false;
			return true;
		});
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup();
		settle();
		return controller;
	}

	/** The started screen that the next started Intent names, after checking its class. */
	protected Intent next(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands a finished screen's result back to the screen that started it, as on return. */
	protected void returnTo(ActivityController<?> caller, Intent started, Activity finished) {
		caller.pause();
		shadowOf(caller.get()).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.resume();
		settle();
	}

	/** The row view at a position, after laying the list out tall enough for every row. */
	protected View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 5000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks the item at a position of a plain list, as a tap on its row does. */
	protected void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a row sideways by dx pixels with real touch events and lets it settle. */
	protected void swipe(ListView list, View row, float dx) {
		touch(list, row, dx);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Taps a row with real touch events. */
	protected void tap(ListView list, View row) {
		touch(list, row, 0);
	}

	/** Answers the latest alert dialog with its positive button. */
	protected void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down from its first row with real touch events. */
	protected void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getChildAt(0).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 50 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 250, 0));
	}

	private void touch(ListView list, View row, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
