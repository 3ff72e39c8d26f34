/*
 * Image view for one railway thumbnail item, which may show one or more pages side by side.
 * RailwayImages sets the positions and page list, then starts the first load with this view as the
 * Picasso target. Each loaded bitmap is appended to a BitmapStrip, and the next page is requested
 * until all are in. While the strip is incomplete a circular progress indicator is drawn. Page
 * numbers are drawn across the width, and, when highlighted, so is a selection frame whose
 * coordinates a background runnable computes from size and padding.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.ui.display.image.BitmapStrip;
import com.evdarix.lib.pdf.library.ui.display.image.ImageLoader;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;
import com.evdarix.lib.pdf.library.ui.navigation.views.CircularProgressDrawer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class PdfRailwayView extends ImageView implements Target
{
    /**
     * Ratio of width to content height used by onMeasure; the default of 0 makes the width equal
     * to the horizontal padding alone.
     */
    public double ratio;

    private boolean highlighted;

    /**
     * Each array holds two line segments of four floats for Canvas.drawLines, filled by
     * RailwayLayoutRunnable.
     */
    float[] selectionLines;
    float[] indicatorLines;

    private Paint selectedStrokePaint;

    Paint textPaint;

    private CacheEntry cache;
    private List<Page> pages;
    public PdfRailwayView(Context context)
    {
        super(context);
        initialize();
    }

    public PdfRailwayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public PdfRailwayView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    private Paint selectedPaint;
    int selectedThickness;
    int halfThickness;
    /**
     * Nine-float buffer that RailwayLayoutRunnable fills with the image matrix values.
     */
    float[] matrixValues;
    private int[] currentPositions;
    private CircularProgressDrawer railwayRenderer;

    private void initialize()
    {
        railwayRenderer = new CircularProgressDrawer();
        railwayRenderer.attachToView(this);
        railwayRenderer.setProgress(0);

        selectionLines = new float[8];
        indicatorLines = new float[8];
        matrixValues = new float[9];

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // The context must be a PdfReaderActivity because its colors are read below; any other
        // context makes this cast throw.
        PdfReaderActivity pdfReaderActivity = (PdfReaderActivity)getContext();

            selectedThickness = ResourceCache.getInstance().getDimensionPixelSize(R.dimen.pdf_railway_selected_thickness_horizontal);

        // Integer division, so a thickness of 5 gives a half of 2.
        halfThickness = selectedThickness / 2;

        // fill
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(pdfReaderActivity.tiledBundle.railwayColorSelected);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStrokeWidth(selectedThickness);

        selectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedStrokePaint.setColor(pdfReaderActivity.tiledBundle.railwayColorSelected);
        selectedStrokePaint.setStyle(Paint.Style.FILL);
        selectedStrokePaint.setStrokeWidth(selectedThickness);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(pdfReaderActivity.tiledBundle.railwayColorText);
        textPaint.setTextSize(ResourceCache.getInstance().getDimensionPixelSize(R.dimen.pdf_railway_selected_text_size));

        imageLoader = new BitmapStrip(this, bitmapPaint);
    }

    public void setRatio(double ratio)
    {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();

        // Width follows the measured height: content height times ratio, plus horizontal padding.
        // With height 200, total vertical padding 20 and ratio 0.75, the content is 180 and the
        // width is 135 plus the left and right padding.
        int newWidth = (int) ((height - getPaddingTop() - getPaddingBottom()) * ratio) + getPaddingLeft() + getPaddingRight();
        int newHeight = height;

        setMeasuredDimension(newWidth, newHeight);

    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateLines();
    }

    private void updateLines()
    {
        if (getDrawable() != null)
        {
            // Line positions are recomputed on a new thread each time a drawable is set or the
            // size changes, and onDraw reads them later.
            new Thread(new RailwayLayoutRunnable(this)).start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLines();

        railwayRenderer.updateBounds(w, h, oldw, oldh);

    }

    public void setTextColor(int color) {
        textPaint.setColor( color);

    }
    public void setSelectedColor(int color)
    {
        bitmapPaint.setColor(color);
    }

    public void setHighlighted(boolean value, boolean transitionEnabled)
    {
        if (value != highlighted)
        {
            highlighted = value;

            // Without a transition the new state only shows on the next redraw, because no
            // invalidate is requested.
            if (transitionEnabled)
            {
                postInvalidateOnAnimation();
            }
        }
    }
    int textY = 0;

    private BitmapStrip imageLoader;
    protected Paint bitmapPaint;
    public void setTileBitmap(int index, Bitmap bitmap)
    {
        // index is the slot in the strip; onBitmapLoaded passes the current count, so slots fill
        // in load order.
        imageLoader.putBitmap(index, bitmap);
    }

    public void clearTiles()
    {
        imageLoader.clear();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The spinner stops once every position has a bitmap; until then it is drawn beneath the
        // strip.
        if (currentPositions != null && imageLoader.getCount() == currentPositions.length)
        {
            railwayRenderer.setStopped(true);
        }
        else
        {
            railwayRenderer.setStopped(false);
            railwayRenderer.drawProgress(canvas);
        }

        imageLoader.draw(canvas);

        if (currentPositions != null) {
            // Each page gets an equal slot, and its 1-based number is drawn at the slot's center:
            // a width of 300 with two pages gives extraSpace 75, placing the numbers at x 75 and
            // 225.
            int extraSpace = getWidth() / ((currentPositions.length) * 2);

            int xpos = extraSpace;
            for (int pageIndex : currentPositions) {
                canvas.drawText(String.valueOf(pageIndex + 1), xpos, textY, textPaint);
                xpos += 2 * extraSpace;
            }
        }

        if (highlighted)
         {
            canvas.drawLines(selectionLines, selectedPaint);
            canvas.drawLines(indicatorLines, selectedStrokePaint);

        }

    }

    public void setCurrentPosition(int[] position) {
        this.currentPositions = position;

        // New positions discard bitmaps loaded for the previous ones, so the count used in
        // onBitmapLoaded starts again at zero.
        imageLoader.clear();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The current bitmap count is the slot for this bitmap. The next page is then requested
        // with this view as target, so pages load strictly one at a time. After the last page the
        // strip is laid out, which shows it and stops the spinner.
        setTileBitmap(imageLoader.getCount(), bitmap);
        if(imageLoader.getCount() == currentPositions.length)
            imageLoader.layout();
        else {
            String url = RailwayImages.getPageUrl(cache, pages.get(imageLoader.getCount()));
            ImageLoader.loadImage(getContext(), url, this);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {

    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }

    public void setSource(CacheEntry cache, List<Page> pages) {
        // Only the first cache passed in is kept; later calls replace just the page list.
        if(this.cache == null)
            this.cache = cache;
        this.pages= pages ;
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        railwayRenderer.reset();
    }
}
