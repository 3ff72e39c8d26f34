package com.cyvivik.feedget.udid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KTUDIDServiceManagerTest {

    @Test
    public void syncBroadcastsOneIdThatStaysTheSame() {
        final Application application = RuntimeEnvironment.getApplication();
        KTUDIDServiceManager.sync(application);
        KTUDIDServiceManager.sync(application);

        final List<Intent> intents = shadowOf(application).getBroadcastIntents();
        assertEquals(2, intents.size());
        final String udid = intents.get(0).getStringExtra("com.cyvivik.feedget.udid.EXTRA_UDID");
        assertEquals(KTUDIDServiceManager.ACTION_UDID_CREATED, intents.get(0).getAction());
        assertEquals(application.getPackageName(), intents.get(0).getPackage());
        assertEquals(udid, intents.get(1).getStringExtra("com.cyvivik.feedget.udid.EXTRA_UDID"));
        assertTrue(KTUDIDServiceManager.isInitialized());
        assertEquals(udid, KTUDIDServiceManager.getUDID());
    }
}
