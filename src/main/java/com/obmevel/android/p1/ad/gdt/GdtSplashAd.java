/*
 * Fetches and displays a splash ad from the GDT SDK inside a container the caller supplies, with
 * an optional skip label the caller also supplies. load() builds the SDK object once and starts
 * fetch-and-show. The listener then reports load, exposure, click, failure and dismissal to the
 * BasicAd callbacks and updates the skip label on the activity's UI thread. setContainerView() has
 * to be called before load(), because fetchSplashAD() uses the container directly.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.Release;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAd extends BasicAd implements SplashAd {
    public static final int SPLASH_TIMEOUT = 2000;

    /**
     * Reports the load attempt and records the fetch time before creating the ad; the constructor
     * that takes a skip view is used only when one was set.
     */
    public final SplashAD fetchSplashAD(String posId) {
        LOG.i(TAG, "load splash AD: posId=" + posId);

        callbackToLoad("GDT", mPosId);

        fetchSplashADTime = System.currentTimeMillis();
        SplashAD splashAD;
        if (mSkipView == null) {
            splashAD = new SplashAD(mActivity, posId, new SplashListener(), 5000);
        } else {
            splashAD = new SplashAD(mActivity, mSkipView, posId, new SplashListener(), 5000);
        }
        splashAD.fetchAndShowIn(mContainer);

        // The container is made visible right after fetch-and-show starts, without waiting for an
        // ad to load.
        mContainer.setVisibility(View.VISIBLE);

        return splashAD;
    }

    public class SplashListener implements SplashADListener {
        @Override
        public void onADClicked() {
            LOG.i(TAG, "on AD click: clickUrl=" + mSplashAD.getExt().get("clickUrl"));

            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADDismissed() {
            // 广告展示结束
            LOG.i(TAG, "on AD dismissed ...");
            callbackOnClosed();
        }

        @Override
        public void onADExposure() {
            LOG.i(TAG, "on AD exposure ...");

            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            LOG.i(TAG, "on AD loaded ...");

            callbackOnLoadSuccess("GDT", mPosId, "unknown");

            // The skip label is revealed only once an ad has loaded, and the change is posted to
            // the UI thread.
            UiUtils.runOnUiThread(mActivity, new Implementable("onADLoaded") {
                @Override
                public void implement() {
                    if (mSkipView != null) {
                        mSkipView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onADPresent() {
            LOG.i(TAG, "on AD present ...");
        }

        @Override
        public void onADTick(final long remainMS) {
            UiUtils.runOnUiThread(mActivity, new Implementable("onADTick") {
                @Override
                public void implement() {
                    if (mSkipView != null) {
                        mSkipView.setVisibility(View.VISIBLE);
                        // Rounds the remaining milliseconds to whole seconds: remainMS 2600
                        // becomes 2.6f and rounds to 3, while 2400 rounds to 2.
                        mSkipView.setText("跳过 " + Math.round(remainMS / 1000f));
                    }
                }
            });
        }

        @Override
        public void onNoAD(AdError err) {
            LOG.e(TAG, "on no AD: err=" + GSONUtils.toJsonSafe(err));

            // A failure reaches both the generic error callback and the load-failure report, which
            // gets the error as JSON.
            callbackOnError(new Exception("load failed: " + err));

            callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(err));
        }
    }

    public ViewGroup mContainer;
    public TextView  mSkipView;
    public SplashAD  mSplashAD;
    /**
     * Wall-clock time of the latest fetch; it stays 0 until fetchSplashAD() runs.
     */
    public long      fetchSplashADTime;

    public GdtSplashAd(Activity activity) {
        super(activity, "GdtSplashAd");

        fetchSplashADTime = 0;
    }

    @Override
    public synchronized void load() {
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // Nothing in this class clears mSplashAD, so once a call gets past this check, later
        // load() calls do nothing.
        if (mSplashAD == null) {
            callbackSetSdkVersion("GDT", Release.GDT_SDK_VERSION);

            mSplashAD = fetchSplashAD(mPosId);
        }
    }

    @Override
    public void setContainerView(ViewGroup containerView) {
        mContainer = containerView;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setSkipView(TextView skipView) {
        mSkipView = skipView;
    }
}
