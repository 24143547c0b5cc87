/*
 * Holds the arguments of one onProgress call, fixed at construction, so the update can be posted
 * to another thread and delivered later unchanged. Delivery follows the listener list's order; a
 * listener that throws stops the loop before later listeners are reached.
 */
package app.download.ad;

import app.download.api.download.callback.DownloadEventListener;
import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * Forwards a progress call, with its error and message, to every registered listener.
 */
public class ProgressNotifyTask implements Runnable {
    public final DownloadManager manager;
    public final DownloadInfo downloadInfo;
    public final com.ss.android.socialbase.downloader.d.a error;
    public final String message;

    public ProgressNotifyTask(DownloadManager manager, DownloadInfo downloadInfo, com.ss.android.socialbase.downloader.d.a error, String message) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.error = error;
        this.message = message;
    }

    @Override
    public void run() {
        for (DownloadEventListener listener : this.manager.listeners) {
            listener.onProgress(this.downloadInfo, this.error, this.message);
        }
    }
}
