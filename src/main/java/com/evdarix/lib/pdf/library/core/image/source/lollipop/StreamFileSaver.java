/*
 * Copies a stream into a named file in the shared Downloads directory and returns a read-only
 * descriptor for that file. When a file with that name already exists, nothing is written and the
 * existing file is opened as it is.
 */
package com.evdarix.lib.pdf.library.core.image.source.lollipop;

import android.content.Context;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamFileSaver {

    public static ParcelFileDescriptor saveToDownloads(final Context context, final String filename, final InputStream stream) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(folder, filename);
        // Creates the Downloads directory when it is missing, since opening the output stream
        // below fails without a parent directory.
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            OutputStream outputStream = null;
            try {
                // copy the input stream into the file
                outputStream = new BufferedOutputStream(new FileOutputStream(file.getAbsolutePath()));
                // Input and output are both closed in the finally block, even when the copy
                // throws.
                copyStream(stream, outputStream);
            }
            finally {
                if (stream != null) stream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1, then flushes so the buffered tail
        // reaches the file.
        byte[] buff = new byte[8192];
        int len = 0;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
        }
        out.flush();
    }

}
