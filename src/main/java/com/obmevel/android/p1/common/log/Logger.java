/*
 * Static helpers that always pass a message to LOG. Only while a marker file named mName exists in
 * the external storage root do they also show it as a toast and append it as a timestamped line to
 * that same file. The path is rebuilt from mName on every call, so setName takes effect at once,
 * and creating or deleting the file switches output on and off at runtime. Each step swallows its
 * own errors so that append never throws. mTag is shared state written into every file line.
 */
package com.obmevel.android.p1.common.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Volatile so that a name or tag set on one thread is seen by logging on other threads.
     */
    public static volatile String mName = "";
    public static volatile String mTag = "";

    public static void setName(String name) {
        mName = name;
    }

    public static void setTag(String tag) {
        mTag = tag;
    }

    /**
     * The file's existence is the on/off switch; a folder, such as the storage folder itself while
     * mName is still empty, is no marker. Any error, such as a storage permission failure, counts
     * as disabled.
     */
    public static boolean isLoggerEnabled(File logFile) {
        try {
            return logFile.isFile();
        } catch (Throwable ignore) {
        }
        return false;
    }

    public static boolean isEnabled() {
        try {
            File logFile = newLogFile();
            return isLoggerEnabled(logFile);
        } catch (Throwable ignore) {
        }
        return false;
    }

    public static void append(Context context, String tag, String msg) {
        try {
            // Null becomes the text "null", so the toast and the file line always have a value.
            msg = notNull(msg);

            File logFile = newLogFile();
            LOG.w(tag, msg);
            if (isLoggerEnabled(logFile)) {
                showToast(context, msg);
                writeToFile(logFile, tag, msg);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void append(Context context, String tag, String msg, Throwable tr) {
        // A null tr adds an empty trace, which leaves the message followed by a bare newline.
        append(context, tag, msg + "\n" + getStackTrace(tr));
    }

    public static String getStackTrace(Throwable tr) {
        try {
            if (tr != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                tr.printStackTrace(pw);
                return sw.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static void close(Closeable... closeables) {
        // Null entries are skipped, and a failing close does not stop the remaining ones from
        // being closed.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            try {
                if (closeable == null) continue;
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static File newLogFile() {
        return new File(Environment.getExternalStorageDirectory(), mName);
    }

    public static void showToast(final Context context, final String msg) {
        // Toast needs a thread with a Looper, so the work is posted to the main thread, which lets
        // append run from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    public static String notNull(String msg) {
        return msg != null ? msg : "null";
    }

    public static void writeToFile(File file, String fromTag, String msg) throws IOException {
        int pid = Process.myPid();
        int tid = Process.myTid();

        StringBuilder content = new StringBuilder();
        content.append(strNow());
        content.append(" ");
        // Example: pid 123 and tid 4567 pad to "  123  4567". The %4s below right-aligns mTag in
        // four columns without cutting longer tags. The line then reads time, pid, tid, tag,
        // [fromTag] and msg.
        content.append(String.format("%5d", pid));
        content.append(" ");
        content.append(String.format("%5d", tid));
        content.append(" ");
        content.append(String.format("%4s", mTag));
        content.append("  ");
        content.append("[").append(fromTag).append("] ");
        content.append(msg);
        content.append("\n");

        writeToFile(file, content.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static int writeToFile(File file, byte[] bytes) throws IOException {
        FileOutputStream os = null;
        try {
            // The true argument opens the file in append mode, so each call adds to the end of the
            // marker file instead of replacing it.
            os = new FileOutputStream(file, true);
            os.write(bytes);
            os.flush();
            return bytes.length;
        } finally {
            // Runs on both success and failure, so the stream is released even when write throws,
            // while the IOException still reaches the caller.
            close(os);
        }
    }

    public static String strNow() {
        try {
            // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
            // shared across threads. An empty string is returned if formatting fails.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());
            return df.format(new Date());
        } catch (Exception ignored) {
        }
        return "";
    }

}
