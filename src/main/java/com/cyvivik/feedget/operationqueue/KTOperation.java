package com.cyvivik.feedget.operationqueue;

/**
 * A job of a KTOperationQueue: doInBackground runs on a worker thread, onPostExecute gets its
 * result on the main thread, unless the operation was cancelled first.
 */
public abstract class KTOperation {

    /**
     * The queue cancels operations by this type.
     */
    protected int mType;

    private volatile boolean mCancelled;

    public KTOperation() {
    }

    protected abstract Object doInBackground();

    protected void onProgressUpdate(Object progress) {
    }

    protected void onPostExecute(Object result) {
    }

    void cancel() {
        mCancelled = true;
    }

    boolean isCancelled() {
        return mCancelled;
    }
}
