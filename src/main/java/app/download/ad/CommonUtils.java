package app.download.ad;

import android.content.Context;

import app.common.core.base.config.GlobalInfo;
import app.download.core.ad.event.EventReporter;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.app.AppDownloadUtils;
import app.download.core.engine.downloader.model.DownloadInfo;

public class CommonUtils {
    /**
     * A tap on a download's notification: a finished download opens its app when installed and the
     * installer otherwise; any other state is reported as a click.
     */
    public static void handleNotificationClick(DownloadInfo info, NativeDownloadModel model) {
        Context context = GlobalInfo.getContext();
        // -3 is the finished status. If there is no context, the tap goes to the click report
        // instead.
        if (info.getStatus() == -3 && context != null) {
            // Any result but 3 (app opened) falls back to the installer, including when the
            // package is not installed.
            if (GlobalInfo.openApp(context, model.packageName).type != 3) {
                AppDownloadUtils.startInstall(context, info.getId(), true);
            }
        } else {
            EventReporter.Holder.instance.sendEvent("download_notificaion", "download_notificaion_click", model);
        }
    }
}
