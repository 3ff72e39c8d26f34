/*
 * Launches the app through AppStart and checks that a text served by StubServer is shown on the
 * first screen, once for a phone size and once for a tablet size. mHome keeps the controller so
 * close can take the activity down before the server stops.
 */
package com.gartatia.android.ui.activities;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartatia.android.AppStart;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * From the launcher to the home screen, with what the replacement server serves on it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStartTest {

    private ActivityController<HomeActivity> mHome;

    @After
    public void close() {
        if (mHome != null) {
            // Pause, stop, destroy is the reverse lifecycle order; skipped when a test failed
            // before assigning mHome.
            mHome.pause().stop().destroy();
        }
        StubServer.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phoneLandsOnTheCatalogOfServedIssues() throws Exception {
        mHome = AppStart.start(false);
        // On the phone size the issue name must be among the shown texts.
        assertTrue(shownTexts(mHome.get().getWindow().getDecorView()).contains("Les Echos"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void tabletLandsOnTheHomeFeedOfServedArticles() throws Exception {
        mHome = AppStart.start(false);
        assertTrue(shownTexts(mHome.get().getWindow().getDecorView()).contains("Le budget adopte en premiere lecture"));
    }

    /**
     * Depth-first walk of the view tree. Each TextView whose isShown() is true adds its text;
     * isShown also needs every ancestor visible. Any ViewGroup then recurses into its children.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
