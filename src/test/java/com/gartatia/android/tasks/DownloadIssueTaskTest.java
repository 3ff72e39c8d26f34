/*
 * Checks that a ticket answer from the canned server makes DownloadIssueTask report OK and record
 * the issue's download, and that an error answer reports ERROR and records nothing. One
 * CannedServer serves the whole class. Before each call the test sets the body the server returns
 * for the ticket path.
 */
package com.gartatia.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.gartatia.android.CannedServer;
import com.gartatia.android.models.BusinessResponse.Status;
import com.gartatia.android.utils.DownloadPrefUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadIssueTaskTest {

    /**
     * Shared by every test of the class; its answers map a request path to the body served.
     */
    private static CannedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CannedServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void ticketEnqueuesTheIssueAndARefusalEnqueuesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadPrefUtils prefs = new DownloadPrefUtils(context);

        server.answers.put("/api/4.0/ticket", "{\"result\":{\"value\":{\"mid\":\"T1\",\"issue\":\"I1\","
                + "\"format\":\"x-ml-pdf\",\"lifetime\":3600,\"message\":\"\"}}}");
        // Called directly on the test thread; the download it records is checked right after it
        // returns.
        assertEquals(Status.OK, new DownloadIssueTask(context, "M1", "D1", "I1", "Journal")
                .getTicketAndDownloadIssue("I1").getStatus());
        // Any stored value other than NOT_FOUND means a download id was recorded for the issue.
        assertNotEquals(DownloadPrefUtils.NOT_FOUND, prefs.getDownloadEnqueue("I1.complete"));

        // Replacing the answer for the same path turns the next ticket request into a 403 error.
        server.answers.put("/api/4.0/ticket", "{\"error\":{\"code\":403,\"message\":\"no right\"}}");
        assertEquals(Status.ERROR, new DownloadIssueTask(context, "M1", "D1", "I2", "Journal")
                .getTicketAndDownloadIssue("I2").getStatus());
        // A second issue id is used so that the first issue's record cannot satisfy this check.
        assertEquals(DownloadPrefUtils.NOT_FOUND, prefs.getDownloadEnqueue("I2.complete"));
    }
}
