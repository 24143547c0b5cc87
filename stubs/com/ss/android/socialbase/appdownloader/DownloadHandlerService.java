// Stand-in for the ad kit's download handler service (download library): on
// "android.ss.intent.action.DOWNLOAD_DELETE" it deletes the download named by "extra_click_download_ids".
package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.download.ad.NotificationHandler;
import app.download.core.engine.app.AppDownloader;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;
import app.download.core.engine.downloader.notification.DownloadNotificationManager;

public class DownloadHandlerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "android.ss.intent.action.DOWNLOAD_DELETE".equals(intent.getAction())) {
            int id = intent.getIntExtra("extra_click_download_ids", 0);
            Downloader downloader = Downloader.getInstance(this);
            DownloadInfo info = downloader.getDownloadInfo(id);
            NotificationHandler handler = AppDownloader.getInstance().notificationHandler;
            if (info != null && handler != null) {
                handler.onDelete(info);
            }
            DownloadNotificationManager.getInstance().cancelNotification(id);
            downloader.cancel(id);
            downloader.clearDownloadData(id);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
