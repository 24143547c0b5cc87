/*
 * Reads the http proxy system properties into a ProxyNode holding host and port.
 */
package com.obmevel.android.p1.common.http;

import android.content.Context;

import com.obmevel.android.p1.common.utils.ObjUtils;

/**
 * The device's HTTP proxy, tried when a direct request cannot connect.
 */
public class ProxyUtils {

    public static class ProxyNode {
        public String mHost;
        public int mPort;

        public ProxyNode(String host, int port) {
            mHost = host;
            mPort = port;
        }

        @Override
        public String toString() {
            return mHost + ":" + mPort;
        }
    }

    /**
     * From http.proxyHost/http.proxyPort; null when there is none.
     */
    public static ProxyNode getNode(Context ctx) {
        String host = System.getProperty("http.proxyHost");
        // Without a host there is no proxy, whatever the port property says.
        if (ObjUtils.empty(host)) {
            return null;
        }
        try {
            // "80" is the fallback port text passed to ObjUtils.stringOf. A non-numeric, zero or
            // negative port yields null instead of a node; for example, a host with port "8080"
            // gives host:8080.
            int port = Integer.parseInt(ObjUtils.stringOf(System.getProperty("http.proxyPort"), "80"));
            return port > 0 ? new ProxyNode(host, port) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
