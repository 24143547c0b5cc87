/*
 * Loads native express ads through the SDK's NativeExpressAD and shows the returned views one at a
 * time in a host container, moving to the next view on each show. load creates the SDK object once
 * on the UI thread. The listener's onADLoaded destroys any earlier views, stores the new list,
 * resets the rotation index and replays a show() that came before any views existed, which is
 * recorded in mNeedShowAd. show and close post their work to the UI thread and hand rendering and
 * hiding to RenderAdTask and HideContainerTask, which read mContainer and the slot size from this
 * object. setContainerView resets the slot size, so call setSlotViewSize after it and before load.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.Release;
import com.obmevel.android.p1.ad.common.AdConstant;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd extends BasicAd implements NativeExpressAd {

    /**
     * Non-null after the first load, so later load calls return without making a new request.
     */
    public NativeExpressAD mNativeExpressAD;
    /**
     * Views from the latest load. onADLoaded destroys and replaces them, and close destroys and
     * clears them, both while holding this object's monitor.
     */
    public List<NativeExpressADView> mNativeExpressADViewList;
    /**
     * Host view that RenderAdTask fills and HideContainerTask empties; while it is null, both
     * tasks do nothing.
     */
    public ViewGroup mContainer;

    /**
     * Passed to ADSize when load creates the SDK object. RenderAdTask reuses the width, but takes
     * the height from the container instead.
     */
    public int mSlotWidth;
    public int mSlotHeight;

    /**
     * Position of the next view to show, taken modulo the list size: with 3 views, successive show
     * calls pick 0, 1, 2, 0.
     */
    public int mCurrentIndex;

    /**
     * Set when show finds no views, so that onADLoaded calls show once views arrive; close clears
     * it.
     */
    public boolean mNeedShowAd = false;

    public GdtNativeExpressAd(Activity activity) {
        super(activity, "GdtNativeExpressAd");
    }

    @Override
    public void load(final int adCount) {
        // An invalid position id is reported through the error callback, and no SDK object is
        // created.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        if (mNativeExpressAD != null) {
            return;
        }

        UiUtils.runOnUiThread(mActivity, new Implementable("loadNativeExpressAd") {
            @Override
            public void implement() {
                // Checked again on the UI thread because two load calls can both pass the outer
                // check before either task runs.
                if (mNativeExpressAD == null) {
                    callbackSetSdkVersion(SourceEnum.GDT.name(), Release.GDT_SDK_VERSION);
                    LOG.i(TAG, "load native express AD: posId=" + mPosId);
                    callbackToLoad(SourceEnum.GDT.name(), mPosId);
                    NativeExpressAD nativeExpressAD = new NativeExpressAD(mActivity,
                            new ADSize(mSlotWidth, mSlotHeight),
                            mPosId,
                            new NativeExpressListener());
                    nativeExpressAD.setVideoPlayPolicy(1);
                    nativeExpressAD.loadAD(adCount);
                    mNativeExpressAD = nativeExpressAD;
                }
            }
        });
    }

    @Override
    public void show() {
        UiUtils.runOnUiThread(mActivity, new Implementable("showNativeExpressAd") {
            @Override
            public void implement() {
                if (!ObjUtils.empty(mNativeExpressADViewList)) {
                    try {
                        // The modulo keeps the index in range even if a shorter list replaced the
                        // one mCurrentIndex was counting through.
                        int index = mCurrentIndex % mNativeExpressADViewList.size();
                        NativeExpressADView adView = mNativeExpressADViewList.get(index);
                        if (adView != null) {
                            // Rendering is posted as a further UI-thread task instead of running
                            // inline here.
                            UiUtils.runOnUiThread(mActivity,
                                    new RenderAdTask(GdtNativeExpressAd.this,
                                            "showNativeExpressADView",
                                            adView));
                        }
                        // Advances even when the entry is null, so the next show moves on to the
                        // following view.
                        mCurrentIndex = index + 1;
                    } catch (Throwable t) {
                        // On an exception the index is not advanced, so the same position is tried
                        // again next time.
                        LOG.e(TAG, "show AD view(" + mCurrentIndex + ") failed: " + t);
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                    mNeedShowAd = true;
                }
            }
        });
    }

    @Override
    public void close() {
        UiUtils.runOnUiThread(mActivity, new Implementable("closeNativeExpressAd") {
            @Override
            public void implement() {
                // Uses the same lock as onADLoaded, so destroying and clearing the list cannot
                // interleave with a replacement.
                synchronized (GdtNativeExpressAd.this) {
                    if (!ObjUtils.empty(mNativeExpressADViewList)) {
                        for (final NativeExpressADView adView : mNativeExpressADViewList) {
                            if (adView != null) {
                                try {
                                    LOG.i(TAG, "destroy AD view: view=" + adView);
                                    adView.destroy();
                                } catch (Throwable e) {
                                }
                            }
                        }
                    }
                    mNativeExpressADViewList = null;
                }

                // Empties and hides the container after its views have been destroyed.
                UiUtils.runOnUiThread(mActivity, new HideContainerTask(GdtNativeExpressAd.this, "removeAdViews"));

                // Resets so the next loaded list starts at its first view, and clears the pending
                // flag so a later load does not show on its own.
                mCurrentIndex = 0;

                mNeedShowAd = false;
            }
        });
    }


    /**
     * Forwards SDK events to BasicAd's callbacks; exposure, leaving the app and overlay events are
     * only logged.
     */
    public class NativeExpressListener implements NativeExpressAD.NativeExpressADListener {

        @Override
        public void onNoAD(AdError adError) {
            LOG.i(TAG, "on no AD: err=" + GSONUtils.toJsonSafe(adError));
            // The same JSON text of the SDK error is reported both as an error and as a load
            // failure.
            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
            callbackOnLoadFail(SourceEnum.GDT.name(), mPosId, GSONUtils.toJsonSafe(adError));
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            LOG.i(TAG, "get AD loaded: views=" + (adList == null ? 0 : adList.size()));

            // A null or empty list counts as a load failure, but the code still goes on to replace
            // the stored views with it.
            if (adList != null && adList.size() > 0) {
                callbackOnLoadSuccess(SourceEnum.GDT.name(), mPosId, "unknown");
            } else {
                callbackOnLoadFail(SourceEnum.GDT.name(), mPosId, AdConstant.AD_LOAD_FAIL_NO_AD);
            }

            // Destroys the previous views before the new list takes their place.
            synchronized (GdtNativeExpressAd.this) {
                if (!ObjUtils.empty(mNativeExpressADViewList)) {
                    for (final NativeExpressADView adView : mNativeExpressADViewList) {
                        if (adView != null) {
                            try {
                                LOG.i(TAG, "destroy AD view: view=" + adView);
                                adView.destroy();
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
                mNativeExpressADViewList = null;
            }

            // If adList is null or empty, a later show sets mNeedShowAd again instead of
            // rendering.
            mNativeExpressADViewList = adList;

            mCurrentIndex = 0;

            // Replays a show that was requested before views existed; show posts its own UI-thread
            // task.
            if (mNeedShowAd) {
                show();
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            LOG.e(TAG, "on render fail: view=" + adView);
            // A render failure is reported as a show failure with an unknown reason.
            callbackOnAdNoShow(SourceEnum.GDT.name(), mPosId, AdConstant.AD_SHOW_FAIL_UNKNOWN);
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            LOG.i(TAG, "on render success: view=" + adView);
            // A show is reported when rendering succeeds, not on exposure, which is only logged.
            callbackOnAdShowed(SourceEnum.GDT.name(), mPosId);
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            LOG.i(TAG, "on AD exposure: view=" + adView);
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            LOG.i(TAG, "on AD clicked: view=" + adView);
            callbackOnAdClicked(SourceEnum.GDT.name(), mPosId);
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            LOG.i(TAG, "on AD closed: view=" + adView);
            // Hides the container but keeps the views; only close destroys them.
            UiUtils.runOnUiThread(mActivity, new HideContainerTask(GdtNativeExpressAd.this, "removeAdViews"));
            callbackOnClosed();
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            LOG.i(TAG, "on AD left application: view=" + adView);
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {
            LOG.i(TAG, "on AD open overlay: view=" + adView);
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {
            LOG.i(TAG, "on AD close overlay: view=" + adView);
        }
    }


    @Override
    public void setSlotViewSize(int width, int height) {
        // Takes effect only for an SDK object that load creates afterwards, though RenderAdTask
        // reads the width each time it renders.
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;

        // Replaces any earlier setSlotViewSize values with full width and a fixed height of 300.
        mSlotWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        mSlotHeight = 300;
    }

    /**
     * Ignored by this ad type.
     */
    @Override
    public void setNewUserProtect(boolean protect) {

    }
}
