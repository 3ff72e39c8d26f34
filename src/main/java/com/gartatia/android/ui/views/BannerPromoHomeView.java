/*
 * A clickable promo banner for the home screen, with one of two looks, subscribe or sign-in,
 * chosen by setData. setData sets the background colour, the title and the HTML summary with its
 * text colour. The picture view is looked up but never changed here. A tap sends a tracking click
 * under "home" with the stored click name, then posts an AccountClickEvent of the matching type on
 * the BusinessBus.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.views.events.AccountClickEvent;

public class BannerPromoHomeView extends LinearLayout implements View.OnClickListener {

    private BannerPromoView.BannerType mType;
    private String mClickName;
    protected Context mContext;
    protected ImageView mImage;
    protected Resources mResources;
    protected TextView mSummary;
    protected TextView mTitle;


    public BannerPromoHomeView(Context context) {
        this(context, null);
    }

    public BannerPromoHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }


    protected void init() {
        // The default type means a tap before setData still posts a SIGN_IN event, but with a null
        // click name for tracking.
        mType = BannerPromoView.BannerType.SIGN_IN;

        inflate(mContext, R.layout.view_banner_promo_home, this);

        mResources = mContext.getResources();
        mImage = (ImageView) findViewById(R.id.banner_promo_picture);
        mTitle = (TextView) findViewById(R.id.banner_promo_title);
        mSummary = (TextView) findViewById(R.id.banner_promo_summary);

        setOnClickListener(this);
    }

    /**
     * Set several content data to the BannerPromoHomeView
     * @param type of the banner
     * @param clickName the click name sent to tracking when the banner is clicked
     */
    public void setData(BannerPromoView.BannerType type , String clickName ) {
        mClickName = clickName;
        mType = type;

        // Each case sets the background, title and summary colours together, so switching type on
        // a reused view fully replaces the previous look.
        switch (mType) {
            case SUBSCRIBE:
                setBackgroundColor(getResources().getColor(R.color.promo_background_menu_drawer));
                mTitle.setText(R.string.promo_subscribe);
                mSummary.setText(Html.fromHtml(getResources().getString(R.string.promo_summary)));
                mSummary.setTextColor(getResources().getColor(R.color.black));
                break;
            case SIGN_IN :
                mTitle.setText(R.string.banner_signin);
                setBackgroundColor(getResources().getColor(R.color.red_banner));
                mSummary.setText(Html.fromHtml(getResources().getString(R.string.signin_message)));
                mSummary.setTextColor(getResources().getColor(R.color.white));
                break;
        }

    }

    @Override
    public void onClick(View view) {

        // Tracking is sent before the event is posted, whichever type is set.
        XitiConfig.xitiClick("home", mClickName, ATParams.clicType.action);

        switch (mType) {
            case SUBSCRIBE:
                BusinessBus.getInstance().post(new AccountClickEvent(AccountClickEvent.EventType.SUBSCRIBE));
                break;
            case SIGN_IN:
                BusinessBus.getInstance().post(new AccountClickEvent(AccountClickEvent.EventType.SIGN_IN));
                break;
        }

    }
}
