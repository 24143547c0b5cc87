/*
 * Fallback string constants for an ad type or a render failure reason that is not known.
 */
package com.obmevel.android.p1;

public class Slots {
    /**
     * 广告类型
     */
    public static final String AD_TYPE_UNKNOWN = "unknown";

    /**
     * 原因
     */
    public static final String AD_RENDER_FAIL_UNKNOWN_REASON = "unknown";
}
