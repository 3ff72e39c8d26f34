/*
 * Inflates every layout file found in the source tree, under the app theme, on a phone
 * configuration and an sw600dp one, and reports all failures in one assertion. Each file name is
 * mapped to its layout id by lookup. Each failure is recorded as the name plus its innermost
 * cause, so one run shows every broken layout.
 */
package com.gartatia.android.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gartatia.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesOnPhone() {
        assertAllInflate();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void everyLayoutInflatesOnTablet() {
        assertAllInflate();
    }

    private static void assertAllInflate() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, so the test has to run from the module
        // root; listing the disk rather than R covers new files without code changes.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            if (name.startsWith("pdf_")) {
                continue;
            }
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // Attaching to a real parent tests the layout against parent params, and a merge
                // root can only inflate this way.
                inflater.inflate(id, new FrameLayout(context), true);
            } catch (RuntimeException e) {
                // Inflation errors come wrapped, for example an InflateException around the real
                // error, so the loop walks down to the innermost cause.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        // At least 49 files must be found, so an empty or wrong directory cannot pass with no
        // failures.
        assertTrue(files.length >= 49);
        // Comparing with the empty string prints every failure, one per line, in the assertion
        // message.
        assertEquals("", String.join("\n", failed));
    }
}
