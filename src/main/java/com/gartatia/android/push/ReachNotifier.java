/*
 * Replaces the reach SDK's default handling with one app notification that opens HomeActivity.
 * handleNotification builds an intent carrying the content body plus a data URI parsed from the
 * action label, wraps it in a one-shot PendingIntent and posts it under NOTIFICATION_ID. Because
 * that id is fixed, a new notification replaces the one already shown instead of stacking beside
 * it.
 */
package com.gartatia.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.gartatia.android.R;
import com.gartatia.android.ui.activities.HomeActivity;
import com.ubikod.capptain.android.sdk.reach.CapptainDefaultNotifier;
import com.ubikod.capptain.android.sdk.reach.CapptainReachInteractiveContent;

public class ReachNotifier extends CapptainDefaultNotifier {
    public static final int NOTIFICATION_ID = 1;

    public ReachNotifier(Context context) {
        super(context);
    }

    @Override
    public Boolean handleNotification(CapptainReachInteractiveContent content) throws RuntimeException {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(mContext, HomeActivity.class);
        i.putExtra("com.gartatia.live.ui.EXTRA_IS_FROM_NOTIFICATION", true);
        i.putExtra("com.gartatia.live.ui.EXTRA_TITLE_NOTIFICATION", content.getBody());
        // The data URI takes part in PendingIntent matching, so notifications with different
        // action labels get distinct PendingIntents, while identical ones share one.
        i.setData(Uri.parse(content.getActionLabel()));
        // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already on top through onNewIntent;
        // NEW_TASK is needed because mContext may not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0, FLAG_UPDATE_CURRENT overwrites the extras of a matching earlier
        // PendingIntent, ONE_SHOT lets it fire only once, and IMMUTABLE stops other apps from
        // filling in the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT
                | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_notification_journal)
                        .setContentTitle(content.getTitle())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content.getBody()))
                        .setContentText(content.getBody())
                        .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        // The result is true whatever the content holds.
        return true;
    }

}
