package com.evdarix.foundation.lib.org.apache.commons.compress.archivers.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a tar archive entry by entry; read() returns the data of the current entry. The tar
 * format itself is read by Apache Commons Compress.
 */
public class TarArchiveInputStream extends InputStream {
    private final org.apache.commons.compress.archivers.tar.TarArchiveInputStream in;

    public TarArchiveInputStream(InputStream is) {
        in = new org.apache.commons.compress.archivers.tar.TarArchiveInputStream(is);
    }

    /**
     * Null at the end of the archive.
     */
    public TarArchiveEntry getNextTarEntry() throws IOException {
        org.apache.commons.compress.archivers.tar.TarArchiveEntry entry = in.getNextEntry();
        return entry == null ? null : new TarArchiveEntry(entry);
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] buf, int offset, int numToRead) throws IOException {
        return in.read(buf, offset, numToRead);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
