/*
 * Initialises TTAdSdk once per process with a fixed configuration and records whether it succeeded
 * and whether the SDK classes are usable. init stops on an empty app ID or on a runtime already
 * marked unsupported. doInit posts the SDK call to the UI thread and blocks the caller for up to
 * two seconds waiting for its result.
 */
package com.obmevel.android.p1.ad.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obmevel.android.p1.ad.common.FutureImpl;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

public class CsjInit {
    public static final String TAG = "CsjInit";
    /**
     * mInited becomes true once TTAdSdk.init returns non-null. mSupport becomes false only when
     * init fails with a missing class or method, and after that init no longer tries.
     */
    public static volatile boolean mInited;
    public static volatile boolean mSupport;

    static {
        mSupport = true;
    }

    public static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .appName(SystemUtils.getAppName(context))
                .titleBarTheme(-1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    /**
     * mInited is checked both here and inside the task, because the posted task may run after
     * another call, or an earlier task that timed out, has already initialised the SDK.
     */
    public static synchronized void doInit(final Context context, final String appId) {
        if (!mInited) {
            FutureImpl<Boolean> future = new FutureImpl<Boolean>("CsjInit.doInit") {
                @Override
                public void implement() {
                    try {
                        if (!mInited) {
                            LOG.i(TAG, "init csj ad: appId=" + appId);
                            long ms = System.currentTimeMillis();
                            mInited = TTAdSdk.init(context, buildConfig(context, appId)) != null;
                            LOG.i(TAG, "init csj ad done: ms=" + (System.currentTimeMillis() - ms) +", appId="+ appId +", result="+ mInited);
                        }
                    } catch (Throwable e) {
                        mSupport = isSupport(e);
                        LOG.e(TAG, "init csj ad failed: appId=" + appId +", e="+ e, e);
                    } finally {
                        // Calling setResult in finally releases the waiting caller even when init
                        // throws.
                        setResult(mInited);
                    }
                }
            };

            UiUtils.runOnUiThread(context, future);

            // wait to complete
            try {
                // On timeout the task stays queued or running on the UI thread and may still set
                // mInited later; the caller only stops waiting.
                future.get(2L, TimeUnit.SECONDS);
            } catch (Throwable e) {
                LOG.e(TAG, "init csj ad failed: appId=" + appId +", e=timeout");
            }
        }
    }

    /**
     * Only linkage failures mark the SDK unsupported; any other throwable leaves mSupport true, so
     * a later init can try again.
     */
    public static boolean isSupport(Throwable e) {
        if (e instanceof ClassNotFoundException) {
            return false;
        } else if (e instanceof NoClassDefFoundError) {
            return false;
        } else if (e instanceof NoSuchMethodError) {
            return false;
        } else {
            return true;
        }
    }

    public static void init(Context context, String appId) {
        if (mSupport) {
            if (!ObjUtils.empty(appId)) {
                doInit(context, appId);
            } else {
                LOG.i(TAG, "init csj ad failed: empty app ID");
            }
        } else {
            LOG.i(TAG, "csj ad not supported");
        }
    }

    public static boolean support() {
        return mSupport;
    }

    public static boolean isInited() {
        return mInited;
    }
}
