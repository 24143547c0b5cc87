package com.obmevel.android.p1.ad.common;

/**
 * Base URLs tried by HTTPRequester for ad data calls.
 */
public class Hosts {

    /**
     * 广告数据接口Server域名列表; the system property "adx.apis" (comma-separated) replaces it,
     * so that runs here point it at this machine.
     */
    public static final String[] APIS = System.getProperty("adx.apis", "http://api.example").split(",");
}
