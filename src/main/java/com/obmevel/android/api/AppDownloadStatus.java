/*
 * Download status codes with the values 0, 1, 4, 8, 16 and 32, where each nonzero value is a
 * single distinct bit.
 */
package com.obmevel.android.api;

public interface AppDownloadStatus {
    int STATUS_UNKNOWN = 0;
    int STATUS_INSTALLED = STATUS_UNKNOWN + 1;
    int STATUS_DOWNLOADING = STATUS_INSTALLED << 2;
    int STATUS_DOWNLOAD_FINISHED = STATUS_DOWNLOADING << 1;
    int STATUS_DOWNLOAD_FAILED = STATUS_DOWNLOAD_FINISHED << 1;
    int STATUS_DOWNLOAD_PAUSED = STATUS_DOWNLOAD_FAILED << 1;
}
