/*
 * Pairs a shared ChunkCountCalculator with a single url, holding both in final fields set at
 * construction, so the pair can be passed wherever a ChunkCountCalculator is taken.
 */
package app.download.ad;

import app.download.core.engine.downloader.impl.ChunkCountCalculator;

/**
 * The process-wide chunk calculator applied to one url.
 */
public class UrlChunkCalculator implements ChunkCountCalculator {
    public final ChunkCountCalculator calculator;
    public final String url;

    public UrlChunkCalculator(ChunkCountCalculator calculator, String url) {
        this.calculator = calculator;
        this.url = url;
    }
}
