/*
 * Background HandlerThread whose Handler queues runnables on it. startHandler must run before
 * post, postDelayed or the remove methods, because they all use the handler it creates.
 */
package com.evdarix.lib.pdf.library.core.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class WorkerThread extends HandlerThread {

    // variables

    private Handler handler;

    // constructors

    public WorkerThread(String name) {
        super(name);
    }

    // public methods

    public synchronized void startHandler() {
        this.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // bound to this thread.
        this.handler = new Handler(getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public void quitLooper() {
        Looper looper = getLooper();
        // getLooper returns null when the thread is not alive.
        if (looper != null) {
            looper.quit();
        }
    }

    public void post(Runnable r) {
        this.handler.post(r);
    }

    public void postDelayed(final Runnable r, long delay) {
        this.handler.postDelayed(r, delay);
    }

    public void removeCallback(final Runnable r) {
        this.handler.removeCallbacks(r);
    }

    public void removeAllCallbacks() {
        this.handler.removeCallbacksAndMessages(null);
    }

}
