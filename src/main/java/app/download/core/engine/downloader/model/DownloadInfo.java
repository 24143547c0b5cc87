/*
 * A mutable engine record built from a url. The engine fills in the other fields, and copy()
 * produces snapshots for listeners.
 */
package app.download.core.engine.downloader.model;

import java.util.List;

import org.json.JSONObject;

/**
 * The engine's record of one download. Statuses: 1 pending, 4 downloading, -2 paused, -3 finished,
 * -1 failed, -4 cancelled.
 */
public class DownloadInfo {
    public int id;
    /**
     * Fixed at construction; the Builder supplies only the url, so every other field starts at its
     * default.
     */
    public final String url;
    public String savePath;
    public String name;
    public String mimeType;
    public String packageName;
    public List<HttpHeader> headers;
    public JSONObject extraObject;
    public int minProgressTimeMsInterval;
    /**
     * Volatile so other threads read the latest progress and status without taking the task lock,
     * while the worker updates them under that lock.
     */
    public volatile long totalBytes;
    public volatile long curBytes;
    public volatile int status;

    public static class Builder {
        private final String url;

        public Builder(String url) {
            this.url = url;
        }

        public DownloadInfo build() {
            return new DownloadInfo(url);
        }
    }

    DownloadInfo(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurBytes() {
        return curBytes;
    }

    /** A snapshot for listeners on other threads. */
    public DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo(url);
        copy.id = id;
        copy.savePath = savePath;
        copy.name = name;
        copy.mimeType = mimeType;
        copy.packageName = packageName;
        copy.headers = headers;
        copy.extraObject = extraObject;
        copy.minProgressTimeMsInterval = minProgressTimeMsInterval;
        copy.totalBytes = totalBytes;
        copy.curBytes = curBytes;
        copy.status = status;
        return copy;
    }
}
