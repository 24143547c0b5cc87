/*
 * Delivers one completion to every listener on the DownloadManager, passing the same model,
 * options and event model to each listener's onComplete. The fields are fixed at construction, so
 * an instance always reports the one completion it was built for.
 */
package app.download.ad;

import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;
import app.download.api.download.callback.DownloadEventListener;

public class CompleteNotifyTask implements Runnable {
    public final DownloadManager manager;
    public final DownloadModel model;
    public final DownloadOptions options;
    public final EventModel eventModel;

    public CompleteNotifyTask(DownloadManager manager, DownloadModel model, DownloadOptions options, EventModel eventModel) {
        this.manager = manager;
        this.model = model;
        this.options = options;
        this.eventModel = eventModel;
    }

    @Override
    public void run() {
        // A listener that throws stops the loop, and later listeners in the list do not hear this
        // completion.
        for (DownloadEventListener listener : this.manager.listeners) {
            listener.onComplete(this.model, this.options, this.eventModel);
        }
    }
}
