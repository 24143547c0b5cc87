package com.obmevel.android.p1.ad.common;

/**
 * Base URLs tried by HTTPRequester for ad data calls.
 */
public class Hosts {

    /**
     * 广告数据接口Server域名列表
     */
    public static final String[] APIS = {
            "http://api.example",
    };
}
