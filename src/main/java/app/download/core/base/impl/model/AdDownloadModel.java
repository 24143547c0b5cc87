/*
 * A plain mutable holder behind DownloadModel. Every getter returns its public field unchanged, so
 * whatever callers assign is exactly what the engine and the reporters see. Nothing is validated
 * or given a default: unset references stay null, numbers stay 0 and switches stay false.
 */
package app.download.core.base.impl.model;

import app.download.core.api.download.info.DeepLinkInfo;
import app.download.core.api.download.model.DownloadModel;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An ad's APK download, keyed by its download url.
 */
public class AdDownloadModel implements DownloadModel {
    /**
     * Returned by getId, so it is the key in the ModelManager registries and the ad_id value in
     * reports.
     */
    public long id;
    public long modelType;
    /**
     * Also serves as getKey, so two models with the same url share a key among the pooled tasks.
     */
    public String downloadUrl;
    /**
     * Used for install checks, where null or empty counts as not installed, and as the key under
     * which DeepLinkStore keeps this ad's deep link.
     */
    public String packageName;
    public String name;
    public String filePath;
    public String mimeType;
    public String notificationJumpUrl;
    public DeepLinkInfo deepLink;
    /**
     * QuickAppLauncher looks up "quick_app_url" in this object, and null means no quick app is
     * tried.
     */
    public JSONObject extraObject;
    public JSONObject downloadSettings;
    public Map<String, String> headers;
    public List<String> backupUrls;
    public boolean showNotification;
    public boolean needIndependentProcess;
    public boolean autoInstall;
    public boolean showToast;
    public int executorGroup;
    public int versionCode;
    public String versionName;

    /**
     * The key is the download url itself, so a model with no url has a null key.
     */
    @Override public String getKey() { return downloadUrl; }
    @Override public long getId() { return id; }
    @Override public DeepLinkInfo getDeepLink() { return deepLink; }
    @Override public String getPackageName() { return packageName; }
    @Override public String getDownloadUrl() { return downloadUrl; }
    @Override public JSONObject getExtraObject() { return extraObject; }
    @Override public Map<String, String> getHeaders() { return headers; }
    @Override public String getNotificationJumpUrl() { return notificationJumpUrl; }
    @Override public JSONObject getDownloadSettings() { return downloadSettings; }
    @Override public String getName() { return name; }
    @Override public List<String> getBackupUrls() { return backupUrls; }
    @Override public String getMimeType() { return mimeType; }
    @Override public boolean isShowNotification() { return showNotification; }
    @Override public String getFilePath() { return filePath; }
    @Override public boolean isNeedIndependentProcess() { return needIndependentProcess; }
    @Override public int getExecutorGroup() { return executorGroup; }
    @Override public boolean isAutoInstall() { return autoInstall; }
    @Override public boolean isShowToast() { return showToast; }
    @Override public int getVersionCode() { return versionCode; }
    @Override public String getVersionName() { return versionName; }
}
