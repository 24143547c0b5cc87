/*
 * Loads and shows one CSJ express banner through TTAdSdk and reports each stage through the
 * BasicAd callbacks. load checks the position ID, clears the container on the UI thread and starts
 * an SDK request. NativeExpressLoadListener keeps the first returned ad, wires its interaction,
 * dislike and download listeners and asks it to render. ExpressInteractionListener then posts an
 * AddViewTask so the rendered view lands in mContainer. A non-null mTTAdNative acts as the
 * in-flight guard: load returns early while it is set, and only close clears it.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

import java.util.List;

public class CsjBannerAd extends BasicAd implements BannerAd {
    /**
     * Non-null from the moment a request starts until close, so callers must close before they can
     * load again.
     */
    public TTAdNative mTTAdNative;
    /**
     * First ad from the latest successful load; close destroys it and drops the reference.
     */
    public TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Limits the download-progress toast to once per load; load and close both reset it.
     */
    public boolean mHasShowDownloadActive = false;
    // widget containing UI elements
    public ViewGroup mContainer;
    /**
     * Requested express view size, passed to AdSlot on the next load; setSlotViewSize replaces
     * both values, and the defaults ask for a 600 by 100 view.
     */
    public int mSlotWidth = 600;
    public int mSlotHeight = 100;

    public CsjBannerAd(Activity activity) {
        super(activity, "CsjBannerAd");
    }

    /**
     * Synchronized with close, so the guard check and the assignment of mTTAdNative cannot
     * interleave with a teardown; adCount goes to AdSlot.setAdCount.
     */
    @Override
    public synchronized void load(final int adCount) {
        if (INVALID_POSID.equals(mPosId)) {
            // 110 is used for click test
            callbackOnError(new Exception("load AD failed with invalid posId of "+ mPosId));
            return;
        }

        // A request has already started and has not been closed, so no second one is issued.
        if (mTTAdNative != null) {
            return;
        }

        callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());

        mHasShowDownloadActive = false;

        // Assigned as soon as the request starts; the ad itself arrives later on
        // NativeExpressLoadListener.
        mTTAdNative = loadBannerAd(mPosId, mSlotWidth, mSlotHeight, adCount);
    }

    /**
     * Errors from destroy are swallowed so the fields below are still reset, which leaves the
     * object ready for a fresh load.
     */
    @Override
    public synchronized void close() {
        if (mTTNativeExpressAd != null) {
            try {
                LOG.i(TAG, "close banner AD ...");
                mTTNativeExpressAd.destroy();
            } catch (Throwable ignore) {
            }
        }
        mTTNativeExpressAd = null;
        mTTAdNative = null;
        mHasShowDownloadActive = false;
    }

    @Override
    public void refresh() {
    }

    /**
     * Only stored here; AddViewTask and RemoveViewsTask read it later on the UI thread, and while
     * it is null both tasks do nothing.
     */
    @Override
    public void setContainerView(ViewGroup view) {
        mContainer = view;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    /**
     * Clears old views, reports the attempt, then builds a slot and starts an asynchronous banner
     * request. It returns the TTAdNative so load can store it as the in-flight marker. The report
     * uses mPosId while the slot uses codeId; load passes mPosId as both.
     */
    public final TTAdNative loadBannerAd(String codeId, int width, int height, int adCount) {
        LOG.i(TAG, "load banner AD: posId="+ codeId);

        UiUtils.runOnUiThread(mActivity, new RemoveViewsTask(this, "removeAdViews"));

        callbackToLoad(SourceEnum.CSJ.toString(), mPosId);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setExpressViewAcceptedSize(width, height)
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadBannerExpressAd(adSlot, new NativeExpressLoadListener());

        return adNative;
    }

    /**
     * Receives the SDK's load result; its methods read and write the outer ad's fields and call
     * its callbacks.
     */
    public class NativeExpressLoadListener implements TTAdNative.NativeExpressAdListener {
        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code="+ code +", message="+ message);

            // Clears the container again before reporting the error, so the failed load leaves it
            // empty.
            UiUtils.runOnUiThread(mActivity, new RemoveViewsTask(CsjBannerAd.this, "removeAdViews"));
            callbackOnError(new Exception("load failed: "+ code +" "+ message));

            callbackOnLoadFail(SourceEnum.CSJ.toString(), mPosId, String.valueOf(code));
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // No ads counts as a load failure but, unlike onError, posts no view removal and
            // raises no callbackOnError.
            if (ObjUtils.empty(ads)) {
                LOG.i(TAG, "on banner AD load: no AD");

                callbackOnLoadFail(SourceEnum.CSJ.toString(), mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);

                return;
            }

            LOG.i(TAG, "on banner AD load: size="+ ads.size());

            // Only the first ad is kept, even when adCount asked for more.
            mTTNativeExpressAd = ads.get(0);

            // set interval to 30s
            mTTNativeExpressAd.setSlideIntervalTime(30 * 1000);
            // Listeners are attached before render() so the render callbacks have a receiver; the
            // download listener is added only for download-type ads.
            mTTNativeExpressAd.setExpressInteractionListener(new ExpressInteractionListener());
            mTTNativeExpressAd.setDislikeCallback(mActivity, new DislikeCallback(CsjBannerAd.this));
            if (mTTNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                mTTNativeExpressAd.setDownloadListener(new BannerDownloadListener());
            }
            mTTNativeExpressAd.render();

            // Success is reported right after render() is requested, before the render outcome is
            // known; the interaction type is sent as its number.
            callbackOnLoadSuccess(SourceEnum.CSJ.toString(), mPosId, String.valueOf(mTTNativeExpressAd.getInteractionType()));
        }
    }

    /**
     * Turns render and click events into BasicAd callbacks; a successful render is the point at
     * which the view is shown.
     */
    public class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "on AD clicked ...");

            callbackOnAdClicked(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdShow(View view, int type) {
            LOG.i(TAG, "on AD show ...");
        }

        /**
         * The ad loaded but produced no view, so besides the error it is reported as not shown.
         */
        @Override
        public void onRenderFail(View view, String msg, int code) {
            LOG.e(TAG, "on render fail: code="+ code +", msg="+ msg);

            callbackOnError(new Exception("render failed: "+ code +" "+ msg));

            callbackOnAdNoShow(SourceEnum.CSJ.toString(), mPosId, String.valueOf(code));
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LOG.i(TAG, "on render success: width="+ width +", height="+ height);

            // AddViewTask changes views, so it is posted to the UI thread; the showed callback
            // fires right after posting.
            UiUtils.runOnUiThread(mActivity, new AddViewTask(CsjBannerAd.this, "addAdViews2Container", view));

            callbackOnAdShowed(SourceEnum.CSJ.toString(), mPosId);
        }
    }

    /**
     * Only onDownloadActive does more than log; onIdle and onInstalled do nothing.
     */
    public class BannerDownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
            LOG.d(TAG, "on download active: "+ currentBytes +"/"+ totalBytes +", file="+ fileName);

            // Shows the toast once per load; later progress updates are only logged.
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
