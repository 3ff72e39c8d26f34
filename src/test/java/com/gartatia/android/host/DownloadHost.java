package com.gartatia.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Host part: on a device the system's DownloadManager fetches each enqueued file and broadcasts its completion;
 * under Robolectric nothing does. This fetches every pending request to its destination and broadcasts
 * ACTION_DOWNLOAD_COMPLETE for it, as the system would.
 */
public final class DownloadHost {
    private DownloadHost() {
    }

    /** Completes the pending downloads; returns how many were completed. */
    public static int completePending(Context context) throws Exception {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        int done = 0;
        for (long id = 0, seen = 0; seen < shadow.getRequestCount() && id < 10000; id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            File file = new File(r.getDestination().getPath());
            file.getParentFile().mkdirs();
            long size = 0;
            try (InputStream in = new URL(r.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; size += n) {
                    out.write(buffer, 0, n);
                }
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            r.setTotalSize(size);
            r.setBytesSoFar(size);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
    }
}
