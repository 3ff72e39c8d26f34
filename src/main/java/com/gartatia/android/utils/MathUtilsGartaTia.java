package com.gartatia.android.utils;

import android.content.Context;

public class MathUtilsGartaTia {

    /**
     * Density-independent pixels to pixels, rounded to nearest.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Modulo that is never negative: Mod(5, 4) = 1, Mod(-1, 4) = 3.
     */
    public static int Mod(int a, int n) {
        int result = a % n;
        return (result < 0) ? result + n : result;
    }
}
