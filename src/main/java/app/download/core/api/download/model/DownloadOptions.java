package app.download.core.api.download.model;

public interface DownloadOptions {
    /** 0 puts the controller in its default mode. */
    int getMode();

    /** The tag reported events are filed under. */
    String getTag();
}
