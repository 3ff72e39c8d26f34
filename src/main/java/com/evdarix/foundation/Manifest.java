/*
 * Parses manifest.xml inside a release directory with a SAX parser. Its ManifestHandler builds
 * Product objects into an ordered list and an href-keyed table. Parsing happens entirely in the
 * constructor, and any failure is only logged, leaving whatever products were read before it.
 */
package com.evdarix.foundation;

import android.net.Uri;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Manifest {
    private final static String TAG = "MLFoundation";

    private Uri mPath;
    private ManifestHandler mHandler;
    ArrayList<Product> mProducts;
    Hashtable<String, Product> mProductsByHref;
    /**
     * Self reference, read by ManifestHandler as the owner passed to each Product.
     */
    Manifest mManifest;
    FoundationContext mFoundationContext;

    public Manifest(FoundationContext context, Uri path) {
        mPath = path;
        mHandler = new ManifestHandler(this);
        mProducts = new ArrayList<Product>();
        mProductsByHref = new Hashtable<String, Product>();
        mManifest = this;
        mFoundationContext = context;

        MLLog.i(TAG, "new Manifest() from " + path.getPath() + "/manifest.xml");

        try {
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            /* Get the XMLReader of the SAXParser we created. */
            XMLReader xr = sp.getXMLReader();
            /* Do not resolve external entities */
            try {
                // External general and parameter entities are turned off; a parser that rejects
                // these features is still used as it is.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            /* Apply our ContentHandler to the XML-Reader*/
            xr.setContentHandler(mHandler);
            /* Parse the manifest file. */
            try (FileInputStream in = new FileInputStream(path.getPath() + "/manifest.xml")) {
                xr.parse(new InputSource(in));
            }
        } catch (Exception e) {
            MLLog.e(TAG, "Manifest() -> " + e.toString());
            StackTraceElement[] elems = e.getStackTrace();
            for (StackTraceElement elem : elems ) {
                MLLog.e(TAG, "    " + elem.toString());
            }
        }
    }

    /**
     * Returns null for an unknown href; with duplicate hrefs the table keeps the last product
     * while the list keeps all of them.
     */
    public Product getProduct(String href) {
        return mProductsByHref.get(href);
    }

    /**
     * A new array in manifest order on each call.
     */
    public Product[] getProducts() {
        return mProducts.toArray(new Product[mProducts.size()]);
    }

    public Uri getPath() {
        return mPath;
    }
}
