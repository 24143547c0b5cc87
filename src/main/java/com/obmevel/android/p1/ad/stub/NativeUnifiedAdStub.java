/*
 * Drives a native unified ad that fills a map of caller views, choosing a GDT or CSJ source from
 * the slot list. setContainerView supplies the views, then load(cnt) or loadCache(cnt) walks slots
 * through loadSlot until one ad's setup succeeds, and that ad becomes mNativeUnifiedAD. The GDT
 * path hides and clears the ad container and hands the whole view map to the ad. The CSJ path
 * makes the containers visible, blanks the poster, logo, title and description views, and loads
 * and shows into the ad container at once. Errors from the ad are only logged and forwarded;
 * unlike the other stubs, nothing falls back to a later slot after an asynchronous error.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import java.util.List;
import java.util.Map;

public class NativeUnifiedAdStub extends BasicAdStub implements INativeUnifiedAD {

    /**
     * Passed to each created ad through setNewUserProtect instead of being checked before loading.
     */
    public boolean isNewUserProtect;

    public INativeUnifiedAD mNativeUnifiedAD; // current running instance object

    public MediaSlot.SourceSlot mSourceSlot;       // slot info with source & posid

    /**
     * Views are cast by key: AD_CONTAINER to FrameLayout on the GDT path and ViewGroup on the CSJ
     * path, IMG_POSTER and IMG_LOGO to ImageView, TEXT_TITLE and TEXT_DESC to TextView, and
     * CONTAINER is only made visible.
     */
    public Map<String, View> mViewMap;

    /**
     * Count stored by load or loadCache and used for every slot tried in that call.
     */
    public int mCnt = 0;

    /**
     * -1 means unset; only the CSJ path reads the size, and only when either side is positive.
     */
    public int mSlotWidth = -1;            // width of container view
    public int mSlotHeight = -1;           // height of container view

    public NativeUnifiedAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");
    }

    /**
     * With this constructor the GDT path builds its ad from mContext, since it uses mContext
     * whenever mActivity is null.
     */
    public NativeUnifiedAdStub(Context context) {
      super(context, "InterstitialAdStub");
    }

    /**
     * Builds and starts one ad for the given slot, returning null if the source is unsupported,
     * unknown or its setup throws. cacheOnly selects loadCache over load for GDT only. mViewMap must
     * be set beforehand.
     */
    public final INativeUnifiedAD loadSlot(MediaSlot.SourceSlot sourceSlot, boolean cacheOnly) {
        INativeUnifiedAD ad;

        if (SourceEnum.GDT.codeEquals(sourceSlot.source)) { // 触发GDT广告源
            if (!GdtInit.support()) {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                ad = null;
            } else {
                ensureGdtAdInited();
                try {
                    GdtNativeUnifiedAD gdtAd = new GdtNativeUnifiedAD(mActivity == null ? mContext : mActivity);
                    // A missing key gives null and skips the reset; a view that is not a
                    // FrameLayout throws and is caught below, so this slot yields null.
                    FrameLayout container = (FrameLayout) mViewMap.get(AD_CONTAINER);

                    if (container != null) {
                        // The container is hidden and emptied before the GDT ad is created, so old
                        // content is not seen while the new ad loads.
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                    }

                    gdtAd.setOnAdEventListener(new NativeUnifiedAdEventListener());
                    gdtAd.setContainerView(mViewMap);
                    gdtAd.setSlotId(sourceSlot.posid);
                    gdtAd.setNewUserProtect(isNewUserProtect);
                    if (cacheOnly) {
                      gdtAd.loadCache(mCnt);
                    } else {
                      gdtAd.load(mCnt);
                    }
                    ad = gdtAd;
                } catch (Throwable th) {
                    ad = null;
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + th);
                }
            }
        } else if (SourceEnum.CSJ.codeEquals(sourceSlot.source)) { // 触发CSJ广告源
            if (!CsjInit.support()) {
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
                ad = null;
            } else {
                ensureCsjAdInited();
                try {
                    CsjNativeExpressAd csjAd = new CsjNativeExpressAd(mActivity);

                    ViewGroup container = (ViewGroup) mViewMap.get(AD_CONTAINER);
                    if (container != null) {
                        // If AD_CONTAINER is present, CONTAINER must be too; a null view there
                        // throws, is caught, and the slot counts as failed.
                        mViewMap.get(CONTAINER).setVisibility(View.VISIBLE);
                        container.setVisibility(View.VISIBLE);
                        // Blanks the image and text views so leftover content from an earlier ad
                        // is not seen beside the CSJ ad.
                        resetViews();
                        csjAd.setContainerView(container);
                    }

                    csjAd.setOnAdEventListener(new NativeUnifiedAdEventListener());
                    csjAd.setSlotId(sourceSlot.posid);
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        csjAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    // New-user protection is handed to the ad here, as on the GDT path, rather
                    // than checked in load().
                    csjAd.setNewUserProtect(isNewUserProtect);
                    csjAd.load(mCnt);
                    // Shown straight after load, so the CSJ path needs no separate show call from
                    // the caller.
                    csjAd.show();
                    ad = csjAd;
                } catch (Throwable th) {
                    ad = null;
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + th);
                }
            }
        } else {
            ad = null;
            LOG.e(TAG, new StringBuilder().append("load ad failed(unknown source): slot=").append(GSONUtils.toJsonSafe(sourceSlot)).toString());
        }
        return ad;
    }

    /**
     * Any missing or wrongly typed view throws and is caught, so views after the failing one keep
     * their old content; a null poster entry, for example, leaves logo, title and description
     * unchanged.
     */
    public final void resetViews() {
        try {
            ((ImageView) mViewMap.get(IMG_POSTER)).setImageBitmap(null);
            ((ImageView) mViewMap.get(IMG_LOGO)).setImageBitmap(null);
            ((TextView) mViewMap.get(TEXT_TITLE)).setText("");
            ((TextView) mViewMap.get(TEXT_DESC)).setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load(int cnt) throws Exception {
        mCnt = cnt;
        List<MediaSlot.SourceSlot> sourceSlots;
        // Slots are reset when no ad is held or the slot list is null or empty; otherwise the list
        // is kept and the loop carries on from whatever nextSourceSlot yields next, so calling
        // load again after a success can move on to another slot.
        if (mNativeUnifiedAD == null || (sourceSlots = mSourceSlots) == null || sourceSlots.size() == 0) {
            initSourceSlots();
        }

        // Retries until loadSlot returns an ad; a slot that fails setup is skipped, and running
        // out of slots throws.
        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw new Exception("no suitable source slot");
            }

            mNativeUnifiedAD = loadSlot(mSourceSlot, false);
        } while (mNativeUnifiedAD == null);
    }

    @Override
    public void loadCache(int cnt) throws Exception {
        mCnt = cnt;
        // Unlike load, the slot list is reset only when no ad is held, without checking its size.
        if (mNativeUnifiedAD == null) {
            initSourceSlots();
        }

        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw new Exception("no suitable source slot");
            }

            // cacheOnly is true here, which changes behaviour only on the GDT path; a CSJ slot
            // still loads and shows normally.
            mNativeUnifiedAD = loadSlot(mSourceSlot, true);
        } while (mNativeUnifiedAD == null);
    }

    @Override
    public void onResume() {
        // Forwarded only to the ad held at the moment; nothing happens before a load succeeds.
        INativeUnifiedAD ad = mNativeUnifiedAD;
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public void setContainerView(Map<String, View> viewMap) {
        mViewMap = viewMap;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        isNewUserProtect = newUserProtect;
    }

    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    /*----------------------------------------------------------------------*\
     *  class for listen sdk event                                          *
    \*----------------------------------------------------------------------*/

    public class NativeUnifiedAdEventListener implements OnAdEventListener {

        @Override
        public void onAdClicked(String source, String posid) {
            callbackOnAdClicked(source, posid);
        }

        @Override
        public void onAdNoShow(String source, String posid, String error) {
            callbackOnAdNoShow(source, posid, error);
        }

        @Override
        public void onAdShowed(String source, String posid) {
            callbackOnAdShowed(source, posid);
        }

        @Override
        public void onAdVideoCached(String source, String posid) {
            callbackOnAdVideoCached(source, posid);
        }

        @Override
        public void onClosed() {
            callbackOnClosed();
        }

        /**
         * Only logs and forwards the error; the held ad and the slot position are left as they
         * are, and the caller must call load or loadCache again to try another slot.
         */
        @Override
        public void onError(Exception e) {
            LOG.e(TAG, new StringBuilder().append("load ad failed: slot=").append(GSONUtils.toJsonSafe(mSourceSlot)).append(", e=").append(e).toString());

            callbackOnError(e);
        }

        @Override
        public void onLoadFail(String source, String posid, String error) {
            callbackOnLoadFail(source, posid, error);
        }

        @Override
        public void onLoadSuccess(String source, String posid, String ecpm) {
            callbackOnLoadSuccess(source, posid, ecpm);
        }

        @Override
        public void setSDKVersion(String source, String version) {
            callbackSetSdkVersion(source, version);
        }

        @Override
        public void toLoad(String source, String posid) {
            callbackToLoad(source, posid);
        }
    }
}
