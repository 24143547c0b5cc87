/*
 * UI-thread task that plays the loaded full-screen video on the ad's activity under the
 * GAME_GIFT_BONUS scene; it does nothing if close has cleared the ad before it runs.
 */
package com.obmevel.android.p1.ad.csj;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class ShowVideoTask extends Implementable {
    public final CsjFullScreenVideoAd ad;

    public ShowVideoTask(CsjFullScreenVideoAd ad, String name) {
        super(name);
        this.ad = ad;
    }

    @Override
    public void implement() {
        if (ad.mTTFullScreenVideoAd != null) {
            LOG.i(ad.TAG, "show fullscreen video AD ...");
            ad.mTTFullScreenVideoAd.showFullScreenVideoAd(ad.mActivity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }
}
