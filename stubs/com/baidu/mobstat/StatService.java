package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the Baidu statistics SDK (an analytics service): records nothing, sends nothing. */
public class StatService {
    public static void start(Context context) {
    }

    public static void autoTrace(Context context, boolean autoTrace, boolean autoTraceWebView) {
    }

    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setDebugOn(boolean debugOn) {
    }
}
