package app.download.ad.monitor;

/**
 * The download monitor singleton.
 */
public class DownloadMonitor {
    private static final DownloadMonitor instance = new DownloadMonitor();

    public static DownloadMonitor getInstance() {
        return instance;
    }
}
