/*
 * Lists the box kinds, each paired with the tag string used in box data.
 */
package com.evdarix.lib.pdf.library.core.data.model.boxes;

import android.text.TextUtils;

public enum BoxType {

    ARTICLE("article"),

    OTHERS("others");

    BoxType(String tag) {
        this.tag = tag;
    }

    public final String tag;

    /**
     * Any tag other than "article", null included, maps to OTHERS.
     */
    public static BoxType fromTag(String tag) {
        return TextUtils.equals(ARTICLE.tag, tag) ? ARTICLE : OTHERS;
    }

}
