package app.download.core.engine.downloader.depend;

import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * The engine's callback for one download: every status change and throttled progress, with a
 * snapshot of the record.
 */
public interface DownloadListener {
    /**
     * Gets a copy whose status and byte counts stay fixed while the download goes on.
     */
    void onUpdate(DownloadInfo info);
}
