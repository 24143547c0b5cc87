/*
 * Persists NativeDownloadModel records as JSON strings in the private preferences file
 * "ad_download_models", keyed by the ad id, so saving the same id again overwrites the earlier
 * entry. save writes one record and load reads all of them back. While GlobalInfo has no context,
 * save does nothing and load returns an empty list.
 */
package app.download.core.ad.model;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.core.base.config.GlobalInfo;
import app.download.core.base.impl.store.NativeDownloadModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the ad records in the app's preferences, one JSON entry per ad model id.
 */
public class ModelStorage {
    public static class Holder {
        public static ModelStorage instance = new ModelStorage();
    }

    /**
     * The preferences are looked up on every call, so storage starts working as soon as a context
     * is available.
     */
    private static SharedPreferences prefs() {
        Context context = GlobalInfo.getContext();
        return context == null ? null : context.getSharedPreferences("ad_download_models", Context.MODE_PRIVATE);
    }

    public void save(NativeDownloadModel model) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject().put("adId", model.adId).put("packageName", model.packageName)
                    .put("taskId", model.taskId).put("modelType", model.modelType).put("openState", model.openState)
                    .put("openTime", model.openTime).put("openChannel", model.openChannel);
            // apply() writes to disk in the background, but the in-memory preferences show the new
            // value at once.
            prefs.edit().putString(String.valueOf(model.adId), json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    List<NativeDownloadModel> load() {
        List<NativeDownloadModel> list = new ArrayList<>();
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return list;
        }
        // getAll has no defined order, so records come back in no particular order. A value that
        // is not valid JSON is logged and skipped, and the rest still load.
        for (Object value : prefs.getAll().values()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(value));
                // A field missing from the stored JSON loads as 0 through the opt getters. For
                // example, a record saved with a null packageName has no such key, because
                // JSONObject.put drops a null value, so it loads back as null on the next line.
                NativeDownloadModel model = new NativeDownloadModel(null, null, null, json.optInt("taskId"));
                model.adId = json.optLong("adId");
                model.packageName = json.optString("packageName", null);
                model.modelType = json.optLong("modelType");
                model.openState = json.optInt("openState");
                model.openTime = json.optLong("openTime");
                model.openChannel = json.optInt("openChannel");
                list.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
