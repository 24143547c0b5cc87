/*
 * Filters log calls by a numeric severity and passes those that survive to one pluggable Appender,
 * adding the process and thread id to each message. Every public level method leads into writeLog
 * or writeLogWithThrowable. These drop the call when its level is numerically above the current
 * threshold, and otherwise pass on the caller, the level name and the message. The threshold and
 * the appender are shared state, and setLogLevel and setAppender push the threshold into the
 * appender whenever either one changes. Failures inside the appender are caught and reported to
 * Android's logcat, so they do not reach the caller.
 */
package com.obmevel.android.p1.common.log;

import android.os.Process;
import android.util.Log;

public class LogFacader {
    /**
     * Lower numbers are more severe, and a message passes when its value is at most the threshold
     * held in level.
     */
    public static final int ERROR = 0;
    public static final int WARN = 1;
    public static final int INFO = 2;
    public static final int DEBUG = 3;
    public static final int TRACE = 4;

    public Appender appender = null;
    /**
     * With the default threshold, ERROR through DEBUG pass and TRACE is dropped.
     */
    public int level = DEBUG;

    public void trace(String caller, String msg) {
        writeLog(caller, TRACE, msg);
    }

    public void trace(Object callerObj, String msg) {
        // The Object overloads use the fully qualified name of the runtime class as the caller, so
        // a null callerObj throws before any level check.
        writeLog(callerObj.getClass().getName(), TRACE, msg);
    }

    public void debug(String caller, String msg) {
        writeLog(caller, DEBUG, msg);
    }

    public void debug(Object callerObj, String msg) {
        writeLog(callerObj.getClass().getName(), DEBUG, msg);
    }

    public void info(String caller, String msg) {
        writeLog(caller, INFO, msg);
    }

    public void info(Object callerObj, String msg) {
        writeLog(callerObj.getClass().getName(), INFO, msg);
    }

    public void warn(String caller, String msg) {
        writeLog(caller, WARN, msg);
    }

    public void warn(Object callerObj, String msg) {
        writeLog(callerObj.getClass().getName(), WARN, msg);
    }

    public void error(String caller, String msg) {
        writeLog(caller, ERROR, msg);
    }

    public void error(Object callerObj, String msg) {
        writeLog(callerObj.getClass().getName(), ERROR, msg);
    }

    public void error(String caller, String msg, Throwable e) {
        writeLogWithThrowable(caller, ERROR, msg, e);
    }

    public void error(Object callerObj, String msg, Throwable e) {
        writeLogWithThrowable(callerObj.getClass().getName(), ERROR, msg, e);
    }

    /**
     * Both setters are synchronized on this instance, so a level change and an appender swap
     * cannot interleave and leave the appender on a stale level. Returns this for chaining.
     */
    public synchronized LogFacader setLogLevel(int level) {
        this.level = level;

        if (appender != null) {
            appender.setLogLevel(level);
        }

        return this;
    }

    public int getLogLevel() {
        return level;
    }

    public synchronized LogFacader setAppender(Appender appender) {
        this.appender = appender;

        if (appender != null) {
            this.appender.setLogLevel(level);
        }

        return this;
    }

    public Appender getAppender() {
        return appender;
    }

    public final void writeLog(String caller, int level, String msg) {
        // Example: with threshold DEBUG (3), TRACE (4) is dropped here and ERROR (0) continues.
        // The check comes before any string building, so filtered calls cost little.
        if (level > this.level) return;

        try {
            if (appender != null) {
                // The appender receives text such as "[1234 1240] msg". With no appender set, the
                // call does nothing.
                appender.writeLogMessage(caller, this.levelName(level),
                        "[" + Process.myPid() + " " + Process.myTid() + "] " + msg);
            }
        } catch (Throwable e) {
            // The Throwable is created in this method, so frame 1 of its stack names the method
            // that called writeLog, such as debug, and that name becomes the logcat tag.
            String logTag = this.getCaller(new Throwable());
            String errorType = e.getClass().getSimpleName();
            // Here level is the numeric argument, not its name.
            String errMsg = "[" + caller + "][" + level + "][" + msg + "] log failed("
                    + errorType + "): " + e.getMessage();

            Log.e(logTag, errMsg);
        }
    }

    public final void writeLogWithThrowable(String caller, int level, String msg, Throwable e) {
        if (level > this.level) return;

        try {
            if (appender != null) {
                appender.writeLogMessage(caller, this.levelName(level),
                        "[" + Process.myPid() + " " + Process.myTid() + "] " + msg, e);
            }
        } catch (Throwable e2) {
            String logTag = this.getCaller(new Throwable());
            String errorType = e2.getClass().getSimpleName();
            String errMsg = "[" + caller + "][" + level + "][" + msg + "] log failed("
                    + errorType + "): " + e2.getMessage();

            Log.e(logTag, errMsg);
        }
    }

    /**
     * Values outside 0 to 4 map to UNKNOWN.
     */
    public final String levelName(int level) {
        String current_level = "UNKNOWN";

        switch (level) {
            case ERROR:
                current_level = "ERROR";
                break;
            case WARN:
                current_level = "WARN";
                break;
            case INFO:
                current_level = "INFO";
                break;
            case DEBUG:
                current_level = "DEBUG";
                break;
            case TRACE:
                current_level = "TRACE";
                break;
        }

        return current_level;
    }

    public final String getCaller(Throwable e) {
        StackTraceElement[] cause = e.getStackTrace();

        String fullClassName = "Unknown Caller";

        // A trace of length 0 or 1 has no frame above the creator, so the fallback text is kept;
        // otherwise the result reads class$method.
        if (cause != null && cause.length > 1) {
            fullClassName = cause[1].getClassName() + "$" + cause[1].getMethodName();
        }

        return fullClassName;
    }

}
