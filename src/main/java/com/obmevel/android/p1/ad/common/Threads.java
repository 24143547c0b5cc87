/*
 * One shared AsyncHandler named network, created when this class loads.
 */
package com.obmevel.android.p1.ad.common;

import com.obmevel.android.p1.common.async.AsyncHandler;

public class Threads {

    //--SDK私有线程
    public static AsyncHandler NETWORK = AsyncHandler.create("network");
}
