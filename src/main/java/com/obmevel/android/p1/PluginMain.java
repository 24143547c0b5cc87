/*
 * Plugin entry points with the same static signatures as PluginProto. getObject hands out the API
 * implementation and getUuid and getSignature return fixed strings. support always returns true,
 * and init and uninit only log the release version and paths before returning "OK".
 */
package com.obmevel.android.p1;

import android.content.Context;

import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.p1.common.log.LOG;

public class PluginMain {
    public static final String TAG = "PluginMain";

    /**
     * @param executingCtx 执行方法时的ctx
     * @param interAppCtx  传递给插件的ctx
     */
    public static Object getObject(Context executingCtx, Context interAppCtx, Class<?> type) throws Exception {
        // Compares class names rather than Class objects, so a type with the same name loaded by a
        // different class loader still matches.
        if (type.getName().equals(IAdxApi.class.getName())) {
            // Returns a new AdxApiImpl on each call, separate from the instance getInstance keeps.
            return new AdxApiImpl();
        }

        // Any other requested type is rejected with an exception that names it.
        throw new Exception("unsupported class(" + type + ")");
    }

    public static String getUuid(Context executingCtx, Context interAppCtx) {
        return "9abf693d549f4eb2b75df8a1772d513a"; // core uuid
    }
    public static String getSignature(Context executingCtx, Context interAppCtx) {
        return "302c0214241afd0b70230770ac42caba3e2ce9e12a23817e02147861b4928ed61d25b467b60c5e60614b8a39e13a"; // core sig
    }

    public static boolean support(Context executingCtx, Context interAppCtx, int option) {
        return true;
    }

    /**
     * @param executingCtx 执行方法时的ctx
     * @param interAppCtx  传递给插件的ctx
     */
    public static String init(Context executingCtx, Context interAppCtx, String pluginPath, String optimizedDirectory) {

        String msg = new StringBuilder()
                .append("init: v=").append(Release.VERSION)
                .append(", dex=").append(pluginPath)
                .append(", dir=").append(optimizedDirectory)
                .toString();
        LOG.i(TAG, msg);

        return "OK";
    }

    public static String uninit(Context executingCtx, Context interAppCtx, String pluginPath, String optimizedDirectory) {
        String msg = new StringBuilder()
                .append("uninit: v=").append(Release.VERSION)
                .append(", dex=").append(pluginPath)
                .append(", dir=").append(optimizedDirectory)
                .toString();
        LOG.i(TAG, msg);

        return "OK";
    }
}
