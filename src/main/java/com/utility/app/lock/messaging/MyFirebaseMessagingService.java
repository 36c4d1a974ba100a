/*
 * Handles incoming Firebase Cloud Messaging messages. Each message is copied into a Bundle, taking
 * the image, message, notification and isShareEnable values by key, the notification part's title
 * and body, and the sent time. That bundle is saved as a NotificationRecord on a background thread
 * and also attached to the intent of a system notification that opens SplashActivity. saveInDB
 * reads the bundle keys written in sendNotification, so the two must agree on key names.
 */
package com.utility.app.lock.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.utility.app.lock.R;
import com.utility.app.lock.SplashActivity;
import com.utility.app.lock.a.a.NotificationRecord;
import com.utility.app.lock.c.AppPrefs;
import com.utility.app.lock.utils.AppUtils;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage
     *            Object representing the message received from Firebase Cloud
     *            Messaging.
     */
    @Override
    public void onMessageReceived(com.google.firebase.messaging.a_2 remoteMessage) {

        // Every received message, whatever it contains, is both stored and shown as a
        // notification.
        sendNotification(remoteMessage);
    }

    /**
     * Create and show a simple notification containing the received FCM
     * message.
     *
     * @param remoteMessage
     *            FCM message received.
     */
    private void sendNotification(final com.google.firebase.messaging.a_2 remoteMessage) {
        Intent intent = new Intent(this, SplashActivity.class);
        final Bundle bundle = new Bundle();
        // A data-only message has no notification part: its title and body stay null.
        com.google.firebase.messaging.a_2.a notification = remoteMessage.c();
        String title = notification == null ? null : notification.a();
        String body = notification == null ? null : notification.b();
        bundle.putString("image", remoteMessage.a().get("image"));
        bundle.putString("message", remoteMessage.a().get("message"));
        bundle.putString("notification", remoteMessage.a().get("notification"));
        bundle.putString("title", title);
        bundle.putString("body", body);
        bundle.putString("isShareEnable", remoteMessage.a().get("isShareEnable"));
        // The sent time becomes the record's notificationId in saveInDB, so messages with the same
        // sent time share an id.
        bundle.putLong("google.sent_time", remoteMessage.b());
        // The intent gets the same keys as the saved record, so the activity opened on tap can
        // read them from its extras.
        intent.putExtras(bundle);
        /*Notification saving*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveInDB(bundle);
            }
        }).start();


        // Tapping opens SplashActivity with any activities above it cleared, and the one-shot
        // pending intent works only once; an unused one takes the newest message's extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // With a data-only message, title and body are null and the notification shows no text;
        // setAutoCancel removes it once tapped.
        Notification.Builder notificationBuilder = new Notification.Builder(
                this).setSmallIcon(R.drawable.ic_notification).setContentTitle(
                title).setContentText(
                body).setAutoCancel(true).setSound(
                defaultSoundUri).setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new message replaces the notification already shown instead
        // of adding another.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Stores the message as a NotificationRecord after logging every bundle entry with its type.
     */
    private void saveInDB(Bundle bundle) {
        // Every bundle entry is logged first, with null values logged as "null" instead of a class
        // name.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key,
                        String.valueOf(value), value == null ? "null" : value.getClass().getName()));
            }

            // A missing sent time reads as 0, giving the id "0"; a sent time of 42 gives "42".
            String notificationId = String.valueOf(bundle.getLong("google.sent_time"));
            String title = bundle.getString("title");
            // The description comes from the "message" key, not the notification body, while the
            // title comes from the notification part.
            String description = bundle.getString("message");
            String imageName = bundle.getString("image");
            String isShareEnableStr = bundle.getString("isShareEnable");
            NotificationRecord notification = new NotificationRecord();
            notification.notificationId = notificationId;
            notification.title = title;
            notification.description = description;
            notification.imageName = imageName;
            // The stored time is when the message was saved on the device, not the sender's sent
            // time.
            notification.time = AppUtils
                    .getFormattedDateFromTimestamp(Calendar
                            .getInstance().getTime()
                            .getTime());
            // A missing or non-numeric isShareEnable value throws NumberFormatException, which is
            // only logged, so the field keeps its default.
            try {
                notification.isShareEnable = Integer.valueOf(isShareEnableStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Stores the user's chosen language with the record, or "English" when none is set.
            notification.language = AppPrefs.get(getApplicationContext(), AppPrefs.KEY_USER_LANGUAGE, "English");
            NotificationRecord.update(notification);
        }
    }
}
