package com.welvozo.workpulse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/** A list screen and its filter screen, driven as the user does: pick, then apply. */
abstract class FilterScreens extends ListScreens {

	protected ActivityController<? extends Activity> list, filter;
	private Intent filterIntent;

	/** Taps the list's filter icon and starts the filter screen it opened. */
	protected <T extends Activity> void openFilter(Class<T> screen) {
		list.get().findViewById(R.id.filter).performClick();
		filterIntent = next(list.get(), screen);
		filter = start(screen, filterIntent);
	}

	/** Runs the screen that the filter started, lets act() pick in it, and hands its result back. */
	protected <T extends Activity> void pick(Class<T> screen, Consumer<T> act) {
		Intent intent = next(filter.get(), screen);
		T picker = start(screen, intent).get();
		act.accept(picker);
		returnTo(filter, intent, picker);
	}

	protected void apply() {
		filter.get().findViewById(R.id.send).performClick();
		returnTo(list, filterIntent, filter.get());
	}

	protected String filterText(int id) {
		return ((TextView) filter.get().findViewById(id)).getText().toString();
	}
}
