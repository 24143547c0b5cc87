/*
 * Empty marker type; DownloadEngine stores DownloadManager as one and casts it back.
 */
package app.download.ad;

public interface Dispatcher {
}
