/*
 * Draws a ring-shaped progress indicator centred in a host view. attachToView must run first: it
 * keeps a weak reference to the view, reads colors from the host PdfReaderActivity's config and
 * takes sizes from screen density. updateBounds then centres the ring. Each drawProgress draws a
 * full background ring and an arc for the current progress. Unless stopped, it then advances
 * progress by one, which posts an invalidation of the ring area so drawing repeats each animation
 * frame.
 */
package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.lang.ref.WeakReference;

public class CircularProgressDrawer
{
    private WeakReference<View> viewRef;
    private int progress;

    private Rect invalidateRect;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcBounds;

    private int arcSize;
    private int strokeWidth;
    private int backgroundColor;
    private int mainColor;
    private boolean stopped;

    private static double HALF_PI = Math.PI / 2;

    public void attachToView(View view)
    {
        viewRef = new WeakReference<>(view);
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        stopped = false;
        arcBounds = new RectF();
        invalidateRect = new Rect();

        PdfReaderActivity activity = (PdfReaderActivity) context;

        backgroundColor = activity.tiledBundle.progressColorBackground;
        mainColor = activity.tiledBundle.progressColorMain;

        // At density 2.0 the stroke is 8 px and the ring 80 px wide.
        strokeWidth = (int) (4 * density);
        arcSize = (int) (40 * density);

        backgroundPaint = new ProgressBackgroundPaint(this);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new ProgressMainPaint(this);
        progressPaint.setColor(mainColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progress = 0;
    }

    /**
     * Set the progress, restarting from zero above 110
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        // Progress from 101 to 110 still sweeps a full ring, so the ring stays full for ten frames
        // before restarting at zero.
        if (this.progress > 110)
            this.progress = 0;

        arcBounds.roundOut(invalidateRect);
        // A negative inset grows the rectangle by 4 px on each side so the stroke drawn across the
        // bounds' edges is included.
        invalidateRect.inset(-4, -4);
        viewRef.get().postInvalidateOnAnimation(invalidateRect.left, invalidateRect.top, invalidateRect.right, invalidateRect.bottom);
    }

    /**
     * Set the progress stopped state for the animation
     */
    public void setStopped(boolean stopped)
    {
        if (stopped != this.stopped)
        {
            this.stopped = stopped;
        }
    }

    /**
     * Draw the progress
     */
    public void drawProgress(Canvas canvas)
    {
        // draw the background circle
        canvas.drawArc(arcBounds, 270, 360, false, backgroundPaint);

        // A negative sweep draws counterclockwise from the top; progress 25 gives -90 degrees, a
        // quarter ring.
        canvas.drawArc(arcBounds, 270, -(((float) progress / 100.0f) * 360.0f), false, progressPaint);

        if (!stopped)
            setProgress(progress + 1);
    }

    /**
     * Update the bounds according to the parent view
     */
    public void updateBounds(int w, int h, int oldw, int oldh)
    {
        // For a 1080 by 1920 view and an 80 px ring, x is 500 and y is 920.
        int y = (h - arcSize)/2;
        int x = (w - arcSize)/2;
        arcBounds.set(x,y,x+arcSize,y+arcSize);
    }

    /**
     * Reset the progress
     */
    public void reset()
    {
        progress = 0;
    }
}
