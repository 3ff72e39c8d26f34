/*
 * Vertical home-screen block that inflates a title, a video ViewPager and a circle page indicator
 * into itself and links the indicator to the pager. All setup runs once from the constructor
 * chain: padding, gray background, HTML-formatted title text, and layout weights that split the
 * height among the three children.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartatia.android.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Widget regroupant le titre, l'indicateur de page et
 * le ViewPager pour les vidéos.
 */
public class HomeVideoView extends LinearLayout {

    public HomeVideoView(final Context context) {
        this(context, null);
    }

    public HomeVideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Passing this as the root attaches the layout's children directly, so the findViewById
        // calls below find them.
        inflate(getContext(), R.layout.view_home_video, this);

        // Marge globale
        final int margin = getResources().getDimensionPixelSize(R.dimen.space_std);
        // Side padding uses the standard spacing dimension; the top value of 5 is in raw pixels,
        // not dp.
        setPadding(margin, 5, margin, 0);
        setBackgroundResource(R.color.home_video_gray);
        setOrientation(LinearLayout.VERTICAL);

        final TextView titleTv = (TextView) findViewById(R.id.video_layout_title);
        // Html.fromHtml lets the string resource carry markup into the title.
        titleTv.setText(Html.fromHtml(getResources().getString(R.string.home_video_title)));

        // Initialisation ViewPager + CirclePageIndicator
        final ViewPager videoPager = (ViewPager) findViewById(R.id.home_video_pager);
        final CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.home_video_indicator);
        pageIndicator.setViewPager(videoPager);

        // Attribution du poids pour le placement
        setWeightSum(11f);
        // The weights 4.8 + 1.2 + 5 add up to exactly the weight sum of 11, and these new layout
        // params replace whatever the XML gave each child.
        titleTv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 4.8f));
        videoPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.2f));
        pageIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 5f));
    }
}
