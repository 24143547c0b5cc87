/*
 * Loads splash ads from the GDT or CSJ SDK into a container view the caller supplies. The slot's
 * source code decides which SDK is used. load() stops early for a protected new user or when an ad
 * is already held, then calls initSourceSlots and loadAd. loadAd walks the slots from
 * nextSourceSlot and hands the current container and skip view to each ad before it loads. Each
 * ad's AdEventListener forwards SDK events to the inherited callbacks. On an SDK error it tries
 * the remaining slots, and only when none is left does it report the error and then close.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjSplashAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtSplashAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

import shared.text.strings.helper.MessageBuilder;

public class SplashAdStub extends BasicAdStub
        implements SplashAd {
    /**
     * Passes each SDK event on unchanged to the matching inherited callback; onError also moves to
     * the next slot and ends the splash on final failure.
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
            // An error that still has a slot left is only logged; the caller hears of it only once
            // the slots are used up or the fallback throws.
            LOG.e(TAG, MessageBuilder.create("load ad failed: slot=").
                    append(GSONUtils.toJsonSafe(mSourceSlot)).append(", e=").append(e).toString());
            // On success loadAd replaces mSplashAd with the new slot's ad; the new ad then reports
            // its own events through a fresh listener.
            if (hasNextSourceSlot()) {
                try {
                    loadAd();
                } catch (Exception fe) {
                    // Reports the exception from loadAd, then closes so the caller can leave the
                    // splash screen.
                    callbackOnError(fe);
                    callbackOnClosed();
                }
            } else {
                // The original SDK exception is reported, and the close event follows so the
                // caller can leave the splash screen.
                callbackOnError(e);
                callbackOnClosed();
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
     * Read each time an ad is built in loadAd, so a container set after load() does not reach an
     * ad already created.
     */
    public ViewGroup mContainer;
    public boolean isNewUserProtect;
    /**
     * Slot most recently taken by loadAd; it is null after the slots run out, and onError logs it.
     */
    public MediaSlot.SourceSlot mSourceSlot;

    /**
     * While non-null, load() returns at once; onError does not clear it.
     */
    public SplashAd mSplashAd;
    /**
     * Like mContainer, this is passed to each ad when it is built, so it should be set before
     * load().
     */
    public TextView mSkipView;

    public SplashAdStub(Activity activity) {
        super(activity, "SplashAdStub");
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
            // Each pass uses up one slot. For example, with slots [csj unsupported, gdt supported]
            // the first pass logs and leaves ad null, and the second builds a GDT ad with the
            // container and skip view, then breaks.
            MediaSlot.SourceSlot slot = nextSourceSlot();
            mSourceSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            SplashAd ad = null;
            // GDT
            if (SourceEnum.GDT.codeEquals(slot.source)) {
                // SDK能否用
                if (!GdtInit.support()) {
                    LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                } else {
                    // 初始化
                    ensureGdtAdInited();
                    try {
                        GdtSplashAd gdtAd = new GdtSplashAd(mActivity);
                        ad = gdtAd;
                        gdtAd.setContainerView(mContainer);
                        gdtAd.setSkipView(mSkipView);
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
                        CsjSplashAd csjAd = new CsjSplashAd(mActivity);
                        ad = csjAd;
                        csjAd.setContainerView(mContainer);
                        csjAd.setSkipView(mSkipView);
                        csjAd.setOnAdEventListener(new AdEventListener());
                        csjAd.setSlotId(slot.posid);
                        csjAd.load();
                    } catch (Throwable e) {
                        // Here the throwable is also passed to LOG.e as an extra argument,
                        // alongside the message.
                        LOG.e(TAG, MessageBuilder.create("load csj ad failed: slot=").
                                append(GSONUtils.toJsonSafe(slot)).append(", e=")
                                .append(e).toString(), e);
                        ad = null;
                    }
                }
                // Unknown
            } else {
                LOG.e(TAG, MessageBuilder.create("load ad failed(unknown source): slot=").
                        append(GSONUtils.toJsonSafe(slot)).toString());
            }

            // ad不为空即可以返回
            mSplashAd = ad;
            // The loop ends only here with an ad, or at the throw when no slot is left.
            if (null!=mSplashAd) {
                break;
            }
        }

    }

    @Override
    public synchronized void load() throws Exception {
        if (isNewUserProtect) {
            // The error goes straight to mOnAdEventListener, and load() returns normally without
            // throwing.
            if (null != mOnAdEventListener) {
                // 回调：错误
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // 已经在加载中
        if (null != mSplashAd) {
            return;
        }

        // 初始化媒资块
        initSourceSlots();
        // 加载媒资块
        loadAd();
    }

    @Override
    public void setContainerView(ViewGroup container) {
        // Only stored here; it takes effect the next time loadAd builds an ad.
        this.mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public void setSkipView(TextView view) {
        this.mSkipView = view;
    }
}
