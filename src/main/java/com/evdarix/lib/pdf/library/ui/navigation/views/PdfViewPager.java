/*
 * Adds two touch switches to a ViewPager, both on by default. With touchEnabled off,
 * dispatchTouchEvent returns false before reaching the pager or its pages. With
 * touchOnChildrenEnabled off, the pager intercepts every event, so pages get none. An
 * IllegalArgumentException thrown by the ViewPager's touch handling is swallowed and the event is
 * reported unhandled.
 */
package com.evdarix.lib.pdf.library.ui.navigation.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PdfViewPager extends ViewPager
{
    private boolean touchEnabled;
    private boolean touchOnChildrenEnabled;

    public PdfViewPager(Context context)
    {
        super(context);
        initTouchFlags();
    }

    public PdfViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTouchFlags();
    }

    private void initTouchFlags()
    {
        touchEnabled = true;
        touchOnChildrenEnabled = true;
    }

    public void setTouchEnabled(boolean enabled)
    {
        touchEnabled = enabled;
    }

    public void setTouchOnChildrenEnabled(boolean enabled)
    {
        touchOnChildrenEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            if (touchEnabled)
                return super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException ignored)
        {
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            if (touchOnChildrenEnabled)
                    return super.onInterceptTouchEvent(ev);

            // Claiming every event sends the whole gesture to onTouchEvent, so swiping still works
            // while pages get nothing.
            return true;
        }
        catch (IllegalArgumentException ignored)
        {
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        return touchEnabled && super.dispatchTouchEvent(motionEvent);
    }
}
