/*
 * Checks that a download-complete broadcast marks as complete only the issue whose stored download
 * id matches the broadcast's id, while another pending issue keeps its own id. The test runs under
 * the plain platform Application, not the app's own.
 */
package com.gartatia.android.receivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;

import com.gartatia.android.utils.DownloadPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadCompleteReceiverTest {

    @Test
    public void finishedDownloadMarksOnlyItsIssueComplete() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadPrefUtils prefs = new DownloadPrefUtils(app);
        // Two pending issues with download ids 42 and 43, stored under keys ending in .complete.
        prefs.setDownloadingIssue("I1.complete", 42);
        prefs.setDownloadingIssue("I2.complete", 43);

        new DownloadCompleteReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 42L));

        assertEquals(DownloadPrefUtils.COMPLETE, prefs.getDownloadEnqueue("I1.complete"));
        assertEquals(43, prefs.getDownloadEnqueue("I2.complete"));
    }
}
