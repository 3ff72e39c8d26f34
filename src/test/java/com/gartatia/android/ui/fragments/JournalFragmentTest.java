/*
 * Drives the home screen in a large landscape tablet configuration against the local stub server,
 * which is started before each test and stopped after it. The single test waits for the server's
 * quotes and video pages to be laid out. It then checks the header and grid quote names, and
 * checks that every quote field fits on one line with enough contrast against the list background.
 * Finally it checks what a tap on the first quote and a tap on the first video page start. fields
 * walks the view tree for visible TextViews with a given id, and texts turns them into their
 * strings.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.host.ServiceHost;
import com.gartatia.android.ui.activities.HomeActivity;
import com.gartatia.android.ui.activities.MediaActivity;
import com.gartatia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet home feed's quotes and video pager, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalFragmentTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void quotesShowInHeaderAndGridAndOpenTheirDrawerItemVideosOpenTheMediaScreen() throws Exception {
        HomeActivity activity = ServiceHost.startHome();
        ListView quotes = (ListView) activity.findViewById(R.id.bourse_list);
        ViewPager videos = (ViewPager) activity.findViewById(R.id.home_video_pager);
        // The data arrives from the server asynchronously, so the test waits until at least two
        // grid quote names and one video page exist; asserting earlier would read empty views.
        ServiceHost.await(() -> texts(quotes, R.id.tv_value_name).size() >= 2 && videos.getChildCount() >= 1);

        // The first quote is the header row, the others fill the grid.
        assertEquals("[Indice 40]", texts(quotes, R.id.tv_header_value_name).toString());
        assertEquals("[Banque Centrale SA, Energie Plus, Rail Industries, Telecom Ouest]",
                texts(quotes, R.id.tv_value_name).toString());
        // Each quote's name, price and change stand on one line, readable on the list's background.
        double dark = Color.luminance(((ColorDrawable) quotes.getBackground()).getColor()) + 0.05;
        // This is the contrast ratio (lighter + 0.05) / (darker + 0.05), and max/min makes the
        // order of text and background irrelevant. For example, white text (luminance 1.0) on
        // black (0.0) gives 1.05 / 0.05 = 21, well above the 4.5 required.
        for (int id : new int[] {R.id.tv_value_name, R.id.tv_quoting, R.id.tv_variation}) {
            for (TextView field : fields(quotes, id)) {
                // The field's own text is the assertion message, so a failure names the quote that
                // wrapped or lacked contrast.
                assertEquals(field.getText().toString(), 1, field.getLineCount());
                double light = Color.luminance(field.getCurrentTextColor()) + 0.05;
                assertTrue(field.getText().toString(), Math.max(light, dark) / Math.min(light, dark) >= 4.5);
            }
        }

        // Drains every activity start recorded so far, so the next getNextStartedActivity returns
        // only what the tap below starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier starts are not the ones looked at
        }
        // Position 0 is the header row, which holds the first quote.
        quotes.performItemClick(quotes.getChildAt(0), 0, 0);
        // Runs the work posted by the click on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent bourse = shadowOf(activity).getNextStartedActivity();
        // The quotes app is not installed: its store page opens.
        assertEquals("market://details?id=com.gartatia.bourse", bourse.getDataString());

        // Clicking the first video page must start MediaActivity with the stub server's link for
        // v1.
        videos.getChildAt(0).performClick();
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/media/v1.mp4", media.getStringExtra(MediaTopVideoFragment.EXTRA_TOP_VIDEO_LINK));
    }

    private static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<String>();
        for (TextView field : fields(view, id)) {
            found.add(field.getText().toString());
        }
        return found;
    }

    private static List<TextView> fields(View view, int id) {
        List<TextView> found = new ArrayList<TextView>();
        // A matching view is taken as is and its children are not searched; otherwise groups are
        // walked depth first in child order, so results follow layout order, which the ordered
        // string assertions rely on. Views that are not VISIBLE are skipped.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(fields(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
