/*
 * Receives status changes for one download; the methods that take a DownloadProgressInfo get the
 * same reused snapshot object.
 */
package app.download.core.api.download.model;

import app.download.core.api.download.info.DownloadProgressInfo;

/**
 * UI-side status callbacks, run on the main thread.
 */
public interface DownloadStatusListener {
    void onDownloadStart(DownloadModel model, EventModel eventModel);

    /**
     * The percent is a whole number computed as current bytes times 100 divided by total, so 30 of
     * 120 bytes gives 25. It is 0 when the total is not positive.
     */
    void onDownloadActive(DownloadProgressInfo info, int percent);

    void onDownloadPaused(DownloadProgressInfo info, int percent);

    void onIdle();

    void onDownloadFailed(DownloadProgressInfo info);

    void onInstalled(DownloadProgressInfo info);

    void onDownloadFinished(DownloadProgressInfo info);
}
