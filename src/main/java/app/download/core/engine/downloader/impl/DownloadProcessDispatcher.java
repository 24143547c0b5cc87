package app.download.core.engine.downloader.impl;

import app.download.core.engine.downloader.depend.DownloadListener;

/**
 * Finds the engine of the process that runs a download. Every download runs in this process.
 */
public class DownloadProcessDispatcher {
    private static final DownloadProcessDispatcher instance = new DownloadProcessDispatcher();

    public static DownloadProcessDispatcher getInstance() {
        return instance;
    }

    /**
     * id is ignored; every download is handled by this process's single Downloader.
     */
    public DownloadHandler getHandler(int id) {
        return Downloader.getInstance(null);
    }

    public void setListener(int id, DownloadListener listener, com.ss.android.socialbase.downloader.a.h_2 type,
            boolean replace) {
        // Unknown ids are ignored, and an existing listener is replaced whatever replace says.
        Downloader.getInstance(null).setMainListener(id, listener);
    }
}
