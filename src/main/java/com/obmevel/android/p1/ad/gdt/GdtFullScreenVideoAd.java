/*
 * Loads and shows a GDT full-screen interstitial video through one UnifiedInterstitialAD held in
 * mUnifiedInterstitialAD. load posts creation to the UI thread and starts loadFullScreenAD. show
 * either displays the ad or, if it has not arrived yet, sets mNeedShowAd so that
 * FullScreenAdListener.onADReceive shows it once mAdLoaded becomes true. close clears all three
 * fields and releases the SDK object, and it must run before another load can create a new one.
 * SDK events are forwarded to the BasicAd callbacks.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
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
 * <b>功能描述：</b>GDT full screen video AD implementation<br>
 */
public class GdtFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {

    /**
     * Non-null from load until close; while set, further load calls do nothing.
     */
    public UnifiedInterstitialAD mUnifiedInterstitialAD;
    /**
     * Set only by onADReceive; show displays the ad only when this is true.
     */
    public boolean mAdLoaded = false;
    /**
     * Records a show request made before the ad arrived, so that onADReceive can show it later.
     */
    public boolean mNeedShowAd = false;
    
    public GdtFullScreenVideoAd(Activity activity) {
        super(activity, "GdtFullScreenVideoAd");
    }

    @Override
    public void load() {
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return ;
        }
        // The outer check avoids posting when an ad exists; the inner check on the UI thread
        // catches a second post queued before the first one set the field.
        if (mUnifiedInterstitialAD == null) {
            // Ensure inter ad is loaded exactly once
            UiUtils.runOnUiThread(mActivity, new Implementable("loadFullScreenVideoAd") {
                @Override
                public void implement() {
                    if (mUnifiedInterstitialAD == null) {
                        callbackSetSdkVersion("GDT", Release.GDT_SDK_VERSION);
                        // Resetting both flags keeps a loaded state or pending show from an
                        // earlier ad from applying to this one.
                        mAdLoaded = false;
                        mNeedShowAd = false;
                        LOG.i(GdtFullScreenVideoAd.this.TAG, "load fullScreenVideoAd AD: fullScreenVideoPosId="
                                    + mPosId);
                        callbackToLoad("GDT", mPosId);
                        // Create inter ad
                        UnifiedInterstitialAD unifiedInterstitialAD 
                                 = new UnifiedInterstitialAD(mActivity, mPosId, 
                                                    new FullScreenAdListener());
                        // The video starts with sound rather than muted.
                        unifiedInterstitialAD.setVideoOption(new VideoOption.Builder()
                          .setAutoPlayMuted(false).build());
                        // Loads in full-screen form, to match showFullScreenAD in show.
                        unifiedInterstitialAD.loadFullScreenAD();
                        mUnifiedInterstitialAD = unifiedInterstitialAD;
                    }
                }
            });
        }
    }
        
    @Override
    public void show() {
        // Does nothing before load. Example: show right after load finds mAdLoaded false and sets
        // mNeedShowAd; the later onADReceive calls show again, which now displays the ad.
        if (mUnifiedInterstitialAD != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showFullScreenAD") {
                @Override
                public void implement() {
                    if (mUnifiedInterstitialAD != null) {
                        if (mAdLoaded) {
                            mUnifiedInterstitialAD.showFullScreenAD(mActivity);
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
        // Takes a local copy and clears the field first, so show and load see no ad even if the
        // SDK calls throw; this runs on the calling thread, not a posted task.
        final UnifiedInterstitialAD unifiedInterstitialAD = mUnifiedInterstitialAD;
        mUnifiedInterstitialAD = null;
        mAdLoaded = false;
        mNeedShowAd = false;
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
    
    @Override
    public void setOrientation(int orientation) {
    }
    
    /**
     * Full screen AD callback listener
     */
    public class FullScreenAdListener implements UnifiedInterstitialADListener {

        @Override
        public void onVideoCached() {
            LOG.i(TAG, "on video cached ...");
        }

        @Override
        public void onADReceive() {
            LOG.i(TAG, "on AD receive ...");
            callbackOnLoadSuccess("GDT", mPosId, "unknown");
            // Set after callbackOnLoadSuccess, and then a deferred show request, if any, is
            // carried out.
            mAdLoaded = true;
            if (mNeedShowAd) {
                // show posts to the UI thread and re-checks the field there, so a close in between
                // stops the display.
                show();
            }
        }

        @Override
        public void onNoAD(AdError error) {
            LOG.e(TAG, "on no AD: " + GSONUtils.toJsonSafe(error));
            // Failure is reported twice, as a generic error and as a load failure carrying the SDK
            // error from GSONUtils.toJsonSafe; the ad object is kept, so close is needed before
            // load can retry.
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
            // Only reports the close; the SDK object stays in mUnifiedInterstitialAD until close
            // is called.
            callbackOnClosed();
        }
    }

}
