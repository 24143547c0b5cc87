package app.download.ad;

import android.os.Message;

import app.download.core.ad.event.EventReporter;
import app.download.core.ad.model.ModelManager;
import app.download.core.ad.util.ToolUtils;
import app.download.core.ad.util.WeakHandler;
import app.download.core.api.download.info.DownloadProgressInfo;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.engine.app.AppDownloadUtils;
import app.download.core.engine.downloader.depend.DownloadListener;
import app.download.core.engine.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The state of one controller: its ad id and models, the pending start report and whether an
 * engine task is bound.
 */
public class DownloadSession {
    /**
     * This is the ad id, which goes out as ad_id in the start report.
     */
    public long downloadId;
    public ModelManager.ModelBox info = new ModelManager.ModelBox();
    public StartCallback startCallback;
    /**
     * Only attach and release change this. It is true while an engine task is bound.
     */
    public boolean active;

    /** A start report waiting for the first progress. */
    public interface StartCallback {
    }

    /** Turns engine events into message 3 on the controller's handler. */
    public static class HandlerListener implements DownloadListener {
        public final WeakHandler handler;

        public HandlerListener(WeakHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onUpdate(DownloadInfo info) {
            // Message.obtain reuses pooled messages. The controller receives only what = 3 and the
            // DownloadInfo.
            Message message = Message.obtain();
            message.what = 3;
            message.obj = info;
            // If the controller's callback has been collected, the WeakHandler drops the message.
            handler.sendMessage(message);
        }
    }

    /**
     * Copies the values, so listeners can be added or removed while the copy is iterated.
     */
    public static List<DownloadStatusListener> snapshot(Map<Integer, DownloadStatusListener> listeners) {
        return new ArrayList<>(listeners.values());
    }

    /** Binds a known engine task and sends its start report now. */
    public void attach(DownloadInfo downloadInfo) {
        active = true;
        // The report is sent at once rather than held for the first progress.
        EventReporter.Holder.instance.reportDownloadStart(downloadId, 1, downloadInfo);
    }

    /** Tells the listeners the looked-up state of the task. */
    public void bind(DownloadInfo downloadInfo, DownloadProgressInfo tracker, List<DownloadStatusListener> listeners) {
        // With no task, every listener goes idle and the tracker keeps its previous values.
        if (downloadInfo == null) {
            for (DownloadStatusListener listener : listeners) {
                listener.onIdle();
            }
            return;
        }
        tracker.update(downloadInfo);
        int status = downloadInfo.getStatus();
        int group = AppDownloadUtils.getStatusGroup(status);
        // An unknown total gives 0. For example, 512 of 2048 bytes gives 25. Multiplying by 100L
        // keeps the product in long.
        int percent = downloadInfo.totalBytes > 0 ? (int) (downloadInfo.getCurBytes() * 100L / downloadInfo.totalBytes) : 0;
        for (DownloadStatusListener listener : listeners) {
            // Groups 1 and 2 are tested before the raw status, so they take precedence over -1 and
            // -3.
            if (group == 1) {
                listener.onDownloadActive(tracker, percent);
            } else if (group == 2) {
                listener.onDownloadPaused(tracker, percent);
            } else if (status == -1) {
                listener.onDownloadFailed(tracker);
            } else if (status == -3) {
                // This checks the session's model package, not the download file. A finished
                // download whose app is present is reported as installed.
                if (ToolUtils.isInstalled(info.model)) {
                    listener.onInstalled(tracker);
                } else {
                    listener.onDownloadFinished(tracker);
                }
            } else {
                listener.onIdle();
            }
        }
    }

    /** Ends a lookup: the session is bound while the lookup left a task. */
    public void release(DownloadInfo downloadInfo) {
        // A lookup that found no task unbinds the session.
        active = downloadInfo != null;
    }
}
