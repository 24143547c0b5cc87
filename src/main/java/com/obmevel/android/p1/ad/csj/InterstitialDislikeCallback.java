/*
 * Dislike handler set on the loaded interstitial by CsjInterstitialAd; its constructor keeps
 * nothing and both callbacks return without acting.
 */
package com.obmevel.android.p1.ad.csj;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class InterstitialDislikeCallback implements TTAdDislike.DislikeInteractionCallback {

    public InterstitialDislikeCallback(CsjInterstitialAd interstitialAd) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelected(int position, String value) {
    }
}
