/*
 * A Drawable that paints one flat colour over its bounds and reports those bounds as its size.
 */
package com.evdarix.lib.pdf.library.ui.display;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stands for content drawn elsewhere: its intrinsic size is its bounds, and it fills them with
 * its colour (0 draws nothing).
 */
public class PlaceholderDrawable extends Drawable {
    private final Paint paint = new Paint();

    public PlaceholderDrawable(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // A colour with zero alpha, or setAlpha(0), skips the drawRect call entirely.
        if (paint.getAlpha() != 0) {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size follows setBounds, so before bounds are set it is 0 x 0.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported whatever the colour, since setAlpha can change the paint's alpha
        // at any time.
        return PixelFormat.TRANSLUCENT;
    }
}
