package com.gartatia.android.utils;

import android.content.Context;

/**
 * Permet de creer le corps SOAP de la requete des cotations de bourse.
 */
public class XMLBourseBuilderUtils {

    /**
     * The answer holds one Quote element per quote (see XmlHandlersApplyBourse).
     */
    public static String writeXMLForBourseUpdate(Context context) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetQuotes/></soap:Body>"
                + "</soap:Envelope>";
    }
}
