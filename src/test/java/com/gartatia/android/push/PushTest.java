/*
 * Checks, with the stub server started and stopped around each test, that starting the home screen
 * registers a push token with the server and that both kinds of push end in a notification whose
 * tap reopens home with the push dialog. A cloud-messaging broadcast reaches GcmIntentService,
 * whose handler the test then calls itself. An interactive reach content goes through
 * ReachNotifier. After each push, openNotification replays the tap on the notification shown under
 * ReachNotifier.NOTIFICATION_ID.
 */
package com.gartatia.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.LoginActivity;
import com.gartatia.android.ui.fragments.dialogs.PushNotificationDialogFragment;
import com.gartatia.stubserver.StubServer;
import com.ubikod.capptain.android.sdk.reach.CapptainReachInteractiveContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void homeRegistersItsTokenAndBothPushesOpenHomeWithTheirDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting up home is what starts the token registration.
        Robolectric.buildActivity(HomeActivity.class).setup();
        String token = null;
        // Registration finishes off the main thread, so the loop idles the main looper and reads
        // the stored id every 50 ms for at most 10 s; on timeout token stays null and
        // assertNotNull fails.
        for (long end = System.currentTimeMillis() + 10000; token == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            token = GCMPreferencesHelper.getLastGCMIdRegistred(app);
        }
        assertNotNull(token);
        // The stub server keeps the fields each registration sent, looked up by the token.
        assertEquals("fr", StubServer.pushRegistration(token).get("language"));
        assertEquals("1.0", StubServer.pushRegistration(token).get("app_version"));

        // Emptied so that the next started service is the one the push broadcast causes, not one
        // queued while home started.
        shadowOf(app).clearStartedServices();
        // Limiting the broadcast to the app's package lets only its own receivers get it; the
        // message extra carries the text to show.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra(GcmIntentService.EXTRA_MESSAGE, "Nouveau numéro"));
        ShadowLooper.idleMainLooper();
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), message.getComponent().getClassName());
        // Robolectric does not run a started service, so its handler is called directly with the
        // same intent, and that posts the notification.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(message);
        openNotification(app);

        // The second path: an interactive content whose action link makes home open the login
        // screen, as the last assertion checks.
        new ReachNotifier(app).handleNotification(
                new CapptainReachInteractiveContent("Offre", "Inscrivez-vous", "les-echos://inscription"));
        HomeActivity home = openNotification(app);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens home as the latest notification's tap does; the push dialog is shown there. */
    private static HomeActivity openNotification(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, that is,
        // what a tap would deliver.
        Intent opened = shadowOf(shadowOf(manager).getNotification(ReachNotifier.NOTIFICATION_ID).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
        // Idling lets the dialog fragment's transaction commit before the lookup below.
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(PushNotificationDialogFragment.TAG).isAdded());
        return home;
    }
}
