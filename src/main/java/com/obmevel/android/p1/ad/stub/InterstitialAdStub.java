/*
 * Wraps an interstitial ad behind one InterstitialAd interface and falls back across source slots
 * until a GDT or CSJ ad can be built and started. load() checks new-user protection, seeds the
 * slot list and calls loadAd(), which walks slots with nextSourceSlot() and keeps the first ad
 * whose setup did not throw. Each created ad reports through an InterstitialAdEventListener. On an
 * asynchronous error that listener drops the current ad, calls loadAd() again while slots remain,
 * and replays show() if the caller already asked for it. mNeedShow, mInterstitialAd and
 * mSourceSlot are the state shared between caller calls and listener callbacks.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class InterstitialAdStub extends BasicAdStub implements InterstitialAd {

    /**
     * Only load() reads this, so the fallback in onError, which calls loadAd directly, runs
     * regardless of the flag.
     */
    public boolean isNewUserProtect;

    /**
     * Null until loadAd keeps an ad; load() starts a new slot chain only while it is null, so a
     * second load() after a success does nothing.
     */
    public InterstitialAd mInterstitialAd; // current running instance object

    /**
     * Set on every pass of loadAd, including the final null when slots run out, and read by the
     * listener's error log.
     */
    public MediaSlot.SourceSlot mSourceSlot;       // slot info with source & posid

    /**
     * -1 means unset; the size reaches the ad only when either side is positive, so 0x0 or -1x-1
     * is skipped while 300x0 is passed as is.
     */
    public int mSlotWidth = -1;            // width of container view
    public int mSlotHeight = -1;           // height of container view

    /**
     * Remembers a show() request so an ad loaded later by the fallback in onError is shown at
     * once; close() clears it.
     */
    public boolean mNeedShow = false;

    public InterstitialAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");
    }

    @Override
    public void close() {
        mNeedShow = false;
        // Read once into a local so the null check and the call act on the same instance even if
        // the listener replaces the field in between.
        InterstitialAd ad = mInterstitialAd;
        if (ad != null) {
            ad.close();
        }
    }

    /**
     * Synchronized so two overlapping load() calls cannot both see a null ad and start two chains;
     * the onError fallback does not take this lock.
     */
    @Override
    public synchronized void load() throws Exception {

        if (isNewUserProtect) {
            OnAdEventListener listener = mOnAdEventListener;
            if (listener != null) {
                listener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        if (mInterstitialAd == null) {
            initSourceSlots();
            loadAd();
        }
    }

    /**
     * Loops until a slot yields an ad: an unsupported or unknown source, or any Throwable during
     * setup, leaves ad null and the next slot is tried, and running out of slots throws. With
     * slots [GDT unsupported, CSJ ok] the first pass logs and loops, and the second keeps the CSJ
     * ad. A kept ad has only started loading; a later failure arrives through onError.
     */
    public final void loadAd() throws Exception {
        InterstitialAd ad;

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
                    // Called outside the try, so an exception here leaves loadAd instead of moving
                    // on to the next slot.
                    ensureGdtAdInited();
                    try {
                        GdtInterstitialAd gdtAd = new GdtInterstitialAd(mActivity);
                        // Assigned before setup, so the catch must reset it to null; otherwise a
                        // half-configured ad would end the loop.
                        ad = gdtAd;
                        gdtAd.setOnAdEventListener(new InterstitialAdEventListener());
                        gdtAd.setSlotId(slot.posid);
                        if (mSlotWidth > 0 || mSlotHeight > 0) {
                            gdtAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                        }
                        gdtAd.load();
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
                        CsjInterstitialAd csjAd = new CsjInterstitialAd(mActivity);
                        ad = csjAd;
                        csjAd.setOnAdEventListener(new InterstitialAdEventListener());
                        csjAd.setSlotId(slot.posid);
                        if (mSlotWidth > 0 || mSlotHeight > 0) {
                            csjAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                        }
                        csjAd.load();
                    } catch (Throwable th) {
                        ad = null;
                        LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + th);
                    }
                }
            } else {
                ad = null;
                LOG.e(TAG, new StringBuilder().append("load ad failed(unknown source): slot=").append(GSONUtils.toJsonSafe(slot)).toString());
            }
            // Written on every pass, so the field stays null until some slot succeeds.
            mInterstitialAd = ad;
        } while (ad == null);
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
        // Set before the null check so a show() made while no ad is held still takes effect once
        // the onError fallback loads one.
        mNeedShow = true;
        InterstitialAd ad = mInterstitialAd;
        if (ad != null) {
            ad.show();
        }
    }

    /*----------------------------------------------------------------------*\
     *  class for listen sdk event; on error, tries to load the next        *
     *  source slot.                                                        *
    \*----------------------------------------------------------------------*/

    public class InterstitialAdEventListener implements OnAdEventListener {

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
         * Each failure moves the chain on by one slot: the replacement ad's own listener calls
         * back here if it also fails, so errors step through the remaining slots one at a time.
         */
        @Override
        public void onError(Exception e) {
            // try to nextSourceSlot

            LOG.e(TAG, new StringBuilder().append("load ad failed: slot=").append(GSONUtils.toJsonSafe(mSourceSlot)).append(", e=").append(e).toString());

            callbackOnError(e);
            // Dropped so a later load starts over when no slot is left.
            mInterstitialAd = null;

            if (hasNextSourceSlot()) {
                try {
                    loadAd();

                    // The show is replayed only if it was requested and close() has not cleared
                    // the request since.
                    if (mNeedShow && mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                } catch (Exception ex) {
                    // Reports ex when no further slot could be loaded.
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
