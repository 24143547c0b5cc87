// Stand-in for the ad kit's download settings reader (download library): a value comes from the
// per-download settings (a) unless missing there or listed in the global "ignore_task_keys", else
// from the global settings (b, GlobalInfo.getSettings()). Readers are cached by task id in d.
package com.ss.android.downloadlib.a;

import app.common.core.base.config.GlobalInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class k {
    public static final Map<Integer, k> d = new HashMap<>();
    public static final k e = new k(null);
    public final JSONObject a;
    public final JSONObject b;

    k(JSONObject perDownload) {
        this.a = perDownload;
        this.b = GlobalInfo.getSettings();
    }

    public static k d(JSONObject perDownload) {
        return new k(perDownload);
    }

    public static k c(int taskId) {
        synchronized (d) {
            k reader = d.get(taskId);
            return reader != null ? reader : e;
        }
    }

    public int a(String key, int def) {
        return source(key).optInt(key, def);
    }

    public long b(String key, long def) {
        return source(key).optLong(key, def);
    }

    public boolean g(String key) {
        JSONArray ignored = b.optJSONArray("ignore_task_keys");
        for (int i = 0; ignored != null && i < ignored.length(); i++) {
            if (key.equals(ignored.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject source(String key) {
        return a != null && a.has(key) && !g(key) ? a : b;
    }
}
