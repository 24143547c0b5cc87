package app.download.core.engine.downloader.impl;

import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * The engine of the process that owns a download.
 */
public interface DownloadHandler {
    /** Whether the engine holds the task, so a click can pause, resume or restart it. */
    boolean canResume(int id);

    /** Whether the record is stale: it claims bytes that are no longer on disk. */
    boolean isInvalid(DownloadInfo info);
}
