/*
 * Draws a circular loader centred on a touch point onto a host view's canvas: a translucent disc
 * grows, a white arc then sweeps clockwise from the top, and both finally fade out. attach must
 * run first to create the paints and rectangles. startAnimation then records the touch point and
 * three phase end times, and setRunning turns drawing on. The host calls draw from its own
 * drawing. Each draw derives progress from the elapsed time and calls setProgress, which posts
 * another invalidate, so the animation keeps redrawing itself until it fades out.
 */
package com.evdarix.lib.pdf.library.ui.articles.loader;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;

import java.lang.ref.WeakReference;

public class ArticleProgressDrawer {
    private Paint backgroundPaint;
    private Paint progressPaint;

    private int strokeWidth;
    private boolean running;
    private int progress;
    private int radius;
    private int size;

    private boolean reverse = false;

    private float centerX, centerY;

    private long startTime;
    private long firstPhaseEnd;
    private long secondPhaseEnd;
    private long thirdPhaseEnd;

    private RectF arcBounds;
    private Rect bounds;

    private WeakReference<View> viewRef;

    public void attach(View view) {
        this.viewRef = new WeakReference<>(view);

        Resources res = view.getContext().getResources();
        float density = res.getDisplayMetrics().density;

        arcBounds = new RectF();
        bounds = new Rect();

        // The stroke is 8 dp converted to pixels; for example, density 2 gives 16 px.
        strokeWidth = (int) (density * 8F);
        size =  ResourceCache.getInstance().getDimensionPixelSize(R.dimen.pdf_articles_progress_size);

        backgroundPaint = new BackgroundPaint(this);
        backgroundPaint.setColor(ResourceCache.getInstance().getColor(R.color.pdf_articles_progress_background));
        backgroundPaint.setAlpha(130);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new ProgressPaint(this);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(strokeWidth);

        progress = 0;
    }

    /**
     * Starting restores the alphas set in attach, because the outro lowers them toward zero. When
     * reverse is set, the disc shrinks during the outro and the arc is never drawn.
     */
    public void setRunning(boolean running, boolean reverse) {
        this.running = running;
        this.reverse = reverse;

        if (running) {
            backgroundPaint.setAlpha(130);
            progressPaint.setAlpha(255);
            progress = 0;
        }

        viewRef.get().postInvalidateOnAnimation();
    }

    public void setProgress(int progress) {
        this.progress = progress;

        viewRef.get().postInvalidateOnAnimation();
    }

    private void applyAlpha(Paint paint, int topAlpha, float phase) {
        paint.setAlpha((int) (topAlpha - topAlpha * phase));
    }

    public void draw(Canvas canvas) {
        if (running) {
            long current = System.currentTimeMillis();

            // intro goes from 0 to 1 over the first 180 ms and loader over the next 300 ms. Before
            // firstPhaseEnd, loader is negative.
            float intro = Math.min(1F, (current - startTime) / (float)(firstPhaseEnd - startTime));
            float loader = Math.min(1F, (current - firstPhaseEnd) / (float)(secondPhaseEnd - firstPhaseEnd));

            // progress reaches 110 only when loader is clamped to 1, that is after secondPhaseEnd,
            // so this branch is the fade-out phase.
            if (progress >= 110) {
                // The outro spans 2.5 times the 220 ms phase, so 550 ms. At 275 ms, outro is 0.5,
                // which gives alphas 127 and 65.
                float outro = (float) ((float) (current - secondPhaseEnd) / (2.5 * (thirdPhaseEnd - secondPhaseEnd)));

                applyAlpha(progressPaint, 255, outro);
                applyAlpha(backgroundPaint, 130, outro);

                if (reverse)
                    intro -= outro;
                else
                    intro += outro;

                // Returning here skips setProgress, so no further invalidate is posted and the
                // animation stops.
                if (outro >= 1F)
                    return;
            }

            // For example, size 100 and intro 0.5 give a 50 px disc. During the outro intro passes
            // 1, or drops below it in reverse, so the disc keeps growing or shrinks.
            int expand = (int) (size * intro);
            // The arc only follows the disc during the outro; otherwise it keeps the bounds that
            // startAnimation computed from size.
            if (progress >= 110)
                updateRadius(expand);

            canvas.drawCircle(centerX, centerY, expand, backgroundPaint);

            if (intro >= 1F && !reverse) {
                // Progress 50 gives 180 degrees, and progress 100 to 110 gives 360 to 396 degrees.
                float sweep = progress / 100F * 360F;
                canvas.drawArc(arcBounds, 270, sweep, false, progressPaint);
            }

            setProgress((int) (loader * 110));
        }
    }

    /**
     * The arc radius is 82% of the given radius; for example, 100 becomes 82. bounds holds the
     * integer rounded-out copy.
     */
    private void updateRadius(int radius) {
        this.radius = (int) (radius * 0.82F);
        float top = centerY - this.radius;
        float left = centerX - this.radius;
        float bottom = top + this.radius * 2;
        float right = left + this.radius * 2;
        arcBounds.set(left, top, right, bottom);
        arcBounds.roundOut(bounds);
    }

    /**
     * Needs attach to have run, since it uses size and arcBounds. The centre is taken from the
     * event's first pointer.
     */
    public void startAnimation(MotionEvent event) {
        startTime = System.currentTimeMillis();
        firstPhaseEnd = startTime + 180L;
        secondPhaseEnd = startTime + 480L;
        thirdPhaseEnd = secondPhaseEnd + 220L;

        centerX = MotionEventCompat.getX(event, 0);
        centerY = MotionEventCompat.getY(event, 0);

        updateRadius(size);
    }
}
