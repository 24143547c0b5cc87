/*
 * Each public method builds a JSON body, either from alternating key/value pairs or from a
 * caller's object plus the ad id, and then hands it to send. The shared instance lives in Holder.
 * The methods differ only in which ids and fields go into the body; nothing is queued or returned.
 */
package app.download.core.ad.event;

import android.util.Log;

import app.download.core.ad.model.ModelManager;
import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.base.impl.store.NativeDownloadModel;
import app.download.core.engine.downloader.model.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the ad's download events. Each event is a tag, a label and a JSON body, written to the log
 * under the tag "EventReporter".
 */
public class EventReporter {
    public static final String TAG = "EventReporter";

    public static class Holder {
        public static EventReporter instance = new EventReporter();
    }

    public void reportClick(long downloadId, int clickType) {
        send("download", "click", body("ad_id", downloadId, "click_type", clickType));
    }

    public void reportDownloadClick(long downloadId, boolean fromNotification, int type) {
        send("download", "click_button", body("ad_id", downloadId, "from_notification", fromNotification, "type", type));
    }

    /**
     * A null info is reported with download_id 0 rather than failing.
     */
    public void reportDownloadStart(long downloadId, int type, DownloadInfo info) {
        send("download", "download_start", body("ad_id", downloadId, "type", type,
                "download_id", info == null ? 0 : info.getId()));
    }

    /**
     * A non-null extra object is filled in place with ad_id, so the caller's object is changed. A
     * null model gives ad_id 0.
     */
    public void sendEvent(String tag, String label, JSONObject extra, DownloadModel model, DownloadOptions options) {
        JSONObject json = extra == null ? new JSONObject() : extra;
        put(json, "ad_id", model == null ? 0 : model.getId());
        send(tag, label, json);
    }

    public void sendEvent(String label, ModelManager.ModelBox box) {
        // With no options the tag falls back to "download"; otherwise the tag comes from the
        // options.
        sendEvent(box.options == null ? "download" : box.options.getTag(), label, null, box.model, box.options);
    }

    public void sendEvent(String tag, String label, NativeDownloadModel model) {
        send(tag, label, body("ad_id", model.adId, "download_id", model.taskId));
    }

    public void sendFailedEvent(DownloadInfo info, com.ss.android.socialbase.downloader.d.a error) {
        send("download", "download_failed", body("download_id", info.getId(), "fail_status", error.a(),
                "fail_msg", error.b()));
    }

    /**
     * Reads the arguments as key, value, key, value, and each key must be a String or the cast
     * throws. With an odd count the last item is dropped: body("a", 1, "b") yields {"a":1}.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /**
     * A JSONException, such as one raised for a non-finite double, is printed and swallowed, so
     * only that key is left out of the body.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String tag, String label, JSONObject json) {
        Log.i(TAG, tag + " " + label + " " + json);
    }
}
