/*
 * Initialises the GDT SDK with an app id and tracks two static flags: mSupport, cleared when
 * initialisation fails because SDK classes or methods are missing, and mInited, the SDK's own init
 * result. init turns away the unsupported and empty-id cases with a log line and otherwise calls
 * the synchronized doInit, which skips the work once mInited is true.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.qq.e.comm.managers.GDTADManager;

/**
 * <b>功能描述：</b>GDT init helper<br>
 */
public class GdtInit {

    public static final String TAG = "GdtInit";
    
    /**
     * Volatile because support and isInited read these flags without the lock that doInit holds.
     */
    public static volatile boolean mSupport = true;
    public static volatile boolean mInited = false;
    
    public static boolean support() {        
        return mSupport;
    }
    
    public static void init(Context context, String gdtAppId) {
        String errMsg = null;
        if (!mSupport) {
            errMsg = "gdt ad not supported";
        } else {
            if (ObjUtils.empty(gdtAppId)) { // GDT app id is absent
                errMsg = "init gdt ad failed: empty app ID";
            } else {
                doInit(context, gdtAppId);
                return ;
            }
        }
        LOG.i(TAG, errMsg);
    }
    
    public static synchronized void doInit(Context context, String gdtAppId) {
        try {
            if (!mInited) { // GDT not initiated, do init now
                LOG.i(TAG, "init gdt ad: appId=" + gdtAppId);
                long ms = System.currentTimeMillis();
                // A false result leaves mInited false, so the next doInit call tries again.
                mInited = GDTADManager.getInstance().initWith(context, gdtAppId);
                ms = System.currentTimeMillis() - ms;
                LOG.i(TAG, "init gdt ad done: ms=" + ms + ", appId=" + gdtAppId
                        + ", result=" + mInited);
            }
        } catch (Throwable t) {
            // Only ClassNotFoundException, NoClassDefFoundError and NoSuchMethodError mark GDT
            // unsupported; any other throwable keeps mSupport true, so a later init can retry.
            mSupport = isSupport(t);
            LOG.e(TAG, "init gdt ad failed: appId=" + gdtAppId + ", e=" + t, t);
        }        
    }

    public static boolean isInited() {
        return mInited;
    }
    
    public static boolean isSupport(Throwable t) {
        if (t instanceof ClassNotFoundException) {
            return false;
        }
        if (t instanceof NoClassDefFoundError) {
            return false;
        }
        if (t instanceof NoSuchMethodError) {
            return false;
        }
        return true;
    }

}
