package com.evdarix.lib.pdf.library.utils;

/**
 * Tells whether the reader must pass through a feature's own screen before it opens. This app
 * ships no such module, so no feature is required.
 */
public class SecurityGuard {

    public static boolean isRequired(String feature) {
        return false;
    }
}
