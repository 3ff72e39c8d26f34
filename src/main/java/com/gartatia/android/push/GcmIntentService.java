/*
 * Runs on the IntentService worker thread for each GCM delivery handed over by
 * GcmBroadcastReceiver. onHandleIntent drops non-message deliveries and empty messages, and
 * sendNotification posts a notification that opens HomeActivity. After that the receiver's wake
 * lock is released, whether or not a notification was posted.
 */
package com.gartatia.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gartatia.android.R;
import com.gartatia.android.ui.activities.HomeActivity;

/**
 * Handles a GCM message started by GcmBroadcastReceiver: extras "title" and "message" are
 * notified the way ReachNotifier does, then the wake lock is released.
 */
public class GcmIntentService extends IntentService {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Same id as ReachNotifier, so a new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        // Only plain messages are notified: "message_type" is absent or "gcm" for them, and
        // "deleted_messages" / "send_error" otherwise.
        final String messageType = intent.getStringExtra("message_type");
        // extras is null for an intent without extras, and this check keeps getString from being
        // called on it.
        if (extras != null && (messageType == null || "gcm".equals(messageType))
                && !TextUtils.isEmpty(extras.getString(EXTRA_MESSAGE))) {
            sendNotification(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_MESSAGE));
        }
        // This is reached on both paths, notified or skipped, so the wake lock taken by the
        // receiver is released once the work ends. It must stay after sendNotification.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String title, String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra(HomeActivity.EXTRA_IS_FROM_NOTIFICATION, true);
        i.putExtra(HomeActivity.EXTRA_TITLE_NOTIFICATION, message);
        // SINGLE_TOP with CLEAR_TOP brings an existing HomeActivity to the front instead of
        // stacking a new one. NEW_TASK is needed to start an activity from a service context.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT rewrites the
        // extras of the existing pending intent. FLAG_ONE_SHOT lets it fire once, and
        // FLAG_IMMUTABLE stops other senders from filling in its intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle shows the full message when the notification is expanded, while
        // setContentText gives the collapsed line. setAutoCancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_journal)
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
