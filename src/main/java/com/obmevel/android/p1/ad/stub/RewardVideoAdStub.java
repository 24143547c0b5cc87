/*
 * Wraps rewarded-video ads from two ad SDKs behind one RewardVideoAd, and picks the SDK for each
 * slot from the slot's source code. load() stops early for a protected new user or when an ad is
 * already held, then calls initSourceSlots and loadAd. loadAd takes slots from nextSourceSlot
 * until one yields a GDT or CSJ ad whose setup does not throw, and keeps that ad in
 * mRewardVideoAd. Each ad gets its own AdEventListener, which forwards SDK events to the inherited
 * callbacks. On an SDK error the listener drops the ad, moves to the next slot and shows the
 * replacement if show() was already called.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjRewardVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtRewardVideoAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import shared.text.strings.helper.MessageBuilder;

public class RewardVideoAdStub extends BasicAdStub
        implements RewardVideoAd {
    /**
     * Passes every SDK event on unchanged to the matching inherited callback; only onError adds
     * fallback logic, and it reads and writes the enclosing stub's fields.
     */
    public class AdEventListener implements OnAdEventListener {
        @Override
        public void onAdClicked(String source, String positionId) {
            callbackOnAdClicked(source, positionId);
        }

        @Override
        public void onAdNoShow(String source, String positionId, String reason) {
            callbackOnAdNoShow(source, positionId, reason);
        }

        @Override
        public void onAdShowed(String source, String positionId) {
            callbackOnAdShowed(source, positionId);
        }

        @Override
        public void onAdVideoCached(String source, String positionId) {
            callbackOnAdVideoCached(source, positionId);
        }

        @Override
        public void onClosed() {
            callbackOnClosed();
        }

        @Override
        public void onError(Exception e) {
            // An SDK error after loading has begun lands here; the caller is told first, the
            // failed ad is dropped so a later load starts over, then the next slot is tried if one
            // remains.
            LOG.e(TAG, MessageBuilder.create("load ad failed: slot=").
                    append(GSONUtils.toJsonSafe(mSourceSlot)).append(", e=").append(e)
                    .toString());
            callbackOnError(e);
            mRewardVideoAd = null;
            if (hasNextSourceSlot()) {
                try {
                    loadAd();
                    // mNeedShow is true only if show() was called earlier, so the replacement ad
                    // is shown without the caller calling show() again.
                    if (mNeedShow && mRewardVideoAd!=null) {
                        mRewardVideoAd.show();
                    }
                } catch (Exception fe) {
                    // The failure from loadAd is passed on, so the caller learns why the fallback
                    // failed.
                    callbackOnError(fe);
                }
            }
        }

        @Override
        public void onLoadFail(String source, String positionId, String reason) {
            callbackOnLoadFail(source, positionId, reason);
        }

        @Override
        public void onLoadSuccess(String source, String positionId, String extra) {
            callbackOnLoadSuccess(source, positionId, extra);
        }

        @Override
        public void setSDKVersion(String name, String version) {
            callbackSetSdkVersion(name, version);
        }

        @Override
        public void toLoad(String source, String positionId) {
            callbackToLoad(source, positionId);
        }
    }

    /**
     * When true, load() reports an error to the listener and returns without touching any slot; it
     * is set through setNewUserProtect.
     */
    public boolean isNewUserProtect;
    /**
     * Set by show() and never cleared in this class, so every later fallback in onError also shows
     * its ad.
     */
    public boolean mNeedShow = false;
    /**
     * Slot most recently taken by loadAd; it is null once the slots run out, and onError logs it.
     */
    public MediaSlot.SourceSlot mSourceSlot;

    /**
     * Ad built for the current slot; while non-null, load() does nothing and getRewarded and show
     * delegate to it.
     */
    public RewardVideoAd mRewardVideoAd;

    public RewardVideoAdStub(Activity activity) {
        super(activity, "RewardVideoAdStub");
    }

    /**
     * 内部加载函数，不保证指定媒资块的加载是成功的，因为SDK可能会创建失败
     * 遇到加载失败时，使用下一个媒资块去加载，直到可以用的媒资块
     * 没有可用的媒资块时抛出异常
     */
    public final void loadAd() throws Exception {
        // 从一个媒资块到另一个媒资块，需要不停地加载
        // 不能保证指定媒资块的加载是成功的，因为SDK可能会创建失败
        // 遇到加载失败时，使用下一个媒资块去加载，直到可以用的媒资块
        while (true) {
            // Each pass uses up one slot, and a slot whose SDK is unsupported, whose setup throws
            // or whose source matches neither code leaves ad null. For example, with slots [gdt
            // unsupported, csj supported] the first pass only logs, and the second builds a CSJ ad
            // and breaks.
            MediaSlot.SourceSlot slot = nextSourceSlot();
            mSourceSlot = slot;
            // mSourceSlot has already been set to null here, so a later onError log shows a null
            // slot.
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            RewardVideoAd ad = null;
            // GDT
            if (SourceEnum.GDT.codeEquals(slot.source)) {
                // SDK能否用
                if (!GdtInit.support()) {
                    LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                } else {
                    // 初始化
                    ensureGdtAdInited();
                    // ensureGdtAdInited sits outside the try, so anything it throws leaves loadAd
                    // and load instead of moving on to the next slot.
                    try {
                        GdtRewardVideoAd gdtAd = new GdtRewardVideoAd(mActivity);
                        // ad is set before the setup calls run, so the catch must reset it, or a
                        // half-configured ad would be kept.
                        ad = gdtAd;
                        gdtAd.setOnAdEventListener(new AdEventListener());
                        gdtAd.setSlotId(slot.posid);
                        gdtAd.load();
                    } catch (Throwable e) {
                        LOG.e(TAG, MessageBuilder.create("load gdt ad failed: slot=").
                                append(GSONUtils.toJsonSafe(slot))
                                .append(", e=").append(e).toString());
                        ad = null;
                    }
                }
                // CSJ
            } else if (SourceEnum.CSJ.codeEquals(slot.source)) {
                // SDK能否用
                if (!CsjInit.support()) {
                    LOG.e(TAG, "load csj ad failed(unsupported) ...");
                } else {
                    // 初始化
                    ensureCsjAdInited();
                    try {
                        CsjRewardVideoAd csjAd = new CsjRewardVideoAd(mActivity);
                        ad = csjAd;
                        csjAd.setOnAdEventListener(new AdEventListener());
                        csjAd.setSlotId(slot.posid);
                        csjAd.load();
                    } catch (Throwable e) {
                        LOG.e(TAG, MessageBuilder.create("load csj ad failed: slot=").
                                append(GSONUtils.toJsonSafe(slot)).append(", e=")
                                .append(e).toString());
                        ad = null;
                    }
                }
                // Unknown
            } else {
                LOG.e(TAG, MessageBuilder.create("load ad failed(unknown source): slot=").
                        append(GSONUtils.toJsonSafe(slot)).toString());
            }

            // ad不为空即可以返回
            mRewardVideoAd = ad;
            // The loop ends only here, with an ad kept, or at the throw when slots run out.
            if (null!=mRewardVideoAd) {
                break;
            }
        }
    }

    @Override
    public boolean getRewarded() {
        // Returns false when no ad was ever built or after onError has dropped it.
        if (null != mRewardVideoAd) {
            return mRewardVideoAd.getRewarded();
        } else {
            return false;
        }
    }

    @Override
    public synchronized void load() throws Exception {
        if(isNewUserProtect){
            // The error goes straight to mOnAdEventListener, not through callbackOnError, and
            // load() returns normally without throwing.
            if(null!=mOnAdEventListener){
                // 回调：错误
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // 已经在加载中
        if(null!=mRewardVideoAd){
            // Repeated load() calls have no effect until onError clears mRewardVideoAd.
            return;
        }

        // 初始化媒资块
        initSourceSlots();
        // 加载媒资块
        loadAd();
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }
    
    @Override
    public void show() {
        // The flag is set even when no ad exists yet; then nothing is shown now, but onError will
        // show a fallback ad later.
        mNeedShow = true;
        if (null!=mRewardVideoAd) {
            mRewardVideoAd.show();
        }
    }
}
