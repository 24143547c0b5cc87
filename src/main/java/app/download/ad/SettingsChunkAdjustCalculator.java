package app.download.ad;

/**
 * Chunk adjustment while downloading, from the per-download "download_chunk_config" setting.
 */
public class SettingsChunkAdjustCalculator {
    /**
     * Held as given. Nothing in this class reads it.
     */
    public final com.ss.android.downloadlib.a.k settings;

    public SettingsChunkAdjustCalculator(com.ss.android.downloadlib.a.k settings) {
        this.settings = settings;
    }
}
