/*
 * Wraps an Apache Commons Compress entry behind this package's own type; each getter forwards to
 * the wrapped entry.
 */
package com.evdarix.foundation.lib.org.apache.commons.compress.archivers.tar;

/**
 * One entry of a tar archive, read by TarArchiveInputStream.
 */
public class TarArchiveEntry {
    private final org.apache.commons.compress.archivers.tar.TarArchiveEntry entry;

    /**
     * Package-private, so only code in this package creates entries.
     */
    TarArchiveEntry(org.apache.commons.compress.archivers.tar.TarArchiveEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    public boolean isFile() {
        return entry.isFile();
    }

    public long getSize() {
        return entry.getSize();
    }
}
