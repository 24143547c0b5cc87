/*
 * Wraps a CSJ interstitial express ad behind the app's InterstitialAd interface. load() creates a
 * TTAdNative once and requests a single ad. The load listener keeps the first returned ad,
 * attaches listeners and renders it, and the render listener then marks it prepared. show() may
 * come before or after that: if the ad is loaded and rendered it posts an InterstitialShowTask to
 * the UI thread, otherwise it sets mNeedShowAd so that onRenderSuccess posts the task instead.
 * close() destroys the ad and resets every flag, which lets the next load() start over.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

import shared.text.strings.helper.MessageBuilder;

import java.util.List;

public class CsjInterstitialAd extends BasicAd implements InterstitialAd {

    /**
     * Non-null from load() until close(); it also marks a load as started or done, which stops a
     * second request.
     */
    public TTAdNative mTTAdNative;
    public TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Requested express view size, changed through setSlotViewSize and read by load() when it
     * builds the next request.
     */
    public int mSlotWidth = 350, mSlotHeight = 350;
    /**
     * Makes the downloading toast appear at most once per load cycle; load() and close() reset it.
     */
    public boolean mHasShowDownloadActive = false;
    /**
     * Set by onRenderSuccess; show() posts the show task only when this is true.
     */
    public boolean mAdPrepared = false;
    /**
     * Remembers a show() that arrived before rendering finished, so onRenderSuccess can show the
     * ad then.
     */
    public boolean mNeedShowAd = false;

    public CsjInterstitialAd(Activity activity) {
        super(activity, "CsjInterstitialAd");
    }

    /**
     * Builds a slot for one ad of the given size and starts an asynchronous load whose result
     * arrives in InterstitialLoadListener; load() stores the returned loader.
     */
    public final TTAdNative loadAd(String posId, int slotWidth, int slotHeight) {
        LOG.i(TAG, "load interstitial AD: posId=" + posId);
        callbackToLoad("CSJ", mPosId);

        AdSlot adSlot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(slotWidth, slotHeight).build();

        TTAdNative nativeAd = TTAdSdk.getAdManager().createAdNative(mActivity);
        nativeAd.loadInteractionExpressAd(adSlot, new InterstitialLoadListener());

        return nativeAd;
    }

    @Override
    public synchronized void close() {
        if (mTTNativeExpressAd != null) {
            try {
                LOG.i(TAG, "close interstitial AD ...");
                mTTNativeExpressAd.destroy();
            } catch (Throwable e) {
                // NOP
            }
        }

        mTTAdNative = null;
        mTTNativeExpressAd = null;
        mHasShowDownloadActive = false;
        mAdPrepared = false;
        mNeedShowAd = false;
    }

    @Override
    public synchronized void load() {
        // An invalid posId is reported through callbackOnError and no request is made.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of " + mPosId));
            return;
        }

        // Only one request per cycle: repeated load() calls are ignored until close() clears
        // mTTAdNative, and state left from a previous ad is reset before the new request.
        if (mTTAdNative == null) {
            callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
            mTTNativeExpressAd = null;
            mHasShowDownloadActive = false;
            mAdPrepared = false;
            mNeedShowAd = false;
            mTTAdNative = loadAd(mPosId, mSlotWidth, mSlotHeight);
        }
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) {
        mSlotWidth = slotWidth;
        mSlotHeight = slotHeight;
    }

    @Override
    public void show() {
        // Without a prior load() this does nothing; while the ad is still loading or rendering,
        // the show is deferred.
        if (mTTAdNative != null) {
            if (mTTNativeExpressAd != null && mAdPrepared)
                UiUtils.runOnUiThread(mActivity, new InterstitialShowTask(this, "showAsPopupWindow"));
            else
                mNeedShowAd = true;
        }
    }

    public class InterstitialLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            // An empty result reports a no-ad load failure and leaves the interstitial unprepared,
            // so a deferred show never fires.
            if (ObjUtils.empty(list)) {
                LOG.i(TAG, "on native express AD load: no AD");
                callbackOnLoadFail("CSJ", mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);
                return;
            }

            LOG.i(TAG, MessageBuilder.create("on native express AD load: size=").append(list.size()).toString());
            // Only the first ad is used, since the slot asks for one.
            mTTNativeExpressAd = list.get(0);
            mTTNativeExpressAd.setExpressInteractionListener(new InterstitialInteractionListener());
            mTTNativeExpressAd.setDislikeCallback(mActivity, new InterstitialDislikeCallback(CsjInterstitialAd.this));
            // Download progress is tracked only for ads whose interaction type is an app download.
            if (mTTNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
                mTTNativeExpressAd.setDownloadListener(new InterstitialDownloadListener());
            // Rendering finishes asynchronously; mAdPrepared is set later in onRenderSuccess.
            mTTNativeExpressAd.render();

            callbackOnLoadSuccess("CSJ", mPosId, String.valueOf(mTTNativeExpressAd.getInteractionType()));
        }
    }

    public class InterstitialInteractionListener implements TTNativeExpressAd.AdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "on AD clicked ...");
            callbackOnAdClicked("CSJ", mPosId);
        }

        @Override
        public void onAdDismiss() {
            LOG.i(TAG, "on AD dismiss ...");
            callbackOnClosed();
        }

        @Override
        public void onAdShow(View view, int type) {
            LOG.i(TAG, "on AD show ...");
            callbackOnAdShowed("CSJ", mPosId);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            LOG.e(TAG, "on render fail: code=" + code + ", msg=" + message);
            // A render failure leaves mAdPrepared false, so show() cannot display this ad.
            callbackOnAdNoShow("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LOG.i(TAG, "on render success: width=" + width + ", height=" + height);
            mAdPrepared = true;
            // Carries out a show() that was requested before rendering finished.
            if (mNeedShowAd && mTTNativeExpressAd != null)
                UiUtils.runOnUiThread(mActivity, new InterstitialShowTask(CsjInterstitialAd.this, "showAsPopupWindow"));
        }
    }

    public class InterstitialDownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.d(TAG, MessageBuilder.builder("on download active: ", currentBytes, "/").append(totalBytes).append(", file=").append(fileName).toString());
            // The flag limits the toast to the first active callback of this load cycle.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                UiUtils.showToast(mActivity, "下载中，点击暂停");
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.e(TAG, MessageBuilder.builder("on download failed: ", currentBytes, "/").append(totalBytes).append(", file=").append(fileName).toString());
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            LOG.i(TAG, "on download finished: size=" + totalBytes + ", file=" + fileName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.i(TAG, MessageBuilder.builder("on download paused: ", currentBytes, "/").append(totalBytes).append(", file=").append(fileName).toString());
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }
}
