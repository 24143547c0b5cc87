package app.download.ad;

/**
 * The pending start report of a session.
 */
public class StartEventReporter implements DownloadSession.StartCallback {
    /**
     * The session whose start report is still pending.
     */
    public final DownloadSession session;

    public StartEventReporter(DownloadSession session) {
        this.session = session;
    }
}
