/*
 * On a connectivity-change broadcast, walks every stored ad record, asks the shared Downloader for
 * that record's task, and resumes the task when its status is -1.
 */
package app.download.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.core.ad.model.ModelManager;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * When the network comes back, failed downloads of ads resume.
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with any other action returns before the downloader is touched.
        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            return;
        }
        Downloader downloader = Downloader.getInstance(context);
        for (NativeDownloadModel model : ModelManager.Holder.instance.nativeModels.values()) {
            DownloadInfo info = downloader.getDownloadInfo(model.taskId);
            // A record with no task (null info) is skipped. Only status -1, which status listeners
            // report as failed, is resumed.
            if (info != null && info.getStatus() == -1) {
                downloader.resume(model.taskId);
            }
        }
    }
}
