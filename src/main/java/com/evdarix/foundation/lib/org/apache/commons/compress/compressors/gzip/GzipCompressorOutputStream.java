/*
 * Compresses written bytes to gzip by forwarding each write to a GZIPOutputStream that wraps the
 * caller's stream. The gzip header is written when that stream is constructed.
 */
package com.evdarix.foundation.lib.org.apache.commons.compress.compressors.gzip;

import com.evdarix.foundation.lib.org.apache.commons.compress.compressors.CompressorOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressorOutputStream extends CompressorOutputStream {
    private final GZIPOutputStream out;

    public GzipCompressorOutputStream(OutputStream out) throws IOException {
        this.out = new GZIPOutputStream(out);
    }

    @Override
    public void write(int b) throws IOException {
        this.out.write(b);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.out.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.out.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        // Closing finishes the gzip trailer and closes the wrapped stream, so the compressed
        // output is incomplete until this is called.
        this.out.close();
    }
}
