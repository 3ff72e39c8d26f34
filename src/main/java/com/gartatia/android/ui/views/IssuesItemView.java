/*
 * Renders one issue row in a list. The base GenericIssueView supplies the shared fields and click
 * handling; this subclass binds its own layout views, formats the date, loads a cover thumbnail
 * sized to the image view and sets up the buy, download or open button. setData fills the text and
 * hides the button and add-in badge. It then loads the image at once if the view already has a
 * width, or flags the load for onLayout. When the image load ends, with success or error,
 * checkVisibilityActionButton decides whether the button shows. A long press posts a delete event
 * only while the button is in its open state.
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
import com.gartatia.android.models.views.events.IssueDeleteLongClickEvent;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.gartatia.android.utils.PicassoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class IssuesItemView extends GenericIssueView implements View.OnLongClickListener {

    /**
     * Read from cursor column 12 in setData; when it is zero, the add-in query after a successful
     * image load is skipped.
     */
    private int mAddInCount;

    public IssuesItemView(Context context) {
        super(context, null, 0);
    }

    public IssuesItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public IssuesItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_news;
    }

    @Override
    protected String getXitiTagBuy() {
        return "acheter";
    }

    @Override
    protected void bindView() {
        mImageAddIn = (ImageView) findViewById(R.id.item_image_frame);
        mImage = (ImageView) findViewById(R.id.item_image_iv);
        mDate = (TextView) findViewById(R.id.item_date);
        mTitle = (TextView) findViewById(R.id.item_title);
        mActionBtn = (TextView) findViewById(R.id.item_button_action);
        mProgressDownload = (ProgressBar) findViewById(R.id.item_progress);
        // Tints the indeterminate download spinner red by drawing its drawable in the colour
        // 0xFFFF0000.
        mProgressDownload.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        // Button and cover both answer taps through the inherited onClick and long presses through
        // onLongClick below.
        mActionBtn.setOnClickListener(this);
        mActionBtn.setOnLongClickListener(this);
        mImage.setOnClickListener(this);
        mImage.setOnLongClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
    }


    public void setData(Cursor cursor, boolean hasConnectivity) {
        // Stored before the base setData call, so the value is already in place while that call
        // runs.
        mHasConnectivity = hasConnectivity;
        super.setData(cursor);

        // Column 2 goes through Html.fromHtml, so any markup in the title renders as styling
        // rather than as tags.
        mTitle.setText(Html.fromHtml(cursor.getString(2)));
        // mName and mIssueDateLong are read only after the base setData call. For the one name
        // matched here only the month is shown; every other name gets weekday, day and month.
        if (mName.equalsIgnoreCase("Enjeux")) {
            // The quoted parts of the pattern are literal bold tags, which Html.fromHtml turns
            // into styling when the text is set on mDate.
            mIssueDate = GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "'<b>'MMMM'</b>'");
        }
        else {
            //Utilisation de la date complete
            mIssueDate = GartaTiaJournalTimeUtil.formatDate(mIssueDateLong, "EEEE '<b>'dd MMMM'</b>'");
        }


        mDate.setText(Html.fromHtml(mIssueDate));
        mAddInCount = cursor.getInt(12);


        // The width is zero until the view has been laid out, for example on the first bind of a
        // new row.
        int targetWidth = mImage.getWidth();

        // Badge, button and download spinner start hidden and the loading spinner starts shown. A
        // recycled row therefore shows none of its previous issue's state until the new image
        // resolves.
        mImageAddIn.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mActionBtn.setVisibility(View.GONE);
        mProgressDownload.setVisibility(View.GONE);

        mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Reset so that a flag left by an earlier bind does not start a second load from onLayout.
        mImagePending = false;
        if (targetWidth > 0) {
            setImage(targetWidth);
        } else {
            // On the first call targetWidth and targetHeight are not initialised,
            // so I wait for the call on onLayout to load the downloaded image at the right size
            mImagePending = true;
        }

    }

    /**
     * Maps actionType 1 to download, 2 to open and 0 to buy. Any other value keeps the previous
     * drawable, background and text, but still stores the type and shows the button.
     */
    @Override
    @SuppressLint("NewApi")
    protected void setActionButton(int actionType) {
        mActionType = actionType;
        if (actionType == 1) {
            mButtonDrawable = R.drawable.btn_publication_download;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_black);
            mButtonText = mResources.getString(R.string.journal_download);
        } else if (actionType == 2) {
            mButtonDrawable = R.drawable.btn_publication_open;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_red);
            mButtonText = mResources.getString(R.string.journal_open);
        } else if (actionType == 0) {
            mButtonDrawable = R.drawable.btn_publication_buy;
            mButtonBackground = mResources.getDrawable(R.drawable.btn_issue_black);
            mButtonText = mResources.getString(R.string.journal_buy);
        }

        // setBackground exists only from API 16, so older versions use the older setter.
        if (Build.VERSION.SDK_INT < 16) {
            mActionBtn.setBackgroundDrawable(mButtonBackground);
        } else {
            mActionBtn.setBackground(mButtonBackground);
        }

        mActionBtn.setText(mButtonText);
        // Relative compound drawables exist from API 17. With them the icon sits on the end side,
        // which follows the layout direction, instead of always on the right.
        if (Build.VERSION.SDK_INT < 17) {
            mActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, mButtonDrawable, 0);
        } else {
            mActionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mButtonDrawable, 0);
        }

        // Converted from dp so the padding keeps its physical size across densities: 5 dp on the
        // left, 10 dp on the other three sides.
        int padding = MathUtilsGartaTia.dpToPx(mContext, 10);
        int paddingLeftRight = MathUtilsGartaTia.dpToPx(mContext, 5);
        mActionBtn.setPadding(paddingLeftRight, padding, padding, padding);

        setActionButtonVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press; false leaves it to other handling.
        boolean handle = false;
        if (mActionType == 2) {
            // The event carries the issue id and the title and date text exactly as currently
            // displayed.
            BusinessBus.getInstance().post(new IssueDeleteLongClickEvent(1397562692, mIdIssue, mTitle.getText().toString(), mDate.getText().toString()));
            handle = true;
        }
        return handle;
    }

    @Override
    protected void onDetachedFromWindow() {
        //Annule le chargement de l'image dans le WeakReference
        Picasso.with(getContext()).cancelRequest(mImage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs the deferred load once layout has given the image a width. The flag is cleared
        // first so later layout passes do not reload.
        if (mImagePending && mImage.getWidth() > 0) {
            mImagePending = false;
            setImage(mImage.getWidth());
        }
    }

    /**
     * targetWidth picks the thumbnail size. For example, a 400 px view against a 300 px
     * thumbnail_width dimension gets the large URL, and a narrower one gets the normal URL. If
     * mIdIssue is empty, the URL stays an empty string.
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
                // Only issues with a non-zero add-in count pay for a content provider query. The
                // badge shows only if at least one add-in row for this issue has mPublicite equal
                // to 1.
                if(mAddInCount == 0){
                    mImageAddIn.setVisibility(View.GONE);
                }else{
                    Cursor cursor = mContext.getContentResolver().query(
                            GartaTiaJournalContract.AddInTable.CONTENT_URI,
                            GartaTiaJournalContract.AddInTable.PROJ.PROJECTION,
                            "mIdIssue=? and mPublicite=?",
                            new String[]{mIdIssue, "1"},
                            null
                    );
                    if(cursor != null && cursor.getCount() > 0){
                        mImageAddIn.setVisibility(View.VISIBLE);
                    }
                    // Closed after the count check whenever the query returned a cursor.
                    if(cursor != null) cursor.close();
                }
                // Runs on both success and error, so the button state is settled whether or not
                // the cover loads.
                checkVisibilityActionButton();
            }
            @Override
            public void onError() {
                checkVisibilityActionButton();
            }
        });
    }
}
