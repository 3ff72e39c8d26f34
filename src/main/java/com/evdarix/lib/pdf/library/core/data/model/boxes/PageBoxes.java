/*
 * Loads the content boxes of one page from the product's box files. findBoxFile scans the
 * product's content/boxes folder once per product path and maps each numbered .plist to a
 * zero-based page index. That map is cached in a static table shared by every instance. The
 * constructor then parses the page's plist, records the page size that box coordinates are
 * measured in, and builds a ContentBox for each entry it keeps.
 */
package com.evdarix.lib.pdf.library.core.data.model.boxes;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.core.data.xmlwise.PlistParser;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageBoxes {
    /**
     * Keyed by product folder path; each value maps a zero-based page index to the box file's
     * absolute path. Filling the table is synchronized on the map itself.
     */
    protected static HashMap<String, HashMap<Integer, String>> boxFilesByPath = new HashMap<>();

    protected ArrayList<ContentBox> boxes = new ArrayList<>();
    /**
     * These stay 0 when the page has no box file.
     */
    protected float pageWidth = 0;
    protected float pageHeight = 0;

    protected Product product;
    protected Page page;

    /**
     * With allTypes false, only entries typed "article" are kept; entries with no type are skipped
     * in both modes. Any error while parsing is logged and leaves the boxes read so far.
     */
    public PageBoxes(Product product, Page page, boolean allTypes) {
        this.product = product;
        this.page = page;
        String boxFile = findBoxFile();
        if (boxFile != null) {
            try {
                PDFLog.d("Box_Tag", "loading box file " + boxFile);
                Map<String, Object> attr = PlistParser.parse(boxFile);
                // Set before any box is built, since each ContentBox divides by these sizes.
                this.pageWidth = Float.valueOf("" + attr.get("MLPageWidth"));
                this.pageHeight = Float.valueOf("" + attr.get("MLPageHeight"));
                if (attr.containsKey("MLPageBoxes")) {
                    ArrayList<Map<String, Object>> boxAttrs = (ArrayList<Map<String, Object>>) attr.get("MLPageBoxes");
                    for (Map<String, Object> boxAttr : boxAttrs) {
                        if (allTypes) {
                            if (boxAttr.get("MLBoxType") != null) {
                                boxes.add(new ContentBox(this, boxAttr));
                            }
                        } else {
                            if (boxAttr.get("MLBoxType") != null && "article".equals((String) boxAttr.get("MLBoxType"))) {
                                boxes.add(new ContentBox(this, boxAttr));
                            }
                        }
                    }
                }
            } catch (Throwable thr) {
                PDFLog.e("Box_Tag", thr.getMessage());
            }
        }
    }

    public String findBoxFile() {
        synchronized (boxFilesByPath) {
            if (!boxFilesByPath.containsKey(product.getUri().getPath())) {
                HashMap<Integer, String> boxFileByPage = new HashMap<>();
                File boxFolder = new File(product.getUri().getPath() + "/content/boxes");
                if (boxFolder.exists()) {
                    String[] files = boxFolder.list();
                    for (String file : files) {
                        if (file.endsWith(".plist")) {
                            String pageIndexString = file.replace(".plist", "");
                            // Leading zeros are dropped before parsing, so "0003.plist" becomes 3
                            // and is stored as page index 2.
                            while (pageIndexString.startsWith("0")) {
                                pageIndexString = pageIndexString.substring(1);
                            }
                            boxFileByPage.put(Integer.valueOf(pageIndexString) - 1, new File(boxFolder, file).getAbsolutePath());
                        }
                    }
                }
                boxFilesByPath.put(product.getUri().getPath(), boxFileByPage);
            }
        }
        // Returns null when the page's index has no box file.
        return boxFilesByPath.get(product.getUri().getPath()).containsKey(page.getIndex()) ? boxFilesByPath.get(product.getUri().getPath()).get(page.getIndex()) : null;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    public Product getProduct() {
        return product;
    }

    public Page getPage() {
        return page;
    }

    public ContentBox[] getBoxes() {
        return boxes.toArray(new ContentBox[boxes.size()]);
    }
}
