/*
 * Loads a full-screen video ad from the first workable source slot of a position, trying GDT or
 * CSJ in the configured order, and shows it on request. load builds the slot queue through the
 * base class and calls loadAd. show and close forward to the current source ad and record whether
 * a show is wanted. The inner EventForwarder relays source-ad events to the base callbacks; on an
 * asynchronous error it moves to the next queued slot and, if a show had been requested, shows the
 * replacement at once. These paths share the current ad, the slot being tried, the show flag and
 * the base queue.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjFullScreenVideoAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtFullScreenVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class FullScreenVideoAdStub extends BasicAdStub implements FullScreenVideoAd {

  /**
   * Null until a source ad's load returns, and cleared after each failed attempt or error event;
   * load treats a non-null value as already loading and returns.
   */
  public FullScreenVideoAd mFullScreenVideoAd;

  public int mSlotWidth = -1;
  public int mSlotHeight = -1;
  /**
   * Passed unchanged to the source ad, and it stays 0 unless setOrientation runs before load.
   */
  public int mOrientation;
  public MediaSlot.SourceSlot mSourceSlot;

  /**
   * Within this class the flag is read only by EventForwarder.onError, so a show requested before
   * any ad exists takes effect only when a retry replaces a failed ad.
   */
  public boolean mNeedShow = false;

  public boolean isNewUserProtect;

  public FullScreenVideoAdStub(Activity activity) {
    super(activity, "FullScreenVideoAdStub");
  }

  @Override
  public void setOrientation(int orientation) {
    mOrientation = orientation;
  }

  // Tries the remaining source slots in order until one ad starts loading
  public final void loadAd() throws Exception {
    do {
      // Each pass removes one slot from the shared queue, so retries never revisit a slot until
      // the queue is rebuilt.
      MediaSlot.SourceSlot sourceSlot = mSourceSlot = nextSourceSlot();
      if (mSourceSlot == null) {
        throw new Exception("no suitable source slot");
      }

      if (SourceEnum.GDT.codeEquals(sourceSlot.source)) {
        if (!GdtInit.support()) {
          LOG.e(TAG, "load gdt ad failed(unsupported) ...");
          // Clearing the field before continue keeps the while test true, so the loop moves on to
          // the next slot.
          mFullScreenVideoAd = null;
          continue;
        }
        ensureGdtAdInited();
        try {
          GdtFullScreenVideoAd ad = new GdtFullScreenVideoAd(mActivity);
          ad.setOnAdEventListener(new EventForwarder());
          ad.setSlotId(sourceSlot.posid);
          if (mSlotWidth > 0 || mSlotHeight > 0) {
            ad.setSlotViewSize(mSlotWidth, mSlotHeight);
          }
          // Unlike the banner stub, load takes no count; the orientation goes to the source ad.
          ad.setOrientation(mOrientation);
          ad.load();
          // Set only after load returns, so an ad whose setup throws is never kept.
          mFullScreenVideoAd = ad;
        } catch (Throwable e) {
          LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
          mFullScreenVideoAd = null;
          continue;
        }
      } else if (SourceEnum.CSJ.codeEquals(sourceSlot.source)) {
        if (!CsjInit.support()) {
          LOG.e(TAG, "load csj ad failed(unsupported) ...");
          mFullScreenVideoAd = null;
          continue;
        }
        ensureCsjAdInited();
        try {
          CsjFullScreenVideoAd ad = new CsjFullScreenVideoAd(mActivity);
          ad.setOnAdEventListener(new EventForwarder());
          ad.setSlotId(sourceSlot.posid);
          if (mSlotWidth > 0 || mSlotHeight > 0) {
            ad.setSlotViewSize(mSlotWidth, mSlotHeight);
          }
          ad.setOrientation(mOrientation);
          ad.load();
          mFullScreenVideoAd = ad;
        } catch (Throwable e) {
          LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
          mFullScreenVideoAd = null;
          continue;
        }
      } else {
        LOG.e(TAG, new StringBuilder("load ad failed(unknown source): slot=").append(GSONUtils.toJsonSafe(sourceSlot)).toString());
        mFullScreenVideoAd = null;
        continue;
      }
      // 如果没有抛出异常，加载成功，直接返回
      return;
    } while (mFullScreenVideoAd == null);
  }

  @Override
  public synchronized void load() throws Exception {
    // The flag blocks loading entirely: listeners get an error and the caller sees a normal
    // return.
    if (isNewUserProtect) {
      if (mOnAdEventListener != null) {
        mOnAdEventListener.onError(new Exception("is new user, don't to load"));
      }
      return;
    }
    if (mFullScreenVideoAd != null) {
      return;
    }
    // Rebuilds the queue only when it is empty, so the first load, and any load after every slot
    // was used, start from the first configured slot.
    initSourceSlots();
    loadAd();
  }

  @Override
  public void show() {
    mNeedShow = true;
    // Without a current ad this only records the request.
    if (mFullScreenVideoAd != null) {
      mFullScreenVideoAd.show();
    }
  }

  @Override
  public void close() {
    // Clearing the flag stops a later error retry from showing a replacement ad after this one was
    // closed.
    mNeedShow = false;
    if (mFullScreenVideoAd != null) {
      mFullScreenVideoAd.close();
    }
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
    public void onAdVideoCached(String adSource, String posId) {
      callbackOnAdVideoCached(adSource, posId);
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
    public void onClosed() {
      callbackOnClosed();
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
      mFullScreenVideoAd = null;

      // With no slots left, the error above is the last thing reported, and the failed ad is
      // dropped so a later load starts over.
      if (hasNextSourceSlot()) {
        try {
          loadAd();
          // The show is issued right after the replacement's load call returns, not after a
          // load-success event.
          if (mNeedShow && mFullScreenVideoAd != null) {
            mFullScreenVideoAd.show();
          }
        } catch (Exception ex) {
          // Reports the exception ex from the failed retry.
          callbackOnError(ex);
        }
      }
    }
  }
}
