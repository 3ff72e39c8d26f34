/*
 * Reads the decrypted bytes of one content file through a native driver handle obtained from its
 * Product and a file handle opened on the path; close releases both and purges the native driver
 * cache.
 */
package com.evdarix.foundation;

import java.io.InputStream;

/**
 * A decrypting InputStream
 */
public class FoundationInputStream extends InputStream {
	/**
	 * Static, so driver lookup and file open are serialized across all instances.
	 */
	private static Object sLock = new Object();

	private long mDriver;
	private long mFd;
	private boolean mClosed = false;

	public FoundationInputStream(Product product, String path, String key, byte[] app, byte[] usr) {
		// Prevent multiples threads from trying to open multiple drivers
		synchronized (sLock) {
			mDriver = product.getDriver(path, key, app, usr);
			mFd = CLayer.mlu_driver_open(mDriver, path);
		}
	}

	@Override
	public int read() {
		byte[] ret = new byte[1];
		if (CLayer.mlu_driver_read(mDriver, mFd, ret, 1) == 1) {
			// Masks to 0..255 so byte 0xFF is not mistaken for end of stream.
			return ret[0] & 0xff;
		} else {
			return -1;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) {
		byte[] tmp = new byte[len];
		int n = (int)CLayer.mlu_driver_read(mDriver, mFd, tmp, len);
		for (int i = 0; i < len; ++i) {
			b[off + i] = tmp[i];
		}
		// A native count of 0 is reported as end of stream.
		return n == 0 ? -1 : n;
	}

	@Override
	public int read(byte[] buffer) {
		int n = (int)CLayer.mlu_driver_read(mDriver, mFd, buffer, buffer.length);
		return n == 0 ? -1 : n;
	}

	@Override
	public synchronized void close() {
		// mClosed makes repeated close calls, including the one from finalize, do nothing after
		// the first.
		if (!mClosed) {
			mClosed = true;
			CLayer.mlu_driver_close(mDriver, mFd);
			CLayer.mlu_purge_drivers_cache();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
}
