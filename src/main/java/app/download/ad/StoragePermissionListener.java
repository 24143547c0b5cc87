/*
 * Implements PermissionCallback by passing each outcome straight to the callback held by the
 * granted task.
 */
package app.download.ad;

/**
 * Answers a storage-permission request by running the granted task's callback.
 */
public class StoragePermissionListener implements PermissionCallback {
    public final DownloadSession session;
    public final StorageGrantedTask grantedTask;

    public StoragePermissionListener(DownloadSession session, StorageGrantedTask grantedTask) {
        this.session = session;
        this.grantedTask = grantedTask;
    }

    @Override
    public void onGranted() {
        grantedTask.callback.onGranted();
    }

    @Override
    public void onDenied(String permission) {
        // The denied permission name reaches the task's callback unchanged.
        grantedTask.callback.onDenied(permission);
    }
}
