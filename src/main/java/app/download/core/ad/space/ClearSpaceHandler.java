package app.download.core.ad.space;

/**
 * The disk-space handler attached to a download when the clear-space switches are on; it carries
 * the engine task id it belongs to.
 */
public class ClearSpaceHandler {
    /**
     * The engine task id, which is 0 until it is assigned.
     */
    public int downloadId;
}
