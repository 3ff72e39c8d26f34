package com.cyvivik.feedget.networkclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public final class NetworkClientUtils {

    private NetworkClientUtils() {
    }

    /**
     * Groups the headers by name, in their order. A repeated name gets several values.
     */
    public static Map<String, List<String>> transformHeaderToMap(Header[] headers) {
        final Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if ( headers != null ) {
            for (Header header : headers) {
                List<String> values = map.get(header.getName());
                if ( values == null ) {
                    values = new ArrayList<String>();
                    map.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
        }
        return map;
    }
}
