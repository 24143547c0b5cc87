/*
 * Fixed short string codes for why an ad failed to load or to show, to be passed along as failure
 * messages.
 */
package com.obmevel.android.p1.ad.common;

public class AdConstant {

    /**
     * 加载广告失败，没有广告
     */
    public static final String AD_LOAD_FAIL_NO_AD = "noAd";

    /**
     * 加载广告失败，请求超时
     */
    public static final String AD_LOAD_FAIL_TIMEOUT = "timeout";

    /**
     * 展示广告失败，界面销毁
     */
    public static final String AD_SHOW_FAIL_VIEW_DESTROY = "viewDestroy";


    public static final String AD_SHOW_FAIL_UNKNOWN = "unknown";

}
