/*
 * A video tile that inflates a fixed layout, applies 4 dp padding and a light gray background,
 * then binds its children. setData reads the title, theme, a timestamp in seconds and a media URL
 * from fixed cursor columns. The image loads through PicassoUtils with a callback that shows the
 * overlay image only on success. If setImage returns false, it is retried on every layout pass
 * until it returns true, and the request for the image view is cancelled when the view is
 * detached.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.gartatia.android.utils.PicassoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TopVideoView extends RelativeLayout {

    /**
     * Assigned before inflateView in both constructors, because inflateView reads it for the dp
     * conversion.
     */
    private final Context mContext;

    private TextView mTitle;
    private TextView mTheme;
    private TextView mDate;
    private ImageView mMedia;
    private ImageView mMediaLayer;
    private ProgressBar mProgressBar;
    private View mLayout;
    private String mMediaUrl;
    private boolean mMediaPending;

    public TopVideoView(Context context) {
        super(context);
        mContext = context;
        inflateView(mContext);
    }

    public TopVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateView(mContext);
    }

    public void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_item_top_video, this, true);

        int padding = MathUtilsGartaTia.dpToPx(mContext, 4);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.feed_light_gray);

        bindView();
    }

    private void bindView() {
        mTitle = (TextView) findViewById(R.id.simple_news_title);
        mTheme = (TextView) findViewById(R.id.media_theme);
        mDate = (TextView) findViewById(R.id.date);
        mMedia = (ImageView) findViewById(R.id.media);
        mMediaLayer = (ImageView) findViewById(R.id.media_layer);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
        mLayout = findViewById(R.id.layout_media);
    }

    public void setData(Cursor c) {
        mTitle.setText(c.getString(4));
        mTheme.setText(c.getString(5));
        // Column 2 holds seconds, and the factor of 1000 converts them to the milliseconds
        // DateUtils expects, so a stored 60 becomes 60000.
        mDate.setText(DateUtils.getRelativeTimeSpanString(c.getLong(2) * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
        mMediaUrl = c.getString(7);
        // The overlay is hidden on every bind, so a reused tile shows it only once this bind's
        // image has loaded.
        mMediaLayer.setVisibility(View.GONE);

        // The flag is reset per bind so that a pending state from the previous row does not carry
        // over.
        mMediaPending = false;
        if (!setImage()) {
            mMediaPending = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mMediaPending) {
            if (setImage()) {
                mMediaPending = false;
            }
        }

    }

    private boolean setImage() {
        // The callback only shows the overlay, and only on success. The boolean result, not the
        // callback, drives the retry in onLayout.
        return PicassoUtils.setImage(getContext(), mMediaUrl, mMedia, mProgressBar, new Callback() {

            @Override
            public void onSuccess() {
                mMediaLayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // the media layer stays hidden
            }
        });
    }

    /**
     * The same resource is applied to the tile, the title and the media container so that they
     * read as one surface.
     */
    public void setAllBackground(int resId) {
        this.setBackgroundResource(resId);
        mTitle.setBackgroundResource(resId);
        mLayout.setBackgroundResource(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the image request on detach so that a late load does not write into a view that
        // has left the window.
        Picasso.with(getContext()).cancelRequest(mMedia);
        super.onDetachedFromWindow();
    }
}
