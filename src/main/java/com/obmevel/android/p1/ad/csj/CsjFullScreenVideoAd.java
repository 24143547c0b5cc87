/*
 * Loads a CSJ full-screen video ad and plays it either at once or as soon as it arrives. load
 * resets the state flags, reports the attempt and starts an SDK request. FullScreenLoadListener
 * stores the ad, attaches its interaction and download listeners and sets mAdLoaded. show posts a
 * ShowVideoTask when the ad is ready; otherwise it sets mNeedShowAd so that the load callback
 * posts that task itself. A non-null mTTAdNative blocks a new load until close clears all state.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

public class CsjFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {
    /**
     * Non-null from load until close; load returns early while it is set, and show does nothing
     * while it is null.
     */
    public TTAdNative mTTAdNative;
    public TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * The 1080 by 1920 size and vertical orientation are defaults read by the next load;
     * setSlotViewSize and setOrientation replace them.
     */
    public int mSlotWidth = 1080;
    public int mSlotHeight = 1920;
    public int mOrientation = TTAdConstant.VERTICAL;
    public boolean mHasShowDownloadActive = false;
    /**
     * mAdLoaded marks that the stored ad is ready to play; mNeedShowAd records a show call made
     * before that.
     */
    public boolean mAdLoaded = false;
    public boolean mNeedShowAd = false;

    public CsjFullScreenVideoAd(Activity activity) {
        super(activity, "CsjFullScreenVideoAd");
    }

    @Override
    public void load() {
        if (INVALID_POSID.equals(mPosId)) {
            // 110 is used for click test
            callbackOnError(new Exception("load AD failed with invalid posId of "+ mPosId));
            return;
        }

        if (mTTAdNative != null) {
            return;
        }

        callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());

        // Starts from a clean state, so a show call made before this request's ad arrives is
        // deferred.
        mTTFullScreenVideoAd = null;
        mHasShowDownloadActive = false;
        mAdLoaded = false;
        mNeedShowAd = false;

        String codeId = mPosId;
        LOG.i(TAG, "load fullscreen video AD: posId="+ codeId);
        callbackToLoad(SourceEnum.CSJ.toString(), mPosId);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mSlotWidth, mSlotHeight)
                .setOrientation(mOrientation)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadFullScreenVideoAd(adSlot, new FullScreenLoadListener());
        // Stored after the request starts; show relies on it being non-null to accept calls.
        mTTAdNative = adNative;
    }

    @Override
    public void show() {
        // Before load or after close the call is dropped, and no deferred request is recorded.
        if (mTTAdNative == null) {
            return;
        }
        // Example: calling load and then show before the SDK answers sets mNeedShowAd, and
        // onFullScreenVideoAdLoad later posts the ShowVideoTask; calling show after the ad arrived
        // posts the task directly.
        if ((mTTFullScreenVideoAd == null) || !mAdLoaded) {
            mNeedShowAd = true;
        } else {
            UiUtils.runOnUiThread(mActivity, new ShowVideoTask(this, "showFullScreenVideoAd"));
        }
    }

    @Override
    public void close() {
        // Drops the references and flags, which lets the next load start a new request.
        mTTAdNative = null;
        mTTFullScreenVideoAd = null;
        mHasShowDownloadActive = false;
        mAdLoaded = false;
        mNeedShowAd = false;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setOrientation(int orientation) {
        // Any value other than HORIZONTAL, unknown ones included, falls back to VERTICAL.
        if (orientation == TTAdConstant.HORIZONTAL) {
            mOrientation = TTAdConstant.HORIZONTAL;
        } else {
            mOrientation = TTAdConstant.VERTICAL;
        }
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    public class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {
        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code="+ code +", message="+ message);
            callbackOnError(new Exception("load failed: "+ code +" "+ message));

            // A load error leaves mAdLoaded false, so a deferred show request stays pending until
            // close resets it.
            callbackOnLoadFail(SourceEnum.CSJ.toString(), mPosId, String.valueOf(code));
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // A null ad is reported as no-fill and leaves mAdLoaded false.
            if (ad == null) {
                LOG.i(TAG, "on FullScreenVideo AD load: no AD");

                callbackOnLoadFail(SourceEnum.CSJ.toString(), mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);

                return;
            }

            LOG.i(TAG, "on fullscreen video AD load ...");

            mTTFullScreenVideoAd = ad;
            // Listeners are attached before the ad can be played, so show, click and close events
            // reach the callbacks below.
            mTTFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullScreenInteractionListener());
            if (mTTFullScreenVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                mTTFullScreenVideoAd.setDownloadListener(new FullScreenDownloadListener());
            }

            callbackOnLoadSuccess(SourceEnum.CSJ.toString(), mPosId, String.valueOf(mTTFullScreenVideoAd.getInteractionType()));

            // Set only after the listeners are in place; from then on show plays the ad directly
            // instead of deferring.
            mAdLoaded = true;
            // Honours a show call that arrived while the ad was loading; mNeedShowAd itself is not
            // cleared.
            if (mNeedShowAd) {
                if (mTTFullScreenVideoAd != null) {
                    UiUtils.runOnUiThread(mActivity, new ShowVideoTask(CsjFullScreenVideoAd.this, "showFullScreenVideoAd"));
                }
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            LOG.i(TAG, "on fullscreen video cached ...");
        }
    }

    /**
     * Show, bar click and close are reported to the BasicAd callbacks, while completion and skip
     * are only logged.
     */
    public class FullScreenInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        @Override
        public void onAdShow() {
            LOG.i(TAG, "on AD show ...");

            callbackOnAdShowed(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdVideoBarClick() {
            LOG.i(TAG, "on AD video bar click ...");

            callbackOnAdClicked(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdClose() {
            LOG.i(TAG, "on AD close ...");

            callbackOnClosed();
        }

        @Override
        public void onVideoComplete() {
            LOG.i(TAG, "on video complete ...");
        }

        @Override
        public void onSkippedVideo() {
            LOG.i(TAG, "on skip video ...");
        }
    }

    /**
     * Unlike the banner listener, onIdle resets mHasShowDownloadActive, so the toast can appear
     * again after the download returns to idle.
     */
    public class FullScreenDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
            mHasShowDownloadActive = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.d(TAG, "on download active: "+ currentBytes +"/"+ totalBytes +", file="+ fileName);

            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                UiUtils.showToast(mActivity, "下载中，点击暂停");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.i(TAG, "on download paused: "+ currentBytes +"/"+ totalBytes +", file="+ fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.e(TAG, "on download failed: "+ currentBytes +"/"+ totalBytes +", file="+ fileName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            LOG.i(TAG, "on download finished: size="+ totalBytes +", file="+ fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }
}
