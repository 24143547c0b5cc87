/*
 * Declares what a download observer is told over a task's life: start and pause with a tag,
 * progress with an error object and a message, cancel, and completion with the ad model, its
 * options and its event model.
 */
package app.download.api.download.callback;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;
import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * Observers in DownloadManager.listeners, told on the main thread.
 */
public interface DownloadEventListener {
    void onStart(DownloadInfo info, String tag);

    void onPause(DownloadInfo info, String tag);

    void onProgress(DownloadInfo info, com.ss.android.socialbase.downloader.d.a error, String message);

    void onCancel(DownloadInfo info);

    void onComplete(DownloadModel model, DownloadOptions options, EventModel eventModel);
}
