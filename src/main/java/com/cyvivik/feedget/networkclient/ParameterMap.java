package com.cyvivik.feedget.networkclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters of a GET, kept in the order they were added. A null value sends the key alone.
 */
public class ParameterMap {

    private final List<String[]> mParameters = new ArrayList<String[]>();

    public ParameterMap add(String key, String value) {
        mParameters.add(new String[] { key, value });
        return this;
    }

    /**
     * Keys are written as they are; values are URL-encoded in UTF-8.
     */
    String toQueryString() {
        final StringBuilder query = new StringBuilder();
        for (String[] parameter : mParameters) {
            if ( query.length() > 0 ) {
                query.append('&');
            }
            query.append(parameter[0]);
            if ( parameter[1] != null ) {
                try {
                    query.append('=').append(URLEncoder.encode(parameter[1], "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query.toString();
    }
}
