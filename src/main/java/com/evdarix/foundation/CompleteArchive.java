package com.evdarix.foundation;

import android.net.Uri;

import com.evdarix.foundation.lib.org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import com.evdarix.foundation.lib.org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class CompleteArchive {
    private static final String TAG = "MLFoundation";

    private FoundationContext mFoundationContext;
    private Uri mSource;
    private File mSourceFile;

    /**
     * Volatile so a stop request from another thread is seen by the unpack loop; reset to false at
     * the start of every unpackTo.
     */
    private volatile boolean mHasToStopUnpacking = false;
    private ArrayList<String> mErrorLog;

    public CompleteArchive(FoundationContext context, Uri source) {
        mFoundationContext = context;
        mSourceFile = new File(source.getPath());
        mSource = source;
    }

    public CompleteArchive(FoundationContext context, File source) {
        mFoundationContext = context;
        mSourceFile = source;
        mSource = Uri.parse("file://" + source.getAbsolutePath());
    }

    public CompleteArchive(FoundationContext context, String source) {
        mFoundationContext = context;
        mSource = Uri.parse("file://" + source);
        mSourceFile = new File(source);
    }

    public Release unpackTo(File destination) throws InvalidCompleteArchiveException {
        return unpackTo(Uri.parse("file://" + destination.getAbsolutePath()));
    }

    public Release unpackTo(String destination) throws InvalidCompleteArchiveException {
        return unpackTo(Uri.parse("file://" + destination));
    }

    public Uri getSource() {
        return mSource;
    }

    /**
     * Synchronized, so one instance runs one unpack at a time, with entries handled in archive
     * order. A failure reading an entry header or its data is raised as
     * InvalidFileHeaderException. An IOException reaching the outer handler is logged and rethrown
     * as InvalidCompleteArchiveException.
     */
    public synchronized Release unpackTo(Uri destinationUri) throws InvalidCompleteArchiveException  {
        MLLog.d(TAG, "UNPACKING from " + mSource.getPath() + " to " + destinationUri.getPath());

        mHasToStopUnpacking = false;
        mErrorLog = new ArrayList<String>();
        InputStream is = null;
        GZIPInputStream gis = null;
        TarArchiveInputStream str = null;
        FileOutputStream fos = null;
        try {
            is = new FileInputStream(mSourceFile);
            gis = new GZIPInputStream(is);

            str = new TarArchiveInputStream(gis);
            TarArchiveEntry entry;
            File destination = new File(destinationUri.getPath());
            destination.mkdirs();
            // Canonical root with a trailing separator, so a sibling such as /data/out2 does not
            // pass the prefix test for /data/out.
            String destinationRoot = destination.getCanonicalPath() + File.separator;

            byte[] buffer = new byte[1024];
            int count;
            long n;
            while (true) {
                // Checked once per entry, so a stop takes effect only between entries, and the
                // partly unpacked tree stays on disk.
                if (mHasToStopUnpacking) {
                    return null;
                }
                try {
                    entry = str.getNextTarEntry();
                    if (entry == null) {
                        break;
                    }
                    MLLog.d(TAG, "entry: " + entry.getName());
                } catch (Exception ex) {
                    throw new InvalidFileHeaderException("invalid file in archive");
                }
                if (entry.isDirectory()) {
                    new File(destination, entry.getName()).mkdirs();
                } else if (entry.isFile()) {
                    long size = entry.getSize();
                    // Removes /./ segments from the joined absolute path before the containment
                    // check and the write.
                    File dest = new File(new File(destination, entry.getName()).getAbsolutePath().replace("/./", "/"));
                    // Skip entries that would land outside the destination directory
                    if (!dest.getCanonicalPath().startsWith(destinationRoot)) {
                        continue;
                    }
                    // A file already present with the entry's exact length is kept, so unpacking
                    // again into the same directory skips those entries.
                    if (dest.exists() && size == dest.length()) {
                        continue;
                    }

                    dest.getParentFile().mkdirs();
                    fos = new FileOutputStream(dest);
                    // n advances by the bytes actually read: for size 2500 the requests are 1024,
                    // 1024 and 452. A read returning 0 or less ends the copy early, and the file
                    // stays shorter.
                    for (n = 0; n < size; n += count) {
                        count = Math.min(1024, Math.max(0, (int)(size - n)));
                        if (count > 0) {
                            int read;
                            try {
                                read = str.read(buffer, 0, count);
                            } catch (Exception ex) {
                                throw new InvalidFileHeaderException("invalid file in archive");
                            }
                            if (read <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, read);
                            count = read;
                        }
                    }

                    fos.close();
                }
            }

            str.close();

            try {
                // Creates a .nomedia marker in the destination; any failure creating it is ignored
                // and does not fail the unpack.
                File nomedia = new File(destinationUri.getPath(), ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch(Exception e) {
            }

            MLLog.d(TAG, "finished UNPACKING");

            return new Release(mFoundationContext, destinationUri);
        } catch (IOException e) {
            e.printStackTrace();
            MLLog.e(TAG, "failed UNPACKING " + e.toString() + (e.getMessage() != null ? ": " + e.getMessage() : ""));
            throw new InvalidCompleteArchiveException("invalid archive: " + e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
            try {
                // Closing the tar stream also closes the gzip and file streams it wraps, so only
                // the outermost opened stream is closed.
                if (str != null) {
                    str.close();
                } else if (gis != null) {
                    gis.close();
                } else if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Only sets the flag; the running unpackTo sees it before reading its next entry and returns
     * null.
     */
    public void forceStopUnpacking() {
        mHasToStopUnpacking = true;
    }

    /**
     * mErrorLog is created by unpackTo; the returned array is a fresh copy of its entries.
     */
    public String[] getErrorLog() {
        return mErrorLog.toArray(new String[mErrorLog.size()]);
    }
}
