/*
 * Shows a GDT banner inside a container the caller supplies. The constructor sizes the slot from
 * the screen. load posts to the UI thread to create one UnifiedBannerView, add it centred to
 * mContainer and start loading it, and the inner BannerAdListener turns SDK events into BasicAd
 * callbacks. mBannerView is the shared state: load creates it only while it is null, refresh
 * reloads it, and close removes and destroys it and resets it to null so that a later load builds
 * a new one. setContainerView must come before load; a click triggers refresh, and an SDK close
 * event runs close.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.Release;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * <b>功能描述：</b>GDT banner AD implementation<br>
 */
public class GdtBannerAd extends BasicAd implements BannerAd {

    /**
     * Parent of the banner view: set by setContainerView, made visible by load and hidden by
     * onNoAD.
     */
    public ViewGroup mContainer;
    /**
     * Non-null only between a successful load and close; every posted UI task checks it before
     * acting.
     */
    public UnifiedBannerView mBannerView;
    public int mSlotWidth;
    public int mSlotHeight;
    
    public GdtBannerAd(Activity activity) {
        super(activity, "GdtBannerAd");
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        mSlotWidth = Math.abs(point.x);
        // The slot is the full screen width and an eighth of its height; point.y / 8 is integer
        // division, so a 1920-pixel-tall screen gives 240, and so does 1925, before Math.round
        // sees the value.
        mSlotHeight = Math.round(point.y / 8);
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public synchronized void load(int timeout) {
        // An invalid position id is reported through callbackOnError, and no view is created.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return ;
        }
        // View creation and container changes run on the UI thread, so the work is posted there
        // and load returns before the banner exists.
        UiUtils.runOnUiThread(mActivity, new Implementable("loadBannerAd") {
            @Override
            public void implement() {
                // Skips creation when a banner already exists, so repeated load calls add only one
                // view; close must run first to load a fresh one.
                if (mBannerView == null) {
                    try {
                        callbackSetSdkVersion("GDT", Release.GDT_SDK_VERSION);
                        LOG.i(GdtBannerAd.this.TAG, "load banner AD: posId=" + mPosId);
                        callbackToLoad("GDT", mPosId);
                        UnifiedBannerView bannerView = new UnifiedBannerView(mActivity, mPosId, 
                                                       new BannerAdListener());
                        Point point = new Point();
                        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
                        LayoutParams params = new LayoutParams(
                                mSlotWidth, mSlotHeight);
                        // A 2-pixel margin on every side, inside the fixed slot size, with the
                        // view centred in the container.
                        int margin = 2;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        params.topMargin = margin;
                        params.bottomMargin = margin;
                        params.gravity = Gravity.CENTER;
                        // If setContainerView was never called, mContainer is null and this
                        // throws; the catch reports it through callbackOnError and mBannerView
                        // stays null.
                        mContainer.addView(bannerView, params);
                        bannerView.loadAD();
                        mContainer.setVisibility(View.VISIBLE);
                        // Stored only after addView and loadAD return without throwing, so a
                        // failed attempt leaves the field null and a later load tries again.
                        mBannerView = bannerView;
                    } catch (Exception e) {
                        callbackOnError(new Exception("load AD failed: e=" + e, e));
                    }
                }
            }
        });
    }

    @Override
    public synchronized void close() {
        // Posted to the UI thread like load, so it runs after any load task already queued there.
        UiUtils.runOnUiThread(mActivity, new Implementable("closeBannerAd") {
            @Override
            public void implement() {
                if (mBannerView != null) {
                    LOG.i(GdtBannerAd.this.TAG, "close banner1 AD ...");
                    // Removal and destroy are guarded separately, so a failed removal still leads
                    // to destroy, and the field is cleared either way.
                    try {
                        mContainer.removeView(mBannerView);
                    } catch (Throwable t) {}
                    try {
                        mBannerView.destroy();
                    } catch (Throwable t) {}
                    mBannerView = null;
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Requests a new ad into the existing view; does nothing when no banner exists, and
        // failures are only logged.
        UiUtils.runOnUiThread(mActivity, new Implementable("refreshBannerAd") {
            @Override
            public void implement() {
                if (mBannerView != null) {
                    try {
                        LOG.i(GdtBannerAd.this.TAG, "refresh banner AD ...");
                        mBannerView.loadAD();
                    } catch (Throwable t) {
                        LOG.e(GdtBannerAd.this.TAG, "refresh banner AD failed: " + t);
                    }
                }
            }            
        });
    }
    
    /**
     * Ignored: the slot size comes from the screen size in the constructor.
     */
    @Override
    public void setSlotViewSize(int width, int height) {
    }
    
    /**
     * Has no effect for this banner.
     */
    @Override
    public void setNewUserProtect(boolean newUserProtectEnabled) {
    }

    /**
     * GDT banner AD callback listener
     */
    public class BannerAdListener implements UnifiedBannerADListener {

        @Override
        public void onADReceive() {
            LOG.i(TAG, "on AD receive ...");
            callbackOnLoadSuccess("GDT", mPosId, "unknown");
        }

        @Override
        public void onNoAD(AdError error) {
            LOG.e(TAG, "on no AD: error=" + GSONUtils.toJsonSafe(error));
            // Hides the empty container on the UI thread, while the two failure callbacks below
            // run at once on whichever thread the SDK calls from.
            UiUtils.runOnUiThread(mActivity, new Implementable("onNoAD") {
                @Override
                public void implement() {
                    if (mContainer != null) {
                        mContainer.setVisibility(View.GONE);
                    }
                }
            });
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
            // Each click starts a reload, so the slot shows a new ad afterwards.
            GdtBannerAd.this.refresh();
        }

        @Override
        public void onADClosed() {
            LOG.i(TAG, "on AD closed ...");
            // close is posted here and then posts its own work again; callbackOnClosed below does
            // not wait for the view to be removed.
            UiUtils.runOnUiThread(mActivity, new Implementable("onADClosed") {
                @Override
                public void implement() {
                    GdtBannerAd.this.close();
                }
            });
            callbackOnClosed();
        }

        @Override
        public void onADLeftApplication() {
            LOG.i(TAG, "on AD left application ...");
        }

        @Override
        public void onADOpenOverlay() {
            LOG.i(TAG, "on AD open overlay ...");
        }

        @Override
        public void onADCloseOverlay() {
            LOG.i(TAG, "on AD close overlay ...");
        }
        
    }
    
}
