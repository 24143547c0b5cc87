/*
 * Loads a banner ad by walking an ordered queue of source slots for one position. It creates a GDT
 * or CSJ banner for the first slot whose source is supported and whose setup and load call do not
 * throw. Callers set the container, slot size and new-user flag, then call load; setMediaSlot and
 * mPosId must already be set, because initSourceSlots reads them. The inner EventForwarder relays
 * every source-ad event to the base callbacks. On an asynchronous error it resumes the walk from
 * the next queued slot, so mSourceSlot and the shared slot queue carry state between load and
 * later retries.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjBannerAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtBannerAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class BannerAdStub extends BasicAdStub implements BannerAd {

  /**
   * The source ad that last started loading. It is null before load, after every failed attempt
   * and after an error event, and that null is what lets load run again.
   */
  public BannerAd mBannerAd;

  public ViewGroup mContainer;
  /**
   * Both dimensions default to -1, which means no size is passed to the source ad. A size is
   * forwarded as soon as either value is positive; for example, width 320 with height -1 passes
   * (320, -1).
   */
  public int mSlotWidth = -1;
  public int mSlotHeight = -1;

  /**
   * Count handed to the source ad's load; load overwrites it, and retries started from onError
   * reuse the last value.
   */
  public int mCnt = 1;
  /**
   * The slot currently being tried, kept so EventForwarder.onError can log which slot failed.
   */
  public MediaSlot.SourceSlot mSourceSlot;

  public boolean isNewUserProtect;

  public BannerAdStub(Activity activity) {
    super(activity, "BannerAdStub");
  }

  // Tries the remaining source slots in order until one ad starts loading
  public final void loadAd() throws Exception {
    do {
      // nextSourceSlot removes the head of the queue, so every pass consumes one slot whether or
      // not it succeeds; with three queued slots the loop makes at most three attempts before
      // throwing.
      MediaSlot.SourceSlot sourceSlot = mSourceSlot = nextSourceSlot();
      if (mSourceSlot == null) {
        throw new Exception("no suitable source slot");
      }

      if (SourceEnum.GDT.codeEquals(sourceSlot.source)) {
        if (!GdtInit.support()) {
          LOG.e(TAG, "load gdt ad failed(unsupported) ...");
          // Each failure branch clears mBannerAd before continue, because continue jumps to the
          // while test and only a null value keeps the loop going.
          mBannerAd = null;
          continue;
        }
        ensureGdtAdInited();
        try {
          GdtBannerAd ad = new GdtBannerAd(mActivity);
          ad.setContainerView(mContainer);
          ad.setOnAdEventListener(new EventForwarder());
          ad.setSlotId(sourceSlot.posid);
          if (mSlotWidth > 0 || mSlotHeight > 0) {
            ad.setSlotViewSize(mSlotWidth, mSlotHeight);
          }
          ad.load(mCnt);
          // Assigned only after load returns without throwing, so a source that throws during
          // setup never becomes the current ad.
          mBannerAd = ad;
        } catch (Throwable e) {
          LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
          mBannerAd = null;
          continue;
        }
      } else if (SourceEnum.CSJ.codeEquals(sourceSlot.source)) {
        if (!CsjInit.support()) {
          LOG.e(TAG, "load csj ad failed(unsupported) ...");
          mBannerAd = null;
          continue;
        }
        ensureCsjAdInited();
        try {
          CsjBannerAd ad = new CsjBannerAd(mActivity);
          ad.setContainerView(mContainer);
          ad.setOnAdEventListener(new EventForwarder());
          ad.setSlotId(sourceSlot.posid);
          if (mSlotWidth > 0 || mSlotHeight > 0) {
            ad.setSlotViewSize(mSlotWidth, mSlotHeight);
          }
          ad.load(mCnt);
          mBannerAd = ad;
        } catch (Throwable e) {
          LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
          mBannerAd = null;
          continue;
        }
      } else {
        LOG.e(TAG, new StringBuilder("load ad failed(unknown source): slot=").append(GSONUtils.toJsonSafe(sourceSlot)).toString());
        mBannerAd = null;
        continue;
      }
      // 如果没有抛出异常，加载成功，直接返回
      return;
    } while (mBannerAd == null);
  }

  @Override
  public synchronized void load(int cnt) throws Exception {
    // Protected users get an error callback and no load attempt, and no exception reaches the
    // caller.
    if (isNewUserProtect) {
      if (mOnAdEventListener != null) {
        mOnAdEventListener.onError(new Exception("is new user, don't to load"));
      }
      return;
    }
    // While an ad is loading or loaded, repeat calls do nothing and their cnt is ignored.
    if (mBannerAd != null) {
      return;
    }
    // Refills the queue only when it is empty, so a load after all slots were used starts again
    // from the first slot.
    initSourceSlots();
    mCnt = cnt;
    loadAd();
  }

  @Override
  public void refresh() {
    if (mBannerAd != null) {
      mBannerAd.refresh();
    }
  }

  @Override
  public void close() {
    if (mBannerAd != null) {
      mBannerAd.close();
    }
  }

  @Override
  public void setContainerView(ViewGroup viewGroup) {
    mContainer = viewGroup;
  }

  @Override
  public void setSlotViewSize(int width, int height) {
    mSlotWidth = width;
    mSlotHeight = height;
  }

  @Override
  public void setNewUserProtect(boolean newUserProtect) {
    isNewUserProtect = newUserProtect;
  }

  /**
   * A new instance is created for each source ad, and its callbacks act on whichever mBannerAd and
   * mSourceSlot are current when the event fires.
   */
  public class EventForwarder implements OnAdEventListener {
    @Override
    public void toLoad(String adSource, String posId) {
      callbackToLoad(adSource, posId);
    }

    @Override
    public void onLoadSuccess(String adSource, String posId, String ecpm) {
      callbackOnLoadSuccess(adSource, posId, ecpm);
    }

    @Override
    public void onLoadFail(String adSource, String posId, String msg) {
      callbackOnLoadFail(adSource, posId, msg);
    }

    @Override
    public void onAdShowed(String adSource, String posId) {
      callbackOnAdShowed(adSource, posId);
    }

    @Override
    public void onAdNoShow(String adSource, String posId, String msg) {
      callbackOnAdNoShow(adSource, posId, msg);
    }

    @Override
    public void onAdClicked(String adSource, String posId) {
      callbackOnAdClicked(adSource, posId);
    }

    @Override
    public void onAdVideoCached(String adSource, String posId) {
      callbackOnAdVideoCached(adSource, posId);
    }

    @Override
    public void setSDKVersion(String adSource, String version) {
      callbackSetSdkVersion(adSource, version);
    }

    @Override
    public void onError(Exception e) {
      LOG.e(TAG, new StringBuilder("load ad failed: slot=").append(GSONUtils.toJsonSafe(mSourceSlot))
          .append(", e=").append(e).toString());
      callbackOnError(e);
      mBannerAd = null;

      // A failure reported after load started falls through to the next slot; with none left, only
      // the error above is reported, and the failed ad is dropped so a later load starts over.
      if (hasNextSourceSlot()) {
        try {
          loadAd();
        } catch (Exception ex) {
          // Reports the exception ex that ended the retry.
          callbackOnError(ex);
        }
      }
    }

    @Override
    public void onClosed() {
      callbackOnClosed();
    }
  }
}
