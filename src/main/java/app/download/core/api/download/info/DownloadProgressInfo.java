/*
 * A mutable snapshot that update refills in place.
 */
package app.download.core.api.download.info;

import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * The snapshot of one download handed to status listeners.
 */
public class DownloadProgressInfo {
    public int id;
    public int status;
    public long currentBytes;
    public long totalBytes;
    public String fileName;
    public String savePath;

    /**
     * Overwrites every field from the engine's DownloadInfo. Because one instance is reused, a
     * listener that keeps it will see newer values after the next update.
     */
    public void update(DownloadInfo info) {
        id = info.getId();
        status = info.getStatus();
        currentBytes = info.getCurBytes();
        totalBytes = info.totalBytes;
        fileName = info.name;
        savePath = info.savePath;
    }
}
