package com.cyvivik.feedget.operationqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KTOperationQueueTest {

    private final List<String> mDelivered = new ArrayList<String>();

    private class NamedOperation extends KTOperation {

        final String mName;
        final CountDownLatch mGo;
        volatile boolean mRan;
        volatile Thread mWorker;
        Thread mDeliveryThread;

        NamedOperation(String name, int type, CountDownLatch go) {
            mName = name;
            mType = type;
            mGo = go;
        }

        @Override
        protected Object doInBackground() {
            mRan = true;
            mWorker = Thread.currentThread();
            try {
                mGo.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return mName;
        }

        @Override
        protected void onPostExecute(Object result) {
            mDeliveryThread = Thread.currentThread();
            mDelivered.add((String) result);
        }
    }

    @Test
    public void resultsArriveOnTheMainThreadExceptForACancelledType() throws Exception {
        final KTOperationQueue queue = new KTOperationQueue(1);
        final CountDownLatch go = new CountDownLatch(1);
        final NamedOperation running = new NamedOperation("running", 1, go);
        final NamedOperation queued = new NamedOperation("queued", 1, go);
        final NamedOperation other = new NamedOperation("other", 2, go);
        queue.addToQueue(running);
        queue.addToQueue(queued);
        queue.addToQueue(other);
        while (!running.mRan) {
            Thread.sleep(5);
        }

        queue.cancelOperationWithType(1);
        go.countDown();

        // one worker, in order: "other" is delivered after anything "running" would have posted
        final long deadline = System.currentTimeMillis() + 5000;
        while (mDelivered.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, mDelivered.size());
        assertEquals("other", mDelivered.get(0));
        assertSame(Looper.getMainLooper().getThread(), other.mDeliveryThread);
        assertNotSame(other.mDeliveryThread, other.mWorker);
        assertFalse(queued.mRan);
        assertTrue(running.mRan);
        queue.cancelAndFreeMemory();
    }
}
