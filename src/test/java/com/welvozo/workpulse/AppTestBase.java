package com.welvozo.workpulse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the stub server for each test, points the app's base URL setting at it, and drives the
 * app's own login screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String USER = "dmoore", PASSWORD = "Harbor#101", ACCESS_ID = "7001";

	protected StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("APIPreference", Context.MODE_PRIVATE).edit()
				.putString("base_url", server.getBaseUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Fills the login form and taps the button; returns the screen that the login opened. */
	protected Intent logIn(String userId, String password, String accessId) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(context, LoginActivity.class).putExtra("isNew", true)).setup().get();
		((EditText) login.findViewById(R.id.userId)).setText(userId);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.accessId)).setText(accessId);
		login.findViewById(R.id.loginButton).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in as the case admin and returns the dashboard once its first sync has filled the database. */
	protected MainActivity signIn() {
		MainActivity main = open(MainActivity.class, logIn(USER, PASSWORD, ACCESS_ID));
		waitFor(() -> new DatabaseHandler(context).getLastSyncRowNumber() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts the screen that an Intent names, through its whole life cycle up to resumed. */
	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
	}
}
