package app.download.ad;

/**
 * The outcome of a storage-permission request.
 */
public interface PermissionCallback {
    void onGranted();

    /**
     * Receives the name of the refused permission.
     */
    void onDenied(String permission);
}
