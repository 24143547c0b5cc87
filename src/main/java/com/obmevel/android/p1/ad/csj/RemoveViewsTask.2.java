package com.obmevel.android.p1.ad.csj;

import com.obmevel.android.p1.common.async.Implementable;

/**
 * Empties the native ad container; posted to the UI thread because it changes views.
 */
public class RemoveViewsTask extends Implementable {
    public final CsjNativeExpressAd nativeAd;

    public RemoveViewsTask(CsjNativeExpressAd nativeAd, String implementation) {
        super(implementation);
        this.nativeAd = nativeAd;
    }

    @Override
    public void implement() {
        if (nativeAd.mContainer != null)
            nativeAd.mContainer.removeAllViews();
    }
}
