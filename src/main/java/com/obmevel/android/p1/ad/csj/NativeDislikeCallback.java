/*
 * Dislike handler for native express ads, bound to each ad in CsjNativeExpressAd.show(). Choosing
 * a reason posts a RemoveViewsTask on the UI thread and reports closed; cancelling only reports
 * closed.
 */
package com.obmevel.android.p1.ad.csj;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.obmevel.android.p1.ad.common.UiUtils;

public class NativeDislikeCallback implements TTAdDislike.DislikeInteractionCallback {

    public final CsjNativeExpressAd nativeAd;

    public NativeDislikeCallback(CsjNativeExpressAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onCancel() {
        nativeAd.callbackOnClosed();
    }

    @Override
    public void onSelected(int position, String value) {
        // Removal is posted to the UI thread while the closed callback fires right away, so
        // listeners may hear of the close before the views are gone.
        UiUtils.runOnUiThread(nativeAd.mActivity, new RemoveViewsTask(nativeAd, "removeAdViews"));
        nativeAd.callbackOnClosed();
    }
}
