/*
 * Feeds two push intents straight into GcmIntentService.onHandleIntent and checks what reaches the
 * notification manager. A deleted_messages intent is expected to post nothing. An ordinary message
 * posts one notification whose content intent opens HomeActivity marked as coming from a
 * notification.
 */
package com.gartatia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gartatia.android.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Test
    public void aMessageIsNotifiedAndOpensHomeWithItsText() {
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // This intent carries a message text too, so the single notification asserted below shows
        // that its type alone keeps it from being notified.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra(GcmIntentService.EXTRA_MESSAGE, "lost"));
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra(GcmIntentService.EXTRA_TITLE, "Alerte").putExtra(GcmIntentService.EXTRA_MESSAGE, "Nouveau numéro"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra(HomeActivity.EXTRA_IS_FROM_NOTIFICATION, false));
        // The message text, not the title Alerte, is what reaches HomeActivity under
        // EXTRA_TITLE_NOTIFICATION.
        assertEquals("Nouveau numéro", opened.getStringExtra(HomeActivity.EXTRA_TITLE_NOTIFICATION));
    }
}
