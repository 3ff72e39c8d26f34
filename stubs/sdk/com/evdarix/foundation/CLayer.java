package com.evdarix.foundation;

/**
 * Stand-in for the native content-decryption driver (a JNI library that is not available here).
 * It provides no driver: opening encrypted content fails, so the callers' error paths show.
 * Unencrypted content does not pass through this class.
 */
public class CLayer {

    public static int mlu_get_token(byte[] out, byte[] app, byte[] usr) {
        return -1;
    }

    public static long mlu_get_or_create_driver(String keyPath, byte[] app, byte[] usr) {
        return -1;
    }

    public static long mlu_driver_open(long drv, String path) {
        throw new IllegalStateException("no content-decryption driver");
    }

    public static long mlu_driver_read(long drv, long fd, byte[] buf, int len) {
        return 0;
    }

    public static void mlu_driver_close(long drv, long fd) {
    }

    public static void mlu_purge_drivers_cache() {
    }
}
