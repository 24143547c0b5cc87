/*
 * Loads a splash ad through TTAdSdk, places its view into a caller-supplied container and reports
 * each stage through BasicAd callbacks. setContainerView() must be called before load(), which
 * throws otherwise. load() asks for an image sized to the display and gives the SDK a timeout. On
 * success, LoadListener checks that the activity is still alive, attaches the interaction listener
 * and, for download ads, the download listener, then posts a ShowViewTask through
 * UiUtils.runOnUiThread to add the splash view. A skip and the end of the splash time are both
 * reported as a close.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

public class CsjSplashAd extends BasicAd implements SplashAd {
    /**
     * Passed to loadSplashAd as the load timeout; when it runs out, LoadListener.onTimeout reports
     * the failure.
     */
    public static final int AD_TIME_OUT = 5000;

    /**
     * Set by setContainerView and read later by ShowViewTask; load() refuses to run while it is
     * null.
     */
    public ViewGroup mContainer;
    public boolean mHasShowDownloadActive;
    /**
     * Set by the first load() that passes its checks and never cleared in this class, so later
     * load() calls on the same instance do nothing.
     */
    public TTAdNative mTTAdNative;

    public CsjSplashAd(Activity activity) {
        super(activity, "CsjSplashAd");
        mHasShowDownloadActive = false;
    }

    @Override
    public void setNewUserProtect(boolean isNewUser) {

    }

    /**
     * Reads the current display size into a Point and asks for a splash image of that size, using
     * the absolute value of each side.
     */
    public final TTAdNative loadSplash(String posId) {
        LOG.i(TAG, "load splash AD: posId=" + posId);
        callbackToLoad(SourceEnum.CSJ.name(), mPosId);
        Point point = new Point();
        mActivity.getWindowManager()
                            .getDefaultDisplay()
                            .getSize(point);
        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(posId)
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(Math.abs(point.x)
                                        , Math.abs(point.y))
                                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadSplashAd(adSlot, new LoadListener(), AD_TIME_OUT);
        return ttAdNative;
    }

    @Override
    public synchronized void load() {
        // The container check comes before the posId check, so a missing container throws even
        // when the posId is invalid.
        if (null == mTTAdNative) {
            if (null == mContainer) {
                throw new IllegalStateException("container can't be null");
            }

            if (INVALID_POSID.equals(mPosId)) {
                callbackOnError(new Exception("load AD failed with invalid posId of 110"));
                return;
            }

            callbackSetSdkVersion(SourceEnum.CSJ.name(), TTAdSdk.getAdManager().getSDKVersion());
            mTTAdNative = loadSplash(mPosId);
            // Resetting the flag lets the download toast show for the new ad; the results arrive
            // later through LoadListener.
            mHasShowDownloadActive = false;
        }
    }

    @Override
    public void setContainerView(ViewGroup adContainer) {
        mContainer = adContainer;
    }

    @Override
    public void setSkipView(TextView skipView) {

    }

    /**
     * Receives the results of the request started in loadSplash; none of these callbacks clear
     * mTTAdNative.
     */
    public class LoadListener implements TTAdNative.SplashAdListener {
        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            // An error is reported twice: once as a generic error and once as a load failure that
            // carries the SDK code.
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail(SourceEnum.CSJ.name(), mPosId, String.valueOf(code));
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            if (ttSplashAd == null) {
                LOG.e(TAG, "on splash AD load failed: no AD");
                callbackOnLoadFail(SourceEnum.CSJ.name(), mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);
                return;
            }

            LOG.i(TAG, "on splash AD load ...");
            callbackOnLoadSuccess(SourceEnum.CSJ.name(), mPosId, String.valueOf(ttSplashAd.getInteractionType()));
            // Success has already been reported at this point, so a caller can receive load
            // success followed by a no-show when the activity finished or was destroyed while the
            // load was pending.
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                callbackOnAdNoShow(SourceEnum.CSJ.name(), mPosId, AdConstant.AD_SHOW_FAIL_VIEW_DESTROY);
                return;
            }

            LOG.i(TAG, "add views to container ...");
            ttSplashAd.setSplashInteractionListener(new InteractionListener());
            // interaction type 4: the AD downloads an app
            if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttSplashAd.setDownloadListener(new DownloadListener());
            }
            // getSplashView() is read here on the callback's thread, and ShowViewTask adds the
            // view to the container when it runs.
            UiUtils.runOnUiThread(mActivity, new ShowViewTask(CsjSplashAd.this, "addAdViews2Container", ttSplashAd.getSplashView()));
        }

        @Override
        public void onTimeout() {
            LOG.e(TAG, "on timeout ...");
            callbackOnError(new Exception("load failed: timeout"));
            callbackOnLoadFail(SourceEnum.CSJ.name(), mPosId, AdConstant.AD_LOAD_FAIL_TIMEOUT);
        }
    }

    /**
     * Unlike the reward video listener, onIdle here does not reset mHasShowDownloadActive, so the
     * toast shows at most once per load().
     */
    public class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.d(TAG, "on download active: " + currBytes + "/" + totalBytes + ", file=" + fileName);
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                UiUtils.showToast(mActivity, "下载中，点击暂停");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "on download paused: " + currBytes + "/" + totalBytes + ", file=" + fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.e(TAG, "on download failed: " + currBytes + "/" + totalBytes + ", file=" + fileName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            LOG.i(TAG, "on download finished: size=" + totalBytes + ", file=" + fileName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
        }

        @Override
        public void onIdle() {
        }
    }

    /**
     * Attached in onSplashAdLoad before the splash view is handed to ShowViewTask.
     */
    public class InteractionListener implements TTSplashAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.CSJ.name(), mPosId);
        }


        @Override
        public void onAdShow(View view, int type) {
            LOG.i(TAG, "on AD show ...");
            callbackOnAdShowed(SourceEnum.CSJ.name(), mPosId);
        }

        /**
         * A skip and the end of the splash time report the same close, so callers cannot tell the
         * two apart.
         */
        @Override
        public void onAdSkip() {
            LOG.i(TAG, "on AD skip ...");
            callbackOnClosed();
        }

        @Override
        public void onAdTimeOver() {
            LOG.i(TAG, "on AD time over ...");
            callbackOnClosed();
        }
    }
}
