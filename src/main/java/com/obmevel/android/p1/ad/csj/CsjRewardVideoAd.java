/*
 * Wraps a rewarded video ad from TTAdSdk behind the RewardVideoAd interface and reports each stage
 * through BasicAd callbacks. load() starts a request and keeps the returned TTAdNative as an
 * in-flight marker. LoadListener stores the loaded ad, attaches InteractionListener, and marks the
 * ad prepared once it is cached. show() either posts a ShowAdTask through UiUtils.runOnUiThread at
 * once or, if the ad is not yet stored and cached, records the request so that onRewardVideoCached
 * can show it. Closing the ad or a load error clears the marker so load() can run again, and
 * onRewardVerify sets the flag that getRewarded() returns.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.SystemUtils;

public class CsjRewardVideoAd extends BasicAd implements RewardVideoAd {

    /**
     * Set only by onRewardVideoCached; show() needs both this flag and a non-null mTTRewardVideoAd
     * before it displays anything.
     */
    public boolean mAdPrepared;
    /**
     * Limits the download toast to once per download run; load() and DownloadListener.onIdle reset
     * it.
     */
    public boolean mHasShowDownloadActive = false;
    /**
     * Records a show() call that came before the ad was ready, so that onRewardVideoCached can
     * show the ad then.
     */
    public boolean mNeedShowAd;
    /**
     * Non-null from load() until a load error or the ad closes. While it is set, load() does
     * nothing, and show() returns at once whenever it is null.
     */
    public TTAdNative mTTAdNative;
    public TTRewardVideoAd mTTRewardVideoAd;
    /**
     * Result of the last onRewardVerify; each fresh load() clears it.
     */
    public boolean mRewarded;

    public CsjRewardVideoAd(Activity activity) {
        super(activity, "CsjRewardVideoAd");
        mAdPrepared = false;
        mNeedShowAd = false;
        mRewarded = false;
    }

    /**
     * Builds an AdSlot for posId with a fixed reward name, a reward amount of 3, user id "1", the
     * sizes from SystemUtils as the accepted express view size and vertical orientation. It then
     * starts the load with a LoadListener that receives every result.
     */
    public final TTAdNative loadRewardVideo(String posId) {
        LOG.i(TAG, "load reward video AD: posId=" + posId);
        callbackToLoad(SourceEnum.CSJ.name(), mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setRewardName("金币") // 设置奖励的名称
                .setRewardAmount(3)  //设置奖励的数量
                .setUserID("1")//用户id
                .setExpressViewAcceptedSize(SystemUtils.getScreenWidthDp(mActivity), SystemUtils.getScreenHeightDp(mActivity))
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // Returns a new TTAdNative on every call. load() stores it, and that non-null field is
        // what stops repeat loads until a load error or the ad's close clears it.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadRewardVideoAd(adSlot, new LoadListener());
        return ttAdNative;
    }

    @Override
    public boolean getRewarded() {
        return mRewarded;
    }

    @Override
    public synchronized void load() {
        // An invalid position id is reported as an error and no request is made, and this check
        // runs even while a load is already in flight.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // Synchronized so two callers cannot both see a null mTTAdNative and start two requests.
        // Each per-ad flag is reset, so a true mRewarded or mAdPrepared from the previous ad does
        // not carry over to the new one.
        if (null == mTTAdNative) {
            callbackSetSdkVersion(SourceEnum.CSJ.name(), TTAdSdk.getAdManager().getSDKVersion());
            mTTRewardVideoAd = null;
            mHasShowDownloadActive = false;
            mAdPrepared = false;
            mNeedShowAd = false;
            mRewarded = false;
            mTTAdNative = loadRewardVideo(mPosId);
        }
    }

    @Override
    public void setNewUserProtect(boolean isNewUser) {

    }

    @Override
    public void show() {
        // With no load in flight the call is dropped rather than queued, so calling show() before
        // load() does nothing.
        if (null == mTTAdNative) {
            return;
        }

        // Example: show() right after load() finds mTTRewardVideoAd null, sets mNeedShowAd and
        // returns; when onRewardVideoCached later runs with the ad already stored, it posts the
        // ShowAdTask itself.
        if (null == mTTRewardVideoAd || !mAdPrepared) {
            mNeedShowAd = true;
            return;
        }

        UiUtils.runOnUiThread(mActivity, new ShowAdTask(this,"showRewardVideoAd"));
    }

    /**
     * Download progress callbacks, attached only to ads whose interaction type is download.
     */
    public class DownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.d(TAG, "on download active: " + currBytes + "/" + totalBytes + ", file=" + fileName);
            // Only the first active callback of a run shows the toast; later progress updates just
            // log.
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
            // Resetting the flag on idle lets the next download run show the toast again.
            mHasShowDownloadActive = false;
        }
    }

    /**
     * Lifecycle callbacks for the shown ad, attached in onRewardVideoAdLoad.
     */
    public class InteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
        @Override
        public void onAdShow() {
            LOG.i(TAG, "on AD show ...");
            callbackOnAdShowed(SourceEnum.CSJ.name(), mPosId);
        }

        @Override
        public void onAdVideoBarClick() {
            LOG.i(TAG, "on AD video bar click ...");
            callbackOnAdClicked(SourceEnum.CSJ.name(), mPosId);
        }

        @Override
        public void onAdClose() {
            LOG.i(TAG, "on AD close ...");
            // Clearing the in-flight marker is what lets the next load() start a new request;
            // until then show() keeps returning early.
            mTTAdNative = null;
            callbackOnClosed();
        }

        @Override
        public void onVideoComplete() {
            LOG.i(TAG, "on video complete ...");
        }

        @Override
        public void onVideoError() {
            LOG.i(TAG, "on video error ...");
            // A playback error is reported as a failed show with the unknown-reason code. The
            // marker stays set, so load() still does nothing until the ad closes.
            callbackOnAdNoShow(SourceEnum.CSJ.name(), mPosId, AdConstant.AD_SHOW_FAIL_UNKNOWN);
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            LOG.i(TAG, "on reward verify: reward=" + rewardVerify + ", amount=" + rewardAmount + ", name=" + rewardName);
            // Stores the verification result as given, so a false verification leaves
            // getRewarded() returning false.
            mRewarded=rewardVerify;
        }

        @Override
        public void onSkippedVideo() {
            LOG.i(TAG, "on skip video ...");
        }
    }

    /**
     * Receives the results of the request started in loadRewardVideo.
     */
    public class LoadListener implements TTAdNative.RewardVideoAdListener {
        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            // Clearing the marker on error allows a later load() to retry.
            mTTAdNative = null;
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail(SourceEnum.CSJ.name(), mPosId, String.valueOf(code));
        }

        @Override
        public void onRewardVideoCached() {
            LOG.i(TAG, "on reward video cached ...");
            callbackOnAdVideoCached(SourceEnum.CSJ.name(), mPosId);
            // Caching can finish before or after onRewardVideoAdLoad. The show is posted only if
            // the ad object is already stored; otherwise mAdPrepared stays true and a later show()
            // call displays it.
            mAdPrepared = true;
            if (mNeedShowAd) {
                if (null != mTTRewardVideoAd) {
                    UiUtils.runOnUiThread(mActivity, new ShowAdTask(CsjRewardVideoAd.this,"showRewardVideoAd"));
                }
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
            if (null == rewardVideoAd) {
                LOG.i(TAG, "on rewardVideo AD load: no AD");
                // A null ad is reported as no fill. mTTAdNative stays set, so load() will not
                // start another request from this state.
                callbackOnLoadFail(SourceEnum.CSJ.name(), mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);
                return;
            }

            LOG.i(TAG, "on reward video AD load ...");
            mTTRewardVideoAd = rewardVideoAd;
            // Reports success with the ad's interaction type as a string before any listener is
            // attached.
            callbackOnLoadSuccess(SourceEnum.CSJ.name(), mPosId, String.valueOf(rewardVideoAd.getInteractionType()));
            mTTRewardVideoAd.setRewardAdInteractionListener(new InteractionListener());
            // interaction type 4: the AD downloads an app
            if (mTTRewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                mTTRewardVideoAd.setDownloadListener(new DownloadListener());
            }
        }
    }
}
