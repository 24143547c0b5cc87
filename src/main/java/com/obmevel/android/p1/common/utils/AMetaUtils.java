/*
 * Reads the application's manifest meta-data through the package manager.
 */
package com.obmevel.android.p1.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AMetaUtils {

    /**
     * The application's meta-data value as text, or def when it is missing.
     */
    public static String getMetaAsString(Context ctx, String key, String def) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // Non-string values such as numbers or booleans are converted with String.valueOf. A
            // key present with a null value, or any exception such as a missing package, falls
            // back to def.
            if (meta != null && meta.containsKey(key)) {
                Object value = meta.get(key);
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Throwable ignored) {
        }
        return def;
    }
}
