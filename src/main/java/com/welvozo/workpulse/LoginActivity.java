/*
 * Runs the sign-in screen: it validates the user id, password and access id, posts them for a
 * token, fetches the employee profile with that token, registers the device's push token, and then
 * opens the main or feedback screen. Each network step is an AsyncTask whose onPostExecute calls
 * the next parse method on the UI thread, so the order is fixed: token, profile, device
 * registration, navigation. The shared customProgress dialog is opened by the login task and
 * dismissed on the error paths and before navigation. An admin login enters the same chain with a
 * null password, which later marks the session as admin. Holding the logo for five timer ticks
 * opens an admin PIN dialog.
 */
package com.welvozo.workpulse;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.workpulse.libprogressbar.CustomProgress;
import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.db.DatabaseHandler;
import com.welvozo.workpulse.managers.WelvozoAppManager;
import com.welvozo.workpulse.preference.APIPreference;
import com.welvozo.workpulse.preference.RememberPreference;
import com.welvozo.workpulse.preference.UserIdPreference;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.AnalyticsUtil;
import com.welvozo.workpulse.util.DailogService;
import com.welvozo.workpulse.util.DeviceUtil;
import com.welvozo.workpulse.util.KeyboardUtil;
import com.welvozo.workpulse.util.LoginUtil;
import com.welvozo.workpulse.util.NetworkDetector;
import com.welvozo.workpulse.util.ServerConnection;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the AdminLoginInterface callback, so the admin PIN flow can hand its credentials
 * back through loginAdmin.
 */
public class LoginActivity extends Activity implements View.OnClickListener, AdminLoginFragment.AdminLoginInterface {

	private EditText _userId;
	private EditText _password;
	private EditText _accessId;
	private CheckBox _rememberMe;
	private Button _signInButton;
	private Button _forgotPassword;
	private ImageView _logo;
	/**
	 * Request code passed to getErrorDialog when Play Services needs user action.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Assigned only in initGCM, to the application context; checkPlayServices and the no-token
	 * branch of deviceRegistrationAction read it, so both must run after initGCM.
	 */
	Context context;
	/**
	 * Read from the launching intent; decides where the back button goes.
	 */
	private boolean isNew;
	/**
	 * Set from the intent extras or by loginAction, then saved to UserPreference once a token
	 * arrives; loginAdmin leaves it unchanged.
	 */
	private String userId;
	private String TAG = "LoginActivity";
	String fcmToken;

	/**
	 * One dialog shared by all the tasks below; only UserLoginAsyncTask creates it, so it can be
	 * null if an error path runs before that task starts.
	 */
	private CustomProgress customProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		Bundle extras = getIntent().getExtras();
		String password = null;
		String accessId = null;
		if (extras != null) {
			// Extras carry credentials for an automatic sign-in, such as when another screen hands
			// over a known user.
			isNew = extras.getBoolean("isNew");
			userId = extras.getString("userId");
			password = extras.getString("password");
			accessId = extras.getString("accessId");
		}

		// Auto sign-in needs an id longer than one character; with "a" the normal form is shown
		// instead, with remembered details prefilled.
		if (userId != null && userId.length() > 1) {
			// Passing false skips the remembered-details prefill, because the fields are not used
			// for this sign-in.
			init(false);
			loginAction(userId, password, accessId);
		} else {
			init(true);
		}
	}

	private void init(boolean isRememberDetails) {
		// Set up the login form.
		_userId = (EditText) findViewById(R.id.userId);

		_password = (EditText) findViewById(R.id.password);

		_accessId = (EditText) findViewById(R.id.accessId);

		_rememberMe = (CheckBox) findViewById(R.id.rememberMe);

		_signInButton = (Button) findViewById(R.id.loginButton);

		_forgotPassword = (Button) findViewById(R.id.forgotPassword);

		_logo = (ImageView) findViewById(R.id.logo);

		// Prefill remembered login details
		if (isRememberDetails) {
			RememberPreference rememberPreference = new RememberPreference(this);
			if (rememberPreference.isRemembered()) {

				if (rememberPreference.getUserName() != null)
					_userId.setText(rememberPreference.getUserName());
				// Appending "" turns the stored value into a String for setText.
				if (rememberPreference.getAccessId() != null)
					_accessId.setText(rememberPreference.getAccessId() + "");
				_rememberMe.setChecked(true);
			} else {
				_rememberMe.setChecked(false);
			}
		}

		// Listeners are attached only after all views are found, since they use the sign-in
		// button, forgot button and logo.
		setListner();
	}

	private void setListner() {
		_signInButton.setOnClickListener(this);
		_forgotPassword.setOnClickListener(this);
		_logo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
					// A fresh press cancels any leftover timer before starting a new count, so two
					// timers never tick together.
					case MotionEvent.ACTION_DOWN: {
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						startTimer();
						break;
					}
					// Releasing the logo stops the count, so the admin dialog needs an unbroken
					// hold.
					case MotionEvent.ACTION_UP: {
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timeCounter = 0;
						}
						break;
					}
				}
				// Returning true consumes the touch so the ACTION_UP for this gesture is delivered
				// here.
				return true;
			}
		});
	}

	/**
	 * Timer state for the long-press on the logo; timeCounter counts one-second ticks.
	 */
	private TimerTask task;
	private Timer timer;
	private int timeCounter;
	private int NO_OF_SECONDS = 5;

	public void startTimer() {
		// The count restarts at zero on each press.
		timeCounter = 0;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Timer ticks run on a background thread; the counter and fragment work are moved
				// to the UI thread.
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timeCounter = timeCounter + 1;
						// With a zero delay and a 1000 ms period the first tick comes at once, so
						// ticks at 0, 1, 2, 3 and 4 seconds reach 5 after about four seconds of
						// holding.
						if (timeCounter == NO_OF_SECONDS) {
							timeCounter = 0;
							// The keyboard is hidden first so it does not cover the PIN dialog.
							KeyboardUtil.hideActivityKeyboard(LoginActivity.this);
							FragmentManager fm = getFragmentManager();
							AdminPinFragment adminPinFragment = AdminPinFragment.newInstance();
							adminPinFragment.show(fm, "AdminPinFragment");

							// The timer stops itself after showing the dialog, so holding longer
							// does not open a second one.
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
						}
					}
				});
			}
		};
		timer.scheduleAtFixedRate(task, 0, 1 * 1000);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.loginButton) {
			performLoginAction();
		} else if (view.getId() == R.id.forgotPassword) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		}
	}

	/**
	 * Checks the fields in order, user id, password, access id, and shows a dialog for the first
	 * empty one only; no request is sent until all three are filled.
	 */
	private void performLoginAction() {
		if (_userId.getText().toString().isEmpty()) {
			DailogService.showDailog(this, getResources().getString(R.string.ALERT),
					getResources().getString(R.string.LOGIN_VALIDATION_MSG_USERNAME));
		}

		else if (_password.getText().toString().isEmpty()) {
			DailogService.showDailog(this, getResources().getString(R.string.ALERT),
					getResources().getString(R.string.LOGIN_VALIDATION_MSG_PASSWORD));
		} else if (_accessId.getText().toString().isEmpty()) {
			DailogService.showDailog(this, getResources().getString(R.string.ALERT),
					getResources().getString(R.string.LOGIN_VALIDATION_MSG_ACCESS_ID));
		} else {
			loginAction(_userId.getText().toString(), _password.getText().toString(), _accessId.getText().toString());
		}
	}

	private void loginAction(String username, String password, String accessId) {
		this.userId = username;
		// The access id is saved before the network check, so it stays stored even when the device
		// is offline.
		new APIPreference(LoginActivity.this).setAccessId(accessId);
		if (new NetworkDetector(LoginActivity.this).isConnectingToInternet()) {
			// The form body is built by LoginUtil and posted to the token endpoint; password and
			// access id travel with the task so the later steps can use them.
			new UserLoginAsyncTask(LoginActivity.this,
					new APIPreference(LoginActivity.this).getLoginAPIUrl() + "core/connect/token",
					LoginUtil.getLoginRequest(username, password, accessId), password, accessId)
					.execute("");
		} else {
			DailogService.showDailog(LoginActivity.this, "Network Error!!", "Internet Connection not available.");
		}
	}

	/**
	 * Admin Login
	 *
	 * @param adminId
	 * @param adminPassword
	 * @param adminAccessId
	 * @param userAccessId
	 * @param userId
	 */
	@Override
	public void loginAdmin(String adminId, String adminPassword, String adminAccessId, String userAccessId, String userId) {

		// Saves the user's access id, not the admin's, because the session that follows belongs to
		// that user.
		new APIPreference(LoginActivity.this).setAccessId(userAccessId);
		if (new NetworkDetector(LoginActivity.this).isConnectingToInternet()) {
			new UserLoginAsyncTask(LoginActivity.this,
					new APIPreference(LoginActivity.this).getLoginAPIUrl() + "core/connect/token",
					LoginUtil.getAdminLoginRequest(adminId, adminPassword, adminAccessId, userAccessId, userId), null, userAccessId)
					.execute("");
		} else {
			DailogService.showDailog(LoginActivity.this, "Network Error!!", "Internet Connection not available.");
		}

	}

	private void GetEmployeeInfo(String password) {
		if (new NetworkDetector(LoginActivity.this).isConnectingToInternet()) {
			new EmployeeInfoAsyncTask(LoginActivity.this,
					new APIPreference(LoginActivity.this).getAPIUrl() + "api/employee/info?appVersion=4.4.0",
					password)
					.execute("");
		} else {
			// The progress dialog opened by the login task is still showing here, so it must be
			// closed before the error dialog.
			if (customProgress != null)
				customProgress.dismiss();
			DailogService.showDailog(LoginActivity.this, "Network Error!!", "Internet Connection not available.");
		}
	}

	class EmployeeInfoAsyncTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String URL, password;
		private String TAG = "EmployeeInfoAsyncTask";

		public EmployeeInfoAsyncTask(Context context, String URL, String password) {
			this.context = context;
			this.URL = URL;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strings) {
			String response = null;
			try {
				// Sends the header as "<token type> <access token>", the two values
				// parseServerResponse stored.
				response = new ServerConnection(context).makeGetRequestWithoutRequestBody(URL,
						new UserPreference(context).getTokenType() + " " + new UserPreference(context).getLoginAuth());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			parseEmployeeResponse(response, password);

		}
	}

	private void parseEmployeeResponse(String employeeResponse, String password) {
		Log.e(TAG, "Server response " + employeeResponse);

		try {
			// Success is judged by Constant.STATUS_CODE, not by the body, so this branch relies on
			// that value matching the request just made.
			if (Constant.STATUS_CODE == 200) {

				JSONObject mJsonObject = new JSONObject(employeeResponse);

				String mDeviceName = mJsonObject.getString("deviceName");

				UserPreference userPreference = new UserPreference(LoginActivity.this);
				userPreference.setEmpId(mJsonObject.getInt("empID"));
				// The remembered access id and user name come from the server profile, not from
				// what was typed.
				new RememberPreference(LoginActivity.this).setAccessId(mJsonObject.getString("accessID"));
				new RememberPreference(LoginActivity.this).setUserName(mJsonObject.getString("userName"));
				userPreference.setFirstName(mJsonObject.getString("firstName"));
				userPreference.setLastName(mJsonObject.getString("lastName"));
				userPreference.setDeviceName(mDeviceName);
				userPreference.setDeviceID(mJsonObject.getString("deviceID"));
				userPreference.setDeviceToken(mJsonObject.getString("deviceToken"));

				// The database is created when it cannot be opened, before insertCred writes to
				// it.
				if (!checkDataBase())
					new DatabaseHandler(LoginActivity.this).createDataBase(LoginActivity.this);
				// A non-null password means a normal user login: credentials are stored and admin
				// mode is cleared. A null password comes only from loginAdmin and sets admin mode.
				if (password != null) {
					new UserPreference(LoginActivity.this).setAdminLoggedIn(false);
					new DatabaseHandler(LoginActivity.this).insertCred(mJsonObject.getString("userName"),
							password,
							mJsonObject.getString("accessID"),
							mJsonObject.getString("firstName"),
							mJsonObject.getString("lastName"));
				} else {
					new UserPreference(LoginActivity.this).setAdminLoggedIn(true);
				}

				// The remember flag is written again here even though parseServerResponse already
				// set it, using the checkbox's current state.
				if (_rememberMe.isChecked()) {
					new RememberPreference(LoginActivity.this).setRememberMe(true);
				} else {
					new RememberPreference(LoginActivity.this).setRememberMe(false);
				}
				// Always called with true here, so the device registration result is parsed and
				// can lead to navigation.
				initGCM(true);
			} else {

				// Clearing UserPreference drops the token saved by parseServerResponse, so a
				// failed profile fetch leaves no half-signed-in session.
				new UserPreference(LoginActivity.this).clear();
				if (customProgress != null)
					customProgress.dismiss();
				if (_userId != null)
					_userId.requestFocus();
				DailogService.errorDialog(LoginActivity.this, employeeResponse, Constant.STATUS_CODE);
			}
		} catch (JSONException e) {
			new UserPreference(LoginActivity.this).clear();
			if (customProgress != null)
				customProgress.dismiss();
			DailogService.showDailog(LoginActivity.this, Constant.ALERT_TITLE, Constant.UNEXP_MSG);
			Log.e(TAG, "JSONException  :" + e);
		}
	}

	private void navigateToMainActivity() {
		// Navigating to Main Screen
		AnalyticsUtil.addEvent(this, Constant.EVENT_LOGIN);
		UserIdPreference userIdPreference = new UserIdPreference(LoginActivity.this);
		// The comparison runs before setUserId below, so it compares the previous user with the
		// one just signed in; a change starts deleting the earlier user's table data in the
		// background while navigation goes on.
		if(userIdPreference.getUserId() != new UserPreference(LoginActivity.this).getEmpId()) {
			DeleteOldDataTask oldDataTask = new DeleteOldDataTask(LoginActivity.this);
			oldDataTask.execute("");
		}
		userIdPreference.setUserId(new UserPreference(LoginActivity.this).getEmpId());

		// getIsOnMainScreen chooses between the main screen and the feedback screen.
		if (new RememberPreference(this).getIsOnMainScreen()) {
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(i);
		} else {
			Intent intent = new Intent(LoginActivity.this, FeedbackMainActivity.class);
			startActivity(intent);
		}
		// Finishing removes the login screen from the back stack.
		finish();
	}

	private void parseServerResponse(String serverResponse, String password, String accessId) {

		// A null response does nothing here; UserLoginAsyncTask already handles null before
		// calling.
		if (serverResponse != null) {
			try {
				if (Constant.STATUS_CODE == 200) {

					JSONObject mJsonObject = new JSONObject(serverResponse);
					String mAccessToken = mJsonObject.getString("access_token");
					String tokenType = mJsonObject.getString("token_type");
					// expires_in is taken as seconds: with 3600 the expiry becomes now plus
					// 3,600,000 ms.
					long mExpiresIn = mJsonObject.getLong("expires_in");

					long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
					UserPreference userPreference = new UserPreference(LoginActivity.this);
					userPreference.saveLoginAuth("" + mAccessToken);
					userPreference.setTokenType(""+tokenType);
					userPreference.setExpiryDate(currentTimeMillis + (mExpiresIn * 1000));
					userPreference.setAccessId(accessId);
					userPreference.setUserId(userId);
					new RememberPreference(LoginActivity.this).setAccessId("" + accessId);

					if (_rememberMe.isChecked()) {
						new RememberPreference(LoginActivity.this).setRememberMe(true);
					} else {
						new RememberPreference(LoginActivity.this).setRememberMe(false);
					}

					// The profile fetch needs the token just saved, so it runs only after these
					// writes.
					GetEmployeeInfo(password);

				} else {
					if (customProgress != null)
						customProgress.dismiss();
					// On a rejected sign-in both fields are cleared and focus returns to the user
					// id.
					_userId.setText("");
					_password.setText("");
					_userId.requestFocus();
					DailogService.errorDialog(LoginActivity.this, serverResponse, Constant.STATUS_CODE);
				}

			} catch (JSONException e) {
				if (customProgress != null)
					customProgress.dismiss();
				DailogService.showDailog(LoginActivity.this, Constant.ALERT_TITLE, Constant.UNEXP_MSG);
				Log.e(TAG, "JSONException while parsing response :" + e);
			}
		}
	}

	class UserLoginAsyncTask extends AsyncTask<String, Void, String> {

		private Context context;
		private String URL, requestBody, password, accessId;
		private String TAG = "UserLoginAsyncTask";

		public UserLoginAsyncTask(Context context, String URL, String requestBody, String password, String accessId) {
			this.context = context;
			this.URL = URL;
			this.requestBody = requestBody;
			this.password = password;
			this.accessId = accessId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The only place the progress dialog is created; it stays up through the profile fetch
			// and device registration.
			customProgress = CustomProgress.show(context, "", false, false, null);
		}

		@Override
		protected String doInBackground(String... strings) {
			String response = null;
			try {
				response = new ServerConnection(context).makeFormPostRequest(URL, requestBody);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (response != null) {
				// The password and access id captured at construction are passed on so
				// parseServerResponse can use them.
				parseServerResponse(response, password, accessId);
			} else {
				if (customProgress != null)
					customProgress.dismiss();
				DailogService.showDailog((Activity) context, Constant.UNEXP_TITLE, Constant.UNEXP_MSG);
			}
		}
	}

	private void deviceRegistrationAction(boolean isOnUI) {
		// fcmToken comes from initGCM and may be null or empty.
		if (fcmToken != null && fcmToken.length() > 0) {
			try {

				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("deviceName", DeviceUtil.getDeviceModelName());
				mJsonObject.put("deviceID", DeviceUtil.getDeviceId(LoginActivity.this));
				mJsonObject.put("token", "" + fcmToken);
				mJsonObject.put("deviceOS", "Android");
				mJsonObject.put("appVersion", "4.4.0");

				// Registration uses the same "<token type> <access token>" header as the profile
				// fetch.
				String credentials = new UserPreference(LoginActivity.this).getTokenType() + " " + new UserPreference(LoginActivity.this).getLoginAuth();

				if (new NetworkDetector(LoginActivity.this).isConnectingToInternet()) {
					new DeviceRegistrationAsyncTask(LoginActivity.this,
							new APIPreference(LoginActivity.this).getAPIUrl() + "api/device/register", credentials,
							mJsonObject, isOnUI).execute("");
				} else {
					if (customProgress != null)
						customProgress.dismiss();
					DailogService.showDailog(LoginActivity.this, "Network Error!!", "Internet Connection not available.");
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				if (customProgress != null)
					customProgress.dismiss();
			}
		} else {
			// Right after install the push token may not exist yet. The login goes on, and
			// MyFirebaseInstanceIDService registers the token once it has been made.
			if (customProgress != null)
				customProgress.dismiss();
			// context was set by initGCM before this call, so it is the application context here.
			new UserPreference(context).updateLogin(true);
			navigateToMainActivity();
		}
	}

	class DeviceRegistrationAsyncTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String URL, authString;
		private JSONObject jsonObject = null;
		private String TAG = "DeviceRegistrationAsyncTask";
		private boolean isOnUI;

		public DeviceRegistrationAsyncTask(Context context, String URL, String auth, JSONObject jsonObject, boolean isOnUI) {
			this.context = context;
			this.URL = URL;
			this.jsonObject = jsonObject;
			this.authString = auth;
			this.isOnUI = isOnUI;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isOnUI) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// Any exception leaves the result null, which onPostExecute reports as an
				// unexpected error when isOnUI is true.
				response = new ServerConnection(context).makePostAuthRequest(URL, jsonObject, authString);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (customProgress != null)
				customProgress.dismiss();
			// With isOnUI false the result is ignored and the screen is not changed.
			if (isOnUI) {
				if (result != null) {
					parseDeviceRegistrationResponse(result);
				} else {
					DailogService.showDailog((Activity) context,Constant.UNEXP_TITLE, Constant.UNEXP_MSG);
				}
			} else {
				if (customProgress != null)
					customProgress.dismiss();
			}
		}
	}

	private void parseDeviceRegistrationResponse(String response) {
		if (response != null) {
			UserPreference userPreference = new UserPreference(LoginActivity.this);
			// Only a 200 marks the login as done and navigates; otherwise the token and type are
			// cleared so the session cannot be reused, while the profile data stays stored.
			if (Constant.STATUS_CODE == 200) {

				userPreference.updateLogin(true);
				navigateToMainActivity();
			} else {
				userPreference.saveLoginAuth(null);
				userPreference.setTokenType(null);
				_userId.setText("");
				_password.setText("");
				_userId.requestFocus();
				DailogService.errorDialog(LoginActivity.this, response, Constant.STATUS_CODE);
			}
		}
	}

	private void initGCM(boolean isOnUI) {
		// Stores the application context in the field that checkPlayServices and
		// deviceRegistrationAction read.
		context = getApplicationContext();

		// Check device for Play Services APK.
		if (checkPlayServices()) {
			// getToken can return null if no token has been generated yet;
			// deviceRegistrationAction handles that by skipping registration.
			fcmToken = FirebaseInstanceId.getInstance().getToken();

			sendRegistrationIdToBackend(isOnUI);
		} else {
			if (customProgress != null)
				customProgress.dismiss();
			// Without Play Services the whole session is cleared, so the user stays signed out.
			new UserPreference(context).clear();
			DailogService.showDailog(LoginActivity.this, Constant.ALERT_TITLE, "Google Play Services not found");
		}

	}

	private boolean checkPlayServices() {

		GoogleApiAvailability api = GoogleApiAvailability.getInstance();
		// Uses the context field, so initGCM must set it before this runs.
		int result = api.isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			// A resolvable problem shows the Play Services dialog on the activity held by
			// WelvozoAppManager; either way false is returned and the login stops.
			if (api.isUserResolvableError(result)) {
				api.getErrorDialog(WelvozoAppManager.getActivityInstance(), result, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.e(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void sendRegistrationIdToBackend(boolean isOnUI) {
		deviceRegistrationAction(isOnUI);
	}

	/**
	 * Tries a read-only open to test whether the database file exists; failure to open means it
	 * does not. Called on the UI thread and from DeleteOldDataTask's background thread.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = getDatabasePath(DatabaseHandler.DATABASE_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.
			Log.e(TAG, "SQL EXCEPTION " + e.getMessage());

		}

        // The handle is closed at once; only whether it opened matters.
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
	}

	class DeleteOldDataTask extends AsyncTask<String, Void, String> {

		private Context context;

		public DeleteOldDataTask(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Skips the delete when no database exists yet, such as on the first sign-in.
			if(checkDataBase()) {
//              if login with new user delete data from previous user
				DatabaseHandler db = new DatabaseHandler(context);
				db.deleteTableData();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// When the screen was not opened as new, back leads to LoggedInUserActivity; otherwise the
		// screen just closes.
		if (!isNew) {

			Intent intent = new Intent(this, LoggedInUserActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		super.onBackPressed();
	}
}
