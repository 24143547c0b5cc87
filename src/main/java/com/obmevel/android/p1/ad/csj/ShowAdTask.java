/*
 * Task that shows the stored rewarded video of a CsjRewardVideoAd; CsjRewardVideoAd posts it
 * through UiUtils.runOnUiThread.
 */
package com.obmevel.android.p1.ad.csj;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class ShowAdTask extends Implementable {
    public final CsjRewardVideoAd ad;

    public ShowAdTask(CsjRewardVideoAd ad, String name){
        super(name);
        this.ad=ad;
    }

    @Override
    public void implement() {
        // Checked again at run time, because load() sets mTTRewardVideoAd to null and can run
        // between posting and running.
        if(null!=ad.mTTRewardVideoAd){
            LOG.i(ad.TAG,"show reward video AD ...");
            ad.mTTRewardVideoAd.showRewardVideoAd(ad.mActivity,TTAdConstant.RitScenes.GAME_START_BONUS, "OK");
        }
    }
}
