/*
 * Describes one content item listed in a manifest and opens its files, decrypting them through the
 * native driver layer. The decryption key is either a path set with setBlob or the manifest's key
 * attribute resolved against the manifest directory. The native driver handle is created on first
 * use and then reused by every FoundationInputStream opened from this product.
 */
package com.evdarix.foundation;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

public class Product {
    private static final String TAG = "MLFoundation";

    private String mHref;
    private Uri mUri;
    private String mReaderName;
    private String mReaderVersion;
    private boolean mEncrypted;
    private String mKey;
    private String mType;
    private String mBlob;
    private FoundationContext mFoundationContext;
    private Manifest mManifest;
    private String mTitle;
    private String mSubTitle;
    /**
     * -1 until the first getDriver call stores the native handle.
     */
    private long mDriver = -1;

    public Product(Manifest manifest,
                   String href,
                   String readerName,
                   String readerVersion,
                   String type,
                   Boolean encrypted,
                   String key,
                   FoundationContext foundationContext,
                   String title,
                   String subTitle) {
        mManifest = manifest;
        mHref = href;
        // The product path is the href appended to the manifest directory Uri;
        // openEncryptedInputStream joins file hrefs under it.
        mUri = Uri.withAppendedPath(manifest.getPath(), href);
        mReaderName = readerName;
        mReaderVersion = readerVersion;
        mType = type;
        mEncrypted = encrypted;
        mKey = key;
        mBlob = null;
        mFoundationContext = foundationContext;
        mTitle = title;
        mSubTitle = subTitle;
    }

    public String getContentType() {
        return mType;
    }

    public String getHref() {
        return mHref;
    }

    public Uri getPath() {
        return mUri;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getReaderName() {
        return mReaderName;
    }

    public String getReaderVersion() {
        return mReaderVersion;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public void setKey(String originalKeyPath) {
        setBlob(originalKeyPath);
    }

    public void setKeyIfNeeded(String originalKeyPath) {
        setBlobIfNeeded(originalKeyPath);
    }

    public void setBlob(String keyPath) {
        // The copy target is a uniquely named tmpkey<uuid>.blob file in the manifest directory.
        String duplicate = mManifest.getPath().getPath() + "/tmpkey" + UUID.randomUUID().toString() + ".blob";

        try {
            MLLog.w("MLStandaloneApp", "COPY KEY FROM " + keyPath + " TO " + duplicate);
            File src = new File(keyPath);
            File dst = new File(duplicate);

            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // mBlob is set to keyPath itself, the source path, whether or not the copy succeeded;
            // a copy failure is only logged.
            mBlob = keyPath;
        } catch (Throwable e) {
            MLLog.e(TAG, "Error when copying temporary key.");
            mBlob = keyPath;
        }
    }

    public void setBlobIfNeeded(String keyPath) {
        if (needsBlob()) {
            setBlob(keyPath);
        }
    }

    /**
     * True only for an encrypted product whose key attribute is absent or names no existing file
     * in the manifest directory.
     */
    public boolean needsBlob() {
        return mEncrypted && (mKey == null || !new File(mManifest.getPath().getPath() + "/" + mKey).exists());
    }

    /**
     * Prefers a path given to setBlob, then the key attribute joined to the manifest directory,
     * else null.
     */
    private String getBlob() {
        if (mBlob == null) {
            if (mKey != null) {
                return mManifest.getPath().getPath() + "/" + mKey;
            }
        } else {
            return mBlob;
        }

        return null;
    }

    /**
     * Opens href under the product path; any exception while getting the driver or opening the
     * file is logged and null is returned.
     */
    public InputStream openEncryptedInputStream(String href) {
        try {
            return new FoundationInputStream(this, mUri.getPath() + "/" + href, getBlob(), mFoundationContext.getApp(), mFoundationContext.getUsr());
        } catch (Exception e) {
            MLLog.e(TAG, e.toString(), e);
        }

        return null;
    }

    /**
     * Decodes the whole file as UTF-8; a null stream or a read failure yields an empty string, not
     * null.
     */
    public String getStringFromEncryptedFile(String href) {
        try {
            InputStream in = openEncryptedInputStream(href);
            return convertStreamToString(in);
        } catch (Exception e) {
            MLLog.e(TAG, e.toString(), e);
        }

        return null;
    }

    private String convertStreamToString(InputStream is) {
        try {
            if (is != null) {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new InputStreamReader(is, "UTF-8");
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // The stream is closed even when reading fails.
                    is.close();
                }
                return writer.toString();
            } else {
                return "";
            }
        } catch (Exception e) {
            MLLog.e(TAG, e.toString(), e);
        }

        return "";
    }

    /**
     * Reads the stream one byte at a time into memory; writing the int keeps only its low 8 bits,
     * so byte values are preserved. Returns null on failure.
     */
    private InputStream openByteArrayInputStream(InputStream is) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            int ch;
            while ((ch = is.read()) != -1) {
                os.write((char)ch);
            }
            return new ByteArrayInputStream(os.toByteArray());
        } catch (Exception e) {
            MLLog.e(TAG, e.toString(), e);
        }

        return null;
    }

    public Manifest getManifest() {
        return mManifest;
    }

    /**
     * Creates the native driver once per product; later calls return the cached handle and ignore
     * their arguments. FoundationInputStream calls it under its static lock.
     */
    protected long getDriver(String contentPath, String keyPath, byte[] app, byte[] usr) {
        if (mDriver == -1) {
            mDriver = CLayer.mlu_get_or_create_driver(keyPath, app, usr);
        }

        return mDriver;
    }
}
