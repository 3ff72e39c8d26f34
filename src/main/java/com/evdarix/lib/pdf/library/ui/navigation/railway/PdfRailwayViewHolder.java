/*
 * Holds one railway item view, sets its size ratio, and routes its touch events through a gesture
 * detector. A single tap reports the adapter position to a weakly held listener, together with
 * whether the tap landed on the right half of the item.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evdarix.lib.pdf.library.R;

import java.lang.ref.WeakReference;

public class PdfRailwayViewHolder extends RecyclerView.ViewHolder implements GestureDetector.OnGestureListener, View.OnTouchListener
{
    public PdfRailwayView railwayView;

    private final WeakReference<RailwayItemClickListener> listener;

    private final GestureDetectorCompat gestureDetector;

    public PdfRailwayViewHolder(View itemView, double ratio, RailwayItemClickListener listener)
    {
        super(itemView);

        gestureDetector = new GestureDetectorCompat(itemView.getContext(), this);

        this.listener = new WeakReference<>(listener);

        this.railwayView = (PdfRailwayView)itemView.findViewById(R.id.pdf_railway_item);
        railwayView.setRatio(ratio);
        railwayView.setOnTouchListener(this);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = MotionEventCompat.getX(e, 0);

        // Tap x as a fraction of item width, so x 180 on a 300-wide item gives 0.6.
        double v = (double) x / itemView.getWidth();

        if (listener != null)
        {
            RailwayItemClickListener l = listener.get();
            if (l != null)
            {
                // Type 0 items always report the left side; other items report right when the
                // fraction is above one half, so exactly 0.5 counts as left.
                boolean rightSide = (getItemViewType() == 0) ? false : (v > 0.5);
                l.onRailwayItemClicked(getPosition(), rightSide);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true claims every touch for this view, whatever the detector does with it.
        return true;
    }
}
