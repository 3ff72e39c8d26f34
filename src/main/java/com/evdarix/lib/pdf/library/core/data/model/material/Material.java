/*
 * Holds a product's page list and title data, parsed from the product's material.xml. The
 * constructor hands a MaterialHandler to a SAX reader, and the handler writes the page list, id
 * table, title, subtitle and navigation direction straight into this object. Each Page loads its
 * boxes while being created, so parsing also reads box files. A parse failure is logged with its
 * stack trace and leaves whatever was read before it.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Material {
    static final String logTag = Material.class.getName() + "_TAG";
    private Product product;
    ArrayList<Page> pages;
    Hashtable<String, Page> pagesById;
    String navigationDirection = null;
    String title, subtitle;
    private MaterialHandler handler;

    public Material(Product product) {
        // Set before parsing, because each Page the handler builds asks for the product.
        this.product = product;
        this.pagesById = new Hashtable<String, Page>();
        this.pages = new ArrayList<Page>();
        handler = new MaterialHandler(this);

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            PDFLog.i(logTag, "parse material.xml");
            try (FileInputStream in = new FileInputStream(this.product.getUri().getPath() + "/material.xml")) {
                reader.parse(new InputSource(in));
            }
        } catch (Exception ex) {
            PDFLog.e(logTag, "Material() -> " + ex.toString());
            for (StackTraceElement sti : ex.getStackTrace()) {
                PDFLog.e(logTag, "    " + sti.toString());
            }
        }
    }

    /**
     * Clamps both ends to the list, so with 10 pages, (-2, 15) gives pages 0 to 9. Returns a view
     * backed by pages. A start beyond the clamped end throws.
     */
    public List<Page> getPageRange(int startPos, int endPos) {
        return pages.subList(Math.max(0, startPos), Math.min(endPos, pages.size()));
    }

    public PageBundle[] getBundles(int start, int end) {
        List<Page> pageList = getPageRange(start, end);
        final PageBundle[] result = new PageBundle[pageList.size()];
        for (int i = 0; i < pageList.size(); i++) {
            result[i] = pageList.get(i).getBundle();
        }
        return result;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Returns null for an index at or past the end.
     */
    public Page getPage(int index) {
        return pages.size() > index ? pages.get(index) : null;
    }

    public Page[] getAllPages() {
        return pages.toArray(new Page[pages.size()]);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
