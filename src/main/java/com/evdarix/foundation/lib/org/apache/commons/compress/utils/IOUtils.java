/*
 * Static stream-copy helpers in a class that cannot be instantiated.
 */
package com.evdarix.foundation.lib.org.apache.commons.compress.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {
    private IOUtils() {
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, 8024);
    }

    /**
     * Reads into one reused buffer until read returns -1, writing each chunk and summing its
     * length. Neither stream is closed, and a zero-byte read simply loops again.
     */
    public static long copy(InputStream input, OutputStream output, int buffersize) throws IOException {
        byte[] buffer = new byte[buffersize];
        long count = 0;
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                return count;
            }
            output.write(buffer, 0, n);
            count += (long) n;
        }
    }
}
