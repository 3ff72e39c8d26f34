/*
 * Fills a news row from a cursor row wrapped in a Feed: the title, the rank, the read count, the
 * summary, a date and an optional image. The parent constructor inflates getLayoutId() and calls
 * bindView, so the extra children here are looked up during construction. When
 * PicassoUtils.setImage returns false, the load is retried on every onLayout until it returns
 * true. Any request still held for the image view is cancelled when the view leaves the window.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.Feed;
import com.gartatia.android.utils.DateUtilsGartaTia;
import com.gartatia.android.utils.MathUtilsGartaTia;
import com.gartatia.android.utils.PicassoUtils;
import com.squareup.picasso.Picasso;

public class ReadSharedNewsView extends SimpleNewsView {

	private TextView mDate;
	private TextView mSummary;
	private ImageView mImage;
	private ProgressBar mProgressBar;
	private String mImageUrl;
	private View mLayoutImage;
	/**
	 * The initializer runs after the parent constructor has already called bindView. This only
	 * works because bindView never sets this flag.
	 */
	private boolean mImagePending = false;

	public ReadSharedNewsView(Context context) {
		super(context);
	}

	@Override
	public void bindView() {
		super.bindView();
		mDate = (TextView) findViewById(R.id.simple_news_date);
		mSummary = (TextView) findViewById(R.id.simple_news_summary);
		mImage = (ImageView) findViewById(R.id.simple_news_image);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_circular);
		mLayoutImage = findViewById(R.id.layout_simple_news_image);

		// Five dp is converted to pixels before padding all four sides, so the spacing scales with
		// screen density.
		int padding = MathUtilsGartaTia.dpToPx(getContext(), 5);
		setPadding(padding, padding, padding, padding);

	}

	@Override
	public void setData(Cursor c) {
		super.setData(c);
		Feed feed = new Feed(c);

		mTitle.setText(feed.getTitle());
		// A read index of -1 marks a row without a read rank, and the share rank is shown instead.
		mNewsIndex.setText(feed.getReadIndex() == -1 ? String.valueOf(feed.getShareIndex()) : String.valueOf(feed
				.getReadIndex()));
		if (feed.getReadCount() != 0) {
			mHits.setVisibility(View.VISIBLE);
			mHits.setText(String.format(mResources.getString(R.string.les_echos_most_read_hits),
					String.valueOf(feed.getReadCount())));
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so rows with and without hits
			// line up.
			mHits.setVisibility(View.INVISIBLE);
		}
		mSummary.setText(feed.getSubtitle());

		long dateCreation = feed.getDateCreation();
		long dateUpdate = feed.getDateUpdate();
		// The update date is used when it is positive; otherwise the creation date is used. The
		// two prefixes differ, at "| " and " | ".
		mDate.setText(dateUpdate > 0 ? "| " + DateUtilsGartaTia.formatCategoryDate(dateUpdate, mContext)
				: " | " + DateUtilsGartaTia.formatCategoryDate(dateCreation, mContext));

		mImageUrl = feed.getMediaLink();
		// The flag is reset on each bind so that a row with an empty URL never retries a load left
		// pending by the row it showed before.
		mImagePending = false;
		if (!TextUtils.isEmpty(mImageUrl)) {
			if (!PicassoUtils.setImage(getContext(), mImageUrl, mImage, mProgressBar)) {
				mImagePending = true;
			}
			mLayoutImage.setVisibility(View.VISIBLE);
		} else {
			mLayoutImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Retries the load once layout has run, and clears the flag only when setImage reports
		// true.
		if (mImagePending) {
			if (PicassoUtils.setImage(getContext(), mImageUrl, mImage, mProgressBar)) {
				mImagePending = false;
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_item_simple_news;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the request before detaching so that a late result does not land on a view that
		// has left the window.
		Picasso.with(getContext()).cancelRequest(mImage);
		super.onDetachedFromWindow();
	}
}
