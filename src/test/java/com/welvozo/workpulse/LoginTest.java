/*
 * Drives sign-in, login, admin login, forgot password, the saved-users list and logout against the
 * stub server. Each test checks the screen opened next and the state left in preferences, the
 * local database and the saved-user store. The private helpers at the top seed and read that state
 * so a test can arrange it before building a screen. Login requests answer asynchronously, so
 * tests click and then poll with waitFor instead of asserting at once. Started screens are read
 * from the captured next Intent rather than run, except where an Intent is replayed on purpose.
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
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.model.LoggedUser;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.LoginSharedPreferenceUtil;
import com.welvozo.workpulse.util.ServerConnection;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** Sign in, log in, admin log in, forgot password, saved users and logout, against the stub server. */
public class LoginTest extends AppTestBase {

	/**
	 * Returns null while no alert has been shown, which lets callers poll with waitFor until the
	 * server's answer arrives. Otherwise it returns only the newest alert's message, so earlier
	 * alerts never affect the check.
	 */
	private static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Looks the field up under the given root view rather than an activity, so the same helper
	 * fills activity forms and dialog windows alike by passing their decor view.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Keeps the order in which the preference store returns users; tests compare the list's
	 * toString, such as "[a, b]", so a change of order fails them.
	 */
	private ArrayList<String> savedUsers() {
		ArrayList<String> ids = new ArrayList<>();
		for (LoggedUser user : LoginSharedPreferenceUtil.getSharedData(context)) ids.add(user.getUserId());
		return ids;
	}

	/**
	 * Creates the database first when checkDataBase reports it missing, so a saved user can be
	 * seeded before any screen has opened the database. Every seeded row uses the shared ACCESS_ID
	 * and the same first and last name.
	 */
	private void saveUser(String userId, String password) {
		DatabaseHandler db = new DatabaseHandler(context);
		if (!db.checkDataBase()) db.createDataBase(context);
		db.insertCred(userId, password, ACCESS_ID, "First", "Last");
	}

	/** The push token that the server holds for the logged-in user's device. */
	private String registeredToken() throws Exception {
		// Asks the server rather than local preferences, so a match proves the token was actually
		// sent. It authenticates with the stored auth token, so it only works after a login.
		return new JSONObject(new ServerConnection(context).makeGetRequestWithoutRequestBody(
				server.getBaseUrl() + "api/employee/info", new UserPreference(context).getAuthToken())).getString("deviceToken");
	}

	/**
	 * setClass retargets whatever Intent is passed, so an Intent captured from another screen can
	 * be replayed into a fresh LoginActivity; setup takes it through create, start and resume.
	 */
	private LoginActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent.setClass(context, LoginActivity.class)).setup().get();
	}

	/**
	 * Null when the screen started nothing. Robolectric removes the Intent it returns, so a second
	 * call yields the following start, not the same one.
	 */
	private static String next(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void signInOpensSavedUsersAndANewVersionReplacesTheDatabaseAndShowsTheIntro() {
		saveUser("pshah", "Harbor#102");
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		screen.findViewById(R.id.signin).performClick();
		assertEquals(LoggedInUserActivity.class.getName(), next(screen));

		// Running AsyncTasks inline makes the work a new version triggers finish within setup, so
		// the cleared saved users can be asserted right away.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SignInActivity updated = Robolectric.buildActivity(SignInActivity.class,
				new Intent(context, SignInActivity.class).putExtra("isNewVersion", true)).setup().get();
		assertEquals(IntroScreenActivity.class.getName(), next(updated));
		// With the saved user gone, the sign-in button now leads to LoginActivity, whereas the
		// saved user earlier led to the saved-users list.
		assertTrue(savedUsers().isEmpty());
		updated.findViewById(R.id.signin).performClick();
		assertEquals(LoginActivity.class.getName(), next(updated));
	}

	@Test
	public void logInRegistersThePushTokenSavesTheUserAndOpensTheRolesScreen() throws Exception {
		// logIn returns the Intent of the screen the login opened; with the complaint role on,
		// that is MainActivity.
		assertEquals(MainActivity.class.getName(), logIn(USER, PASSWORD, ACCESS_ID).getComponent().getClassName());
		UserPreference user = new UserPreference(context);
		assertTrue(user.isLoginDone());
		assertEquals(101, user.getEmpId());
		// The device token the server holds must equal the one Firebase hands out on this device.
		assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), registeredToken());
		assertEquals("[dmoore]", savedUsers().toString());

		// Turning the complaint role off makes the same credentials route to the feedback home
		// screen instead.
		new RememberPreference(context).updateComplaintRole(false);
		assertEquals(FeedbackMainActivity.class.getName(), logIn(USER, PASSWORD, ACCESS_ID).getComponent().getClassName());
	}

	@Test
	public void emptyFieldsShowTheirAlertAndSendNothing() {
		LoginActivity login = loginScreen(new Intent().putExtra("isNew", true));
		View button = login.findViewById(R.id.loginButton);
		// Validation stops at the first empty field in the order user id, password, access id.
		// Filling one field per round therefore moves the alert to the next field.
		button.performClick();
		assertEquals("User Id required", alertText());
		type(login.getWindow().getDecorView(), R.id.userId, USER);
		button.performClick();
		assertEquals("Password required", alertText());
		type(login.getWindow().getDecorView(), R.id.password, PASSWORD);
		button.performClick();
		assertEquals("Access Id required", alertText());
		// Three alerts and no started screen show that no round got past validation.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndClearsTheFields() {
		LoginActivity login = loginScreen(new Intent().putExtra("isNew", true));
		type(login.getWindow().getDecorView(), R.id.userId, USER);
		type(login.getWindow().getDecorView(), R.id.password, "wrong");
		type(login.getWindow().getDecorView(), R.id.accessId, ACCESS_ID);
		login.findViewById(R.id.loginButton).performClick();
		// The wrong password reaches the server, so the test waits for its error alert to appear.
		waitFor(() -> alertText() != null);
		assertEquals("The user id, password or access id is incorrect.", alertText());
		// After a rejected login the user id and password are cleared, and no login is recorded.
		assertEquals("", ((EditText) login.findViewById(R.id.userId)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new UserPreference(context).isLoginDone());
	}

	@Test
	public void rememberMeFillsUserIdAndAccessIdNextTimeAndBackFollowsIsNew() {
		LoginActivity login = loginScreen(new Intent().putExtra("isNew", true));
		type(login.getWindow().getDecorView(), R.id.userId, USER);
		type(login.getWindow().getDecorView(), R.id.password, PASSWORD);
		type(login.getWindow().getDecorView(), R.id.accessId, ACCESS_ID);
		((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);

		// A plain Intent without isNew: remember me refills user id and access id and the
		// checkbox, but never the password.
		LoginActivity again = loginScreen(new Intent());
		assertEquals(USER, ((EditText) again.findViewById(R.id.userId)).getText().toString());
		assertEquals(ACCESS_ID, ((EditText) again.findViewById(R.id.accessId)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.rememberMe)).isChecked());

		// Back without isNew opens the saved-users list and finishes; with isNew it finishes and
		// starts nothing.
		again.onBackPressed();
		assertEquals(LoggedInUserActivity.class.getName(), next(again));
		assertTrue(again.isFinishing());
		LoginActivity fresh = loginScreen(new Intent().putExtra("isNew", true));
		fresh.onBackPressed();
		assertNull(next(fresh));
		assertTrue(fresh.isFinishing());
	}

	@Test
	public void anotherUserThanTheLastOneClearsTheOldUsersData() {
		// signIn leaves the first user's synced cases in the local database, which this test needs
		// before switching users.
		signIn();
		DatabaseHandler db = new DatabaseHandler(context);
		assertTrue(db.getTotalComplaintsCounts() > 0);
		logIn("pshah", "Harbor#102", ACCESS_ID);
		// Logging in as a different saved user resets both the sync row marker and the complaint
		// count to zero, while both users stay in the saved list.
		waitFor(() -> db.getLastSyncRowNumber() == 0 && db.getTotalComplaintsCounts() == 0);
		assertEquals("[dmoore, pshah]", savedUsers().toString());
	}

	@Test
	public void holdingTheLogoFiveSecondsLetsTheAdminLogInAsTheNamedUser() {
		LoginActivity login = loginScreen(new Intent().putExtra("isNew", true));
		View logo = login.findViewById(R.id.logo);
		// Only ACTION_DOWN is sent and no UP, so the press stays held while waitFor lets time pass
		// until the PIN dialog fragment is added.
		long now = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor(() -> login.getFragmentManager().findFragmentByTag("AdminPinFragment") != null);
		Dialog pin = ((DialogFragment) login.getFragmentManager().findFragmentByTag("AdminPinFragment")).getDialog();
		type(pin.getWindow().getDecorView(), R.id.pin, "2468");
		pin.findViewById(R.id.okButton).performClick();
		waitFor(() -> login.getFragmentManager().findFragmentByTag("AdminLoginFragment") != null);
		Dialog admin = ((DialogFragment) login.getFragmentManager().findFragmentByTag("AdminLoginFragment")).getDialog();
		View form = admin.getWindow().getDecorView();

		// The three arrays are parallel: each field, the value typed into it and the name its
		// alert uses. Every field is blanked first. Each pass clicks login, expects the alert for
		// the first still-empty field, then fills that field, so after the fifth pass all are
		// filled.
		int[] fields = {R.id.adminId, R.id.password, R.id.adminAccessId, R.id.userAccessId, R.id.userId};
		String[] values = {"hvadmin", "Admin#900", "9900", ACCESS_ID, "pshah"};
		String[] names = {"Admin Id", "Admin Password", "Admin Access Id", "User Access Id", "User Id"};
		for (int field : fields) type(form, field, "");
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.loginButton).performClick();
			assertEquals(names[i] + " Required", alertText());
			type(form, fields[i], values[i]);
		}
		// The admin login ends logged in as the named user, with that user's employee id and name,
		// but it does not add the user to the saved list.
		form.findViewById(R.id.loginButton).performClick();
		waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
		assertEquals(102, new UserPreference(context).getEmpId());
		assertEquals("pshah", new RememberPreference(context).getUserName());
		assertTrue(new UserPreference(context).isLoginDone());
		assertFalse(savedUsers().contains("pshah"));
	}

	@Test
	public void forgotPasswordMailsTheLinkToAKnownEmail() {
		LoginActivity login = loginScreen(new Intent().putExtra("isNew", true));
		login.findViewById(R.id.forgotPassword).performClick();
		ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		type(forgot.getWindow().getDecorView(), R.id.emailId, "priya.shah@harborview.example");
		forgot.findViewById(R.id.emailLink).performClick();
		// Waits until the latest dialog has a title view, which skips any dialog shown meanwhile
		// that lacks one.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Success!", ((TextView) done.findViewById(R.id.title)).getText().toString());
		// Pressing OK on the success dialog closes the forgot-password screen.
		done.findViewById(R.id.ok).performClick();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordNeedsAnEmailAndShowsTheServersErrorForAnUnknownOne() {
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		forgot.findViewById(R.id.emailLink).performClick();
		assertEquals("Email Id required", alertText());
		type(forgot.getWindow().getDecorView(), R.id.emailId, "nobody@harborview.example");
		forgot.findViewById(R.id.emailLink).performClick();
		// Waits until the alert is no longer the validation message, which means the server's
		// answer has arrived. The screen stays open on this failure.
		waitFor(() -> !"Email Id required".equals(alertText()));
		assertEquals("No user is registered with the email address 'nobody@harborview.example'.", alertText());
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void savedUsersLogInWithTheirStoredCredentialsAndASwipedRowCanBeDeleted() {
		saveUser(USER, PASSWORD);
		saveUser("pshah", "Harbor#102");
		LoggedInUserActivity screen = Robolectric.buildActivity(LoggedInUserActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());

		// A drag from near the right edge to mid-width, made directly on the swipe layout, reveals
		// the delete layer. waitFor covers the time the layer takes to become visible.
		View row = list.getChildAt(0).findViewById(R.id.swipe);
		long t = SystemClock.uptimeMillis();
		int y = row.getHeight() / 2, w = row.getWidth();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w - 100, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w / 2, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w / 2, y, 0));
		waitFor(() -> row.findViewById(R.id.bottom_wrapper_2).getVisibility() == View.VISIBLE);
		row.findViewById(R.id.delete).performClick();
		// Delete removes the user from both the preference store and the list adapter.
		assertEquals("[pshah]", savedUsers().toString());
		assertEquals(1, list.getAdapter().getCount());

		// Idling the looper lets the list lay its rows out again, so child 0 is the remaining
		// user's row.
		shadowOf(screen.getMainLooper()).idle();
		View pshah = list.getChildAt(0).findViewById(R.id.swipe);
		t = SystemClock.uptimeMillis();
		// A down and up at the same point with no move is a tap. It starts LoginActivity carrying
		// the stored credentials, which logs in without any typing.
		pshah.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		pshah.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
		LoginActivity auto = loginScreen(shadowOf(screen).getNextStartedActivity());
		Intent[] main = new Intent[1];
		// The one-element array carries the Intent out of the lambda, because reading it again
		// would return the next start instead.
		waitFor(() -> (main[0] = shadowOf(auto).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertEquals(102, new UserPreference(context).getEmpId());
	}

	@Test
	public void logoutEndsTheLoginAndReturnsToSignIn() {
		MainActivity main = signIn();
		main.findViewById(R.id.Logout).performClick();
		assertEquals(SignInActivity.class.getName(), next(main));
		assertTrue(main.isFinishing());
		assertFalse(new UserPreference(context).isLoginDone());
		// Logout leaves an empty login auth rather than the old token.
		assertEquals("", new UserPreference(context).getLoginAuth());
	}
}
