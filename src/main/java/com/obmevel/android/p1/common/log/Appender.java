/*
 * Log destination: write messages with category, level and optional throwable; set level; close.
 */
package com.obmevel.android.p1.common.log;

public interface Appender {
    void close();

    void setLogLevel(int level);

    void writeLogMessage(String category, String level, String content);

    void writeLogMessage(String category, String level, String content, Throwable throwable);
}
