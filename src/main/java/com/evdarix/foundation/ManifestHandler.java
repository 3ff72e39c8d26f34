/*
 * SAX content handler that turns each product element into a Product and registers it on the
 * owning Manifest, while counting how deeply each element name is currently open.
 */
package com.evdarix.foundation;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ManifestHandler extends DefaultHandler {
    final Manifest mManifest;

    // ===========================================================
    // Fields
    // ===========================================================
    private Hashtable<String, Integer> mIn = new Hashtable<String, Integer>();

    // ===========================================================
    // Constructors
    // ===========================================================

    public ManifestHandler(Manifest manifest) {
        super();
        mManifest = manifest;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
        mIn.put(localName, mIn.containsKey(localName) ? mIn.get(localName) + 1 : 1);

        // Attributes are read with an empty namespace URI; a missing attribute reaches Product as
        // null.
        if (localName.equals("product")) {
            MLLog.d("MLFoundation", "Manifest() -> product " + atts.getValue("", "href"));
            // encrypted is true for any present value other than "0", "" or "false", so "1" or
            // "False" count as encrypted.
            Product product = new Product(mManifest.mManifest,
                    atts.getValue("", "href"),
                    atts.getValue("", "readername"),
                    atts.getValue("", "readerversion"),
                    atts.getValue("", "type"),
                    atts.getValue("", "encrypted") != null && !"0".equals(atts.getValue("", "encrypted")) && !"".equals(atts.getValue("", "encrypted")) && !"false".equals(atts.getValue("", "encrypted")),
                    atts.getValue("", "key"),
                    mManifest.mFoundationContext,
                    atts.getValue("", "title"),
                    atts.getValue("", "subtitle"));

            mManifest.mProducts.add(product);
            mManifest.mProductsByHref.put(product.getHref(), product);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (mIn.containsKey(localName)) {
            // A count of 1 or less removes the name, so the table never holds zero or negative
            // counts.
            if (mIn.get(localName) <= 1) {
                mIn.remove(localName);
            } else {
                mIn.put(localName, mIn.get(localName) - 1);
            }
        }
    }

    /**
     * Current nesting depth of the name, 0 when it is not open.
     */
    private int inElement(String localName) {
        return mIn.containsKey(localName) ? mIn.get(localName) : 0;
    }

}
