package com.gartatia.android.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Permet de creer le corps SOAP de la requete de recherche d'articles.
 */
public class XMLSearchBuilderUtils {

    /**
     * Results come 15 per page, page 1 first. The query is XML-escaped.
     */
    public static String writeXMLForSearchFeed(String query, int page, Context context) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><Search>"
                + "<Query>" + TextUtils.htmlEncode(query) + "</Query>"
                + "<Page>" + page + "</Page>"
                + "<PageSize>15</PageSize>"
                + "</Search></soap:Body>"
                + "</soap:Envelope>";
    }
}
