/*
 * Holds the shared state of the ad download layer as a process-wide singleton: live tasks by model
 * key, tasks waiting for reuse, registered event listeners, and a main-thread handler for posting
 * listener notifications. DownloadEngine drives the key map and idle list; this class looks tasks
 * up, forwards actions to them and creates new ones.
 */
package app.download.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.api.download.model.EventModel;
import app.download.api.download.callback.DownloadEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager implements Dispatcher {
    public static volatile DownloadManager instance;
    /**
     * Time of the last idle-task sweep, read and written by DownloadEngine.onTaskIdle.
     */
    public long lastCleanupTime;
    public final List<DownloadOperations> idleTasks = new ArrayList<>();
    public final Map<String, DownloadOperations> tasksByKey = new HashMap<>();
    /**
     * Copy-on-write, so the notify tasks iterate a snapshot and listeners can be added or removed
     * while a notification is being delivered.
     */
    public final CopyOnWriteArrayList<DownloadEventListener> listeners = new CopyOnWriteArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no tasks exist, the key is absent, or the stored task is not an
     * AdDownloadController.
     */
    public AdDownloadController findTask(String key) {
        if (this.tasksByKey != null && tasksByKey.size() != 0) {
            DownloadOperations task = this.tasksByKey.get(key);
            if (task instanceof AdDownloadController) {
                return (AdDownloadController) task;
            }
        }
        return null;
    }

    public void performAction(String key, long downloadId, int action, EventModel eventModel, DownloadOptions options) {
        DownloadOperations task = this.tasksByKey.get(key);
        if (task != null) {
            // Unknown keys are ignored. The task's event model and options are replaced before the
            // action.
            task.setEventModel(eventModel).setDownloadOptions(options).performAction(downloadId, action);
        }
    }

    /**
     * A null model is ignored. The task is started before it is stored, and put replaces any task
     * already under the same key.
     */
    public final void createTask(Context context, int hashCode, DownloadStatusListener listener, DownloadModel model) {
        if (model != null) {
            AdDownloadController task = new AdDownloadController();
            task.setContext(context);
            task.addListener(hashCode, listener);
            task.setDownloadModel(model);
            task.start();
            this.tasksByKey.put(model.getKey(), task);
        }
    }
}
