/*
 * Stand-in for the CSJ ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    String getSDKVersion();

    TTAdNative createAdNative(Context context);
}
