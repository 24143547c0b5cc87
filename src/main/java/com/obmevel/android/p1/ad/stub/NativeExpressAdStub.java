/*
 * Wraps a native express ad behind the NativeExpressAd interface, rendering into a caller-supplied
 * container, and falls back across GDT and CSJ source slots. Callers set the container, size and
 * protection flag, then call load(cnt), which records the count and runs loadAd() over the slots
 * until one ad's setup succeeds. The chosen ad reports through a NativeExpressAdEventListener,
 * which on error drops it, loads the next slot with the same count and container, and shows it if
 * show() was already requested. The fields are read both by caller calls and by those callbacks,
 * so they must be set before load(cnt) to affect the first attempt.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class NativeExpressAdStub extends BasicAdStub implements NativeExpressAd {

    /**
     * Only load(cnt) checks this; the retry in onError goes straight to loadAd.
     */
    public boolean isNewUserProtect;

    /**
     * Handed unchanged to every attempt, so a container set after loading only affects ads created
     * by later fallbacks or chains.
     */
    public ViewGroup mContainer;

    /**
     * Null until loadAd keeps an ad; load(cnt) is a no-op while it is set.
     */
    public NativeExpressAd mNativeExpressAd; // current running instance object

    public MediaSlot.SourceSlot mSourceSlot;       // slot info with source & posid

    /**
     * -1 means unset; the pair is passed on only if either value is positive, e.g. 0x250 is passed
     * while -1x-1 is not.
     */
    public int mSlotWidth = -1;            // width of container view
    public int mSlotHeight = -1;           // height of container view

    /**
     * Set by show() and cleared by close(); only the onError fallback consults it to show a
     * replacement ad.
     */
    public boolean mNeedShow = false;

    /**
     * Count of ads to request, stored by load(cnt) when a new chain starts and reused by every
     * fallback, so a fallback requests the same number as the first attempt.
     */
    public int mCnt = 0;


    public NativeExpressAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");
    }

    @Override
    public void close() { // close current ad view
        mNeedShow = false;
        // Local copy keeps the null check and the close call on one instance while the listener
        // may reset the field.
        NativeExpressAd ad = mNativeExpressAd;
        if (ad != null) {
            ad.close();
        }
    }

    /**
     * Synchronized so overlapping calls cannot start two chains at once; onError's retry runs
     * outside this lock.
     */
    @Override
    public synchronized void load(int cnt) throws Exception { // load native express ad with the given count

        if (isNewUserProtect) {
            OnAdEventListener listener = mOnAdEventListener;
            if (listener != null) {
                listener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        if (mNativeExpressAd == null) {
            initSourceSlots();
            // Stored before loadAd so each attempt in the chain, including later ones from
            // onError, uses this count.
            mCnt = cnt;
            loadAd();
        }
    }

    /**
     * Walks slots until an ad is kept; an unsupported or unknown source, or any Throwable during
     * setup, sets ad to null and loops, and running out of slots throws. For slots [unknown, GDT
     * ok] the first pass logs "unknown source" and the second keeps the GDT ad, which may still
     * fail later through onError.
     */
    public final void loadAd() throws Exception {
        NativeExpressAd ad;

        do {
            MediaSlot.SourceSlot slot = nextSourceSlot();
            mSourceSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            if (SourceEnum.GDT.codeEquals(slot.source)) { // 触发GDT广告源
                if (!GdtInit.support()) {
                    LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                    ad = null;
                } else {
                    // Sits outside the try, so an exception from it ends loadAd instead of
                    // skipping to the next slot.
                    ensureGdtAdInited();
                    try {
                        GdtNativeExpressAd gdtAd = new GdtNativeExpressAd(mActivity);
                        // Assigned before setup so the catch has to null it; a half-built ad must
                        // not end the loop.
                        ad = gdtAd;
                        // The container goes in before load so the ad has its target view when
                        // loading starts.
                        gdtAd.setContainerView(mContainer);
                        gdtAd.setOnAdEventListener(new NativeExpressAdEventListener());
                        gdtAd.setSlotId(slot.posid);
                        if (mSlotWidth > 0 || mSlotHeight > 0) {
                            gdtAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                        }
                        gdtAd.load(mCnt);
                    } catch (Throwable th) {
                        ad = null;
                        LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + th);
                    }
                }
            } else if (SourceEnum.CSJ.codeEquals(slot.source)) { // 触发CSJ广告源
                if (!CsjInit.support()) {
                    LOG.e(TAG, "load csj ad failed(unsupported) ...");
                    ad = null;
                } else {
                    ensureCsjAdInited();
                    try {
                        CsjNativeExpressAd csjAd = new CsjNativeExpressAd(mActivity);
                        ad = csjAd;
                        csjAd.setContainerView(mContainer);
                        csjAd.setOnAdEventListener(new NativeExpressAdEventListener());
                        csjAd.setSlotId(slot.posid);
                        if (mSlotWidth > 0 || mSlotHeight > 0) {
                            csjAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                        }
                        csjAd.load(mCnt);
                    } catch (Throwable th) {
                        ad = null;
                        LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + th);
                    }
                }
            } else {
                ad = null;
                LOG.e(TAG, new StringBuilder().append("load ad failed(unknown source): slot=").append(GSONUtils.toJsonSafe(slot)).toString());
            }
            // Written after each pass, leaving the field null across failed passes until one
            // succeeds.
            mNativeExpressAd = ad;
        } while (ad == null);
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        isNewUserProtect = newUserProtect;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void show() {
        // Flag first, so a show() that comes before any ad exists is kept for the onError
        // fallback.
        mNeedShow = true;
        NativeExpressAd ad = mNativeExpressAd;
        if (ad != null) {
            ad.show();
        }
    }

    /*----------------------------------------------------------------------*\
     *  class for listen sdk event; on error, tries to load the next        *
     *  source slot.                                                        *
    \*----------------------------------------------------------------------*/

    public class NativeExpressAdEventListener implements OnAdEventListener {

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
         * Every failing ad's listener lands here, so failures advance the chain one slot per
         * error.
         */
        @Override
        public void onError(Exception e) {
            // try to nextSourceSlot

            LOG.e(TAG, new StringBuilder().append("load ad failed: slot=").append(GSONUtils.toJsonSafe(mSourceSlot)).append(", e=").append(e).toString());

            callbackOnError(e);
            mNativeExpressAd = null;

            // Fallback runs only while slots remain. Each failed slot still reaches the caller
            // through callbackOnError, and the failed ad is dropped so a later load starts over.
            if (hasNextSourceSlot()) {
                try {
                    loadAd();

                    // The replacement is shown only if show() was requested and no close() has
                    // cleared it; otherwise it stays loaded until show() is called.
                    if (mNeedShow && mNativeExpressAd != null) {
                        mNativeExpressAd.show();
                    }
                } catch (Exception ex) {
                    // The failure ex of the retry is reported.
                    callbackOnError(ex);
                }
            }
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
