package app.download.api.config;

import org.json.JSONObject;

/**
 * Settings the host supplies for the download part.
 */
public interface DownloadSettings {
    /**
     * All of the host's settings as one JSON object.
     */
    JSONObject getConfig();
}
