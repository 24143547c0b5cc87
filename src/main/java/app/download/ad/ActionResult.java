package app.download.ad;

/**
 * The outcome of an open attempt: 1/2 deep link opened/failed, 3/4 app, 5/6 market; 0 nothing tried.
 */
public class ActionResult {
    /**
     * This is fixed at construction. Callers compare it with 1 (deep link opened) or 3 (app
     * opened).
     */
    public final int type;

    public ActionResult(int type) {
        this.type = type;
    }
}
