package com.evdarix.foundation;

import java.io.IOException;

/**
 * Thrown when an entry of an archive cannot be read.
 */
public class InvalidFileHeaderException extends IOException {

    public InvalidFileHeaderException(String msg) {
        super(msg);
    }
}
