/*
 * Unpacks a downloaded issue archive into a sibling folder on a background thread, then deletes
 * the archive and sets is_downloaded on the issue's row through the content resolver. Back on the
 * UI thread, the result goes to the listener, and the issue's downloading entry (key idIssue +
 * ".complete") is removed from DownloadPrefUtils. The activity and the listener are held weakly,
 * and each step checks that they are still reachable before using them.
 */
package com.gartatia.android.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.DownloadPrefUtils;
import com.gartatia.android.utils.MediaCache;
import com.evdarix.foundation.CompleteArchive;
import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.foundation.Release;

import java.io.File;
import java.lang.ref.WeakReference;

public class CheckFileAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = CheckFileAsyncTask.class.getSimpleName();
    private static final boolean DEBUG_MODE = false;

    String idIssue;
    /**
     * If either referent has been collected, the unpack or the callback is skipped rather than
     * keeping the object alive.
     */
    WeakReference<CheckFileListener> mListener;
    WeakReference<Activity> mActivity;

    public interface CheckFileListener {
        void checkEnd(boolean b, String idIssue);
    }

    public CheckFileAsyncTask(Activity activity, String midIssue, CheckFileListener listener) {
        idIssue = midIssue;
        mActivity = new WeakReference<>(activity);
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkFile(idIssue);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        // The callback and the removal of the downloading entry both happen only while the
        // listener is reachable. The result is false when the activity was gone, unpacking failed
        // or the archive could not be deleted.
        if (mListener != null && mListener.get() != null) {
            mListener.get().checkEnd(result, idIssue);
            DownloadPrefUtils dpu = new DownloadPrefUtils(mActivity.get());
            dpu.removeDownloadingIssue(idIssue + ".complete");
        }
    }

    private boolean checkFile(String idIssue) {
        boolean result = false;
        if (mActivity != null && mActivity.get() != null) {
            File f = new File(new MediaCache(mActivity.get()).getMediaLocalPath(idIssue + ".complete"));

            // Only a trailing ".complete" is replaced, so a path ".../42.complete" gives the
            // folder ".../42.release".
            String extractPath = f.getAbsolutePath().replaceAll("\\.complete$", ".release");
            // Any earlier extraction is removed first, so unpacking starts from an empty target.
            deleteRecursive(extractPath);

            FoundationContext c = Foundation.createContext(mActivity.get(), "", "");
            CompleteArchive archives = new CompleteArchive(c, f);
            try {
                archives.unpackTo(extractPath);
            } catch (Exception e) {
                // delete issue files
                f.delete();
                // delete extract path folder created
                deleteRecursive(extractPath);
                return false;
            }

            Release r = new Release(c, Uri.parse("file://" + extractPath));

            // The issue is marked downloaded only when the archive delete succeeds; if the delete
            // fails, the extraction stays but result stays false and the row is untouched.
            if (f.delete()) {
                completeDownload(idIssue);
                result = true;
            }
        }
        return result;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a non-empty directory. A missing path does nothing.
     */
    public void deleteRecursive(String path) {
        File f = new File(path);
        if (f.exists()) {
            if (f.isDirectory())
                for (String child : f.list())
                    deleteRecursive(new File(path, child).getAbsolutePath());
            f.delete();
        }
    }

    protected void completeDownload(String idIssue){
        if (mActivity != null && mActivity.get() != null) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("is_downloaded", 1);

            String[] selectionArgs = new String[]{idIssue};

            // Sets is_downloaded to 1 on the row whose evdarix_id matches, then notifies
            // observers of the issues table.
            mActivity.get().getContentResolver().update(GartaTiaJournalContract.IssuesTable.CONTENT_URI, updateValues,
                    "evdarix_id= ?", selectionArgs);

            mActivity.get().getContentResolver().notifyChange(GartaTiaJournalContract.IssuesTable.CONTENT_URI, null);
        }
    }
}
