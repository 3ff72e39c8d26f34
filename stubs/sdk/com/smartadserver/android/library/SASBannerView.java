// Stand-in for the Smart AdServer SDK's SASBannerView: shows nothing, every load reports no ad.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            AdResponseHandler handler) {
        if (handler != null) {
            handler.adLoadingFailed(new Exception("No ad"));
        }
    }
}
