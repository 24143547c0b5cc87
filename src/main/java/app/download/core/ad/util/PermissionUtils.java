/*
 * Keeps pending permission callbacks in a shared concurrent map and checks whether the app context
 * currently holds a given permission.
 */
package app.download.core.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

import app.common.core.base.config.GlobalInfo;
import app.download.ad.PermissionCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionUtils {
    /** Pending permission requests by request key, answered by the delegate activity. */
    public static Map<String, PermissionCallback> callbacks = new ConcurrentHashMap<>();

    public static boolean hasPermission(String permission) {
        Context context = GlobalInfo.getContext();
        // Returns false when there is no context, and for any check result other than
        // PERMISSION_GRANTED.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
