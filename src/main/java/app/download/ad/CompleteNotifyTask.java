package app.download.ad;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;
import app.download.api.download.callback.DownloadEventListener;

/**
 * Delivers a completion to every registered listener when run.
 */
public class CompleteNotifyTask implements Runnable {
    public final DownloadManager manager;
    public final DownloadModel downloadInfo;
    public final DownloadOptions listenerInfo;
    public final EventModel extra;

    public CompleteNotifyTask(DownloadManager manager, DownloadModel downloadInfo, DownloadOptions listenerInfo, EventModel extra) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.listenerInfo = listenerInfo;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Iterates a snapshot of the copy-on-write list, so listeners added or removed during the
        // loop don't affect this pass. An exception from one listener skips the rest.
        for (DownloadEventListener listener : this.manager.listeners) {
            listener.onComplete(this.downloadInfo, this.listenerInfo, this.extra);
        }
    }
}
