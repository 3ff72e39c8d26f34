package com.epapyrus.plugpdf.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the entry point of the commercial PlugPDF SDK (not available here). It holds no
 * licences: init refuses every key. Pages are opened and drawn by the stand-in PDFDocument.
 */
public class PlugPDF {
    static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public static void init(Context context, String licenseKey) {
        throw new PlugPDFException.InvalidLicense("no licence for " + licenseKey);
    }

    public static void setBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }
}
