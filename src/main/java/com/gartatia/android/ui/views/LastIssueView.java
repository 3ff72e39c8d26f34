/*
 * Shows the latest issue as a large card: a fixed title, the full bold date, a cover thumbnail and
 * a bigger buy, download or open button. It follows the same bind and deferred-image flow as the
 * list row. setData fills the text and either loads the cover now or waits for onLayout to give
 * the image a width. refreshConnectionState and notifyDataSetChanged let the host update the
 * button when connectivity or stored data changes. A null or empty cursor only resets the image to
 * its placeholder.
 */
package com.gartatia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.gartatia.android.utils.PicassoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class LastIssueView extends GenericIssueView {

    public LastIssueView(Context context) {

        // Each shorter constructor chains to the three-argument one, which hands everything to the
        // base class.
        this(context, null);
    }

    public LastIssueView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public LastIssueView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_last_news;
    }

    @Override
    protected String getXitiTagBuy() {
        return "acheter";
    }

    @Override
    protected void bindView() {
        mTitle = (TextView) findViewById(R.id.tv_last_news_item_title);
        mImage = (ImageView) findViewById(R.id.iv_last_news_item_image);
        mDate = (TextView) findViewById(R.id.tv_last_news_item_date);
        mActionBtn = (TextView) findViewById(R.id.btn_last_news_action);
        mProgressDownload = (ProgressBar) findViewById(R.id.pb_last_news_item_progress);
        mProgressDownload.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);

        // Unlike the list row, no long-press listener is set here, so this card posts no delete
        // event.
        mActionBtn.setOnClickListener(this);
        mImage.setOnClickListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
    }

    @Override
    public void setData(Cursor cursor) {
        // Moves to the first row itself, so the cursor may arrive at any position; only that row
        // is read.
        if (cursor != null && cursor.moveToFirst()) {
            super.setData(cursor);

            // The title is a fixed string resource, not a cursor value.
            mTitle.setText(mContext.getResources().getString(R.string.journal_header_title));
            // Weekday, day and month all sit inside the bold tags, which Html.fromHtml turns into
            // styling.
            mIssueDate = GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "'<b>'EEEE dd MMMM'</b>'");
            mDate.setText(Html.fromHtml(mIssueDate));

            int targetWidth = mImage.getWidth();

            mProgressBar.setVisibility(View.VISIBLE);
            mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mActionBtn.setVisibility(View.GONE);
            mProgressDownload.setVisibility(View.GONE);

            // The width is zero before the first layout; in that case onLayout performs the load
            // once a width exists.
            if (targetWidth > 0) {
                setImage(targetWidth);
            } else {
                // On the first call targetWidth and targetHeight are not initialised,
                // so I wait for the call on onLayout to load the downloaded image at the right size
                mImagePending = true;
            }
        }else{
            clearView();
        }
    }

    /**
     * Same size choice as the list row: the large thumbnail URL when targetWidth exceeds
     * thumbnail_width, and an empty URL when there is no issue id. Both outcomes of the load run
     * checkVisibilityActionButton.
     */
    private void setImage(int targetWidth) {
        String urlImage ="";
            if (!TextUtils.isEmpty(mIdIssue)) {
                if (targetWidth > getResources().getDimensionPixelSize(R.dimen.thumbnail_width)) {
                    urlImage = GartaTiaJournalApplication.getInstance().getAppConfig().getUrlThumbnailLarge(mIdIssue);
                } else {
                    urlImage = GartaTiaJournalApplication.getInstance().getAppConfig().getUrlThumbnail(mIdIssue);
                }
            }

            PicassoUtils.setImage(getContext(), urlImage, mImage, mProgressBar, new Callback() {
                @Override
                public void onSuccess() {
                    checkVisibilityActionButton();
                }

                @Override
                public void onError() {
                    checkVisibilityActionButton();
                }
            });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Clears the flag before loading, so only the first layout pass with a real width starts
        // the deferred load.
        if (mImagePending && mImage.getWidth() > 0) {
            mImagePending = false;
            setImage(mImage.getWidth());
        }
    }

    /**
     * Same mapping as the list row (1 download, 2 open, 0 buy), with larger icons and 15 dp of
     * padding on every side.
     */
    @Override
    @SuppressLint("NewApi")
    protected void setActionButton(int actionType) {
        mActionType = actionType;
        if (actionType == 1) {
            mButtonDrawable = R.drawable.btn_publication_download_big;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_black);
            mButtonText = mResources.getString(R.string.journal_download);
        } else if (actionType == 2) {
            mButtonDrawable = R.drawable.btn_publication_open_big;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_red);
            mButtonText = mResources.getString(R.string.journal_open);
        } else if (actionType == 0) {
            mButtonDrawable = R.drawable.btn_publication_buy_big;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_black);
            mButtonText = mResources.getString(R.string.journal_buy);
        }

        if (Build.VERSION.SDK_INT < 16) {
            mActionBtn.setBackgroundDrawable(mButtonBackground);
        } else {
            mActionBtn.setBackground(mButtonBackground);
        }

        mActionBtn.setText(mButtonText);
        if (Build.VERSION.SDK_INT < 17) {
            mActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, mButtonDrawable, 0);
        } else {
            mActionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mButtonDrawable, 0);
        }

        int padding = MathUtilsGartaTia.dpToPx(mContext, 15);
        mActionBtn.setPadding(padding, padding, padding, padding);

        // The button is shown only while the download spinner is gone, so a running download keeps
        // the spinner in place of the button.
        if (mProgressDownload.getVisibility() == View.GONE) {
            setActionButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-evaluates the button type through the base class.
     */
    public void notifyDataSetChanged() {
        setRightActionButtonType();
    }

    /**
     * Changes nothing while the download spinner is visible. Otherwise, a present release file
     * forces the open button whatever the connectivity; without the file, the button shows only
     * when connected. For example, going offline before downloading hides the button.
     */
    public void refreshConnectionState(boolean connectivity) {
        mHasConnectivity = connectivity;
        if (mProgressDownload.getVisibility() != View.VISIBLE) {

            if (isReleaseFileExists(mIdIssue)) {
                setActionButton(2);
                setActionButtonVisibility(View.VISIBLE);
            } else {
                if (mHasConnectivity) {
                    setActionButtonVisibility(View.VISIBLE);
                } else {
                    setActionButtonVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //Annule le chargement de l'image dans le WeakReference
        Picasso.with(getContext()).cancelRequest(mImage);
        super.onDetachedFromWindow();
    }

    /**
     * Resets only the image and its spinner; title, date and button keep their last values.
     */
    private void clearView() {
        mProgressBar.setVisibility(View.GONE);
        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImage.setImageResource(R.drawable.default_loading_image);
    }
}
