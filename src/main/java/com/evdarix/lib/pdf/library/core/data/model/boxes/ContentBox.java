/*
 * Represents one box on a PDF page, built from a single entry of a page's box file. The
 * constructor reads the box's content file, rectangle, type, and optional icon offset, thumbnail
 * and key from the attribute map. It converts the rectangle into fractions of the page size held
 * by the owning PageBoxes. Hit testing uses hitRect, which callers fill.
 */
package com.evdarix.lib.pdf.library.core.data.model.boxes;

import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class ContentBox {

    protected PageBoxes pageBoxes;
    protected Uri contentUri;
    protected Map<String, Object> attributes;
    protected String contentUrl;
    protected float boxLeft, boxTop, boxWidth, boxHeight;
    protected String boxType;
    protected String thumbnailPath;
    protected String apiKey;
    private final BoxType type;
    protected float iconOffsetX;
    protected float iconOffsetY;

    public final RectF boxRect;
    public final RectF spareRect = new RectF();
    public final RectF labelRect = new RectF();
    public final RectF hitRect = new RectF(); // Convenience for hit detection

    public ContentBox(PageBoxes pageBoxes, Map<String, Object> attributes) {
        this.pageBoxes = pageBoxes;
        this.attributes = attributes;
        // Content files are resolved under the product folder's content/boxes directory.
        contentUrl = (String) this.attributes.get("MLBoxContentURL");
        File baseFile = new File(pageBoxes.getProduct().getUri().getPath() + "/content/boxes", contentUrl);
        contentUri = Uri.parse("file://" + baseFile.getAbsolutePath());
        Map<String, Object> rect = (Map<String, Object>) this.attributes.get("MLBoxRect");
        // Values pass through a string, so both numbers and strings in the map parse. A missing
        // key becomes "null" and makes Float.valueOf throw NumberFormatException.
        boxLeft = Float.valueOf("" + rect.get("MLBoxLeft"));
        boxTop = Float.valueOf("" + rect.get("MLBoxTop"));
        boxWidth = Float.valueOf("" + rect.get("MLBoxWidth"));
        boxHeight = Float.valueOf("" + rect.get("MLBoxHeight"));
        // Normalized to the box file's page size. With page width 600, left 150 and width 300,
        // left becomes 0.25 and right 0.75.
        float left = boxLeft / pageBoxes.getPageWidth();
        float top = boxTop / pageBoxes.getPageHeight();
        float right = boxWidth / pageBoxes.getPageWidth() + left;
        float bottom = boxHeight / pageBoxes.getPageHeight() + top;
        boxRect = new RectF(left, top, right, bottom);
        boxType = (String) this.attributes.get("MLBoxType");
        this.type = BoxType.fromTag(boxType);
        if (this.attributes.containsKey("MLIconOffset")) {
            Map<String, Object> iconOffset = (Map<String, Object>) this.attributes.get("MLIconOffset");
            // Offsets are scaled from box-file units to the Page's own size. An offset of 60, with
            // page width 1200 and box-file width 600, becomes 120.
            iconOffsetX = (float) Float.valueOf("" + iconOffset.get("MLIconOffsetLeft")) * pageBoxes.getPage().getWidth() / pageBoxes.getPageWidth();
            iconOffsetY = (float) Float.valueOf("" + iconOffset.get("MLIconOffsetTop")) * pageBoxes.getPage().getHeight() / pageBoxes.getPageHeight();
        }
        if (this.attributes.containsKey("MLBoxThumbnail")) {
            thumbnailPath = (String) this.attributes.get("MLBoxThumbnail");
            // Keeps only the part after the last "resources/", so "a/resources/img/t.png" becomes
            // "img/t.png". Without that marker the path stays whole.
            String x[] = thumbnailPath.split("resources/");
            thumbnailPath = String.valueOf(x[x.length - 1]);
        }
        if (this.attributes.containsKey("MLBoxAPIKey")) {
            apiKey = (String) this.attributes.get("MLBoxAPIKey");
        }

    }

    /**
     * hitRect starts as an empty RectF, so this returns false until a caller sets it.
     */
    public boolean containsPoint(float x, float y) {
        return hitRect.contains(x, y);
    }

    /**
     * Takes the file name after the last slash and cuts off the last five characters, so
     * "boxes/story.html" gives "story". Returns "" for a null or empty URL.
     */
    public String getContentName() {
        return TextUtils.isEmpty(contentUrl) ? "" :
                TextUtils.substring(
                        contentUrl,
                        TextUtils.lastIndexOf(contentUrl, '/') + 1,
                        contentUrl.length() - ".html".length());
    }

    public BoxType getType() {
        return type;
    }

}
