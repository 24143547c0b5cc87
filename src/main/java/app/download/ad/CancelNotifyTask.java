/*
 * Fans a cancel event for one download out to every listener registered on the DownloadManager,
 * calling onCancel on each in list order. NotificationHandler posts it onto the manager's
 * main-thread handler when a download fails.
 */
package app.download.ad;

import app.download.api.download.callback.DownloadEventListener;
import app.download.core.engine.downloader.model.DownloadInfo;

public class CancelNotifyTask implements Runnable {
    public final DownloadInfo downloadInfo;
    public final DownloadManager manager;

    public CancelNotifyTask(DownloadManager manager, DownloadInfo downloadInfo) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        for (DownloadEventListener listener : this.manager.listeners) {
            listener.onCancel(this.downloadInfo);
        }
    }
}
