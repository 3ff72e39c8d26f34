package com.evdarix.lib.pdf.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evdarix.lib.pdf.library.R;

/**
 * Small helpers of the reader: booleans in parcels, page sizes, rects, device and permissions.
 */
public class ParcelBooleans {

    public static boolean fromInt(int value) {
        return value != 0;
    }

    public static boolean toBoolean(int value) {
        return fromInt(value);
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Sets out to the size w x h scaled to the width targetW, keeping the aspect ratio.
     */
    public static void scaleToWidth(Rect out, float w, float h, float targetW) {
        out.set(0, 0, Math.round(targetW), Math.round(h * targetW / w));
    }

    /**
     * Sets out to the size w x h scaled to the height targetH, keeping the aspect ratio.
     */
    public static void scaleToHeight(Rect out, float w, float h, float targetH) {
        out.set(0, 0, Math.round(w * targetH / h), Math.round(targetH));
    }

    public static boolean haveSameSize(RectF a, RectF b) {
        return a.width() == b.width() && a.height() == b.height();
    }

    public static boolean rectsEqual(RectF a, RectF b) {
        return a.equals(b);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The action bar height of the context's theme, 0 when the theme does not give one.
     */
    public static int getActionBarSize(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        int size = a.getDimensionPixelSize(0, 0);
        a.recycle();
        return size;
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 1;
    }

    public static void requestPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    /**
     * The exponent p, at least 1, of the smallest power of two 2^p that is not below n.
     */
    public static int getPowerOfTwoExponent(int n) {
        int p = 1;
        while ((1 << p) < n) {
            p++;
        }
        return p;
    }
}
