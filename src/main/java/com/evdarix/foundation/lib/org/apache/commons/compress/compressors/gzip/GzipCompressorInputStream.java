/*
 * Decompresses gzip data through the library's CompressorInputStream type. Every read delegates to
 * an inner GZIPInputStream, which reads the gzip header when the constructor creates it, and
 * passes the decompressed byte count to count.
 */
package com.evdarix.foundation.lib.org.apache.commons.compress.compressors.gzip;

import com.evdarix.foundation.lib.org.apache.commons.compress.compressors.CompressorInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipCompressorInputStream extends CompressorInputStream {
    private final GZIPInputStream in;

    public GzipCompressorInputStream(InputStream in) throws IOException {
        this.in = new GZIPInputStream(in);
    }

    @Override
    public int read() throws IOException {
        int ret = this.in.read();
        // A single-byte read counts as one byte, and end of stream passes -1, the same value the
        // array reads pass through.
        count(ret < 0 ? -1 : 1);
        return ret;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int ret = this.in.read(b);
        count(ret);
        return ret;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int ret = this.in.read(b, off, len);
        count(ret);
        return ret;
    }

    /**
     * False when fewer than two bytes are given or when either of the first two differs from the
     * fixed gzip signature.
     */
    public static boolean matches(byte[] buffer, int length) {
        return (length < 2 || buffer[0] != (byte) 31 || buffer[1] != (byte) -117) ? false : true;
    }

    @Override
    public void close() throws IOException {
        if (this.in != System.in) {
            this.in.close();
        }
    }
}
