package com.evdarix.foundation.lib.org.apache.commons.compress.compressors;

import java.io.InputStream;

public abstract class CompressorInputStream extends InputStream {
    private long bytesRead = 0;

    /**
     * Adds the bytes of one read to the total; -1 (end of stream) is not counted.
     */
    protected void count(int read) {
        if (read != -1) {
            bytesRead += read;
        }
    }
}
