/*
 * A navigation drawer row that is reused for several row kinds: a plain item, a category header, a
 * promo block, and a home or selection section. Child views are looked up once in onFinishInflate,
 * so the view must be inflated from XML that holds those ids before any set*Data method runs. Each
 * set*Data call restyles the title and sets the visibility of the promo views and the divider, so
 * a reused row takes the look of the last call made on it. Not every method sets every property.
 * Typeface, padding, text size, clickability and the title background set by one call carry over
 * into later calls that leave them alone.
 */
package com.gartatia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;

public class MenuDrawerItemView extends RelativeLayout {

    /**
     * Both constructors assign these fields so that colours, strings and dimensions can be read
     * from resources in any set*Data method.
     */
    protected Context mContext;
    protected Resources mResources;

    // row view
    private RelativeLayout mBackground;
    private TextView mTitle;

    // promo item view
    private TextView mPromoSubscribe;
    private ImageView mPromoPicture;
    private TextView mPromoPrice;
    private View mView;

    public MenuDrawerItemView(Context context) {
        super(context);
        mContext = context;
        mResources = mContext.getResources();
    }

    /**
     * Used for XML inflation. The framework calls onFinishInflate after the children are added,
     * and only then are the child fields filled.
     */
    public MenuDrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If the inflated layout lacks any of these ids, the field stays null and the later
        // set*Data calls throw a NullPointerException.
        mBackground = (RelativeLayout) findViewById(R.id.drawer_item_background);
        mTitle = (TextView) findViewById(R.id.simple_news_title);
        mPromoSubscribe = (TextView) findViewById(R.id.promo_subscribe);
        mPromoPicture = (ImageView) findViewById(R.id.promo_picture);
        mPromoPrice = (TextView) findViewById(R.id.promo_price);
        mView = findViewById(R.id.divider);

    }

    /**
     * Plain item: an icon on the left of gray text over a selector background, with all promo
     * views and the divider hidden.
     */
    public void setRowData(String title, int picture) {
        mTitle.setText(title);

        mTitle.setTextColor(mResources.getColor(R.color.gray));
        mTitle.setCompoundDrawablesWithIntrinsicBounds(picture, 0, 0, 0);
        setLayoutBackground(mBackground, R.drawable.drawer_item_background_selector);

        mPromoSubscribe.setVisibility(View.GONE);
        mPromoPicture.setVisibility(View.GONE);
        mPromoPrice.setVisibility(View.GONE);
        mView.setVisibility(View.GONE);
    }

    /**
     * Category header: the row itself takes clicks and focus while its children are made
     * non-clickable and non-focusable, so a press or focus lands on the row as one unit rather
     * than on a child.
     */
    public void setCatData(String title) {
        setClickable(true);
        setFocusable(true);

        mBackground.setClickable(false);
        mTitle.setClickable(false);
        mView.setClickable(false);

        mTitle.setFocusable(false);
        mBackground.setFocusable(false);
        mView.setFocusable(false);

        mTitle.setText(title);
        mTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // getDimension returns pixels as a float and the cast truncates, so 16.7 px becomes 16.
        int dimenStd = (int) mResources.getDimension(R.dimen.space_std);
        int dimenBig = (int) mResources.getDimension(R.dimen.space_big);
        mTitle.setPadding(dimenStd, dimenBig, dimenStd, dimenBig);
        mTitle.setTextColor(mResources.getColor(R.color.dark_gray));
        mTitle.setBackgroundColor(mResources.getColor(R.color.light_gray));

        mPromoSubscribe.setVisibility(View.GONE);
        mPromoPicture.setVisibility(View.GONE);
        mPromoPrice.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Promo block: the row is not clickable, the title shows fixed promo text in white, and the
     * subscribe, picture and price views are shown.
     */
    public void setPromoData() {
        setClickable(false);

        mBackground.setBackgroundColor(mResources.getColor(R.color.promo_background_menu_drawer));
        mTitle.setText(mResources.getString(R.string.promo_desc));
        mTitle.setTypeface(Typeface.DEFAULT);
        // The size is given in pixels because getDimension has already converted the resource to
        // pixels, which avoids scaling it a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.text_size_very_small));
        mTitle.setTextColor(mResources.getColor(R.color.white));
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        SpannableString spannableString = new SpannableString(mResources.getString(R.string.promo_price));
        // Enlarges the first six characters by 1.5 times. The promo_price string must be at least
        // six characters long, or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 6, 0);
        mPromoPrice.setText(spannableString);

        mPromoSubscribe.setVisibility(View.VISIBLE);
        mPromoPicture.setVisibility(View.VISIBLE);
        mPromoPrice.setVisibility(View.VISIBLE);
        mView.setVisibility(View.GONE);
    }

    /**
     * Home section: the icon sits on the left, and the text colour comes from a state list, so it
     * follows the row's pressed or selected state.
     */
    public void setHomeData(String title, int image) {
        mTitle.setText(title);

        mTitle.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
        mTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        int dimenStd = (int) mResources.getDimension(R.dimen.space_std);
        int dimenBig = (int) mResources.getDimension(R.dimen.space_big);
        mTitle.setPadding(dimenStd, dimenBig, dimenStd, dimenBig);

        setLayoutBackground(mBackground, R.drawable.drawer_section_background_selector);
        mTitle.setTextColor(mResources.getColorStateList(R.color.drawer_section_text_selector));

        mPromoSubscribe.setVisibility(View.GONE);
        mPromoPicture.setVisibility(View.GONE);
        mPromoPrice.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    public void setSelectionData(String title, int chevron) {
        mTitle.setText(title);

        // Unlike setHomeData, the drawable goes in the right-hand slot, and no left icon is shown.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, chevron, 0);
        mTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        int dimenStd = (int) mResources.getDimension(R.dimen.space_std);
        int dimenBig = (int) mResources.getDimension(R.dimen.space_big);
        mTitle.setPadding(dimenStd, dimenBig, dimenStd, dimenBig);

        setLayoutBackground(mBackground, R.drawable.drawer_section_background_selector);
        mTitle.setTextColor(mResources.getColorStateList(R.color.drawer_section_text_selector));

        mPromoSubscribe.setVisibility(View.GONE);
        mPromoPicture.setVisibility(View.GONE);
        mPromoPrice.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setLayoutBackground(RelativeLayout tv, int resId) {

        // setBackground only exists from API 16, so older versions fall back to
        // setBackgroundDrawable. The annotations silence lint about that split.
        if (Build.VERSION.SDK_INT >= 16) {
            tv.setBackground(mResources.getDrawable(resId));
        } else {
            tv.setBackgroundDrawable(mResources.getDrawable(resId));
        }
    }

}
