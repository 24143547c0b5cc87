/*
 * Build constants. VERSION is the value PluginMain logs on init and uninit.
 */
package com.obmevel.android.p1;

public class Release {
    public static final int VERSION = 1;
    public static final String GDT_SDK_VERSION = "4.310.1180";
}
