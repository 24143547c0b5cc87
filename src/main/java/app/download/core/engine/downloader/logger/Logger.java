/*
 * Forwards debug messages to Android logcat under the caller's tag.
 */
package app.download.core.engine.downloader.logger;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
