package app.download.core.engine.downloader.impl;

/**
 * Chooses how many chunks a download is split into. This engine downloads in one piece.
 */
public interface ChunkCountCalculator {
}
