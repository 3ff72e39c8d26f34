package com.gartatia.android;

import android.content.res.Resources;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

/**
 * Static helpers that load interstitial and banner ads from resource-configured ids.
 */
public class AdsEngine {

    /**
     * Process-wide flag. While it is true, the interstitial loadAd does nothing, even for
     * non-category ads, until the setter clears it.
     */
    public static boolean mIsCategoryAdDisplayed;

    /** Definir si une pub phrase a déjà été affichée
     * @param value true si une pub a été affichée
     */
    public static void setIsCategoryAdDisplayed(final boolean value) {
        mIsCategoryAdDisplayed = value;
    }

    /**
     * Affiche un pub dans une interstitiel SAS
     * @param ad
     * @param resources
     * @param isCategoryAd
     * @param listener Listener
     */
    public static void loadAd(final SASInterstitialView ad, final Resources resources, boolean isCategoryAd,
            final View.OnAttachStateChangeListener listener){
        if (!mIsCategoryAdDisplayed && ad != null && resources != null) {
            ad.addOnAttachStateChangeListener(listener);
            ad.loadAd(resources.getInteger(R.integer.side_id),
                    resources.getString(R.string.interstitial_page_id),
                    resources.getInteger(R.integer.interstitial_format_id), true);
            if (isCategoryAd) {
                // Set as soon as the load is requested, not when the ad is shown.
                mIsCategoryAdDisplayed = true;
            }
        }
    }

    /**
     * Affiche une pub dans une bannière SAS
     * @param ad
     * @param resources
     */
    public static void loadAd(final SASBannerView ad, final Resources resources){
        if (resources != null && ad != null) {
            // Visibility only changes inside executeOnUIThread, because these callbacks are not
            // assumed to arrive on the UI thread.
            final SASAdView.AdResponseHandler handler = new SASAdView.AdResponseHandler() {
                // if the ad fits in the view place holder
                @Override
                public void adLoadingCompleted(SASAdElement adElement) {
                    ad.executeOnUIThread(new Runnable() {
                        public void run() {
                            ad.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // if the ad couldn't be fetch
                @Override
                public void adLoadingFailed(Exception e) {
                    ad.executeOnUIThread(new Runnable() {
                        public void run() {
                            ad.setVisibility(View.GONE);
                        }
                    });
                }
            };
            ad.loadAd(resources.getInteger(R.integer.side_id),
                    resources.getString(R.string.banner_page_id),
                    resources.getInteger(R.integer.banner_format_id), false, "", handler);
        }
    }
}
