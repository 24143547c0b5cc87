package app.download.ad;

import android.text.TextUtils;

import app.common.core.base.config.GlobalInfo;
import app.download.core.api.download.model.DownloadModel;

/**
 * Opens the quick-app version of an ad when its extra object names one.
 */
public class QuickAppLauncher {
    public static boolean tryOpen(DownloadModel model) {
        // A null model, a null extra object or a missing key all give null, and then nothing is
        // tried.
        String url = model == null || model.getExtraObject() == null ? null
                : model.getExtraObject().optString("quick_app_url", null);
        // Returns true only when the open reports type 1, deep link opened.
        return !TextUtils.isEmpty(url) && GlobalInfo.openDeepLink(url).type == 1;
    }
}
