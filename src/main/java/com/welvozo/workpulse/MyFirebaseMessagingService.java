/*
 * Turns incoming push messages into system notifications, but only while a user is logged in.
 * onMessageReceived reads the title, message, case and feedback ids, a notification code and a
 * sound name from the data payload and passes them to sendNotification. sendNotification picks the
 * detail screen to open and resolves the sound resource through getSoundFileId. On Android O and
 * later it also finds or creates one channel per category name. Channel ids are random strings
 * kept in private SharedPreferences under the category name through saveChannelId and
 * getChannelId, and a static counter gives each notification its own id.
 */
package com.welvozo.workpulse;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.welvozo.workpulse.constant.Constant;
import com.welvozo.workpulse.preference.UserPreference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    /**
     * Rebuilt on every sendNotification call, so it only holds the notification currently being
     * assembled.
     */
    private Notification.Builder mBuilder;
    Uri soundUri = null;

    /**
     * Static, so it is shared by every instance of the service. It is used both as the
     * notification id and as the PendingIntent request code, so an earlier notification's intent
     * extras are not overwritten under FLAG_UPDATE_CURRENT.
     */
    private static int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // When nobody is logged in the message is dropped without a notification; any key missing
        // from the data map reaches sendNotification as null.
        if (new UserPreference(getApplicationContext()).isLoginDone()) {
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("caseId"), remoteMessage.getData().get("wpCode"), remoteMessage.getData().get("sound"), remoteMessage.getData().get("feedbackId"));
        }
    }

    private void sendNotification(String title, String messageBody, String caseId, String wpCode, String soundName, String feedbackId) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = null;
        // caseId wins over feedbackId, and both screens receive their id under the same "CASE"
        // extra key.
        if (caseId != null) {
            intent = new Intent(getApplicationContext(), ComplaintDetailsActivity.class);
            intent.putExtra("CASE", "" + caseId);
        } else if (feedbackId != null) {
            intent = new Intent(getApplicationContext(), FeedbackDetailActivity.class);
            intent.putExtra("CASE", "" + feedbackId);
        } else {
            intent = new Intent(getApplicationContext(), ComplaintDetailsActivity.class);
            intent.putExtra("CASE", "" + caseId);
        }
        intent.putExtra("GCM", true);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target activity is brought
        // forward instead of a new one being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The value is -1 when the name is null, empty or not in the sound list.
        int soundFileId = getSoundFileId(soundName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id last saved for this category name; a name never saved yields an empty string.
            String channelId = getChannelId(getChannelName(wpCode));
            NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                // A fresh random id such as "0.4821..." is used so that a recreated channel does
                // not restore a deleted one's settings. Storing it under the category name lets
                // later messages of the same category find this channel.
                channelId = "" + new Random().nextDouble();
                saveChannelId(getChannelName(wpCode), channelId);
                mBuilder = new Notification.Builder(this, channelId);
                channel = new NotificationChannel(channelId, getChannelName(wpCode), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setShowBadge(true);
                channel.enableLights(true);
                channel.enableVibration(true);
                if (soundFileId >= 0) {
                    channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + soundFileId), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                } else {
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build());
                }
                Log.d(TAG, "Creating new channel : " + channelId);
                mNotificationManager.createNotificationChannel(channel);
            } else {
                Log.d(TAG, "Channel already exist : " + channel.getSound());
                mBuilder = new Notification.Builder(this, channelId);
                Uri soundURI = null;
                if (soundFileId > 0) {
                    soundURI = Uri.parse("android.resource://" + getPackageName() + "/" + soundFileId);
                } else {
                    soundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                // A channel's sound can't be changed once created, so recreate it when the requested sound differs
                if (soundURI == null || !soundURI.toString().equalsIgnoreCase(channel.getSound() == null ? null : channel.getSound().toString())) {
                    Log.d(TAG, "Deleting channel : " + getChannelId(getChannelName(wpCode)));
                    mNotificationManager.deleteNotificationChannel(getChannelId(getChannelName(wpCode)));
                    // Re-enters after deleting the channel so the lookup runs again and the
                    // creation branch can build a channel with a new id and the requested sound.
                    // The return skips building a notification in this pass.
                    sendNotification(title, messageBody, caseId, wpCode, soundName, feedbackId);
                    return;
                }
            }
        } else {
            // Before Android O there are no channels, so the sound is set directly on each
            // notification.
            mBuilder = new Notification.Builder(this);
            if (soundFileId >= 0) {
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + soundFileId));
            } else {
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        // This setDefaults replaces the defaults set above, leaving only lights and vibration, so
        // on older devices the explicit setSound decides the tone. The subtext shows the category
        // name.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                .setSmallIcon(R.mipmap.app_icon_small)
                .setContentTitle(title)
                .setStyle(new Notification.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setColor(this.getResources().getColor(R.color.MAIN_HEADER_BG_COLOR))
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSubText(getChannelName(wpCode))
                .setContentIntent(pIntent);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // The counter runs 1 to 1001 the first time, then wraps. After id 1001 is used it resets
        // to 1 and is incremented to 2, so later ids run 2 to 1001.
        if (NOTIFICATION_ID > 1000) {
            NOTIFICATION_ID = 1;
        }
        NOTIFICATION_ID = NOTIFICATION_ID + 1;
    }

    /**
     * Case-insensitive search of the parallel arrays SOUND_FILE_NAMES and SOUND_FILE_IDS, which
     * returns the id at the matching index.
     */
    private int getSoundFileId(String soundFileName) {
        if (soundFileName != null && soundFileName.length() > 0) {
            for (int i = 0; i < Constant.SOUND_FILE_NAMES.length; i++) {
                if (soundFileName.equalsIgnoreCase(Constant.SOUND_FILE_NAMES[i])) {
                    return Constant.SOUND_FILE_IDS[i];
                }
            }
        }
        return -1;
    }

    /**
     * The category name serves as channel name, preference key and notification subtext. For
     * example, "N01003" gives "New Complaint", while a null or unlisted code falls into the shared
     * "Other" category.
     */
    private String getChannelName(String wpCode) {
        if (wpCode == null) {
            return "Other";
        }
        switch (wpCode) {
            case "N01001":
                return "Complaint Assigned/Pickup";
            case "N01002":
                return "Notes Added in Complaint";
            case "N01003":
                return "New Complaint";
            case "N01004":
                return "Guest contacted by Phone";
            case "N01005":
                return "Guest contacted by Email";
            case "N01006":
                return "Initial Resolution";
            case "N01007":
                return "Complaint Closed";
            case "N01008":
                return "Notes Added in Feedback";
            case "N01009":
                return "Complaint Unopened";
            default:
                return "Other";
        }
    }

    private void saveChannelId(String channelTitle, String channelId) {
        SharedPreferences prefs = getSharedPreferences("NOTIFICATION_CHANNEL", Context.MODE_PRIVATE);
        // commit writes synchronously, so the new id is stored before the channel is created and
        // the next message reads it.
        prefs.edit().putString(channelTitle, channelId).commit();
    }

    private String getChannelId(String channelTitle) {
        SharedPreferences prefs = getSharedPreferences("NOTIFICATION_CHANNEL", Context.MODE_PRIVATE);
        return prefs.getString(channelTitle, "");
    }
}
