package app.download.ad;

/**
 * Support object installed in AppDownloader; this engine needs nothing from it.
 */
public class DownloadSupport {
}
