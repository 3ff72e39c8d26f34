package com.cyvivik.feedget.parsing.io;

public class JsonHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public JsonHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
