/*
 * Drives one ad-linked app download per instance: it files the ad's download model, options and
 * event model in the shared ModelManager under downloadId, looks up any existing engine record in
 * the background, and turns clicks into deep-link opens, market opens, new downloads or a restart,
 * resume, pause or install of an existing download. Engine status changes come in on the
 * main-looper handler as message 3 and go out to every registered DownloadStatusListener; messages
 * 4 and 5 replay a click. setDownloadModel must run before start(), which reads downloadModel and
 * downloadId. Removing the last listener stops the controller and drops its per-download state.
 */
package app.download.ad;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;

import app.common.core.base.config.GlobalInfo;
import app.download.core.ad.event.EventReporter;
import app.download.core.ad.model.ModelManager;
import app.download.core.ad.model.ModelStorage;
import app.download.core.ad.space.ClearSpaceHandler;
import app.download.core.ad.util.PermissionUtils;
import app.download.core.ad.util.ToolUtils;
import app.download.core.ad.util.WeakHandler;
import app.download.core.api.download.callback.DownloadCallback;
import app.download.core.api.download.info.DeepLinkInfo;
import app.download.core.api.download.info.DownloadProgressInfo;
import app.download.core.api.download.model.DefaultDownloadOptions;
import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.api.download.model.EventModel;
import app.download.core.base.impl.model.AdDownloadModel;
import app.download.core.base.impl.model.AdEventModel;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.app.AppDownloadUtils;
import app.download.core.engine.app.AppDownloader;
import app.download.core.engine.app.AppTaskBuilder;
import app.download.core.engine.downloader.depend.DownloadListener;
import app.download.core.engine.downloader.impl.ChunkCountCalculator;
import app.download.core.engine.downloader.impl.DownloadHandler;
import app.download.core.engine.downloader.impl.DownloadProcessDispatcher;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.logger.Logger;
import app.download.core.engine.downloader.model.DownloadInfo;
import app.download.core.engine.downloader.model.HttpHeader;
import app.download.downloader.impl.DownloadGlobals;
import app.download.core.engine.downloader.notification.DownloadNotificationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DownloadOperations for callers and WeakHandler.MessageCallback so the handler below
 * delivers its messages to handleMessage.
 */
public class AdDownloadController implements DownloadOperations, WeakHandler.MessageCallback {
    /**
     * Bound to the main looper, so handleMessage runs on the main thread; downloadListener posts
     * engine updates into this handler.
     */
    public final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Set by start() and cleared only when removeListener empties the map; while false,
     * handleMessage drops every message.
     */
    public boolean running;
    /**
     * The pending background lookup of an existing download record. start() cancels an unfinished
     * one, and cancelled tasks return early in onPostExecute, so only the latest lookup updates
     * state.
     */
    public DownloadInfoTask downloadTask;
    /**
     * True when the effective options report mode 0. It blocks the download in startOrResume for
     * installed apps and turns off the link-mode-2 deep link in performAction.
     */
    public boolean defaultMode;
    /**
     * Keyed by the caller's hash code. A repeat key replaces the earlier listener, and key 0 in
     * removeListener clears them all.
     */
    public Map<Integer, DownloadStatusListener> listeners = new ConcurrentHashMap<>();
    public DownloadSession session;
    /**
     * Created lazily by getTracker or by message 3, and reset to null when the last listener goes.
     */
    public DownloadProgressInfo tracker;
    /**
     * The engine record for this download, or null. Statuses -4, -1, -2 and -3 lead to restart,
     * restart, resume and install in startDownload; -3 is also what a synthetic "installed" record
     * uses.
     */
    public DownloadInfo downloadInfo;
    /**
     * Engine callbacks for this download are forwarded into handler, which makes handleMessage the
     * single place where listeners are notified.
     */
    public DownloadListener downloadListener = new DownloadSession.HandlerListener(handler);
    /**
     * Stays -1 until setDownloadModel or performAction supplies a real id, so options or events
     * filed before that land under -1.
     */
    public long downloadId = -1L;
    public DownloadModel downloadModel = null;
    public WeakReference<Context> contextRef;
    /**
     * Wall-clock millis of the last time removeListener stopped this controller.
     */
    public long lastStopTime;
    public DownloadOptions downloadOptions = null;
    public EventModel eventModel = null;

    public AdDownloadController() {
        this.session = new DownloadSession();
    }

    /**
     * Static accessor that creates the tracker on first use; the background task calls it so a
     * tracker exists before binding listeners.
     */
    public static DownloadProgressInfo getTracker(AdDownloadController controller) {
        if (controller.tracker == null) {
            controller.tracker = new DownloadProgressInfo();
        }
        return controller.tracker;
    }

    /**
     * @see DownloadOperations
     */

    @Override
    public void start() {
        // Marks the controller live first, so status messages that the lookup triggers are not
        // dropped.
        running = true;
        ModelManager optionsManager = ModelManager.Holder.instance;
        DownloadOptions options = downloadOptions();
        if (options != null) {
            // setDownloadOptions may have run while downloadId was still -1, so filing the options
            // again here puts them under the real id.
            optionsManager.downloadOptions.put(downloadId, options);
        }
        ModelManager eventManager = ModelManager.Holder.instance;
        EventModel event = eventModel();
        if (event != null) {
            // Same re-filing for the event model; eventModel() substitutes a built default when
            // none was set.
            eventManager.eventModels.put(downloadId, event);
        }
        DownloadSession session = this.session;
        // The session takes this id and the matching model box. An empty box is only reported, and
        // execution goes on with it.
        long id = session.downloadId = this.downloadId;
        if ((session.info = ModelManager.Holder.instance.getModelBox(id)).isEmpty()) {
            ToolUtils.reportError();
        }

        // An older lookup still in flight would overwrite downloadInfo with stale data, so it is
        // cancelled before the new one starts.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true);
        }

        DownloadInfoTask task = downloadTask = new DownloadInfoTask();
        // Precondition: downloadModel is set, or this line throws. The task reads only params[0],
        // the URL; it reads the file path from downloadModel directly.
        String[] params = {downloadModel.getDownloadUrl(), downloadModel.getPackageName()};
        try {
            // A failure to schedule the task is swallowed, leaving downloadInfo and the listeners
            // as they were.
            task.executeOnExecutor(TaskExecutor.InstanceHolder.instance.executor, params);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public DownloadOperations addListener(int hashCode, DownloadStatusListener listener) {
        // A null listener is ignored, and this returns the controller for chaining either way.
        if (listener != null)
            listeners.put(hashCode, listener);

        return this;
    }

    @Override
    public DownloadOperations setDownloadModel(DownloadModel downloadModel) {
        // A null model changes nothing, not even downloadId.
        if (downloadModel != null) {
            ModelManager.Holder.instance.downloadModels.put(downloadModel.getId(), downloadModel);

            if (downloadModel.getDeepLink() != null) {
                // The deep link is tagged with the model's package so DeepLinkStore can file it by
                // package name later.
                downloadModel.getDeepLink().packageName = downloadModel.getPackageName();
            }

            downloadId = downloadModel.getId();
            this.downloadModel = downloadModel;
            // Special models are forced to type 3, both on the live model and on any stored native
            // record. The record is saved only when its type actually changes, and the early
            // returns skip the save when no record exists. The cast assumes such a model is an
            // AdDownloadModel.
            if (GlobalInfo.isSpecialModel(downloadModel)) {
                ((AdDownloadModel) downloadModel).modelType = 3L;
                NativeDownloadModel storeInfo = ModelManager.Holder.instance.getNativeModel(downloadId);
                if (storeInfo == null) return this;
                if (storeInfo.modelType == 3L) return this;
                storeInfo.modelType = 3L;
                ModelStorage.Holder.instance.save(storeInfo);
            }
        }

        return this;
    }

    @Override
    public DownloadOperations setEventModel(EventModel eventModel) {
        // The event model is filed under whatever downloadId holds now, which is -1 if no model
        // was set yet; start() files it again under the real id.
        this.eventModel = eventModel;
        ModelManager manager = ModelManager.Holder.instance;
        EventModel event = eventModel();
        if (event != null) {
            manager.eventModels.put(downloadId, event);
        }

        return this;
    }

    /**
     * The download is skipped only when all three hold: the app is installed, its link mode does
     * not allow a deep link, and defaultMode is on. For example, installed, link mode not allowed
     * and mode 0 go to the else branch; the same app with mode 1 starts the download.
     */
    public final void startOrResume(boolean perform) {
        DownloadSession session = this.session;
        boolean installed = ToolUtils.isInstalled(session.info.model);
        if (!(installed && !GlobalInfo.allowsDeepLink(session.info.eventModel.getLinkMode()) && defaultMode)) {
            startDownload(perform);
            DownloadSession current = this.session;
            int mode = current.info.eventModel.getLinkMode();
            // For link modes 1 and 2, the store keeps the current deep link by package so it can
            // be opened after install.
            if ((mode == 2 || mode == 1) && current.info.model.getDeepLink() != null) {
                DeepLinkStore store = DeepLinkStore.getInstance();
                DeepLinkInfo deepLink = current.info.model.getDeepLink();
                if (deepLink != null) {
                    // keep only deep links that have a url to open
                    if (!TextUtils.isEmpty(deepLink.openUrl)) {
                        store.deepLinks.put(deepLink.packageName, deepLink);
                    } else {
                        store.deepLinks.remove(deepLink.packageName);
                    }
                }
            }
        } else {
            if (perform) {
                // Click kind 1 is reported here because no download starts on this branch;
                // startDownload reports its own kinds.
                EventReporter.Holder.instance.reportClick(downloadId, 1);
            }
            DownloadCallback callback = GlobalInfo.getDownloadCallback();
            // The callback is only required to be non-null; nothing else is called on it.
            Objects.requireNonNull(callback);
        }
    }

    public final void resumeDownload(boolean perform) {
        // The click is reported as kind 1 before deciding, so it is counted even when no download
        // follows.
        if (perform) {
            EventReporter.Holder.instance.reportClick(downloadId, 1);
        }

        DownloadSession session = this.session;
        DownloadInfo info = this.downloadInfo;
        // Proceeds only in two cases: a finished (-3) record for an app that is not installed,
        // where startDownload triggers the install, or an installed app whose link mode allows a
        // deep link. Everything else only checks the callback.
        if ((info != null && info.getStatus() == -3 && !ToolUtils.isInstalled(session.info.model))
                || (ToolUtils.isInstalled(session.info.model)
                && GlobalInfo.allowsDeepLink(session.info.eventModel.getLinkMode()))) {
            startDownload(perform);
        } else {
            DownloadCallback callback = GlobalInfo.getDownloadCallback();
            Objects.requireNonNull(callback);
        }
    }

    public final void startDownload(boolean perform) {
        // A record counts as existing when it is finished (-3) or the engine handler for its id
        // says it can be resumed. Without such a record a new task is created below.
        boolean existing = false;
        if (downloadInfo != null) {
            if (downloadInfo.getStatus() == -3) {
                existing = true;
            } else {
                Downloader.getInstance(GlobalInfo.getContext());
                int infoId = downloadInfo.getId();
                DownloadHandler downloadHandler = DownloadProcessDispatcher.getInstance().getHandler(infoId);
                existing = downloadHandler != null && downloadHandler.canResume(infoId);
            }
        }

        if (existing) {
            // Reattaching the session first means status changes from the action below reach this
            // controller's listeners.
            session.attach(downloadInfo);
            if (downloadInfo != null && downloadModel != null) {
                downloadInfo.extraObject = downloadModel.getExtraObject();
            }
            Context context = GlobalInfo.getContext();
            int infoId = downloadInfo.getId();
            int status = downloadInfo.getStatus();
            // continue the existing download according to its status
            try {
                // A click acts on the current status: idle (-4) and failed (-1) restart, finished
                // (-3) installs, paused (-2) resumes, and the running-type statuses 1 to 5, 7 and
                // 8 pause. Any other status does nothing, and exceptions are only printed.
                switch (status) {
                    case -4:
                    case -1:
                        Downloader.getInstance(context).restart(infoId);
                        break;
                    case -3:
                        AppDownloadUtils.startInstall(context, infoId, true);
                        break;
                    case -2:
                        Downloader.getInstance(context).resume(infoId);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                        Downloader.getInstance(context).pause(infoId);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Records with id 0 get no listener; otherwise the main listener is set again so
            // engine updates keep flowing to handler.
            if (downloadInfo.getId() != 0 && downloadListener != null) {
                Downloader.getInstance(getContext());
                int listenerId = downloadInfo.getId();
                DownloadListener listener = downloadListener;
                if (listener == null) {
                    return;
                }
                DownloadProcessDispatcher.getInstance()
                        .setListener(listenerId, listener, com.ss.android.socialbase.downloader.a.h_2.MAIN, true);
                return;
            }
            return;
        }

        if (perform) {
            // Click kind 2 marks a fresh download, unlike kind 1 for acting on an existing one.
            EventReporter.Holder.instance.reportClick(downloadId, 2);
        }
        DownloadSession session = this.session;
        // All task creation happens in onGranted. onDenied is empty, so a refused storage
        // permission leaves no task, no failure event and no listener call.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                AdDownloadController controller = AdDownloadController.this;
                // Listeners get onDownloadStart before the engine task exists, so they are told
                // even if creation fails below.
                for (DownloadStatusListener listener : DownloadSession.snapshot(controller.listeners)) {
                    listener.onDownloadStart(controller.downloadModel, controller.eventModel());
                }

                DownloadManager manager = DownloadManager.getInstance();
                DownloadModel model = controller.downloadModel;
                EventModel event = controller.eventModel();
                DownloadOptions options = controller.downloadOptions();
                manager.handler.post(new CompleteNotifyTask(manager, model, options, event));

                DownloadSession session = controller.session;
                Context context = GlobalInfo.getContext();
                DownloadListener mainListener = controller.downloadListener;
                int taskId;
                // Without a global context no task is built, and taskId 0 sends control to the
                // failure branch.
                if (context == null) {
                    taskId = 0;
                } else {
                    Map<String, String> headers = session.info.model.getHeaders();
                    ArrayList<HttpHeader> headerList = new ArrayList<>();
                    // Null maps and null entries are skipped, so the task may carry no headers.
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            if (entry != null) {
                                headerList.add(new HttpHeader(entry.getKey(), entry.getValue()));
                            }
                        }
                    }
                    // The extra JSON always carries the model id as a string, for example
                    // {"extra":"42"} for id 42. The jump URL and the settings are added only when
                    // present, the settings as a nested JSON string.
                    String extra = String.valueOf(session.info.model.getId());
                    String jumpUrl = session.info.model.getNotificationJumpUrl();
                    JSONObject settings = session.info.model.getDownloadSettings();
                    JSONObject extraJson = new JSONObject();
                    try {
                        extraJson.put("extra", extra);
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            extraJson.put("notification_jump_url", jumpUrl);
                        }
                        if (settings != null) {
                            extraJson.put("download_settings_json", settings.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String extraText = extraJson.toString();
                    // Every settings-driven field below is read from this object built from the
                    // model's download settings.
                    com.ss.android.downloadlib.a.k settingsReader =
                            com.ss.android.downloadlib.a.k.d(session.info.model.getDownloadSettings());
                    AppTaskBuilder task = new AppTaskBuilder(context, session.info.model.getDownloadUrl());
                    task.name = session.info.model.getName();
                    task.backupUrls = session.info.model.getBackupUrls();
                    task.extra = extraText;
                    task.mimeType = session.info.model.getMimeType();
                    task.headers = headerList;
                    task.showNotification = session.info.model.isShowNotification();
                    task.extraObject = session.info.model.getExtraObject();
                    task.savePath = session.info.model.getFilePath();
                    task.mainListener = mainListener;
                    // This later assignment replaces the model's MIME type, so each task is typed
                    // as an Android package archive.
                    task.mimeType = "application/vnd.android.package-archive";
                    task.needIndependentProcess = session.info.model.isNeedIndependentProcess();
                    task.executorGroup = session.info.model.getExecutorGroup();
                    task.autoInstall = session.info.model.isAutoInstall();
                    task.packageName = session.info.model.getPackageName();
                    task.minProgressTimeMsInterval = 1000;
                    task.maxProgressCount = 100;
                    task.autoResumed = true;
                    task.showNotificationForAutoResumed = true;
                    // Flag fields compare the read integer to 1, so any other value, including 0,
                    // leaves them off.
                    task.retryCount = settingsReader.a("retry_count", 5);
                    task.backupUrlRetryCount = settingsReader.a("backup_url_retry_count", 0);
                    task.showNotificationForAutoResumed = true;
                    task.needHttpsDegrade = true;
                    task.needHttpsToHttpRetry = settingsReader.a("need_https_to_http_retry", 0) == 1;
                    task.needChunkDowngradeRetry = settingsReader.a("need_chunk_downgrade_retry", 1) == 1;
                    task.needRetryDelay = settingsReader.a("need_retry_delay", 0) == 1;
                    JSONObject retrySettings = settingsReader.a;
                    // The delay array string comes from the per-download settings when they
                    // contain the key and the check on it passes, otherwise from the other source;
                    // it is empty when the key is absent there.
                    task.retryDelayTimeArray = (retrySettings != null && retrySettings.has("retry_delay_time_array")
                            && !settingsReader.g("retry_delay_time_array") ? settingsReader.a
                            : settingsReader.b).optString("retry_delay_time_array", "");
                    task.needReuseRunnable = settingsReader.a("need_reuse_runnable", 0) == 1;
                    task.retryScheduleMinutes = settingsReader.a("retry_schedule_minutes", 0);
                    task.failedResumeMinInterval = settingsReader.b("failed_resume_min_interval", -1L);
                    task.failedResumeMaxCount = settingsReader.a("failed_resume_max_count", -1);
                    task.failedResumeNeedWifi = settingsReader.a("failed_resume_need_wifi", 1) == 1;
                    task.failedResumeNeedWaitWifi = settingsReader.a("failed_resume_need_wait_wifi", 0) == 1;
                    // This assignment comes after the model-based one, so the settings value
                    // decides whether an independent process is used.
                    task.needIndependentProcess = settingsReader.a("need_independent_process", 0) == 1;
                    String downloadUrl = session.info.model.getDownloadUrl();
                    JSONObject chunkSettings = settingsReader.a;
                    ChunkCountCalculator chunkCalculator;
                    // A per-download chunk config gets its own calculator. Otherwise a shared
                    // calculator is created once in GlobalInfo and wrapped with this URL, so later
                    // downloads reuse it.
                    if (chunkSettings != null && chunkSettings.has("download_chunk_config")
                            && !settingsReader.g("download_chunk_config")) {
                        chunkCalculator = new SettingsChunkCalculator(settingsReader);
                    } else {
                        if (GlobalInfo.defaultChunkCalculator == null) {
                            GlobalInfo.defaultChunkCalculator =
                                    new SettingsChunkCalculator(com.ss.android.downloadlib.a.k.e);
                        }
                        chunkCalculator = new UrlChunkCalculator(GlobalInfo.defaultChunkCalculator, downloadUrl);
                    }
                    task.chunkCalculator = chunkCalculator;
                    JSONObject adjustSettings = settingsReader.a;
                    // The adjust calculator exists only under the same per-download chunk config
                    // condition and is null otherwise.
                    task.chunkAdjustCalculator = adjustSettings != null && adjustSettings.has("download_chunk_config")
                            && !settingsReader.g("download_chunk_config")
                            ? new SettingsChunkAdjustCalculator(settingsReader) : null;
                    ClearSpaceHandler clearSpaceHandler;
                    // Both switches must equal 1 for a disk-space handler to be attached. Its
                    // downloadId is filled in only after the task id is known.
                    if (settingsReader.a("exec_clear_space_switch", 0) == 1
                            && settingsReader.a("clear_space_use_disk_handler", 0) == 1) {
                        clearSpaceHandler = new ClearSpaceHandler();
                        task.diskSpaceHandler = clearSpaceHandler;
                    } else {
                        clearSpaceHandler = null;
                    }
                    boolean showToast = session.info.model.isShowToast();
                    DownloadModel checkedModel = session.info.model;
                    // The longer toast text is used only when the model has a package and a URL
                    // and the event model asks for the manage tip.
                    boolean showManageTip = checkedModel != null
                            && !TextUtils.isEmpty(checkedModel.getPackageName())
                            && !TextUtils.isEmpty(session.info.model.getDownloadUrl())
                            && session.info.eventModel.shouldShowManageTip();
                    // The task is submitted only with a non-empty URL and a context; otherwise
                    // taskId stays 0 and no toast shows.
                    if (!TextUtils.isEmpty(task.url) && task.context != null) {
                        taskId = AppDownloader.getInstance().addDownloadTask(task);
                        if (showToast) {
                            GlobalInfo.getToastHandler()
                                    .showToast(task.context,
                                    showManageTip
                                    ? "\u5df2\u5f00\u59cb\u4e0b\u8f7d\uff0c\u53ef\u5728\"\u6211\u7684\"\u91cc\u67e5\u770b\u7ba1\u7406"
                                    : "\u5df2\u5f00\u59cb\u4e0b\u8f7d", null, 0);
                        }
                    } else {
                        taskId = 0;
                    }
                    if (clearSpaceHandler != null) {
                        clearSpaceHandler.downloadId = taskId;
                    }
                    // Unless caching is disabled, the settings object is stored under the task id.
                    // The lock guards the shared map against concurrent writers.
                    if (!GlobalInfo.isSettingsCacheDisabled()) {
                        synchronized (com.ss.android.downloadlib.a.k.d) {
                            com.ss.android.downloadlib.a.k.d.put(taskId, settingsReader);
                        }
                    }
                }

                if (taskId != 0) {
                    DownloadInfo info = controller.downloadInfo;
                    // With no record yet, a StartEventReporter waits in the session. handleMessage
                    // fires it on the first active update that has a known size, or removeListener
                    // flushes it.
                    if (info == null) {
                        DownloadSession current = controller.session;
                        if (current.startCallback == null) {
                            current.startCallback = new StartEventReporter(current);
                        }
                    } else {
                        controller.session.attach(info);
                    }
                    // Filed under the ad model id, with the engine task id kept in the record.
                    ModelManager.Holder.instance.addNativeModel(new NativeDownloadModel(controller.downloadModel,
                            controller.downloadOptions(), controller.eventModel(), taskId));
                } else {
                    // The failure path builds a synthetic record with status -1 and posts it as
                    // message 3, so listeners see onDownloadFailed through the normal route.
                    DownloadInfo failedInfo = new DownloadInfo.Builder(controller.downloadModel.getDownloadUrl()).build();
                    failedInfo.setStatus(-1);
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = failedInfo;
                    controller.handler.sendMessage(message);
                    EventReporter reporter = EventReporter.Holder.instance;
                    long id = controller.downloadId;
                    // The error carries code 2 and a message naming the zero id; its status and
                    // message fill the failure JSON below.
                    com.ss.android.socialbase.downloader.d.a error = new com.ss.android.socialbase.downloader.d.a(2,
                            "start download failed, id=0");
                    ModelManager.ModelBox box = ModelManager.Holder.instance.getModelBox(id);
                    JSONObject failJson = new JSONObject();
                    try {
                        failJson.putOpt("download_time", 0);
                        failJson.putOpt("fail_status", error.a());
                        failJson.putOpt("fail_msg", error.b());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The event is tagged from the options stored for this id, not from this
                    // controller's fields.
                    reporter.sendEvent(box.options.getTag(), "download_failed", failJson, box.model, box.options);
                    ToolUtils.reportError();
                }

                DownloadSession current = controller.session;
                boolean hasInfo = controller.downloadInfo != null;
                // Download mode 1 with no existing record only requires a non-null callback;
                // nothing else is done.
                if (!hasInfo && current.info.eventModel.getDownloadMode() == 1) {
                    DownloadCallback downloadCallback = GlobalInfo.getDownloadCallback();
                    Objects.requireNonNull(downloadCallback);
                }
            }

            @Override
            public void onDenied(String permission) {
            }
        };
        // files under the app's data directory need no storage permission
        if (!TextUtils.isEmpty(session.info.model.getFilePath())
                && session.info.model.getFilePath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            // Here onGranted runs synchronously on the calling thread before startDownload
            // returns.
            callback.onGranted();
        } else {
            StorageGrantedTask grantedTask = new StorageGrantedTask(session, callback);
            // When the permission is already held, the callback runs at once through the granted
            // task.
            if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                grantedTask.callback.onGranted();
            } else {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                StoragePermissionListener permissionListener = new StoragePermissionListener(session, grantedTask);
                // The current time in millis is the request key, so it is never empty and the
                // listener is always registered before the permission request is launched with
                // that key.
                String requestKey = String.valueOf(System.currentTimeMillis());
                if (!TextUtils.isEmpty(requestKey)) {
                    PermissionUtils.callbacks.put(requestKey, permissionListener);
                }
                TTDelegateActivity.b(requestKey, permissions);
            }
        }
    }

    @Override
    public DownloadOperations setContext(Context context) {
        // A null context keeps the previous weak reference, yet null is still passed to
        // GlobalInfo.setContext.
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        GlobalInfo.setContext(context);

        return this;
    }

    @Override
    public void clearModels() {
        // Only the three per-id maps are cleared; stored native records and this controller's
        // fields stay as they are.
        ModelManager manager = ModelManager.Holder.instance;
        long id = this.downloadId;
        manager.downloadModels.remove(Long.valueOf(id));
        manager.downloadOptions.remove(Long.valueOf(id));
        manager.eventModels.remove(Long.valueOf(id));
    }

    @Override
    public void performAction(long downloadId, int action) {
        // Only action 1 (resume or act on an existing download) and action 2 (start or resume) are
        // accepted; anything else throws.
        if (action != 2 && action != 1) {
            throw new IllegalArgumentException("error actionType");
        }
        // A positive id whose model is known switches this controller to that model and id. An
        // unknown positive id keeps the current state, and a non-positive id is only reported.
        if (downloadId > 0L) {
            DownloadModel downloadModel = ModelManager.Holder.instance.downloadModels.get(downloadId);
            if (downloadModel != null) {
                this.downloadModel = downloadModel;
                this.downloadId = downloadId;
                DownloadSession session = this.session;
                session.downloadId = downloadId;
                if ((session.info = ModelManager.Holder.instance.getModelBox(downloadId)).isEmpty()) {
                    ToolUtils.reportError();
                }
            }
        } else {
            ToolUtils.reportError();
        }

        DownloadSession session = this.session;
        Context context = getContext();
        // Result type 0 matches no handled case below, so by default control falls through to the
        // download path.
        ActionResult result = new ActionResult(0);
        if (ToolUtils.isInstalled(session.info.model)) {
            DeepLinkInfo deepLink = session.info.model.getDeepLink();
            String openUrl;
            if (deepLink == null) {
                openUrl = "";
            } else {
                openUrl = deepLink.openUrl;
            }
            // When deep links are allowed, openUrl is tried first and type 2 falls back to opening
            // the app. Without a URL the app is opened directly. Outside default mode, link mode 2
            // tries only the deep link.
            if (GlobalInfo.allowsDeepLink(session.info.eventModel.getLinkMode())) {
                String packageName = session.info.model.getPackageName();
                if (!TextUtils.isEmpty(openUrl)) {
                    result = GlobalInfo.openDeepLink(openUrl);
                    if (result.type == 2) {
                        result = GlobalInfo.openApp(GlobalInfo.getContext(), packageName);
                    }
                } else {
                    result = GlobalInfo.openApp(GlobalInfo.getContext(), packageName);
                }
            } else if (!defaultMode && session.info.eventModel.getLinkMode() == 2) {
                result = GlobalInfo.openDeepLink(openUrl);
            }
        } else if ((session.info.eventModel.getDownloadMode() == 2 && action == 2
                || session.info.eventModel.getDownloadMode() == 3)
                && !TextUtils.isEmpty(session.info.model.getPackageName())
                && GlobalInfo.getSettings().optInt("disable_market") != 1) {
            EventReporter.Holder.instance.sendEvent("market_click_open", session.info);
            result = GlobalInfo.openMarket(context, session.info.model.getPackageName());
        }

        boolean handled;
        // Types 1, 3 and 5 report their event and count as handled, while 2 and 4 are handled
        // silently. Type 6 reports, then falls into default and counts as unhandled, like any
        // other value.
        switch (result.type) {
            case 1: {
                EventReporter.Holder.instance.sendEvent("deeplink_url_open", session.info);
                DownloadCallback callback = GlobalInfo.getDownloadCallback();
                session.info.model.getPackageName();
                Objects.requireNonNull(callback);
                handled = true;
                break;
            }
            case 2:
            case 4:
                handled = true;
                break;
            case 3: {
                EventReporter.Holder.instance.sendEvent("deeplink_app_open", session.info);
                DownloadCallback callback = GlobalInfo.getDownloadCallback();
                session.info.model.getPackageName();
                Objects.requireNonNull(callback);
                handled = true;
                break;
            }
            case 5: {
                EventReporter.Holder.instance.reportClick(session.downloadId, action);
                EventReporter.Holder.instance.sendEvent("market_open_success", session.info);
                DownloadCallback callback = GlobalInfo.getDownloadCallback();
                session.info.model.getPackageName();
                Objects.requireNonNull(callback);
                DeepLinkStore.getInstance().onMarketOpen(session.info.model);
                ModelManager.ModelBox box = session.info;
                // The market open is recorded with task id 0, open state 2, channel 4 and the
                // current time, so the later install can be tied back to this ad.
                NativeDownloadModel nativeModel = new NativeDownloadModel(box.model, box.options, box.eventModel, 0);
                nativeModel.openState = 2;
                nativeModel.openTime = System.currentTimeMillis();
                nativeModel.openChannel = 4;
                ModelManager.Holder.instance.addNativeModel(nativeModel);
                handled = true;
                break;
            }
            case 6:
                EventReporter.Holder.instance.sendEvent("market_oepn_failed", session.info);
            default:
                handled = false;
                break;
        }

        if (!handled) {
            // Unhandled clicks try a quick-app launch when the switch reads 0, then fall back to
            // the download path. For example, an app that is not installed, download mode 0 and
            // action 2 leave type 0 and call startOrResume(true).
            if (GlobalInfo.getSettings().optInt("quick_app_enable_switch", 0) == 0) {
                QuickAppLauncher.tryOpen(downloadModel);
            }
            if (action != 1) {
                if (action == 2) {
                    startOrResume(true);
                }
            } else {
                resumeDownload(true);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after the controller stopped, or with nobody listening, are dropped.
        if (!running || listeners.isEmpty()) {
            return;
        }

        int what = msg.what;
        int percent = 0;
        // Messages 5 and 4 replay click actions 1 and 2 as non-user clicks; an interceptor
        // returning true swallows them.
        if (what == 5) {
            com.bytedance.sdk.openadsdk.downloadnew.a.a.a interceptor = GlobalInfo.actionInterceptor;
            if (interceptor != null && interceptor.a()) {
                return;
            }
            EventReporter.Holder.instance.reportDownloadClick(downloadId, false, 1);
            resumeDownload(false);
        } else if (what == 4) {
            com.bytedance.sdk.openadsdk.downloadnew.a.a.a interceptor = GlobalInfo.actionInterceptor;
            if (interceptor != null && interceptor.a()) {
                return;
            }
            EventReporter.Holder.instance.reportDownloadClick(downloadId, false, 2);
            startOrResume(false);
        } else if (what == 3) {
            // Message 3 carries the engine record, which becomes the current downloadInfo before
            // the listeners are notified.
            downloadInfo = (DownloadInfo) msg.obj;
            DownloadSession session = this.session;
            if (this.tracker == null) {
                this.tracker = new DownloadProgressInfo();
            }
            DownloadProgressInfo tracker = this.tracker;
            List<DownloadStatusListener> list = DownloadSession.snapshot(listeners);
            if (!list.isEmpty() && msg.what == 3) {
                DownloadInfo info = (DownloadInfo) msg.obj;
                tracker.update(info);
                int group = AppDownloadUtils.getStatusGroup(info.getStatus());
                if (info.totalBytes > 0L) {
                    // The percentage is computed only with a known size; for example, 50 of 200
                    // bytes gives 25. Zero total bytes leaves it at 0 and avoids dividing by zero.
                    percent = (int) (info.getCurBytes() * 100L / info.totalBytes);
                    if (group == 1) {
                        // On the first active update the pending start event is reported once,
                        // then cleared so it does not repeat.
                        DownloadSession.StartCallback startCallback = session.startCallback;
                        if (startCallback != null) {
                            StartEventReporter reporter = (StartEventReporter) startCallback;
                            EventReporter.Holder.instance.reportDownloadStart(reporter.session.downloadId, 2, info);
                            session.startCallback = null;
                        }
                    }
                }
                for (DownloadStatusListener listener : list) {
                    // Group 1 means active and group 2 paused. Group 3 is split by status into
                    // idle (-4), failed (-1) and finished (-3); finished becomes onInstalled when
                    // the app is already present.
                    if (group == 1) {
                        listener.onDownloadActive(tracker, percent);
                    } else if (group == 2) {
                        listener.onDownloadPaused(tracker, percent);
                    } else if (group == 3) {
                        if (info.getStatus() == -4) {
                            listener.onIdle();
                        } else if (info.getStatus() == -1) {
                            listener.onDownloadFailed(tracker);
                        } else if (info.getStatus() == -3) {
                            if (ToolUtils.isInstalled(session.info.model)) {
                                listener.onInstalled(tracker);
                            } else {
                                listener.onDownloadFinished(tracker);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void cancelDownload(boolean clear) {
        // Without a record there is nothing to cancel, so the call does nothing.
        if (downloadInfo != null) {
            if (clear) {
                // Clearing removes the notification, cancels the engine task and deletes its
                // stored data. Without clearing, a delete intent for this id is sent to
                // DownloadHandlerService instead.
                NotificationHandler notificationHandler = AppDownloader.getInstance().notificationHandler;
                if (notificationHandler != null) {
                    notificationHandler.onDelete(downloadInfo);
                }
                DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getId());
                Downloader.getInstance(DownloadGlobals.getContext()).cancel(downloadInfo.getId());
                Downloader.getInstance(GlobalInfo.getContext()).clearDownloadData(downloadInfo.getId());
            } else {
                Context context = GlobalInfo.getContext();

                Intent intent = new Intent(context, DownloadHandlerService.class);
                intent.setAction("android.ss.intent.action.DOWNLOAD_DELETE");
                intent.putExtra("extra_click_download_ids", downloadInfo.getId());

                GlobalInfo.getContext().startService(intent);
            }
        }
    }

    @Override
    public boolean removeListener(int hashCode) {
        // Hash code 0 removes every listener at once.
        if (hashCode == 0) {
            listeners.clear();
        } else {
            listeners.remove(hashCode);
        }

        // Shutdown happens only when the map becomes empty; the method returns true then and false
        // while listeners remain.
        if (listeners.isEmpty()) {
            running = false;
            lastStopTime = System.currentTimeMillis();

            if (downloadInfo != null) {
                Downloader.getInstance(GlobalInfo.getContext()).removeMainListener(downloadInfo.getId());
            }

            if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                downloadTask.cancel(true);
            }

            DownloadSession session = this.session;
            DownloadInfo info = this.downloadInfo;
            session.active = false;
            DownloadSession.StartCallback startCallback = session.startCallback;
            if (startCallback != null) {
                // A start event still waiting is flushed now, with whatever record exists, so it
                // is not lost when the session goes inactive.
                StartEventReporter reporter = (StartEventReporter) startCallback;
                EventReporter.Holder.instance.reportDownloadStart(reporter.session.downloadId, 2, info);
                session.startCallback = null;
            }

            // Discarding queued messages stops stale status updates from reaching handleMessage
            // after the state below is reset.
            handler.removeCallbacksAndMessages(null);
            tracker = null;
            downloadInfo = null;
            return true;
        }

        return false;
    }

    @Override
    public DownloadOperations setDownloadOptions(DownloadOptions downloadOptions) {
        this.downloadOptions = downloadOptions;
        // Read through downloadOptions(), so null options count with the default mode.
        defaultMode = downloadOptions().getMode() == 0;
        // Filed under the current downloadId, which is -1 before a model is set; start() files it
        // again.
        ModelManager manager = ModelManager.Holder.instance;
        DownloadOptions options = downloadOptions();
        if (options != null) {
            manager.downloadOptions.put(downloadId, options);
        }

        return this;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public long getLastStopTime() {
        return lastStopTime;
    }

    public final Context getContext() {
        // The context given to setContext wins while it is still reachable; otherwise the global
        // context is used.
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }

        return GlobalInfo.getContext();
    }

    @NonNull
    public final DownloadOptions downloadOptions() {
        // A null field yields a freshly built default on every call, so callers never get null,
        // but they do not share one default instance.
        DownloadOptions result = downloadOptions;
        if (result == null) {
            DefaultDownloadOptions.Builder config = new DefaultDownloadOptions.Builder();
            result = new DefaultDownloadOptions(config, null);
        }
        return result;
    }

    @NonNull
    public final EventModel eventModel() {
        // Like downloadOptions(), a missing event model is replaced by a new default built on each
        // call.
        EventModel result = eventModel;
        if (result == null)
            result = new AdEventModel.Builder().build();

        return result;
    }

    /**
     * Looks up an engine record matching the download URL and target directory off the main
     * thread, then reconciles it with downloadInfo and the listeners on the main thread.
     */
    public class DownloadInfoTask extends AsyncTask<String, Object, DownloadInfo> {
        @Override
        public DownloadInfo doInBackground(String... params) {
            DownloadInfo info = null;
            // Without a non-empty URL in params[0] the result is null, and onPostExecute treats
            // that as no existing download.
            if (params != null && (params.length >= 1 && !TextUtils.isEmpty(params[0]))) {
                final String url = params[0];
                DownloadModel model = downloadModel;
                // The model's own file path takes priority; otherwise the app's default download
                // path is used, and lookup errors there are logged and yield null.
                if (model != null && !TextUtils.isEmpty(model.getFilePath())) {
                    final String downloadDir = downloadModel.getFilePath();
                    info = Downloader.getInstance(GlobalInfo.getContext()).getDownloadInfo(url, downloadDir);

                } else {
                    Context context = GlobalInfo.getContext();
                    if (!TextUtils.isEmpty(url) && context != null) {
                        try {
                            String downloadPath = AppDownloadUtils.getDownloadPath(context);
                            if (!TextUtils.isEmpty(downloadPath)) {
                                info = Downloader.getInstance(context).getDownloadInfo(url, downloadPath);
                            }
                        } catch (Throwable e) {
                            Logger.d("f", String.format("getAppDownloadInfo error:%s", e.getMessage()));
                        }
                    }
                }
            }
            return info;
        }

        @Override
        public void onPostExecute(DownloadInfo result) {
            super.onPostExecute(result);

            // A cancelled lookup is superseded by a newer one, so its result is dropped.
            if (isCancelled()) {
                return;
            }

            final DownloadModel model = downloadModel;
            if (model == null) {
                return;
            }

            try {
                // The installed check compares package, version code and version name, not just
                // the package.
                boolean installed = ToolUtils.getInstallState(model.getPackageName(), downloadModel.getVersionCode(),
                        downloadModel.getVersionName()).isInstalled();

                boolean useResult = false;
                // A found record with a non-zero id is used when the app is installed, or when the
                // engine handler does not mark it invalid, or when no handler exists at all.
                if (result != null && result.getId() != 0) {
                    if (installed) {
                        useResult = true;
                    } else {
                        Downloader.getInstance(GlobalInfo.getContext());
                        DownloadHandler downloadHandler =
                                DownloadProcessDispatcher.getInstance().getHandler(result.getId());
                        useResult = !(downloadHandler != null && downloadHandler.isInvalid(result));
                    }
                }

                if (useResult) {
                    // Any earlier main listener is removed first so it is not attached twice when
                    // listening resumes below.
                    Downloader.getInstance(GlobalInfo.getContext()).removeMainListener(result.getId());

                    // The flag counts as set for any non-zero value read under
                    // bugfix_remove_listener.
                    final boolean bugfixRemoveListener = com.ss.android.downloadlib.a.k.c(result.getId())
                            .a("bugfix_remove_listener", 1) != 0;

                    // If the current record is idle (-4), or failed (-1) while the flag is off, it
                    // is dropped rather than replaced. Otherwise the found record is adopted and
                    // the main listener is attached to it.
                    if (downloadInfo != null && (downloadInfo.getStatus() == -4
                            || (!bugfixRemoveListener && downloadInfo.getStatus() == -1))) {
                        downloadInfo = null;
                    } else {
                        downloadInfo = result;
                        Downloader.getInstance(GlobalInfo.getContext());
                        int infoId = downloadInfo.getId();
                        DownloadListener listener = downloadListener;
                        if (listener != null) {
                            DownloadProcessDispatcher.getInstance()
                                    .setListener(infoId, listener, com.ss.android.socialbase.downloader.a.h_2.MAIN,
                                    true);
                        }
                    }

                    // The session gets the record, the tracker and a snapshot of listeners, so
                    // later changes to the map do not affect this binding.
                    session.bind(downloadInfo, getTracker(AdDownloadController.this),
                            DownloadSession.snapshot(listeners));
                } else {
                    if (downloadInfo != null) {
                        Downloader.getInstance(GlobalInfo.getContext()).removeMainListener(downloadInfo.getId());
                    }

                    // For an installed app with no record, a synthetic finished (-3) record is
                    // created so listeners can show the installed state.
                    if (installed) {
                        if (downloadInfo == null) {
                            downloadInfo = new DownloadInfo.Builder(downloadModel.getDownloadUrl()).build();
                            downloadInfo.setStatus(-3);
                        }

                        session.bind(downloadInfo, getTracker(AdDownloadController.this),
                                DownloadSession.snapshot(listeners));
                    } else {
                        // With neither a usable record nor an install, every listener is told
                        // onIdle and the record is forgotten.
                        if (!listeners.isEmpty()) {
                            for (DownloadStatusListener listener : DownloadSession.snapshot(listeners)) {
                                listener.onIdle();
                            }
                        }

                        downloadInfo = null;
                    }
                }

                // Runs on every path that reaches it, with the final downloadInfo, which may be
                // null.
                session.release(downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
