package com.cyvivik.feedget.parsing.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns an XML answer into provider operations queued in mBatch and applied on
 * mAuthority by the subclass.
 */
public abstract class XmlHandlerApply extends DefaultHandler {

    protected static final boolean DEBUG_MODE = false;

    protected final String mAuthority;

    protected final ArrayList<ContentProviderOperation> mBatch = new ArrayList<ContentProviderOperation>();

    public XmlHandlerApply(String authority) {
        mAuthority = authority;
    }

    public abstract boolean parse(InputStream is, ContentResolver resolver) throws Exception;
}
