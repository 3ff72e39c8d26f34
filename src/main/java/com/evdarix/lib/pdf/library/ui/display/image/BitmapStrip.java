package com.evdarix.lib.pdf.library.ui.display.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.ImageView;

import com.evdarix.lib.pdf.library.ui.display.PlaceholderDrawable;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * As PhotoView can only handle one bitmap (ImageView setImageDrawable()).
 * We have to build a placeholder drawable to display several bitmaps inside
 * {@link ImageView} body.
 */
public class BitmapStrip {
    /**
     * TreeMaps, so values() iterates by ascending index. That order sets the left-to-right
     * placement in drawBitmaps.
     */
    private Map<Integer, Pair<Integer, Integer>> boundsByIndex;
    private Map<Integer, Bitmap> bitmaps;
    /**
     * Sizes are recorded at put time, with 0 for a null bitmap.
     */
    private SparseArray<Integer> widths;
    private SparseArray<Integer> heights;

    private final WeakReference<ImageView> viewRef;

    private Drawable placeholder;
    private final Paint paint;

    public BitmapStrip(ImageView view, Paint paint) {
        this.boundsByIndex = new TreeMap<>();
        this.bitmaps = new TreeMap<>();
        this.widths = new SparseArray<>();
        this.heights = new SparseArray<>();

        this.viewRef = new WeakReference<>(view);
        this.placeholder = new PlaceholderDrawable(0);

        this.paint = paint;
    }

    public int getCount() {
        return bitmaps.size();
    }

    /**
     *
     * @return the width of the drawable ; 0 if {@link #layout()} wasn't called
     */
    public int getDrawableWidth() {
        return placeholder.getBounds().width();
    }

    /**
     *
     * @return the height of the drawable ; 0 if {@link #layout()} wasn't called
     */
    public int getDrawableHeight() {
        return placeholder.getBounds().height();
    }

    /**
     * Add a bitmap to the bitmap set.
     * {@link #layout()} should be called if you ask {@link #getDrawableWidth()}
     *
     * @param i the bitmap index ; used to determine the position of the bitmap
     * @param bitmap the bitmap
     */
    public void putBitmap(int i, Bitmap bitmap) {
        bitmaps.put(i, bitmap);
        widths.put(i, measureWidth(bitmap));
        heights.put(i, measureHeight(bitmap));
    }

    /**
     *
     * @return the width (in pixels) of the bitmap at position i
     */
    public int getBitmapWidth(int i) {
        Integer integer = widths.get(i);
        return integer == null ? 0 : integer;
    }

    /**
     * @return the width (in pixels) of the bitmap
     */
    private int measureWidth(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /**
     *
     * @return the height (in pixels) of the bitmap at position i
     */
    public int getBitmapHeight(int i) {
        Integer integer = heights.get(i);
        return integer == null ? 0 : integer;
    }

    /**
     * @return the height (in pixels) of the bitmap
     */
    private int measureHeight(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /**
     *
     * @param i the bitmap slot index
     * @return true if there is a bitmap
     */
    public boolean isIndexLoaded(int i) {
        // This compares against the count only. It holds only when indices were filled
        // contiguously from 0, as PagePhotoView does.
        return i < bitmaps.size();
    }

    /**
     * Prepare drawables for bitmaps : it means there bounds are computed and the layout.
     */
    public void layout() {
        int ow = 0, oh = 0;

        // Walks indices 0 to size-1. A missing index yields null and counts as 0 width and 0
        // height.
        for (int i = 0; i < bitmaps.size(); ++i) {
            Bitmap bitmap = bitmaps.get(i);

            int w = measureWidth(bitmap);
            int h = measureHeight(bitmap);

            boundsByIndex.put(i, Pair.create(w, h));

            // Bitmaps sit side by side. For example, 600x800 and 600x850 give a 1200x850
            // placeholder.
            ow += w;
            oh = Math.max(oh, h);
        }

        placeholder.setBounds(0, 0, ow, oh);

        ImageView view = viewRef.get();
        // Installs the sized placeholder as the view's drawable, which draw() reads back.
        if (null != view)
            view.setImageDrawable(placeholder);
    }

    /**
     * Top offset that centres a bitmap vertically. For example, a drawable of 850 and a bitmap of
     * 800 give 25.
     */
    public int centerOffset(int dh, int bh) {
        return (dh - bh) / 2;
    }

    /**
     * Draw each bitmap at the right bounds
     *
     * @param canvas
     */
    public void drawBitmaps(Canvas canvas) {
        int left = 0;

        if (bitmaps.size() > 1) {
            int h0 = getBitmapHeight(0);
            int h1 = getBitmapHeight(1);

            if (h0 == h1) {
                ImageView imageView = viewRef.get();
                if (null != imageView) {
                }
            }
        }

        for (Bitmap bitmap : bitmaps.values()) {
            int t = centerOffset(placeholder.getIntrinsicHeight(), measureHeight(bitmap));
            if (null != bitmap)
                canvas.drawBitmap(bitmap, left, t, paint);

            left += measureWidth(bitmap);
        }
    }

    /**
     * Applies the image view's padding, crop and image matrix the way
     * {@link ImageView} does, then draws every bitmap of the strip.
     */
    public void draw(Canvas canvas) {
        ImageView imageView = viewRef.get();
        if (null != imageView) {
            Drawable drawable = imageView.getDrawable();
            // Nothing is drawn until the view has a drawable with a non-zero intrinsic size.
            if (null != drawable && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
                Matrix baseMatrix = imageView.getImageMatrix();

                if (null != baseMatrix
                    || imageView.getPaddingTop() != 0
                    || imageView.getPaddingLeft() != 0) {
                    // Restoring to the saved count undoes the clip, translate and matrix, so later
                    // drawing on the canvas is unaffected.
                    int saveCount = canvas.getSaveCount();
                    canvas.save();
                    if (imageView.getCropToPadding()) {
                        final int scrollX = imageView.getScrollX();
                        final int scrollY = imageView.getScrollY();
                        canvas.clipRect(scrollX + imageView.getPaddingLeft(), scrollY + imageView.getPaddingTop(),
                            scrollX + imageView.getRight() - imageView.getLeft() - imageView.getPaddingRight(),
                            scrollY + imageView.getBottom() - imageView.getTop() - imageView.getPaddingBottom());
                    }
                    // Same order as ImageView: clip to padding, shift by padding, then apply the
                    // image matrix.
                    canvas.translate(imageView.getPaddingLeft(), imageView.getPaddingTop());

                    if (null != baseMatrix) {
                        canvas.concat(baseMatrix);
                    }

                    drawBitmaps(canvas);
                    canvas.restoreToCount(saveCount);
                } else {
                    // With no matrix and no top or left padding, the bitmaps draw straight in view
                    // coordinates.
                    drawBitmaps(canvas);
                }
            }
        }
    }

    /**
     * Empties the bitmaps, so getCount and isIndexLoaded start again from 0.
     */
    public void clear() {
        boundsByIndex.clear();
        bitmaps.clear();
        widths.clear();
        heights.clear();
    }
}
