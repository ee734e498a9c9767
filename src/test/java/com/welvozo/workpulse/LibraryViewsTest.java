/*
 * Tests the app's drawer and swipe libraries directly. ReportsActivity supplies real drawers,
 * reached by reflection through its leftDrawer and rightDrawer fields, and a bare Activity hosts
 * one inflated list cell for the swipe test. settle advances the main looper by 300 ms so
 * animations finish before a state or position is read, and drag feeds one gesture of a down, five
 * moves and an up.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.workplulse.libdrawermenu.MenuDrawer;
import com.android.workplulse.listswipelibrary.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The app's own drawer and swipe libraries, as BaseActivity and the list rows use them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void drawersOpenCloseToggleAndKeepTheirState() {
		ActivityController<ReportsActivity> controller = Robolectric.buildActivity(ReportsActivity.class).setup();
		ReportsActivity screen = controller.get();
		// The drawers are read by field name, so renaming those fields breaks this test.
		MenuDrawer left = ReflectionHelpers.getField(screen, "leftDrawer");
		MenuDrawer right = ReflectionHelpers.getField(screen, "rightDrawer");

		screen.findViewById(R.id.left).performClick();
		// The state reads 4 right after the click and 8 once the animation time has passed, while
		// the right drawer stays at 0.
		assertEquals(4, left.getDrawerState());
		settle();
		assertEquals(8, left.getDrawerState());
		assertEquals(0, right.getDrawerState());

		screen.onBackPressed();
		settle();
		// Back returns the left drawer to state 0 and keeps the activity running.
		assertEquals(0, left.getDrawerState());
		assertTrue(!screen.isFinishing());

		left.toggleMenu();
		settle();
		assertEquals(8, left.getDrawerState());
		// After recreate the new activity's drawer is again in state 8, so the open state survives
		// recreation.
		controller.recreate();
		settle();
		MenuDrawer recreated = ReflectionHelpers.getField(controller.get(), "leftDrawer");
		assertEquals(8, recreated.getDrawerState());
		recreated.toggleMenu();
		settle();
		assertEquals(0, recreated.getDrawerState());
	}

	private static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Every touch runs along the vertical middle of the view.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	@Test
	public void swipeRevealsTheBottomViewAndCloseHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View cell = activity.getLayoutInflater().inflate(R.layout.logged_in_user_list_cell, null);
		activity.setContentView(cell);
		SwipeLayout row = (SwipeLayout) cell.findViewById(R.id.swipe);
		row.setShowMode(SwipeLayout.ShowMode.PullOut);
		row.setDragEdges(SwipeLayout.DragEdge.Right);
		// Only the second slot gets a view id.
		row.setBottomViewIds(-1, R.id.bottom_wrapper_2, -1, -1);
		// The row is measured at a fixed 720 px width and laid out by hand, so drags and widths
		// work in real pixels.
		row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 720, row.getMeasuredHeight());
		View bottom = row.findViewById(R.id.bottom_wrapper_2);
		// The last child is the surface that slides over the bottom view.
		View surface = row.getChildAt(row.getChildCount() - 1);

		// A 40 px drag leaves the surface at 0.
		drag(row, 600, 560);
		assertEquals(0f, surface.getX(), 0.5f);

		drag(row, 600, 100);
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// A 500 px drag opens the row fully: the surface shifts left by exactly the bottom view's
		// width.
		assertEquals(-bottom.getWidth(), surface.getX(), 0.5f);

		row.close();
		settle();
		assertEquals(0f, surface.getX(), 0.5f);
		// close animates the surface back to 0 and the bottom view is no longer visible.
		assertTrue(bottom.getVisibility() != View.VISIBLE);
	}
}
