/*
 * Holds the media configuration and a per-position queue of source slots that subclasses consume
 * one at a time. It also sets up the GDT and CSJ SDKs on demand, using the app id configured for
 * each source. initSourceSlots must run before nextSourceSlot or hasNextSourceSlot, because both
 * read the queue without a null check.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BasicAdStub extends BasicAd {

  public MediaSlot mMediaSlot;

  public List<MediaSlot.SourceSlot> mSourceSlots;

  public BasicAdStub(Activity activity, String tag) {
    super(activity, tag);
  }

  public BasicAdStub(Context context, String tag) {
    super(context, tag);
  }

  public void setMediaSlot(MediaSlot mediaSlot) {
    mMediaSlot = mediaSlot;
  }

  public final String getAppId(SourceEnum src) {
    // Returns the appid of the first source whose code matches src, or null when none matches;
    // setMediaSlot must have been called first.
    if (!ObjUtils.empty(mMediaSlot.sources)) {
      for (MediaSlot.Source source : mMediaSlot.sources) {
        if (src.codeEquals(source.source)) {
          return source.appid;
        }
      }
    }
    return null;
  }

  public void ensureGdtAdInited() {
    if (!GdtInit.isInited() && GdtInit.support()) {
      // Prefers the activity when one was given and falls back to the context from the other
      // constructor.
      GdtInit.init(mActivity != null ? mActivity : mContext, getAppId(SourceEnum.GDT));
    }
  }

  public void ensureCsjAdInited() {
    if (!CsjInit.isInited() && CsjInit.support()) {
      CsjInit.init(mActivity != null ? mActivity : mContext, getAppId(SourceEnum.CSJ));
    }
  }

  public synchronized void initSourceSlots() throws Exception {
    if (mSourceSlots == null || mSourceSlots.size() == 0) {
      if (ObjUtils.empty(mPosId)) {
        // The listener, if set, is notified before the throw.
        if (mOnAdEventListener != null) {
          mOnAdEventListener.onError(new Exception("source slot not found for slot(" + mPosId + ")"));
        }
        throw new Exception("source slot not found for slot(" + mPosId + ")");
      }

      final String posid = mPosId;
      List<MediaSlot.SourceSlot> sourceSlots = null;
      // The first slot whose slotid equals the position id wins; a match whose source_slots is
      // null is reported as not found.
      for (MediaSlot.Slot slot : mMediaSlot.slots) {
        if (TextUtils.equals(posid, slot.slotid)) {
          sourceSlots = slot.source_slots;
          break;
        }
      }
      if (sourceSlots == null) {
        if (mOnAdEventListener != null) {
          mOnAdEventListener.onError(new Exception("source slot not found for slot(" + mPosId + ")"));
        }
        throw new Exception("source slot not found for slot(" + mPosId + ")");
      }

      // Copying the list means removing slots from the queue leaves the configured MediaSlot
      // unchanged. An empty list is copied as it is and later makes loadAd throw.
      mSourceSlots = new ArrayList<>(sourceSlots);
    }
  }

  public synchronized MediaSlot.SourceSlot nextSourceSlot() {
    if (mSourceSlots.size() > 0) {
      return mSourceSlots.remove(0);
    } else {
      return null;
    }
  }

  public synchronized boolean hasNextSourceSlot() {
    return mSourceSlots.size() > 0;
  }
}
