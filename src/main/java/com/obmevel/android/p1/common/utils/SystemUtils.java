/*
 * Static read-only queries about the app and device through a Context: app label, screen size in
 * dp, the user agent, version code and network state. The package-manager and connectivity lookups
 * turn any failure into a fallback value (an empty string, 0 or false) instead of throwing.
 */
package com.obmevel.android.p1.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class SystemUtils {

    public static String getAppName(Context ctx) {
        try {
            return String.valueOf(ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()));
        } catch (Throwable e) {
            return "";
        }
    }

    public static float getScreenWidthDp(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Pixels divided by density give dp; for example, 1080 px at density 3.0 is 360 dp.
        return dm.widthPixels / dm.density;
    }

    public static float getScreenHeightDp(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }

    public static String getUserAgent(Context ctx) {
        // The Context argument is unused; the text comes from the VM's http.agent system property.
        return ObjUtils.stringOf(System.getProperty("http.agent"), "");
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network gives null, which counts as not available.
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
