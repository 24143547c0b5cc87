/*
 * Clears the banner's container on the UI thread when the user picks a dislike option; cancelling
 * leaves the banner shown.
 */
package com.obmevel.android.p1.ad.csj;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.obmevel.android.p1.ad.common.UiUtils;

public class DislikeCallback implements TTAdDislike.DislikeInteractionCallback {
    public final CsjBannerAd ad;

    public DislikeCallback(CsjBannerAd ad) {
        this.ad = ad;
    }

    @Override
    public void onSelected(int position, String value) {
        UiUtils.runOnUiThread(ad.mActivity, new RemoveViewsTask(ad,  "removeAdViews" ));
    }

    @Override
    public void onCancel() {
    }
}
