/*
 * Asks for a banner refresh, identified only by the banner type nested in BannerPromoView and
 * fixed at construction.
 */
package com.gartatia.android.ui.views.events;

import com.gartatia.android.ui.views.BannerPromoView;

public class RefreshBannerEvent {
    private final BannerPromoView.BannerType mType;

  public RefreshBannerEvent(BannerPromoView.BannerType type){
      mType = type;
  }

    public BannerPromoView.BannerType getType(){
        return mType;
    }
}
