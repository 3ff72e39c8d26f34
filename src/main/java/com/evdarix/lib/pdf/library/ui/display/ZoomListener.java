package com.evdarix.lib.pdf.library.ui.display;

/**
 * Interface to inform when scale change on {@link PhotoGestureListener#onDoubleTap(android.view.MotionEvent)}
 */
public interface ZoomListener {
    /**
     * Call when the atttached {@link uk.co.senab.photoview.PhotoViewAttacher} change his scale.
     *
     * @param scale the current scale.
     */
    void onScaleChanged(double scale);
}
