package app.download.ad;

import app.download.core.api.download.info.DeepLinkInfo;
import app.download.core.api.download.model.DownloadModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deep links by package, kept to open the app once it is installed.
 */
public class DeepLinkStore {
    private static final DeepLinkStore instance = new DeepLinkStore();
    /**
     * A later deep link for the same package replaces the earlier one. The package name must not
     * be null, because the concurrent map rejects null keys.
     */
    public final Map<String, DeepLinkInfo> deepLinks = new ConcurrentHashMap<>();

    public static DeepLinkStore getInstance() {
        return instance;
    }

    /** A market open keeps the model's deep link for when the app arrives. */
    public void onMarketOpen(DownloadModel model) {
        DeepLinkInfo deepLink = model.getDeepLink();
        // Null or empty urls are skipped, so an earlier entry for the package stays in place.
        if (deepLink != null && deepLink.openUrl != null && !deepLink.openUrl.isEmpty()) {
            deepLinks.put(model.getPackageName(), deepLink);
        }
    }
}
