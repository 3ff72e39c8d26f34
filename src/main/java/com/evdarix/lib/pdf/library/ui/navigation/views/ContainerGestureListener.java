package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

/**
 * Turns vertical drags into railway moves and forwards presses and taps to the activity.
 */
class ContainerGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final PdfViewContainer container;

    private float downY;
    private float accumulatedDistance;  //accumulate distance of scroll railway

    ContainerGestureListener(PdfViewContainer container)
    {
        super();
        this.container = container;
    }

    /**
     * Prepare article progress override
     */
    @Override
    public void onShowPress(MotionEvent e)
    {
        // Posted by the detector, so it runs on the UI thread.
        super.onShowPress(e);
        ((PdfReaderActivity) container.getContext()).onPrepareArticleProgress(e);
    }

    /*
    onDown event - used by SimpleOnGestureListener
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        super.onDown(e);

        // Per-gesture state is reset on every down.
        container.scrollDistance = 0;

        accumulatedDistance = container.railwayOffset;  // start accumulating from the current railway offset
        container.railwayProgress = container.railwayState;  // the progress starts at the current railway state

        downY = MotionEventCompat.getY(e, 0);

        // readerConfig is assigned in dispatchTouchEvent before the detector sees the event. The
        // top band is 50 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && container.readerConfig.isImmersive
                && (downY < 50f))
        {
            // in immersive mode, the gesture is not active near the top of the screen

            container.gestureActive = false;
        }
        else
            {
                if (container.fragmentRef != null
                        && container.fragmentRef.get() != null
                        && e.getPointerCount() == 1)
                {
                    // A stale animating flag is refreshed from the activity.
                    if (container.railwayAnimating)
                        container.railwayAnimating = ((PdfReaderActivity) container.getContext()).isRailWayMoving();

                    // The railway moves only when the fragment is at its top, no animation runs,
                    // the view pager is idle and no zoom is in progress.
                    container.gestureActive = container.fragmentRef.get().getYPosition() == 0 && !container.railwayAnimating && container.viewPagerIdle && !container.inZoom;
                    if (!container.gestureActive){
                    }
                }
    }

        return (true);

    }

    /**
     * Scroll and notify the listener of the distance moved and of the railway progress
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Straight-line distance from the down point: dx 30 and dy 40 give 50.
        double distanceMoved = Math.sqrt(Math.pow(MotionEventCompat.getX(e2, 0) - MotionEventCompat.getX(e1, 0), 2) + Math.pow(MotionEventCompat.getY(e2, 0) - MotionEventCompat.getY(e1, 0), 2));

        if (container.listener != null){
            container.listener.onScroll(distanceMoved);
        }

            // If the pager started moving or a zoom began while the activity reports the railway moving,
            // the railway is settled and the gesture dropped.
            if (container.gestureActive && (container.viewPagerIdle == false || container.inZoom) && ((PdfReaderActivity) container.getContext()).isRailWayMoving())
            {
                container.updateRailway(false);
                container.gestureActive = false;
            }

            else {

                // Only mostly vertical, single-finger drags move the railway.
                if (Math.abs(MotionEventCompat.getY(e2, 0) - MotionEventCompat.getY(e1, 0))
                        > Math.abs(MotionEventCompat.getX(e2, 0) - MotionEventCompat.getX(e1, 0))
                        && container.gestureActive
                        && e2.getPointerCount() == 1)
                {
                    // Holds only this step's movement, not the total since down.
                    container.scrollDistance = -distanceY;

                    // A single step over 40 px within one second of down counts as a completed
                    // swipe.
                    if (PdfViewContainer.isSwipeComplete(container.scrollDistance, container.railwayState) && isWithinSwipeTime(e2.getEventTime(), e1.getEventTime()))
                    {
                        container.updateRailway(true);
                    }
                    else
                    {
                        // Progress is the accumulated distance over the railway distance: with a
                        // distance of 400 and 100 accumulated, it is 0.25, the threshold to leave
                        // the bottom.
                        accumulatedDistance += (-distanceY);
                        // set the bounds
                        accumulatedDistance = java.lang.Math.max(0f, java.lang.Math.min(accumulatedDistance, container.distance));
                        // compute the progress
                        container.railwayProgress = Math.max(0f, Math.min(1f, accumulatedDistance / container.distance));

                        // The listener is only told while the fragment is scrolled to its top.
                        if (container.listener != null && (container.fragmentRef != null && container.fragmentRef.get() != null && container.fragmentRef.get().getYPosition() == 0f))
                            container.listener.onRailwayScroll(container.railwayProgress);

                    }
                }
            }
        return true;
    }


    /*
     * onLongPress event handler - used by SimpleOnGestureListener
     */

    @Override
    public void onLongPress(MotionEvent e)
    {
        // Posted by the detector, so it runs on the UI thread.
        super.onLongPress(e);
        ((PdfReaderActivity) container.getContext()).onLongTap(e);
    }

    /*
     * Single Tap Handler - SimpleOnGestureListener
     */

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {

        ((PdfReaderActivity) container.getContext()).onSingleTap();
        // Confirmed taps are posted by the detector and run on the UI thread.
        return (true);
    }


    private boolean isWithinSwipeTime(long t2, long t1)
    {
        // The window is 1000 ms between the down and the current event.
        return t2-t1 <= 1000;
    }
}
