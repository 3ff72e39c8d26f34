/*
 * A search result row: the title comes from column 3, and a header line joins the category in
 * column 5 with a relative time built from the millisecond value in column 8. getHeader colours
 * the category, then greys and shrinks the separator and the time. The rank view is hidden and the
 * header view is always shown.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.gartatia.android.R;

public class SearchNewsView extends SimpleNewsView {

    /**
     * This field hides the parent's protected field of the same name. It is only set after the
     * parent constructor returns, which is fine because getHeader first reads it in setData.
     */
    private final Resources mResources;

    public SearchNewsView(Context context) {
        super(context);
        mContext = context;
        mResources = context.getResources();
    }

    @Override
    public void setData(Cursor c) {
        super.setData(c);

        mTitle.setText(c.getString(3));

        // Column 8 must hold milliseconds as decimal text, or Long.parseLong throws
        // NumberFormatException. The time is then shown at minute resolution relative to now.
        mHits.setText(getHeader(c.getString(5),
                (String) DateUtils.getRelativeTimeSpanString(Long.parseLong(c.getString(8)),
                        System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)));

        mNewsIndex.setVisibility(View.GONE);
        mHits.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_search_news;
    }

    private Spannable getHeader(String category, String ago) {
        // The entity is decoded before lengths are measured, so the span bounds match the text
        // actually shown.
        category = category.replace("&amp;", "&");
        Spannable titleApp = new SpannableString(category + " | " + ago);

        int color = mResources.getColor(R.color.lesechoslive_color);
        int length = category.length();
        titleApp.setSpan(new ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        color = mResources.getColor(R.color.gray);
        // For category "Tech" (4) and ago "5 min ago" (9), the text "Tech | 5 min ago" is 16 long.
        // The colour span covers 0 to 4, and length becomes 4+3+9=16, so the grey and 0.8 size
        // spans cover 4 to 16.
        length += 3 + ago.length();
        titleApp.setSpan(new ForegroundColorSpan(color), length - (3 + ago.length()), length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleApp.setSpan(new RelativeSizeSpan(0.8f), length - (3 + ago.length()), length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return titleApp;
    }

}
