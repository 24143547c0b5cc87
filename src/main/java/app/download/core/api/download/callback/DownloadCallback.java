package app.download.core.api.download.callback;

/**
 * Host callback for clicks the controller hands back to the host. The controller only checks that
 * one is registered; GlobalInfo supplies an empty default.
 */
public interface DownloadCallback {
}
