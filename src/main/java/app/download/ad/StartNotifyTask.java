/*
 * Fans a start event out to every listener on the DownloadManager, calling onStart with the same
 * download info and tag; the tag is passed through as given.
 */
package app.download.ad;

import app.download.api.download.callback.DownloadEventListener;
import app.download.core.engine.downloader.model.DownloadInfo;

public class StartNotifyTask implements Runnable {
    public final DownloadManager manager;
    public final DownloadInfo downloadInfo;
    public final String tag;

    public StartNotifyTask(DownloadManager manager, DownloadInfo downloadInfo, String tag) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.tag = tag;
    }

    @Override
    public void run() {
        for (DownloadEventListener listener : this.manager.listeners) {
            listener.onStart(this.downloadInfo, this.tag);
        }
    }
}
