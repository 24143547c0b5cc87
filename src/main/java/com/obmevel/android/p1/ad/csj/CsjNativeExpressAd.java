/*
 * Wraps a CSJ native express feed ad and shows one ad view at a time inside a container given by
 * setContainerView. load() posts a request for adCount ads to the UI thread. NativeLoadListener
 * destroys any earlier list, keeps the new one and replays a deferred show(). show() cycles
 * through the list with mCurrentIndex: the first time an ad comes up it binds listeners and
 * renders it, and NativeInteractionListener puts the rendered view into the container, while later
 * turns re-add the cached view directly. close() destroys the list and resets state so that the
 * next load() makes a new request; close(), show() and the body of load() run as posted UI-thread
 * tasks.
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
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

import shared.text.strings.helper.MessageBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsjNativeExpressAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    /**
     * Host for the ad view; while it is null, rendered views are not added anywhere.
     */
    public ViewGroup mContainer;
    /**
     * Position of the next ad for show(); taken modulo the list size, and reset to 0 by load,
     * close and each new list.
     */
    public int mCurrentIndex;
    public TTAdNative mTTAdNative;
    /**
     * Ads from the latest successful load; each new result destroys the old ones and replaces
     * them.
     */
    public List<TTNativeExpressAd> mTTNativeExpressAdList;
    /**
     * Ads that already had listeners bound and render() called, so show() does not render the same
     * ad twice.
     */
    public Set<TTNativeExpressAd> mRenderAds;
    /**
     * Set when show() finds no ads yet; the load listener then calls show() again.
     */
    public boolean mNeedShowAd = false;
    public int mSlotWidth = 350, mSlotHeight = 350;
    public boolean mHasShowDownloadActive = false;

    public CsjNativeExpressAd(Activity activity) {
        super(activity, "CsjNativeExpressAd");
        mRenderAds = new HashSet<>();
    }

    /**
     * Keeps at most one child: existing views are removed before the new one is added and the
     * container is made visible.
     */
    public final void addViewToContainer(View childView) {
        if (mContainer != null) {
            if (mContainer.getChildCount() > 0)
                mContainer.removeAllViews();

            LOG.i(TAG, "add view(" + childView + ") to container(" + mContainer + ")");
            mContainer.addView(childView);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        // Destruction errors are ignored so the reset below always runs; clearing mTTAdNative is
        // what allows a fresh load().
        UiUtils.runOnUiThread(mActivity, new Implementable("close") {
            @Override
            public void implement() {
                if (!ObjUtils.empty(mTTNativeExpressAdList)) {
                    for (TTNativeExpressAd ad : mTTNativeExpressAdList) {
                        if (ad != null) {
                            try {
                                LOG.i(TAG, "destroy AD: ad=" + ad);
                                ad.destroy();
                            } catch (Throwable e) {
                                // NOP
                            }
                        }
                    }
                }

                mTTNativeExpressAdList = null;
                mRenderAds.clear();
                mCurrentIndex = 0;
                mTTAdNative = null;
                mNeedShowAd = false;
                mHasShowDownloadActive = false;
            }
        });
    }

    @Override
    public void load(final int adCount) {
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of " + mPosId));
            return;
        }

        // Checked twice: here to skip posting a task, and inside the task because another posted
        // load may have set mTTAdNative before this one runs.
        if (mTTAdNative == null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("load") {
                @Override
                public void implement() {
                    if (mTTAdNative == null) {
                        callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
                        mHasShowDownloadActive = false;
                        mRenderAds.clear();
                        mNeedShowAd = false;
                        mCurrentIndex = 0;

                        LOG.i(TAG, "load native express AD: posId=" + mPosId);
                        // Views from earlier ads are cleared through a RemoveViewsTask before the
                        // new request goes out.
                        UiUtils.runOnUiThread(mActivity, new RemoveViewsTask(CsjNativeExpressAd.this, "removeAdViews"));
                        callbackToLoad("CSJ", mPosId);

                        // adCount sets how many ads come back in one list for show() to rotate
                        // through.
                        AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).setSupportDeepLink(true).setAdCount(adCount)
                                .setExpressViewAcceptedSize(mSlotWidth, 0).build();

                        TTAdNative nativeAd = TTAdSdk.getAdManager().createAdNative(mActivity);
                        nativeAd.loadNativeExpressAd(adSlot, new NativeLoadListener());
                        // Stored once the request starts, marking the load as in progress until
                        // close().
                        mTTAdNative = nativeAd;
                    }
                }
            });
        }
    }

    @Override
    public void loadCache(int adCount) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setContainerView(Map<String, View> viewMap) {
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
        UiUtils.runOnUiThread(mActivity, new Implementable("show") {
            @Override
            public void implement() {
                if (!ObjUtils.empty(mTTNativeExpressAdList)) {
                    try {
                        // With 3 ads and mCurrentIndex 4, index is 1, so ad 1 is shown and
                        // mCurrentIndex becomes 2; successive calls then cycle 2, 0, 1.
                        int index = mCurrentIndex % mTTNativeExpressAdList.size();
                        TTNativeExpressAd ad = mTTNativeExpressAdList.get(index);
                        if (ad != null) {
                            // First showing of this ad: bind callbacks and render it; the view
                            // reaches the container only in onRenderSuccess.
                            if (!mRenderAds.contains(ad)) {
                                LOG.i(TAG, "bind AD listener: ad=" + ad);
                                ad.setExpressInteractionListener(new NativeInteractionListener());
                                ad.setDislikeCallback(mActivity, new NativeDislikeCallback(CsjNativeExpressAd.this));
                                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
                                    ad.setDownloadListener(new NativeDownloadListener());
                                LOG.i(TAG, "render AD: ad=" + ad + ", view=" + ad.getExpressAdView());
                                ad.render();
                                mRenderAds.add(ad);
                            } else
                                addViewToContainer(ad.getExpressAdView());
                        }
                        // Advances even when the entry is null, so a null entry is passed over on
                        // the next call.
                        mCurrentIndex = index + 1;
                    } catch (Throwable e) {
                        // Failures are only logged; when the failure comes before the index
                        // update, mCurrentIndex stays unchanged.
                        LOG.e(TAG, MessageBuilder.create("show AD(").append(mCurrentIndex).append(") failed: ").append(e).toString());
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                    // The deferred show is replayed by onNativeExpressAdLoad once a list arrives.
                    mNeedShowAd = true;
                }
            }
        });
    }

    public class NativeDownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalSize, long currentSize, String fileName, String appName) {
            LOG.d(TAG, MessageBuilder.builder("on download active: ", currentSize, "/").append(totalSize).append(", file=").append(fileName).toString());
            // Toast once per load cycle; load and close reset the flag.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                UiUtils.showToast(mActivity, "下载中，点击暂停");
            }
        }

        @Override
        public void onDownloadFailed(long totalSize, long currentSize, String fileName, String appName) {
            LOG.e(TAG, MessageBuilder.builder("on download failed: ", currentSize, "/").append(totalSize).append(", file=").append(fileName).toString());
        }

        @Override
        public void onDownloadFinished(long totalSize, String fileName, String appName) {
            LOG.i(TAG, "on download finished: size=" + totalSize + ", file=" + fileName);
        }

        @Override
        public void onDownloadPaused(long totalSize, long currentSize, String fileName, String appName) {
            LOG.i(TAG, MessageBuilder.builder("on download paused: ", currentSize, "/").append(totalSize).append(", file=").append(fileName).toString());
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }
    }

    public class NativeInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "on AD clicked ...");
            callbackOnAdClicked("CSJ", mPosId);
        }

        @Override
        public void onAdShow(View view, int type) {
            // The showing is reported from onRenderSuccess, not here.
            LOG.i(TAG, "on AD show ...");
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            LOG.e(TAG, "on render fail: code=" + code + ", msg=" + message);
            // Render failure leaves the ad in mRenderAds, so its next turn re-adds its view
            // directly.
            callbackOnAdNoShow("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LOG.i(TAG, "on render success: width=" + width + ", height=" + height);
            // The rendered view replaces whatever the container held; callbackOnAdShowed is
            // reported only on this first render, not when a cached view is re-added.
            addViewToContainer(view);
            callbackOnAdShowed("CSJ", mPosId);
        }
    }

    public class NativeLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            // On failure, views in the container are cleared through a RemoveViewsTask.
            UiUtils.runOnUiThread(mActivity, new RemoveViewsTask(CsjNativeExpressAd.this, "removeAdViews"));
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (ObjUtils.empty(list)) {
                LOG.i(TAG, "on native express AD load: no AD");
                callbackOnLoadFail("CSJ", mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);
                return;
            }

            LOG.i(TAG, MessageBuilder.create("on native express AD load: size=").append(list.size()).toString());
            // Old ads are destroyed before the new list replaces them, and destroy errors are
            // ignored.
            if (!ObjUtils.empty(mTTNativeExpressAdList)) {
                for (TTNativeExpressAd ad : mTTNativeExpressAdList) {
                    if (ad != null) {
                        try {
                            LOG.i(TAG, "destroy AD: ad=" + ad);
                            ad.destroy();
                        } catch (Throwable e) {
                            // NOP
                        }
                    }
                }
            }
            mTTNativeExpressAdList = null;

            mTTNativeExpressAdList = list;
            // Rotation restarts at the first new ad.
            mCurrentIndex = 0;
            callbackOnLoadSuccess("CSJ", mPosId, mTTNativeExpressAdList.size() > 0 ? String.valueOf(mTTNativeExpressAdList.get(0).getInteractionType()) : "-1");

            // Replays a show() that found no ads earlier.
            if (mNeedShowAd)
                show();
        }
    }
}
