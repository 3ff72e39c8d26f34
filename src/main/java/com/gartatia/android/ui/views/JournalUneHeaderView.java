/*
 * Shows the three lead articles at the top of a feed, each with image, category and title, with
 * dates on the second and third, plus a promo banner. setData reads the first three cursor rows
 * into the three slots, or clears every slot when fewer rows exist. A load that
 * PicassoUtils.setImage reports it could not start is flagged and retried on each layout until it
 * starts. All three requests are cancelled when the view leaves the window. Tapping a slot records
 * its index in ArticleFragment and posts a click event on the bus.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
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
import com.gartatia.android.utils.PicassoUtils;
import com.squareup.picasso.Picasso;

public class JournalUneHeaderView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for inflating and date formatting, since this view has only the single-argument
     * constructor.
     */
    private final Context mContext;

    private RelativeLayout mHeader1;
    private LinearLayout mHeader2;
    private LinearLayout mHeader3;

    private ImageView mImage1;
    /**
     * The URLs are kept so a deferred load can be retried in onLayout without going back to the
     * cursor.
     */
    private String mImage1Url;
    private ImageView mImage2;
    private String mImage2Url;
    private ImageView mImage3;
    private String mImage3Url;
    private TextView mCategory1;
    private TextView mCategory2;
    private TextView mCategory3;
    private TextView mTitle1;
    private TextView mTitle2;
    private TextView mTitle3;
    private TextView mDate2;
    private TextView mDate3;

    /**
     * Set when PicassoUtils.setImage returns false for a slot; onLayout retries with the stored
     * URL until a call returns true.
     */
    private boolean mImage1Pending = false;
    private boolean mImage2Pending = false;
    private boolean mImage3Pending = false;

    private ProgressBar mProgressBar1;
    private ProgressBar mProgressBar2;
    private ProgressBar mProgressBar3;
    /**
     * May be absent from the layout, so setBannerData checks for null before using it.
     */
    BannerPromoHomeView mBanner;

    public JournalUneHeaderView(Context context) {
        super(context, null, 0);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates with this view as the parent, so the lookups below find the children directly.
        inflate(mContext, R.layout.view_item_journal_article_header, this);

        mHeader1 = (RelativeLayout) findViewById(R.id.journal_article_header1);
        mHeader2 = (LinearLayout) findViewById(R.id.journal_article_header2);
        mHeader3 = (LinearLayout) findViewById(R.id.journal_article_header3);

        mHeader1.setOnClickListener(this);
        mHeader2.setOnClickListener(this);
        mHeader3.setOnClickListener(this);

        mImage1 = (ImageView) findViewById(R.id.journal_article_header1_image);
        mCategory1 = (TextView) findViewById(R.id.journal_article_header1_category);
        mTitle1 = (TextView) findViewById(R.id.journal_article_header1_title);
        mProgressBar1 = (ProgressBar) findViewById(R.id.progress_circular1);

        mImage2 = (ImageView) findViewById(R.id.journal_article_header2_image);
        mCategory2 = (TextView) findViewById(R.id.journal_article_header2_category);
        mDate2 = (TextView) findViewById(R.id.journal_article_header2_date);
        mTitle2 = (TextView) findViewById(R.id.journal_article_header2_title);
        mProgressBar2 = (ProgressBar) findViewById(R.id.progress_circular2);

        mImage3 = (ImageView) findViewById(R.id.journal_article_header3_image);
        mCategory3 = (TextView) findViewById(R.id.journal_article_header3_category);
        mDate3 = (TextView) findViewById(R.id.journal_article_header3_date);
        mTitle3 = (TextView) findViewById(R.id.journal_article_header3_title);
        mProgressBar3 = (ProgressBar) findViewById(R.id.progress_circular3);

        mBanner = (BannerPromoHomeView) findViewById(R.id.home_banner_view);
    }


    public void setData(Cursor data) {
        // All three slots are filled without further checks, so at least three rows are needed.
        // For example, a two-row cursor clears the whole header instead of filling two slots.
        if (data != null && data.getCount() >= 3) {
            data.moveToFirst();
            // Columns by index: 10 is the image URL, 18 the category and 5 the title; for the
            // second and third rows, 6 is a date as a long.
            mImage1Url = data.getString(10);
            if (!PicassoUtils.setImage(getContext(), mImage1Url, mImage1, mProgressBar1))
                mImage1Pending = true;
            mCategory1.setText(data.getString(18));
            mTitle1.setText(data.getString(5));

            data.moveToNext();
            mImage2Url = data.getString(10);
            if (!PicassoUtils.setImage(getContext(), mImage2Url, mImage2, mProgressBar2))
                mImage2Pending = true;
            long date = data.getLong(6);
            // Date views may be missing from some layout variants, hence the null checks. The
            // first slot never shows a date.
            if (mDate2 != null) {
                mDate2.setText(DateUtilsGartaTia.formatCategoryDate(date, mContext));
            }
            mCategory2.setText(data.getString(18));
            mTitle2.setText(data.getString(5));

            data.moveToNext();
            mImage3Url = data.getString(10);
            if (!PicassoUtils.setImage(getContext(), mImage3Url, mImage3, mProgressBar3))
                mImage3Pending = true;
            date = data.getLong(6);
            if (mDate3 != null) {
                mDate3.setText(DateUtilsGartaTia.formatCategoryDate(date, mContext));
            }
            mCategory3.setText(data.getString(18));
            mTitle3.setText(data.getString(5));
        } else {
            clearView();
        }
    }

    /**
     * visibility takes a View visibility constant. The banner data is set whatever the visibility,
     * so a hidden banner still gets its content updated.
     */
    public void setBannerData(int visibility, BannerPromoView.BannerType type, String clickName) {
        if (mBanner != null) {
            mBanner.setVisibility(visibility);
            mBanner.setData(type, clickName);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //Annule le chargement de l'image dans le WeakReference
        Picasso.with(getContext()).cancelRequest(mImage1);
        Picasso.with(getContext()).cancelRequest(mImage2);
        Picasso.with(getContext()).cancelRequest(mImage3);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Stays -1 if the tapped view is none of the three headers, and that value is still passed
        // on.
        int position = -1;
        if (v == mHeader1) {
            position = 0;
        } else if (v == mHeader2) {
            position = 1;
        } else if (v == mHeader3) {
            position = 2;
        }
        // The position is stored through a static setter before the event is posted.
        ArticleFragment.setFirstPositionSelected(position);
        // Besides the position, the event passes "une" as a label; its other arguments are null or
        // zero.
        BusinessBus.getInstance().post(new FeedArticleClickEvent(1400856213, null, position, null, "une", 0));
    }

    /**
     * Fixed at three to match the slots, whatever the cursor held.
     */
    public int getCount() {
        return 3;
    }

    /**
     * Pending loads are cancelled and the pending flags cleared first, so neither a late image nor
     * a layout pass refills a slot after it is cleared. Each image then gets the default loading
     * drawable.
     */
    private void clearView() {
        Picasso.with(getContext()).cancelRequest(mImage1);
        Picasso.with(getContext()).cancelRequest(mImage2);
        Picasso.with(getContext()).cancelRequest(mImage3);
        mImage1Pending = false;
        mImage2Pending = false;
        mImage3Pending = false;
        mCategory1.setText(null);
        mTitle1.setText(null);
        mProgressBar1.setVisibility(View.GONE);
        mImage1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImage1.setImageResource(R.drawable.default_loading_image);

        mCategory2.setText(null);
        mTitle2.setText(null);
        if (mDate2 != null) {
            mDate2.setText(null);
        }
        mProgressBar2.setVisibility(View.GONE);
        mImage2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImage2.setImageResource(R.drawable.default_loading_image);

        mImage3.setImageBitmap(null);
        mCategory3.setText(null);
        mTitle3.setText(null);
        if (mDate3 != null) {
            mDate3.setText(null);
        }
        mProgressBar3.setVisibility(View.GONE);
        mImage3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImage3.setImageResource(R.drawable.default_loading_image);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each retry stops once PicassoUtils.setImage reports that it started; until then, every
        // layout pass tries again.
        super.onLayout(changed, left, top, right, bottom);

        if (mImage1Pending && PicassoUtils.setImage(getContext(), mImage1Url, mImage1, mProgressBar1))
            mImage1Pending = false;
        if (mImage2Pending && PicassoUtils.setImage(getContext(), mImage2Url, mImage2, mProgressBar2))
            mImage2Pending = false;
        if (mImage3Pending && PicassoUtils.setImage(getContext(), mImage3Url, mImage3, mProgressBar3))
            mImage3Pending = false;
    }
}
