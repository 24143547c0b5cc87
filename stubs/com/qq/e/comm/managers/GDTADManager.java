/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls. Each request is
 * answered on the main looper with a placeholder ad (a solid colour view with the word "Ad") and
 * the callbacks a fill brings; a test may set sNoFill to have every request answer no-fill.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    public static final int NO_FILL = 5004;
    /**
     * Test switch: while true, every load answers with onNoAD / onError(NO_FILL).
     */
    public static volatile boolean sNoFill = false;
    private static final GDTADManager INSTANCE = new GDTADManager();
    public volatile String mAppId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        if (context == null || appId == null || appId.isEmpty()) {
            return false;
        }
        mAppId = appId;
        return true;
    }
}
