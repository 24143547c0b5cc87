/*
 * Loads and shows a GDT interstitial as a popup through one UnifiedInterstitialAD kept in
 * mUnifiedInterstitialAD, in the same way as the full-screen video class but calling loadAD and
 * showAsPopupWindow. load is synchronized and posts creation to the UI thread. show displays the
 * ad once mAdLoaded is true and otherwise sets mNeedShowAd, which
 * InterstitialAdListener.onADReceive acts on when the ad arrives. close releases the SDK object
 * and must run before another load can create one.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.Release;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * <b>功能描述：</b>GDT interstitial AD implementation<br>
 */
public class GdtInterstitialAd extends BasicAd implements InterstitialAd {

    /**
     * While set, load does nothing; only close clears it.
     */
    public UnifiedInterstitialAD mUnifiedInterstitialAD;
    /**
     * Becomes true only in onADReceive and false again only in close.
     */
    public boolean mAdLoaded = false;
    /**
     * Set by a show call made before the ad arrived; cleared only by close.
     */
    public boolean mNeedShowAd = false;
    
    public GdtInterstitialAd(Activity activity) {
        super(activity, "GdtInterstitialAd");
    }

    /**
     * synchronized orders the callers, but creation happens later on the UI thread, which is why
     * the field is checked again there.
     */
    @Override
    public synchronized void load() {
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return ;
        }
        if (mUnifiedInterstitialAD == null) {
            // Ensure inter ad is loaded exactly once
            UiUtils.runOnUiThread(mActivity, new Implementable("loadInterstitialAd") {
                @Override
                public void implement() {
                    if (mUnifiedInterstitialAD == null) {
                        callbackSetSdkVersion("GDT", Release.GDT_SDK_VERSION);
                        LOG.i(GdtInterstitialAd.this.TAG, "load interstitial AD: interstitialPosId=" + mPosId);
                        callbackToLoad("GDT", mPosId);
                        // Create inter ad
                        UnifiedInterstitialAD unifiedInterstitialAD 
                                 = new UnifiedInterstitialAD(mActivity, mPosId, 
                                                       new InterstitialAdListener());
                        // The video plays with sound.
                        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder()
                          .setAutoPlayMuted(false).build());
                        // loadAD pairs with showAsPopupWindow in show.
                        unifiedInterstitialAD.loadAD();
                        mUnifiedInterstitialAD = unifiedInterstitialAD;
                    }
                }
            });
        }
    }
    
    @Override
    public void show() {
        // Example: show called right after load finds mAdLoaded false and only sets mNeedShowAd;
        // when the ad arrives, onADReceive calls show again and the popup opens.
        if (mUnifiedInterstitialAD != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showAsPopupWindow") {
                @Override
                public void implement() {
                    if (mUnifiedInterstitialAD != null) {
                        if (mAdLoaded) {
                            mUnifiedInterstitialAD.showAsPopupWindow(mActivity);
                        } else {
                            mNeedShowAd = true;
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void close() {
        // Like the full screen video ad, close resets mAdLoaded and mNeedShowAd, so nothing of
        // this ad carries over to the next ad that loads.
        final UnifiedInterstitialAD unifiedInterstitialAD = mUnifiedInterstitialAD;
        mUnifiedInterstitialAD = null;
        mAdLoaded = false;
        mNeedShowAd = false;
        // The field is cleared before the SDK calls, and each call is guarded on its own, so a
        // throwing close still leads to destroy.
        if (unifiedInterstitialAD != null) {
            try {
                unifiedInterstitialAD.close();
            } catch (Throwable t) {}
        }
        if (unifiedInterstitialAD != null) {
            try {
                unifiedInterstitialAD.destroy();
            } catch (Throwable t) {}
        }
    }
    
    /**
     * Ignored for this format.
     */
    @Override
    public void setSlotViewSize(int width, int height) {
    }
    
    @Override
    public void setNewUserProtect(boolean newUserProtectEnabled) {
    }
    
    /**
     * Inter ad callback listener
     */
    public class InterstitialAdListener implements UnifiedInterstitialADListener {

        @Override
        public void onVideoCached() {
            LOG.i(TAG, "on video cached ...");
        }

        @Override
        public void onADReceive() {
            LOG.i(TAG, "on AD receive ...");
            callbackOnLoadSuccess("GDT", mPosId, "unknown");
            mAdLoaded = true;
            if (mNeedShowAd) {
                // Re-runs show for a request made before the ad arrived; show re-checks the field
                // on the UI thread, so a close in between stops it.
                show();
            }
        }

        @Override
        public void onNoAD(AdError error) {
            LOG.e(TAG, "on no AD: " + GSONUtils.toJsonSafe(error));
            // The ad object is kept after a failure, so close is needed before load can try again.
            callbackOnError(new Exception("load AD failed: " 
                                  + GSONUtils.toJsonSafe(error)));
            callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(error));
        }

        @Override
        public void onADExposure() {
            LOG.i(TAG, "on AD exposure ...");
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADClicked() {
            LOG.i(TAG, "on AD clicked ...");
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADOpened() {
            LOG.i(TAG, "on AD opened ...");
        }

        @Override
        public void onADLeftApplication() {
            LOG.i(TAG, "on AD left application ...");
        }

        @Override
        public void onADClosed() {
            LOG.i(TAG, "on AD closed ...");
            // Reports the close only; the SDK object is released by close, not here.
            callbackOnClosed();
        }
    }

}
