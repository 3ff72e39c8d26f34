package com.evdarix.foundation;

/**
 * Thrown when a complete archive cannot be unpacked.
 */
public class InvalidCompleteArchiveException extends Exception {

    public InvalidCompleteArchiveException(String msg) {
        super(msg);
    }
}
