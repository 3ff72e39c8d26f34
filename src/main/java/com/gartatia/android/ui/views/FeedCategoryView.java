/*
 * A feed list item for one article in a category. setData reads the row's ids by column index,
 * then fills the header, the media and the summary, each after moving the cursor to the stored
 * position. The layout varies with the position modulo 4 and the orientation. Images load through
 * Picasso, scaled to a fixed height, while a spinner shows. A tap records the position in
 * ArticleFragment and posts a FeedArticleClickEvent built from the fields setData stored. The view
 * is registered on the BusinessBus only while it is attached to a window.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.views.events.FeedArticleClickEvent;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.fragments.ArticleFragment;
import com.gartatia.android.utils.DateUtilsGartaTia;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.gartatia.android.utils.UrlImageParser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class FeedCategoryView extends RelativeLayout {

    protected static final String TAG = FeedCategoryView.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;

    protected LinearLayout mItemLayout;
    protected LinearLayout mHeader;
    protected TextView mCategory;
    protected TextView mDate;
    protected TextView mTitle;
    protected ImageView mMedia;
    protected TextView mSummary;
    protected View mSummaryPlaceHolder;
    protected Context mContext;

    /**
     * Orientation is read once at inflation, so a view kept across a rotation keeps its old layout
     * choice.
     */
    protected boolean mIsLandscape;

    protected int mTypeFeed;
    protected String mFeedId;
    protected int mPositionCursor;
    private String mCurrentArticleId;
    private String mCategoryId;
    private String mTitreParam;
    private ProgressBar mProgressBar;

    public FeedCategoryView(Context context) {
        this(context, null);
    }

    public FeedCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    protected void init() {
        inflate(mContext, R.layout.view_item_category_feed, this);

        mItemLayout = (LinearLayout) findViewById(R.id.feed_category_layout);
        mHeader = (LinearLayout) findViewById(R.id.feed_category_header);
        mCategory = (TextView) findViewById(R.id.feed_category_category);
        mDate = (TextView) findViewById(R.id.feed_category_date);
        mTitle = (TextView) findViewById(R.id.feed_category_title);
        mMedia = (ImageView) findViewById(R.id.feed_category_media);
        mSummary = (TextView) findViewById(R.id.feed_category_summary);
        mSummaryPlaceHolder = findViewById(R.id.feed_category_summary_placeholder);

        mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The listener reads the fields at tap time, so it always reports the last row bound;
        // before setData, the ids are null and the position is 0.
        mItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored in ArticleFragment before the event is posted, so
                // anything handling the event can already read it.
                ArticleFragment.setFirstPositionSelected(mPositionCursor);
                BusinessBus.getInstance().post(new FeedArticleClickEvent(1400856213, mCurrentArticleId, mPositionCursor,mCategoryId,mTitreParam, 0));
            }
        });
        mProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the bus never holds a detached
        // view.
        BusinessBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusinessBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Columns 1, 2 and 17 are read from wherever the cursor already sits; only the display methods
     * move to truePositionInList. So the caller's cursor row and truePositionInList must refer to
     * the same row. Column 1 feeds both the article id and the feed id.
     */
    public void setData(Cursor cursor, int truePositionInList, String titreParam) {
        mPositionCursor = truePositionInList;
        mCurrentArticleId = cursor.getString(1);
        mTypeFeed = cursor.getInt(2);
        mFeedId = cursor.getString(1);
        mCategoryId = cursor.getString(17);
        mTitreParam = titreParam;
        displayHeader(cursor);
        displayMedia(cursor);
        displayContent(cursor);
    }

    protected void displayHeader(Cursor cursor) {
        cursor.moveToPosition(mPositionCursor);
        mCategory.setText(cursor.getString(18));
        long dateCreation = cursor.getLong(3);
        long dateUpdate = cursor.getLong(6);
        // The update date wins when it is above zero; otherwise the creation date is shown.
        mDate.setText((dateUpdate > 0) ? DateUtilsGartaTia.formatCategoryDate(dateUpdate, mContext) : DateUtilsGartaTia.formatCategoryDate(dateCreation, mContext));
    }

    protected void displayMedia(Cursor cursor) {
        cursor.moveToPosition(mPositionCursor);

        // For example, position 6 gives slot 2, so in landscape the image is hidden and the
        // summary shown. Slots 0 and 3 change nothing here, so a reused view keeps the visibility
        // from its layout or from its previous row.
        final int slot = MathUtilsGartaTia.Mod(mPositionCursor, 4);
        switch (slot) {
            case 1:
            case 2:
                if (mIsLandscape) {
                    mMedia.setVisibility(View.GONE);
                    mSummaryPlaceHolder.setVisibility(View.GONE);
                    mSummary.setVisibility(View.VISIBLE);
                } else {
                    mMedia.setVisibility(View.VISIBLE);
                    mSummaryPlaceHolder.setVisibility(View.VISIBLE);
                    mSummary.setVisibility(View.GONE);
                }
                break;
            case 3:
                break;
        }

        String urlMedia = cursor.getString(10);
        mMedia.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The spinner is shown before loading, and only the Picasso callbacks or the else branch
        // hide it again.
        mProgressBar.setVisibility(View.VISIBLE);
        // This stops landscape rows in slots 1 and 2 from showing an image even when a URL exists,
        // keeping the choice made above.
        boolean mediaHiddenForLandscape = mIsLandscape && (slot == 1 || slot == 2);
        if (urlMedia != null && !urlMedia.isEmpty() && !mediaHiddenForLandscape) {
            mMedia.setVisibility(View.VISIBLE);
            final int targetHeight = getResources().getDimensionPixelSize(R.dimen.item_category_feed_height);
            Picasso.with(getContext()).load(urlMedia).error(R.drawable.default_loading_image).transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // Width scales by the same factor as height to keep the aspect ratio; for
                    // example, an 800x600 source with a 300px target gives a scale of 0.5 and an
                    // output of 400x300.
                    float scale = (float) targetHeight / source.getHeight();
                    int newSize = Math.round(source.getWidth() * scale);
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(source, newSize , targetHeight, true);
                    // Bitmap.createScaledBitmap can return the source itself when the size is
                    // unchanged, and Picasso expects the source to be recycled only when a
                    // different bitmap is returned.
                    if (scaleBitmap != source) {
                        source.recycle();
                    }
                    return scaleBitmap;
                }

                @Override
                public String key() {
                    // The target height is part of the key so that Picasso caches results for
                    // different heights separately.
                    return "scaleRespectRatio" + targetHeight;
                }
            }).into(mMedia, new Callback() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.GONE);
                    // CENTER_INSIDE is used while loading and on error; FIT_CENTER is set only
                    // once the real image has loaded.
                    mMedia.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    mMedia.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            });
        } else {
            mMedia.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    protected void displayContent(Cursor cursor) {
        cursor.moveToPosition(mPositionCursor);
        mTitle.setText(cursor.getString(5));
        String summary = cursor.getString(13);
        Html.ImageGetter imgGetter = new UrlImageParser(mSummary, mContext);
        // A null summary becomes an empty string. toString drops the parsed styling, so the
        // summary shows as plain text.
        mSummary.setText(Html.fromHtml((summary != null ) ? summary : "", imgGetter, null).toString());
        // With no movement method and no focus, the summary does not handle link navigation, and
        // it is cut with an ellipsis at its end.
        mSummary.setMovementMethod(null);
        mSummary.setFocusable(false);
        mSummary.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * getContext() is used rather than the now-null mContext, so the Picasso cancel still works.
     * After this call, setData would pass a null context to the date formatting, so call it only
     * on views that will not be bound again.
     */
    public void cleanView() {
        mContext = null;
        Picasso.with(getContext()).cancelRequest(mMedia);
    }
}
