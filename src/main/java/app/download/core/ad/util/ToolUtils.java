/*
 * Answers install questions by looking up a package through the app context's PackageManager, and
 * logs internal inconsistencies. Every lookup goes through packageInfo, which turns a missing
 * context, an empty name or any lookup exception into null, so callers see "not installed" instead
 * of an error.
 */
package app.download.core.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import app.common.core.base.config.GlobalInfo;
import app.download.core.api.download.model.DownloadModel;

public class ToolUtils {
    public static class InstallState {
        public final boolean installed;

        InstallState(boolean installed) {
            this.installed = installed;
        }

        public boolean isInstalled() {
            return installed;
        }
    }

    /** Logs an internal inconsistency with the caller's stack. */
    public static void reportError() {
        Log.w("ToolUtils", "inconsistent download state", new IllegalStateException());
    }

    public static boolean isInstalled(DownloadModel model) {
        // A null model, or one whose package name is null or empty, counts as not installed.
        return model != null && packageInfo(model.getPackageName()) != null;
    }

    /** Installed at the given version code or a later one. */
    public static InstallState getInstallState(String packageName, int versionCode, String versionName) {
        PackageInfo info = packageInfo(packageName);
        // Only the version code decides the result. For example, with 120 required, an installed
        // 118 gives not installed, while 120 or 125 gives installed.
        return new InstallState(info != null && info.versionCode >= versionCode);
    }

    private static PackageInfo packageInfo(String packageName) {
        Context context = GlobalInfo.getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
