package app.download.core;

/**
 * Type of DownloadEngine.downloader, a field nothing sets or reads.
 */
public class AdDownloader {
}
