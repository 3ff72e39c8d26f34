/*
 * Handles PhotoView taps through a replaceable PhotoViewAttacher. Single taps go to the attacher's
 * photo or view tap listener. Double taps cycle the zoom through medium, maximum and minimum
 * scale, telling a weakly held ZoomListener the target scale before each animated change. While
 * the attacher is null, both tap callbacks return false.
 */
package com.evdarix.lib.pdf.library.ui.display;

import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {
    private PhotoViewAttacher attacher;
    private final WeakReference<ZoomListener> listener;

    public PhotoGestureListener(PhotoViewAttacher attacher, ZoomListener listener) {
        setAttacher(attacher);

        this.listener = new WeakReference<>(listener);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (attacher.getOnPhotoTapListener() != null) {
            final RectF displayRect = attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = ev.getX(), y = ev.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // The tap is turned into fractions of the displayed image. For example, left
                    // 100, width 400 and x 300 give 0.5.
                    float xPercentage = (x - displayRect.left) / displayRect.width();
                    float yPercentage = (y - displayRect.top) / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xPercentage, yPercentage);

                    return true;
                }
            }
        }

        // Taps outside the image, or with no photo listener, reach the view listener with raw view
        // coordinates, and false is still returned.
        if (attacher.getOnViewTapListener() != null)
            attacher.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null)
            return false;

        // An ArrayIndexOutOfBoundsException from these calls is ignored, and the double tap is
        // still reported as consumed.
        try {
            float scale = attacher.getScale();
            float x = MotionEventCompat.getX(ev, 0);
            float y = MotionEventCompat.getY(ev, 0);

            ZoomListener scaleListener = listener.get();

            // Below medium, zoom goes to medium. From medium up to maximum it goes to maximum, and
            // otherwise to minimum. For example, with 1, 1.75 and 3, scale 2 goes to 3.
            if (scale < attacher.getMediumScale()) {
                if (scaleListener != null)
                    scaleListener.onScaleChanged(attacher.getMediumScale());

                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                if (scaleListener != null)
                    scaleListener.onScaleChanged(attacher.getMaximumScale());

                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                if (scaleListener != null)
                    scaleListener.onScaleChanged(attacher.getMinimumScale());

                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {}

        return true;
    }

    /**
     * Returning false leaves the events inside a double tap unconsumed here.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
