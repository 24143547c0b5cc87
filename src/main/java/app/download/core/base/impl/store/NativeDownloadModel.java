/*
 * A mutable holder that groups one ad's download, options and event models with the engine task
 * id; the constructor derives adId and packageName from the download model.
 */
package app.download.core.base.impl.store;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;

/**
 * The stored ad record of one download: its models, the engine task id and how it was opened.
 */
public class NativeDownloadModel {
    public DownloadModel model;
    public DownloadOptions options;
    public EventModel eventModel;
    public long adId;
    public String packageName;
    public int taskId;
    public long modelType;
    public int openState;
    public long openTime;
    public int openChannel;

    public NativeDownloadModel(DownloadModel model, DownloadOptions options, EventModel eventModel, int taskId) {
        this.model = model;
        this.options = options;
        this.eventModel = eventModel;
        this.taskId = taskId;
        // With a null model, adId stays 0 and packageName stays null, while the models and taskId
        // are still stored.
        if (model != null) {
            this.adId = model.getId();
            this.packageName = model.getPackageName();
        }
    }
}
