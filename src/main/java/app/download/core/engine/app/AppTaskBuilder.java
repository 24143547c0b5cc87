/*
 * A mutable request object: the constructor fixes the context and url, callers set the remaining
 * public fields, and AppDownloader.addDownloadTask reads it once to build the engine record. An
 * empty url or a null context makes that call return 0.
 */
package app.download.core.engine.app;

import android.content.Context;

import app.download.ad.SettingsChunkAdjustCalculator;
import app.download.core.ad.space.ClearSpaceHandler;
import app.download.core.engine.downloader.depend.DownloadListener;
import app.download.core.engine.downloader.impl.ChunkCountCalculator;
import app.download.core.engine.downloader.model.HttpHeader;

import java.util.List;

import org.json.JSONObject;

/**
 * The description of one download request handed to AppDownloader.addDownloadTask.
 */
public class AppTaskBuilder {
    public final Context context;
    public final String url;
    /**
     * When empty, the file name becomes the url's last path segment, or "download" when that
     * segment is empty too.
     */
    public String name;
    public List<String> backupUrls;
    public String extra;
    public String mimeType;
    public List<HttpHeader> headers;
    public boolean showNotification;
    public JSONObject extraObject;
    /**
     * Empty or null means the app's default Downloads folder. Together with url it decides the
     * engine id, so a different folder gives a separate download.
     */
    public String savePath;
    public DownloadListener mainListener;
    public boolean needIndependentProcess;
    public int executorGroup;
    public boolean autoInstall;
    public String packageName;
    /**
     * Minimum gap in milliseconds between progress callbacks; 0 reports after every buffer that is
     * read.
     */
    public int minProgressTimeMsInterval;
    public int maxProgressCount;
    public boolean autoResumed;
    public boolean showNotificationForAutoResumed;
    public int retryCount;
    public int backupUrlRetryCount;
    public boolean needHttpsDegrade;
    public boolean needHttpsToHttpRetry;
    public boolean needChunkDowngradeRetry;
    public boolean needRetryDelay;
    public String retryDelayTimeArray;
    public boolean needReuseRunnable;
    public int retryScheduleMinutes;
    public long failedResumeMinInterval;
    public int failedResumeMaxCount;
    public boolean failedResumeNeedWifi;
    public boolean failedResumeNeedWaitWifi;
    public ChunkCountCalculator chunkCalculator;
    public SettingsChunkAdjustCalculator chunkAdjustCalculator;
    public ClearSpaceHandler diskSpaceHandler;

    public AppTaskBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }
}
