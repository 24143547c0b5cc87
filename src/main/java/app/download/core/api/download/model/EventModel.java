package app.download.core.api.download.model;

public interface EventModel {
    /** 1 opens through the deep link or the app; 1 and 2 keep the deep link per package. */
    int getLinkMode();

    /** 1 needs a host callback; 3, or 2 on a start click, opens the market. */
    int getDownloadMode();

    boolean shouldShowManageTip();
}
