package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderConfig;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfReaderFragment;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

import java.lang.ref.WeakReference;

/**
 * Hosts the reader content and draws a loading spinner until loading ends. It feeds touches to a
 * gesture detector and tracks the railway state, 0 or 1, and its progress.
 */
public class PdfViewContainer extends FrameLayout
{
    WeakReference<PdfReaderFragment> fragmentRef = null;

    public boolean gestureActive;
    public boolean railwayAnimating;

    // listener notified of the railway scroll and animation
    public RailwayListener listener;

    float distance;
    float scrollDistance;
    int railwayState;  // 0 = bottom, 1 = top
    float railwayProgress;
    float railwayOffset;

    boolean inZoom;
    boolean viewPagerIdle;

    PdfReaderConfig readerConfig;

    private boolean loading;
    private int lastItem = -1;  // to avoid iteration on items when the current page has not changed
    private CircularProgressDrawer progressDrawer;
    private GestureDetectorCompat gestureDetector;
    private ContainerGestureListener gestureListener;


    public PdfViewContainer(Context context)
    {
        super(context);
        init();
    }

    public PdfViewContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PdfViewContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * After this, dispatchTouchEvent no longer feeds the detector.
     */
    public void release()
    {
        gestureDetector = null;
    }

    /**
     * Init
     */
    private void init()
    {
        railwayState = 0;
        railwayProgress = 0;
        railwayOffset = 0;
        distance = 0;

        inZoom = false;
        gestureActive = false;
        railwayAnimating = false;
        viewPagerIdle = true;

        gestureListener = new ContainerGestureListener(this);
        // Timed callbacks such as show press, long press and confirmed single tap are posted on
        // the thread that builds the view, the UI thread, so they run where touches are dispatched.
        gestureDetector = new GestureDetectorCompat(getContext().getApplicationContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);

        progressDrawer = new CircularProgressDrawer();
        progressDrawer.attachToView(this);
        progressDrawer.setProgress(0);

        // ViewGroups skip onDraw by default, and the spinner is drawn in onDraw.
        setWillNotDraw(false);
        loading = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawer is null once loading has finished.
        if (progressDrawer != null) progressDrawer.updateBounds(w, h, oldw, oldh);
    }

    /**
     * Set the loading state
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (loading)
        {
            progressDrawer.setStopped(false);
            progressDrawer.drawProgress(canvas);
        }
        else
        {
            progressDrawer.setStopped(true);
            // One-way: once drawn with loading off, the drawer is dropped and onDraw is no longer
            // called.
            setWillNotDraw(true);
            progressDrawer = null;
        }
    }

    /**
     * Get the fragment corresponding to the current position
     */
    public PdfReaderFragment getFragmentByPosition()
    {
        return ((PdfReaderActivity) getContext()).getCurrentFragment();

    }

    /**
     * Scan and keep reference of the current fragment
     */
    private void updateCurrentFragment()
    {
        readerConfig = ((PdfReaderActivity) getContext()).tiledBundle;
        lastItem = getCurrentItem();
        fragmentRef = new WeakReference<>(getFragmentByPosition());
    }
    /**
     * Set the Railway distance in px
     */
    public void setDistance(float distance)
    {
        this.distance = distance;
    }

    /**
     * Update the railway position
     */
    public void updateRailway(boolean isScrollFinished)
    {
        // Thresholds: from the bottom, a progress of 0.25 or more goes to the top; from the top,
        // 0.75 or less goes to the bottom. A finished swipe always flips the state.
        if (railwayState == 0 && (railwayProgress >= .25f || isScrollFinished))
            railwayState = 1;    // generating a new animation from bottom to top
        else if (railwayState == 1 && (railwayProgress <= .75f || isScrollFinished))
            railwayState = 0; // generating a new animation from top to bottom

        // The offset is either 0 or the full railway distance.
        railwayOffset = railwayState * distance;

        // A float progress already equal to the target state means nothing is left to animate.
        if (railwayState != railwayProgress)
        {
            railwayAnimating = true;
            gestureActive = false;
            if (listener != null)
                listener.onRailwayAnimation(railwayState);
        }
        else
        {
            if (listener != null)
                listener.onRailwayEnded();
        }

    }
    /**
     * Dispatch the touch events to the gesture detector and the activity
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Refreshes the cached fragment and config when the weak reference was cleared or the
        // current page changed.
        if (fragmentRef == null || fragmentRef.get() == null || lastItem != getCurrentItem())
        {
            updateCurrentFragment();
        }

        // Null after release().
        if (gestureDetector != null)
        {
            gestureDetector.onTouchEvent(ev);
        }

        switch (MotionEventCompat.getActionMasked(ev))
        {

            case MotionEvent.ACTION_DOWN:
            {
                ((PdfReaderActivity) getContext()).onDownEvent();
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
                // More than one pointer marks a zoom, which is cleared on up or cancel.
                if (ev.getPointerCount() > 1)
                {
                    setInZoom(true);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                ((PdfReaderActivity) getContext()).onUpTap(ev);

                // we end the zoom action when we unpress
                if (inZoom)
                    inZoom = false;

                // Only a railway drag that is active and not already animating is settled on
                // release.
                if (!railwayAnimating && gestureActive)
                {
                    if (isSwipeComplete(scrollDistance, railwayState))
                        updateRailway(true);
                    else
                        updateRailway(false);
                }
            }
        }
        // Children still receive every event, whatever the railway does.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Get the current position of the current pdf fragment in the viewPager
     */
    private int getCurrentItem()
    {
        return ((PdfReaderActivity) getContext()).getCurrentPosition();
    }

    /**
     * Listener setter
     */
    public void setPdfListener(RailwayListener listener)
    {
        this.listener = listener;
    }

    /**
     * Set whether the view pager is idle
     */
    public void setViewPagerIdle(boolean idle)
    {
        if (viewPagerIdle != idle)
        {
            viewPagerIdle = idle;
        }
    }

    public void setInZoom(boolean inZoom)
    {
        if (this.inZoom != inZoom)
        {
            this.inZoom = inZoom;
        }
    }

    /**
     * && binds tighter than ||. A step of -50 completes a swipe from the top (state 1), and +50
     * one from the bottom (state 0).
     */
    public static boolean isSwipeComplete(float scrollDistance, float railwayState)
    {
        return scrollDistance < -40 && railwayState ==1 || scrollDistance > 40 && railwayState==0;
    }
}
