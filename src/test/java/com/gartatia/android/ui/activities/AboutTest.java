/*
 * Walks from the home screen's drawer to the about screen. There it checks the version line, the
 * advertising contact line and the mail intent that the contact button builds, with its address,
 * subject and body.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void drawerFooterOpensAboutWithVersionTextsAndContactMail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // The last adapter row is the footer that leads to the about screen; the click goes to the
        // view the adapter builds.
        drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer).performClick();
        Intent started;
        // Home may start other screens first, so started activities are taken one by one until the
        // about screen's intent turns up.
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(AboutActivity.class.getName()));

        // The captured intent is replayed to build the about screen as the system would.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // message3 puts the advertising address from its own resource after the label.
        assertEquals("Publicité : " + about.getString(R.string.les_echos_about_email_advertisement),
                ((TextView) about.findViewById(R.id.about_message3)).getText().toString());
        about.findViewById(R.id.about_button).performClick();
        // The button starts a chooser for a result; its EXTRA_INTENT carries the actual mail
        // intent.
        Intent mail = shadowOf(about).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@example.com", mail.getDataString());
        assertEquals("Application Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the app version on its own line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version : 1.0\n"));
    }
}
