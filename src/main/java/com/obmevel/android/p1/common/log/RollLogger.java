/*
 * Static front end that, once initialised, sends tagged messages through a shared LogFacader to
 * both logcat and a rolling file under the app's external data folder. init builds the appender
 * chain once and sets mInited, and later init calls do nothing until close tears the chain down.
 * The e, w, i and d methods use mTag as the caller and prefix the message with their type. They
 * check mLogFacader first, so they do nothing before init or after close.
 */
package com.obmevel.android.p1.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class RollLogger {

    public static volatile String mTag = "";
    public static volatile LogFacader mLogFacader;
    public static volatile boolean mInited;

    public static void setTag(String tag) {
        // Writes the old tag in brackets and the new one to logcat only.
        Log.i("RollLogger", "[" + mTag + "] set log tag to " + tag);
        mTag = tag;
    }

    public static void setLevel(int level) {
        try {
            if (mLogFacader != null) {
                mLogFacader.setLogLevel(level);
            }
        } catch (Throwable e) {
            Log.e("RollLogger", "[" + level + "] set level failed: " + e);
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    public static synchronized void init(Context appContext, String logName) {
        RollLogger.init(appContext, logName, LogFacader.DEBUG);
    }

    public static synchronized void init(Context appContext, String logName, int logLevel) {
        // The guard stops a second call from building another appender chain, and init and close
        // share the class lock.
        if (!mInited) {
            String logFile = null;
            try {
                // Example: if getExternalFilesDir returns .../Android/data/pkg/files, the log file
                // is .../Android/data/pkg/log/ followed by logName. A null return from
                // getExternalFilesDir throws here and is caught below.
                logFile = appContext.getExternalFilesDir(null).getParent() + "/log" + "/" + logName;
                File dir = new File(logFile).getParentFile();
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.w("RollLogger", "[" + logFile + "] mkdirs failed");
                    // Returning here leaves mInited false, so a later init can try again.
                    return;
                }

                Appender androidAppender = new AndroidLogAppender();
                FileAppender fileAppender = new FileAppender(logFile);
                // 1024 * 1024 is 1,048,576.
                fileAppender.setMaxFileSize(1024 * 1024);
                fileAppender.setMaxRollCount(5);

                MultiAppender appender = new MultiAppender();
                appender.addAppender(androidAppender);
                appender.addAppender(fileAppender);

                mLogFacader = new LogFacader();
                // setAppender first pushes the default DEBUG level into the chain, and setLogLevel
                // then replaces it with logLevel in both the facade and every child appender.
                mLogFacader.setAppender(appender).setLogLevel(logLevel);

                // Set only after the facade is fully built, so isInited reports true only once
                // logging can work.
                mInited = true;

                Log.i("RollLogger", "[" + logFile + "] init file logger ...");
            } catch (Throwable e) {
                Log.w("RollLogger", "[" + logFile + "] init file logger failed: " + e);
            }
        }
    }

    public static synchronized void close() {
        if (mInited) {
            Log.i("RollLogger", "close file logger ...");
            try {
                if (mLogFacader != null) {
                    // Closes every child appender through the MultiAppender and empties it.
                    // Dropping the facade turns later log calls into no-ops.
                    mLogFacader.getAppender().close();
                    mLogFacader = null;
                }
            } catch (Throwable e) {
                Log.e("RollLogger", "close failed: " + e);
            }
            // Cleared even if closing failed, so init can build a fresh chain.
            mInited = false;
        }
    }

    public static void e(String type, String msg) {
        // Any Throwable is caught and sent to logcat, so these methods never throw to the caller.
        try {
            if (mLogFacader != null) {
                mLogFacader.error(mTag, "[" + type + "] " + msg);
            }
        } catch (Throwable e) {
            Log.e("RollLogger", "loge failed: " + e);
        }
    }

    public static void e(String type, String msg, Throwable e) {
        try {
            if (mLogFacader != null) {
                mLogFacader.error(mTag, "[" + type + "] " + msg, e);
            }
        } catch (Throwable re) {
            Log.e("RollLogger", "loge failed: " + re);
        }
    }

    public static void w(String type, String msg) {
        try {
            if (mLogFacader != null) {
                mLogFacader.warn(mTag, "[" + type + "] " + msg);
            }
        } catch (Throwable e) {
            Log.e("RollLogger", "logw failed: " + e);
        }
    }

    public static void i(String type, String msg) {
        try {
            if (mLogFacader != null) {
                mLogFacader.info(mTag, "[" + type + "] " + msg);
            }
        } catch (Throwable e) {
            Log.e("RollLogger", "logi failed: " + e);
        }
    }

    public static void d(String type, String msg) {
        try {
            if (mLogFacader != null) {
                // Example: d("Net", "ok") with mTag "app" reaches the appenders with caller app,
                // level DEBUG and a message like "[1234 1240] [Net] ok".
                mLogFacader.debug(mTag, "[" + type + "] " + msg);
            }
        } catch (Throwable e) {
            Log.e("RollLogger", "logd failed: " + e);
        }
    }
}
