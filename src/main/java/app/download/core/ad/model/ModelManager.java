package app.download.core.ad.model;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.downloader.model.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the ad models by ad model id, and of the stored ad records of started downloads.
 */
public class ModelManager {
    /**
     * All three maps use the ad model id as key, and getModelBox reads one entry from each.
     */
    public final Map<Long, DownloadModel> downloadModels = new ConcurrentHashMap<>();
    public final Map<Long, DownloadOptions> downloadOptions = new ConcurrentHashMap<>();
    public final Map<Long, EventModel> eventModels = new ConcurrentHashMap<>();
    /** Keyed by ad model id; each record keeps its engine task id. */
    public final Map<Long, NativeDownloadModel> nativeModels = new ConcurrentHashMap<>();

    public static class Holder {
        public static ModelManager instance = new ModelManager();
    }

    /**
     * A model, event model and options gathered for one id. Any of them may be null.
     */
    public static class ModelBox {
        public DownloadModel model;
        public EventModel eventModel;
        public DownloadOptions options;

        /**
         * The box counts as empty when there is no model, even if an event model or options were
         * found.
         */
        public boolean isEmpty() {
            return model == null;
        }
    }

    /** Loads the records saved by earlier runs. */
    public void init() {
        for (NativeDownloadModel record : ModelStorage.Holder.instance.load()) {
            // putIfAbsent keeps records added in this run over stored copies with the same ad id.
            nativeModels.putIfAbsent(record.adId, record);
        }
    }

    public ModelBox getModelBox(long id) {
        ModelBox box = new ModelBox();
        box.model = downloadModels.get(id);
        box.eventModel = eventModels.get(id);
        box.options = downloadOptions.get(id);
        return box;
    }

    public NativeDownloadModel getNativeModel(long adId) {
        return nativeModels.get(adId);
    }

    public void addNativeModel(NativeDownloadModel model) {
        // Replaces any record with the same ad id and writes it through to storage.
        nativeModels.put(model.adId, model);
        ModelStorage.Holder.instance.save(model);
    }

    /** The record of the engine download, or null. */
    public NativeDownloadModel getModel(DownloadInfo info) {
        // A linear scan. info must be non-null, and if several records share a task id the first
        // one found wins.
        for (NativeDownloadModel model : nativeModels.values()) {
            if (model.taskId == info.getId()) {
                return model;
            }
        }
        return null;
    }
}
