/*
 * Declares the contract of one pooled download task. The setters return the task itself, so they
 * can be chained before start(). Listeners are added and removed by an int key, and the remaining
 * calls act on, cancel or query the running task.
 */
package app.download.ad;

import android.content.Context;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.api.download.model.EventModel;

/**
 * One pooled download task, as DownloadManager and DownloadEngine drive it.
 */
public interface DownloadOperations {
    void start();

    /**
     * The int key given here is the one removeListener later takes to drop this same listener.
     */
    DownloadOperations addListener(int hashCode, DownloadStatusListener listener);

    DownloadOperations setDownloadModel(DownloadModel downloadModel);

    DownloadOperations setEventModel(EventModel eventModel);

    DownloadOperations setContext(Context context);

    DownloadOperations setDownloadOptions(DownloadOptions downloadOptions);

    void clearModels();

    void performAction(long downloadId, int action);

    void cancelDownload(boolean clear);

    boolean removeListener(int hashCode);

    boolean isRunning();

    long getLastStopTime();
}
