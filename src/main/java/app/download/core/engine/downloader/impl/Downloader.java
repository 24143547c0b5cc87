/*
 * Runs each download on the TaskExecutor pool as one HttpURLConnection stream into savePath/name
 * and keeps one Task per engine id. The controls change status and runId under the task's lock.
 * The worker checks runId under the same lock before each state change or write, so a run that has
 * been superseded quits without touching the record or the file. Listeners only ever receive
 * copies of the record.
 */
package app.download.core.engine.downloader.impl;

import android.content.Context;
import android.text.TextUtils;

import app.download.ad.NotificationHandler;
import app.download.ad.TaskExecutor;
import app.download.core.engine.app.AppDownloadUtils;
import app.download.core.engine.app.AppDownloader;
import app.download.core.engine.downloader.depend.DownloadListener;
import app.download.core.engine.downloader.logger.Logger;
import app.download.core.engine.downloader.model.DownloadInfo;
import app.download.core.engine.downloader.model.HttpHeader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download engine of this process. Each download is one HTTP GET written to savePath/name;
 * pause closes the connection and resume continues with a ranged request. Every status change and
 * throttled progress goes to the task's main listener.
 */
public class Downloader implements DownloadHandler {
    private static final Downloader instance = new Downloader();
    /**
     * Keyed by engine id. Finished or failed entries stay in the map and are dropped only by
     * clearDownloadData, so canResume and the lookups still see completed downloads.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    /** A run of the task counts only while runId is unchanged; pause, cancel and restart change it. */
    static class Task {
        final DownloadInfo info;
        volatile DownloadListener listener;
        /**
         * Guarded by the task's monitor. Each launch takes a new value, and the running worker
         * compares it with the value it started with.
         */
        int runId;
        HttpURLConnection connection;

        Task(DownloadInfo info) {
            this.info = info;
        }
    }

    public static Downloader getInstance(Context context) {
        return instance;
    }

    /** Starts the record from the beginning, or only attaches the listener while it downloads. */
    public int start(DownloadInfo info, DownloadListener listener) {
        Task task = tasks.get(info.getId());
        // A task that is already pending or downloading is not restarted: the new listener
        // replaces the old one, and the info passed in is ignored. Otherwise any earlier task with
        // this id is replaced by a fresh one that starts from byte 0.
        if (task != null && AppDownloadUtils.getStatusGroup(task.info.getStatus()) == 1) {
            task.listener = listener;
            return info.getId();
        }
        task = new Task(info);
        task.listener = listener;
        tasks.put(info.getId(), task);
        launch(task, false);
        return info.getId();
    }

    public void restart(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            // Stopping first bumps runId so the old worker exits. Launch then bumps it again and
            // resets curBytes, so the old status lasts only until launch sets it to 1.
            stop(task, task.info.getStatus());
            launch(task, false);
        }
    }

    public void resume(int id) {
        Task task = tasks.get(id);
        // Only paused or failed tasks resume. Launching with resume keeps curBytes, so the worker
        // asks for the remainder with a Range header.
        if (task != null && (task.info.getStatus() == -2 || task.info.getStatus() == -1)) {
            launch(task, true);
        }
    }

    public void pause(int id) {
        Task task = tasks.get(id);
        if (task != null && AppDownloadUtils.getStatusGroup(task.info.getStatus()) == 1) {
            stop(task, -2);
            notify(task);
        }
    }

    public void cancel(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            stop(task, -4);
            notify(task);
        }
    }

    public void clearDownloadData(int id) {
        // The task leaves the map before it is stopped, so later lookups return null. Its partial
        // or finished file is then deleted, and no listener is notified.
        Task task = tasks.remove(id);
        if (task != null) {
            stop(task, -4);
            file(task.info).delete();
        }
    }

    public void removeMainListener(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.listener = null;
        }
    }

    public void setMainListener(int id, DownloadListener listener) {
        Task task = tasks.get(id);
        if (task != null) {
            task.listener = listener;
        }
    }

    public DownloadInfo getDownloadInfo(int id) {
        Task task = tasks.get(id);
        return task == null ? null : task.info;
    }

    public DownloadInfo getDownloadInfo(String url, String dir) {
        for (Task task : tasks.values()) {
            if (TextUtils.equals(task.info.url, url) && TextUtils.equals(task.info.savePath, dir)) {
                return task.info;
            }
        }
        return null;
    }

    @Override
    public boolean canResume(int id) {
        return tasks.containsKey(id);
    }

    @Override
    public boolean isInvalid(DownloadInfo info) {
        // For example, a finished record, or one with 500 bytes downloaded, whose file has been
        // deleted counts as invalid. A record at 0 bytes that is not finished never does.
        return (info.getStatus() == -3 || info.getCurBytes() > 0) && !file(info).exists();
    }

    private static File file(DownloadInfo info) {
        return new File(info.savePath, info.name);
    }

    private void stop(Task task, int status) {
        synchronized (task) {
            // Incrementing runId invalidates the running worker even if disconnect does not stop
            // it at once; the worker sees the mismatch at its next locked check and returns.
            task.runId++;
            task.info.setStatus(status);
            if (task.connection != null) {
                task.connection.disconnect();
                task.connection = null;
            }
        }
    }

    private void launch(Task task, boolean resume) {
        int run;
        synchronized (task) {
            run = ++task.runId;
            if (!resume) {
                task.info.curBytes = 0;
            }
            task.info.setStatus(1);
        }
        notify(task);
        // The lambda captures run, so this worker acts only while no later launch or stop has
        // happened.
        TaskExecutor.InstanceHolder.instance.execute(() -> download(task, run));
    }

    private void notify(Task task) {
        DownloadListener listener = task.listener;
        if (listener != null) {
            listener.onUpdate(task.info.copy());
        }
    }

    private void download(Task task, int run) {
        DownloadInfo info = task.info;
        HttpURLConnection connection = null;
        try {
            long start;
            synchronized (task) {
                if (task.runId != run) return;
                start = info.curBytes;
                // The connection is created and published under the lock. A stop racing with this
                // line either cancels the run first or finds the connection and disconnects it.
                connection = task.connection = (HttpURLConnection) new URL(info.url).openConnection();
            }
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (info.headers != null) {
                for (HttpHeader header : info.headers) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A server that ignores Range answers 200 with the whole file, so writing restarts at
            // 0, while a 206 continues from start. For example, start 1000 and a 206 with
            // Content-Length 4000 give totalBytes 5000.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            long length = connection.getContentLengthLong();
            File file = file(info);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                synchronized (task) {
                    if (task.runId != run) return;
                    // Truncating to start drops bytes past the resume point, which means the whole
                    // old file when a 200 has reset start to 0. An unknown length of -1 is stored
                    // as total 0.
                    out.setLength(start);
                    out.seek(start);
                    info.curBytes = start;
                    info.totalBytes = length < 0 ? 0 : start + length;
                    info.setStatus(4);
                }
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (task) {
                        if (task.runId != run) return;
                        out.write(buffer, 0, n);
                        info.curBytes += n;
                    }
                    long now = System.currentTimeMillis();
                    // Progress is reported at most once per minProgressTimeMsInterval
                    // milliseconds; lastReport starting at 0 makes the first buffer report.
                    if (now - lastReport >= info.minProgressTimeMsInterval) {
                        lastReport = now;
                        notify(task);
                    }
                }
            }
            synchronized (task) {
                if (task.runId != run) return;
                // On success the total becomes the number of bytes actually written, which also
                // supplies a total when the server sent no length.
                info.totalBytes = info.curBytes;
                info.setStatus(-3);
            }
            notify(task);
        } catch (IOException e) {
            synchronized (task) {
                // A failure from a superseded run, such as the IOException caused by a disconnect
                // from pause or cancel, is ignored so the paused or cancelled status stays. The
                // app downloader's notification handler, when set, hears about the other failures
                // as well.
                if (task.runId != run) return;
                info.setStatus(-1);
            }
            Logger.d("Downloader", "download " + info.getId() + " failed: " + e);
            notify(task);
            NotificationHandler handler = AppDownloader.getInstance().notificationHandler;
            if (handler != null) {
                handler.notifyDownloadFailed(info.copy());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
