/*
 * A promo banner like the home one, with the same two looks, which also picks its picture from
 * where it is shown. setData stores the type and the click name, styles the text and background
 * for the type, then sets the picture background from the BannerOrigin. A tap tracks the click
 * under "home" and posts an AccountClickEvent of the matching type on the BusinessBus. The
 * BannerType enum declared here is shared with BannerPromoHomeView.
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

public class BannerPromoView extends LinearLayout implements View.OnClickListener {

    private BannerType mType;
    private String mClickName;

    protected Context mContext;
    protected Resources mResources;
    protected TextView mTitle;
    protected ImageView mImage;
    protected TextView mSummary;
    protected TextView mPrice;

    /**
     * Decides the colours and texts in setData and the AccountClickEvent type posted on a tap.
     */
    public enum BannerType {
        SUBSCRIBE, SIGN_IN
    }

    /**
     * Decides only the picture; FROM_CATALOG gets its own drawable, and the other three origins
     * share one.
     */
    public enum BannerOrigin {
        FROM_DRAWER, FROM_CATALOG, FROM_HOME,FROM_IN_APP
    }

    public BannerPromoView(Context context) {
        this(context, null);
    }

    public BannerPromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    protected void init() {
        // Default so that onClick has a type before setData is called.
        mType = BannerType.SIGN_IN;

        inflate(mContext, R.layout.view_banner_promo, this);

        mResources = mContext.getResources();
        mImage = (ImageView) findViewById(R.id.banner_promo_picture);
        mTitle = (TextView) findViewById(R.id.banner_promo_title);
        mSummary = (TextView) findViewById(R.id.banner_promo_summary);
        mPrice = (TextView) findViewById(R.id.banner_promo_price);

        initTitle();

        setOnClickListener(this);
    }

    private void initTitle() {
    }

    /**
     * bannerOrigin must not be null, because a switch on a null enum throws NullPointerException;
     * the type switch runs first, so its styling would already be applied.
     */
    public void setData(BannerType type , String clickName, BannerOrigin bannerOrigin ) {
        mClickName = clickName;
        mType = type;

        switch (mType) {
            case SUBSCRIBE:
                setBackgroundColor(getResources().getColor(R.color.promo_background_menu_drawer));
                mTitle.setText(R.string.promo_subscribe);
                mSummary.setText(Html.fromHtml(getResources().getString(R.string.promo_summary)));
                mSummary.setTextColor(getResources().getColor(R.color.black));
                break;
            case SIGN_IN :
                setBackgroundColor(getResources().getColor(R.color.red_banner));
                mTitle.setText(R.string.banner_signin);
                mSummary.setText(Html.fromHtml(getResources().getString(R.string.signin_message)));
                mSummary.setTextColor(getResources().getColor(R.color.white));
                break;
        }

        // The picture is set as the ImageView background, not its image source.
        switch (bannerOrigin) {
            case FROM_DRAWER:
                mImage.setBackgroundResource(R.drawable.drawer_promo) ;

                break;
            case FROM_CATALOG:
                mImage.setBackgroundResource(R.drawable.picto_devices_medium) ;
                break;
            case FROM_HOME:
                mImage.setBackgroundResource(R.drawable.drawer_promo) ;
                break;
            case FROM_IN_APP:
                mImage.setBackgroundResource(R.drawable.drawer_promo) ;
                break;
        }

    }

    @Override
    public void onClick(View view) {

        // The tracking level is "home" for every origin, since bannerOrigin is not stored.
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
