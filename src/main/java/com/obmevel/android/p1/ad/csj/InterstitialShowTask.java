/*
 * UI-thread task that shows a loaded interstitial over the ad's activity. It reads
 * mTTNativeExpressAd when it runs, not when it is posted, so if close() cleared the ad in between,
 * nothing is shown.
 */
package com.obmevel.android.p1.ad.csj;

import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class InterstitialShowTask extends Implementable {
    public final CsjInterstitialAd interstitialAd;

    public InterstitialShowTask(CsjInterstitialAd interstitialAd, String name) {
        super(name);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void implement() {
        if (interstitialAd.mTTNativeExpressAd != null) {
            LOG.i(interstitialAd.TAG, "show interstitial AD ...");
            interstitialAd.mTTNativeExpressAd.showInteractionExpressAd(interstitialAd.mActivity);
        }
    }
}
