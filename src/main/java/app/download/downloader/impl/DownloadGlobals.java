/*
 * Static holders for one context and one event handler shared across the process.
 */
package app.download.downloader.impl;

import android.content.Context;

import app.download.appdownloader.handler.DownloadEventHandler;

/**
 * The engine's process-wide context and event handler.
 */
public class DownloadGlobals {
    private static Context context;
    private static DownloadEventHandler eventHandler;

    public static void setContext(Context ctx) {
        if (ctx != null) {
            // Keeps the application context when there is one, so a passed activity is not
            // retained. A null argument leaves the stored context unchanged.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setEventHandler(DownloadEventHandler handler) {
        eventHandler = handler;
    }
}
