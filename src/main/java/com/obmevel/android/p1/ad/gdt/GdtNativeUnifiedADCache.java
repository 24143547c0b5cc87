/*
 * Holds at most one prefetched native ad for the whole process, shared by GdtNativeUnifiedAD
 * through a lazily created singleton. loadAd runs one SDK request at a time, and the result is
 * stored in mAdData. It is passed to the registered listener only when the request was made with
 * refresh true. getAdData hands out the stored ad until it is older than DEFAULT_DELAYED
 * milliseconds.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeUnifiedADCache implements NativeADUnifiedListener {

    //广告数据
    public NativeUnifiedADData mAdData;
    //广告管理器
    public NativeUnifiedAD mAdManager;
    public Context mContext;
    /**
     * Blocks overlapping requests; both SDK callbacks clear it.
     */
    public boolean mLoadingAd = false;
    public boolean mRefresh = false;
    public static final String TAG = GdtNativeUnifiedADCache.class.getSimpleName();
    public static final int COUNT = 1; //单次拉取广告的数量

    public static GdtNativeUnifiedADCache INSTANCE;

    /**
     * 600000 milliseconds is ten minutes, the longest time a stored ad is handed out.
     */
    public static int DEFAULT_DELAYED = 600000;
    public long mLastResultTime;

    /**
     * Only the first call's context and position id are used; later calls return that same
     * instance.
     */
    public static GdtNativeUnifiedADCache getInstance(Context context, String posId) {
        if (INSTANCE == null) {
            synchronized (GdtNativeUnifiedADCache.class) {
                if (INSTANCE == null)
                    INSTANCE = new GdtNativeUnifiedADCache(context, posId);
            }
        }
        return INSTANCE;
    }

    public GdtNativeUnifiedADCache(Context context, String posId) {
        this.mContext = context;
        // The manager reports its results to this object's onADLoaded and onNoAD.
        mAdManager = new NativeUnifiedAD(context, posId, this);
        mAdManager.setVideoPlayPolicy(1);
        mAdManager.setVideoADContainerRender(1);
    }


    /**
     * The stored ad is not cleared when handed out, so the same object is returned until a new
     * result replaces it. For example, an ad stored at 1,000,000 ms is returned until 1,600,000,
     * and a call at 1,600,001 destroys it.
     */
    public NativeUnifiedADData getAdData() {

        // mLastResultTime is 0 until the first result arrives, so this check is true before then,
        // though mAdData is also null at that point.
        if (System.currentTimeMillis() - mLastResultTime > DEFAULT_DELAYED) {
            if (mAdData != null) {
                mAdData.destroy();
                LOG.d(TAG, "getAdData mAdData==" + mAdData.getTitle());
                mAdData = null;
            }
        }

        return mAdData;
    }

    /**
     * load
     */
    public void loadAd(boolean refresh) {
        if (mAdManager == null) {
            return;
        }
        if (mLoadingAd) {
            return;
        }
        mLoadingAd = true;
        mAdManager.loadData(COUNT);
        // Set only when a request actually starts. A call ignored while another request is in
        // flight keeps the earlier flag.
        mRefresh = refresh;
    }

    /**
     * 加载广告成功的回调
     *
     * @param adList 广告对象列表
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> adList) {
        mLoadingAd = false;
        // With COUNT at 1, only the first entry is used. The earlier ad is replaced without being
        // destroyed here, because a GdtNativeUnifiedAD may still be showing it.
        mAdData = adList.get(0);
        if (mAdData != null)
            LOG.d(TAG, "onADLoaded mAdData==" + mAdData.getTitle());
        if (unifiedADCacheListener != null) {
            if (mRefresh)
                unifiedADCacheListener.onADLoaded(mAdData);
        }

        // Set after the listener call, and starts the age that getAdData checks.
        mLastResultTime = System.currentTimeMillis();
    }


    /**
     * 加载广告失败
     */
    @Override
    public void onNoAD(AdError adError) {
        mLoadingAd = false;
        // A failure also drops the stored ad and restarts the age timer.
        mAdData = null;
        if (unifiedADCacheListener != null) {
            if (mRefresh)
                unifiedADCacheListener.onNoAD(adError);
        }
        mLastResultTime = System.currentTimeMillis();
    }

    public interface UnifiedADCacheListener {
        void onADLoaded(NativeUnifiedADData ad);

        void onNoAD(AdError adError);
    }

    /**
     * At most one listener is held; GdtNativeUnifiedAD sets it when it first creates the cache.
     */
    public UnifiedADCacheListener unifiedADCacheListener;

    public void setUnifiedADCacheListener(UnifiedADCacheListener l) {
        this.unifiedADCacheListener = l;
    }

}
