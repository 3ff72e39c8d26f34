/*
 * A base row for news lists. Each constructor inflates the subclass's getLayoutId() into this view
 * and calls bindView to look up the shared title, hits and rank views. setData stripes the
 * background by cursor position. Both hooks run inside the constructor, before subclass field
 * initializers, so overrides must not rely on subclass instance state.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;

public abstract class SimpleNewsView extends RelativeLayout {

    protected Context mContext;
    protected TextView mTitle;
    protected TextView mHits;
    protected TextView mNewsIndex;
    protected Resources mResources;

    public SimpleNewsView(Context context) {
        super(context);
        mContext = context;
        inflateView(mContext);
    }

    public SimpleNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateView(mContext);
    }

    public void inflateView(Context context) {
        mResources = context.getResources();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int layoutId = getLayoutId();
        // With attachToRoot set to true, the layout's views are added as children of this
        // RelativeLayout, so findViewById in bindView can find them.
        layoutInflater.inflate(layoutId, this, true);
        bindView();
    }

    protected abstract int getLayoutId();

    public void bindView() {
        mTitle = (TextView) findViewById(R.id.simple_news_title);
        mHits = (TextView) findViewById(R.id.simple_news_hits);
        mNewsIndex = (TextView) findViewById(R.id.simple_news_icon);
    }

    public void setData(Cursor c) {
        // Even positions get light gray and odd positions get white, so position 0 is gray, 1 is
        // white and 2 is gray again.
        setBackgroundColor((c.getPosition() % 2 == 0) ? mContext.getResources()
                .getColor(R.color.light_gray) : mContext.getResources().getColor(R.color.white));
    }

}
