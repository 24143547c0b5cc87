package app.download.ad;

/**
 * The work to run once storage access is settled.
 */
public class StorageGrantedTask {
    public final DownloadSession session;
    /**
     * Receives the permission outcome, as forwarded by StoragePermissionListener.
     */
    public final PermissionCallback callback;

    public StorageGrantedTask(DownloadSession session, PermissionCallback callback) {
        this.session = session;
        this.callback = callback;
    }
}
