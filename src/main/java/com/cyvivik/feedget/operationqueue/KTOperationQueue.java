package com.cyvivik.feedget.operationqueue;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs operations in the order they are added, at most maxConcurrent at a time, and delivers each
 * result on the main thread.
 */
public class KTOperationQueue {

    private static final String TAG = KTOperationQueue.class.getSimpleName();

    private final ThreadPoolExecutor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Operations queued or running.
     */
    private final List<OperationRunnable> mOperations = new ArrayList<OperationRunnable>();

    public KTOperationQueue(int maxConcurrent) {
        mExecutor = new ThreadPoolExecutor(maxConcurrent, maxConcurrent, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void addToQueue(KTOperation operation) {
        final OperationRunnable runnable = new OperationRunnable(operation);
        synchronized (mOperations) {
            mOperations.add(runnable);
        }
        mExecutor.execute(runnable);
    }

    /**
     * Queued operations of this type are dropped; running ones finish but deliver nothing.
     */
    public void cancelOperationWithType(int type) {
        synchronized (mOperations) {
            final Iterator<OperationRunnable> iterator = mOperations.iterator();
            while (iterator.hasNext()) {
                final OperationRunnable runnable = iterator.next();
                if ( runnable.mOperation.mType == type ) {
                    runnable.mOperation.cancel();
                    mExecutor.remove(runnable);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Cancels every operation and stops the workers. The queue is not to be used afterwards.
     */
    public void cancelAndFreeMemory() {
        synchronized (mOperations) {
            for (OperationRunnable runnable : mOperations) {
                runnable.mOperation.cancel();
            }
            mOperations.clear();
        }
        mExecutor.shutdownNow();
    }

    private class OperationRunnable implements Runnable {

        final KTOperation mOperation;

        OperationRunnable(KTOperation operation) {
            mOperation = operation;
        }

        @Override
        public void run() {
            Object result = null;
            try {
                if ( !mOperation.isCancelled() ) {
                    result = mOperation.doInBackground();
                }
            } catch (Exception e) {
                Log.e(TAG, "Operation failed", e);
            } finally {
                synchronized (mOperations) {
                    mOperations.remove(this);
                }
            }

            final Object finalResult = result;
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if ( !mOperation.isCancelled() ) {
                        mOperation.onPostExecute(finalResult);
                    }
                }
            });
        }
    }
}
