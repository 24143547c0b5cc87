package com.obmevel.android.p1.ad.csj;

import com.obmevel.android.p1.common.async.Implementable;

/**
 * UI-thread task that empties the banner container; does nothing when no container is set.
 */
public class RemoveViewsTask extends Implementable {
    public final CsjBannerAd ad;

    public RemoveViewsTask(CsjBannerAd ad, String name) {
        super(name);
        this.ad = ad;
    }

    @Override
    public void implement() {
        // reset containers
        if (ad.mContainer != null) {
            ad.mContainer.removeAllViews();
        }
    }
}
