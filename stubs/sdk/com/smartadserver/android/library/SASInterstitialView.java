// Stand-in for the Smart AdServer SDK's SASInterstitialView: never loads or opens an ad.
package com.smartadserver.android.library;

import android.content.Context;
import android.view.KeyEvent;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master) {
    }

    public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean isAdWasOpened() {
        return false;
    }
}
