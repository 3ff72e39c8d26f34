/*
 * A PhotoView that loads several page images in sequence and shows them side by side through a
 * BitmapStrip, which does all of the view's drawing. The view is its own Picasso Target: each
 * loaded bitmap goes to the next free index. Then either the following page is requested or, once
 * the count equals getSrcSize, the strip is laid out and set as the drawable. Subclasses supply
 * page URLs, size bundles and the page count, and onBitmapLoaded only requests pages after the one
 * just stored.
 */
package com.evdarix.lib.pdf.library.ui.display.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.co.senab.photoview.PhotoView;

public abstract class PagePhotoView extends PhotoView implements Target {
    protected BitmapStrip strip;
    protected Paint paint;

    public PagePhotoView(Context context) {
        super(context);
        setupPaints();
    }

    public PagePhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        setupPaints();
    }

    public PagePhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupPaints();
    }

    public boolean isPageLoaded(int i) {
        return strip.isIndexLoaded(i);
    }

    /**
     * Called from every constructor, since the strip is used by onDraw and all accessors.
     */
    private void setupPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        strip = new BitmapStrip(this, paint);
    }

    public int getDrawableWidth() {
        return strip.getDrawableWidth();
    }

    public int getDrawableHeight() {
        return strip.getDrawableHeight();
    }

    public void addBitmap(int i, Bitmap bitmap) {
        strip.putBitmap(i, bitmap);
    }

    public int getBitmapWidth(int i) {
        return strip.getBitmapWidth(i);
    }

    public int getBitmapHeight(int i) {
        return strip.getBitmapHeight(i);
    }

    public void layoutBitmaps() {
        strip.layout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called; the strip applies the image matrix and padding itself.
        strip.draw(canvas);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The index is the current count, so bitmaps are stored in arrival order. For example,
        // with two stored, this one goes to index 2 and page 3 is requested next.
        int pageIndex = strip.getCount();

        addBitmap(pageIndex, bitmap);

        // All pages loaded; otherwise load the next one
        if (strip.getCount() == getSrcSize()) {
            layoutBitmaps();
        } else {
            ImageLoader.loadPageImage(getContext(), getPageUrl(strip.getCount()), getPageBundle(strip.getCount()), this);
        }
    }

    protected abstract String getPageUrl(int i);

    protected abstract PageBundle getPageBundle(int i);

    protected abstract int getSrcSize();

    /**
     * On failure nothing is requested, so the chain stops and the strip is not laid out.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) { }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) { }
}
