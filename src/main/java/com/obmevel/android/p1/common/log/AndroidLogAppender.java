/*
 * Forwards log messages to Android's Log and picks the priority from the level string. close and
 * setLogLevel do nothing, so every message is passed on.
 */
package com.obmevel.android.p1.common.log;

import android.util.Log;

public class AndroidLogAppender implements Appender {
    public AndroidLogAppender() {
    }

    public void close() {
    }

    public void setLogLevel(int level) {
    }

    /**
     * Levels match exactly and case-sensitively. 'ERROR', 'INFO', 'DEBUG' and 'WARN' map to their
     * Log methods, and anything else, such as 'error' or 'VERBOSE', goes to verbose. A null level
     * throws NullPointerException.
     */
    public void writeLogMessage(String category, String level, String content) {
        if (level.equals("ERROR")) {
            Log.e(category, content);
        } else if (level.equals("INFO")) {
            Log.i(category, content);
        } else if (level.equals("DEBUG")) {
            Log.d(category, content);
        } else if (level.equals("WARN")) {
            Log.w(category, content);
        } else {
            Log.v(category, content);
        }
    }

    public void writeLogMessage(String category, String level, String content, Throwable throwable) {
        if (level.equals("ERROR")) {
            Log.e(category, content, throwable);
        } else if (level.equals("INFO")) {
            Log.i(category, content, throwable);
        } else if (level.equals("DEBUG")) {
            Log.d(category, content, throwable);
        } else if (level.equals("WARN")) {
            Log.w(category, content, throwable);
        } else {
            Log.v(category, content, throwable);
        }
    }
}
