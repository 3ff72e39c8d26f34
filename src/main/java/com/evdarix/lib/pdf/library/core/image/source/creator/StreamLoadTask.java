/*
 * Runnable that opens a page's image stream, either from a plain file under the product's URI path
 * or through openEncryptedInputStream, wraps it in a CachedImageSource, stores it in the
 * activity's source cache and notifies the queue's listeners.
 */
package com.evdarix.lib.pdf.library.core.image.source.creator;

import android.text.TextUtils;

import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.image.source.lollipop.StreamFileSaver;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamLoadTask implements Runnable {

    private final String pageName;
    private final ImageRequest request;
    private final ImageLoadQueue loader;

    public StreamLoadTask(String pageName, ImageRequest request, ImageLoadQueue loader) {
        this.pageName = pageName;
        this.request = request;
        this.loader = loader;
    }

    @Override
    public void run() {
        PdfReaderActivity activity = request.activityRef.get();

        // If the activity has been collected, the task ends without caching anything or notifying
        // any listener.
        if (activity != null) {
            CachedImageSource source = new CachedImageSource();
            InputStream stream = null;
            if (!request.bundle.hdEncrypted) {
                // For example, a URI path ending in /book and page p1.jpg give .../book/p1.jpg.
                String path = request.product.getUri().getPath() + "/" + pageName;
                try {
                    // If the file is missing, stream stays null, and that null is still loaded,
                    // cached and announced.
                    stream = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                stream = request.product.openEncryptedInputStream(pageName);
            }

            if (TextUtils.equals("plug", "lollipop")) {
                try {
                    source.load(StreamFileSaver.saveToDownloads(activity, request.bundle.hdSrc, stream));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                source.load(stream);
            }

            activity.mSourceCache.put(pageName, source);
            loader.notifyListeners(pageName, source);
        }
    }
}
