package com.obmevel.android.p1.ad.csj;

import com.obmevel.android.p1.common.async.Implementable;

/**
 * UI-thread task that empties the banner container; does nothing when no container is set.
 * Empties the native ad container; posted to the UI thread because it changes views.
 */
public class RemoveViewsTask extends Implementable {
    public final CsjBannerAd ad;
    public final CsjNativeExpressAd nativeAd;

    public RemoveViewsTask(CsjBannerAd ad, String name) {
        super(name);
        this.ad = ad;
        this.nativeAd = null;
    }

    public RemoveViewsTask(CsjNativeExpressAd nativeAd, String name) {
        super(name);
        this.ad = null;
        this.nativeAd = nativeAd;
    }

    @Override
    public void implement() {
        // reset containers
        if (ad != null && ad.mContainer != null) {
            ad.mContainer.removeAllViews();
        }
        if (nativeAd != null && nativeAd.mContainer != null)
            nativeAd.mContainer.removeAllViews();
    }
}
