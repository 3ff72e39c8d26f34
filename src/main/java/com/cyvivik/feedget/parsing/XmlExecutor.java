package com.cyvivik.feedget.parsing;

import android.content.ContentResolver;

import com.cyvivik.feedget.parsing.io.XmlHandlerApply;
import com.cyvivik.feedget.parsing.io.XmlHandlerException;

import java.io.InputStream;

/**
 * Hands an XML stream to a handler. Any failure comes out as an XmlHandlerException.
 */
public class XmlExecutor {

    private final ContentResolver mResolver;

    public XmlExecutor(ContentResolver resolver) {
        mResolver = resolver;
    }

    public boolean executeAndInsert(InputStream is, XmlHandlerApply handler) throws XmlHandlerException {
        try {
            return handler.parse(is, mResolver);
        } catch (Exception e) {
            throw new XmlHandlerException("XML not parsed", e);
        }
    }
}
