package com.evdarix.lib.pdf.library.ui.navigation.host;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;

import com.evdarix.lib.pdf.library.core.data.model.summary.Article;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderConfig;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfShareResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The app's Application class and its manifest entry for the reader are written elsewhere: the
// plain Application is used here.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfReaderLicenceTest {

    @Test
    public void readerOpenedFromTheAppShowsLicenceDialogWhoseButtonCloses() {
        PdfReaderConfig config = new PdfReaderConfig(RuntimeEnvironment.getApplication().getResources(), "/sdcard/1234.release");
        Intent intent = config.getIntent(RuntimeEnvironment.getApplication(), new PdfShareResultListener() {
            @Override
            public void onShareArticle(Article article) {
            }
        });

        ActivityController<PdfReaderActivity> controller = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        PdfReaderActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        // The user leaves with the dialog up and comes back: the system saves the refused reader's state.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        ShadowLooper.idleMainLooper();

        DialogFragment licence = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LICENCE_DIALOG_TAG");
        AlertDialog dialog = (AlertDialog) licence.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // No reader was set up in this process, so the destroy meets the fields left null.
        controller.pause().stop().destroy();
    }
}
