/*
 * Supplies the bitmap pixel format, RGB_565 with no alpha, that the PlugPDF renderer is set to.
 */
package com.evdarix.lib.pdf.core.image.config;

import android.graphics.Bitmap;

public class ImageConfig {

    public static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.RGB_565;
    }

}
