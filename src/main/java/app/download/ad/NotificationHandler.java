/*
 * Handles notification actions and lifecycle side effects for ad downloads: it maps a notification
 * action on a download id either to the click handler or to a reported event, drops stored ad
 * models when a download is deleted, and announces failures to the DownloadManager listeners.
 */
package app.download.ad;

import android.content.Context;

import app.download.core.ad.event.EventReporter;
import app.download.core.ad.model.ModelManager;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;

public class NotificationHandler {
    public Context context;

    public NotificationHandler(Context context) {
        // Only the application context is kept, so the handler holds no Activity.
        this.context = context.getApplicationContext();
    }

    public void handleNotificationAction(int downloadId, int actionId) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        // Unknown ids and an id of 0 are ignored, and so is a download with no stored model.
        if (downloadInfo != null && downloadInfo.getId() != 0) {
            NativeDownloadModel model = ModelManager.Holder.instance.getModel(downloadInfo);
            String label;
            if (model == null) {
                return;
            } else if (actionId == 1) {
                CommonUtils.handleNotificationClick(downloadInfo, model);
                return;
            } else if (actionId == 3) {
                label = "download_notificaion_install";
            } else if (actionId == 5) {
                label = "download_notificaion_pause";
            } else if (actionId == 6) {
                label = "download_notificaion_continue";
            } else if (actionId == 7) {
                label = "download_notificaion_click";
            } else {
                return;
            }
            EventReporter.Holder.instance.sendEvent("download_notificaion", label, model);
        }
    }

    /** A deleted download's ad record goes with it. */
    public void onDelete(DownloadInfo downloadInfo) {
        // Every stored model whose taskId matches is removed, not just the first.
        ModelManager.Holder.instance.nativeModels.values().removeIf(model -> model.taskId == downloadInfo.getId());
    }

    public void notifyDownloadFailed(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            DownloadManager manager = DownloadManager.getInstance();
            // Listeners hear onCancel on the main thread; the failure is then reported with code
            // 1012 and an empty message.
            manager.handler.post(new CancelNotifyTask(manager, downloadInfo));
            EventReporter.Holder.instance.sendFailedEvent(downloadInfo, new com.ss.android.socialbase.downloader.d.a(1012, ""));
        }
    }
}
