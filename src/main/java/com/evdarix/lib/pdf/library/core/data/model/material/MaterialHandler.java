/*
 * A SAX handler that turns material.xml into Material pages and metadata. It counts how many
 * elements of each local name are currently open and uses those counts as context. A page element
 * inside exactly one data element creates a Page; ldpage, thumbnail, hdpage, tileset and tile
 * inside that page then fill in the current Page. Outside data, a navigation element inside
 * document sets the direction, and text inside title or subtitle becomes the material's title or
 * subtitle.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class MaterialHandler extends DefaultHandler {
    final Material material;
    private Page currentPage;
    /**
     * Tracks open-element depth per local name. An entry is removed when its count drops to zero.
     */
    private Hashtable<String, Integer> elementCounts = new Hashtable<>();
    private final StringBuilder textBuffer = new StringBuilder();

    public MaterialHandler(Material material) {
        this.material = material;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Counted before the checks below, so a page element already counts as one open page when
        // it is handled.
        elementCounts.put(localName, elementCounts.containsKey(localName) ? elementCounts.get(localName) + 1 : 1);
        // Cleared at each start tag, so text chunks only collect within the latest element.
        textBuffer.setLength(0);
        if (getOpenCount("data") == 1) {
            if (localName.equals("page")) {
                PDFLog.d(Material.logTag, "Material() -> page " + attributes.getValue("", "id"));
                // The index is the number of pages added so far, so pages are numbered 0, 1, 2 in
                // document order. Width and height are required; a missing one makes Float.valueOf
                // throw.
                currentPage = new Page(
                        material,
                        material.pages.size(),
                        attributes.getValue("", "id"),
                        attributes.getValue("", "label"),
                        attributes.getValue("", "title"),
                        Float.valueOf(attributes.getValue("", "width")),
                        Float.valueOf(attributes.getValue("", "height")));
                material.pagesById.put(currentPage.getPageId(), currentPage);
                material.pages.add(currentPage);
            } else {
                if (getOpenCount("page") == 1) {
                    if (localName.equals("ldpage")) {
                        PDFLog.d(Material.logTag, "Material() -> page " + currentPage.getPageId() + " -> ldpage " + attributes.getValue("", "src"));
                        // encrypted is true only for "1" or "true"; an absent or other value gives
                        // false. This relies on an enclosing page element having set currentPage.
                        currentPage.setLdPage(attributes.getValue("", "format"), attributes.getValue("", "src"), attributes.getValue("", "encrypted") != null && (attributes.getValue("", "encrypted").equals("1") || attributes.getValue("", "encrypted").equals("true")));
                    } else if (localName.equals("thumbnail")) {
                        PDFLog.d(Material.logTag, "Material() -> page " + currentPage.getPageId() + " -> thumbnail " + attributes.getValue("", "src"));
                        currentPage.setThumbnail(attributes.getValue("", "format"), attributes.getValue("", "src"), attributes.getValue("", "encrypted") != null && (attributes.getValue("", "encrypted").equals("1") || attributes.getValue("", "encrypted").equals("true")));
                    } else if (localName.equals("hdpage")) {
                        PDFLog.d(Material.logTag, "Material() -> page " + currentPage.getPageId() + " -> hdpage " + attributes.getValue("", "src"));
                        currentPage.setHdPage(attributes.getValue("", "format"), attributes.getValue("", "src"), attributes.getValue("", "encrypted") != null && (attributes.getValue("", "encrypted").equals("1") || attributes.getValue("", "encrypted").equals("true")));
                    } else if (localName.equals("tileset")) {
                        PDFLog.d(Material.logTag, "Material() -> tileset " + Integer.valueOf(attributes.getValue("", "xcount")) + "x" + Integer.valueOf(attributes.getValue("", "ycount")));
                        // A new tile set replaces any earlier one on the page. Tiles that follow
                        // are added to this set, in order.
                        currentPage.setTileSet(new TileSet(currentPage, Integer.valueOf(attributes.getValue("", "xcount")), Integer.valueOf(attributes.getValue("", "ycount"))));
                    } else if (getOpenCount("tileset") == 1 && localName.equals("tile")) {
                        PDFLog.d(Material.logTag, "Material() -> tile " + attributes.getValue("", "src"));
                        currentPage.getTileSet().addTile(new Tile(currentPage.getTileSet(), attributes.getValue("", "format"), attributes.getValue("", "src"), Integer.valueOf(attributes.getValue("", "width")), Integer.valueOf(attributes.getValue("", "height")), attributes.getValue("", "encrypted") != null && (attributes.getValue("", "encrypted").equals("1") || attributes.getValue("", "encrypted").equals("true"))));
                    }
                }
            }
        } else {
            if (getOpenCount("document") == 1) {
                if (localName.equals("navigation")) {
                    material.navigationDirection = attributes.getValue("", "direction");
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (getOpenCount("document") == 1) {
            // SAX may deliver one text in several calls. Appending each chunk to the buffer keeps
            // the field holding the full text read so far.
            String text = new String(ch).substring(start, start + length);
            if (getOpenCount("title") == 1) {
                PDFLog.d(Material.logTag, "Material() -> title = " + text);
                material.title = textBuffer.append(text).toString();
            } else if (getOpenCount("subtitle") == 1) {
                PDFLog.d(Material.logTag, "Material() -> subtitle = " + text);
                material.subtitle = textBuffer.append(text).toString();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (elementCounts.containsKey(localName)) {
            // Decrements the depth. An end tag with no open count is ignored.
            if (elementCounts.get(localName) <= 1) {
                elementCounts.remove(localName);
            } else {
                elementCounts.put(localName, elementCounts.get(localName) - 1);
            }
        }
    }

    private int getOpenCount(String elementName) {
        if (elementCounts.containsKey(elementName)) {
            return elementCounts.get(elementName);
        }
        return 0;
    }
}
