/*
 * Holds an article row's title view and turns touches on it into selection callbacks. onTouch
 * feeds every event to a GestureDetector and sets the pressed state by hand, on for a press and
 * off on release or cancel. Of the gesture callbacks, only a single tap does anything, reporting
 * the holder's position to the listener. The listener is held weakly, so a null or collected
 * listener simply drops the tap.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;

import java.lang.ref.WeakReference;

public class ArticleListViewHolder extends RecyclerView.ViewHolder implements GestureDetector.OnGestureListener, View.OnTouchListener {
    public TextView titleView;

    private final int dividerColor;
    private final GestureDetectorCompat gestureDetector;
    private final WeakReference<ArticleSelectionListener> listenerRef;

    public ArticleListViewHolder(View itemView, final ArticleSelectionListener listener) {
        super(itemView);
        this.gestureDetector = new GestureDetectorCompat(itemView.getContext(), this);
        this.listenerRef = new WeakReference<>(listener);
        this.dividerColor = ResourceCache.getInstance().getColor(R.color.pdf_toolbar_divider_color);
        this.titleView = (TextView) itemView.findViewById(R.id.pdf_articles_list_item);
        this.titleView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each event before the pressed state changes, so it receives the whole
        // gesture, starting with the down event.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                titleView.setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                titleView.setPressed(false);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view, and it also
        // means the TextView's own click handling never runs.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // onTouch ignores the detector's result, so returning false here does not stop the
        // single-tap callback later in the gesture.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (listenerRef != null) {
            ArticleSelectionListener listener = listenerRef.get();
            // getPosition gives the holder's current place in the list, which the listener uses as
            // the article index.
            if (listener != null) listener.onArticleSelected(getPosition());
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
}
