/*
 * Represents one page of the material: its id, label, title, position, and a PageBundle holding
 * its size and image sources. MaterialHandler creates pages, then calls the setters as it meets
 * ldpage, thumbnail, hdpage and tileset elements. Creating a Page immediately loads its article
 * boxes through PageBoxes. PageBundle is the Parcelable part, so the page's size and sources can
 * be passed inside a Parcel.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdarix.lib.pdf.library.core.data.model.boxes.PageBoxes;
import com.evdarix.lib.pdf.library.utils.ParcelBooleans;

public class Page {

    private Material material;
    private String pageId;
    private String label;
    private String title;
    private PageBundle bundle = new PageBundle();
    private int index;
    private TileSet tileSet;
    private PageBoxes boxes;

    public Page(Material material, int index, String pageId, String label, String title, float width, float height) {
        this.material = material;
        this.pageId = pageId;
        this.label = label;
        this.title = title;
        this.bundle.width = width;
        this.bundle.height = height;
        // Landscape only when strictly wider than tall; a square page counts as portrait.
        this.bundle.landscape = width > height;
        this.index = index;
        // Only "article" boxes are loaded, and the Material must already know its product.
        boxes = new PageBoxes(material.getProduct(), this, false);
    }

    public PageBoxes getBoxes() {
        return boxes;
    }

    public int getIndex() {
        return index;
    }

    public String getPageId() {
        return pageId;
    }

    public float getWidth() {
        return bundle.width;
    }

    public float getHeight() {
        return bundle.height;
    }

    public String getThumbnailSrc() {
        return bundle.thumbnailSrc;
    }

    public void setThumbnail(String format, String src, Boolean encrypted) {
        bundle.thumbnailFormat = format;
        bundle.thumbnailSrc = src;
        bundle.thumbnailEncrypted = encrypted;
    }

    public void setLdPage(String format, String src, Boolean encrypted) {
        bundle.ldFormat = format;
        bundle.ldSrc = src;
        bundle.ldEncrypted = encrypted;
    }

    /**
     * A "#n" suffix gives the page number inside the source. "book.pdf#4" stores src "book.pdf"
     * and index 4; without "#" the index is 1. A non-numeric suffix throws.
     */
    public void setHdPage(String format, String src, Boolean encrypted) {
        int hashPos = src.lastIndexOf("#");
        if (hashPos != -1) {
            bundle.hdPageIndex = Integer.valueOf(TextUtils.substring(src, hashPos + 1, src.length()));
        } else {
            bundle.hdPageIndex = 1;
        }
        bundle.hdFormat = format;
        bundle.hdSrc = hashPos != -1 ? TextUtils.substring(src, 0, hashPos) : src;
        bundle.hdEncrypted = encrypted;
    }

    public void setTileSet(TileSet tileSet) {
        this.tileSet = tileSet;
    }

    public TileSet getTileSet() {
        return tileSet;
    }

    public PageBundle getBundle() {
        return bundle;
    }

    /**
     * Holds the flattened image sources and size of a page, written to and read from a Parcel in a
     * fixed order.
     */
    public static class PageBundle implements Parcelable {

        public float width, height;
        public boolean landscape;

        public String thumbnailFormat, thumbnailSrc;
        public boolean thumbnailEncrypted;
        public int hdPageIndex;
        public String hdFormat, hdSrc;
        public boolean hdEncrypted;
        public String ldFormat, ldSrc;
        public boolean ldEncrypted;

        public PageBundle() {
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them; reordering either side
         * mixes up the values.
         */
        public PageBundle(Parcel in) {
            thumbnailFormat = in.readString();
            thumbnailSrc = in.readString();
            thumbnailEncrypted = ParcelBooleans.fromInt(in.readInt());
            hdFormat = in.readString();
            hdSrc = in.readString();
            hdEncrypted = ParcelBooleans.fromInt(in.readInt());
            ldFormat = in.readString();
            ldSrc = in.readString();
            ldEncrypted = ParcelBooleans.fromInt(in.readInt());
            hdPageIndex = in.readInt();
            width = in.readFloat();
            height = in.readFloat();
            landscape = ParcelBooleans.fromInt(in.readInt());
        }

        public static final Creator<PageBundle> CREATOR = new PageBundleCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thumbnailFormat);
            dest.writeString(thumbnailSrc);
            dest.writeInt(ParcelBooleans.toInt(thumbnailEncrypted));
            dest.writeString(hdFormat);
            dest.writeString(hdSrc);
            dest.writeInt(ParcelBooleans.toInt(hdEncrypted));
            dest.writeString(ldFormat);
            dest.writeString(ldSrc);
            dest.writeInt(ParcelBooleans.toInt(ldEncrypted));
            dest.writeInt(hdPageIndex);
            dest.writeFloat(width);
            dest.writeFloat(height);
            dest.writeInt(ParcelBooleans.toInt(landscape));
        }
    }

}
