/*
 * Sets up the ad download stack once per process and routes ad downloads to reusable tasks keyed
 * by model key. The constructor publishes the application context globally, starts the downloader
 * and model store, installs this package's dialog, notification and support hooks on
 * AppDownloader, and registers the download broadcast receiver once. enqueue and onTaskIdle share
 * DownloadManager's key map and idle list: enqueue binds a listener to the task for a key, reusing
 * an idle task when one exists, and onTaskIdle returns a task to the idle list and periodically
 * frees long-idle ones.
 */
package app.download.ad;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.engine.app.AppDownloader;
import app.download.appdownloader.DownloadReceiver;
import app.download.appdownloader.handler.DownloadEventHandler;
import app.download.core.AdDownloader;
import app.download.core.DownloadConfig;
import app.download.downloader.impl.DownloadGlobals;
import app.download.core.engine.downloader.impl.Downloader;
import app.common.core.base.config.GlobalInfo;
import app.download.core.ad.model.ModelManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadEngine {
    /**
     * volatile lets the double-checked getInstance publish a fully built engine to other threads.
     */
    public static volatile DownloadEngine instance;
    public AdDownloader downloader;
    public DownloadConfig downloadConfig;
    /**
     * Created eagerly; its settings apply only once install is called on it.
     */
    public HookInstaller hook = new HookInstaller();
    /**
     * Typed as the empty Dispatcher, so enqueue and onTaskIdle cast it back to DownloadManager to
     * reach the task map and idle list.
     */
    public Dispatcher manager = DownloadManager.getInstance();
    public long createdTime = System.currentTimeMillis();

    /**
     * Only the first call's context is used; later calls return the existing engine whatever
     * context they pass.
     */
    public static DownloadEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    instance = new DownloadEngine(context);
                }
            }
        }
        return instance;
    }

    public DownloadEngine(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // Must come first, because Downloader and appContext below read this global.
        GlobalInfo.setContext(context.getApplicationContext());
        Downloader.getInstance(GlobalInfo.getContext());
        ModelManager.Holder.instance.init();

        AppDownloader appDownloader = AppDownloader.getInstance();
        Context appContext = GlobalInfo.getContext();

        // These three hooks are replaced on every engine construction, outside the one-time guard
        // below.
        appDownloader.dialogProvider = new DialogProvider();
        appDownloader.notificationHandler = new NotificationHandler(context);
        appDownloader.downloadSupport = new DownloadSupport();
        // Runs at most once per process: AppDownloader.initialized is set at the end even when
        // receiver registration failed, while a null application context skips the block without
        // setting it.
        if (!(appContext == null || AppDownloader.initialized)) {
            DownloadGlobals.setContext(appContext);
            DownloadGlobals.setEventHandler(new DownloadEventHandler());
            if (!AppDownloader.receiverRegistered) {
                if (appDownloader.receiver == null) {
                    appDownloader.receiver = new DownloadReceiver();
                }
                try {
                    // Three filters are needed because a filter with no data scheme matches only
                    // intents without data, while the package and media intents carry package: and
                    // file: URIs.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
                    intentFilter.addAction("android.ss.intent.action.DOWNLOAD_COMPLETE");
                    IntentFilter packageFilter = new IntentFilter();
                    packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
                    packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                    packageFilter.addDataScheme("package");
                    IntentFilter mediaFilter = new IntentFilter();
                    mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
                    mediaFilter.addDataScheme("file");
                    DownloadGlobals.getContext().registerReceiver(appDownloader.receiver, intentFilter);
                    DownloadGlobals.getContext().registerReceiver(appDownloader.receiver, packageFilter);
                    DownloadGlobals.getContext().registerReceiver(appDownloader.receiver, mediaFilter);
                    AppDownloader.receiverRegistered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppDownloader.initialized = true;
        }
        AppDownloader.getInstance().downloadStub = new DownloadStub();
    }

    /**
     * A null model or empty key is ignored. An existing task for the key gets the new context,
     * listener and model and is restarted; otherwise the earliest-added idle task is reused or a
     * new AdDownloadController is created, and either way the task ends up stored under the key.
     * The listener is registered under hashCode, which onTaskIdle later uses to detach it.
     */
    public void enqueue(Context context, int hashCode, DownloadStatusListener listener, DownloadModel model) {
        DownloadManager manager = (DownloadManager) this.manager;
        if (model != null && !TextUtils.isEmpty(model.getKey())) {
            DownloadOperations task = manager.tasksByKey.get(model.getKey());
            if (task != null) {
                task.setContext(context).addListener(hashCode, listener).setDownloadModel(model).start();
            } else {
                if (manager.idleTasks.isEmpty()) {
                    manager.createTask(context, hashCode, listener, model);
                } else {
                    // Reuse an idle task for the new model.
                    DownloadOperations idleTask = manager.idleTasks.remove(0);
                    idleTask.setContext(context).addListener(hashCode, listener).setDownloadModel(model).start();
                    manager.tasksByKey.put(model.getKey(), idleTask);
                }
            }
        }
    }

    /**
     * Detaches the listener registered under hashCode from the task for key. When removeListener
     * returns true, the task moves from the key map to the idle list, ready for enqueue to reuse.
     * Unknown keys return at once, so the sweep below runs only on calls that find a task.
     */
    public void onTaskIdle(String key, int hashCode) {
        DownloadManager manager = (DownloadManager) this.manager;
        DownloadOperations task = manager.tasksByKey.get(key);
        if (task != null) {
            if (task.removeListener(hashCode)) {
                manager.idleTasks.add(task);
                manager.tasksByKey.remove(key);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // At most every two minutes, release idle tasks unused for over two minutes.
            if (currentTimeMillis - manager.lastCleanupTime >= 120000L) {
                // lastCleanupTime starts at 0, so the first call that finds a task always runs the
                // sweep.
                manager.lastCleanupTime = currentTimeMillis;
                if (!manager.idleTasks.isEmpty()) {
                    long now = System.currentTimeMillis();
                    List<DownloadOperations> expired = new ArrayList<>();
                    for (DownloadOperations idleTask : manager.idleTasks) {
                        // Running tasks are kept. Example: a task stopped at t=1000 survives a
                        // sweep at 121000 (exactly 120000 ms) and is released by one at 121001 or
                        // later.
                        if (idleTask.isRunning() || now - idleTask.getLastStopTime() <= 120000L) {
                            continue;
                        }
                        // Its models are cleared before it leaves the idle list; it is then in
                        // neither collection, so the manager no longer reaches it.
                        idleTask.clearModels();
                        expired.add(idleTask);
                    }
                    // Removal waits until after the loop because removing from an ArrayList during
                    // for-each iteration throws ConcurrentModificationException.
                    if (!expired.isEmpty()) {
                        manager.idleTasks.removeAll(expired);
                    }
                }
            }
        }
    }
}
