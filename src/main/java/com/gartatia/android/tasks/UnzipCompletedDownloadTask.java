/*
 * Scans the downloads that DownloadPrefUtils lists for unzipping and starts a CheckFileAsyncTask
 * for each one whose enqueue value is -1, passing the issue id. A static flag, set in onPreExecute
 * and cleared in onPostExecute, lets callers ask whether a scan is running.
 */
package com.gartatia.android.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.gartatia.android.utils.DownloadPrefUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class UnzipCompletedDownloadTask extends AsyncTask<Void, Void, Boolean> {

    WeakReference<Activity> mActivity;
    /**
     * Static, so it is shared by all instances. It turns false as soon as the scan finishes, even
     * while the CheckFileAsyncTasks it started are still running.
     */
    private static boolean isRunning = false;

    public UnzipCompletedDownloadTask(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return false;
        }
        DownloadPrefUtils dpu = new DownloadPrefUtils(activity);
        Map<String, ?> alltoloaded = dpu.getAllIssuesToUnzip();

        Set<String> keys = alltoloaded.keySet();
        for (String key : keys) {
            // Only keys whose stored enqueue value is -1 are unpacked; all other keys are skipped.
            if (dpu.getDownloadEnqueue(key) == -1) {
                // For example, "42.complete" becomes "42"; replace removes every occurrence of the
                // extension, not only a trailing one.
                String mid = key.replace(DownloadIssueTask.COMPLETE_EXTENSION, "");
                // The activity must implement CheckFileListener, or this cast throws
                // ClassCastException.
                CheckFileAsyncTask checkFile = new CheckFileAsyncTask(activity, mid, (CheckFileAsyncTask.CheckFileListener) activity);
                checkFile.execute();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        isRunning = false;
    }
}
