package app.download.appdownloader.handler;

/**
 * The engine-wide event handler set in DownloadGlobals; this engine reports through each task's
 * listener instead.
 */
public class DownloadEventHandler {
}
