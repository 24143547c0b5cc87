/*
 * A singleton that removes a download's system notification through the global context.
 */
package app.download.core.engine.downloader.notification;

import android.app.NotificationManager;
import android.content.Context;

import app.common.core.base.config.GlobalInfo;

public class DownloadNotificationManager {
    private static final DownloadNotificationManager instance = new DownloadNotificationManager();

    public static DownloadNotificationManager getInstance() {
        return instance;
    }

    /** Notifications of a download are posted under its engine id. */
    public void cancelNotification(int id) {
        Context context = GlobalInfo.getContext();
        // Does nothing while the global context is unset. Cancelling an id that has no posted
        // notification has no effect.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        }
    }
}
