/*
 * Plays the messaging service: it feeds data messages straight into the app's service and inspects
 * what the notification manager then holds. push builds the payload, with idKey choosing between a
 * case and a feedback id, and finds its notification by the message text. tap reads the Intent a
 * notification would open without sending it, and the test opens that screen itself to see what it
 * loads. The token test changes the token, calls the refresh callback, then asks the server what
 * it stored.
 */
package com.welvozo.workpulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welvozo.workpulse.preference.UserPreference;
import com.welvozo.workpulse.util.ServerConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Push messages and push-token registration; the test plays the cloud messaging service. */
public class PushTest extends AppTestBase {

	/** Hands a data message to the app's messaging service; returns the notification it posted, or null. */
	private Notification push(String idKey, String id, String wpCode) {
		// The message text includes the id, so each push is matched to its own notification even
		// when earlier ones are still posted.
		Map<String, String> data = new HashMap<>();
		data.put("title", "Harbor View");
		data.put("message", "Update on " + id);
		data.put(idKey, id);
		data.put("wpCode", wpCode);
		data.put("sound", "");
		// The service is called directly, as the messaging service would call it. When nothing
		// matches, push returns null; that is how the test sees that nothing was posted before
		// login.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		for (Notification shown : shadowOf(manager()).getAllNotifications()) {
			if (data.get("message").equals(shown.extras.getString(Notification.EXTRA_TEXT))) return shown;
		}
		return null;
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The screen that tapping the notification opens; the PendingIntent must be valid on the target SDK. */
	private static Intent tap(Notification notification) {
		PendingIntent pending = notification.contentIntent;
		// Requires the PendingIntent to carry either the immutable or the mutable flag.
		assertTrue((shadowOf(pending).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
		return shadowOf(pending).getSavedIntent();
	}

	@Test
	public void aPushOpensTheCaseOrFeedbackAfterASync() {
		logIn(USER, PASSWORD, ACCESS_ID);
		Notification shown = push("caseId", "1002", "N01003");
		// The channel is looked up from the posted notification, so its name shows which channel
		// the case push used.
		assertEquals("New Complaint", manager().getNotificationChannel(shown.getChannelId()).getName().toString());
		Intent intent = tap(shown);
		assertEquals(ComplaintDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", intent.getStringExtra("CASE"));
		TextView caseNumber = open(ComplaintDetailsActivity.class, intent).findViewById(R.id.pcase);
		// Polls because the details screen fills the case number only after its sync finishes.
		waitFor(() -> caseNumber.getText().toString().equals("Case#: HV-1002"));

		intent = tap(push("feedbackId", "5001", "N01008"));
		// The feedback push adds a second notification rather than replacing the first.
		assertEquals(2, shadowOf(manager()).size());
		assertEquals(FeedbackDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5001", intent.getStringExtra("CASE"));
		TextView question = open(FeedbackDetailActivity.class, intent).findViewById(R.id.title);
		waitFor(() -> question.getText().toString().equals("How would you rate your overall stay?"));
	}

	@Test
	public void nothingIsPostedBeforeLogin() {
		assertNull(push("caseId", "1001", "N01003"));
		assertEquals(0, shadowOf(manager()).size());
	}

	@Test
	public void aNewPushTokenIsRegisteredWithTheServer() throws Exception {
		logIn(USER, PASSWORD, ACCESS_ID);
		// the cloud issues a new token to the device
		context.getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE).edit().putString("token", "token-2").commit();
		// The refresh callback is invoked as the messaging service would invoke it. The server is
		// then queried with the user's auth token to see which device token it stored.
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		JSONObject info = new JSONObject(new ServerConnection(context).makeGetRequestWithoutRequestBody(
				server.getBaseUrl() + "api/employee/info", new UserPreference(context).getAuthToken()));
		assertEquals("token-2", info.getString("deviceToken"));
	}
}
