/*
 * Process-wide singleton that loads page image sources one at a time on a worker thread. enqueue
 * records a request and pushes its key to the front, so the newest request runs next; processNext
 * posts a StreamLoadTask, whose notifyListeners call reaches this queue's own listener, which
 * removes the finished request and posts the next. init must run before any other method, as it
 * creates the collections and registers the queue as a listener.
 */
package com.evdarix.lib.pdf.library.core.image.source.creator;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.thread.WorkerThread;
import com.evdarix.lib.pdf.library.core.thread.WorkerThreadType;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class ImageLoadQueue implements ImageLoadListener {

    private static ImageLoadQueue instance = new ImageLoadQueue();

    public static ImageLoadQueue getInstance() {
        return instance;
    }

    private ConcurrentHashMap<String, ImageRequest> requests;
    private LinkedBlockingDeque<String> queue;
    private WorkerThread workerThread;
    /**
     * True from posting a task until a completion finds the queue empty or cancel runs.
     */
    private volatile boolean loading;

    /**
     * Listeners are held weakly and keyed by name; a second addListener with the same name keeps
     * the first listener.
     */
    private Map<String, WeakReference<ImageLoadListener>> listeners;

    private ImageLoadQueue() {}

    public void init(PdfReaderActivity activity) {
        requests = new ConcurrentHashMap<>();
        queue = new LinkedBlockingDeque<>();
        listeners = new HashMap<>();
        workerThread = activity.getWorkerThread(WorkerThreadType.STREAM_LOADER);
        addListener(getClass().getSimpleName(), this);
    }

    public void notifyListeners(String pageName, CachedImageSource source) {
        for (WeakReference<ImageLoadListener> weakRef : listeners.values()) {
            ImageLoadListener listener = weakRef.get();

            if (listener != null) {
                listener.onImageLoaded(pageName, source);
            }
        }
    }

    public void addListener(String consumerName, ImageLoadListener listener) {
        if (!listeners.containsKey(consumerName)) {
            listeners.put(consumerName, new WeakReference<>(listener));
        }
    }

    public void removeListener(String consumerName) {
        listeners.remove(consumerName);
    }

    public synchronized void enqueue(ImageRequest request) {
        // A key already pending is neither re-queued nor moved, and its first request is kept.
        if (!requests.containsKey(request.key)) {
            queue.addFirst(request.key);
            requests.put(request.key, request);
        }

        // Starts work only when no load is running; otherwise a load's completion
        // continues.
        if (!loading) {
            processNext();
        }
    }

    public synchronized void processNext() {
        // Set before polling, so an empty queue clears the flag and the next enqueue starts work
        // again.
        loading = !queue.isEmpty();
        if (loading) {
            String pageName = queue.poll();
            ImageRequest request = requests.get(pageName);

            workerThread.post(new StreamLoadTask(pageName, request, this));
        }
    }

    /**
     * Drops queued keys, posted tasks and their entries in requests.
     */
    public void cancel() {
        workerThread.removeAllCallbacks();
        queue.clear();
        requests.clear();
        loading = false;
    }

    @Override
    public void onImageLoaded(String pageName, CachedImageSource source) {
        requests.remove(pageName);
        processNext();
    }
}
