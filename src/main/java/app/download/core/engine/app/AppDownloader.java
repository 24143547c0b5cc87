/*
 * A process-wide singleton that holds the download plug-ins other code assigns, and turns an
 * AppTaskBuilder into a DownloadInfo for the Downloader engine to start. Of the task, only url,
 * context, savePath, name, mimeType, packageName, headers, extraObject, the progress interval and
 * mainListener are read.
 */
package app.download.core.engine.app;

import android.net.Uri;
import android.text.TextUtils;

import app.download.ad.DownloadStub;
import app.download.ad.DownloadSupport;
import app.download.ad.NotificationHandler;
import app.download.appdownloader.DialogSupport;
import app.download.appdownloader.DownloadReceiver;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;

/**
 * Holds the app downloader's plug-ins and turns a task description into an engine download.
 */
public class AppDownloader {
    private static final AppDownloader instance = new AppDownloader();
    public static boolean initialized;
    public static boolean receiverRegistered;
    public DialogSupport.Provider dialogProvider;
    public NotificationHandler notificationHandler;
    public DownloadSupport downloadSupport;
    public DownloadReceiver receiver;
    public DownloadStub downloadStub;

    public static AppDownloader getInstance() {
        return instance;
    }

    /** The engine id of the started download (fixed by url and folder), or 0 when it cannot start. */
    public int addDownloadTask(AppTaskBuilder task) {
        if (TextUtils.isEmpty(task.url) || task.context == null) {
            return 0;
        }
        String dir = TextUtils.isEmpty(task.savePath) ? AppDownloadUtils.getDownloadPath(task.context) : task.savePath;
        DownloadInfo info = new DownloadInfo.Builder(task.url).build();
        // The id is the hash of url and folder with the sign bit cleared, so the same pair always
        // gives the same non-negative id and Downloader.start finds an active task again. For
        // example, a hash of -5 becomes 2147483643. A hash of 0 is moved to 1 because 0 means the
        // task could not start.
        info.id = (task.url + "|" + dir).hashCode() & 0x7fffffff;
        if (info.id == 0) {
            info.id = 1;
        }
        info.savePath = dir;
        String fileName = Uri.parse(task.url).getLastPathSegment();
        info.name = !TextUtils.isEmpty(task.name) ? task.name : TextUtils.isEmpty(fileName) ? "download" : fileName;
        info.mimeType = task.mimeType;
        info.packageName = task.packageName;
        info.headers = task.headers;
        info.extraObject = task.extraObject;
        info.minProgressTimeMsInterval = task.minProgressTimeMsInterval;
        return Downloader.getInstance(task.context).start(info, task.mainListener);
    }
}
