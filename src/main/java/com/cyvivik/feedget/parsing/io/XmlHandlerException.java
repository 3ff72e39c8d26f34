/*
 * Checked exception pairing a message with the cause that triggered it.
 */
package com.cyvivik.feedget.parsing.io;

public class XmlHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
