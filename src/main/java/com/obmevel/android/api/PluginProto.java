/*
 * Declares the static method signatures a plugin entry class must expose, each taking the
 * executing context and the context passed to the plugin. The bodies return fixed values.
 */
package com.obmevel.android.api;

import android.content.Context;

// 插件接口约定，方法只是作为插件签名，不要调用
public class PluginProto {
    
    public static String getUuid(Context executingCtx, Context interAppCtx) { return ""; }
    public static String getSignature(Context executingCtx, Context interAppCtx) { return ""; }
    
    /**
     * support receives an integer option code and answers whether that option is available.
     */
    public static boolean support(Context executingCtx, Context interAppCtx, int option) { return true; }
    
    /**
     * @param executingCtx 执行方法时的ctx
     * @param interAppCtx  传递给插件的ctx
     */
    public static Object getObject(Context executingCtx, Context interAppCtx, Class<?> type) { return null; }

    /**
     * init and uninit take the plugin file path and an optimized-output directory, matching
     * PluginMain.
     */
    public static String init(Context executingCtx, Context interAppCtx, String pluginPath, String optimizedDirectory) { return "OK"; }

    public static String uninit(Context executingCtx, Context interAppCtx, String pluginPath, String optimizedDirectory) { return "OK"; }
    
}
