/*
 * Every level method goes through print, which checks the switch before building any text, so
 * disabled logging costs only one flag read.
 */
package com.obmevel.android.p1.common.log;

import android.util.Log;

/**
 * Static logcat facade of the plugin: off until switched on, one global tag, the caller's tag put
 * before the message as "[tag] msg". Never throws.
 */
public final class LOG {
    /**
     * Volatile so that switching logging on, or changing the tag, from one thread is seen by the
     * logging threads.
     */
    public static volatile boolean sEnabled = false;
    public static volatile String sTag = "adx";

    private LOG() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setTag(String tag) {
        // A null tag is ignored and the previous one is kept.
        if (tag != null) {
            sTag = tag;
        }
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        print(Log.WARN, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void print(int priority, String tag, String msg, Throwable t) {
        if (!sEnabled) {
            return;
        }
        try {
            // For example, tag Net and message timeout give "[Net] timeout", followed by a newline
            // and the trace when t is not null.
            String text = "[" + tag + "] " + msg;
            if (t != null) {
                text += "\n" + StackTracePrinter.getStackTrace(t);
            }
            Log.println(priority, sTag, text);
        } catch (Throwable ignored) {
        }
    }
}
