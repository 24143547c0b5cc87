/*
 * Describes what to download and how: the urls, headers, file location, notification and install
 * switches and version, along with the ad's id, deep link and extra JSON.
 */
package app.download.core.api.download.model;

import app.download.core.api.download.info.DeepLinkInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad's download description. getKey identifies the download among the engine's pooled tasks.
 */
public interface DownloadModel {
    String getKey();

    long getId();

    DeepLinkInfo getDeepLink();

    String getPackageName();

    String getDownloadUrl();

    /**
     * QuickAppLauncher reads "quick_app_url" from this object, and a null object means there is no
     * quick app.
     */
    JSONObject getExtraObject();

    Map<String, String> getHeaders();

    String getNotificationJumpUrl();

    JSONObject getDownloadSettings();

    String getName();

    List<String> getBackupUrls();

    String getMimeType();

    boolean isShowNotification();

    String getFilePath();

    boolean isNeedIndependentProcess();

    int getExecutorGroup();

    boolean isAutoInstall();

    boolean isShowToast();

    int getVersionCode();

    String getVersionName();
}
