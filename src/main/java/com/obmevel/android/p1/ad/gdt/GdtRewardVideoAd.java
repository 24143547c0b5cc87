/*
 * Plays a rewarded video through the GDT SDK. load() and show() may come in either order: show()
 * plays a loaded ad at once or leaves a pending request that onADLoad fulfils. The inner listener
 * sets the reward flag, drops the ad reference on close or error, and forwards closure and errors
 * to the BasicAd callbacks.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * Reward video backed by the GDT SDK. One RewardVideoAD is kept per ad, so a second load() call
 * does nothing until that ad fails or is closed.
 */
public class GdtRewardVideoAd extends BasicAd implements RewardVideoAd {
    /**
     * Set to true only by onADLoad; show() calls showAD() directly only while this is true.
     */
    public boolean          mAdLoaded   = false;
    public RewardVideoAD    mRewardVideoAD;
    public boolean          mNeedShowAd = false;
    /**
     * Cleared on each fresh load and set by onReward or onADClick; getRewarded() reports it.
     */
    public boolean          mRewarded   = false;

    public GdtRewardVideoAd(Activity activity) {
        super(activity, "GdtRewardVideoAd");
    }

    @Override
    public synchronized void load() {
        // The placeholder position id is rejected before any SDK object is built, and the failure
        // goes to the error callback.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // Flags are reset only when a new ad object is started, so state from the previous ad
        // cannot carry into this one.
        if (mRewardVideoAD == null) {
            mAdLoaded = false;
            mNeedShowAd = false;
            mRewarded = false;

            final String posId = mPosId;
            LOG.i(TAG, "load reward video AD: posId=" + posId);

            // 创建激励视频广告对象
            RewardVideoAD rewardVideoAD = new RewardVideoAD(mActivity, posId, new RewardVideoListener(), true);
            // 拉取激励视频广告数据
            rewardVideoAD.loadAD();

            mRewardVideoAD = rewardVideoAD;

        }
    }

    @Override
    public boolean getRewarded() {
        return mRewarded;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void show() {
        // Example: show() before loading ends sets mNeedShowAd and returns, and onADLoad then
        // calls showAD(). A show() after loading plays at once.
        if (mAdLoaded) {
            if (mRewardVideoAD != null) {
                mRewardVideoAD.showAD();
            }
        } else {
            mNeedShowAd = true;
        }
    }

    public class RewardVideoListener implements RewardVideoADListener {
        @Override
        public void onADClick() {
            // 广告点击回调
            LOG.i(TAG, "on AD click ...");
            // A click also counts as rewarded, alongside onReward.
            mRewarded = true;
        }

        @Override
        public void onADClose() {
            // 广告关闭回调
            LOG.i(TAG, "on AD close ...");
            mRewardVideoAD = null;
            callbackOnClosed();
        }

        @Override
        public void onADExpose() {
            // 广告曝光回调
            LOG.i(TAG, "on AD expose ...");
        }

        @Override
        public void onADLoad() {
            // 广告数据加载成功回调
            LOG.i(TAG, "on AD load ...");

            mAdLoaded = true;

            // Fulfils a show() that arrived before the data; without an ad object the request ends
            // in the error callback instead.
            if (mNeedShowAd) {
                if (mRewardVideoAD != null) {
                    mRewardVideoAD.showAD();
                } else {
                    callbackOnError(new Exception("show AD failed: no AD view"));
                }
            }
        }

        @Override
        public void onADShow() {
            // 广告展示回调
            LOG.i(TAG, "on AD show ...");
        }

        @Override
        public void onError(AdError err) {
            // 广告加载失败回调
            LOG.e(TAG, "on error: err=" + GSONUtils.toJsonSafe(err));
            mRewardVideoAD = null;

            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(err)));
        }

        @Override
        public void onReward() {
            // 激励达成回调
            LOG.i(TAG, "on reward ...");

            mRewarded = true;
        }

        @Override
        public void onVideoCached() {
            /**
             * 激励视频素材缓存成功
             */
            LOG.i(TAG, "on video cached ...");
        }

        @Override
        public void onVideoComplete() {
            // 视频播放完成回调

            LOG.i(TAG, "on video complete ...");
        }
    }
}
