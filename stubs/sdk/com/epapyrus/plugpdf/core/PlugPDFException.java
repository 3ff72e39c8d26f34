package com.epapyrus.plugpdf.core;

/**
 * Stand-in for the exceptions of the commercial PlugPDF SDK (not available here).
 */
public class PlugPDFException extends RuntimeException {

    public PlugPDFException(String msg) {
        super(msg);
    }

    public static class InvalidLicense extends PlugPDFException {
        public InvalidLicense(String msg) {
            super(msg);
        }
    }
}
