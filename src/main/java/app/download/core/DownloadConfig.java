package app.download.core;

/**
 * Type of DownloadEngine.downloadConfig, a field nothing sets or reads.
 */
public class DownloadConfig {
}
