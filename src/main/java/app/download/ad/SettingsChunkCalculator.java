/*
 * Implements ChunkCountCalculator around one settings object, which is held in a public final
 * field set once by the constructor.
 */
package app.download.ad;

import app.download.core.engine.downloader.impl.ChunkCountCalculator;

/**
 * Chunk count from the "download_chunk_config" setting.
 */
public class SettingsChunkCalculator implements ChunkCountCalculator {
    public final com.ss.android.downloadlib.a.k settings;

    public SettingsChunkCalculator(com.ss.android.downloadlib.a.k settings) {
        this.settings = settings;
    }
}
