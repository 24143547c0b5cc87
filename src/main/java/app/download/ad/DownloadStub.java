/*
 * Empty type; DownloadEngine installs a fresh instance on AppDownloader on every construction.
 */
package app.download.ad;

public class DownloadStub {
}
